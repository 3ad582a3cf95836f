/*
 * Speaks the text in the destination field: empty text gets an alert, otherwise a progress alert
 * is shown, a trailing numbered list is cut off, and TtsPlayer synthesizes the rest in the
 * language picked in toLangGroup. After synthesis the status decides the outcome. When
 * reallyNull(status) is true the device beeps, playback starts, the translation form returns and
 * outputs are saved; otherwise the status or a fallback message is shown. All state is reached
 * through CommandHandler.getOwner, and every exception is swallowed.
 */
package com.hello;

import javax.microedition.lcdui.Alert;

import unnamed.TtsPlayer;

final class SpeakTask implements Runnable { private final CommandHandler owner;

  SpeakTask(CommandHandler handler) {
    this.owner = handler;
  }

  public final void run() {
    try {
      String s = CommandHandler.getOwner(this.owner).destination.getString().trim();
      if (s.length() > 0) {
        CommandHandler.getOwner(this.owner).alert("", HelloWorld.hw.locale("Идет обработка"), CommandHandler.getOwner(this.owner).translateForm, Alert.FOREVER);

        try {
          // Keep only the text before a numbered list and drop its heading line
          if (s.indexOf(":\n1.") != -1)
          {
            s = s.trim();

            int index = s.indexOf(":\n1.");
            if (index != -1) {
              s = s.substring(0, index);
            }
            // Example: "Intro\nList:\n1. a" is cut to "Intro\nList" and then to "Intro", so the
            // heading line before the list is dropped as well.
            index = (s = s.trim()).lastIndexOf('\n');
            if (index != -1) {
              s = s.substring(0, index);
            }

            s = s.trim();
          }
        }
        catch (Exception e) {
          System.out.println("* " + e.toString());
        }
        long startTime = System.currentTimeMillis();
        CommandHandler.getOwner(this.owner).print("process.... ");
        // The selected language name is turned into the value getList() holds for it before it is
        // passed to synthesize.
        TtsPlayer.instance.synthesize(s, (String)CommandHandler.getOwner(this.owner).getList().get(CommandHandler.getOwner(this.owner).toLangGroup.getString(CommandHandler.getOwner(this.owner).toLangGroup.getSelectedIndex())));

        CommandHandler.getOwner(this.owner).print(new StringBuffer().append("processed.... ").append(System.currentTimeMillis() - startTime).toString());
        CommandHandler.getOwner(this.owner).print(new StringBuffer().append("'").append(TtsPlayer.instance.status).append("'").toString());
        if (HelloWorld.reallyNull(TtsPlayer.instance.status)) {
          CommandHandler.getOwner(this.owner).beep();
          TtsPlayer.instance.startPlayback();
          CommandHandler.getOwner(this.owner).setCurrent(CommandHandler.getOwner(this.owner).translateForm);
          // Status is checked again after startPlayback, so a problem that arises during playback
          // is still reported.
          if (!HelloWorld.reallyNull(TtsPlayer.instance.status))
            CommandHandler.getOwner(this.owner).alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), CommandHandler.getOwner(this.owner).translateForm);
          CommandHandler.getOwner(this.owner).fb.saveAllOutputs();
        }
        else if (!HelloWorld.reallyNull(TtsPlayer.instance.status))
          CommandHandler.getOwner(this.owner).alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), CommandHandler.getOwner(this.owner).translateForm);
        else
          CommandHandler.getOwner(this.owner).alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Невозможно сказать"), CommandHandler.getOwner(this.owner).translateForm);
      }
      else {
        CommandHandler.getOwner(this.owner).alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Нечего озвучивать"), CommandHandler.getOwner(this.owner).translateForm);
      }
    }
    catch (Exception e) {
    }
  }
}
