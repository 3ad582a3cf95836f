/*
 * Stand-in for a part of the host: MicroEmulator 2.0.4's DisplayableImplUI, placed ahead of the
 * emulator on the class path (stubs/device is compiled into target/classes). It keeps a screen's
 * commands by priority and rebuilds the emulator's command menu when the screen is shown or its
 * commands change, as the emulator's own does, but one thread at a time: the emulator rebuilt the
 * menu from the MIDlet's thread (addCommand) and from its event thread (showNotify) at once, which
 * broke the menu list and ended its event thread.
 */
package org.microemu.device.impl.ui;

import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;

public class DisplayableImplUI implements DisplayableUI {

	protected Displayable displayable;

	private Vector commands = new Vector();

	protected DisplayableImplUI(Displayable displayable) {
		this.displayable = displayable;
	}

	public void addCommandUI(CommandUI cmd) {
		synchronized (CommandManager.class) {
			if (commands.contains(cmd)) {
				return;
			}
			int i = 0;
			while (i < commands.size()
					&& cmd.getCommand().getPriority() >= ((CommandUI) commands.elementAt(i)).getCommand().getPriority()) {
				i++;
			}
			commands.insertElementAt(cmd, i);
		}
		if (displayable.isShown()) {
			updateCommands();
		}
	}

	public void removeCommandUI(CommandUI cmd) {
		synchronized (CommandManager.class) {
			commands.removeElement(cmd);
		}
		if (displayable.isShown()) {
			updateCommands();
		}
	}

	public void setCommandListener(CommandListener listener) {
	}

	public void hideNotify() {
	}

	public void showNotify() {
		updateCommands();
	}

	public void invalidate() {
	}

	public Vector getCommandsUI() {
		return commands;
	}

	private void updateCommands() {
		synchronized (CommandManager.class) {
			CommandManager.getInstance().updateCommands(getCommandsUI());
		}
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		if (ma == null) {
			return;
		}
		DisplayAccess da = ma.getDisplayAccess();
		if (da != null) {
			da.repaint();
		}
	}
}
