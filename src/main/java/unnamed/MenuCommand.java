/*
 * An ITEM command built from a short label, long label and priority.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuCommand extends Command {

  public MenuCommand(String shortLabel, String longLabel, int priority) {
    super(shortLabel, longLabel, Command.ITEM, priority);
  }

}
