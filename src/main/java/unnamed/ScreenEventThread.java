/*
 * Carries out one UI command away from the event thread, reading which command fired and from
 * which screen out of the shared folderManager (lastCommand, previousScreen) and then changing the
 * shared OcrScreen's forms, choices, paths and the current display. The commands cover cropping
 * the snapshot, moving between screens, swapping languages, OCR of an image, recognition plus
 * translation plus speech synthesis for audio and video recordings, translation of documents, and
 * picking entries in the file list. Transcripts and translations are kept in text files next to
 * the source through the static OcrScreen.fileAccess, opened and closed around each step, so a
 * later run reads them back instead of recomputing. Chosen languages and text types are saved as
 * settings records and restored when the forms are rebuilt.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

// Command handling thread for the OCR screen
// Dispatches UI actions (navigation, commands, OCR processing)
final class ScreenEventThread extends Thread {
   /**
    * Screen whose fields and commands every branch reads and writes; the thread owns no other
    * state of its own.
    */
   private final OcrScreen screen;

   /**
    * Keeps only the screen reference; all work happens in run, so a new instance is started for
    * each command.
    */
   ScreenEventThread(OcrScreen screen) {
      this.screen = screen;
   }

   /**
    * The checks below are separate if statements, not one chain, so a command can pass several of
    * them unless a branch returns. Every command other than reverse-translate also falls into the
    * large else block, which first reads the folder list selection into pendingName before its own
    * checks.
    */
   public final void run() {
      // Cut pressed on the result form opens a crop canvas over the loaded snapshot; the canvas
      // uses the folder manager as listener so its mark, cut and return presses come back through
      // a new thread of this class.
      if(HelloWorld.instance.folderManager.lastCommand == OcrScreen.getCutCommand(this.screen) && HelloWorld.instance.folderManager.previousScreen == this.screen.resultForm) {
         try {
            this.screen.cropCanvas = new ImagePreviewCanvas(this.screen.snapshotImage);
            this.screen.cropCanvas.addCommand(this.screen.markCommand);
            this.screen.cropCanvas.addCommand(OcrScreen.getCutCommand(this.screen));
            this.screen.cropCanvas.addCommand(OcrScreen.getReturnCommand(this.screen));
            this.screen.cropCanvas.setCommandListener(HelloWorld.instance.folderManager);
            HelloWorld.instance.display.setCurrent(this.screen.cropCanvas);
            System.out.println("canvas displayed");
            // Returning here keeps the cut command from also matching the checks that follow.
            return;
         } catch (Exception e) {
            // A failure building the canvas is printed and appended to the result form, and
            // control falls through to the remaining checks instead of returning.
            System.out.println(e.toString());
            this.screen.resultForm.append(e.toString() + "\n");
         }
      }

      // Cut pressed on the crop canvas itself takes the marked region and shows it as a new image.
      if(HelloWorld.instance.folderManager.lastCommand == OcrScreen.getCutCommand(this.screen) && HelloWorld.instance.folderManager.previousScreen == this.screen.cropCanvas) {
         // nothing to cut while the selection has no width or height
         if(this.screen.cropCanvas.selectionWidth <= 0 || this.screen.cropCanvas.selectionHeight <= 0) {
            // A zero or negative width or height means no rectangle has been marked yet, so the
            // whole command ends without touching the display.
            return;
         }

         System.out.println("cutted ");
         // cropSelection must run only after the size check above, since it works from the same
         // selection width and height.
         this.screen.showCutImage(this.screen.cropCanvas.cropSelection());
      }

      // Return from the crop canvas goes back to the result form; return from the video canvas
      // goes to the screen's main menu.
      if(HelloWorld.instance.folderManager.lastCommand == OcrScreen.getReturnCommand(this.screen) && HelloWorld.instance.folderManager.previousScreen == this.screen.cropCanvas) {
         HelloWorld.instance.display.setCurrent(this.screen.resultForm);
      }

      if(HelloWorld.instance.folderManager.lastCommand == OcrScreen.getReturnCommand(this.screen) && HelloWorld.instance.folderManager.previousScreen == this.screen.videoCanvas) {
         HelloWorld.instance.display.setCurrent(this.screen.mainMenu);
      }

      // Back always shows the folder list, whichever screen sent it.
      if(HelloWorld.instance.folderManager.lastCommand == this.screen.backCommand) {
         HelloWorld.instance.display.setCurrent(this.screen.folderList);
      }

      // The secondary back releases the media player first, when one exists, then clears both the
      // player and its video control so a later capture starts fresh, and finally shows the screen
      // the folder manager was opened from.
      if(HelloWorld.instance.folderManager.lastCommand == OcrScreen.getSecondaryBackCommand(this.screen)) {
         if(OcrScreen.getPlayer(this.screen) != null) {
            OcrScreen.getPlayer(this.screen).close();
            OcrScreen.clearPlayer(this.screen);
            OcrScreen.clearVideoControl(this.screen);
         }

         HelloWorld.instance.display.setCurrent(HelloWorld.instance.folderManager.openedFrom);
      }

      // Reverse-translate swaps the two language selections: the from-choice gets the old to-index
      // and the to-choice gets the old from-index. For example from index 2 and to index 5 become
      // from 5 and to 2.
      if(HelloWorld.instance.folderManager.lastCommand == this.screen.reverseTranslateCommand) {
         try {
            // Both indices are read before either choice changes, otherwise the second assignment
            // would copy the already swapped value back.
            int toIndex = this.screen.toLanguageChoice.getSelectedIndex();
            int fromIndex = this.screen.fromLanguageChoice.getSelectedIndex();
            boolean[] fromFlags = new boolean[this.screen.fromLanguageChoice.size()];
            fromFlags[toIndex] = true;
            this.screen.fromLanguageChoice.setSelectedFlags(fromFlags);
            boolean[] toFlags = new boolean[this.screen.toLanguageChoice.size()];
            toFlags[fromIndex] = true;
            this.screen.toLanguageChoice.setSelectedFlags(toFlags);
         } catch (Exception e) {
            ;
         }

      } else {
         // This runs for every command except reverse-translate, so pendingName is refreshed from
         // the current folder list selection before any branch uses it.
         int selectedIndex = this.screen.folderList.getSelectedIndex();
         this.screen.pendingName = this.screen.folderList.getString(selectedIndex);
         // OCR command: uploads the image at outputPath with the chosen language and text types,
         // waits for the result, then puts the recognized text into the translator input and shows
         // the translator form.
         if(HelloWorld.instance.folderManager.lastCommand == this.screen.ocrCommand) {
            // The cut, OCR and back commands are removed so they cannot be pressed again while the
            // upload and wait are running.
            this.screen.resultForm.removeCommand(OcrScreen.getCutCommand(this.screen));
            this.screen.resultForm.removeCommand(this.screen.ocrCommand);
            this.screen.resultForm.removeCommand(this.screen.backCommand);
            this.screen.resultForm.setCommandListener(HelloWorld.instance.folderManager);
            // The OCR client is created once per screen with the login and password typed at that
            // moment; later edits to those fields do not reach an existing client.
            if(OcrScreen.getOcrService(this.screen) == null) {
               OcrScreen.setOcrService(this.screen, new OcrClient());
               OcrScreen.getOcrService(this.screen).applicationId = HelloWorld.instance.abbyyLoginField.getString();
               OcrScreen.getOcrService(this.screen).password = HelloWorld.instance.abbyyPasswordField.getString();
            }

            LanguageQuery ocrSettings = new LanguageQuery();
            // The language choice shows names; languageCodes maps each name back to the code read
            // from the language list resource.
            ocrSettings.setLanguage((String)this.screen.languageCodes.get(this.screen.languageChoice.getString(this.screen.languageChoice.getSelectedIndex())));
            // Builds two comma lists in one pass: flags holds true or false for every text type
            // position, textTypes holds only the selected names. Selecting positions 0 and 2 gives
            // flags "true,false,true,false,..." and textTypes "normal,matrix,".
            String textTypes = "";
            String flags = "";
            boolean[] selected = new boolean[this.screen.textTypeChoice.size()];
            this.screen.textTypeChoice.getSelectedFlags(selected);

            for(int i = 0; i < selected.length; ++i) {
               if(selected[i]) {
                  flags = flags + "true,";
                  textTypes = textTypes + this.screen.textTypeChoice.getString(i) + ",";
               } else {
                  flags = flags + "false,";
               }
            }

            // With nothing selected the type defaults to normal, and the trailing comma added here
            // keeps the trimming below uniform.
            if(textTypes.equals("")) {
               textTypes = "normal,";
            }

            // Both strings always end with a comma at this point (textTypes from the default,
            // flags because the choice has entries), so dropping the last character removes it,
            // turning "normal,matrix," into "normal,matrix".
            textTypes = textTypes.substring(0, textTypes.length() - 1);
            flags = flags.substring(0, flags.length() - 1);
            System.out.println(textTypes);
            // Saved as one flag per position so the OCR form can restore the same checkboxes by
            // index later.
            HelloWorld.instance.settings.writeRecord("***texttype", flags);
            ocrSettings.setTextType(textTypes);

            try {
               // A fresh status item is appended so progress text shows on the form while
               // processing runs.
               this.screen.statusItem = new StringItem("", "");
               this.screen.resultForm.append(this.screen.statusItem);
               this.screen.statusItem.setText(HelloWorld.instance.translate("Выгрузка...") + "\n");
               OcrTask result = OcrScreen.getOcrService(this.screen).process(this.screen.outputPath, ocrSettings);
               // The result file name is outputPath with its extension replaced, so
               // "e:/img/page.jpg" gives "e:/img/page.txt". A path without any dot makes substring
               // throw, which lands in the catch below and is appended to the form.
               OcrScreen.waitForTask(this.screen, result, this.screen.outputPath.substring(0, this.screen.outputPath.lastIndexOf('.')) + ".txt");
               // The OCR language index is stored only after processing returns, so a failed
               // upload does not save it.
               HelloWorld.instance.settings.writeRecord("***cg123", "" + this.screen.languageChoice.getSelectedIndex());
               // When the alert screen is current after waiting, the recognized text is not copied
               // and the translator form is not shown, leaving the alert visible.
               if(HelloWorld.instance.display.getCurrent() == HelloWorld.instance.alert) {
                  return;
               }

               HelloWorld.instance.inputField.setString(OcrScreen.getOcrService(this.screen).getResultText());
               HelloWorld.instance.display.setCurrent(HelloWorld.instance.translatorForm);
            } catch (Exception e) {
               // Any failure of upload, wait or result retrieval is appended to the result form as
               // text.
               this.screen.resultForm.append(e.toString());
            }
         } else if(HelloWorld.instance.folderManager.lastCommand == this.screen.processCommand) {
            try {
               // Both language indices are saved first, so they persist even if processing fails.
               HelloWorld.instance.settings.writeRecord("***from123", "" + this.screen.fromLanguageChoice.getSelectedIndex());
               HelloWorld.instance.settings.writeRecord("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               this.screen.resultForm.append(HelloWorld.instance.translate("Обрабатываем...") + "\n");
               String sourceText = null;
               // Transcript file name swaps ".amr" for "_" + from-code + ".txt"; with currentPath
               // "e:/rec/", pendingName "note.amr" and code "de" it opens "e:/rec/note_de.txt". If
               // that file exists its text is reused instead of running recognition again.
               OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
               if(OcrScreen.fileAccess.exists()) {
                  InputStream in = OcrScreen.fileAccess.openInputStream();
                  // The whole file is read into one array sized from fileSize, which assumes it
                  // fits in an int.
                  byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
                  in.read(data);
                  in.close();
                  sourceText = StringUtils.decode(data, "UTF-8");
               } else {
                  // Without a stored transcript the recording is sent to the recognizer with the
                  // from-language code and the result is trimmed.
                  sourceText = HelloWorld.instance.speechRecognizer.recognizeFile(this.screen.currentPath + this.screen.pendingName, (String)HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()))).trim();
               }

               OcrScreen.fileAccess.close();
               // A blank transcript shows an alert carrying the recognizer's error text over the
               // result form and stops here.
               if(HelloWorld.isBlank(sourceText)) {
                  HelloWorld.instance.showAlert(HelloWorld.instance.translate("Ошибка"), HelloWorld.instance.speechRecognizer.error, this.screen.resultForm);
                  return;
               } else {
                  this.screen.resultForm.append(sourceText + "\n");
                  // Both codes are looked up from the displayed names again, so they match the
                  // indices that were just saved.
                  String toCode = (String)HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex()));
                  String fromCode = (String)HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()));
                  String translated = null;
                  this.screen.resultForm.append(HelloWorld.instance.translate("Пeреводим...") + "\n");
                  // Same transcript path as above; it is created and written only when missing, so
                  // an existing transcript is never overwritten.
                  OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
                  if(!OcrScreen.fileAccess.exists()) {
                     OcrScreen.fileAccess.create();
                     OutputStream out = OcrScreen.fileAccess.openOutputStream();
                     out.write(sourceText.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileAccess.close();
                  // Translation file uses the to-code in place of the from-code, e.g.
                  // "e:/rec/note_fr.txt"; an existing one is reused, otherwise the text is
                  // translated once through the web translator.
                  OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
                  if(OcrScreen.fileAccess.exists()) {
                     InputStream in = OcrScreen.fileAccess.openInputStream();
                     byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
                     in.read(data);
                     in.close();
                     translated = StringUtils.decode(data, "UTF-8");
                  } else {
                     translated = HelloWorld.translateTextOnce(sourceText, fromCode, toCode);
                  }

                  OcrScreen.fileAccess.close();
                  // From here the translation file path is built from selectedEntry instead of the
                  // folder list selection, so the file written below follows that entry's name.
                  this.screen.pendingName = this.screen.selectedEntry;
                  // The translation is written only if no file exists at that path yet.
                  OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
                  if(!OcrScreen.fileAccess.exists()) {
                     OcrScreen.fileAccess.create();
                     OutputStream out = OcrScreen.fileAccess.openOutputStream();
                     out.write(translated.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileAccess.close();
                  this.screen.resultForm.append(HelloWorld.instance.translate("Обрабатываем...") + "\n");

                  try {
                     // The translation is used both as the folder name and as the audio file name
                     // for the synthesized speech.
                     String fullText = translated;
                     String folderName = translated.trim();
                     // A blank translation falls back to pendingText; if that is blank too the
                     // thread ends and the display stays on the result form.
                     if(folderName.length() == 0) {
                        if(HelloWorld.instance.pendingText.trim().length() == 0) {
                           return;
                        }

                        folderName = HelloWorld.instance.pendingText;
                     }

                     System.out.println("1");
                     // Both names are cut to their first 32 characters before cleaning, so long
                     // translations give short names.
                     if(folderName.length() > 32) {
                        folderName = folderName.substring(0, 32);
                     }

                     System.out.println("11");
                     HelloWorld.instance.resultField.getString();
                     String fileName = fullText.trim();
                     // The file name falls back to lastResult instead, with the same early return
                     // when that is blank as well.
                     if(fileName.length() == 0) {
                        if(HelloWorld.instance.lastResult.trim().length() == 0) {
                           return;
                        }

                        fileName = HelloWorld.instance.lastResult;
                     }

                     System.out.println("111");
                     System.out.println(fileName);
                     if(fileName.length() > 32) {
                        fileName = fileName.substring(0, 32);
                     }

                     System.out.println("122");
                     // Colons become dots and slashes become underscores so the text cannot split
                     // the path. Line breaks become spaces in the folder name but are dropped from
                     // the file name, so "Hi: a/b" followed by a new line and "c" gives folder
                     // "Hi. a_b c" and file "Hi. a_bc".
                     folderName = StringUtils.replace(folderName, ":", ".");
                     folderName = StringUtils.replace(folderName, "/", "_");
                     folderName = StringUtils.replace(folderName, "\n", " ");
                     folderName = StringUtils.replace(folderName, "\r", "");
                     fileName = StringUtils.replace(fileName, ":", ".");
                     fileName = StringUtils.replace(fileName, "/", "_");
                     fileName = StringUtils.replace(fileName, "\n", "");
                     fileName = StringUtils.replace(fileName, "\r", "");
                     System.out.println("12");
                     // The folder is opened under the current path to learn whether it already
                     // exists as a directory.
                     OcrScreen.fileAccess.open(this.screen.currentPath + folderName, Connector.READ_WRITE);
                     // For an existing folder the speech is synthesized and played but no audio
                     // file is written into it.
                     if(OcrScreen.fileAccess.exists() && OcrScreen.fileAccess.isDirectory()) {
                        OcrScreen.fileAccess.close();
                        HelloWorld.instance.settings.synthesize(translated, toCode);
                        HelloWorld.instance.settings.startPlayback();
                        // An empty or missing audio buffer after synthesis sends the user back to
                        // the folder list and ends the thread.
                        if(HelloWorld.instance.settings.audioBuffer != null && HelloWorld.instance.settings.audioBuffer.size() != 0) {
                           System.out.println("133");
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     } else {
                        // A new folder is created, and only in this case is the synthesized audio
                        // saved into it.
                        OcrScreen.fileAccess.mkdir();
                        OcrScreen.fileAccess.close();
                        HelloWorld.instance.settings.synthesize(translated, toCode);
                        HelloWorld.instance.settings.startPlayback();
                        if(HelloWorld.instance.settings.audioBuffer != null && HelloWorld.instance.settings.audioBuffer.size() != 0) {
                           System.out.println("1334");

                           // The loop runs once, with i equal to 0, so the file is
                           // "<folder>/0_<fileName>.mp3" under the current path; any file already
                           // there is deleted first so it is replaced.
                           for(int i = 0; i < 1; ++i) {
                              if(HelloWorld.instance.settings.audioBuffer.size() != 0) {
                                 OcrScreen.fileAccess.open(this.screen.currentPath + folderName + "/" + i + "_" + fileName + ".mp3", Connector.READ_WRITE);
                                 if(OcrScreen.fileAccess.exists()) {
                                    OcrScreen.fileAccess.delete();
                                 }

                                 OcrScreen.fileAccess.create();
                                 OutputStream out = OcrScreen.fileAccess.openOutputStream();
                                 out.write(HelloWorld.instance.settings.audioBuffer.toByteArray());
                                 out.flush();
                                 out.close();
                                 OcrScreen.fileAccess.close();
                              }
                           }

                           // The buffer is dropped after saving so the next synthesis starts
                           // without the old audio.
                           HelloWorld.instance.settings.audioBuffer = null;
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     }

                     System.out.println("13");
                     this.screen.resultForm.append(HelloWorld.instance.translate("Готово!") + "\n");
                  } catch (Exception e) {
                     // Failures in naming, folder creation or synthesis are only printed, and the
                     // folder list is still shown below.
                     System.out.println(e.toString());
                  }
               }

               // Normal end of audio processing: return to the folder list.
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
            } catch (Exception e) {
               // Any other failure, including file access and translation, also returns to the
               // folder list and shows the exception text in an alert over it.
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         } else if(HelloWorld.instance.folderManager.lastCommand == this.screen.videoProcessCommand) {
            try {
               HelloWorld.instance.settings.writeRecord("***from123", "" + this.screen.fromLanguageChoice.getSelectedIndex());
               HelloWorld.instance.settings.writeRecord("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               this.screen.resultForm.append(HelloWorld.instance.translate("Обрабатываем видео...") + "\n");
               // The audio track path swaps ".3gp" for ".amr", e.g. "clip.3gp" to "clip.amr";
               // conversion runs only when that file is missing.
               OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".3gp", ".amr"), Connector.READ_WRITE);
               if(!OcrScreen.fileAccess.exists()) {
                  OcrScreen.convertToAmr(this.screen.currentPath + this.screen.pendingName);
               }

               OcrScreen.fileAccess.close();
               this.screen.resultForm.append(HelloWorld.instance.translate("Обрабатываем звук...") + "\n");
               String sourceText = null;
               // The transcript file replaces ".3gp" with "_" + from-code + ".txt", so "clip.3gp"
               // with code "de" reads "clip_de.txt" when it exists.
               OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".3gp", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
               if(OcrScreen.fileAccess.exists()) {
                  InputStream in = OcrScreen.fileAccess.openInputStream();
                  byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
                  in.read(data);
                  in.close();
                  sourceText = StringUtils.decode(data, "UTF-8");
               } else {
                  // Recognition uses the converted audio: the last four characters of the name are
                  // dropped and ".amr" added, which assumes a four character extension such as
                  // ".3gp".
                  sourceText = HelloWorld.instance.speechRecognizer.recognizeFile(this.screen.currentPath + this.screen.pendingName.substring(0, this.screen.pendingName.length() - 4) + ".amr", (String)HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()))).trim();
               }

               OcrScreen.fileAccess.close();
               if(HelloWorld.isBlank(sourceText)) {
                  // Unlike the audio flow there is no return here, but the else below is skipped,
                  // so nothing else happens apart from the alert.
                  HelloWorld.instance.showAlert(HelloWorld.instance.translate("Ошибка"), HelloWorld.instance.speechRecognizer.error, this.screen.resultForm);
               } else {
                  String toCode = (String)HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex()));
                  String fromCode = (String)HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()));
                  // Both sidecar files in this branch are named from selectedEntry, not from
                  // pendingName used for the conversion and recognition above.
                  String entry = this.screen.selectedEntry;
                  OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + entry, ".3gp", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
                  if(!OcrScreen.fileAccess.exists()) {
                     OcrScreen.fileAccess.create();
                     OutputStream out = OcrScreen.fileAccess.openOutputStream();
                     out.write(sourceText.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileAccess.close();
                  OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + entry, ".3gp", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
                  String translated;
                  // An existing translation file is reused, otherwise the transcript is translated
                  // once.
                  if(OcrScreen.fileAccess.exists()) {
                     InputStream in = OcrScreen.fileAccess.openInputStream();
                     byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
                     in.read(data);
                     in.close();
                     translated = StringUtils.decode(data, "UTF-8");
                  } else {
                     translated = HelloWorld.translateTextOnce(sourceText, fromCode, toCode);
                  }

                  OcrScreen.fileAccess.close();
                  entry = this.screen.selectedEntry;
                  OcrScreen.fileAccess.open(StringUtils.replace(this.screen.currentPath + entry, ".3gp", "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), Connector.READ_WRITE);
                  if(!OcrScreen.fileAccess.exists()) {
                     OcrScreen.fileAccess.create();
                     OutputStream out = OcrScreen.fileAccess.openOutputStream();
                     out.write(translated.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileAccess.close();
                  this.screen.resultForm.append(HelloWorld.instance.translate("Обрабатываем...") + "\n");

                  try {
                     String fullText = translated;
                     // Same naming rules as the audio flow: blank translation falls back to
                     // pendingText, then both names are cut to 32 characters and cleaned of path
                     // characters.
                     String folderName = translated.trim();
                     if(folderName.length() == 0) {
                        if(HelloWorld.instance.pendingText.trim().length() == 0) {
                           return;
                        }

                        folderName = HelloWorld.instance.pendingText;
                     }

                     System.out.println("1");
                     if(folderName.length() > 32) {
                        folderName = folderName.substring(0, 32);
                     }

                     System.out.println("11");
                     String fileName = fullText.trim();
                     if(fileName.length() == 0) {
                        if(HelloWorld.instance.lastResult.trim().length() == 0) {
                           return;
                        }

                        fileName = HelloWorld.instance.lastResult;
                     }

                     System.out.println("111");
                     System.out.println(fileName);
                     if(fileName.length() > 32) {
                        fileName = fileName.substring(0, 32);
                     }

                     System.out.println("122");
                     folderName = StringUtils.replace(folderName, ":", ".");
                     folderName = StringUtils.replace(folderName, "/", "_");
                     folderName = StringUtils.replace(folderName, "\n", " ");
                     folderName = StringUtils.replace(folderName, "\r", "");
                     fileName = StringUtils.replace(fileName, ":", ".");
                     fileName = StringUtils.replace(fileName, "/", "_");
                     fileName = StringUtils.replace(fileName, "\n", "");
                     fileName = StringUtils.replace(fileName, "\r", "");
                     System.out.println("12");
                     OcrScreen.fileAccess.open(this.screen.currentPath + folderName, Connector.READ_WRITE);
                     // Audio for an existing folder is synthesized and played but not saved; an
                     // empty buffer returns to the folder list and skips the video player
                     // entirely.
                     if(OcrScreen.fileAccess.exists() && OcrScreen.fileAccess.isDirectory()) {
                        OcrScreen.fileAccess.close();
                        HelloWorld.instance.settings.synthesize(translated, toCode);
                        HelloWorld.instance.settings.startPlayback();
                        if(HelloWorld.instance.settings.audioBuffer != null && HelloWorld.instance.settings.audioBuffer.size() != 0) {
                           System.out.println("133");
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     } else {
                        // A newly created folder receives the synthesized speech as
                        // "0_<fileName>.mp3", replacing any file of that name.
                        OcrScreen.fileAccess.mkdir();
                        OcrScreen.fileAccess.close();
                        HelloWorld.instance.settings.synthesize(translated, toCode);
                        HelloWorld.instance.settings.startPlayback();
                        if(HelloWorld.instance.settings.audioBuffer != null && HelloWorld.instance.settings.audioBuffer.size() != 0) {
                           System.out.println("1334");

                           for(int i = 0; i < 1; ++i) {
                              if(HelloWorld.instance.settings.audioBuffer.size() != 0) {
                                 OcrScreen.fileAccess.open(this.screen.currentPath + folderName + "/" + i + "_" + fileName + ".mp3", Connector.READ_WRITE);
                                 if(OcrScreen.fileAccess.exists()) {
                                    OcrScreen.fileAccess.delete();
                                 }

                                 OcrScreen.fileAccess.create();
                                 OutputStream out = OcrScreen.fileAccess.openOutputStream();
                                 out.write(HelloWorld.instance.settings.audioBuffer.toByteArray());
                                 out.flush();
                                 out.close();
                                 OcrScreen.fileAccess.close();
                              }
                           }

                           HelloWorld.instance.settings.audioBuffer = null;
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     }

                     System.out.println("13");
                  } catch (Exception e) {
                     // An exception here is only printed, so the player below still opens; only
                     // the early returns above prevent it.
                     System.out.println(e.toString());
                  }

                  this.screen.resultForm.append(HelloWorld.instance.translate("Готово!") + "\n");
                  // The player canvas gets the original transcript and the translation, becomes
                  // the current screen and then starts playback.
                  VideoPlayerCanvas videoCanvas = new VideoPlayerCanvas(sourceText, translated);
                  HelloWorld.instance.display.setCurrent(videoCanvas);
                  videoCanvas.startPlayback();
               }
            } catch (Exception e) {
               // Failures before the player opens return to the folder list with an alert holding
               // the exception text.
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         } else if(HelloWorld.instance.folderManager.lastCommand == this.screen.translatorCommand) {
            try {
               HelloWorld.instance.settings.writeRecord("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               String translated = this.screen.translateFile(this.screen.outputPath, "auto", (String)HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())));
               // The running character count of the web translator grows by the length of every
               // translation returned here.
               WebTranslator.charCount += translated.length();
               HelloWorld.instance.inputField.setString(translated);
               HelloWorld.instance.resultField.setString(translated);
               HelloWorld.instance.display.setCurrent(HelloWorld.instance.translatorForm);
               // A blank translation is shown but not written to disk.
               if(!HelloWorld.isBlank(translated)) {
                  // The saved name appends "_" + to-code + ".txt" to the full path, so
                  // "e:/docs/a.pdf" with code "de" becomes "e:/docs/a.pdf_de.txt"; an old file
                  // there is deleted so the new text replaces it.
                  OcrScreen.fileAccess.open(this.screen.outputPath + "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt", Connector.READ_WRITE);
                  if(OcrScreen.fileAccess.exists()) {
                     OcrScreen.fileAccess.delete();
                  }

                  OcrScreen.fileAccess.create();
                  OutputStream out = OcrScreen.fileAccess.openOutputStream();
                  out.write(translated.getBytes("UTF-8"));
                  out.close();
                  OcrScreen.fileAccess.close();
               }
            } catch (Exception e) {
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         } else if(HelloWorld.instance.folderManager.lastCommand == this.screen.fileManagerCommand) {
            try {
               HelloWorld.instance.settings.writeRecord("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               String translated = this.screen.translateFile(this.screen.outputPath, "auto", (String)HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())));
               WebTranslator.charCount += translated.length();
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               if(!HelloWorld.isBlank(translated)) {
                  OcrScreen.fileAccess.open(this.screen.outputPath + "_" + HelloWorld.instance.getLanguageCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt", Connector.READ_WRITE);
                  if(OcrScreen.fileAccess.exists()) {
                     OcrScreen.fileAccess.delete();
                  }

                  OcrScreen.fileAccess.create();
                  OutputStream out = OcrScreen.fileAccess.openOutputStream();
                  out.write(translated.getBytes("UTF-8"));
                  out.close();
                  OcrScreen.fileAccess.close();
               }
            } catch (Exception e) {
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         }

         // A selection in the folder list is dispatched by its name: directory entries are
         // browsed, otherwise the extension picks the document, image, audio or video handling.
         if(HelloWorld.instance.folderManager.lastCommand == List.SELECT_COMMAND && HelloWorld.instance.folderManager.previousScreen == this.screen.folderList) {
            // Names ending in "/" or ".." are treated as directories and handled by the navigation
            // at the bottom.
            if(!this.screen.pendingName.endsWith("/") && !this.screen.pendingName.endsWith("..")) {
               // When the browser was opened from the settings form it only picks folders, so
               // selecting a file does nothing.
               if(HelloWorld.instance.folderManager.openedFrom != HelloWorld.instance.settingsForm) {
                  // The extension tests use a lower-cased copy, so "REPORT.PDF" matches like
                  // "report.pdf"; documents go to the translation form in the last else.
                  if(!StringUtils.toLowerCase(this.screen.pendingName).endsWith(".txt") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".doc") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".pdf") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".rtf") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".xls") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".ppt")) {
                     // Image extensions lead to the OCR form in the else below.
                     if(!StringUtils.toLowerCase(this.screen.pendingName).endsWith(".jpg") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".jpeg") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".gif") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".png") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".bmp") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".dcx") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".tif") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".tiff")) {
                        // An .amr selection starts the folder manager as a Runnable on a new
                        // thread, and a .3gp selection stores its path and opens the video
                        // processing form; other extensions do nothing.
                        if(StringUtils.toLowerCase(this.screen.pendingName).endsWith(".amr")) {
                           (new Thread(HelloWorld.instance.folderManager)).start();
                        } else if(StringUtils.toLowerCase(this.screen.pendingName).endsWith(".3gp")) {
                           this.screen.outputPath = this.screen.currentPath + this.screen.pendingName;
                           this.screen.showVideoProcessForm();
                        }
                     } else {
                        this.screen.outputPath = this.screen.currentPath + this.screen.pendingName;
                        System.out.println(StringUtils.formatLog("100500 " + this.screen.outputPath));

                        try {
                           // The OCR form is rebuilt on every selection, so items from an earlier
                           // image do not pile up.
                           this.screen.resultForm = null;
                           this.screen.resultForm = new Form("ABBYY OCR SDK");
                           this.screen.resultForm.addCommand(this.screen.ocrCommand);
                           this.screen.resultForm.addCommand(this.screen.backCommand);
                           System.out.println(StringUtils.formatLog("100500 form created"));

                           try {
                              try {
                                 // The shared file accessor is created here on first use if no
                                 // other path has made it yet.
                                 if(OcrScreen.fileAccess == null) {
                                    OcrScreen.fileAccess = FileAccessFactory.getInstance();
                                 }

                                 OcrScreen.fileAccess.open(this.screen.currentPath + this.screen.pendingName, Connector.READ);
                                 InputStream in = OcrScreen.fileAccess.openInputStream();
                                 byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
                                 in.read(data);
                                 in.close();
                                 OcrScreen.fileAccess.close();
                                 // The image is decoded from the bytes read; if reading or
                                 // decoding fails the inner catch leaves the form without the
                                 // image and without the cut command, so cropping is offered only
                                 // for a loaded image.
                                 this.screen.snapshotImage = Image.createImage(data, 0, data.length);
                                 System.out.println(StringUtils.formatLog("100500 image created"));
                                 this.screen.resultForm.append(this.screen.snapshotImage);
                                 this.screen.resultForm.addCommand(OcrScreen.getCutCommand(this.screen));
                              } catch (Exception e) {
                                 ;
                              }

                              String languageText = this.screen.readResourceText("res/ocrlang.txt");
                              // The language resource is split into lines; each line with a space
                              // maps the text after the first space to the code before it, so "eng
                              // English" stores "English" under "eng" for lookup by name.
                              String[] lines = StringUtils.split(languageText, "\n");
                              System.out.println(StringUtils.formatLog("100500 list loaded"));
                              Vector languages = new Vector();
                              if(this.screen.languageCodes == null) {
                                 this.screen.languageCodes = new Hashtable();
                              }

                              // The map is cleared so codes from an earlier list do not remain;
                              // lines without a space are skipped entirely.
                              this.screen.languageCodes.clear();
                              System.out.println(StringUtils.formatLog("100500 list parsed " + lines.length));

                              // each line is "<code> <language name>"
                              for(int i = 0; i < lines.length; ++i) {
                                 int spaceIndex = lines[i].indexOf(" ");
                                 if(spaceIndex != -1) {
                                    languages.addElement(lines[i].substring(spaceIndex, lines[i].length()).trim());
                                    this.screen.languageCodes.put(lines[i].substring(spaceIndex, lines[i].length()).trim(), lines[i].substring(0, spaceIndex).trim());
                                 }
                              }

                              System.out.println(StringUtils.formatLog("100500 list loaded done"));
                              // Names keep the resource's line order, which is also the index
                              // order saved under the language index record.
                              String[] languageNames = new String[languages.size()];
                              languages.copyInto(languageNames);
                              languages.removeAllElements();
                              System.out.println(StringUtils.formatLog("100500 lang created"));
                              this.screen.languageChoice = new ChoiceGroup(HelloWorld.instance.translate("Язык на изображении/документе"), Choice.POPUP, languageNames, null);
                              this.screen.resultForm.append(this.screen.languageChoice);
                              String[] countryNames = HelloWorld.instance.getSortedLanguageNames();
                              // Each flag image is loaded by the language code for its name,
                              // falling back to the generic image and leaving the slot null if
                              // that also fails.
                              Image[] flagImages = new Image[HelloWorld.instance.getSortedLanguageNames().length];

                              for(int i = 0; i < flagImages.length; ++i) {
                                 try {
                                    flagImages[i] = Image.createImage("/countries/" + HelloWorld.instance.getLanguageCodes().get(countryNames[i]) + ".png");
                                 } catch (Exception e) {
                                    try {
                                       flagImages[i] = Image.createImage("/countries/null.png");
                                    } catch (Exception e1) {
                                       ;
                                    }
                                 }
                              }

                              System.out.println(StringUtils.formatLog("100500 type created"));
                              // Ten fixed text types; their order is the position order used in
                              // the saved text-type flags.
                              this.screen.textTypeChoice = new ChoiceGroup(HelloWorld.instance.translate("Тип текста"), Choice.MULTIPLE, new String[]{"normal", "typewriter", "matrix", "index", "handprinted", "ocrA", "ocrB", "e13b", "cmc7", "gothic"}, null);

                              Image helpImage;
                              try {
                                 helpImage = Image.createImage("/res/help.png");
                              } catch (Exception e) {
                                 helpImage = null;
                              }

                              // A help button with the OK command as default sends its presses to
                              // the folder manager; helpShown is reset so the help text starts
                              // hidden in the empty string item after it.
                              this.screen.helpItem = new ImageItem(HelloWorld.instance.translate("Помощь") + "\n", helpImage, Item.LAYOUT_CENTER, null, Item.BUTTON);
                              this.screen.helpItem.addCommand(this.screen.okCommand);
                              this.screen.helpItem.setDefaultCommand(this.screen.okCommand);
                              this.screen.resultForm.append(this.screen.helpItem);
                              this.screen.helpItem.setItemCommandListener(HelloWorld.instance.folderManager);
                              this.screen.helpShown = false;
                              this.screen.helpTextItem = new StringItem("", "");
                              this.screen.resultForm.append(this.screen.helpTextItem);
                              this.screen.resultForm.append(this.screen.textTypeChoice);
                              System.out.println(StringUtils.formatLog("100500 restore created"));

                              try {
                                 if(HelloWorld.instance.settings.hasRecord("***texttype")) {
                                    String[] savedFlags = StringUtils.split(HelloWorld.instance.settings.readRecord("***texttype"), ",");
                                    boolean[] typeFlags = new boolean[this.screen.textTypeChoice.size()];

                                    // Saved flags are applied by position, so a record with more
                                    // entries than the choice throws and the catch leaves the
                                    // default selection.
                                    for(int i = 0; i < savedFlags.length; ++i) {
                                       if(savedFlags[i].equals("true")) {
                                          typeFlags[i] = true;
                                       }
                                    }

                                    this.screen.textTypeChoice.setSelectedFlags(typeFlags);
                                 }

                                 if(HelloWorld.instance.settings.hasRecord("***cg123")) {
                                    int savedIndex = Integer.parseInt(HelloWorld.instance.settings.readRecord("***cg123"));
                                    boolean[] languageFlags = new boolean[this.screen.languageChoice.size()];
                                    // An out-of-range or unparsable saved index throws here and is
                                    // swallowed, keeping the first language selected.
                                    languageFlags[savedIndex] = true;
                                    this.screen.languageChoice.setSelectedFlags(languageFlags);
                                 }
                              } catch (Exception e) {
                                 ;
                              }

                              this.screen.resultForm.setCommandListener(HelloWorld.instance.folderManager);
                           } catch (Exception e) {
                              System.out.println(StringUtils.formatLog("100500 " + e.toString()));
                           }

                           // The form is shown even if part of its setup failed inside the inner
                           // try, as long as the form itself was created.
                           HelloWorld.instance.display.setCurrent(this.screen.resultForm);
                        } catch (Exception e) {
                           // Only a failure before or while creating the form leads back to the
                           // folder list.
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     }
                  } else {
                     // Document selection builds the translation form with back, translate and
                     // save commands and a to-language popup with flag images.
                     this.screen.outputPath = this.screen.currentPath + this.screen.pendingName;
                     this.screen.resultForm = null;
                     this.screen.resultForm = new Form("GoogleTranslate");
                     this.screen.resultForm.addCommand(this.screen.backCommand);
                     this.screen.resultForm.addCommand(this.screen.translatorCommand);
                     this.screen.resultForm.addCommand(this.screen.fileManagerCommand);
                     String[] countryNames = HelloWorld.instance.getSortedLanguageNames();
                     Image[] flagImages = new Image[HelloWorld.instance.getSortedLanguageNames().length];

                     for(int i = 0; i < flagImages.length; ++i) {
                        try {
                           flagImages[i] = Image.createImage("/countries/" + HelloWorld.instance.getLanguageCodes().get(countryNames[i]) + ".png");
                        } catch (Exception e) {
                           try {
                              // A language without its own flag gets the generic image; if that
                              // also cannot load, the slot stays null and the entry shows only its
                              // name.
                              flagImages[i] = Image.createImage("/countries/null.png");
                           } catch (Exception e1) {
                              ;
                           }
                        }
                     }

                     this.screen.toLanguageChoice = new ChoiceGroup(HelloWorld.instance.translate("На"), Choice.POPUP, countryNames, flagImages);

                     try {
                        if(HelloWorld.instance.settings.hasRecord("***to123")) {
                           // The last saved to-language index is restored when it parses and fits
                           // the choice, otherwise the first language remains selected.
                           int savedIndex = Integer.parseInt(HelloWorld.instance.settings.readRecord("***to123"));
                           boolean[] toFlags = new boolean[this.screen.toLanguageChoice.size()];
                           toFlags[savedIndex] = true;
                           this.screen.toLanguageChoice.setSelectedFlags(toFlags);
                        }
                     } catch (Exception e) {
                        ;
                     }

                     this.screen.resultForm.append(this.screen.toLanguageChoice);
                     this.screen.resultForm.setCommandListener(HelloWorld.instance.folderManager);
                     HelloWorld.instance.display.setCurrent(this.screen.resultForm);
                  }
               }
            } else {
               // Directory entries, including "..", move the browser to that name and then redraw
               // the list.
               OcrScreen.navigateTo(this.screen, this.screen.pendingName);
               OcrScreen.refreshBrowser(this.screen);
            }
         }

         // Back from the folder list: when opened from settings, the chosen path becomes the app
         // folder and is stored; otherwise the screen's main menu is shown.
         if(HelloWorld.instance.folderManager.lastCommand == this.screen.listBackCommand && HelloWorld.instance.folderManager.previousScreen == this.screen.folderList) {
            if(this.screen.openedFrom == HelloWorld.instance.settingsForm) {
               // A non-blank path gets the MIDlet name appended as a subfolder, so "e:/" becomes
               // "e:/<MIDlet-Name>/", and that folder is created when it is missing. Errors are
               // swallowed and the extended path is kept either way.
               if(!HelloWorld.isBlank(this.screen.currentPath)) {
                  try {
                     this.screen.currentPath = this.screen.currentPath + HelloWorld.instance.getAppProperty("MIDlet-Name") + "/";
                     OcrScreen.fileAccess.open(this.screen.currentPath, Connector.READ_WRITE);
                     if(OcrScreen.fileAccess.exists() && OcrScreen.fileAccess.isDirectory()) {
                        OcrScreen.fileAccess.close();
                     } else {
                        OcrScreen.fileAccess.mkdir();
                        OcrScreen.fileAccess.close();
                     }
                  } catch (Exception e) {
                     ;
                  }
               }

               // The path is written to the settings field and the folder record before the
               // settings screen returns.
               HelloWorld.instance.folderField.setString(this.screen.currentPath);
               HelloWorld.instance.settings.writeRecord("***folder", this.screen.currentPath);
               HelloWorld.instance.display.setCurrent(this.screen.openedFrom);
               return;
            }

            HelloWorld.instance.display.setCurrent(this.screen.mainMenu);
         }

         // Back while the previous screen was this screen's main menu shows the application's main
         // menu.
         if(HelloWorld.instance.folderManager.lastCommand == this.screen.listBackCommand && HelloWorld.instance.folderManager.previousScreen == this.screen.mainMenu) {
            HelloWorld.instance.display.setCurrent(HelloWorld.instance.mainMenu);
         }

      }
   }
}
