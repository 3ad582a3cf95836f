package com.fenlabex;

import unnamed.TtsPlayer;

// Speaks the translation of the translator form.
final class ProcessTask implements Runnable {
	private final CommandThread owner;

	ProcessTask(CommandThread owner) {
		this.owner = owner;
	}

	/**
	 * Speaks destination in the toList language and plays it, then saves the outputs. Any
	 * exception ends the task silently.
	 */
	public final void run() {
		try {
			HelloWorld world = CommandThread.getOwner(this.owner);
			String s = world.destination.getString().trim();
			if (s.length() == 0) {
				world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale("Нечего озвучивать"), world.speechForm);
				return;
			}
			world.alert("", HelloWorld.hw.locale("Идет обработка"), world.speechForm, -2);
			// Keep only the text before a numbered list of variants and drop its heading line
			int index = s.indexOf(":\n1.");
			if (index != -1) {
				s = s.substring(0, index).trim();
				index = s.lastIndexOf('\n');
				if (index != -1)
					s = s.substring(0, index).trim();
			}
			TtsPlayer.instance.synthesize(s, (String) world.getList().get(world.toList.getItem(world.toList.getSelectedIndex())));
			if (HelloWorld.reallyNull(TtsPlayer.instance.status)) {
				world.beep();
				TtsPlayer.instance.startPlayback();
				world.setCurrent(world.speechForm);
				if (!HelloWorld.reallyNull(TtsPlayer.instance.status))
					world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), world.speechForm);
				world.fb.runLoggedSteps();
			} else
				world.alert(HelloWorld.hw.locale(""), HelloWorld.hw.locale(TtsPlayer.instance.status), world.speechForm);
		} catch (Exception e) {
		}
	}
}
