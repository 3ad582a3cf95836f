/*
 * Collects a message's sender and all To, CC and Bcc addresses from its MailHeaders, in that
 * order, into one indexed recipient list; getRecipient takes an index from 0 to
 * getRecipientCount() - 1.
 */
package unnamed;

import java.util.Vector;

public final class MailRecipients {
	private MailHeaders mailHeaders;

	private String from;

	private Vector recipients;

	public MailRecipients(final MailHeaders mailHeaders, final boolean b) {
		this.mailHeaders = mailHeaders;

		this.recipients = new Vector();
		// Headers are read once here, so later changes to mailHeaders do not show in from or the
		// list.
		this.from = mailHeaders.getHeader("From");

		final String[] to = mailHeaders.getHeaders("To");

		for (int i = 0; i < to.length; ++i) {
			this.recipients.addElement(to[i]);
		}

		final String[] cc = mailHeaders.getHeaders("CC");

		for (int j = 0; j < cc.length; ++j) {
			this.recipients.addElement(cc[j]);
		}

		final String[] bcc = mailHeaders.getHeaders("Bcc");

		for (int k = 0; k < bcc.length; ++k) {
			this.recipients.addElement(bcc[k]);
		}
	}

	public final MailHeaders getMailHeaders() {
		return this.mailHeaders;
	}

	public final String getFrom() {
		return this.from;
	}

	public final int getRecipientCount() {
		return this.recipients.size();
	}

	public final String getRecipient(final int n) {
		return (String)this.recipients.elementAt(n);
	}
}
