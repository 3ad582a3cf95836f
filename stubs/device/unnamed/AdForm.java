/*
 * Stand-in for a banner of the ad network SDK (com.hello), which is a service that is not
 * rebuilt: a plain title and link.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AdForm {
	/** The command that opens the banner's link. */
	public Command command = new Command("Открыть", Command.ITEM, 1);
	private final String title;
	private final String url;

	public AdForm(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/** A form showing the banner; with withCommand it carries the command that opens the link. */
	public Form createForm(boolean withCommand) {
		Form form = new Form(title);
		form.append(new StringItem(null, url));
		if (withCommand) {
			form.addCommand(command);
		}
		return form;
	}
}
