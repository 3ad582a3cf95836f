package com.hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener { private final CommandHandler owner;

  BackCommandListener(CommandHandler handler)
  {
    this.owner = handler;
  }
  /**
   * Only backToPrevious is handled, and it returns to lastDisplayable. Other commands are ignored.
   */
  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == CommandHandler.getOwner(this.owner).backToPrevious) {
      CommandHandler.getOwner(this.owner).setCurrent(CommandHandler.getOwner(this.owner).lastDisplayable);
    }
  }
}
