package com.fenlabex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// Listener of the javax TextBox that shows the console log for copying.
final class BackCommandListener implements CommandListener {
	private final CommandThread owner;

	BackCommandListener(CommandThread owner) {
		this.owner = owner;
	}

	/**
	 * Only backToPrevious is handled, and it returns to returnScreen. Other commands are ignored.
	 */
	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == CommandThread.getOwner(this.owner).backToPrevious) {
			CommandThread.getOwner(this.owner).setCurrent(CommandThread.getOwner(this.owner).returnScreen);
		}
	}
}
