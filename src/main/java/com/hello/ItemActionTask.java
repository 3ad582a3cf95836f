/*
 * Reads the command and item stored in HelloWorld.hw and acts on them by changing app's forms,
 * items and flags directly. The two recording buttons follow one pattern: flip app.recording,
 * replace the button with a fresh ImageItem that has CMD_SELECT re-attached, then either start
 * VoiceRecorder capture or stop it and run recognition, showing any non-empty status in an alert.
 * Recognition, example lookup and speech all get a language code by looking up the selected
 * choice's text in app.getList(). Because startItem and recordItem flip the same app.recording
 * flag, a press on either button toggles shared state.
 */
package com.hello;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import unnamed.TtsPlayer;
import unnamed.Translator;
import unnamed.VoiceRecorder;

/**
 * Carries out the CMD_SELECT action for hw.currentItem; other commands do nothing. startItem and
 * recordItem toggle recording, examplesItem toggles the usage examples, and speakItem speaks
 * speakField.
 */
final class ItemActionTask implements Runnable {
        private final HelloWorld app;

        ItemActionTask(HelloWorld app) {
            this.app = app;
        }

        public final void run() {
            long now;
            String recognized, heard;
            // Only CMD_SELECT is acted on, compared by reference, so the item must carry this same
            // Command object; any other command leaves every branch unvisited.
            if (HelloWorld.hw.itemCommand == app.CMD_SELECT) {
                if (HelloWorld.hw.currentItem == app.awardItem) {
                    // Any exception from the platform request is swallowed, so a failed request
                    // gives the user no feedback.
                    try {
                        app.platformRequest("http://apps.opera.com/awards/");
                    } catch (Exception ex) {
                    }
                } else if (HelloWorld.hw.currentItem == app.startItem) {
                    // The flag is flipped before it is tested, so true here means this press
                    // starts a recording and false means it stops one.
                    app.recording = !app.recording;
                    if (app.recording) {
                        app.print("Запись...");
                        // CMD_SELECT is removed from the old item and the form before the item is
                        // replaced. The new item goes to index 2, which is where startItem sits in
                        // the layout built in the examplesItem branch: hint text 0, interactiveGroup
                        // 1, startItem 2.
                        app.startItem.removeCommand(app.CMD_SELECT);
                        app.translateForm.removeCommand(app.CMD_SELECT);
                        app.startItem = null;
                        Image image = null;
                        try {
                            // If loading fails, image stays null and the button is created without
                            // an image.
                            image = app.loadLargeImage("/res/wait.png");
                        } catch (Exception ex) {
                            // A load failure is logged with the class name and exception text, and
                            // the button is then built with a null image.
                            app.print(getClass().getName() + ":" + ex.toString());
                        }
                        // The label and the alt text are the same localized string; in the
                        // recording state the button shows the wait image.
                        app.startItem = new ImageItem(HelloWorld.hw.locale("Закончить запись"), image, Item.LAYOUT_CENTER,
                                HelloWorld.hw.locale("Закончить запись"), Item.BUTTON);
                        app.startItem.setDefaultCommand(app.CMD_SELECT);
                        app.startItem.addCommand(app.CMD_SELECT);
                        // The new ImageItem starts with no commands or listener, so both must be
                        // attached again or presses on it would raise no command.
                        app.startItem.setItemCommandListener(HelloWorld.hw);
                        app.translateForm.set(2, app.startItem);
                        app.setCurrent(app.translateForm);

                        app.alert(HelloWorld.hw.locale("Закончить запись"), app.translateForm);
                        // The file name is the workfolder text, then the current time in
                        // milliseconds, then .amr; for example, folder text "dir/" at time 1000
                        // gives "dir/1000.amr".
                        VoiceRecorder.instance.filePath = "" + app.workfolder.getString() + System.currentTimeMillis() + ".amr";
                        VoiceRecorder.instance.fileMode = app.dolog;

                        VoiceRecorder.instance.startCapture();
                        // recordStart and time take the same timestamp; every stop or failure path
                        // below resets both to 0.
                        now = System.currentTimeMillis();
                        app.recordStart = now;
                        app.time = now;
                        // A non-empty status after startCapture means the capture failed. The
                        // recorder is stopped and app.endRecording() is called, but recording stays true.
                        if (!HelloWorld.reallyNull(VoiceRecorder.instance.status)) {
                            app.recordStart = 0;
                            app.time = 0;
                            app.beep();
                            app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), app.translateForm);
                            VoiceRecorder.instance.stopRecording();
                            app.endRecording();
                        }
                        // This beep runs on both the success path and the failure path; on
                        // failure, the block above has already beeped once.
                        app.beep();
                    } else {
                        app.print("Обрабатываем...");
                        // In the stop path the image is loaded before the old button is detached;
                        // a load failure is silent and gives a button without an image.
                        Image image = null;
                        try {
                            image = app.loadLargeImage("/res/speech.png");
                        } catch (Exception exx) {
                        }


                        app.startItem.removeCommand(app.CMD_SELECT);
                        app.translateForm.removeCommand(app.CMD_SELECT);
                        app.startItem = null;
                        app.startItem = new ImageItem(HelloWorld.hw.locale("Начать запись"), image, Item.LAYOUT_CENTER,
                                HelloWorld.hw.locale("Начать запись"), Item.BUTTON);
                        app.startItem.setDefaultCommand(app.CMD_SELECT);
                        app.startItem.addCommand(app.CMD_SELECT);
                        app.startItem.setItemCommandListener(HelloWorld.hw);
                        app.translateForm.set(2, app.startItem);
                        app.setCurrent(app.translateForm);

                        // The timers are cleared and capture is stopped before the FOREVER alert
                        // is raised and recognition begins.
                        app.recordStart = 0;
                        app.time = 0;
                        VoiceRecorder.instance.stopRecording();
                        app.alert("", HelloWorld.hw.locale("Идет обработка"), app.translateForm, Alert.FOREVER);
                        app.beep();
                        // The key is the visible text of the selected fromLangGroup entry;
                        // getList() maps it to the language code passed to the recognizer.
                        heard = VoiceRecorder.instance.recognizeRecording((String) (app.getList().get(
                                app.fromLangGroup.getString(app.fromLangGroup.getSelectedIndex()))));
                        // Status is checked before the result is used; `heard` is trimmed only on
                        // success.
                        if (!HelloWorld.reallyNull(VoiceRecorder.instance.status)) {
                            app.recordStart = 0;
                            app.time = 0;
                            app.beep();
                            app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status),
                                    app.translateForm);
                            // On this failure path the recorder is not stopped a second time;
                            // endRecording is called with the status alert shown over
                            // translateForm.
                            app.endRecording();
                        } else {
                            app.beep();
                            recognized = heard.trim();
                            if (!HelloWorld.reallyNull(recognized)) {
                                // The recognized text replaces the input and is passed straight on
                                // to startTranslation.
                                app.start.setString(recognized);
                                // startTranslation receives the new text through app.start, not as
                                // an argument.
                                app.startTranslation();
                            }
                            // The status print and the return to translateForm happen whether or
                            // not any text was recognized.
                            app.print("Ожидание...");
                            app.setCurrent(app.translateForm);
                        }
                    }
                } else if (HelloWorld.hw.currentItem == app.recordItem) {
                    app.print("item pressed2 \n");

                    // This branch flips the same app.recording flag, so true and false mean the
                    // same here as in the startItem branch.
                    app.recording = !app.recording;


                    if (app.recording) {
                        // recordStatus reads the localized word plus "..."; it changes to the
                        // processing text on stop and to the waiting text after either stop
                        // outcome.
                        app.recordStatus.setText(HelloWorld.hw.locale("Запись") + "...");
                        app.recordItem.removeCommand(app.CMD_SELECT);
                        app.recordForm.removeCommand(app.CMD_SELECT);
                        app.recordItem = null;
                        Image image = null;
                        try {
                            image = app.loadLargeImage("/res/wait.png");
                        } catch (Exception ex) {
                            app.print(getClass().getName() + ":" + ex.toString());
                        }
                        app.recordItem = new ImageItem(HelloWorld.hw.locale("Закончить запись"), image, Item.LAYOUT_CENTER,
                                HelloWorld.hw.locale("Закончить запись"), Item.BUTTON);
                        app.recordItem.setDefaultCommand(app.CMD_SELECT);
                        app.recordItem.addCommand(app.CMD_SELECT);
                        app.recordItem.setItemCommandListener(HelloWorld.hw);
                        // The record button is kept as the second-to-last item of recordForm; with
                        // 5 items it sits at index 3. A form with fewer than 2 items would make
                        // set throw IndexOutOfBoundsException.
                        app.recordForm.set(app.recordForm.size() - 2, app.recordItem);

                        app.setCurrent(app.recordForm);
                        app.alert(HelloWorld.hw.locale("Закончить запись"), app.recordForm);
                        VoiceRecorder.instance.filePath = "" + app.workfolder.getString() + System.currentTimeMillis() + ".amr";
                        VoiceRecorder.instance.fileMode = app.dolog;

                        VoiceRecorder.instance.startCapture();
                        now = System.currentTimeMillis();
                        app.recordStart = now;
                        app.time = now;
                        if (!HelloWorld.reallyNull(VoiceRecorder.instance.status)) {
                            app.recordStart = 0;
                            app.time = 0;
                            app.beep();
                            app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), app.recordForm);
                            VoiceRecorder.instance.stopRecording();
                            app.endRecording();
                            // Unlike the startItem branch, a failed start returns here, so the
                            // final beep below does not run.
                            return;
                        }
                        app.beep();
                    } else {
                        app.recordStatus.setText(HelloWorld.hw.locale("Обрабатываем") + "...");

                        Image image = null;
                        // Here the old button is detached before the image is loaded, which is the
                        // reverse of the startItem stop path; only the order differs.
                        app.recordItem.removeCommand(app.CMD_SELECT);
                        app.recordForm.removeCommand(app.CMD_SELECT);
                        app.recordItem = null;
                        try {
                            image = app.loadLargeImage("/res/speech.png");
                        } catch (Exception ex) {

                        }
                        app.recordItem = new ImageItem(HelloWorld.hw.locale("Начать запись"), image, Item.LAYOUT_CENTER,
                                HelloWorld.hw.locale("Начать запись"), Item.BUTTON);
                        app.recordItem.setDefaultCommand(app.CMD_SELECT);
                        app.recordItem.addCommand(app.CMD_SELECT);
                        app.recordItem.setItemCommandListener(HelloWorld.hw);
                        app.recordForm.set(app.recordForm.size() - 2, app.recordItem);
                        app.setCurrent(app.recordForm);



                        app.recordStart = 0;
                        app.time = 0;
                        VoiceRecorder.instance.stopRecording();
                        app.beep();
                        app.alert("", HelloWorld.hw.locale("Идет обработка"), app.recordForm, Alert.FOREVER);
                        // This form uses recordLangGroup, and the result is only placed in
                        // recognizedField; it is not translated here.
                        heard = VoiceRecorder.instance.recognizeRecording((String) (app.getList().get(
                                app.recordLangGroup.getString(app.recordLangGroup.getSelectedIndex()))));
                        // Here heard is trimmed before the status is checked, which is the
                        // opposite order to the startItem branch.
                        recognized = heard.trim();
                        if (!HelloWorld.reallyNull(VoiceRecorder.instance.status)) {
                            app.recordStart = 0;
                            app.time = 0;
                            app.beep();
                            app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status),
                                    app.recordForm);
                            // The failure path stops the recorder a second time and resets
                            // recordStatus before calling endRecording.
                            VoiceRecorder.instance.stopRecording();
                            app.recordStatus.setText(HelloWorld.hw.locale("Ожидание") + "...");

                            app.endRecording();
                        } else {
                            app.beep();
                            if (!HelloWorld.reallyNull(recognized)) {
                                // A blank result leaves recognizedField unchanged instead of
                                // clearing it.
                                app.recognizedField.setString(recognized);
                            }
                            app.recordStatus.setText(HelloWorld.hw.locale("Ожидание") + "...");

                            app.setCurrent(app.recordForm);
                        }
                    }

                } else if (HelloWorld.hw.currentItem == app.examplesItem) {
                    // examplesShown toggles between appending usage examples and rebuilding the
                    // normal form.
                    app.examplesShown = !app.examplesShown;

                    if (app.examplesShown) {

                        // Examples need both the source text and the translation. If either is
                        // empty, the flag is put back to false so the next press searches again
                        // instead of rebuilding the form.
                        if (HelloWorld.reallyNull(app.start.getString()) || HelloWorld.reallyNull(app.destination.getString())) {
                            app.alert("", HelloWorld.hw.locale("Нечего искать"), app.translateForm);
                            app.examplesShown = false;

                        } else {
                            app.alert("", HelloWorld.hw.locale("Идет обработка"), app.translateForm, Alert.FOREVER);
                            // fetchExamples fills the static Translator.exampleRows. Each row is a
                            // String[] whose columns 0 and 3 are shown, and each row appends three
                            // items; for example, 2 rows add 6 items after the 11 items of the
                            // base layout.
                            Translator.fetchExamples(app.start.getString(), app.destination.getString());
                            for (int i = 0; i < Translator.exampleRows.size(); i++) {
                                String[] csv = (String[]) Translator.exampleRows.elementAt(i);
                                app.translateForm.append(">> " + csv[0] + "\n");
                                app.translateForm.append("<< " + csv[3] + "\n");
                                app.translateForm.append("\n");
                            }
                            app.setCurrent(app.translateForm);

                            // With no rows, examplesShown is reset, so the next press searches
                            // again instead of rebuilding the form.
                            if (Translator.exampleRows.size() == 0) {
                                app.alert("", HelloWorld.hw.locale("Не удалось найти примеры употребления"), app.translateForm, Alert.FOREVER);
                                app.examplesShown = false;
                            }
                        }
                    } else {

                        // Rebuilding removes every appended example. The order matters because the
                        // recording branch replaces index 2 with set(2, ...), so startItem must
                        // land there. The current app.startItem is appended, so a button swapped
                        // in by recording is kept.
                        app.translateForm.deleteAll();
                        app.translateForm.append(HelloWorld.hw.locale("Чтобы узнать возможности, введите символ ") + "'!'");
                        app.translateForm.append(app.interactiveGroup);
                        app.translateForm.append(app.startItem);
                        app.translateForm.append(app.fromLangGroup);
                        app.translateForm.append(app.toLangGroup);
                        app.translateForm.append(app.start);
                        app.translateForm.append(app.alternativesItem);
                        app.translateForm.append(app.destination);
                        app.translateForm.append(app.variantsItem);
                        app.translateForm.append(app.qrItem);
                        app.translateForm.append(app.examplesItem);
                        app.setCurrent(app.translateForm);

                    }

                } else if (HelloWorld.hw.currentItem == app.speakItem) {
                    // The input is trimmed, so whitespace-only text counts as empty and gets the
                    // nothing-to-speak alert.
                    String ds = app.speakField.getString().trim();
                    if (ds.length() > 0) {
                        app.alert("", HelloWorld.hw.locale("Идет обработка"), app.speakForm, Alert.FOREVER);


                        String isd = ds;
                        // speak only the main translation, not the numbered list of variants
                        try {
                            // For example, "hello\nworld:\n1. a" has the marker at index 11 and is
                            // cut to "hello\nworld", then cut at its last newline (index 5) to
                            // "hello", so the header line just before the list is dropped as well.
                            // "word:\n1. x" becomes "word" because no newline is left. Text
                            // without the marker is spoken whole.
                            int z = isd.indexOf(":\n1.");
                            if (z != -1) {
                                int z2;
                                z2 = (isd = isd.trim()).indexOf(":\n1.");
                                if (z2 != -1) {
                                    isd = isd.substring(0, z2);
                                }
                                z2 = (isd = isd.trim()).lastIndexOf('\n');
                                if (z2 != -1) {
                                    isd = isd.substring(0, z2);
                                }
                                isd = isd.trim();
                            }
                        } catch (Exception ex) {
                            System.out.println("* " + ex.toString());
                        }
                        // startTime times the synthesize call; the elapsed milliseconds are printed.
                        long startTime = System.currentTimeMillis();

                        app.print("process.... ");
                        // The voice language comes from the selected text of speakLangGroup mapped
                        // through getList(), separate from the translate form's language groups.
                        TtsPlayer.instance.synthesize(isd, (String) (app.getList().get(app.speakLangGroup.getString(app.speakLangGroup.getSelectedIndex()))));
                        app.print("processed.... " + (System.currentTimeMillis() - startTime));
                        // The status is checked twice: after synthesize to decide whether to play,
                        // and after startPlayback to report a playback problem.
                        if (HelloWorld.reallyNull(TtsPlayer.instance.status)) {
                            app.beep();
                            TtsPlayer.instance.startPlayback();
                            app.setCurrent(app.speakForm);
                            if (!HelloWorld.reallyNull(TtsPlayer.instance.status)) {
                                app.alert(HelloWorld.hw.locale(""),
                                        HelloWorld.hw.locale(TtsPlayer.instance.status), app.speakForm);
                            }

                            // Outputs are saved only when synthesis reported no status, even if
                            // playback then reported one.
                            app.fb.saveAllOutputs();

                        } else if (!HelloWorld.reallyNull(TtsPlayer.instance.status)) {
                            // When synthesis reports a status, it is shown over speakForm and
                            // nothing is played or saved.
                            app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), app.speakForm);

                        } else {
                            app.alert(HelloWorld.hw.locale(""),
                                    HelloWorld.hw.locale("Невозможно сказать"), app.speakForm);
                        }

                    } else {
                        app.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Нечего озвучивать"),
                                app.speakForm);

                    }
                }
            }
        }
    }
