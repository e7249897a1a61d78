/*
 * Callback through which AttachmentPanel passes the chosen attachment on to be viewed or saved.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailAttachment;

public interface AttachmentListener {
	public void viewAttachment(MailAttachment attachment);
	public void saveAttachment(MailAttachment attachment);
}
