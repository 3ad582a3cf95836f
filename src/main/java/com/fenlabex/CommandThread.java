/*
 * Runs one user command off the UI event thread, choosing a branch by comparing the command object
 * and the screen it came from against the owning midlet's fields. Both are read from the shared
 * midlet instance when the thread is built. Branches switch screens, edit form fields, keep small
 * settings in named records through the player's static record helpers, or do slow work such as
 * sending an SMS, opening a web page, mailing feedback, or recording and recognizing speech. Many
 * branches return early, but several checks are separate if statements, so a command runs every
 * later block whose condition it also matches, in source order. Helper listeners and tasks built
 * here reach the midlet through getOwner.
 */
package com.fenlabex;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.DisplayManager;
import unnamed.ConsoleScreen;
import unnamed.StringUtils;
import unnamed.MenuScreen;
import unnamed.TtsPlayer;
import unnamed.TextDialog;
import unnamed.MainMenu;
import unnamed.MailHeaders;
import unnamed.TextInputField;
import unnamed.StringItem;
import unnamed.MailSender;
import unnamed.IconTextItem;
import unnamed.ScreenCommand;
import unnamed.VoiceRecorder;
import unnamed.Translator;

// Handles the command captured at construction time off the event thread.
final class CommandThread extends Thread {
	/**
	 * The command to handle. It is read once in the constructor, so a later command cannot change
	 * what this thread does.
	 */
	private ScreenCommand command;
	/**
	 * The midlet whose screens, fields and commands every branch compares against and changes.
	 */
	private final HelloWorld owner;
	/**
	 * The screen the command came from. Many branches need both the command and this screen to
	 * match, because the same command object is shared by several screens.
	 */
	private MenuScreen displayable;

	/**
	 * Copies lastCommand and lastCommandScreen from the static instance at once. The thread should
	 * therefore be built right after those two are set and before the next command replaces them.
	 */
	CommandThread(HelloWorld owner) {
		this.owner = owner;
		command = HelloWorld.hw.lastCommand;
		displayable = HelloWorld.hw.lastCommandScreen;
	}

	/**
	 * The outer catch drops any exception without a message.
	 */
	public final void run() {
		// Only the OK-command branch runs inside this inner try. Its failures are printed with the
		// class name and stack trace, and then the thread stops.
		try {
			try {
				// Closing an alert returns to the screen saved in alertReturnScreen, or to the
				// main menu when none is saved. It then clears the alert flag and form so a new
				// alert can be shown.
				if (command == TextDialog.OK_COMMAND) {
					if (this.owner.alertReturnScreen != null)
						this.owner.setCurrent(this.owner.alertReturnScreen);
					else
						this.owner.setCurrent(this.owner.menu);
					this.owner.alertShown = false;
					this.owner.alertForm = null;
					return;
				}
			} catch (Exception e) {
				this.owner.print(getClass().getName() + ":"
						+ e.toString());
				e.printStackTrace();
				return;
			}
			// The update command goes back to the saved screen first and then opens a download
			// page. Errors from platformRequest are ignored.
			if (command == this.owner.CMD_UPDATE) {
				this.owner.setCurrent(this.owner.alertReturnScreen);
				this.owner.alertShown = false;
				this.owner.alertForm = null;
				try {
					// The page depends on two things: whether the player mode is 1, and whether
					// the device platform string starts with the tested prefix. That gives four
					// possible pages.
					if (TtsPlayer.instance.mode == 1) {
						if (System.getProperty("microedition.platform")
								.startsWith("BlackBerry")) {
							this.owner
									.platformRequest("http://apps.example/translator_blackberry.html");
						} else
							this.owner
									.platformRequest("http://apps.example/translator_ui.html");
					} else {
						if (System.getProperty("microedition.platform")
								.startsWith("BlackBerry")) {
							this.owner
									.platformRequest("http://apps.example/translator_full.html");
						} else
							this.owner
									.platformRequest("http://apps.example/translator.html");
					}
				} catch (Exception ex) {

				}
				return;
			} else if (command == this.owner.CMD_CONTEXT && this.owner.alertReturnScreen == this.owner.recordScreen) {
				System.out.print("CMD_CONTEXT " + displayable.getTitle());

				HelloWorld.hw.commandAction(HelloWorld.hw.CMD_SELECT,
						HelloWorld.hw.recordButton);
				this.owner.alertShown = false;
				this.owner.alertForm = null;
				return;
			} else if (command == this.owner.CMD_CONTEXT && this.owner.alertReturnScreen == this.owner.speechForm) {
				System.out.print("CMD_CONTEXT " + displayable.getTitle());
				HelloWorld.hw.commandAction(HelloWorld.hw.CMD_SELECT, HelloWorld.hw.recordIcon);
				this.owner.alertShown = false;
				this.owner.alertForm = null;
				return;
			}

			// A menu selection is handled only when it comes from the main menu itself. The
			// history list uses the same select command and is handled further below.
			if (command == MainMenu.selectCommand && displayable == this.owner.menu) {
				int i;
				// Menu indexes: 0 speech, 1 recordScreen, 2 file browser (needs a work folder), 3
				// settings form alertScreen, 4 about, 5 exit, 6 web page.
				if ((i = this.owner.menu.getSelectedIndex()) == 4) {
					HelloWorld.hw
							.alert(
									HelloWorld.hw
											.locale("От автора"),
									HelloWorld.hw
											.locale("Разработчик: Иван Петров (developer@mail.example). Спасибо Анне за идею и вдохновение на написание этого проекта. Программа использует для работы сервисы GoogleTranslate, GoogleSpeech, ABBYY OCR SDK Online"),
									this.owner.menu);
				} else if (i == 0) {
					this.owner.setCurrent(this.owner.speechForm);
				} else if (i == 1) {
					this.owner.setCurrent(this.owner.recordScreen);
				} else if (i == 2) {
					// The file browser needs a work folder. Without one the user gets a prompt to
					// set it in settings, and the browser is not opened.
					if (OcrScreen.isBlank(this.owner.workfolder.getString())) {
						HelloWorld.hw
								.alert(
										HelloWorld
												.hw
												.locale(""),
										HelloWorld
												.hw
												.locale("Сначала установите рабочую папку в Настройках"),
										this.owner.menu);
						return;
					}

					// The menu is passed as the screen the file browser starts from.
					this.owner.fb.handleSelection(this.owner.menu);
				} else if (i == 3) {
					this.owner.setCurrent(this.owner.alertScreen);
				} else if (i == 5) {
					this.owner.destroyApp(true);
				} else if (i == 6) {
					try {
						if (System.getProperty("microedition.platform").startsWith(
								"BlackBerry")) {
							this.owner
									.platformRequest("http://apps.example/translator_full.html");
						} else
							this.owner
									.platformRequest("http://apps.example/translator.html");
					} catch (Exception e) {
					}
				}
			}

			if (command == this.owner.sendsms) {
				try {
					String url = "sms://" + this.owner.phone.getString();
					MessageConnection server = (MessageConnection) Connector.open(url);
					TextMessage tmo = (TextMessage) server.newMessage("text");
					tmo.setAddress(url);
					tmo.setPayloadText(this.owner.shortmessage.getString());
					server.send(tmo);

					this.owner.setCurrent(this.owner.returnScreen);
					HelloWorld.hw
							.alert(
									HelloWorld
											.hw
											.locale(""),
									HelloWorld
											.hw
											.locale("Сообщение отправлено"),
									(MenuScreen) DisplayManager.getCurrentScreen());
				} catch (Exception e) {
					this.owner.setCurrent(this.owner.returnScreen);
					this.owner.print("sms " + e.toString());
					HelloWorld.hw
							.alert(
									HelloWorld
											.hw
											.locale(""),
									HelloWorld
											.hw
											.locale("Не удалось отправить сообщение"),
									(MenuScreen) DisplayManager.getCurrentScreen());
				}
			} else if (command == this.owner.share && displayable == this.owner.speechForm) {
				// returnScreen is set so shareBack and the send result both return to the speech form;
				// the message is prefilled with the current translation.
				this.owner.returnScreen = this.owner.speechForm;

				// A new share form and new phone and message fields are built on each share. The
				// owner's phone and shortmessage then point at the fields the send branch will
				// read.
				ConsoleScreen shareForm = new ConsoleScreen(HelloWorld.hw.locale("Поделиться"));

				this.owner.phone = new TextInputField(HelloWorld.hw
						.locale("Кому") + ":", "", 20, TextField.PHONENUMBER);
				this.owner.shortmessage = new TextInputField(HelloWorld.hw
						.locale("Сообщение") + ":", "", 500, TextField.ANY);
				// The message field holds 500 characters, so setString can refuse a longer
				// translation.
				this.owner.shortmessage.setString(this.owner.destination.getString());

				shareForm.append(this.owner.phone);
				shareForm.append(this.owner.shortmessage);

				shareForm.addCommand(this.owner.shareBack);
				shareForm.addCommand(this.owner.sendsms);
				shareForm.setListener(HelloWorld.hw);
				this.owner.setCurrent(shareForm);
			} else if (command == this.owner.save && displayable == this.owner.speechForm) {
				// Saving needs a work folder, and both the source field and the translation field
				// must be filled. Each failed check shows its own alert and stops before anything
				// is written.
				if (OcrScreen.isBlank(this.owner.workfolder.getString())) {
					HelloWorld.hw
							.alert(
									HelloWorld
											.hw
											.locale(""),
									HelloWorld
											.hw
											.locale("Сначала установите рабочую папку в Настройках"),
									this.owner.speechForm);
					return;
				}

				if (OcrScreen.isBlank(this.owner.start.getString())
						|| OcrScreen.isBlank(this.owner.destination.getString())) {

					HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw
							.locale("Нечего сохранять"), this.owner.speechForm);
					return;
				}

				// The file browser's runAllSteps does the actual save. The speech form is made
				// current again before the confirmation alert.
				this.owner.fb.runAllSteps();
				this.owner.setCurrent(this.owner.speechForm);
				this.owner.print("save");

				HelloWorld.hw.alert("", HelloWorld.hw.locale("Сохранено"),
						this.owner.speechForm);
			} else if (command == this.owner.clear && displayable == this.owner.speechForm) {
				this.owner.start.setString("");
				this.owner.destination.setString("");
			} else if (command == this.owner.history && displayable == this.owner.speechForm) {
				// History is kept as one record named history. A missing record shows an "empty"
				// warning instead of an empty list.
				if (!TtsPlayer.hasRecord("history")) {
					HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"),
							HelloWorld.hw.locale("История пуста"),
							this.owner.speechForm);
					return;
				}

				String cache = TtsPlayer.readRecord("history");

				// Entries are separated by three bars. For example, a|||b gives a list of two
				// items.
				String historyItem[] = StringUtils.split(cache, "|||");
				this.owner.historyList = new MainMenu(HelloWorld.hw.locale("История"),
						Choice.IMPLICIT, historyItem, null);
				this.owner.historyList.addCommand(this.owner.back);
				this.owner.historyList.setListener(HelloWorld.hw);

				this.owner.setCurrent(this.owner.historyList);
			} else if (command == MainMenu.selectCommand && displayable == this.owner.historyList) {
				// A history entry has the form src>>dst::text>>translation. For example,
				// en>>de::hello>>hallo gives languages {en, de} and texts {hello, hallo}.
				int i = this.owner.historyList.getSelectedIndex();

				String v = this.owner.historyList.getString(i);

				String parts[] = StringUtils.split(v, "::");
				String languages[] = StringUtils.split(parts[0], ">>");
				String texts[] = StringUtils.split(parts[1], ">>");

				// Each fromList item is mapped through getList to a language code and checked
				// against both codes. The same index j is used for toList, so the two choice lists
				// must hold languages in the same order.
				for (int j = 0; j < this.owner.fromList.size(); j++) {
					String s = (String) this.owner.getList().get(this.owner.fromList.getItem(j));
					if (s.equals(languages[0])) {
						// A fresh flag array with only index j set selects that language alone in
						// an exclusive choice.
						boolean f[] = new boolean[this.owner.fromList.size()];
						f[j] = true;
						this.owner.fromList.setSelectedFlags(f);
					}
					if (s.equals(languages[1])) {
						boolean f[] = new boolean[this.owner.fromList.size()];
						f[j] = true;
						this.owner.toList.setSelectedFlags(f);
					}
				}

				// sourceText and the start field get the original text, the destination field gets
				// the translation, and then the speech form is shown.
				this.owner.sourceText = texts[0];
				this.owner.start.setString(this.owner.sourceText);
				this.owner.destination.setString(texts[1]);
				this.owner.setCurrent(this.owner.speechForm);
			} else if (command == this.owner.clear && displayable == this.owner.speakForm) {
				this.owner.speakField.setString("");
			} else if (command == this.owner.clear && displayable == this.owner.recordScreen) {
				this.owner.recognizedField.setString("");
			}

			// Swaps the source and target languages by crossing the two selected indexes. The
			// speech form is set again so it redraws.
			if (command == this.owner.reverseTranslate && displayable == this.owner.speechForm) {
				try {
					int from = this.owner.toList.getSelectedIndex();
					int to = this.owner.fromList.getSelectedIndex();
					this.owner.fromList.setSelected(from, true);
					this.owner.toList.setSelected(to, true);

					this.owner.setCurrent(this.owner.speechForm);
				} catch (Exception e) {
					this.owner.print(getClass().getName() + ":" + e.toString());
				}
			}

			// Deletes every record store of the midlet, clears the loaded localization, reports
			// the count, waits two seconds and ends the midlet. With no stores it returns at once,
			// with no alert and no exit.
			if (command == this.owner.clearcache) {
				int d = 0;
				try {
					String[] names = RecordStore.listRecordStores();
					if ((names == null) || (names.length == 0))
						return;
					for (int j = 0; j < names.length; j++)
						try {
							// d goes up before each delete attempt. The reported number is
							// therefore the number of stores listed, including any that failed to
							// delete.
							d++;
							RecordStore.deleteRecordStore(names[j]);
							this.owner.print("del " + names[j]);
						} catch (Exception ex) {
						}
					this.owner.localization.clear();
				} catch (Exception ex) {
				}
				this.owner.setCurrent(this.owner.alertScreen);
				HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"), HelloWorld
						.hw.locale("Удалено")
						+ " " + d + " " + HelloWorld.hw.locale("записей"),
						this.owner.alertScreen);
				// The pause leaves the "deleted" alert visible before notifyDestroyed closes the
				// application.
				Thread.sleep(2000);
				HelloWorld.hw.notifyDestroyed();
				return;
			} else if (command == this.owner.back && displayable == Translator.consoleView) {
				this.owner.setCurrent(this.owner.alertScreen);
				return;
			} else if (command == this.owner.back && displayable == this.owner.feedbackForm) {
				this.owner.setCurrent(this.owner.alertScreen);
				return;
			} else if (command == this.owner.back && displayable == this.owner.historyList) {
				this.owner.setCurrent(this.owner.speechForm);
				return;
			} else if (command == this.owner.back && displayable == this.owner.menu) {
				this.owner.destroyApp(true);
				return;
			} else if (command == this.owner.back && displayable == this.owner.alertForm) {
				this.owner.notifyDestroyed();
				return;
			} else if (command == this.owner.back && displayable == this.owner.alertScreen) {
				// Leaving settings saves the contact field. It stores a new interface language
				// only when the language picked differs from the current one. The change takes
				// effect after a restart, as the alert says.
				this.owner.setCurrent(this.owner.menu);
				TtsPlayer.instance.writeRecord("contacts", this.owner.feedbackField.getString());
				// The picker item is mapped through getEnglishList to the stored language name
				// before it is compared with lang.
				if (!this.owner.lang.equals((String) this.owner.getEnglishList().get(
						this.owner.langPicker.getItem(this.owner.langPicker
								.getSelectedIndex())))) {
					TtsPlayer.instance.writeRecord("lang", (String) this.owner.getEnglishList().get(
							this.owner.langPicker.getItem(this.owner.langPicker
									.getSelectedIndex())));
					this.owner.alert("", HelloWorld.hw.locale("Вы сменили язык. Изменения вступят в силу после перезапуска программы"),this.owner.menu,0);
				}
				return;
			} else if (command == this.owner.shareBack)
				this.owner.setCurrent(this.owner.returnScreen);
			else if (command == this.owner.back) {
				this.owner.setCurrent(this.owner.menu);
				this.owner.endRecording();
				return;
			} else if (command == this.owner.toSpeak) {
				this.owner.setCurrent(this.owner.speakForm);
				// Leaving for speakForm while recording stops the recording by replaying the
				// record button.
				if (HelloWorld.hw.recording)
					HelloWorld.hw.commandAction(HelloWorld.hw.CMD_SELECT,
							HelloWorld.hw.recordButton);
			}

			if (command == this.owner.toRecord)
				this.owner.setCurrent(this.owner.recordScreen);

			if (command == this.owner.fileManager)
				HelloWorld.hw.fb.handleSelection(displayable);

			// Toggles logging. The log record is written when logging turns on and deleted when it
			// turns off. The settings command is then replaced so its label shows whether the
			// record now exists.
			if (command == this.owner.log) {
				this.owner.dolog = !this.owner.dolog;
				if (!this.owner.dolog) {
					TtsPlayer.deleteRecord("log");
				} else
					TtsPlayer.instance.writeRecord("log", "log");
				// The old command object is removed before the field is reassigned. Otherwise it
				// could no longer be removed from the screen.
				this.owner.alertScreen.removeCommand(this.owner.log);
				if (TtsPlayer.hasRecord("log")) {
					this.owner.log = new ScreenCommand(HelloWorld.hw.locale("Журнал включен"), Command.SCREEN);
				} else
					this.owner.log = new ScreenCommand(HelloWorld.hw.locale("Журнал отключен"),
							Command.SCREEN);
				this.owner.alertScreen.addCommand(this.owner.log);
				this.owner.alertScreen.setListener(HelloWorld.hw);
			}

			// Clears the translating flag, stamps the request time and shows a "processing" alert
			// over the speech form before runTranslation starts.
			if (command == this.owner.translate) {
				this.owner.translating = false;
				this.owner.lastTranslateTime = System.currentTimeMillis();

				this.owner.alert("", HelloWorld.hw.locale("Идет обработка"),
						this.owner.speechForm, 0);

				HelloWorld.runTranslation(this.owner);
			}

			// The translation field is passed to platformRequest after trimming. Errors such as a
			// text that is not a URL are ignored.
			if (command == this.owner.toBrowser && displayable == this.owner.speechForm)
				try {
					this.owner.platformRequest(this.owner.destination.getString()
							.trim());
				} catch (Exception ex) {
				}

			// The same branch starts capture on the first press and ends it from the stop command
			// while checkingPronunciation is true. An empty expected text aborts before the toggle.
			if (command == this.owner.checkPronunciation
					&& displayable == this.owner.speechForm
					|| (command == this.owner.stop
							&& this.owner.pronunciationForm == displayable && this.owner.checkingPronunciation)) {
				// The expected phrase is the trimmed translation. An empty phrase aborts before
				// the checking flag is toggled, so the state stays as it was.
				this.owner.resultText = this.owner.destination.getString();
				this.owner.resultText = this.owner.resultText.trim();

				if (this.owner.resultText.length() <= 0) {
					this.owner.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Не с чем сравнивать"),
							this.owner.speechForm);
					return;
				}

				// After the toggle, true means a capture is starting and false means the stop
				// command is ending one.
				this.owner.checkingPronunciation = !this.owner.checkingPronunciation;

				if (this.owner.checkingPronunciation) {
					this.owner.pronunciationForm = new ConsoleScreen(HelloWorld.hw.locale("Проверка произношения"));

					this.owner.pronunciationForm.addCommand(this.owner.stop);
					this.owner.pronunciationForm.setListener(HelloWorld.hw);

					this.owner.setCurrent(this.owner.pronunciationForm);

					this.owner.recordInfo = new StringItem(
							"",
							HelloWorld
									.hw
									.locale("Записано 0 секунд"));

					this.owner.beep();
					
					// Each capture gets a new file in the work folder, named from the current
					// milliseconds with a .amr extension. The recorder's file mode follows the
					// logging flag.
					VoiceRecorder.instance.filePath = this.owner.workfolder.getString()
							+ System.currentTimeMillis() + ".amr";
					VoiceRecorder.instance.fileMode = this.owner.dolog;
					VoiceRecorder.instance.startCapture();

					this.owner.pronunciationForm.append(this.owner.recordInfo);
					this.owner.time = this.owner.recordStart = System.currentTimeMillis();
					
					// Any status that localizes to a non-empty string is treated as a capture
					// failure. The timers are reset, the user is alerted, the recorder is stopped
					// and endRecording runs.
					if (!HelloWorld.hw.locale(VoiceRecorder.instance.status).equals("")) {
						this.owner.time = this.owner.recordStart = 0;
						this.owner.beep();
						this.owner.alert(HelloWorld.hw.locale(""),HelloWorld.hw.locale(VoiceRecorder.instance.status),this.owner.speechForm);
						VoiceRecorder.instance.stopRecording();
						this.owner.endRecording();
						return;
					} else {
						this.owner.beep();
					}


				} else {
					// Stopping resets the timers and the "0 seconds recorded" label, and returns
					// to the speech form before recognition, which can take a while.
					this.owner.checkingPronunciation = false;

					this.owner.time = this.owner.recordStart = 0;
					this.owner.recordInfo = new StringItem("", HelloWorld.hw.locale("Записано 0 секунд"));

					this.owner.setCurrent(this.owner.speechForm);
					VoiceRecorder.instance.stopRecording();
					this.owner.beep();

					// Recognition uses the language code of the target language selected in
					// toList, looked up through getList.
					String text = VoiceRecorder.instance.recognizeRecording((String) this.owner.getList().get(
										this.owner.toList.getItem(this.owner.toList
												.getSelectedIndex())));
					text = text.trim();
					this.owner.beep();

					// When reallyNull rejects the recognized text, the recorder's status is shown
					// instead of a result.
					if (!HelloWorld.reallyNull(text)) {

						// Matching ignores case and succeeds when the spoken text is a substring
						// of the expected one. For example, "good morning".indexOf("morning") is
						// 5, which counts as correct. sourceText is overwritten with the
						// lowercased expected phrase.
						this.owner.sourceText = StringUtils.toLowerCase(this.owner.resultText);
						String clientText = StringUtils.toLowerCase(text);

						if (this.owner.sourceText.indexOf(clientText) != -1) {

							this.owner.alert(HelloWorld.hw
									.locale("Поздравляю!!!"),
									HelloWorld
											.hw
											.locale("Вы правильно произнесли: ")
											+ clientText, this.owner.speechForm);
						} else {
							
							this.owner.alert(HelloWorld.hw
									.locale("К сожалению Вы ошиблись"),
									HelloWorld.hw.locale("Правильно: ")
											+ this.owner.resultText
											+ HelloWorld
													.hw
													.locale(" Вы сказали: ") + clientText,
									this.owner.speechForm);
						}

					} else {
						this.owner.alert(HelloWorld.hw.locale(""),
								HelloWorld
										.hw
										.locale(VoiceRecorder.instance.status),
								this.owner.speechForm);
					}
				}
			}

			// Rebuilds the feedback form from scratch each time. The contact field is saved first,
			// then the form is emptied and the fields are appended again.
			if (command == this.owner.feed) {
				TtsPlayer.instance.writeRecord("contacts", this.owner.feedbackField.getString());
				if (this.owner.feedbackForm.size() != 0)
					this.owner.feedbackForm.deleteAll();
				// A stored, non-empty contact record is prefilled into a 5000-character field.
				// Otherwise an e-mail field starting with "@" and limited to 150 characters is
				// offered.
				if (TtsPlayer.hasRecord("contacts") && !HelloWorld.reallyNull(TtsPlayer.readRecord("contacts"))) {
					this.owner.feedback = new TextInputField(HelloWorld.hw
							.locale("Ваши контактные данные")
							+ ":", "", 5000, TextField.ANY);
					this.owner.feedback.setString(TtsPlayer.readRecord("contacts"));
				} else
					this.owner.feedback = new TextInputField(HelloWorld.hw
							.locale("Ваш") + " E-mail:", "@", 150,
							TextField.EMAILADDR);

				this.owner.feedbackForm.append(this.owner.feedback);
				// The message limit is 5000 characters when the translator log is enabled and 100
				// otherwise.
				this.owner.message = new TextInputField(HelloWorld.hw
						.locale("Введите текст")
						+ ":", "",
						Translator.logEnabled ? 5000 : 100, TextField.ANY);

				this.owner.feedbackForm.append(this.owner.message);
				this.owner.setCurrent(this.owner.feedbackForm);
			}

			if (command == this.owner.console)
				this.owner.setCurrent(Translator.consoleView);

			// Sending the console log returns to settings and starts a ConsoleLog upload. This
			// only happens when the device platform differs from the owner's platform field.
			if (command == this.owner.send
					&& Translator.consoleView == displayable) {
				this.owner.setCurrent(this.owner.alertScreen);
				if (!System.getProperty("microedition.platform").equals(
						this.owner.platform)) {
					// The title ends in _full when the player mode is 0 and _demo otherwise,
					// followed by the application version and the word console.
					com.hello.ConsoleLog m = new com.hello.ConsoleLog();
					m.appTitle = HelloWorld.hw.getAppProperty("MIDlet-Name")+ ( TtsPlayer.instance.mode == 0 ? "_full" : "_demo" )+" "+ HelloWorld
							.hw.getAppProperty("MIDlet-Version")+" console";
					m.startSending();
				}
			}

			// Copies the log into an editable text box so it can be copied. returnScreen is set so
			// going back lands on the console view.
			if (command == this.owner.toTextBox && Translator.consoleView == displayable) {
				this.owner.returnScreen = Translator.consoleView;
				TextBox t = new TextBox(HelloWorld.hw
						.locale("Скопируйте текст")
						+ ":", HelloWorld.hw.locale(""), Translator.logEnabled ? 5000
						: 100, TextField.ANY);

				int maxSize = t.getMaxSize();

				int size = Translator.log.size();

				String text = "";

				// Lines are added until the text reaches the box's limit. For example, with a
				// limit of 100, lines are joined until the length is at least 100, and the text is
				// then cut to exactly 100 characters.
				for (int i = 0; i < size && text.length() < maxSize; i++)
					text += ((String) Translator.log.elementAt(i)) + " \n";
				// the last line may pass the box's maximum, which setString refuses
				t.setString(text.length() > maxSize ? text.substring(0, maxSize) : text);

				t.addCommand(this.owner.backToPrevious);

				// The back listener gets this thread so it can reach the owner through getOwner.
				t.setCommandListener(new BackCommandListener(this));

				this.owner.setCurrent(t);
			}

			// Mails feedback over SMTP only when the device platform differs from the owner's
			// platform field. Any failure is printed and added to the translator log, and the user
			// stays on the settings screen.
			if (command == this.owner.send
					&& this.owner.feedbackForm == displayable) {
				this.owner.setCurrent(this.owner.alertScreen);
				if (!System.getProperty("microedition.platform").equals(
						this.owner.platform)) {

					try {
						
						final String text = this.owner.message.getString();

						// The body holds the contact line, the message with the interface language
						// in parentheses, and the message translated into "ru".
						String body = this.owner.feedback.getString()
								+ "\n"
								+ "(" + this.owner.lang + ") "
								+ text
								+ "\n"
								+ this.owner.translateText(this.owner.message.getString(),
										this.owner.lang, "ru");

						// The body is encoded with flag false and the subject with flag true. The
						// headers declare UTF-8 text with quoted-printable transfer encoding.
						body = MailSender.encode(body, false);
						String smtp = "smtp.mail.ru:2525";
						MailSender ms;

						String to = "developer@mail.example";

						ms = new MailSender();

						// The host and port come from splitting the fixed server string on a
						// colon. The second part, 2525, is parsed into the port number.
						String hostPort[] = StringUtils.split(smtp, ":");
						int port = Integer.parseInt(hostPort[1]);
						ms.connect(hostPort[0], port, HelloWorld.hw.getAppProperty("Fenlabex-Mail-Account"),
								HelloWorld.hw.getAppProperty("Fenlabex-Mail-Password"));

						MailHeaders mail = new MailHeaders(HelloWorld.hw.getAppProperty("Fenlabex-Mail-Account"), to,
								MailSender
										.encode(
												HelloWorld.hw
														.getAppProperty("MIDlet-Name")
														+ " "
														+ HelloWorld
																.hw
																.getAppProperty("MIDlet-Version")
														+ "_Feedback ", true));

						mail.addLine("X-mailer: 1.0");
						mail
								.addLine("Content-Type: text/plain; charset=UTF-8");
						mail.addLine("Content-Transfer-Encoding: quoted-printable");

						// The body line ends with CRLF before the mail is sent. The connection is
						// closed after send.
						mail.appendLine(body + "\r\n");

						ms.send(mail);
						ms.disconnect();

					} catch (Exception ex) {
						System.out.println(ex.toString());
						Translator.logMessage(ex.toString());
					}
				}
			}
			
			// Speaking the translation runs as a separate ProcessTask thread, so this command
			// thread finishes without waiting for playback.
			if (command == this.owner.speakTranslation
					&& displayable == this.owner.speechForm) {
				ProcessTask task = new ProcessTask(this);
				new Thread(task).start();
			}
		} catch (Exception e) {
			return;
		}
	}

	// Gives the helper listeners and tasks access to the owning midlet.
	static HelloWorld getOwner(CommandThread thread) {
		// Static accessor used by BackCommandListener and ProcessTask, which are given only this
		// thread.
		return thread.owner;
	}
}
