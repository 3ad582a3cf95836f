/*
 * Runs one user interface command away from the event thread. The constructor captures the pending
 * command and the screen it came from out of the shared HelloWorld instance. run then tests that
 * pair against the midlet's command and screen fields in a fixed sequence of if blocks. Some
 * blocks return early, while others fall through, so later blocks are still tested for the same
 * command. The two recording blocks toggle a pending flag on the midlet: one press starts
 * recording on a spare form, and a press of the end command stops it, recognizes the audio, and
 * then compares or translates it.
 */
package unnamed;

import com.hello.HelloWorld;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

/**
 * CommandHandlerThread - обработчик команд интерфейса в отдельном потоке.
 */
public final class CommandHandlerThread extends Thread {
	// Главный MIDlet — используется для доступа к полям формы/настройкам/методам
    private final HelloWorld midlet;
    // Команда, которую нужно обработать
    private Command command;
    // Экран, с которого пришла команда
    private Displayable screen;

    /**
     * Конструктор — сохраняет контекст команды и MIDlet.
     * @param midlet главный экранный контроллер
     */
    public CommandHandlerThread(HelloWorld midlet) {
        this.midlet = midlet;
        // The command and screen are read from HelloWorld.instance rather than from the argument,
        // so they must be set there before this thread is built; later changes to those fields do
        // not affect this run.
        this.command = HelloWorld.instance.pendingCommand;
        this.screen = HelloWorld.instance.lastDisplayable;
    }

    /**
     * Выполняет действие, соответствующее команде и экрану.
     */
    public final void run() {
    	
    	if (command == midlet.clearCommand && screen == midlet.translateForm) {
            midlet.sourceField.setString("");
            midlet.outputField.setString("");
            return;
         }
    	
    	if (command == midlet.historyCommand && screen == midlet.translateForm) {
            // With no stored history setting, only an alert over the translate form is shown.
            if (!midlet.settings.hasSetting("history")) {
                HelloWorld.instance.showAlert(HelloWorld.instance.localize("Внимание"), HelloWorld.instance.localize("История пуста"), midlet.translateForm);
                return;
            }
            // The history setting holds entries joined by "|||"; each piece becomes one row of a
            // new implicit list, which replaces any earlier history list.
            String[] historyItems = StringUtils.split(midlet.settings.getSetting("history"), "|||");
            midlet.historyList = new List(HelloWorld.instance.localize("История"), List.IMPLICIT, historyItems, null);
            midlet.historyList.addCommand(midlet.backCommand);
            // The midlet is the listener, so picking a row or pressing back on this list comes
            // back through commandAction and a new handler thread.
            midlet.historyList.setCommandListener(HelloWorld.instance);
            midlet.setCurrent(midlet.historyList);
        }
    	
    	// Each history row is read as "from>>to::source>>result"; for example
    	// "French>>German::chat>>Katze" gives languagePair {French, German} and textPair {chat,
    	// Katze}.
    	if (command == List.SELECT_COMMAND && screen == midlet.historyList) {
            int selectedIndex = midlet.historyList.getSelectedIndex();
            String selectedText = midlet.historyList.getString(selectedIndex);
            String[] parts = StringUtils.split(selectedText, "::");
            String[] languagePair = StringUtils.split(parts[0], ">>");
            String[] textPair = StringUtils.split(parts[1], ">>");
            // Both names are matched against the from-group strings, and the matching index is
            // selected in the from group or the to group, so both groups are expected to list the
            // same names in the same order.
            for (int i = 0; i < midlet.fromLanguageGroup.size(); i++) {
                String itemText = midlet.fromLanguageGroup.getString(i);
                if (itemText.equals(languagePair[0])) {
                    boolean[] flags = new boolean[midlet.fromLanguageGroup.size()];
                    flags[i] = true;
                    midlet.fromLanguageGroup.setSelectedFlags(flags);
                }
                if (itemText.equals(languagePair[1])) {
                    boolean[] flags = new boolean[midlet.fromLanguageGroup.size()];
                    flags[i] = true;
                    midlet.toLanguageGroup.setSelectedFlags(flags);
                }
            }
            // Restores the stored source into lastInput and the source field, puts the stored
            // result in the output field, and returns to the translate form.
            midlet.lastInput = textPair[0];
            midlet.sourceField.setString(midlet.lastInput);
            midlet.outputField.setString(textPair[1]);
            midlet.setCurrent(midlet.translateForm);
        }
    	
    	if (command == midlet.clearCommand && screen == midlet.resultForm) {
            midlet.resultField2.setString("");
            return;
         }
    	
    	if (command == midlet.clearCommand && screen == midlet.recognizeForm) {
            // There is no return here, so the later blocks are still tested for this command.
            midlet.recognizedField.setString("");
        }
    	
    	// Меняем местами выбранные языки
    	if (command == midlet.reverseTranslateCommand && screen == midlet.translateForm) {
            try {
                // Both indices are read before either group is changed, so each group receives the
                // other's old selection.
                int toIndex = midlet.toLanguageGroup.getSelectedIndex();
                int fromIndex = midlet.fromLanguageGroup.getSelectedIndex();
                boolean[] flags1 = new boolean[midlet.fromLanguageGroup.size()];
                flags1[toIndex] = true;
                midlet.fromLanguageGroup.setSelectedFlags(flags1);
                boolean[] flags2 = new boolean[midlet.toLanguageGroup.size()];
                flags2[fromIndex] = true;
                midlet.toLanguageGroup.setSelectedFlags(flags2);
            } catch (Exception e) {
                // Any exception from the swap, such as an index of -1 when nothing is selected, is
                // only printed.
                HelloWorld.print(e.toString());
            }
        }
    	
    	// Удаляем все хранилища записей, кроме служебных (начинающихся с "***")
    	if (command == midlet.resetCacheCommand) {
            // The counter is raised before each delete call, so the number in the alert counts
            // every store that was tried.
            int deletedCount = 0;
            try {
                String[] recordNames = RecordStore.listRecordStores();
                if (recordNames == null || recordNames.length == 0) {
                	// With no record stores, this returns without switching screens or showing the
                	// alert.
                	return;
                }
                for (int i = 0; i < recordNames.length; i++) {
                    try {
                        // Stores whose names start with "***" are kept; a failure on one store is
                        // ignored and the loop moves on to the next.
                        if (!recordNames[i].startsWith("***")) {
                        	deletedCount++;
                            RecordStore.deleteRecordStore(recordNames[i]);
                            HelloWorld.print("del " + recordNames[i]);
                        }
                    }
                    catch (Exception e1) {}
                }
            }
            catch (Exception e2) {}
            midlet.setCurrent(midlet.ocrForm);
            // The alert reads as the localized word for deleted, the count, and the localized word
            // for records, shown over the OCR form.
            HelloWorld.instance.showAlert(HelloWorld.instance.localize("Внимание"), HelloWorld.instance.localize("Удалено") + " " + deletedCount + " " + HelloWorld.instance.localize("записей"), midlet.ocrForm);
            return;
        }
    	
    	// These specific back handlers come before the generic one and return, so back from the
    	// console or the history list does not reach the menu list.
    	if (command == midlet.backCommand && screen == CharCounter.consoleList) {
            midlet.setCurrent(midlet.ocrForm);
            return;
        }
    	
    	if (command == midlet.backCommand && screen == midlet.historyList) {
            midlet.setCurrent(midlet.translateForm);
            return;
        }
    	
    	if (command == midlet.backCommand) {
            midlet.setCurrent(midlet.menuList);
            // In speech mode, okCommand is dispatched again with translateHintItem through
            // commandAction, as if the user had pressed it.
            if (HelloWorld.instance.speechMode) {
            HelloWorld.instance.commandAction(HelloWorld.instance.okCommand, HelloWorld.instance.translateHintItem);
            }
        }
    	
    	if (command == midlet.backCommandAlt) {
            midlet.setCurrent(null);
        }
    	
    	if (command == midlet.speakCommand) {
            midlet.setCurrent(midlet.resultForm);
            if (HelloWorld.instance.speechMode) {
            	HelloWorld.instance.commandAction(HelloWorld.instance.okCommand, HelloWorld.instance.translateHintItem);
            }
        }
    	
    	if (command == midlet.recordCommand) {
            midlet.setCurrent(midlet.recognizeForm);
        }
    	
    	if (command == midlet.fileManagerCommand) {
        	// Screen handling for file commands is passed to fileHelper together with the
        	// originating screen.
        	HelloWorld.instance.fileHelper.handleScreen(screen);
        }
    	
    	// Переключение журнала и обновление подписи команды
    	if (command == midlet.logCommand) {
            // The flag is mirrored in the "***log" setting, which is present while logging is on
            // and removed when it is off.
            midlet.logEnabled = !midlet.logEnabled;
            if (!midlet.logEnabled) {
                midlet.settings.removeSetting("***log");
            }
            else {
                midlet.settings.putSetting("***log", "***log");
            }
            // A Command's label is fixed once it is built, so the old command is removed and a new
            // one labelled for the stored setting is added; logCommand is replaced, so later
            // identity checks against it match the new object.
            midlet.ocrForm.removeCommand(midlet.logCommand);
            if (midlet.settings.hasSetting("***log")) {
            	midlet.logCommand = new Command(HelloWorld.instance.localize("Журнал включен"), Command.SCREEN, 1);
            }
            else {
            	midlet.logCommand = new Command(HelloWorld.instance.localize("Журнал отключен"), Command.SCREEN, 1);
            }
            midlet.ocrForm.addCommand(midlet.logCommand);
            midlet.ocrForm.setCommandListener(HelloWorld.instance);
        }
    	
    	if (command == midlet.translateCommand) {
            // Clears the scheduled flag and stamps the edit time before asking HelloWorld to
            // translate now.
            midlet.translateScheduled = false;
            midlet.lastEditTime = System.currentTimeMillis();
            HelloWorld.triggerTranslation(midlet);
        }
    	
    	if (command == midlet.browserCommand && screen == midlet.translateForm) {
            try {
                // The trimmed output text is handed to platformRequest as a URL; any exception is
                // ignored.
                midlet.platformRequest(midlet.outputField.getString().trim());
            }
            catch (Exception e) {}
            
        }
    	
    	// Проверка произношения: первое нажатие начинает запись, второе останавливает и сравнивает
    	if (command == midlet.checkCommand && screen == midlet.translateForm || command == midlet.endCommand && screen == midlet.spareForm && midlet.pendingRecognition) {
            midlet.lastResult = midlet.outputField.getString();
            midlet.lastResult = midlet.lastResult.trim();
            // An empty output leaves nothing to compare against, and the alert at the else branch
            // is shown.
            if (midlet.lastResult.length() > 0) {
            	// After the toggle, true means this press starts a recording and false means it
            	// stops one.
            	midlet.pendingRecognition = !midlet.pendingRecognition;
                if (midlet.pendingRecognition) {
                	// A fresh spare form is built on each start and carries only the end command,
                	// so the next press on it comes back into this condition.
                	midlet.spareForm = new Form(HelloWorld.instance.getAppProperty("MIDlet-Name"));
                	midlet.spareForm.addCommand(midlet.endCommand);
                	midlet.spareForm.setCommandListener(HelloWorld.instance);
                    midlet.setCurrent(midlet.spareForm);
                    midlet.spareForm.setTitle(HelloWorld.instance.localize("Запись начата..."));
                    midlet.recordedTimeItem = new StringItem("", HelloWorld.instance.localize("Записано 0 секунд"));
                    midlet.notifyUser();
                    // The file name is the folder field text, then the current milliseconds, then
                    // ".amr"; for example folder "e:/rec/" at 1000 ms gives "e:/rec/1000.amr".
                    midlet.dataHelper.fileName = midlet.folderField.getString() + System.currentTimeMillis() + ".amr";
                    midlet.dataHelper.logging = midlet.logEnabled;
                    midlet.dataHelper.start();
                    midlet.spareForm.append(midlet.recordedTimeItem);
                    // startTime and time both begin at now, and the stop path sets both back to
                    // zero.
                    midlet.startTime = System.currentTimeMillis();
                    midlet.time = midlet.startTime;
                    // If the recorder's error message, once localized, is not empty after start,
                    // the start is undone: flag and times are reset, the recorder is ended, and
                    // the error is shown in the output field and an alert.
                    if (!HelloWorld.instance.localize(midlet.dataHelper.errorMessage).equals("")) {
                    	midlet.pendingRecognition = false;
                    	midlet.startTime = 0L;
                        midlet.time = 0L;
                        midlet.outputField.setString(HelloWorld.instance.localize(midlet.dataHelper.errorMessage));
                    	midlet.dataHelper.end();
                        midlet.translateForm.setTitle(HelloWorld.instance.localize("Запись окончена..."));
                        midlet.setCurrent(midlet.translateForm);
                        midlet.notifyUser();
                        midlet.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.localize(midlet.dataHelper.errorMessage), midlet.translateForm);
                        return;
                    }
                    midlet.notifyUser();
                    return;
                }
            	// Stop path: reset state, end the recorder, then recognize what was said.
            	midlet.pendingRecognition = false;
            	midlet.startTime = 0L;
                midlet.time = 0L;
                midlet.recordedTimeItem = new StringItem("", HelloWorld.instance.localize("Записано 0 секунд"));
                midlet.translateForm.setTitle(HelloWorld.instance.localize("Запись окончена..."));
                midlet.setCurrent(midlet.translateForm);
                midlet.dataHelper.end();
                midlet.notifyUser();
                midlet.translateForm.setTitle(HelloWorld.instance.localize("Обрабатываем..."));
                // Recognition uses the country code of the selected to-language, since the user
                // repeats the translated text aloud.
                String recognized = midlet.dataHelper.recognize((String)midlet.getCountryCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex())));
                recognized = recognized.trim();
                midlet.notifyUser();
                midlet.translateForm.setTitle(HelloWorld.instance.localize("Готово!"));
                if (!HelloWorld.isBlankOrZero(recognized)) {
                	// Both texts are lower-cased, and the answer counts as correct when the
                	// recognized text occurs anywhere in the expected one; expected "Good morning"
                	// with recognized "morning" is accepted. lastInput is overwritten with the
                	// lower-cased expected text.
                	midlet.lastInput = StringUtils.toLowerCase(midlet.lastResult);
                    recognized = StringUtils.toLowerCase(recognized);
                    if (midlet.lastInput.indexOf(recognized) != -1) {
                        midlet.showAlert(HelloWorld.instance.localize("Поздравляю!!!"), HelloWorld.instance.localize("Вы правильно произнесли: ") + recognized, midlet.translateForm);
                    }
                    else {
                        midlet.showAlert(HelloWorld.instance.localize("К сожалению Вы ошиблись"), HelloWorld.instance.localize("Правильно: ") + midlet.lastResult + HelloWorld.instance.localize(" Вы сказали: ") + recognized, midlet.translateForm);
                    }
                }
                else {
                	// A blank or zero recognition result shows the recorder's error message
                	// instead.
                	midlet.outputField.setString(HelloWorld.instance.localize(midlet.dataHelper.errorMessage));
                	midlet.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.localize(midlet.dataHelper.errorMessage), midlet.translateForm);
                }
            }
            else {
            	midlet.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.localize("Не с чем сравнивать"), midlet.translateForm);
            }
        }
    	
    	// Голосовой перевод: запись, распознавание, перевод и озвучивание результата
    	if (command == midlet.recordCommand2 && screen == midlet.translateForm || command == midlet.endCommand && screen == midlet.spareForm && midlet.pendingTranslation) {
            midlet.pendingTranslation = !midlet.pendingTranslation;
          
            if (midlet.pendingTranslation) {
            	midlet.spareForm = null;
            	midlet.spareForm = new Form(HelloWorld.instance.getAppProperty("MIDlet-Name"));
            	midlet.spareForm.addCommand(midlet.endCommand);
            	midlet.spareForm.setCommandListener(HelloWorld.instance);
                midlet.setCurrent(midlet.spareForm);
                midlet.spareForm.setTitle(HelloWorld.instance.localize("Запись начата..."));
                midlet.recordedTimeItem = new StringItem("", HelloWorld.instance.localize("Записано 0 секунд"));
                midlet.notifyUser();
                midlet.dataHelper.fileName = midlet.folderField.getString() + System.currentTimeMillis() + ".amr";
                midlet.dataHelper.logging = midlet.logEnabled;
                midlet.dataHelper.start();
                midlet.spareForm.append(midlet.recordedTimeItem);
                midlet.startTime = System.currentTimeMillis();
                midlet.time = midlet.startTime;
                
                if (!HelloWorld.instance.localize(midlet.dataHelper.errorMessage).equals("")) {
                	midlet.pendingTranslation = false;
                    midlet.startTime = 0L;
                    midlet.time = 0L;
                    midlet.outputField.setString(HelloWorld.instance.localize(midlet.dataHelper.errorMessage));
                    midlet.dataHelper.end();
                    midlet.translateForm.setTitle(HelloWorld.instance.localize("Запись окончена..."));
                    midlet.setCurrent(midlet.translateForm);
                    midlet.notifyUser();
                    midlet.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.localize(midlet.dataHelper.errorMessage), midlet.translateForm);
                    return;
                }
                midlet.notifyUser();
                return;
            }
            
            else {
            	// Stop path: reset state and end the recorder, then recognize, translate and
            	// speak.
            	midlet.pendingTranslation = false;
            	midlet.startTime = 0L;
                midlet.time = 0L;
                midlet.recordedTimeItem = new StringItem("", HelloWorld.instance.localize("Записано 0 секунд"));
                midlet.translateForm.setTitle(HelloWorld.instance.localize("Запись окончена..."));
                midlet.setCurrent(midlet.translateForm);
                midlet.dataHelper.end();
                midlet.notifyUser();
                midlet.translateForm.setTitle(HelloWorld.instance.localize("Обрабатываем..."));
                // Recognition uses the from-language code because the user speaks the source text
                // here.
                midlet.lastInput = midlet.dataHelper.recognize((String)midlet.getCountryCodes().get(midlet.fromLanguageGroup.getString(midlet.fromLanguageGroup.getSelectedIndex())));
                midlet.lastInput = midlet.lastInput.trim();
                if (!HelloWorld.isBlankOrZero(midlet.lastInput)) {
                    // Both language codes are looked up from the selected names in the midlet's
                    // country-code table.
                    final String toLanguage = (String)midlet.getCountryCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex()));
                    final String fromLanguage = (String)midlet.getCountryCodes().get(midlet.fromLanguageGroup.getString(midlet.fromLanguageGroup.getSelectedIndex()));
                    
                    try {
                    	// If the text cannot be put in the source field, the field is emptied and
                    	// an alert is shown, while lastInput still holds the full recognized text.
                    	midlet.sourceField.setString(midlet.lastInput);
                    }
                    catch (Exception e) {
                    	midlet.sourceField.setString("");
                        HelloWorld.instance.showAlert(HelloWorld.instance.localize("Внимание"), HelloWorld.instance.localize("Текст был помещен в оперативную память"), midlet.translateForm);
                    }
                    
                    midlet.translateForm.setTitle(HelloWorld.instance.localize("Переводим..."));
                    midlet.notifyUser();
                    
                    try {
                    	// lastResult is set before the field, so if only setString fails, the
                    	// translation is still kept in lastResult and spoken below.
                    	midlet.lastResult = midlet.translateWithHistory(midlet.lastInput, fromLanguage, toLanguage);
                    	midlet.outputField.setString(midlet.lastResult);
                    }
                    
                    catch (Exception e) {
                        
                    	midlet.outputField.setString("");
                        HelloWorld.instance.showAlert(HelloWorld.instance.localize("Внимание"), HelloWorld.instance.localize("Текст был помещен в оперативную память"), midlet.translateForm);
                    }
                    
                    midlet.translateForm.setTitle(HelloWorld.instance.localize("Обрабатываем..."));
                    midlet.notifyUser();
                    
                    // The result is spoken in the to-language and then played back.
                    midlet.settings.speak(midlet.lastResult, toLanguage);
                    midlet.notifyUser();
                    midlet.settings.play();
                }
                else {
                    midlet.outputField.setString(HelloWorld.instance.localize(midlet.dataHelper.errorMessage));
                    midlet.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.localize(midlet.dataHelper.errorMessage), midlet.translateForm);
                }
                midlet.translateForm.setTitle(HelloWorld.instance.localize("Готово!"));
                // The file helper is refreshed after speech so it can show what was written during
                // the run.
                midlet.fileHelper.refresh();
            }
        }
    	
    	if (command == midlet.feedbackCommand) {
        	midlet.setCurrent(midlet.authorForm);
        }
    	
    	if (command == midlet.consoleCommand) {
            midlet.setCurrent(CharCounter.consoleList);
        }
    	
    	if (command == midlet.sendCommand && screen == CharCounter.consoleList) {
            midlet.setCurrent(midlet.ocrForm);
            // The console form opens only when the microedition.platform property is not "j2me";
            // its text is the MIDlet name, version and the word console.
            if (!System.getProperty("microedition.platform").equals("j2me")) {
                final ConsoleForm consoleForm = new ConsoleForm();
                consoleForm.text = HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version") + " console";
                consoleForm.show();
            }
        }
    	
    	// Отправка отзыва по почте
    	if (command == midlet.sendCommand && screen == midlet.authorForm) {
            midlet.setCurrent(midlet.ocrForm);
            if (!System.getProperty("microedition.platform").equals("j2me")) {
                try {
                	// The message body is encoded with encodeBody(false) and the subject with
                	// encodeBody(true); host and port come from one "host:port" literal split at
                	// ":", and the port is parsed to an int.
                	HelloWorld.instance.connect();
                    String message = midlet.authorMessageField.getString();
                    message = SmtpClient.encodeBody(message, false);
                    final String[] serverAndPort = StringUtils.split("smtp.mail.ru:2525", ":");
                    final SmtpClient smtpClient = new SmtpClient();
                    smtpClient.login(serverAndPort[0], Integer.parseInt(serverAndPort[1]), HelloWorld.instance.getAppProperty("Unnamed-Mail-Account"), HelloWorld.instance.getAppProperty("Unnamed-Mail-Password"));
                    // Sender account and password come from the application properties, and the
                    // headers declare UTF-8 quoted-printable plain text.
                    final MailMessage mailMessage = new MailMessage(HelloWorld.instance.getAppProperty("Unnamed-Mail-Account"), "author@recipient.example", SmtpClient.encodeBody(HelloWorld.instance.getAppProperty("MIDlet-Name") + " " + HelloWorld.instance.getAppProperty("MIDlet-Version") + "_Feedback ", true));
                    mailMessage.addHeader("X-mailer: 1.0");
                    mailMessage.addHeader("Content-Type: text/plain; charset=UTF-8");
                    mailMessage.addHeader("Content-Transfer-Encoding: quoted-printable");
                    mailMessage.setBody(message + "\r\n");
                    smtpClient.send(mailMessage);
                    smtpClient.close();
                    // Only after a successful send are the console list and the stored log entries
                    // cleared; any failure is printed and appended to the log instead.
                    CharCounter.consoleList.deleteAll();
                    CharCounter.logEntries.removeAllElements();
                }
                catch (Exception e) {
                    System.out.println(e.toString());
                    CharCounter.add(e.toString());
                }
            }
        }
    	
    	// Speaks the trimmed output text in the to-language; a null player after speak means
    	// nothing could be voiced, and an alert is shown.
    	if (command == midlet.speakCommand2 && screen == midlet.translateForm) {
            String out = midlet.outputField.getString();
            out = out.trim();
            midlet.translateForm.setTitle(HelloWorld.instance.localize("Обрабатываем..."));
            
            if (out.length() > 0) {
            	midlet.notifyUser();
                midlet.settings.speak(out, (String)midlet.getCountryCodes().get(midlet.toLanguageGroup.getString(midlet.toLanguageGroup.getSelectedIndex())));
                if (midlet.settings.player != null) {
                	midlet.notifyUser();
                    midlet.settings.play();
                }
                else {
                    midlet.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.localize("Невозможно озвучить"), midlet.translateForm);
                }
            }
            else {
                midlet.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.localize("Нечего озвучивать"), midlet.translateForm);
            }
            midlet.translateForm.setTitle(HelloWorld.instance.localize("Готово!"));
            midlet.fileHelper.refresh();
        }
    	
    }
}
