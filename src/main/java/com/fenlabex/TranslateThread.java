package com.fenlabex;

import unnamed.TtsPlayer;
import unnamed.Translator;

final class TranslateThread extends Thread {
  private final HelloWorld world;

  TranslateThread(HelloWorld world) {
    this.world = world;
  }

	public final void run() {
    boolean flags[];
    // Both extra items are cleared before any check, so an empty or rejected request still leaves
    // them blank.
    world.alternativesItem.setText("");
    world.variantsItem.setText("");
    world.sourceText = world.start.getString().trim();
    if(HelloWorld.reallyNull(world.sourceText)) return;
    // If a run is already in progress, this one returns without touching busy or translating.
    if(world.busy) return;
    world.busy = true;
    world.beep();
    // Both languages are found by using the selected entry's label as a key into getList().
    String to = (String)world.getList().get(world.toList.getItem(world.toList.getSelectedIndex()));
    String from = (String)world.getList().get(world.fromList.getItem(world.fromList.getSelectedIndex()));
    try {
      // Links go to translatedPageLink and enable toBrowser. Other text removes that command.
      if((world.sourceText.startsWith("http://"))||(world.sourceText.startsWith("https://"))){
        world.resultText = world.translatedPageLink(world.sourceText, from, to);
        world.destination.setString(world.resultText);
        world.speechForm.addCommand(world.toBrowser);
  		} else {
        world.speechForm.removeCommand(world.toBrowser);
        world.resultText = world.translate(world.sourceText, from, to);
        // alternativesItem shows alternatives and meanings joined by >>, with the marker kept on
        // the side that has text. For example, meanings "x" alone gives ">>x".
        if(!HelloWorld.reallyNull(Translator.alternatives)||!HelloWorld.reallyNull(Translator.meanings)){
          if(!HelloWorld.reallyNull(Translator.alternatives)&&!HelloWorld.reallyNull(Translator.meanings)){
            world.alternativesItem.setText(Translator.alternatives+">>"+Translator.meanings);
          } else if(!HelloWorld.reallyNull(Translator.alternatives)){
            world.alternativesItem.setText(Translator.alternatives+">>");
          } else if(!HelloWorld.reallyNull(Translator.meanings)){
            world.alternativesItem.setText(">>"+Translator.meanings);
          }
        }
        if(!HelloWorld.reallyNull(Translator.suggestionText)){
          world.variantsItem.setText(HelloWorld.hw.locale("Еще варианты")+":\n"+Translator.suggestionText);
        }
        world.destination.setString(world.resultText);
        world.setCurrent(world.speechForm);
        String shrinked;
        {
          // getSelectedFlags fills the two-element array. When the second entry of interactiveList
          // is selected, the result is spoken in the target language.
          flags = new boolean[] {world.interactiveList.isSelected(0), world.interactiveList.isSelected(1)};
          world.interactiveList.getSelectedFlags(flags);
          if(flags[1]){
            if(world.resultText.length()>0){
              // Uses the same variant-list stripping as the speech item: the numbered list and the
              // line that introduces it are cut before synthesis.
              shrinked = world.resultText;
              {
                // drop the numbered variant list and the line that introduces it
                if(shrinked.indexOf(":\n1.")!=-1){
                  shrinked = shrinked.trim();
                  int i0 = shrinked.indexOf(":\n1.");
                  if(i0!=-1)
                    shrinked = shrinked.substring(0, i0);
                  shrinked = shrinked.trim();
                  i0 = shrinked.lastIndexOf('\n');
                  if(i0!=-1)
                    shrinked = shrinked.substring(0, i0);
                  shrinked = shrinked.trim();
                }
              }
              TtsPlayer.instance.synthesize(shrinked, (String)world.getList().get(world.toList.getItem(world.toList.getSelectedIndex())));
              if(HelloWorld.reallyNull(TtsPlayer.instance.status)){
                TtsPlayer.instance.startPlayback();
                if(!HelloWorld.reallyNull(TtsPlayer.instance.status))
                  world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), world.speechForm);
              } else {
                if(!HelloWorld.reallyNull(TtsPlayer.instance.status))
                  world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), world.speechForm);
                else
                  world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Невозможно сказать"), world.speechForm);
              }
            } else {
              world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Нечего озвучивать"), world.speechForm);
            }
          }
        }
        if(!HelloWorld.reallyNull(world.resultText)){
          // The QR code is sized to half the form width.
          world.qrCodeItem.setContent(world.encode(world.resultText, world.speechForm.getWidth()/2));
        }
  		}
		} catch (Exception e) {
      // Any exception clears the translation and shows a warning on speechForm. busy is still
      // reset below.
      world.destination.setString("");
			HelloWorld.hw.alert(HelloWorld.hw.locale("Внимание"), HelloWorld.hw.locale("Текст был помещен в оперативную память"), world.speechForm);
		}
    if(!world.sourceText.startsWith("http://")){
      world.fb.runLoggedSteps();
    }
    world.busy = false;
    world.translating = false;
	}

}
