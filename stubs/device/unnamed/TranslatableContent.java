/*
 * Stand-in for a piece of content of the ad service SDK (unnamed MIDlet), which is a service that
 * is not rebuilt: a plain title, description and link.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class TranslatableContent {
	public String title;
	public String description;
	public final String link;

	public TranslatableContent(String title, String description, String link) {
		this.title = title;
		this.description = description;
		this.link = link;
	}

	public void appendTo(Form form) {
		form.append(new StringItem(null, title));
		form.append(new StringItem(null, description));
		form.append(new StringItem(null, link));
	}
}
