package unnamed;

import com.hello.HelloWorld;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

// Command handling thread for the OCR screen
// Dispatches UI actions (navigation, commands, OCR processing)
final class ScreenEventThread extends Thread {
   private final OcrScreen screen;

   ScreenEventThread(OcrScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      if(HelloWorld.instance.fileHelper.speechMode == OcrScreen.getCutCommand(this.screen) && HelloWorld.instance.fileHelper.translateHintItem == this.screen.resultForm) {
         try {
            this.screen.keyTarget = new ImagePreviewCanvas(this.screen.snapshotImage);
            this.screen.keyTarget.addCommand(this.screen.okCommand);
            this.screen.keyTarget.addCommand(OcrScreen.getCutCommand(this.screen));
            this.screen.keyTarget.addCommand(OcrScreen.getReturnCommand(this.screen));
            this.screen.keyTarget.setCommandListener(HelloWorld.instance.fileHelper);
            HelloWorld.instance.display.setCurrent(this.screen.keyTarget);
            System.out.println("canvas displayed");
            return;
         } catch (Exception e) {
            System.out.println(e.toString());
            this.screen.resultForm.append(e.toString() + "\n");
         }
      }

      if(HelloWorld.instance.fileHelper.speechMode == OcrScreen.getCutCommand(this.screen) && HelloWorld.instance.fileHelper.translateHintItem == this.screen.keyTarget) {
         // nothing to cut while the selection has no width or height
         if(this.screen.keyTarget.x == this.screen.keyTarget.anchorX || this.screen.keyTarget.y == this.screen.keyTarget.anchorY) {
            return;
         }

         System.out.println("cutted ");
         this.screen.showCutImage(this.screen.keyTarget.cropImage());
      }

      if(HelloWorld.instance.fileHelper.speechMode == OcrScreen.getReturnCommand(this.screen) && HelloWorld.instance.fileHelper.translateHintItem == this.screen.keyTarget) {
         HelloWorld.instance.display.setCurrent(this.screen.resultForm);
      }

      if(HelloWorld.instance.fileHelper.speechMode == OcrScreen.getReturnCommand(this.screen) && HelloWorld.instance.fileHelper.translateHintItem == this.screen.videoCanvas) {
         HelloWorld.instance.display.setCurrent(this.screen.mainMenu);
      }

      if(HelloWorld.instance.fileHelper.speechMode == this.screen.backCommand) {
         HelloWorld.instance.display.setCurrent(this.screen.folderList);
      }

      if(HelloWorld.instance.fileHelper.speechMode == OcrScreen.getSecondaryBackCommand(this.screen)) {
         if(OcrScreen.getPlayer(this.screen) != null) {
            OcrScreen.getPlayer(this.screen).close();
            OcrScreen.clearPlayer(this.screen);
            OcrScreen.clearVideoControl(this.screen);
         }

         HelloWorld.instance.display.setCurrent(HelloWorld.instance.fileHelper.translateForm);
      }

      if(HelloWorld.instance.fileHelper.speechMode == this.screen.reverseTranslateCommand) {
         try {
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
         int selectedIndex = this.screen.folderList.getSelectedIndex();
         this.screen.pendingName = this.screen.folderList.getString(selectedIndex);
         if(HelloWorld.instance.fileHelper.speechMode == this.screen.ocrCommand) {
            this.screen.resultForm.removeCommand(OcrScreen.getCutCommand(this.screen));
            this.screen.resultForm.removeCommand(this.screen.ocrCommand);
            this.screen.resultForm.removeCommand(this.screen.backCommand);
            this.screen.resultForm.setCommandListener(HelloWorld.instance.fileHelper);
            if(OcrScreen.getOcrService(this.screen) == null) {
               OcrScreen.setOcrService(this.screen, new LanguageSelection());
               OcrScreen.getOcrService(this.screen).login = HelloWorld.instance.abbyyLoginField.getString();
               OcrScreen.getOcrService(this.screen).password = HelloWorld.instance.abbyyPasswordField.getString();
            }

            OcrSettings ocrSettings = new OcrSettings();
            ocrSettings.setLanguage((String)this.screen.languageCodes.get(this.screen.languageChoice.getString(this.screen.languageChoice.getSelectedIndex())));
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

            if(textTypes.equals("")) {
               textTypes = "normal,";
            }

            textTypes = textTypes.substring(0, textTypes.length() - 1);
            flags = flags.substring(0, flags.length() - 1);
            System.out.println(textTypes);
            AudioPlayer.saveSetting("***texttype", flags);
            ocrSettings.setTextTypes(textTypes);

            try {
               this.screen.statusItem = new StringItem("", "");
               this.screen.resultForm.append(this.screen.statusItem);
               this.screen.statusItem.setText(HelloWorld.instance.localize("Выгрузка...") + "\n");
               OcrResult result = OcrScreen.getOcrService(this.screen).processImage(this.screen.outputPath, ocrSettings);
               OcrScreen.waitForTask(this.screen, result, this.screen.outputPath.substring(0, this.screen.outputPath.lastIndexOf(46)) + ".txt");
               AudioPlayer.saveSetting("***cg123", "" + this.screen.languageChoice.getSelectedIndex());
               if(HelloWorld.instance.display.getCurrent() == HelloWorld.instance.alert) {
                  return;
               }

               HelloWorld.instance.sourceField.setString(OcrScreen.getOcrService(this.screen).getResultText());
               HelloWorld.instance.display.setCurrent(HelloWorld.instance.translateForm);
            } catch (Exception e) {
               this.screen.resultForm.append(e.toString());
            }
         } else if(HelloWorld.instance.fileHelper.speechMode == this.screen.processCommand) {
            try {
               AudioPlayer.saveSetting("***from123", "" + this.screen.fromLanguageChoice.getSelectedIndex());
               AudioPlayer.saveSetting("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               this.screen.resultForm.append(HelloWorld.instance.localize("Обрабатываем...") + "\n");
               String sourceText = null;
               OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), 3);
               if(OcrScreen.fileConnection.exists()) {
                  InputStream in = OcrScreen.fileConnection.openInputStream();
                  byte[] data = new byte[(int)OcrScreen.fileConnection.fileSize()];
                  in.read(data);
                  in.close();
                  sourceText = StringUtils.decode(data, "UTF-8");
               } else {
                  sourceText = HelloWorld.instance.dataHelper.recognizeSpeech(this.screen.currentPath + this.screen.pendingName, (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()))).trim();
               }

               OcrScreen.fileConnection.release();
               if(HelloWorld.isBlankOrZero(sourceText)) {
                  HelloWorld.instance.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.dataHelper.errorText, this.screen.resultForm);
               } else {
                  this.screen.resultForm.append(sourceText + "\n");
                  String toCode = (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex()));
                  String fromCode = (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()));
                  String translated = null;
                  this.screen.resultForm.append(HelloWorld.instance.localize("Пeреводим...") + "\n");
                  OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), 3);
                  if(!OcrScreen.fileConnection.exists()) {
                     OcrScreen.fileConnection.create();
                     OutputStream out = OcrScreen.fileConnection.openOutputStream();
                     out.write(sourceText.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileConnection.release();
                  OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), 3);
                  if(OcrScreen.fileConnection.exists()) {
                     InputStream in = OcrScreen.fileConnection.openInputStream();
                     byte[] data = new byte[(int)OcrScreen.fileConnection.fileSize()];
                     in.read(data);
                     in.close();
                     translated = StringUtils.decode(data, "UTF-8");
                  } else {
                     translated = HelloWorld.instance.translateWithHistory(sourceText, fromCode, toCode);
                  }

                  OcrScreen.fileConnection.release();
                  this.screen.pendingName = this.screen.selectedEntry;
                  OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".amr", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), 3);
                  if(!OcrScreen.fileConnection.exists()) {
                     OcrScreen.fileConnection.create();
                     OutputStream out = OcrScreen.fileConnection.openOutputStream();
                     out.write(translated.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileConnection.release();
                  this.screen.resultForm.append(HelloWorld.instance.localize("Обрабатываем...") + "\n");

                  try {
                     String fullText = translated;
                     String folderName = translated.trim();
                     if(folderName.length() == 0) {
                        if(HelloWorld.instance.lastInput.trim().length() == 0) {
                           return;
                        }

                        folderName = HelloWorld.instance.lastInput;
                     }

                     System.out.println("1");
                     if(folderName.length() > 32) {
                        folderName = folderName.substring(0, 32);
                     }

                     System.out.println("11");
                     HelloWorld.instance.outputField.getString();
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
                     OcrScreen.fileConnection.open(this.screen.currentPath + folderName, 3);
                     if(OcrScreen.fileConnection.exists() && OcrScreen.fileConnection.isDirectory()) {
                        OcrScreen.fileConnection.release();
                        HelloWorld.instance.settings.prepareSpeech(translated, toCode);
                        HelloWorld.instance.settings.play();
                        if(HelloWorld.instance.settings.audioChunks != null && HelloWorld.instance.settings.audioChunks.length != 0) {
                           System.out.println("133");
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     } else {
                        OcrScreen.fileConnection.mkdir();
                        OcrScreen.fileConnection.release();
                        HelloWorld.instance.settings.prepareSpeech(translated, toCode);
                        HelloWorld.instance.settings.play();
                        if(HelloWorld.instance.settings.audioChunks != null && HelloWorld.instance.settings.audioChunks.length != 0) {
                           System.out.println("1334");

                           for(int i = 0; i < HelloWorld.instance.settings.audioChunks.length; ++i) {
                              if(HelloWorld.instance.settings.audioChunks[i].length != 0) {
                                 OcrScreen.fileConnection.open(this.screen.currentPath + folderName + "/" + i + "_" + fileName + ".mp3", 3);
                                 if(OcrScreen.fileConnection.exists()) {
                                    OcrScreen.fileConnection.delete();
                                 }

                                 OcrScreen.fileConnection.create();
                                 OutputStream out = OcrScreen.fileConnection.openOutputStream();
                                 out.write(HelloWorld.instance.settings.audioChunks[i]);
                                 out.flush();
                                 out.close();
                                 OcrScreen.fileConnection.release();
                              }
                           }

                           HelloWorld.instance.settings.audioChunks = null;
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     }

                     System.out.println("13");
                     this.screen.resultForm.append(HelloWorld.instance.localize("Готово!") + "\n");
                  } catch (Exception e) {
                     System.out.println(e.toString());
                  }
               }

               HelloWorld.instance.display.setCurrent(this.screen.folderList);
            } catch (Exception e) {
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         } else if(HelloWorld.instance.fileHelper.speechMode == this.screen.videoProcessCommand) {
            try {
               AudioPlayer.saveSetting("***from123", "" + this.screen.fromLanguageChoice.getSelectedIndex());
               AudioPlayer.saveSetting("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               this.screen.resultForm.append(HelloWorld.instance.localize("Обрабатываем видео...") + "\n");
               OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".3gp", ".amr"), 3);
               if(!OcrScreen.fileConnection.exists()) {
                  OcrScreen.convertToAmr(this.screen.currentPath + this.screen.pendingName);
               }

               OcrScreen.fileConnection.release();
               this.screen.resultForm.append(HelloWorld.instance.localize("Обрабатываем звук...") + "\n");
               String sourceText = null;
               OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + this.screen.pendingName, ".3gp", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), 3);
               if(OcrScreen.fileConnection.exists()) {
                  InputStream in = OcrScreen.fileConnection.openInputStream();
                  byte[] data = new byte[(int)OcrScreen.fileConnection.fileSize()];
                  in.read(data);
                  in.close();
                  sourceText = StringUtils.decode(data, "UTF-8");
               } else {
                  sourceText = HelloWorld.instance.dataHelper.recognizeSpeech(this.screen.currentPath + this.screen.pendingName.substring(0, this.screen.pendingName.length() - 4) + ".amr", (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()))).trim();
               }

               OcrScreen.fileConnection.release();
               if(HelloWorld.isBlankOrZero(sourceText)) {
                  HelloWorld.instance.showAlert(HelloWorld.instance.localize("Ошибка"), HelloWorld.instance.dataHelper.errorText, this.screen.resultForm);
               } else {
                  String toCode = (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex()));
                  String fromCode = (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex()));
                  String entry = this.screen.selectedEntry;
                  OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + entry, ".3gp", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.fromLanguageChoice.getString(this.screen.fromLanguageChoice.getSelectedIndex())) + ".txt"), 3);
                  if(!OcrScreen.fileConnection.exists()) {
                     OcrScreen.fileConnection.create();
                     OutputStream out = OcrScreen.fileConnection.openOutputStream();
                     out.write(sourceText.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileConnection.release();
                  OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + entry, ".3gp", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), 3);
                  String translated;
                  if(OcrScreen.fileConnection.exists()) {
                     InputStream in = OcrScreen.fileConnection.openInputStream();
                     byte[] data = new byte[(int)OcrScreen.fileConnection.fileSize()];
                     in.read(data);
                     in.close();
                     translated = StringUtils.decode(data, "UTF-8");
                  } else {
                     translated = HelloWorld.instance.translateWithHistory(sourceText, fromCode, toCode);
                  }

                  OcrScreen.fileConnection.release();
                  entry = this.screen.selectedEntry;
                  OcrScreen.fileConnection.open(StringUtils.replace(this.screen.currentPath + entry, ".3gp", "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt"), 3);
                  if(!OcrScreen.fileConnection.exists()) {
                     OcrScreen.fileConnection.create();
                     OutputStream out = OcrScreen.fileConnection.openOutputStream();
                     out.write(translated.getBytes("UTF-8"));
                     out.flush();
                     out.close();
                  }

                  OcrScreen.fileConnection.release();
                  this.screen.resultForm.append(HelloWorld.instance.localize("Обрабатываем...") + "\n");

                  try {
                     String fullText = translated;
                     String folderName = translated.trim();
                     if(folderName.length() == 0) {
                        if(HelloWorld.instance.lastInput.trim().length() == 0) {
                           return;
                        }

                        folderName = HelloWorld.instance.lastInput;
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
                     OcrScreen.fileConnection.open(this.screen.currentPath + folderName, 3);
                     if(OcrScreen.fileConnection.exists() && OcrScreen.fileConnection.isDirectory()) {
                        OcrScreen.fileConnection.release();
                        HelloWorld.instance.settings.prepareSpeech(translated, toCode);
                        HelloWorld.instance.settings.play();
                        if(HelloWorld.instance.settings.audioChunks != null && HelloWorld.instance.settings.audioChunks.length != 0) {
                           System.out.println("133");
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     } else {
                        OcrScreen.fileConnection.mkdir();
                        OcrScreen.fileConnection.release();
                        HelloWorld.instance.settings.prepareSpeech(translated, toCode);
                        HelloWorld.instance.settings.play();
                        if(HelloWorld.instance.settings.audioChunks != null && HelloWorld.instance.settings.audioChunks.length != 0) {
                           System.out.println("1334");

                           for(int i = 0; i < HelloWorld.instance.settings.audioChunks.length; ++i) {
                              if(HelloWorld.instance.settings.audioChunks[i].length != 0) {
                                 OcrScreen.fileConnection.open(this.screen.currentPath + folderName + "/" + i + "_" + fileName + ".mp3", 3);
                                 if(OcrScreen.fileConnection.exists()) {
                                    OcrScreen.fileConnection.delete();
                                 }

                                 OcrScreen.fileConnection.create();
                                 OutputStream out = OcrScreen.fileConnection.openOutputStream();
                                 out.write(HelloWorld.instance.settings.audioChunks[i]);
                                 out.flush();
                                 out.close();
                                 OcrScreen.fileConnection.release();
                              }
                           }

                           HelloWorld.instance.settings.audioChunks = null;
                        } else {
                           System.out.println("7777");
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     }

                     System.out.println("13");
                  } catch (Exception e) {
                     System.out.println(e.toString());
                  }

                  this.screen.resultForm.append(HelloWorld.instance.localize("Готово!") + "\n");
                  VideoPlayerCanvas videoCanvas = new VideoPlayerCanvas(sourceText, translated);
                  HelloWorld.instance.display.setCurrent(videoCanvas);
                  videoCanvas.startPlayback();
               }
            } catch (Exception e) {
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         } else if(HelloWorld.instance.fileHelper.speechMode == this.screen.translatorCommand) {
            try {
               AudioPlayer.saveSetting("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               String translated = this.screen.translateFile(this.screen.outputPath, "auto", (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())));
               StringCounter.charCount += translated.length();
               HelloWorld.instance.sourceField.setString(translated);
               HelloWorld.instance.outputField.setString(translated);
               HelloWorld.instance.display.setCurrent(HelloWorld.instance.translateForm);
               if(!HelloWorld.isBlankOrZero(translated)) {
                  OcrScreen.fileConnection.open(this.screen.outputPath + "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt", 3);
                  if(OcrScreen.fileConnection.exists()) {
                     OcrScreen.fileConnection.delete();
                  }

                  OcrScreen.fileConnection.create();
                  OutputStream out = OcrScreen.fileConnection.openOutputStream();
                  out.write(translated.getBytes("UTF-8"));
                  out.close();
                  OcrScreen.fileConnection.release();
               }
            } catch (Exception e) {
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         } else if(HelloWorld.instance.fileHelper.speechMode == this.screen.fileManagerCommand) {
            try {
               AudioPlayer.saveSetting("***to123", "" + this.screen.toLanguageChoice.getSelectedIndex());
               String translated = this.screen.translateFile(this.screen.outputPath, "auto", (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())));
               StringCounter.charCount += translated.length();
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               if(!HelloWorld.isBlankOrZero(translated)) {
                  OcrScreen.fileConnection.open(this.screen.outputPath + "_" + (String)HelloWorld.instance.getCountryCodes().get(this.screen.toLanguageChoice.getString(this.screen.toLanguageChoice.getSelectedIndex())) + ".txt", 3);
                  if(OcrScreen.fileConnection.exists()) {
                     OcrScreen.fileConnection.delete();
                  }

                  OcrScreen.fileConnection.create();
                  OutputStream out = OcrScreen.fileConnection.openOutputStream();
                  out.write(translated.getBytes("UTF-8"));
                  out.close();
                  OcrScreen.fileConnection.release();
               }
            } catch (Exception e) {
               HelloWorld.instance.display.setCurrent(this.screen.folderList);
               HelloWorld.instance.showAlert("", e.toString(), this.screen.folderList);
            }
         }

         if(HelloWorld.instance.fileHelper.speechMode == List.SELECT_COMMAND && HelloWorld.instance.fileHelper.translateHintItem == this.screen.folderList) {
            if(!this.screen.pendingName.endsWith("/") && !this.screen.pendingName.endsWith("..")) {
               if(HelloWorld.instance.fileHelper.translateForm != HelloWorld.instance.ocrForm) {
                  if(!StringUtils.toLowerCase(this.screen.pendingName).endsWith(".txt") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".doc") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".pdf") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".rtf") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".xls") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".ppt")) {
                     if(!StringUtils.toLowerCase(this.screen.pendingName).endsWith(".jpg") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".jpeg") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".gif") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".png") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".bmp") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".dcx") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".tif") && !StringUtils.toLowerCase(this.screen.pendingName).endsWith(".tiff")) {
                        if(StringUtils.toLowerCase(this.screen.pendingName).endsWith(".amr")) {
                           (new Thread(HelloWorld.instance.fileHelper)).start();
                        } else if(StringUtils.toLowerCase(this.screen.pendingName).endsWith(".3gp")) {
                           this.screen.outputPath = this.screen.currentPath + this.screen.pendingName;
                           this.screen.showVideoProcessForm();
                        }
                     } else {
                        this.screen.outputPath = this.screen.currentPath + this.screen.pendingName;
                        System.out.println(StringUtils.formatLog("100500 " + this.screen.outputPath));

                        try {
                           this.screen.resultForm = null;
                           this.screen.resultForm = new Form("ABBYY OCR SDK");
                           this.screen.resultForm.addCommand(this.screen.ocrCommand);
                           this.screen.resultForm.addCommand(this.screen.backCommand);
                           System.out.println(StringUtils.formatLog("100500 form created"));

                           try {
                              try {
                                 if(OcrScreen.fileConnection == null) {
                                    OcrScreen.fileConnection = FileAccessFactory.getInstance();
                                 }

                                 OcrScreen.fileConnection.open(this.screen.currentPath + this.screen.pendingName, 1);
                                 InputStream in = OcrScreen.fileConnection.openInputStream();
                                 byte[] data = new byte[(int)OcrScreen.fileConnection.fileSize()];
                                 in.read(data);
                                 in.close();
                                 OcrScreen.fileConnection.release();
                                 this.screen.snapshotImage = Image.createImage(data, 0, data.length);
                                 System.out.println(StringUtils.formatLog("100500 image created"));
                                 this.screen.resultForm.append(this.screen.snapshotImage);
                                 this.screen.resultForm.addCommand(OcrScreen.getCutCommand(this.screen));
                              } catch (Exception e) {
                                 ;
                              }

                              String languageText = this.screen.readResourceText("res/ocrlang.txt");
                              String[] lines = StringUtils.split(languageText, "\n");
                              System.out.println(StringUtils.formatLog("100500 list loaded"));
                              Vector languages = new Vector();
                              if(this.screen.languageCodes == null) {
                                 this.screen.languageCodes = new Hashtable();
                              }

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
                              String[] languageNames = new String[languages.size()];
                              languages.copyInto(languageNames);
                              languages.removeAllElements();
                              System.out.println(StringUtils.formatLog("100500 lang created"));
                              this.screen.languageChoice = new ChoiceGroup(HelloWorld.instance.localize("Язык на изображении/документе"), 4, languageNames, (Image[])null);
                              this.screen.resultForm.append(this.screen.languageChoice);
                              String[] countryNames = HelloWorld.instance.getSortedCountryNames();
                              Image[] flagImages = new Image[HelloWorld.instance.getSortedCountryNames().length];

                              for(int i = 0; i < flagImages.length; ++i) {
                                 try {
                                    flagImages[i] = Image.createImage("/countries/" + (String)HelloWorld.instance.getCountryCodes().get(countryNames[i]) + ".png");
                                 } catch (Exception e) {
                                    try {
                                       flagImages[i] = Image.createImage("/countries/" + "null" + ".png");
                                    } catch (Exception e1) {
                                       ;
                                    }
                                 }
                              }

                              System.out.println(StringUtils.formatLog("100500 type created"));
                              this.screen.textTypeChoice = new ChoiceGroup(HelloWorld.instance.localize("Тип текста"), 2, new String[]{"normal", "typewriter", "matrix", "index", "handprinted", "ocrA", "ocrB", "e13b", "cmc7", "gothic"}, (Image[])null);

                              Image helpImage;
                              try {
                                 helpImage = Image.createImage("/res/help.png");
                              } catch (Exception e) {
                                 helpImage = null;
                              }

                              this.screen.helpItem = new ImageItem(HelloWorld.instance.localize("Помощь") + "\n", helpImage, 3, (String)null, 2);
                              this.screen.helpItem.addCommand(this.screen.helpCommand);
                              this.screen.helpItem.setDefaultCommand(this.screen.helpCommand);
                              this.screen.resultForm.append(this.screen.helpItem);
                              this.screen.helpItem.setItemCommandListener(HelloWorld.instance.fileHelper);
                              this.screen.helpShown = false;
                              this.screen.helpTextItem = new StringItem("", "");
                              this.screen.resultForm.append(this.screen.helpTextItem);
                              this.screen.resultForm.append(this.screen.textTypeChoice);
                              System.out.println(StringUtils.formatLog("100500 restore created"));

                              try {
                                 if(AudioPlayer.hasSetting("***texttype")) {
                                    String[] savedFlags = StringUtils.split(AudioPlayer.loadSetting("***texttype"), ",");
                                    boolean[] typeFlags = new boolean[this.screen.textTypeChoice.size()];

                                    for(int i = 0; i < savedFlags.length; ++i) {
                                       if(savedFlags[i].equals("true")) {
                                          typeFlags[i] = true;
                                       }
                                    }

                                    this.screen.textTypeChoice.setSelectedFlags(typeFlags);
                                 }

                                 if(AudioPlayer.hasSetting("***cg123")) {
                                    int savedIndex = Integer.parseInt(AudioPlayer.loadSetting("***cg123"));
                                    boolean[] languageFlags = new boolean[this.screen.languageChoice.size()];
                                    languageFlags[savedIndex] = true;
                                    this.screen.languageChoice.setSelectedFlags(languageFlags);
                                 }
                              } catch (Exception e) {
                                 ;
                              }

                              this.screen.resultForm.setCommandListener(HelloWorld.instance.fileHelper);
                           } catch (Exception e) {
                              System.out.println(StringUtils.formatLog("100500 " + e.toString()));
                           }

                           HelloWorld.instance.display.setCurrent(this.screen.resultForm);
                        } catch (Exception e) {
                           HelloWorld.instance.display.setCurrent(this.screen.folderList);
                           return;
                        }
                     }
                  } else {
                     this.screen.outputPath = this.screen.currentPath + this.screen.pendingName;
                     this.screen.resultForm = null;
                     this.screen.resultForm = new Form("GoogleTranslate");
                     this.screen.resultForm.addCommand(this.screen.backCommand);
                     this.screen.resultForm.addCommand(this.screen.translatorCommand);
                     this.screen.resultForm.addCommand(this.screen.fileManagerCommand);
                     String[] countryNames = HelloWorld.instance.getSortedCountryNames();
                     Image[] flagImages = new Image[HelloWorld.instance.getSortedCountryNames().length];

                     for(int i = 0; i < flagImages.length; ++i) {
                        try {
                           flagImages[i] = Image.createImage("/countries/" + (String)HelloWorld.instance.getCountryCodes().get(countryNames[i]) + ".png");
                        } catch (Exception e) {
                           try {
                              flagImages[i] = Image.createImage("/countries/" + "null" + ".png");
                           } catch (Exception e1) {
                              ;
                           }
                        }
                     }

                     this.screen.toLanguageChoice = new ChoiceGroup(HelloWorld.instance.localize("На"), 4, countryNames, flagImages);

                     try {
                        if(AudioPlayer.hasSetting("***to123")) {
                           int savedIndex = Integer.parseInt(AudioPlayer.loadSetting("***to123"));
                           boolean[] toFlags = new boolean[this.screen.toLanguageChoice.size()];
                           toFlags[savedIndex] = true;
                           this.screen.toLanguageChoice.setSelectedFlags(toFlags);
                        }
                     } catch (Exception e) {
                        ;
                     }

                     this.screen.resultForm.append(this.screen.toLanguageChoice);
                     this.screen.resultForm.setCommandListener(HelloWorld.instance.fileHelper);
                     HelloWorld.instance.display.setCurrent(this.screen.resultForm);
                  }
               }
            } else {
               OcrScreen.navigateTo(this.screen, this.screen.pendingName);
               OcrScreen.refreshBrowser(this.screen);
            }
         }

         if(HelloWorld.instance.fileHelper.speechMode == this.screen.selectCommand && HelloWorld.instance.fileHelper.translateHintItem == this.screen.folderList) {
            if(this.screen.currentDisplayable == HelloWorld.instance.ocrForm) {
               if(!HelloWorld.isBlankOrZero(this.screen.currentPath)) {
                  try {
                     this.screen.currentPath = this.screen.currentPath + HelloWorld.instance.getAppProperty("MIDlet-Name") + "/";
                     OcrScreen.fileConnection.open(this.screen.currentPath, 3);
                     if(OcrScreen.fileConnection.exists() && OcrScreen.fileConnection.isDirectory()) {
                        OcrScreen.fileConnection.release();
                     } else {
                        OcrScreen.fileConnection.mkdir();
                        OcrScreen.fileConnection.release();
                     }
                  } catch (Exception e) {
                     ;
                  }
               }

               HelloWorld.instance.folderField.setString(this.screen.currentPath);
               AudioPlayer.saveSetting("***folder", this.screen.currentPath);
               HelloWorld.instance.display.setCurrent(this.screen.currentDisplayable);
               return;
            }

            HelloWorld.instance.display.setCurrent(this.screen.mainMenu);
         }

         if(HelloWorld.instance.fileHelper.speechMode == this.screen.selectCommand && HelloWorld.instance.fileHelper.translateHintItem == this.screen.mainMenu) {
            HelloWorld.instance.display.setCurrent(HelloWorld.instance.menuList);
         }

      }
   }
}
