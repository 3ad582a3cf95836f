/*
 * Builds the application's screens, commands and choice groups on a background thread and restores
 * the user's saved state into them. Every object it creates is stored in a field of the shared
 * HelloWorld instance, and HelloWorld.hw supplies the localized labels and receives all commands.
 * run() moves through a fixed sequence of stages. Before a stage it sets status, and between
 * stages it calls advanceProgress(), so a failure can be reported with how far startup got. Saved
 * values are read from TtsPlayer records by key, and an absent key leaves the default that was
 * just set. Widgets are created before the forms they join, and the language groups exist before
 * saved indices are applied to them.
 */
package com.hello;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import unnamed.AbbyyCredentials;
import unnamed.StringUtils;
import unnamed.Translator;
import unnamed.TtsPlayer;

/**
 * Startup thread that builds the menu, forms and commands and restores the saved settings.
 */
final class StartupListThread extends Thread {

    /**
     * Receives everything built here. The code also uses the static HelloWorld.hw, for locale()
     * lookups and as the listener registered on every form and item.
     */
    private final HelloWorld helloWorld;

    /**
     * Only stores the reference. No work happens until the thread is started and run() executes.
     */
    StartupListThread(HelloWorld helloWorld) {
        this.helloWorld = helloWorld;
    }

    public final void run() {
        // Any exception that escapes a stage lands in the final catch. That catch reports progress
        // and status, starts a ConsoleLog send and replaces the loading form's contents with the
        // error text.
        try {
            helloWorld.langsIndex = 0;
            helloWorld.status = "init voice";
            helloWorld.advanceProgress();

            // The localization record is loaded into localeCache before the first locale() call
            // below, so every label created afterwards can be resolved from it. For example,
            // "a<<||>>b<<>>c<<||>>d" yields the entries a→b and c→d.
            if (TtsPlayer.hasRecord("localization_" + helloWorld.langCode)) {
                String data = TtsPlayer.readRecord("localization_" + helloWorld.langCode);
                // Stored as key<<||>>value pairs separated by <<>>
                String[] pairs = StringUtils.split(data, "<<>>");
                for (int i = 0; i < pairs.length; i++) {
                    // A segment without the inner separator, such as an empty one, is skipped
                    // instead of being split. If a key appears twice, Hashtable.put keeps the
                    // later value.
                    if (pairs[i].indexOf("<<||>>") != -1) {
                        String[] val = StringUtils.split(pairs[i], "<<||>>");
                        helloWorld.localeCache.put(val[0], val[1]);
                    }
                }
            }

            helloWorld.status = "init lang";
            helloWorld.loadText("/countries/langs.txt");
            helloWorld.advanceProgress();

            // A fresh table is assigned before loadList() runs, so any earlier contents are
            // discarded.
            helloWorld.langList = new Hashtable();
            helloWorld.status = "load lisst";
            helloWorld.loadList();

            helloWorld.advanceProgress();

            helloWorld.status = "init context command";
            // Uses priority 0, while every other command here uses priority 1 and so ranks below
            // it.
            helloWorld.CMD_CONTEXT = new Command(HelloWorld.hw.locale("Закончить"), Command.OK, 0);

            helloWorld.status = "init ticker";
            helloWorld.advanceProgress();

            // Records the wall-clock time in milliseconds at this point of startup.
            helloWorld.time2 = System.currentTimeMillis();
            try {
                // If building the label text fails, for example in getKBytes or locale, a Ticker
                // with empty text is tried instead. A failure of that attempt is swallowed too, so
                // startup continues either way.
                new Ticker(HelloWorld.hw.locale("Обработано") + ": " + Translator.charsTranslated + " " + HelloWorld.hw.locale("символов") + "/" + helloWorld.getKBytes(Translator.bytesReceived) + " kB");
            } catch (Exception e) {
                try {
                    new Ticker("");
                } catch (Exception e2) {
                }
            }

            helloWorld.advanceProgress();

            helloWorld.status = "init speech";
            helloWorld.advanceProgress();

            helloWorld.status = "init broser";
            // Must exist before the folder restore further down, which calls fb.initFolder() when
            // no folder has been saved.
            helloWorld.fb = new OcrScreen();

            helloWorld.status = "init menu";
            helloWorld.menu = null;
            // Entries are appended in a fixed order, so each entry's index is its append position:
            // 0 to 5 for the six fixed entries and 6 for the purchase entry when present.
            helloWorld.menu = new List(HelloWorld.hw.locale("Меню"), Choice.IMPLICIT);
            Image translatePic;
            // Each icon load has its own try. A missing or unreadable image leaves a null icon,
            // and the entry is still appended as text only.
            try {
                translatePic = helloWorld.loadimage("/res/translate.png");
            } catch (Exception e) {
                translatePic = null;
            }
            helloWorld.menu.append(HelloWorld.hw.locale("Переводчик"), translatePic);
            helloWorld.advanceProgress();

            Image speechPic;
            try {
                speechPic = helloWorld.loadimage("/res/speech.png");
            } catch (Exception e) {
                speechPic = null;
            }
            helloWorld.menu.append(HelloWorld.hw.locale("Работа с голосом"), speechPic);
            Image mediaPic;
            try {
                mediaPic = helloWorld.loadimage("/res/media.png");
            } catch (Exception e) {
                mediaPic = null;
            }
            helloWorld.advanceProgress();

            helloWorld.menu.append(HelloWorld.hw.locale("Обработка медиафайлов"), mediaPic );

            Image settingsPic;
            try {
                settingsPic = helloWorld.loadimage("/res/settings.png");
            } catch (Exception e) {
                settingsPic = null;
            }
            helloWorld.menu.append(HelloWorld.hw.locale("Настройки"), settingsPic);
            Image aboutPic;
            try {
                aboutPic = helloWorld.loadimage("/res/about.png");
            } catch (Exception e) {
                aboutPic = null;
            }

            helloWorld.advanceProgress();
            helloWorld.menu.append(HelloWorld.hw.locale("От автора"), aboutPic);

            Image exitPic;
            try {
                exitPic = helloWorld.loadimage("/res/exit.png");
            } catch (Exception e) {
                exitPic = null;
            }
            helloWorld.menu.append(HelloWorld.hw.locale("Закрыть"), exitPic);

            // The purchase entry is shown only while not running as the full version
            if (TtsPlayer.instance.mode != 0) {
                Image buyPic;
                try {
                    buyPic = helloWorld.loadimage("/res/buy.png");
                } catch (Exception e) {
                    buyPic = null;
                }
                helloWorld.menu.append(HelloWorld.hw.locale("Купить полную версию"), buyPic);
            }

            // One Back command instance is shared by the menu, the record, speak, translate and
            // settings forms, the feedback form and the console form.
            helloWorld.back = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);
            helloWorld.menu.addCommand(helloWorld.back);
            // HelloWorld.hw handles both menu selections and the Back command.
            helloWorld.menu.setCommandListener(HelloWorld.hw);

            helloWorld.advanceProgress();

            // Starts at the zero-seconds label. The text changes as recording progresses.
            helloWorld.speechStatus = new StringItem("", HelloWorld.hw.locale("Записано 0 секунд"));
            // toRecord and toSpeak are attached further down to the speak form and the record form
            // respectively, so each form offers a switch to the other.
            helloWorld.toRecord = new Command(HelloWorld.hw.locale("Записать"), Command.SCREEN, 1);
            helloWorld.toSpeak = new Command(HelloWorld.hw.locale("Озвучить"), Command.SCREEN, 1);

            helloWorld.advanceProgress();

            // These commands are only created here. The forms built below choose which of them
            // they show.
            helloWorld.clearcache = new Command(HelloWorld.hw.locale("Сбросить всё"), Command.SCREEN, 1);
            helloWorld.save = new Command(HelloWorld.hw.locale("Сохранить"), Command.SCREEN, 1);

            helloWorld.share = new Command(HelloWorld.hw.locale("Поделиться"), Command.SCREEN, 1);

            helloWorld.sendsms = new Command(HelloWorld.hw.locale("Отправить"), Command.SCREEN, 1);
            helloWorld.shareBack = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);

            helloWorld.advanceProgress();

            helloWorld.fileManager = new Command(HelloWorld.hw.locale("Файлменеджер"), Command.SCREEN, 1);
            helloWorld.translate = new Command(HelloWorld.hw.locale("Перевести"), Command.SCREEN, 1);
            helloWorld.stop = new Command(HelloWorld.hw.locale("Конец"), Command.SCREEN, 1);

            helloWorld.clear = new Command(HelloWorld.hw.locale("Очистить"), Command.SCREEN, 1);
            helloWorld.history = new Command(HelloWorld.hw.locale("История"), Command.SCREEN, 1);

            helloWorld.reverseTranslate = new Command(HelloWorld.hw.locale("Обратный перевод"), Command.SCREEN, 1);

            helloWorld.advanceProgress();

            helloWorld.toBrowser = new Command(HelloWorld.hw.locale("В браузер"), Command.SCREEN, 1);
            helloWorld.speakTranslation = new Command(HelloWorld.hw.locale("Озвучить"), Command.SCREEN, 1);
            helloWorld.checkPronunciation = new Command(HelloWorld.hw.locale("Проверить произношение"), Command.SCREEN, 1);

            helloWorld.advanceProgress();

            helloWorld.feed = new Command(HelloWorld.hw.locale("Обратная связь"), Command.SCREEN, 1);

            helloWorld.console = new Command(HelloWorld.hw.locale("Консоль"), Command.SCREEN, 1);

            helloWorld.send = new Command(HelloWorld.hw.locale("Отправить"), Command.SCREEN, 1);

            helloWorld.toTextBox = new Command(HelloWorld.hw.locale("Скопировать"), Command.SCREEN, 1);

            // Only the presence of the log record matters, not its content. The command label and
            // dolog are both set from that single check.
            if (TtsPlayer.hasRecord("log")) {
                helloWorld.log = new Command(HelloWorld.hw.locale("Журнал включен"), Command.SCREEN, 1);
                helloWorld.dolog = true;
            } else {
                helloWorld.log = new Command(HelloWorld.hw.locale("Журнал отключен"), Command.SCREEN, 1);
                helloWorld.dolog = false;
            }

            helloWorld.advanceProgress();

            // Despite its name, resultForm carries the settings title. It later receives the
            // folder, credential, interface language, promo and contact items.
            helloWorld.translateForm = new Form(HelloWorld.hw.locale("Переводчик"));
            helloWorld.resultForm = new Form(HelloWorld.hw.locale("Настройки"));

            helloWorld.advanceProgress();
            helloWorld.status = "restore";
            // img is parallel to keys, so img[i] is the flag for keys[i]. getList() maps a display
            // key to a code, which is upper-cased into a file name; the code "en" becomes
            // /countries/EN.png. A failed load, including a key with no code, leaves that slot
            // null.
            String[] keys = helloWorld.getSortedKeys();
            Image[] img = new Image[keys.length];
            for (int i = 0; i < img.length; i++) {
                try {
                    img[i] = helloWorld.loadimage("/countries/" + ((String) helloWorld.getList().get(keys[i])).toUpperCase() + ".png");
                } catch (Exception e) {
                }
            }
            helloWorld.advanceProgress();
            helloWorld.status = "restorehvgjgvgvgvhgtcvcv";
            // Both options start selected. The interactive record, when present, overrides them
            // further down.
            helloWorld.interactiveGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[]{HelloWorld.hw.locale("Интерактивный перевод"), HelloWorld.hw.locale("Сразу сказать")}, null);
            helloWorld.interactiveGroup.setSelectedFlags(new boolean[]{true, true});

            helloWorld.advanceProgress();
            helloWorld.status = "123";
            // fromLangGroup and toLangGroup share the same keys and img arrays, so one index means
            // the same language in both. Defaults come from pos(langCode) and pos("en"). An index
            // outside the group would throw and abort startup through the outer catch.
            helloWorld.fromLangGroup = new ChoiceGroup(HelloWorld.hw.locale("С"), ChoiceGroup.POPUP, keys, img);
            helloWorld.fromLangGroup.setSelectedIndex(helloWorld.pos(helloWorld.langCode), true);

            helloWorld.status = "987";
            helloWorld.toLangGroup = new ChoiceGroup(HelloWorld.hw.locale("На"), ChoiceGroup.POPUP, keys, img);
            helloWorld.toLangGroup.setSelectedIndex(helloWorld.pos("en"), true);

            helloWorld.advanceProgress();
            helloWorld.status = "restore to & from";
            // A missing record, a non-numeric value or an out-of-range index is logged and ends
            // this block early. For example, a bad from value also skips the to and interactive
            // restores, leaving their defaults.
            try {

                System.out.println("from available " + TtsPlayer.hasRecord("from"));
                if (TtsPlayer.hasRecord("from")) {
                    // The saved index goes both into fromIndex and into the group. A POPUP group
                    // needs exactly one true flag, which the single assignment provides. The array
                    // is sized from toLangGroup, which holds the same keys, so the lengths match.
                    // An index at or beyond the size throws ArrayIndexOutOfBoundsException.
                    int c = Integer.parseInt(TtsPlayer.readRecord("from"));
                    helloWorld.fromIndex = c;
                    boolean[] fromFlags = new boolean[helloWorld.toLangGroup.size()];
                    fromFlags[c] = true;
                    helloWorld.fromLangGroup.setSelectedFlags(fromFlags);

                }
                System.out.println("to available " + TtsPlayer.hasRecord("to"));
                // Both checks are only printed for diagnostics. Only hasRecord decides whether the
                // to record is restored.
                System.out.println("to available " + TtsPlayer.hasHashedRecord("to"));
                if (TtsPlayer.hasRecord("to")) {
                    int d = Integer.parseInt(TtsPlayer.readRecord("to"));
                    helloWorld.toIndex = d;

                    boolean[] toFlags = new boolean[helloWorld.toLangGroup.size()];
                    toFlags[d] = true;
                    helloWorld.toLangGroup.setSelectedFlags(toFlags);
                }

                // The record holds one character per option, and '1' means selected. For example,
                // "10" selects the first option and clears the second. A string shorter than the
                // group throws StringIndexOutOfBoundsException, which is caught below.
                if (TtsPlayer.hasRecord("interactive")) {
                    String val = TtsPlayer.readRecord("interactive");
                    for (int i = 0; i < helloWorld.interactiveGroup.size(); i++) {
                        if (val.charAt(i) == '1') {
                            helloWorld.interactiveGroup.setSelectedIndex(i, true);
                        } else {
                            helloWorld.interactiveGroup.setSelectedIndex(i, false);
                        }
                    }
                }
            } catch (Exception e) {
                helloWorld.print("restore " + this.getClass().getName() + ":" + e.toString());
                e.printStackTrace();
            }

            helloWorld.advanceProgress();
            helloWorld.status = "init textfield";
            // The maximum length is 5000 when Translator.logEnabled is true and 100 otherwise. The
            // value is read now, so turning logEnabled on later in this method does not resize
            // fields already created.
            helloWorld.start = new TextField(HelloWorld.hw.locale("Введите текст") + ":", HelloWorld.hw.locale(""), Translator.logEnabled ? 5000 : 100, TextField.ANY);
            if (TtsPlayer.hasRecord("start")) {
                // lastInput receives the same restored text as the field.
                helloWorld.start.setString(helloWorld.lastInput = TtsPlayer.readRecord("start"));
            }
            helloWorld.destination = new TextField(HelloWorld.hw.locale("Результат") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
            if (TtsPlayer.hasRecord("end")) {
                helloWorld.destination.setString(TtsPlayer.readRecord("end"));
            }

            helloWorld.advanceProgress();

            // Items are appended in this order: hint, interactive group, start button, from, to,
            // input, alternatives, result and variants. qrItem and examplesItem are appended after
            // them further down.
            helloWorld.translateForm.append(HelloWorld.hw.locale("Чтобы узнать возможности, введите символ ") + " '!'");
            helloWorld.translateForm.append(helloWorld.interactiveGroup);

            Image startPic;
            try {
                startPic = helloWorld.loadLargeImage("/res/speech.png");
            } catch (Exception e) {
                startPic = null;
            }

            // CMD_SELECT is both the default and the only item command, so activating the button
            // delivers it to HelloWorld.hw as ItemCommandListener.
            helloWorld.startItem = new ImageItem(HelloWorld.hw.locale("Начать запись"), startPic, ImageItem.LAYOUT_CENTER, HelloWorld.hw.locale("Начать запись"), ImageItem.BUTTON);

            helloWorld.startItem.setDefaultCommand(helloWorld.CMD_SELECT);
            helloWorld.startItem.addCommand(helloWorld.CMD_SELECT);

            helloWorld.startItem.setItemCommandListener(HelloWorld.hw);
            helloWorld.translateForm.append(helloWorld.startItem);

            helloWorld.translateForm.append(helloWorld.fromLangGroup);
            helloWorld.translateForm.append(helloWorld.toLangGroup);
            helloWorld.translateForm.append(helloWorld.start);
            helloWorld.alternativesItem = new StringItem("", "");
            helloWorld.variantsItem = new StringItem("", "");

            helloWorld.translateForm.append(helloWorld.alternativesItem);
            helloWorld.translateForm.append(helloWorld.destination);
            helloWorld.translateForm.append(helloWorld.variantsItem);

            helloWorld.advanceProgress();
            helloWorld.recordForm = new Form(HelloWorld.hw.locale("Записать"));
            helloWorld.speakForm = new Form(HelloWorld.hw.locale("Озвучить"));

            helloWorld.infoItem = new StringItem("", HelloWorld.hw.locale("Обработано 0 символов"));
            helloWorld.status = "init langssss";
            // A second keys-and-flags pair is built for the record and speak groups, using the
            // same key-to-flag-file mapping as above. recordImg is sized from another
            // getSortedKeys() call and indexed in step with recordKeys.
            String[] recordKeys = helloWorld.getSortedKeys();
            helloWorld.advanceProgress();
            Image[] recordImg = new Image[helloWorld.getSortedKeys().length];
            for (int i = 0; i < recordImg.length; i++) {
                try {
                    recordImg[i] = helloWorld.loadimage("/countries/" + ((String) helloWorld.getList().get(recordKeys[i])).toUpperCase() + ".png");
                } catch (Exception e) {
                }
            }
            helloWorld.recordLangGroup = new ChoiceGroup(HelloWorld.hw.locale("С"), ChoiceGroup.POPUP, recordKeys, recordImg);
            helloWorld.recordLangGroup.setSelectedIndex(helloWorld.pos(helloWorld.langCode), true);

            helloWorld.speakLangGroup = new ChoiceGroup(HelloWorld.hw.locale("На"), ChoiceGroup.POPUP, recordKeys, recordImg);
            helloWorld.advanceProgress();
            helloWorld.speakLangGroup.setSelectedIndex(helloWorld.pos("en"), true);

            // Unlike the first restore block, failures here are ignored without logging. The
            // record and speak groups then keep their langCode and "en" defaults.
            try {

                if (TtsPlayer.hasRecord("from2")) {
                    int c = Integer.parseInt(TtsPlayer.readRecord("from2"));
                    boolean[] fromFlags = new boolean[helloWorld.recordLangGroup.size()];
                    fromFlags[c] = true;
                    helloWorld.recordLangGroup.setSelectedFlags(fromFlags);
                }
                if (TtsPlayer.hasRecord("to2")) {
                    int d = Integer.parseInt(TtsPlayer.readRecord("to2"));
                    boolean[] toFlags = new boolean[helloWorld.speakLangGroup.size()];
                    toFlags[d] = true;
                    helloWorld.speakLangGroup.setSelectedFlags(toFlags);
                }

            } catch (Exception e) {
            }

            helloWorld.advanceProgress();
            // These fields use the same logEnabled-dependent length as the translate fields. They
            // are filled from the start2 and end2 records when those exist.
            helloWorld.recognizedField = new TextField(HelloWorld.hw.locale("Распознаный текст") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
            helloWorld.speakField = new TextField(HelloWorld.hw.locale("Что сказать") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);

            if (TtsPlayer.hasRecord("start2")) {
                helloWorld.recognizedField.setString(TtsPlayer.readRecord("start2"));
            }
            if (TtsPlayer.hasRecord("end2")) {
                helloWorld.speakField.setString(TtsPlayer.readRecord("end2"));
            }

            // The record form shows the info label, the language group, the status line, the
            // record button and the recognized text, in append order.
            helloWorld.recordForm.append(helloWorld.infoItem);

            helloWorld.status = "init rec";
            helloWorld.recordForm.append(helloWorld.recordLangGroup);

            helloWorld.advanceProgress();
            Image recordPic;
            try {
                recordPic = helloWorld.loadLargeImage("/res/speech.png");
            } catch (Exception e) {
                recordPic = null;
            }

            helloWorld.recordStatus = new StringItem("", HelloWorld.hw.locale("Ожидание") + "...");

            helloWorld.recordForm.append(helloWorld.recordStatus);
            // Unlike startItem, this button has null alternate text. It also relies on CMD_SELECT
            // reaching HelloWorld.hw through the item listener set below.
            helloWorld.recordItem = new ImageItem(HelloWorld.hw.locale("Начать запись"), recordPic, ImageItem.LAYOUT_CENTER, null, ImageItem.BUTTON);
            helloWorld.recordItem.setDefaultCommand(helloWorld.CMD_SELECT);
            helloWorld.recordItem.addCommand(helloWorld.CMD_SELECT);
            helloWorld.recordForm.append(helloWorld.recordItem);
            helloWorld.advanceProgress();
            helloWorld.recordItem.setItemCommandListener(HelloWorld.hw);
            helloWorld.recordForm.append(helloWorld.recognizedField);

            helloWorld.speakForm.append(helloWorld.speakLangGroup);
            helloWorld.speakForm.append(helloWorld.speakField);

            Image soundPic;
            try {
                soundPic = helloWorld.loadLargeImage("/res/sound.png");
            } catch (Exception e) {
                soundPic = null;
            }
            // The speak button is appended after the language group and the text field, so it sits
            // at the bottom of the speak form.
            helloWorld.speakItem = new ImageItem(HelloWorld.hw.locale("Озвучить"), soundPic, ImageItem.LAYOUT_CENTER, null, ImageItem.BUTTON);
            helloWorld.advanceProgress();
            helloWorld.speakItem.setDefaultCommand(helloWorld.CMD_SELECT);
            helloWorld.speakItem.addCommand(helloWorld.CMD_SELECT);
            helloWorld.speakForm.append(helloWorld.speakItem);
            helloWorld.speakItem.setItemCommandListener(HelloWorld.hw);

            // Each form gets Back, Clear and a switch to the other form. Both forms report their
            // commands to HelloWorld.hw.
            helloWorld.recordForm.addCommand(helloWorld.back);
            helloWorld.speakForm.addCommand(helloWorld.back);

            helloWorld.recordForm.addCommand(helloWorld.toSpeak);

            helloWorld.advanceProgress();
            helloWorld.speakForm.addCommand(helloWorld.toRecord);
            helloWorld.speakForm.addCommand(helloWorld.clear);
            helloWorld.recordForm.addCommand(helloWorld.clear);
            helloWorld.recordForm.setCommandListener(HelloWorld.hw);
            helloWorld.speakForm.setCommandListener(HelloWorld.hw);

            helloWorld.status = "init folder";
            helloWorld.workfolder = new TextField(HelloWorld.hw.locale("Папка Журнала") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
            helloWorld.advanceProgress();
            // A saved folder wins. Otherwise OcrScreen.initFolder() runs, and its baseFolder
            // becomes the field's starting value.
            if (TtsPlayer.hasRecord("folder")) {
                helloWorld.workfolder.setString(TtsPlayer.readRecord("folder"));
            } else {
                helloWorld.fb.initFolder();
                helloWorld.workfolder.setString(helloWorld.fb.baseFolder);
            }

            helloWorld.abbyyLogin = new TextField("ABBYY applicationId:", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
            // A saved value takes precedence. Otherwise the field starts from the AbbyyCredentials
            // default.
            if (TtsPlayer.hasRecord("abbylogin")) {
                helloWorld.abbyyLogin.setString(TtsPlayer.readRecord("abbylogin"));
            } else {
                helloWorld.abbyyLogin.setString(AbbyyCredentials.applicationId);

            }
            // The password field follows the same saved-or-default rule, using the abbykey record
            // and AbbyyCredentials.password.
            helloWorld.abbyyKey = new TextField("ABBYY " + HelloWorld.hw.locale("пароль") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
            helloWorld.advanceProgress();
            if (TtsPlayer.hasRecord("abbykey")) {
                helloWorld.abbyyKey.setString(TtsPlayer.readRecord("abbykey"));
            } else {
                helloWorld.abbyyKey.setString(AbbyyCredentials.password);

            }

            // All commands share priority 1, so their relative position in the soft-key menu is
            // left to the device.
            helloWorld.translateForm.addCommand(helloWorld.back);
            helloWorld.translateForm.addCommand(helloWorld.translate);
            helloWorld.advanceProgress();

            helloWorld.translateForm.addCommand(helloWorld.speakTranslation);
            helloWorld.translateForm.addCommand(helloWorld.checkPronunciation);
            helloWorld.translateForm.addCommand(helloWorld.clear);

            helloWorld.translateForm.addCommand(helloWorld.reverseTranslate);
            helloWorld.translateForm.addCommand(helloWorld.share);
            helloWorld.translateForm.addCommand(helloWorld.save);
            helloWorld.translateForm.addCommand(helloWorld.history);

            Image examplePic;
            try {
                examplePic = helloWorld.loadLargeImage("/res/example.png");
            } catch (Exception e) {
                examplePic = null;
            }

            // Uses CMD_SELECT as its default command, like the other buttons, with HelloWorld.hw
            // as the listener set below.
            helloWorld.examplesItem = new ImageItem(HelloWorld.hw.locale("Последние употребления:\n"), examplePic, ImageItem.LAYOUT_CENTER, "", ImageItem.BUTTON);
            // This is an empty placeholder appended just above examplesItem on the translate form.
            helloWorld.qrItem = new ImageItem("", null, ImageItem.LAYOUT_CENTER, "", ImageItem.BUTTON);

            helloWorld.examplesItem.setDefaultCommand(helloWorld.CMD_SELECT);
            helloWorld.examplesItem.addCommand(helloWorld.CMD_SELECT);
            helloWorld.advanceProgress();
            helloWorld.translateForm.append(helloWorld.qrItem);
            helloWorld.translateForm.append(helloWorld.examplesItem);

            helloWorld.examplesItem.setItemCommandListener(HelloWorld.hw);

            helloWorld.status = "init settings";

            // The settings form gets Back, Console, Clear-all, File manager, Feedback and the log
            // toggle. After them come the folder field, the OCR service note and the two
            // credential fields.
            helloWorld.resultForm.addCommand(helloWorld.back);
            helloWorld.resultForm.addCommand(helloWorld.console);
            helloWorld.resultForm.addCommand(helloWorld.clearcache);

            helloWorld.resultForm.addCommand(helloWorld.fileManager);
            helloWorld.resultForm.addCommand(helloWorld.feed);
            helloWorld.resultForm.addCommand(helloWorld.log);
            helloWorld.resultForm.append(helloWorld.workfolder);
            helloWorld.resultForm.append("ABBYY Cloud OCR SDK (http://cloud.ocrsdk.com)");
            helloWorld.resultForm.append(helloWorld.abbyyLogin);
            helloWorld.resultForm.append(helloWorld.abbyyKey);

            // Interface language selection
            String[] interfaceKeys = helloWorld.getSortedEnglishKeys();
            // interfaceImg is parallel to interfaceKeys, and its flag codes come from
            // getEnglishList() rather than getList().
            Image[] interfaceImg = new Image[interfaceKeys.length];
            for (int i = 0; i < interfaceImg.length; i++) {
                try {
                    interfaceImg[i] = helloWorld.loadimage("/countries/" + ((String) helloWorld.getEnglishList().get(interfaceKeys[i])).toUpperCase() + ".png");
                } catch (Exception e) {
                }
            }
            // Uses the same pattern as the other language groups, but draws on the English key
            // list and flag mapping.
            helloWorld.langChoice = new ChoiceGroup(HelloWorld.hw.locale("Язык") + ":", ChoiceGroup.POPUP, interfaceKeys, interfaceImg);
            // englishPos is used here because this group lists the interface languages, not the
            // translation languages.
            helloWorld.langChoice.setSelectedIndex(helloWorld.englishPos(helloWorld.langCode), true);

            helloWorld.resultForm.append(helloWorld.langChoice);
            // An exception in this block is only printed. Every item after the failing statement
            // stays off the settings form, but startup goes on.
            try {

                helloWorld.resultForm.append("Promo-code activation, key " + helloWorld.getKey() + "");

                // The maximum length is the digit count of Integer.MAX_VALUE, which is 10, and the
                // field accepts numeric input only.
                helloWorld.promoField = new TextField("", "", String.valueOf(Integer.MAX_VALUE).length(), TextField.NUMERIC);
                if (TtsPlayer.hasRecord("pro")) {
                    // 24*60*60*7 is 604800, which is added to the stored value. Date.setTime takes
                    // its argument as milliseconds since the epoch, and the result is compared
                    // with the current time.
                    long time = Long.parseLong(TtsPlayer.readRecord("pro"));
                    long week = time + (24 * 60 * 60 * 7);

                    Calendar now = Calendar.getInstance(TimeZone.getDefault());
                    Calendar exp = Calendar.getInstance(TimeZone.getDefault());
                    // The MIDP Calendar does not expose setTimeInMillis publicly. The code
                    // therefore changes a Date and passes it back with setTime.
                    Date date = exp.getTime();
                    date.setTime(week);
                    exp.setTime(date);

                    // Drop an expired promo activation
                    if (exp.before(now)) {
                        System.out.println("before");
                        // Both records are removed together, so the promo field below starts empty
                        // after expiry.
                        TtsPlayer.deleteRecord("pro");
                        TtsPlayer.deleteRecord("promo");
                    }

                }
                if (TtsPlayer.hasRecord("promo")) {
                    helloWorld.promoField.setString(TtsPlayer.readRecord("promo"));

                }

                helloWorld.resultForm.append(helloWorld.promoField);
                // Keeps the promo text as shown at startup.
                helloWorld.lastPromo = helloWorld.promoField.getString();

                // A valid key switches TtsPlayer to mode 0 and turns logEnabled on. The menu was
                // built earlier in this method, so a purchase entry already appended stays for
                // this run.
                if (helloWorld.checkKey(helloWorld.promoField.getString())) {
                    TtsPlayer.instance.mode = 0;
                    Translator.logEnabled = true;
                    System.out.println("fullll");
                }

                // The ten icons are loaded directly with no per-image try. A failed load jumps to
                // the catch, and checkGroup and every item after it are left off the form.
                helloWorld.checkGroup = new ChoiceGroup(HelloWorld.hw.locale("Ваши контактные данные") + ":", Choice.MULTIPLE, new String[]{"Facebook", "GMail", "Google+", "ICQ", "E-Mail", "Mail.Ru", "Skype", "Twitter", "VK", "Yandex"}, new Image[]{helloWorld.loadimage("/res/social/facebook.png"), helloWorld.loadimage("/res/social/gmail.png"), helloWorld.loadimage("/res/social/google-plus.png"), helloWorld.loadimage("/res/social/icq.png"), helloWorld.loadimage("/res/social/mail.png"), helloWorld.loadimage("/res/social/mail_ru.png"), helloWorld.loadimage("/res/social/skype.png"), helloWorld.loadimage("/res/social/twitter.png"), helloWorld.loadimage("/res/social/vk.png"), helloWorld.loadimage("/res/social/yandex.png")});

                // Uses the same one-character-per-option encoding as the interactive record, with
                // the same exception if the string is too short.
                if (TtsPlayer.hasRecord("ccg")) {
                    String val = TtsPlayer.readRecord("ccg");
                    for (int i = 0; i < helloWorld.checkGroup.size(); i++) {
                        if (val.charAt(i) == '1') {
                            helloWorld.checkGroup.setSelectedIndex(i, true);
                        } else {
                            helloWorld.checkGroup.setSelectedIndex(i, false);
                        }
                    }
                }
                helloWorld.resultForm.append(helloWorld.checkGroup);
                // The snapshot of the selection flags is taken after the restore, so it matches
                // what the form shows at startup.
                helloWorld.lastChecked = new boolean[helloWorld.checkGroup.size()];
                helloWorld.checkGroup.getSelectedFlags(helloWorld.lastChecked);// fill array with boolean values representing whether corresponding elements have been selected

                // The contact text field has a fixed length of 5000, whatever logEnabled is.
                helloWorld.checkedNames = new TextField("", "", 5000, TextField.ANY);
                if (TtsPlayer.hasRecord("contacts")) {
                    helloWorld.checkedNames.setString(TtsPlayer.readRecord("contacts"));
                }
                helloWorld.resultForm.append(helloWorld.checkedNames);

                // The year in this signature line comes from the device clock at startup.
                helloWorld.resultForm.append(new StringItem("Happy day ;)", "®Ivan Petrov (aka Sample-Dev)" + '\u0020' + Calendar.getInstance().get(Calendar.YEAR)));

            } catch (Exception e) {
                e.printStackTrace();
            }

            helloWorld.resultForm.setCommandListener(HelloWorld.hw);
            helloWorld.advanceProgress();
            helloWorld.translateForm.setCommandListener(HelloWorld.hw);
            // The menu becomes visible here. The feedback form, the console setup and the index
            // sync below run while it is already displayed.
            helloWorld.setCurrent(helloWorld.menu);
            // The alert is shown only when logging is on and TtsPlayer is in mode 1, and it
            // returns to the menu when dismissed.
            if (Translator.logEnabled && TtsPlayer.instance.mode == 1) {
                helloWorld.alert("", HelloWorld.hw.locale("Сейчас вы используете программу в режиме полной версии"), helloWorld.menu);
            }

            helloWorld.feedbackForm = new Form(HelloWorld.hw.locale("Написать автору"));
            helloWorld.feedbackForm.addCommand(helloWorld.back);
            helloWorld.feedbackForm.addCommand(helloWorld.send);
            helloWorld.feedbackForm.setCommandListener(HelloWorld.hw);
            helloWorld.advanceProgress();

            // The console form takes its title from the Console command's label, so both show the
            // same localized text.
            Translator.consoleForm.setTitle(helloWorld.console.getLabel());
            Translator.consoleForm.addCommand(helloWorld.back);
            Translator.consoleForm.addCommand(helloWorld.send);
            Translator.consoleForm.addCommand(helloWorld.toTextBox);

            Translator.consoleForm.setCommandListener(HelloWorld.hw);
            helloWorld.status = "init log";

            // Reads both indices back from the groups, so they match the visible selection even
            // when a restore failed partway or no record existed.
            helloWorld.toIndex = helloWorld.toLangGroup.getSelectedIndex();
            helloWorld.fromIndex = helloWorld.fromLangGroup.getSelectedIndex();

            // Runs HelloWorld.hw as a Runnable on its own thread. This happens only after the
            // forms and indices above are in place.
            new Thread(HelloWorld.hw).start();
            helloWorld.advanceProgress();

            helloWorld.status = "init instal";

            // First launch of this version: remember the install time and show the console log
            if (!TtsPlayer.hasRecord("install" + HelloWorld.hw.getAppProperty("MIDlet-Name") + " " + HelloWorld.hw.getAppProperty("MIDlet-Version"))) {
                TtsPlayer.instance.writeRecord("install" + HelloWorld.hw.getAppProperty("MIDlet-Name") + " " + HelloWorld.hw.getAppProperty("MIDlet-Version"), "" + Calendar.getInstance().getTime().getTime());
                final ConsoleLog result = new ConsoleLog();
                result.startSending();
            }

        } catch (Exception e) {
            // The message holds progress and status, so it shows the last stage that was reached.
            // The same text replaces the loading form's contents, leaving it visible on screen.
            helloWorld.print("startapp " + helloWorld.progress + " " + helloWorld.status + " " + this.getClass().getName() + ":" + e.toString());
            final ConsoleLog result = new ConsoleLog();
            result.startSending();
            helloWorld.loadingForm.deleteAll();
            helloWorld.loadingForm.append("startapp " + helloWorld.progress + " " + helloWorld.status + " " + this.getClass().getName() + ":" + e.toString());
            e.printStackTrace();
        }

    }
}
