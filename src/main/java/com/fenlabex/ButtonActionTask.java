/*
 * Runs the action for a select command on one of five items. It picks the action by comparing the
 * shared HelloWorld.hw command and current item with fields of world. The record icon and the
 * record button each toggle a recording flag: the first press swaps in a stop-record item and
 * starts VoiceRecorder capture, and the second press swaps the item back, stops, and runs
 * recognition. The examples item toggles between appending usage examples from Translator and
 * rebuilding speechForm. The speech item speaks speakField through TtsPlayer. Recorder and player
 * failures arrive through their status strings, which are checked after each call.
 */
package com.fenlabex;

import javax.microedition.lcdui.Item;

import unnamed.IconTextItem;
import unnamed.TtsPlayer;
import unnamed.Translator;
import unnamed.VoiceRecorder;

/**
 * Keeps only the HelloWorld it acts on. Everything else is read when run executes, from world and
 * from the static HelloWorld.hw.
 */
final class ButtonActionTask implements Runnable {
  private final HelloWorld world;

  ButtonActionTask(HelloWorld world) {
    this.world = world;
  }

  @Override
  public final void run() {
    // Serves as the loop index for the examples rows and as the scratch index while stripping the
    // variant list.
    int i0;
    // Every branch needs CMD_SELECT, and the identity of the current item picks the branch. Any
    // other command or item does nothing.
    if((HelloWorld.hw.command == world.CMD_SELECT)&&(HelloWorld.hw.currentItem == world.awardImage)){
      try {
        // Any failure of the platform request is swallowed, so nothing is shown if the page cannot
        // be opened.
        world.platformRequest("http://apps.opera.com/awards/");
      } catch(Exception e) {}
    } else if((HelloWorld.hw.command == world.CMD_SELECT)&&(HelloWorld.hw.currentItem == world.recordIcon)){
      // The flag is flipped first, so true here means this press starts a recording and false
      // means it stops one.
      world.recording = !world.recording;
      if(world.recording){
        world.print("Запись...");
        // The command is taken off both the old icon and the form before the icon is replaced, so
        // CMD_SELECT ends up only on the new item.
        world.recordIcon.removeCommand(world.CMD_SELECT);
        world.speechForm.removeCommand(world.CMD_SELECT);
        world.recordIcon = null;
        javax.microedition.lcdui.Image image;
        try{
          // If the image fails to load, image is null and the item is built without a picture.
          image = world.loadLargeImage("/res/wait.png");
        } catch(Exception e){
          world.print(getClass().getName()+":"+e.toString());
          image = null;
        }
        // The new item gets the same command, default command and listener as the old one. Without
        // the listener set to HelloWorld.hw, presses on it would not be reported there.
        world.recordIcon = new IconTextItem(HelloWorld.hw.locale("Закончить запись"), image, 17, Item.HYPERLINK);
        world.recordIcon.addCommand(world.CMD_SELECT);
        world.recordIcon.setDefaultCommand(world.CMD_SELECT);
        world.recordIcon.listener = HelloWorld.hw;
        world.speechForm.setItem(2, world.recordIcon);
        world.setCurrent(world.speechForm);
        world.alert(HelloWorld.hw.locale("Закончить запись"),world.speechForm);
        // Each recording goes to a new file under the work folder, named from the current time in
        // milliseconds with an .amr suffix.
        VoiceRecorder.instance.filePath = world.workfolder.getString()+System.currentTimeMillis()+".amr";
        VoiceRecorder.instance.fileMode = world.dolog;
        VoiceRecorder.instance.startCapture();
        // time and recordStart both take the start moment. A zero in both means no recording is
        // running, and every failure path restores that zero.
        world.time = world.recordStart = System.currentTimeMillis();
        // A non-empty status after startCapture means capture failed. The times are reset, the
        // message is shown, recording is stopped and endRecording is called. There is no return,
        // so execution falls through to the beep below.
        if(!HelloWorld.reallyNull(VoiceRecorder.instance.status)){
          world.time = world.recordStart = 0;
          world.beep();
          world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), world.speechForm);
          VoiceRecorder.instance.stopRecording();
          world.endRecording();
        }
        world.beep();
      } else {
        // This is the stop path. The icon goes back to the start-record image before recognition
        // begins.
        world.print("Обрабатываем...");
        javax.microedition.lcdui.Image image;
        try{
          image = world.loadLargeImage("/res/speech.png");
        } catch(Exception e){
          image = null;
        }
        world.recordIcon.removeCommand(world.CMD_SELECT);
        world.speechForm.removeCommand(world.CMD_SELECT);
        world.recordIcon = null;
        world.recordIcon = new IconTextItem(HelloWorld.hw.locale("Начать запись"), image, 17, Item.HYPERLINK);
        world.recordIcon.addCommand(world.CMD_SELECT);
        world.recordIcon.setDefaultCommand(world.CMD_SELECT);
        world.recordIcon.listener = HelloWorld.hw;
        world.speechForm.setItem(2, world.recordIcon);
        world.setCurrent(world.speechForm);
        world.time = world.recordStart = 0;
        VoiceRecorder.instance.stopRecording();
        world.alert("", HelloWorld.hw.locale("Идет обработка"), world.speechForm, 0);
        world.beep();
        // The label of the selected source-language entry is used as the key into getList() to get
        // the language value passed to recognition.
        int i1 = world.fromList.getSelectedIndex();
        String language = (String) world.getList().get(world.fromList.getItem(i1));
        String recognized = VoiceRecorder.instance.recognizeRecording(language);
        // A recognition failure shows up in status, not in the return value. The early return
        // means no translation starts.
        if(!HelloWorld.reallyNull(VoiceRecorder.instance.status)){
          world.time = world.recordStart = 0;
          world.beep();
          world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), world.speechForm);
          world.endRecording();
          return;
        }
        world.beep();
        // The trimmed text is stored back into recognized inside the condition. Only non-empty
        // text is put into start and translated through runTranslation.
        if(!HelloWorld.reallyNull(recognized = recognized.trim())){
          world.start.setString(recognized);
          HelloWorld.runTranslation(world);
        }
        world.print("Ожидание...");
        world.setCurrent(world.speechForm);
      }
    } else if((HelloWorld.hw.command == world.CMD_SELECT)&&(HelloWorld.hw.currentItem == world.recordButton)){
      world.print("item pressed2 \n");
      world.recording = !world.recording;
      // Follows the same start sequence as the record icon, but works on recordScreen and reports
      // progress through recordStatus.
      if(world.recording){
        world.recordStatus.setText(HelloWorld.hw.locale("Запись")+"...");
        world.recordButton.removeCommand(world.CMD_SELECT);
        world.recordScreen.removeCommand(world.CMD_SELECT);
        world.recordButton = null;
        javax.microedition.lcdui.Image image;
        try{
          image = world.loadLargeImage("/res/wait.png");
        } catch(Exception e){
          world.print(getClass().getName()+":"+e.toString());
          image = null;
        }
        world.recordButton = new IconTextItem(HelloWorld.hw.locale("Закончить запись"), image, 17, Item.HYPERLINK);
        world.recordButton.addCommand(world.CMD_SELECT);
        world.recordButton.setDefaultCommand(world.CMD_SELECT);
        world.recordButton.listener = HelloWorld.hw;
        // The old button is the second-to-last item, so size()-2 replaces it in place; recordScreen
        // needs at least two items.
        world.recordScreen.setItem(world.recordScreen.size()-2, world.recordButton);
        world.setCurrent(world.recordScreen);
        world.alert(HelloWorld.hw.locale("Закончить запись"),world.recordScreen);
        VoiceRecorder.instance.filePath = world.workfolder.getString()+System.currentTimeMillis()+".amr";
        VoiceRecorder.instance.fileMode = world.dolog;
        VoiceRecorder.instance.startCapture();
        world.time = world.recordStart = System.currentTimeMillis();
        if(!HelloWorld.reallyNull(VoiceRecorder.instance.status)){
          world.time = world.recordStart = 0;
          world.beep();
          world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), world.recordScreen);
          VoiceRecorder.instance.stopRecording();
          world.endRecording();
          // Unlike the record icon path, a failed start returns here, so the second beep is
          // skipped.
          return;
        }
        world.beep();
      } else {
        world.recordStatus.setText(HelloWorld.hw.locale("Обрабатываем")+"...");
        world.recordButton.removeCommand(world.CMD_SELECT);
        world.recordScreen.removeCommand(world.CMD_SELECT);
        world.recordButton = null;
        javax.microedition.lcdui.Image image;
        try{
          image = world.loadLargeImage("/res/speech.png");
        } catch(Exception e){
          image = null;
        }
        world.recordButton = new IconTextItem(HelloWorld.hw.locale("Начать запись"), image, 17, Item.HYPERLINK);
        world.recordButton.addCommand(world.CMD_SELECT);
        world.recordButton.setDefaultCommand(world.CMD_SELECT);
        world.recordButton.listener = HelloWorld.hw;
        world.recordScreen.setItem(world.recordScreen.size()-2, world.recordButton);
        world.setCurrent(world.recordScreen);
        world.time = world.recordStart = 0;
        VoiceRecorder.instance.stopRecording();
        world.beep();
        world.alert("", HelloWorld.hw.locale("Идет обработка"), world.recordScreen, 0);
        // This branch takes its language from recordLanguageList, not fromList.
        int i1 = world.recordLanguageList.getSelectedIndex();
        String language = (String) world.getList().get(world.recordLanguageList.getItem(i1));
        String recognized = VoiceRecorder.instance.recognizeRecording(language);
        recognized = recognized.trim();
        if(!HelloWorld.reallyNull(VoiceRecorder.instance.status)){
          world.time = world.recordStart = 0;
          world.beep();
          world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(VoiceRecorder.instance.status), world.recordScreen);
          // On failure stopRecording is called again, and recordStatus is reset to the waiting
          // text before endRecording.
          VoiceRecorder.instance.stopRecording();
          world.recordStatus.setText(HelloWorld.hw.locale("Ожидание")+"...");
          world.endRecording();
          return;
        }
        world.beep();
        // The result only fills recognizedField. No translation is started here.
        if(!HelloWorld.reallyNull(recognized)){
          world.recognizedField.setString(recognized);
        }
        world.recordStatus.setText(HelloWorld.hw.locale("Ожидание")+"...");
        world.setCurrent(world.recordScreen);
      }
    } else if((HelloWorld.hw.command == world.CMD_SELECT)&&(HelloWorld.hw.currentItem == world.examplesItem)){
      // When examplesShown becomes true, examples are appended to the form. When it becomes false,
      // the form is rebuilt without them.
      world.examplesShown = !world.examplesShown;
      if(world.examplesShown){
        // Both the source text and the translation must be non-empty. Otherwise the flag is reset,
        // so the next press tries again instead of rebuilding the form.
        if(HelloWorld.reallyNull(world.start.getString())||(HelloWorld.reallyNull(world.destination.getString()))){
          world.alert("", HelloWorld.hw.locale("Нечего искать"), world.speechForm);
          world.examplesShown = false;
          return;
        }
        world.alert("", HelloWorld.hw.locale("Идет обработка"), world.speechForm, 0);
        Translator.fetchExamples(world.start.getString(), world.destination.getString());
        // Each row needs at least four strings. row[0] is shown after >> and row[3] after <<, then
        // a blank line. For example, the row {a,b,c,d} appends ">> a", "<< d" and an empty line.
        for(i0 = 0; i0 < Translator.exampleRows.size(); i0++){
          String row[] = ((String[])Translator.exampleRows.elementAt(i0));
          world.speechForm.append(">> "+row[0]+"\n");
          world.speechForm.append("<< "+row[3]+"\n");
          world.speechForm.append("\n");
        }
        world.setCurrent(world.speechForm);
        // With no rows, nothing was appended. The flag is reset so the next press fetches again
        // rather than clearing the form.
        if(Translator.exampleRows.size()==0){
          world.alert("", HelloWorld.hw.locale("Не удалось найти примеры употребления"), world.speechForm, 0);
          world.examplesShown = false;
        }
      } else {
        // In this order the prompt string is item 0, interactiveList is 1 and recordIcon is 2,
        // which matches the setItem(2, ...) used when the icon is replaced.
        world.speechForm.deleteAll();
        world.speechForm.append(HelloWorld.hw.locale("Чтобы узнать возможности, введите символ ")+"'!'");
        world.speechForm.append(world.interactiveList);
        world.speechForm.append(world.recordIcon);
        world.speechForm.append(world.fromList);
        world.speechForm.append(world.toList);
        world.speechForm.append(world.start);
        world.speechForm.append(world.alternativesItem);
        world.speechForm.append(world.destination);
        world.speechForm.append(world.variantsItem);
        world.speechForm.append(world.qrCodeItem);
        world.speechForm.append(world.examplesItem);
        world.setCurrent(world.speechForm);
      }
    } else if((HelloWorld.hw.command == world.CMD_SELECT)&&(HelloWorld.hw.currentItem == world.speechItem)){
      // Trimmed text from speakField is spoken. Empty text only raises an alert.
      String text = world.speakField.getString();
      text = text.trim();
      if(text.length()>0){
        world.alert("", HelloWorld.hw.locale("Идет обработка"), world.speakForm, 0);
        try{
          // The stripping works on a copy. If it throws, text keeps the trimmed original.
          String shrinked = text;
          {
            // drop the numbered variant list and the line that introduces it
            if(shrinked.indexOf(":\n1.")!=-1){
              shrinked = shrinked.trim();
              // For "hi\nVariants:\n1. a\n2. b", cutting at ":\n1." leaves "hi\nVariants", and
              // cutting at the last newline leaves "hi". If the introducing line is the only line,
              // no newline is found and that line stays.
              i0 = shrinked.indexOf(":\n1.");
              if(i0!=-1)
                shrinked = shrinked.substring(0, i0);
              shrinked = shrinked.trim();
              i0 = shrinked.lastIndexOf('\n');
              if(i0!=-1)
                shrinked = shrinked.substring(0, i0);
              shrinked = shrinked.trim();
            }
          }
          text = shrinked;
        } catch(Exception e){System.out.println("* "+e.toString());}
        // ms times the synthesize call for the log line that follows it.
        long ms = System.currentTimeMillis();
        world.print("process.... ");
        // The target language comes from speakLanguageList.
        TtsPlayer.instance.synthesize(text, (String)world.getList().get(world.speakLanguageList.getItem(world.speakLanguageList.getSelectedIndex())));
        world.print("processed.... "+(System.currentTimeMillis()-ms));
        // An empty status after synthesize means the audio is ready. Playback then starts, and its
        // own status is checked separately.
        if(HelloWorld.reallyNull(TtsPlayer.instance.status)){
          world.beep();
          TtsPlayer.instance.startPlayback();
          world.setCurrent(world.speakForm);
          if(!HelloWorld.reallyNull(TtsPlayer.instance.status))
            world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), world.speakForm);
          // fb.runLoggedSteps runs only after a synthesis that reported no status.
          world.fb.runLoggedSteps();
        } else {
          if(!HelloWorld.reallyNull(TtsPlayer.instance.status))
            world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), world.speakForm);
          else
            world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Невозможно сказать"), world.speakForm);
        }
      } else {
        world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Нечего озвучивать"), world.speakForm);
      }
    }
  }
}
