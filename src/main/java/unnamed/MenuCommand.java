package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuCommand extends Command {

  public MenuCommand(String s, String s1, int i) {
    // Type 8 is Command.ITEM. s is the short label, s1 the long label and i the priority.
    super(s, s1, 8, i);
  }

}
