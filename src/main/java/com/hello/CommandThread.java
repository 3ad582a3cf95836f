/*
 * Handles one user command on its own thread. run() reads the command and screen last recorded on
 * HelloWorld.hw.fb and tests them against a chain of if-blocks, most of which end in return. The
 * blocks share state in two places: fields of the OcrScreen passed in (currentPath, selectedEntry,
 * outputFileName, resultForm and the language pickers), and the static OcrScreen.fileAccess
 * connection, which each step opens, uses and closes before the next open. Picking a file in the
 * list builds a form for its type, such as text, office document, image, .amr audio or .3gp video,
 * and the commands on that form select later blocks to run OCR, speech recognition, translation,
 * speech output or playback. Results are cached as .txt and .mp3 files named after the source plus
 * a language suffix, and chosen indexes are saved as records so the pickers come back set.
 */
package com.hello;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

import unnamed.OcrClient;
import unnamed.FileAccessFactory;
import unnamed.LanguageQuery;
import unnamed.StringUtils;
import unnamed.TtsPlayer;
import unnamed.BinaryBitmap;
import unnamed.HybridBinarizer;
import unnamed.ImageLuminanceSource;
import unnamed.QrReader;
import unnamed.ReaderException;
import unnamed.Result;

/**
 * Each instance keeps nothing of its own beyond the screen reference. Which command to handle is
 * read from HelloWorld.hw.fb when run() starts, not passed in, so that field decides what the
 * thread does.
 */
final class CommandThread
extends Thread
{
  /**
   * The screen whose forms, pickers, paths and cached objects each branch reads and replaces; only
   * the reference is stored, so changes made here are seen by every other holder of the same
   * object.
   */
  private final OcrScreen screen;
  
  /**
   * Stores the reference only; no form, picker or connection is built until run().
   */
  CommandThread(OcrScreen screen)
  {
    this.screen = screen;
  }
  
  /**
   * Dispatch is by identity: each test compares HelloWorld.hw.fb.lastCommand, and for some
   * commands also lastDisplayable, with stored Command or Displayable objects using ==, so a
   * command rebuilt as a new object no longer matches. The QR, back and return branches do not
   * return, so control goes on through the tests after them.
   */
  public final void run()
  {
    // Back from the file list while the settings form is current picks currentPath as the work
    // folder. A folder named after the MIDlet-Name property is created there if missing, and its
    // path is stored in workfolder and in the "***folder" record.
    if ((HelloWorld.hw.fb.lastCommand == this.screen.returnToStartCommand) && (HelloWorld.hw.fb.lastDisplayable == this.screen.fileList)) {
      // When the screen's saved currentDisplay is anything other than HelloWorld.hw.resultForm,
      // Back only returns to the media list and no folder is chosen or created.
      if (this.screen.currentDisplay != HelloWorld.hw.resultForm)
      {
        HelloWorld.hw.setCurrent(this.screen.mediaList);
        return;
      }
      try
      {
        try
        {
          // Example: with currentPath "/e:/" and a MIDlet-Name of "App", the folder path is
          // "/e:/App/"; the same string is built again for workfolder and for the record.
          OcrScreen.fileAccess.open(new StringBuffer(String.valueOf(this.screen.currentPath)).append(HelloWorld.hw.getAppProperty("MIDlet-Name")).append("/").toString(), Connector.READ_WRITE);
          // An existing directory is left alone, otherwise mkdir makes it. A failure anywhere in
          // this inner try skips the workfolder and record updates but still reaches the reset and
          // display switch below.
          if ((OcrScreen.fileAccess.exists()) && (OcrScreen.fileAccess.isDirectory())) {
            OcrScreen.fileAccess.close();
          } else {
            OcrScreen.fileAccess.mkdir();
          }
          HelloWorld.hw.workfolder.setString(new StringBuffer(String.valueOf(this.screen.currentPath)).append(HelloWorld.hw.getAppProperty("MIDlet-Name")).append("/").toString());
          TtsPlayer.instance.writeRecord("***folder", new StringBuffer(String.valueOf(this.screen.currentPath)).append(HelloWorld.hw.getAppProperty("MIDlet-Name")).append("/").toString());
        }
        catch (Exception ignored) {}
        // Reset to the root so the next browse starts at the top rather than in the folder just
        // picked.
        this.screen.currentPath = "/";
        HelloWorld.hw.setCurrent(this.screen.currentDisplay);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // No return on success or on a QR miss, so later commands are still checked. Only
    // ReaderException, a picture without a readable QR code, is caught here.
    if ((HelloWorld.hw.fb.lastCommand == this.screen.qrCommand) && (HelloWorld.hw.fb.lastDisplayable == this.screen.resultForm)) {
      try
      {
        // Decoding works on snapshotImage, the picture last loaded for the OCR form; decoded text
        // goes into the start field and the translate form is shown.
        ImageLuminanceSource source = new ImageLuminanceSource(this.screen, this.screen.snapshotImage);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = new QrReader().decode(bitmap);
        HelloWorld.hw.start.setString(result.getText());
        HelloWorld.hw.setCurrent(HelloWorld.hw.translateForm);
      }
      catch (ReaderException notFound)
      {
        HelloWorld.hw.alert("", "Not QR", this.screen.resultForm);
      }
    }
    // Back from the media list leads to the main menu.
    if ((HelloWorld.hw.fb.lastCommand == this.screen.returnToStartCommand) && (HelloWorld.hw.fb.lastDisplayable == this.screen.mediaList))
    {
      HelloWorld.hw.setCurrent(HelloWorld.hw.menu);
      return;
    }
    if ((HelloWorld.hw.fb.lastCommand == List.SELECT_COMMAND) && (HelloWorld.hw.fb.lastDisplayable == this.screen.mediaList))
    {
      int selectedIndex;
      // Index 0 browses files from the root and index 1 opens the camera; any other index does
      // nothing but still returns.
      if ((selectedIndex = this.screen.mediaList.getSelectedIndex()) == 0)
      {
        // currentPath and the working directory are both reset before refreshFileList, so the list
        // is filled with root entries.
        this.screen.currentPath = "/";
        this.screen.changeDirectory("/");
        this.screen.refreshFileList();
        HelloWorld.hw.setCurrent(this.screen.fileList);
      }
      if (selectedIndex == 1) {
        this.screen.showCamera();
      }
      return;
    }
    if (HelloWorld.hw.fb.lastCommand == this.screen.startCommand) {
      try
      {
        // The audio is looked for next to the selected file under the same base name: the last
        // four characters are cut and ".mp3" added, so "/e:/rec.amr" gives "/e:/rec.mp3".
        String path = new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString();
        String audioPath = path.substring(0, path.length() - 4) + ".mp3";
        // Speech output is stopped first so only this player sounds.
        TtsPlayer.instance.stopPlayback();
        this.screen.player = Manager.createPlayer(new StringBuffer("file://").append(audioPath).toString());
        // realize, prefetch and start follow the MMAPI player states in order; the listener is
        // added before start so it receives the start and end events of this playback.
        this.screen.player.realize();
        this.screen.player.prefetch();
        this.screen.player.addPlayerListener(HelloWorld.hw.fb);
        this.screen.player.start();
        VolumeControl volumeControl = (VolumeControl)this.screen.player.getControl("VolumeControl");
        // 100 is the top of the VolumeControl 0 to 100 scale.
        volumeControl.setLevel(100);
        return;
      }
      catch (Exception e)
      {
        // Any failure while creating or starting the player, such as a missing .mp3, is logged and
        // shown as an alert over resultForm; there is no return, so the remaining tests still run.
        unnamed.Translator.logMessage(new StringBuffer("player2 ").append(e.toString()).toString());
        HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Не удалось запустить аудио"), this.screen.resultForm);
      }
    }
    if ((HelloWorld.hw.fb.lastCommand == this.screen.trimCommand) && (HelloWorld.hw.fb.lastDisplayable == this.screen.resultForm)) {
      try
      {
        // Shows a CursorPad built over the current snapshotImage; if building it throws, the error
        // text is appended to resultForm and the remaining tests run.
        this.screen.mediaPreview = new CursorPad(this.screen, this.screen.snapshotImage);
        HelloWorld.hw.setCurrent(this.screen.mediaPreview);
        return;
      }
      catch (Exception e)
      {
        this.screen.resultForm.append(new StringBuffer(String.valueOf(e.toString())).append("\n").toString());
      }
    }
    // This and the next branch only switch the display and do not return.
    if (HelloWorld.hw.fb.lastCommand == this.screen.backCommand) {
      HelloWorld.hw.setCurrent(this.screen.mediaList);
    }
    if (HelloWorld.hw.fb.lastCommand == this.screen.returnCommand)
    {
      // Dropping the textLines reference before gc lets its contents be collected before the file
      // list is shown again.
      this.screen.textLines = null;
      System.gc();
      HelloWorld.hw.setCurrent(this.screen.fileList);
    }
    if (HelloWorld.hw.fb.lastCommand == this.screen.reverseTranslateCommand) {
      try
      {
        // Swapping by index lines up only because both pickers are built from the same sortedKeys
        // list.
        int toIndex = this.screen.toLanguage.getSelectedIndex();
        int fromIndex = this.screen.fromLanguage.getSelectedIndex();
        this.screen.fromLanguage.setSelectedIndex(toIndex, true);
        this.screen.toLanguage.setSelectedIndex(fromIndex, true);
        HelloWorld.hw.setCurrent(this.screen.resultForm);
        return;
      }
      catch (Exception e)
      {
        // A picker that was never built is null here; the resulting error is printed with the
        // class name and the thread ends.
        HelloWorld.hw.print(new StringBuffer(String.valueOf(getClass().getName())).append(":").append(e.toString()).toString());
        return;
      }
    }
    if (HelloWorld.hw.fb.lastCommand == this.screen.processAllCommand)
    {
      this.screen.resultForm.setCommandListener(HelloWorld.hw.fb);
      // The client is made once per screen and then reused, so an application id or password
      // changed in settings later does not reach the existing client.
      if (this.screen.ocrTaskClient == null)
      {
        this.screen.ocrTaskClient = new OcrClient();
        this.screen.ocrTaskClient.applicationId = HelloWorld.hw.abbyyLogin.getString();
        this.screen.ocrTaskClient.password = HelloWorld.hw.abbyyKey.getString();
      }
      LanguageQuery query = new LanguageQuery();
      // The shown language name is mapped back to the code read from res/ocrlang.txt; a name
      // missing from languageMap gives null.
      query.setLanguage((String)this.screen.languageMap.get(this.screen.languageChoice.getString(this.screen.languageChoice.getSelectedIndex())));
      String textTypes = "";
      String typeFlags = "";
      // textTypeChoice is always built with ten fixed entries, so typeFlags always gets ten
      // entries and the trailing-comma strip below never sees an empty string.
      boolean[] selectedTypes = new boolean[this.screen.textTypeChoice.size()];
      this.screen.textTypeChoice.getSelectedFlags(selectedTypes);
      // Each position adds one "true," or "false," to typeFlags, and ticked positions also add
      // their name to textTypes; ticking normal and gothic gives textTypes "normal,gothic," and
      // typeFlags with "true," first, eight "false," and "true," last.
      for (int i = 0; i < selectedTypes.length; i++) {
        if (selectedTypes[i])
        {
          typeFlags = new StringBuffer(String.valueOf(typeFlags)).append("true,").toString();
          textTypes = new StringBuffer(String.valueOf(textTypes)).append(this.screen.textTypeChoice.getString(i)).append(",").toString();
        }
        else
        {
          typeFlags = new StringBuffer(String.valueOf(typeFlags)).append("false,").toString();
        }
      }
      // With nothing ticked the request falls back to "normal", while the saved flags stay all
      // false, so the form reopens with nothing ticked.
      if (textTypes.equals("")) {
        textTypes = "normal,";
      }
      // Both strip the trailing comma, so "normal,gothic," becomes "normal,gothic".
      String textTypeList = textTypes.substring(0, textTypes.length() - 1);
      String flagList = typeFlags.substring(0, typeFlags.length() - 1);
      // Saved as one flag per position and read back by position.
      TtsPlayer.instance.writeRecord("***texttype", flagList);
      query.setTextType(textTypeList);
      try
      {
        // A fresh status item is appended on every run, so repeated runs leave several status
        // lines on the form.
        this.screen.statusItem = new StringItem("", "");
        this.screen.resultForm.append(this.screen.statusItem);
        this.screen.statusItem.setText(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Выгрузка..."))).append("\n").toString());
        // The image sent is outputFileName, the full path stored when the picture was picked in
        // the file list.
        unnamed.OcrTask task = this.screen.ocrTaskClient.process(this.screen.outputFileName, query);
        // outputFileName is set only from names that end in an image extension, so a '.' is
        // always present. For example, "/e:/scan.jpg" gives the result file "/e:/scan.txt".
        this.screen.waitForOcrTask(task, new StringBuffer(String.valueOf(this.screen.outputFileName.substring(0, this.screen.outputFileName.lastIndexOf('.')))).append(".txt").toString());
        // The OCR language index is saved only after waitForOcrTask returns without throwing.
        TtsPlayer.instance.writeRecord("***cg123", new StringBuffer("").append(this.screen.languageChoice.getSelectedIndex()).toString());
        // If waitForOcrTask left an alert on screen, stop here so the translate form does not replace
        // it.
        if (HelloWorld.hw.display.getCurrent() == HelloWorld.hw.alertBox) {
          return;
        }
        // The recognized text is taken from the client after waiting and placed in the start field
        // of the translate form.
        HelloWorld.hw.start.setString(this.screen.ocrTaskClient.getResultText());
        HelloWorld.hw.setCurrent(HelloWorld.hw.translateForm);
        return;
      }
      catch (Exception e)
      {
        // Errors during upload or waiting are appended to resultForm as text; the form stays on
        // screen.
        this.screen.resultForm.append(e.toString());
        return;
      }
    }
    // Audio path for a picked .amr file: recognize speech or reuse a cached transcript, translate
    // or reuse a cached translation, then synthesize and save speech. Cache names replace ".amr"
    // in the full path with "_" plus the mapped language value, so "/e:/rec.amr" with from "en"
    // and to "ru" gives "/e:/rec_en.txt", "/e:/rec_ru.txt" and "/e:/rec_ru.mp3".
    if (HelloWorld.hw.fb.lastCommand == this.screen.processCommand) {
      try
      {
        int selectedIndex = this.screen.fileList.getSelectedIndex();
        this.screen.selectedEntry = this.screen.fileList.getString(selectedIndex);
        // The chosen language indexes are saved before any work starts, so the pickers come back
        // with them even if this run fails.
        TtsPlayer.instance.writeRecord("***from123", new StringBuffer("").append(this.screen.fromLanguage.getSelectedIndex()).toString());
        TtsPlayer.instance.writeRecord("***to123", new StringBuffer("").append(this.screen.toLanguage.getSelectedIndex()).toString());
        this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Обрабатываем..."))).append("\n").toString());
        OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".amr", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
        String text;
        // If the _from.txt transcript exists, its bytes are decoded as UTF-8 and recognition is
        // skipped.
        if (!OcrScreen.fileAccess.exists())
        {
          // Recognition runs on the original audio path; the trimmed result is judged by
          // reallyNull below.
          text = unnamed.VoiceRecorder.instance.recognizeFile(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), (String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()))).trim();
        }
        else
        {
          InputStream in = OcrScreen.fileAccess.openInputStream();
          byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
          in.read(data);
          in.close();
          text = StringUtils.decode(data, "UTF-8");
        }
        OcrScreen.fileAccess.close();
        // An empty or missing transcript skips translation and shows the recognizer's status in an
        // alert that stays until dismissed.
        if (!HelloWorld.reallyNull(text))
        {
          this.screen.resultForm.append(new StringBuffer(String.valueOf(text)).append("\n").toString());
          String toLang = (String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()));
          String fromLang = (String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()));
          this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("\u041fe\u0440\u0435\u0432\u043e\u0434\u0438\u043c..."))).append("\n").toString());
          // The transcript cache is written only when absent, so a recognized text is stored once
          // and later runs read it back.
          OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".amr", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
          if (!OcrScreen.fileAccess.exists())
          {
            OcrScreen.fileAccess.create();
            OutputStream out = OcrScreen.fileAccess.openOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
          }
          OcrScreen.fileAccess.close();
          // Same pattern for the translation: an existing _to.txt file is read instead of calling
          // translate.
          OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".amr", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
          String translated;
          if (!OcrScreen.fileAccess.exists())
          {
            translated = HelloWorld.hw.translate(text, fromLang, toLang);
          }
          else
          {
            InputStream in = OcrScreen.fileAccess.openInputStream();
            byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
            in.read(data);
            in.close();
            translated = StringUtils.decode(data, "UTF-8");
          }
          OcrScreen.fileAccess.close();
          // From here paths are built from selectedName instead of the picked list entry, so they
          // match the earlier paths only when the two names are equal.
          this.screen.selectedEntry = this.screen.selectedName;
          OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".amr", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
          if (!OcrScreen.fileAccess.exists())
          {
            OcrScreen.fileAccess.create();
            OutputStream out = OcrScreen.fileAccess.openOutputStream();
            out.write(translated.getBytes("UTF-8"));
            out.close();
          }
          OcrScreen.fileAccess.close();
          this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Обрабатываем..."))).append("\n").toString());
          try
          {
            String speechText = translated;
            if (translated.length() > 32) {
              new StringBuffer(String.valueOf(speechText.substring(0, 32))).append(".mp3").toString();
            }
            // synthesize and startPlayback report problems through TtsPlayer.instance.status; a
            // non-blank status after either step ends the run with an alert over the file list,
            // and no .mp3 is written.
            TtsPlayer.instance.synthesize(translated, toLang);
            if (!OcrScreen.isBlank(TtsPlayer.instance.status))
            {
              HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), this.screen.fileList);
              return;
            }
            TtsPlayer.instance.startPlayback();
            if (!OcrScreen.isBlank(TtsPlayer.instance.status))
            {
              System.out.println("7777");
              HelloWorld.hw.setCurrent(this.screen.fileList);
              if (!OcrScreen.isBlank(TtsPlayer.instance.status)) {
                HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), this.screen.fileList);
                return;
              }
              HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Невозможно сказать"), this.screen.fileList);
              return;
            }
            // The speech file is always rewritten: an existing _to.mp3 is deleted and refilled
            // from the player's audioBuffer.
            OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".amr", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".mp3").toString()), Connector.READ_WRITE);
            if (OcrScreen.fileAccess.exists()) {
              OcrScreen.fileAccess.delete();
            }
            OcrScreen.fileAccess.create();
            OutputStream out = OcrScreen.fileAccess.openOutputStream();
            out.write(TtsPlayer.instance.audioBuffer.toByteArray());
            out.close();
            OcrScreen.fileAccess.close();
            this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Готово!"))).append("\n").toString());
          }
          catch (Exception ignored) {}
        }
        else
        {
          HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(unnamed.VoiceRecorder.instance.status), this.screen.resultForm, Alert.FOREVER);
        }
        // Reached after success and after the empty-transcript alert alike.
        HelloWorld.hw.setCurrent(this.screen.fileList);
        return;
      }
      catch (Exception e)
      {
        // Errors before the speech step, such as a failed file open, return to the file list with
        // the exception text as the alert.
        HelloWorld.hw.setCurrent(this.screen.fileList);
        HelloWorld.hw.alert("", e.toString(), this.screen.fileList);
        return;
      }
    }
    // Video path for a picked .3gp file: convertAmr must succeed first, then speech is recognized
    // from the same path with ".3gp" replaced by ".amr", so "/e:/clip.3gp" is read as
    // "/e:/clip.amr" and its transcript cached as "/e:/clip_en.txt".
    if (HelloWorld.hw.fb.lastCommand == this.screen.processVideoCommand) {
      try
      {
        int selectedIndex = this.screen.fileList.getSelectedIndex();
        this.screen.selectedEntry = this.screen.fileList.getString(selectedIndex);
        TtsPlayer.instance.writeRecord("***from123", new StringBuffer("").append(this.screen.fromLanguage.getSelectedIndex()).toString());
        TtsPlayer.instance.writeRecord("***to123", new StringBuffer("").append(this.screen.toLanguage.getSelectedIndex()).toString());
        this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Обрабатываем видео..."))).append("\n").toString());
        // A false result from convertAmr ends the run with an alert over the file list.
        if (!this.screen.convertAmr(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString()))
        {
          HelloWorld.hw.setCurrent(this.screen.fileList);
          HelloWorld.hw.alert("", HelloWorld.hw.locale("Не удалось извлечь звук"), this.screen.fileList);
          return;
        }
        this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Обрабатываем звук..."))).append("\n").toString());
        OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".3gp", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
        String text;
        if (!OcrScreen.fileAccess.exists())
        {
          // The connection is closed while recognizing and opened again afterwards to create the
          // cache file, which only a recognized text gets, so that a failed run is tried again.
          OcrScreen.fileAccess.close();
          text = unnamed.VoiceRecorder.instance.recognizeFile(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".3gp", ".amr"), (String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex())));
          OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), ".3gp", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
          // reallyNull decides here and below whether the text counts as a result.
          if (!HelloWorld.reallyNull(text))
          {
            System.out.println(OcrScreen.fileAccess.create());
            OutputStream out = OcrScreen.fileAccess.openOutputStream();
            System.out.println(new StringBuffer("os ").append(out == null).toString());
            out.write(text.getBytes("UTF-8"));
            out.close();
          }
        }
        else
        {
          InputStream in = OcrScreen.fileAccess.openInputStream();
          byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
          in.read(data);
          in.close();
          text = StringUtils.decode(data, "UTF-8");
        }
        OcrScreen.fileAccess.close();
        if (!HelloWorld.reallyNull(text))
        {
          String toLang = (String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()));
          String fromLang = (String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()));
          // Paths from here use selectedName rather than the picked entry; they match the paths
          // checked above only when the two names are equal.
          String baseName = this.screen.selectedName;
          OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(baseName).toString(), ".3gp", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.fromLanguage.getString(this.screen.fromLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
          if (!OcrScreen.fileAccess.exists())
          {
            OcrScreen.fileAccess.create();
            OutputStream out = OcrScreen.fileAccess.openOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
          }
          OcrScreen.fileAccess.close();
          OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(baseName).toString(), ".3gp", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
          String translated;
          if (!OcrScreen.fileAccess.exists())
          {
            translated = HelloWorld.hw.translate(text, fromLang, toLang);
          }
          else
          {
            InputStream in = OcrScreen.fileAccess.openInputStream();
            byte[] data = new byte[(int)OcrScreen.fileAccess.fileSize()];
            in.read(data);
            in.close();
            translated = StringUtils.decode(data, "UTF-8");
          }
          OcrScreen.fileAccess.close();
          String targetName = this.screen.selectedName;
          OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(targetName).toString(), ".3gp", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".txt").toString()), Connector.READ_WRITE);
          if (!OcrScreen.fileAccess.exists())
          {
            OcrScreen.fileAccess.create();
            OutputStream out = OcrScreen.fileAccess.openOutputStream();
            out.write(translated.getBytes("UTF-8"));
            out.close();
          }
          OcrScreen.fileAccess.close();
          this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Обрабатываем..."))).append("\n").toString());
          try
          {
            // The speech file is built only when missing; unlike the audio path, an existing
            // _to.mp3 is kept as is. The connection is closed and reopened on the same path before
            // create.
            OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(targetName).toString(), ".3gp", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".mp3").toString()), Connector.READ_WRITE);
            if (!OcrScreen.fileAccess.exists())
            {
              OcrScreen.fileAccess.close();
              OcrScreen.fileAccess.open(StringUtils.replace(new StringBuffer(String.valueOf(this.screen.currentPath)).append(targetName).toString(), ".3gp", new StringBuffer("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".mp3").toString()), Connector.READ_WRITE);
              OcrScreen.fileAccess.create();
              OutputStream out = OcrScreen.fileAccess.openOutputStream();
              String fullText = translated;
              // The loop takes the pieces off fullText, so translated keeps the whole text for
              // VideoCanvas below.
              if (translated.length() > 100)
              {
                // speech is requested in pieces of at most 100 characters, cut at a space where possible
                while (fullText.length() > 100)
                {
                  // lastIndexOf(' ', 100) finds the last space at or before index 100. A cut of 0
                  // or -1, meaning no space or only the leading space left by the previous cut,
                  // falls back to a hard cut at 100, which keeps every piece non-empty and the
                  // loop moving. A 250-character text with spaces at 95 and 190 is sent as pieces
                  // of 95, 95 and 60 characters, the later two starting with the space.
                  int cut = fullText.lastIndexOf(' ', 100);
                  if (cut <= 0) {
                    cut = 100;
                  }
                  String chunk = fullText.substring(0, cut);
                  fullText = fullText.substring(chunk.length(), fullText.length());
                  byte[] audio;
                  // A null download skips that piece, so the file holds the audio of the pieces
                  // that came back, joined end to end.
                  if ((audio = TtsPlayer.instance.downloadSpeech(chunk, (String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex())))) != null) {
                    out.write(audio);
                  }
                }
                // The remainder left by the loop, at most 100 characters, is sent last.
                byte[] audio;
                if ((audio = TtsPlayer.instance.downloadSpeech(fullText, (String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex())))) != null) {
                  out.write(audio);
                }
              }
              else
              {
                byte[] audio;
                if ((audio = TtsPlayer.instance.downloadSpeech(fullText, (String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex())))) != null) {
                  out.write(audio);
                }
              }
              out.close();
            }
            OcrScreen.fileAccess.close();
          }
          catch (Exception e)
          {
            // Speech errors are only printed; the run still reports done and plays the video with
            // the text.
            System.out.println(new StringBuffer(String.valueOf(getClass().getName())).append(":").append(e.toString()).toString());
          }
          this.screen.resultForm.append(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Готово!"))).append("\n").toString());
          VideoCanvas canvas = new VideoCanvas(translated);
          HelloWorld.hw.setCurrent(canvas);
          canvas.playVideo();
          return;
        }
        // Reached when no transcript was recognized; the recognizer's status is shown over
        // resultForm.
        HelloWorld.hw.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(unnamed.VoiceRecorder.instance.status), this.screen.resultForm);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        HelloWorld.hw.setCurrent(this.screen.fileList);
        HelloWorld.hw.alert("", e.toString(), this.screen.fileList);
        return;
      }
    }
    // languagesShown works as a two-press toggle. The first press builds the language pickers and
    // hides the speak command, and the second press runs translateTextFile. The speak command does
    // the same in reverse.
    if (HelloWorld.hw.fb.lastCommand == HelloWorld.hw.translate)
    {
      if (this.screen.languagesShown)
      {
        this.screen.languagesShown = false;
        this.screen.translateTextFile();
        return;
      }
      this.screen.languagesShown = true;
      this.screen.resultForm.removeCommand(this.screen.speakCommand);
      // Flag images are looked up as "/countries/" plus the upper-cased mapped value plus ".png",
      // so a name mapped to "en" loads "/countries/EN.png".
      String[] sortedKeys = HelloWorld.hw.getSortedKeys();
      // Missing flag images stay null, which ChoiceGroup accepts.
      Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];
      for (int i = 0; i < flags.length; i++) {
        try
        {
          flags[i] = HelloWorld.hw.loadimage(new StringBuffer("/countries/").append(((String)HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase()).append(".png").toString());
        }
        catch (Exception ignored) {}
      }
      this.screen.toLanguage = new ChoiceGroup(HelloWorld.hw.locale("На"), ChoiceGroup.POPUP, sortedKeys, flags);
      // The target picker starts on the entry for "en", then a saved "***to123" index overrides
      // it.
      this.screen.toLanguage.setSelectedIndex(HelloWorld.hw.pos("en"), true);
      try
      {
        if (TtsPlayer.hasRecord("***to123"))
        {
          // A POPUP group takes a flag array with exactly one true entry. A saved index outside
          // the list or a non-number throws, and the catch keeps the default selection.
          int index = Integer.parseInt(TtsPlayer.readRecord("***to123"));
          boolean[] selection = new boolean[this.screen.toLanguage.size()];
          selection[index] = true;
          this.screen.toLanguage.setSelectedFlags(selection);
        }
      }
      catch (Exception ignored) {}
      // The source picker has no default of its own and takes the saved "***from123" index if
      // there is one.
      this.screen.fromLanguage = new ChoiceGroup(HelloWorld.hw.locale("C"), ChoiceGroup.POPUP, sortedKeys, flags);
      try
      {
        if (TtsPlayer.hasRecord("***from123"))
        {
          int index = Integer.parseInt(TtsPlayer.readRecord("***from123"));
          boolean[] selection = new boolean[this.screen.fromLanguage.size()];
          selection[index] = true;
          this.screen.fromLanguage.setSelectedFlags(selection);
        }
      }
      catch (Exception ignored) {}
      this.screen.resultForm.append(this.screen.fromLanguage);
      this.screen.resultForm.append(this.screen.toLanguage);
      this.screen.resultForm.setCommandListener(HelloWorld.hw.fb);
      HelloWorld.hw.setCurrent(this.screen.resultForm);
    }
    if (HelloWorld.hw.fb.lastCommand == this.screen.speakCommand)
    {
      if (this.screen.languagesShown)
      {
        this.screen.languagesShown = false;
        this.screen.textToSpeech();
        return;
      }
      this.screen.languagesShown = true;
      this.screen.resultForm.removeCommand(HelloWorld.hw.translate);
      String[] sortedKeys = HelloWorld.hw.getSortedKeys();
      Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];
      for (int i = 0; i < flags.length; i++) {
        try
        {
          flags[i] = HelloWorld.hw.loadimage(new StringBuffer("/countries/").append(((String)HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase()).append(".png").toString());
        }
        catch (Exception ignored) {}
      }
      // Only the source language is asked for, restored from the same "***from123" record that the
      // audio and video branches write.
      this.screen.fromLanguage = new ChoiceGroup(HelloWorld.hw.locale("Язык текста"), ChoiceGroup.POPUP, sortedKeys, flags);
      try
      {
        if (TtsPlayer.hasRecord("***from123"))
        {
          int index = Integer.parseInt(TtsPlayer.readRecord("***from123"));
          boolean[] selection = new boolean[this.screen.fromLanguage.size()];
          selection[index] = true;
          this.screen.fromLanguage.setSelectedFlags(selection);
        }
      }
      catch (Exception ignored) {}
      this.screen.resultForm.append(this.screen.fromLanguage);
      HelloWorld.hw.setCurrent(this.screen.resultForm);
    }
    // Translates the picked office document with "ru" as the fixed source language, saves the
    // result and shows it. The saved path is appended to the full name, so "/e:/a.pdf" with target
    // "en" gives "/e:/a.pdf_en.txt", and an existing file there is replaced.
    if (HelloWorld.hw.fb.lastCommand == this.screen.translatorCommand) {
      try
      {
        TtsPlayer.instance.writeRecord("***to123", new StringBuffer("").append(this.screen.toLanguage.getSelectedIndex()).toString());
        String translated = this.screen.translateFile(this.screen.outputFileName, "ru", (String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex())));
        // Each result's length is added to the running total kept in Translator.charsTranslated.
        unnamed.Translator.charsTranslated += translated.length();
        if (!HelloWorld.reallyNull(translated))
        {
          OcrScreen.fileAccess.open(new StringBuffer(String.valueOf(this.screen.outputFileName)).append("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".txt").toString(), Connector.READ_WRITE);
          if (OcrScreen.fileAccess.exists()) {
            OcrScreen.fileAccess.delete();
          }
          OcrScreen.fileAccess.create();
          OutputStream out = OcrScreen.fileAccess.openOutputStream();
          out.write(translated.getBytes("UTF-8"));
          out.close();
          OcrScreen.fileAccess.close();
        }
        // The shown text is cut to the start field's maximum size, while the saved file keeps the
        // whole translation.
        if (translated.length() > HelloWorld.hw.start.getMaxSize()) {
          translated = translated.substring(0, HelloWorld.hw.start.getMaxSize());
        }
        HelloWorld.hw.start.setString(translated);
        HelloWorld.hw.destination.setString(translated);
        HelloWorld.hw.setCurrent(HelloWorld.hw.translateForm);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        HelloWorld.hw.setCurrent(this.screen.fileList);
        HelloWorld.hw.alert("", e.toString(), this.screen.fileList);
        return;
      }
    }
    // Same translation and save as above, but the file list is shown before saving and the text is
    // not displayed.
    if (HelloWorld.hw.fb.lastCommand == this.screen.fileManagerCommand) {
      try
      {
        TtsPlayer.instance.writeRecord("***to123", new StringBuffer("").append(this.screen.toLanguage.getSelectedIndex()).toString());
        String translated = this.screen.translateFile(this.screen.outputFileName, "ru", (String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex())));
        unnamed.Translator.charsTranslated += translated.length();
        HelloWorld.hw.setCurrent(this.screen.fileList);
        if (!HelloWorld.reallyNull(translated))
        {
          OcrScreen.fileAccess.open(new StringBuffer(String.valueOf(this.screen.outputFileName)).append("_").append((String)HelloWorld.hw.getList().get(this.screen.toLanguage.getString(this.screen.toLanguage.getSelectedIndex()))).append(".txt").toString(), Connector.READ_WRITE);
          if (OcrScreen.fileAccess.exists()) {
            OcrScreen.fileAccess.delete();
          }
          OcrScreen.fileAccess.create();
          OutputStream out = OcrScreen.fileAccess.openOutputStream();
          out.write(translated.getBytes("UTF-8"));
          out.close();
          OcrScreen.fileAccess.close();
        }
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        HelloWorld.hw.setCurrent(this.screen.fileList);
        HelloWorld.hw.alert("", e.toString(), this.screen.fileList);
        return;
      }
    }
    // Entries ending in "/" or ".." are folders and are entered; any other entry is opened by its
    // extension, compared in lower case.
    if ((HelloWorld.hw.fb.lastCommand == List.SELECT_COMMAND) && (HelloWorld.hw.fb.lastDisplayable == this.screen.fileList))
    {
      int selectedIndex = this.screen.fileList.getSelectedIndex();
      this.screen.selectedEntry = this.screen.fileList.getString(selectedIndex);
      if ((!this.screen.selectedEntry.endsWith("/")) && (!this.screen.selectedEntry.endsWith("..")))
      {
        // Files open only when fb.currentDisplay is not HelloWorld.hw.resultForm; otherwise
        // picking a file does nothing here.
        if (HelloWorld.hw.fb.currentDisplay != HelloWorld.hw.resultForm)
        {
          if (!this.screen.enabled)
          {
            // -2 is the value of Alert.FOREVER, so the notice stays until dismissed.
            HelloWorld.hw.alert("", HelloWorld.hw.locale("Недоступно в бесплатной версии"), this.screen.fileList, -2);
            return;
          }
          if (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".txt"))
          {
            // Each file type gets a new Form, so items and commands from an earlier file are not
            // carried over.
            this.screen.resultForm = null;
            this.screen.resultForm = new Form("TextProcessor");
            this.screen.resultForm.addCommand(this.screen.returnCommand);
            this.screen.resultForm.addCommand(this.screen.speakCommand);
            this.screen.resultForm.addCommand(HelloWorld.hw.translate);
            this.screen.resultForm.setCommandListener(HelloWorld.hw.fb);
            this.screen.resultForm.append(this.screen.selectedEntry);
            HelloWorld.hw.setCurrent(this.screen.resultForm);
            return;
          }
          if ((StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".doc")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".pdf")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".rtf")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".xls")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".ppt")))
          {
            // outputFileName keeps the full document path for translateFile and for naming the
            // saved translation.
            this.screen.outputFileName = new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString();
            this.screen.resultForm = null;
            this.screen.resultForm = new Form("DocTranslate");
            this.screen.resultForm.addCommand(this.screen.returnCommand);
            this.screen.resultForm.addCommand(this.screen.translatorCommand);
            this.screen.resultForm.addCommand(this.screen.fileManagerCommand);
            String[] sortedKeys = HelloWorld.hw.getSortedKeys();
            Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];
            for (int i = 0; i < flags.length; i++) {
              try
              {
                flags[i] = HelloWorld.hw.loadimage(new StringBuffer("/countries/").append(((String)HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase()).append(".png").toString());
              }
              catch (Exception ignored) {}
            }
            this.screen.toLanguage = new ChoiceGroup(HelloWorld.hw.locale("На"), ChoiceGroup.POPUP, sortedKeys, flags);
            this.screen.toLanguage.setSelectedIndex(HelloWorld.hw.pos("en"), true);
            try
            {
              if (TtsPlayer.hasRecord("***to123"))
              {
                int index = Integer.parseInt(TtsPlayer.readRecord("***to123"));
                boolean[] selection = new boolean[this.screen.toLanguage.size()];
                selection[index] = true;
                this.screen.toLanguage.setSelectedFlags(selection);
              }
            }
            catch (Exception ignored) {}
            this.screen.resultForm.append(this.screen.toLanguage);
            this.screen.resultForm.setCommandListener(HelloWorld.hw.fb);
            HelloWorld.hw.setCurrent(this.screen.resultForm);
            return;
          }
          if ((StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".jpg")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".jpeg")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".gif")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".png")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".bmp")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".dcx")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".tif")) || (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".tiff")))
          {
            // For images outputFileName is the path later sent for OCR and used to name the .txt
            // result.
            this.screen.outputFileName = new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString();
            try
            {
              this.screen.resultForm = null;
              this.screen.resultForm = new Form("ABBYY OCR SDK");
              this.screen.resultForm.addCommand(this.screen.qrCommand);
              this.screen.resultForm.addCommand(this.screen.processAllCommand);
              this.screen.resultForm.addCommand(this.screen.returnCommand);
              try
              {
                try
                {
                  // The connection is created lazily here, and this image path opens it with READ
                  // instead of READ_WRITE because it only reads.
                  if (OcrScreen.fileAccess == null) {
                    OcrScreen.fileAccess = FileAccessFactory.getInstance();
                  }
                  OcrScreen.fileAccess.open(new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString(), Connector.READ);
                  InputStream in = OcrScreen.fileAccess.openInputStream();
                  // The whole file is read into one array sized from fileSize before the image is
                  // decoded.
                  byte[] imageData = new byte[(int)OcrScreen.fileAccess.fileSize()];
                  in.read(imageData);
                  in.close();
                  OcrScreen.fileAccess.close();
                  // If loading fails, the form is shown without the picture, the back-to-form
                  // command or the QR command. snapshotImage then keeps whatever it held before.
                  this.screen.snapshotImage = Image.createImage(imageData, 0, imageData.length);
                  this.screen.resultForm.append(this.screen.snapshotImage);
                  this.screen.resultForm.addCommand(this.screen.trimCommand);
                }
                catch (Exception ignored) {
                  this.screen.resultForm.removeCommand(this.screen.qrCommand);
                }
                // Each line of res/ocrlang.txt is split at its first space: the trimmed part after
                // it is shown and mapped to the part before it, so a line "en English" shows
                // "English" and maps it to "en". Lines without a space are skipped, and
                // languageMap is cleared first so names from an earlier visit do not remain.
                String[] lines = StringUtils.split(this.screen.readResourceText("res/ocrlang.txt"), "\n");
                Vector languageNames = new Vector();
                if (this.screen.languageMap == null) {
                  this.screen.languageMap = new Hashtable();
                }
                this.screen.languageMap.clear();
                for (int i = 0; i < lines.length; i++)
                {
                  int space;
                  if ((space = lines[i].indexOf(" ")) != -1)
                  {
                    languageNames.addElement(lines[i].substring(space, lines[i].length()).trim());
                    this.screen.languageMap.put(lines[i].substring(space, lines[i].length()).trim(), lines[i].substring(0, space).trim());
                  }
                }
                String[] languages = new String[languageNames.size()];
                languageNames.copyInto(languages);
                languageNames.removeAllElements();
                this.screen.languageChoice = new ChoiceGroup(HelloWorld.hw.locale("Язык на изображении/документе"), ChoiceGroup.POPUP, languages, null);
                this.screen.resultForm.append(this.screen.languageChoice);
                String[] sortedKeys = HelloWorld.hw.getSortedKeys();
                Image[] flags = new Image[HelloWorld.hw.getSortedKeys().length];
                for (int i = 0; i < flags.length; i++) {
                  try
                  {
                    flags[i] = HelloWorld.hw.loadimage(new StringBuffer("/countries/").append(((String)HelloWorld.hw.getList().get(sortedKeys[i])).toUpperCase()).append(".png").toString());
                  }
                  catch (Exception ignored) {}
                }
                // Several text types can be ticked at once.
                this.screen.textTypeChoice = new ChoiceGroup(HelloWorld.hw.locale("Тип текста"), ChoiceGroup.MULTIPLE, new String[] { "normal", "typewriter", "matrix", "index", "handprinted", "ocrA", "ocrB", "e13b", "cmc7", "gothic" }, null);
                // A missing help image leaves helpImage null, and the button is shown with its
                // label only.
                Image helpImage = null;
                try
                {
                  helpImage = Image.createImage("/res/help.png");
                }
                catch (Exception ignored) {}
                // Pressing the button fires okCommand through the shared listener.
                this.screen.helpItem = new ImageItem(new StringBuffer(String.valueOf(HelloWorld.hw.locale("Помощь"))).append("\n").toString(), helpImage, ImageItem.LAYOUT_CENTER, null, ImageItem.BUTTON);
                this.screen.helpItem.setDefaultCommand(this.screen.okCommand);
                this.screen.helpItem.addCommand(this.screen.okCommand);
                this.screen.resultForm.append(this.screen.helpItem);
                this.screen.helpItem.setItemCommandListener(HelloWorld.hw.fb);
                // Each new form starts with textTypesShown false and an empty textTypeInfo item
                // placed above the type list.
                this.screen.textTypesShown = false;
                this.screen.textTypeInfo = new StringItem("", "");
                this.screen.resultForm.append(this.screen.textTypeInfo);
                this.screen.resultForm.append(this.screen.textTypeChoice);
                try
                {
                  if (TtsPlayer.hasRecord("***texttype"))
                  {
                    // Flags are restored by position, matching how the OCR branch writes them.
                    // Both restores share one try, so a bad text-type record also skips the
                    // language restore below.
                    String[] savedFlags = StringUtils.split(TtsPlayer.readRecord("***texttype"), ",");
                    boolean[] selection = new boolean[this.screen.textTypeChoice.size()];
                    for (int i = 0; i < savedFlags.length; i++) {
                      if (savedFlags[i].equals("true")) {
                        selection[i] = true;
                      }
                    }
                    this.screen.textTypeChoice.setSelectedFlags(selection);
                  }
                  if (TtsPlayer.hasRecord("***cg123"))
                  {
                    // The saved OCR language index is applied like the other pickers; an index
                    // outside the list is ignored through the catch.
                    int index = Integer.parseInt(TtsPlayer.readRecord("***cg123"));
                    boolean[] selection = new boolean[this.screen.languageChoice.size()];
                    selection[index] = true;
                    this.screen.languageChoice.setSelectedFlags(selection);
                  }
                }
                catch (Exception ignored) {}
                this.screen.resultForm.setCommandListener(HelloWorld.hw.fb);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              // The form is shown even if building its items failed part way.
              HelloWorld.hw.setCurrent(this.screen.resultForm);
              return;
            }
            catch (Exception e)
            {
              // Only a failure outside the inner try returns to the file list instead.
              HelloWorld.hw.setCurrent(this.screen.fileList);
              return;
            }
          }
          if (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".amr"))
          {
            // An .amr pick starts a new thread on HelloWorld.hw.fb and returns at once.
            new Thread(HelloWorld.hw.fb).start();
            return;
          }
          if (StringUtils.toLowerCase(this.screen.selectedEntry).endsWith(".3gp"))
          {
            // The full .3gp path is stored in outputFileName before handing over to showVideoForm.
            this.screen.outputFileName = new StringBuffer(String.valueOf(this.screen.currentPath)).append(this.screen.selectedEntry).toString();
            this.screen.showVideoForm();
            return;
          }
        }
      }
      else
      {
        // Folder entries, including "..", are passed to changeDirectory as listed and the list is
        // refilled; the display is not switched.
        this.screen.changeDirectory(this.screen.selectedEntry);
        this.screen.refreshFileList();
      }
    }
  }
}
