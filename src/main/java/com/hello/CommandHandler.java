/*
 * Handles one command, taken from HelloWorld.hw when the handler is constructed, on its own
 * thread. run compares that command, and often the screen it came from, against a long chain of
 * if-branches, and acts by reading and changing fields of owner and the static hw instance:
 * screens, text fields, language choices and flags such as alertShown, waiting and dolog. Many
 * branches return once they match, but some do not, so later checks still run for the same
 * command. Persistent values such as "lang", "contacts", "history" and "log" go through TtsPlayer
 * records. Commands from the screens built here go back to hw as the listener.
 */
package com.hello;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.MailHeaders;
import unnamed.MailSender;
import unnamed.Translator;
import unnamed.TtsPlayer;
import unnamed.VoiceRecorder;

/**
 * Each instance handles one command/screen pair exactly once, in run. It keeps no state of its own
 * beyond the three fields.
 */
final class CommandHandler extends Thread {

    /**
     * The HelloWorld whose screens and fields every branch reads and writes. getOwner exposes it
     * to code that holds only the handler, such as the objects built here with this.
     */
    private final com.hello.HelloWorld owner;

    /**
     * The command being handled, compared by identity (==) against the owner's Command fields and
     * the platform constants.
     */
    private Command command;

    /**
     * The screen the command was issued from. Several branches match only when it is a particular
     * form or list.
     */
    private Displayable displayable;

    /**
     * The command and screen come from the static hw instance's lastCommand/lastCommandScreen, not
     * from the owner argument. They must be set before construction, and later changes to them do
     * not affect this handler.
     */
    CommandHandler(com.hello.HelloWorld owner) {
        this.owner = owner;
        command = com.hello.HelloWorld.hw.lastCommand;

        displayable = com.hello.HelloWorld.hw.lastCommandScreen;
    }

    @Override
    public final void run() {
        // Any exception that escapes the inner handlers reaches the empty outer catch, which ends
        // run without any message.
        try {

            // An exception in the intro or language-choice branches is printed, and control then
            // falls through to the later checks instead of returning.
            try {
                // The selected display name is mapped to a language code through getEnglishList,
                // stored under "lang", and then the UI is initialized.
                if (command == owner.cont) {
                    owner.langCode = (String) owner.getEnglishList().get(owner.langChoice.getString(owner.langChoice.getSelectedIndex()));
                    TtsPlayer.instance.writeRecord("lang", owner.langCode);
                    owner.init();
                    return;
                } else if (command == owner. nextCommand) {
                    // The demo form is emptied before each page, so only the current page's text
                    // and picture are shown.
                    owner. demoForm.deleteAll();

                    // Pages run from 0 to 5. Pressing next on page 5 makes demoIndex 6, which
                    // fails the check and switches to the language screen.
                    owner. demoIndex++;
                    if (!(owner. demoIndex <= 5)) {
                        owner. setLang();
                        return;
                    }
                    try {
                        // Page n shows demoTexts[n] and the image "/demo/n.png", so page 3 loads
                        // "/demo/3.png". Errors are swallowed, so if the image fails the text that
                        // was already appended stays on the form.
                        owner. demoForm.append(owner. demoTexts[owner. demoIndex]);
                        owner. demoForm.append(new ImageItem("", Image.createImage(("/demo/" + owner. demoIndex + ".png")), ImageItem.LAYOUT_CENTER, "", ImageItem.BUTTON));
                    } catch (Exception ex1) {}
                    return;
                } else if (command == owner. skipCommand) {
                    // Skip leaves the demo from any page and goes straight to language selection.
                    owner. setLang();
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // The alert's built-in dismiss command returns to alertReturnScreen, or to the
                // menu when that is null. Both paths clear alertShown and alertBox.
                if (command == Alert.DISMISS_COMMAND) {
                    if (owner. alertReturnScreen != null) {
                        owner. setCurrent(owner. alertReturnScreen);
                        owner. alertShown = false;
                        owner. alertBox = null;
                    } else {
                        owner. setCurrent(owner. menu);
                        owner. alertShown = false;
                        owner. alertBox = null;
                    }
                    return;
                }
            } catch (Exception ex) {
                // A failure while handling dismiss is logged and ends run, so no later branch is
                // tried.
                owner. print(this.getClass().getName() + ":" + ex.toString());
                ex.printStackTrace();
                return;
            }
            // Update first closes the alert and returns to its screen, then asks the platform to
            // open one of four store pages. TtsPlayer.instance.mode == 1 selects one pair of pages
            // and the platform-name prefix selects the page within that pair.
            if (command == owner. CMD_UPDATE) {
                owner. setCurrent(owner. alertReturnScreen);
                owner. alertShown = false;
                owner. alertBox = null;
                // A failed platformRequest is ignored, and run still returns.
                try {
                    if (TtsPlayer.instance.mode == 1) {
                        if (System.getProperty("microedition.platform").startsWith("BlackBerry")) {
                            owner.platformRequest("http://mobilestore.opera.com/ru_ua/samplehelloworld_blackberry.html");
                        } else {
                            owner.platformRequest("http://mobilestore.opera.com/ru_ua/samplehelloworld_ui.html");
                        }
                        return;
                    }
                    if (System.getProperty("microedition.platform").startsWith("BlackBerry")) {
                        owner.platformRequest("http://mobilestore.opera.com/ru_ua/samplehelloworld_full.html");
                    } else {
                        owner.platformRequest("http://mobilestore.opera.com/ru_ua/samplehelloworld.html");
                    }
                   
                } catch (Exception ignored) {
                }
                return;
            }
            // The target is chosen by owner.alertReturnScreen, not by the screen that sent the command. The
            // select action of the matching display is replayed.
            if (command == owner. CMD_CONTEXT && owner. alertReturnScreen == owner. recordForm) {
                System.out.print("CMD_CONTEXT " + displayable.getTitle());
                // The record form's select action is replayed through hw.commandAction, as if
                // recordItem had been chosen. The alert flags are cleared afterwards.
                com.hello.HelloWorld.hw.commandAction(com.hello.HelloWorld.hw.CMD_SELECT, com.hello.HelloWorld.hw.recordItem);
                owner. alertShown = false;
                owner. alertBox = null;

                return ;
            }
            if (command == owner. CMD_CONTEXT && owner. alertReturnScreen == owner. translateForm) {
                System.out.print("CMD_CONTEXT " + displayable.getTitle());
                com.hello.HelloWorld.hw.commandAction(com.hello.HelloWorld.hw.CMD_SELECT, com.hello.HelloWorld.hw.startItem);
                owner. alertShown = false;
                owner. alertBox = null;

                return ;
            }
            if (command == List.SELECT_COMMAND && displayable == owner. menu) {
                // Menu positions: 0 translate, 1 record, 2 file browser, 3 settings/result, 4 info
                // alert, 5 exit, 6 store page. Any other index does nothing.
                int index = owner. menu.getSelectedIndex();

                if (index == 4) {
                    com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale("От автора"), com.hello.HelloWorld.hw.locale("Разработчик: Иванов Иван (developer@mail.example). Спасибо Анне за идею и вдохновение на написание этого проекта. Программа использует для работы сервисы GoogleTranslate, GoogleSpeech, ABBYY OCR SDK Online"), owner. menu);

                } else if (index == 0) {
                    owner. setCurrent(owner. translateForm);
                } else if (index == 1) {
                    owner. setCurrent(owner. recordForm);
                } else if (index == 2) {
                    // The file browser opens only once a work folder is set. Otherwise an alert
                    // appears and returns to the menu.
                    if (com.hello.OcrScreen.isBlank(owner. workfolder.getString())) {
                        com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale("Сначала установите рабочую папку в Настройках"), owner. menu);
                        return ;
                    }
                    // fb receives the menu as the screen to come back to.
                    owner. fb. handleDisplayChange(owner. menu);
                } else if (index == 3) {
                    owner. setCurrent(owner. resultForm);
                } else if (index == 5) {
                    // destroyApp(true) is the same exit used by back on the menu.
                    owner.destroyApp(true);
                } else if (index == 6) {
                    try {
                        if (System.getProperty("microedition.platform").startsWith("BlackBerry")) {
                            owner.platformRequest("http://mobilestore.opera.com/ru_ua/samplehelloworld_full.html");
                        } else {
                            owner.platformRequest("http://mobilestore.opera.com/ru_ua/samplehelloworld.html");
                        }
                    } catch (Exception ignored1) {}
                }
            }

            if (command == owner. sendsms) {
                try {

                    String addr = "sms://" + owner. phone.getString();

                    MessageConnection smsconn = (MessageConnection) Connector.open(addr);
                    TextMessage txtmsg;
                    txtmsg = (TextMessage) smsconn.newMessage (MessageConnection.TEXT_MESSAGE);
                    txtmsg.setAddress(addr);
                    txtmsg.setPayloadText(owner. shortmessage.getString());
                    smsconn.send(txtmsg);
                    // The app returns to the screen that opened sharing before the alert is shown,
                    // and the alert's return screen is whatever the display reports as current at
                    // that point.
                    owner. setCurrent(owner. lastDisplayable);

                    com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale("Сообщение отправлено"), owner. display.getCurrent());
                    return;
                } catch (Exception ex) {
                    owner. setCurrent(owner. lastDisplayable);
                    owner. print("sms " + ex.toString());

                    com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale("Не удалось отправить сообщение"), owner. display.getCurrent());
                    return;
                }
            }
            if (command == owner. share && displayable == owner. translateForm) {
                // lastDisplayable is where shareBack and the SMS result return.
                owner. lastDisplayable = owner. translateForm;
                // A new share form is built each time. phone and shortmessage are stored on owner
                // so that the sendsms branch can read them later.
                Form shareForm = new Form(com.hello.HelloWorld.hw.locale("Поделиться"));
                owner. phone = new TextField(com.hello.HelloWorld.hw.locale("Кому") + ":", "", 20, TextField.PHONENUMBER);
                owner. shortmessage = new TextField(com.hello.HelloWorld.hw.locale("Сообщение") + ":", "", 500, TextField.ANY);
                // The message is prefilled with the translation. A text longer than the field's
                // 500-character limit makes setString throw, and the outer catch then ends run
                // without showing the form.
                owner. shortmessage.setString(owner. destination.getString());
                shareForm.append(owner. phone);
                shareForm.append(owner. shortmessage);
                shareForm.addCommand(owner. shareBack);
                shareForm.addCommand(owner. sendsms);
                // Commands from the share form (shareBack and sendsms) come back through hw's
                // listener.
                shareForm.setCommandListener(com.hello.HelloWorld.hw);
                owner. setCurrent(shareForm);
                return;
            }
            if (command == owner. save && displayable == owner. translateForm) {

                // Saving requires a work folder and non-blank source and translated text. Each
                // failed check alerts on translateForm and returns.
                if (com.hello.OcrScreen.isBlank(owner. workfolder.getString())) {
                    com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale("Сначала установите рабочую папку в Настройках"), owner. translateForm);
                    return;
                }
                if (com.hello.OcrScreen.isBlank(owner. start.getString()) || com.hello.OcrScreen.isBlank(owner. destination.getString())) {
                    com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale("Нечего сохранять"), owner. translateForm);

                    return;
                }
                // initFolder runs before any save. logIndex is reset to 0 after it and before the
                // four saves, which run in this fixed order.
                owner. fb.initFolder();
                owner. fb.logIndex = 0;
                owner. fb.saveTextFile();
                owner. fb.saveTextAndImage();
                owner. fb.saveAmrRecording();
                owner. fb.saveMp3File();

                owner. setCurrent(owner. translateForm);
                owner. print("save");

                com.hello.HelloWorld.hw.alert("", com.hello.HelloWorld.hw.locale("Сохранено"), owner. translateForm);
                return;
            }

            if (command == owner. clear && displayable == owner. translateForm) {
                owner. start.setString("");
                owner. destination.setString("");
                return ;
            }
            if (command == owner. history && displayable == owner. translateForm) {
                // All of the history is one record joined with "|||". For example,
                // "en>>de::hi>>hallo|||de>>en::ja>>yes" becomes two list entries.
                if (!TtsPlayer.hasRecord("history")) {
                    com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale("Внимание"), com.hello.HelloWorld.hw.locale("История пуста"), owner. translateForm);
                    return ;
                }
                String history[] = unnamed.StringUtils.split(TtsPlayer.readRecord("history"), "|||");
                owner. historyList = new List(com.hello.HelloWorld.hw.locale("История"), List.IMPLICIT, history, null);

                owner. historyList.addCommand(owner. back);
                // There is no return here. The next branch needs List.SELECT_COMMAND on
                // historyList, so a history command does not also trigger a selection.
                owner. historyList.setCommandListener(com.hello.HelloWorld.hw);
                owner. setCurrent(owner. historyList);

            }
            if (command == List.SELECT_COMMAND  && displayable == owner. historyList) {

                // a history entry reads "from>>to::input>>output"
                int pos = owner. historyList.getSelectedIndex();
                String selected = owner. historyList.getString(pos);
                String two[] = unnamed.StringUtils.split(selected, "::");
                String from_to[] = unnamed.StringUtils.split(two[0], ">>");
                String in_out[] = unnamed.StringUtils.split(two[1], ">>");

                // The entry holds language codes, so each name is mapped to its code before the
                // compare. The to-language group is searched with indexes and a size taken from
                // fromLangGroup, so both groups must list the same names in the same order. A code
                // found in neither group leaves that selection as it was. For example,
                // "en>>de::hello>>hallo" selects English as the source, German as the
                // target, and fills the fields with "hello" and "hallo".
                for (int i = 0; i < owner. fromLangGroup.size(); i++) {
                    String item = (String) owner. getList().get(owner. fromLangGroup.getString(i));
                    if (item.equals(from_to[0])) {
                        boolean on[] = new boolean[owner.  fromLangGroup.size()];
                        on[i] = true;
                        owner.  fromLangGroup.setSelectedFlags(on);
                    }
                    if (item.equals(from_to[1])) {
                        boolean on[] = new boolean[owner.  fromLangGroup.size()];
                        on[i] = true;
                        owner.  toLangGroup.setSelectedFlags(on);
                    }
                }
                // lastInput is set to the restored source text at the same time as the start
                // field.
                owner. start.setString(owner. lastInput = in_out[0]);
                owner. destination.setString(in_out[1]);
                owner. setCurrent(owner. translateForm);
            }
            if (command == owner. clear && displayable == owner. speakForm) {
                owner. speakField.setString("");
                return ;
            }
            if (command == owner. clear && displayable == owner. recordForm) {
                owner. recognizedField.setString("");
            }
            if (command == owner. reverseTranslate && displayable == owner. translateForm) {
                try {
                    // Both indexes are read before either one is set, so the values swap. For
                    // example, source 0 and target 3 become source 3 and target 0. Errors are only
                    // logged.
                    int from = owner. toLangGroup.getSelectedIndex();
                    int to = owner. fromLangGroup.getSelectedIndex();

                    owner. fromLangGroup.setSelectedIndex(from, true);
                    owner. toLangGroup.setSelectedIndex(to, true);

                    owner. setCurrent(owner. translateForm);
                } catch (Exception ex) {
                    owner. print(this.getClass().getName() + ":" + ex.toString());
                }
            }
            if (command == owner. clearcache) {
                // count grows before each delete, so it counts attempts. With three stores where
                // one fails to delete, the alert still reports 3.
                int count = 0;
                try {
                    String store[] = RecordStore.listRecordStores();
                    // A null or empty store list returns at once, with no alert and no exit.
                    if (store == null) {
                        return ;
                    }
                    if (store.length == 0) {
                        return ;
                    }
                    for (int i = 0; i < store.length; i++) {
                        try {
                            count++;
                            RecordStore.deleteRecordStore(store[i]);
                            owner. print("del " + store[i]);
                        } catch (Exception ignored) {
                        }
                    }
                    // The locale cache is cleared only after the delete loop has finished.
                    owner. localeCache.clear();
                } catch (Exception ignored) {
                }

                owner. setCurrent(owner. resultForm);
                com.hello.HelloWorld.hw.alert(com.hello.HelloWorld.hw.locale("Внимание"), com.hello.HelloWorld.hw.locale("Удалено") + " " + count + " " + com.hello.HelloWorld.hw.locale("записей"), owner. resultForm);

                //exit jar
                sleep(2000);
                com.hello.HelloWorld.hw.notifyDestroyed();
                return;
            }
            // These screen-specific back checks must stay above the generic back branch, which
            // returns to the menu and calls endRecording().
            if (command == owner. back && displayable == Translator.consoleForm) {
                owner. setCurrent(owner. resultForm);
                return;
            }
            if (command == owner. back && displayable == owner. feedbackForm) {
                owner. setCurrent(owner. resultForm);
                return;
            }
            if (command == owner. back && displayable == owner. historyList) {
                owner. setCurrent(owner. translateForm);
                return;
            }
            // Back on the menu exits through destroyApp(true). Back on alertBox calls
            // notifyDestroyed directly instead.
            if (command == owner. back && displayable == owner. menu) {
                owner.destroyApp(true);
                return;
            }
            if (command == owner. back && displayable == owner. alertBox) {
                owner. notifyDestroyed();
                return;
            }
            if (command == owner. back && displayable == owner. resultForm) {
                owner. setCurrent(owner. menu);
                // Leaving settings always stores the contact text. The language record is
                // rewritten only when the chosen name maps to a code other than langCode.
                TtsPlayer.instance.writeRecord("contacts", owner. checkedNames.getString());
                if (!owner. langCode.equals((String) owner. getEnglishList().get(owner. langChoice.getString(owner. langChoice.getSelectedIndex())))) {

                    TtsPlayer.instance.writeRecord("lang", (String) owner. getEnglishList().get(owner. langChoice.getString(owner. langChoice.getSelectedIndex())));
                    // langCode itself is left unchanged, so the running screens keep the old
                    // language until the next start, as the alert says.
                    owner. alert("", com.hello.HelloWorld.hw.locale("Вы сменили язык. Изменения вступят в силу после перезапуска программы"), owner. menu, Alert.FOREVER);
                }
                return ;
            }
            if (command == owner. shareBack) {
                // There is no return here, so the checks that follow are still evaluated for
                // shareBack.
                owner. setCurrent(owner. lastDisplayable);
            }

            // This is the fallback for back from any screen not matched above: it shows the menu
            // and then calls endRecording.
            if (command == owner. back) {
                owner. setCurrent(owner. menu);
                owner. endRecording();
                return;
            }
            if (command == owner. toSpeak) {
                owner. setCurrent(owner. speakForm);
                // When a recording is running, switching to the speak form replays the recordItem
                // select, the same call the record-form CMD_CONTEXT branch uses.
                if (com.hello.HelloWorld.hw.recording) {

                    com.hello.HelloWorld.hw.commandAction(com.hello.HelloWorld.hw .CMD_SELECT, com.hello.HelloWorld.hw .recordItem);
                }
            }

            if (command == owner. toRecord) {
                owner. setCurrent(owner. recordForm);
            }
            if (command == owner. fileManager) {
                com.hello.HelloWorld.hw.  fb. handleDisplayChange(displayable);
            }
            if (command == owner. log) {
                // The dolog flag and the "log" record are flipped together: turning logging off
                // deletes the record, and turning it on writes it.
                owner. dolog = !owner. dolog;
                if (!owner. dolog) {
                    TtsPlayer.deleteRecord("log");
                } else {
                    TtsPlayer.instance.writeRecord("log", "log");
                }
                // A Command's label cannot be changed, so the old command is removed and a new one
                // is created whose label depends on whether the "log" record now exists.
                owner. resultForm.removeCommand(owner. log);
                if (TtsPlayer.hasRecord("log")) {
                    owner. log = new Command(com.hello.HelloWorld.hw.locale("Журнал включен"), Command.SCREEN, 1);
                } else {
                    owner. log = new Command(com.hello.HelloWorld.hw.locale("Журнал отключен"), Command.SCREEN, 1);
                }
                owner. resultForm.addCommand(owner. log);
                owner. resultForm.setCommandListener(com.hello.HelloWorld.hw);
            }

            if (command == owner. translate) {
                // pendingTranslate is cleared and lastChange is stamped before the processing
                // alert, which has no timeout, is shown ahead of startTranslation.
                owner. pendingTranslate = false;
                owner. lastChange = System.currentTimeMillis();
                owner. alert("", com.hello.HelloWorld.hw.locale("Идет обработка"), owner. translateForm, Alert.FOREVER);
                owner.startTranslation();
            }
            if (command == owner. toBrowser && displayable == owner. translateForm) {
                try {
                    // The trimmed translated text is passed to the platform as a URL. Any failure
                    // is ignored.
                    owner. platformRequest(owner. destination.getString().trim());
                } catch (Exception ignored) {
                }
            }
            // && binds tighter than ||. This branch runs for checkPronunciation on translateForm, or
            // for stop on speechForm while a check is in progress. Each pass flips waiting:
            // true starts a capture, false stops it and compares the result.
            if (command == owner. checkPronunciation && displayable == owner. translateForm || command == owner. stop && (displayable == owner. speechForm && owner. waiting)) {
                // The trimmed translation is what the spoken answer is checked against. If it is
                // empty, the "nothing to compare" alert is shown and waiting is not flipped.
                owner. lastOutput = owner. destination.getString();
                owner. lastOutput = owner. lastOutput.trim();
                if (owner. lastOutput.length() > 0) {
                    owner. waiting = !owner. waiting;
                    if (owner. waiting) {
                        owner. speechForm = new Form(com.hello.HelloWorld.hw.locale("Проверка произношения"));
                        owner. speechForm.addCommand(owner. stop);

                        owner. speechForm.setCommandListener(com.hello.HelloWorld.hw);

                        owner. setCurrent(owner. speechForm);

                        owner. speechStatus = new StringItem("", com.hello.HelloWorld.hw.locale("Записано 0 секунд"));


                        owner. beep();
                        VoiceRecorder.instance.filePath = owner. workfolder.getString() + System.currentTimeMillis() + ".amr";
                        VoiceRecorder.instance.fileMode = owner. dolog;
                        VoiceRecorder.instance.startCapture();
                        owner. speechForm.append(owner. speechStatus);
                        // time and recordStart share one start timestamp.
                        owner. time = owner. recordStart = System.currentTimeMillis();
                        // A status whose localized text is non-empty means the capture failed. The
                        // timers are zeroed, the status is shown, and the recording is stopped and
                        // ended.
                        if (!com.hello.HelloWorld.hw.locale(VoiceRecorder.instance.status).equals("")) {
                            owner. recordStart = owner. time = 0;
                            owner. beep();
                            owner. alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale(VoiceRecorder.instance.status), owner. translateForm);

                            VoiceRecorder.instance.stopRecording();
                            owner. endRecording();
                            return;
                        }



                        owner. beep();
                        return;
                    } else {
                        // Stopping resets the flag, the timers and the status item, and returns to
                        // translateForm before recognition begins.
                        owner. waiting = false;
                        owner. recordStart = owner. time = 0;
                        owner. speechStatus = new StringItem("", com.hello.HelloWorld.hw.locale("Записано 0 секунд"));
                        owner. setCurrent(owner. translateForm);
                        VoiceRecorder.instance.stopRecording();

                        owner. beep();
                        // Speech is recognized in the target language: the selected toLangGroup
                        // name is mapped to its code through getList.
                        String voiceResponse = VoiceRecorder.instance.recognizeRecording((String) owner. getList(). get(owner. toLangGroup.getString(owner. toLangGroup.getSelectedIndex())));
                        voiceResponse = voiceResponse.trim();

                        owner. beep();
                        if (!com.hello.HelloWorld.reallyNull(voiceResponse)) {
                            // lastInput is overwritten with the lowercased expected text. The
                            // answer counts as right when the lowercased speech occurs anywhere
                            // inside it. For example, the expected text "Guten Morgen" and the
                            // heard text "guten" match.
                            owner. lastInput = unnamed.StringUtils.toLowerCase(owner. lastOutput);
                            voiceResponse = unnamed.StringUtils.toLowerCase(voiceResponse);
                            if (owner. lastInput.indexOf(voiceResponse) != -1) {
                                owner. alert(com.hello.HelloWorld.hw.locale("Поздравляю!!!"), com.hello.HelloWorld.hw.locale("Вы правильно произнесли: ") + voiceResponse, owner. translateForm);
                            } else {
                                owner. alert(com.hello.HelloWorld.hw.locale("К сожалению Вы ошиблись"), com.hello.HelloWorld.hw.locale("Правильно: ") + owner. lastOutput + com.hello.HelloWorld.hw.locale(" Вы сказали: ") + voiceResponse, owner. translateForm);
                            }
                        } else {
                            // When recognition returns nothing usable, the recorder's status text
                            // is shown instead.
                            owner. alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale(VoiceRecorder.instance.status), owner. translateForm);
                        }
                    }
                } else {
                    owner. alert(com.hello.HelloWorld.hw.locale(""), com.hello.HelloWorld.hw.locale("Не с чем сравнивать"), owner. translateForm);
                }
            }

            if (command == owner. feed) {
                // The contact text is stored before the form is rebuilt, so the check below sees
                // the current value.
                TtsPlayer.instance.writeRecord("contacts", owner. checkedNames.getString());

                if (owner. feedbackForm.size() != 0) {
                    owner. feedbackForm.deleteAll();
                }

                // A stored, non-empty contact record fills a 5000-character field. Otherwise an
                // e-mail field starting with "@" is used.
                if (TtsPlayer.hasRecord("contacts") && !com.hello.HelloWorld.reallyNull(TtsPlayer.readRecord("contacts"))) {
                    owner. feedback = new TextField(com.hello.HelloWorld.hw.locale("Ваши контактные данные") + ":", "", 5000, TextField.ANY);
                    owner. feedback.setString(TtsPlayer.readRecord("contacts"));
                } else {
                    owner. feedback = new TextField(com.hello.HelloWorld.hw.locale("Ваш") + " E-mail:", "@", 150, TextField.EMAILADDR);
                }
                owner. feedbackForm.append(owner. feedback);
                // The message limit is 5000 characters when Translator.logEnabled is set and 100
                // otherwise.
                owner. message = new TextField(com.hello.HelloWorld.hw.locale("Введите текст") + ":", "", Translator.logEnabled ? 5000 : 100, TextField.ANY);
                owner. feedbackForm.append(owner. message);

                owner. setCurrent(owner. feedbackForm);
            }
            if (command == owner. console) {
                owner. setCurrent(Translator.consoleForm);
            }
            if (command == owner. send && displayable == Translator.consoleForm) {
                owner. setCurrent(owner. resultForm);
                // Sending happens only when the platform property differs from owner.platform.
                // Either way the screen switches to resultForm first.
                if (!System.getProperty("microedition.platform").equals(owner. platform)) {

                    ConsoleLog s = new ConsoleLog();
                    // The title is the MIDlet name, then "_full" when mode is 0 or "_demo"
                    // otherwise, then the version and "console".
                    s.appTitle = com.hello.HelloWorld.hw.getAppProperty("MIDlet-Name") + (TtsPlayer.instance.mode == 0 ? "_full" : "_demo") + " " + com.hello.HelloWorld.hw.getAppProperty("MIDlet-Version") + " " + "console";
                    s.startSending();
                }
            }
            if (command == owner. toTextBox && displayable == Translator.consoleForm) {
                owner. lastDisplayable = Translator.consoleForm;
                TextBox copyBox = new TextBox(com.hello.HelloWorld.hw.locale("Скопируйте текст") + ":", com.hello.HelloWorld.hw.locale(""), Translator.logEnabled ? 5000 : 100, TextField.ANY);

                String text = "";
                int size = Translator.log.size();
                int i = 0;

                // Lines are joined with " \n" until the text reaches the box's maximum. With a
                // maximum of 100 and 60-character entries, the text is 62 after the first entry
                // and 124 after the second, then the loop stops.
                for (; i < size; i++) {
                    if (text.length() >= copyBox.getMaxSize()) {
                        break;
                    }
                    String item = (String) Translator.log.elementAt(i);
                    text += item + " \n";

                }
                // the last line may pass the box's maximum, which setString refuses
                copyBox.setString(text.length() > copyBox.getMaxSize() ? text.substring(0, copyBox.getMaxSize()) : text);
                copyBox.addCommand(owner. backToPrevious);
                // The copy box's back command is handled by a BackCommandListener built around
                // this handler, not by hw.
                copyBox.setCommandListener(new BackCommandListener(this));
                owner. setCurrent(copyBox);
            }
            if (command == owner. send && displayable == owner. feedbackForm) {
                owner. setCurrent(owner. resultForm);
                if (!System.getProperty("microedition.platform").equals(owner. platform)) {
                    try {
                        String message = owner. message.getString();

                        // The body holds the contact text, the message tagged with the UI language
                        // code, and the message translated into "ru", separated by newlines.
                        String body = owner. feedback.getString()
                                + "\n" +
                                "(" + owner. langCode + ") " +
                                message
                                + "\n" +
                                owner. translateText(owner. message.getString(), owner. langCode, "ru");
                        // The body is encoded with flag false and the subject with flag true, to
                        // match the quoted-printable UTF-8 headers added below.
                        body = unnamed.MailSender.encode(body, false);

                        // The "host:port" string is split at ":", and the port part is parsed as
                        // an int for connect.
                        String[] hostPort = unnamed.StringUtils.split("smtp.mail.ru:2525", ":");
                        String host = hostPort[0];
                        String port = hostPort[1];
                        // The sender account and password come from application properties, and
                        // the account doubles as the login user.
                        String from = com.hello.HelloWorld.hw.getAppProperty("Hello-Mail-Account");
                        String user = from;
                        String pass = com.hello.HelloWorld.hw.getAppProperty("Hello-Mail-Password");

                        MailSender sender = new MailSender();
                        sender.connect(host, Integer.parseInt(port), user, pass);

                        String subject = com.hello.HelloWorld.hw.getAppProperty("MIDlet-Name") + " " + com.hello.HelloWorld.hw.getAppProperty("MIDlet-Version") + "_Feedback ";

                        subject = unnamed.MailSender.encode(subject, true);
                        MailHeaders headers = new MailHeaders(from, "developer@mail.example", subject);
                        headers.addLine("X-mailer: 1.0");
                        headers.addLine("Content-Type: text/plain; charset=UTF-8");
                        headers.addLine("Content-Transfer-Encoding: quoted-printable");
                        // The body gets a closing CRLF before it is appended to the headers.
                        body += "\r\n";
                        headers.appendLine(body);

                        sender.send(headers);
                        sender.disconnect();
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        Translator.logMessage(ex.toString());
                    }
                }
            }

            if (command == owner. speakTranslation && displayable == owner. translateForm) {
                // Speaking runs on a further thread through SpeakTask, which is given this
                // handler.
                SpeakTask load = new SpeakTask(this);
                (new Thread(load)).start();

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Static accessor that returns the owner of the given handler.
     */
    static HelloWorld getOwner(CommandHandler handler) {
        return handler.owner;
    }
}
