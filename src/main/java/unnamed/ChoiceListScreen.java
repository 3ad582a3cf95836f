/*
 * An implicit list that offers a set of options; when any command fires, it marks the chosen index
 * as selected on the owning ChoiceGroup and shows DisplayManager's current screen again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class ChoiceListScreen extends List implements CommandListener {
    private ChoiceGroup owner;

    ChoiceListScreen(final ChoiceGroup group, final ChoiceGroup owner, final String text, final String[] options, final Image[] icons) {
        super(text, List.IMPLICIT, options, icons);
        this.owner = owner;
        setCommandListener(this);
    }

    public final void commandAction(final Command c, final Displayable s) {
        // In an IMPLICIT list, picking an element fires the list's select command, so a choice
        // arrives here with getSelectedIndex already set.
        owner.setSelected(getSelectedIndex(), true);
        DisplayManager.display.setCurrent(DisplayManager.getCurrentScreen());
    }
}
