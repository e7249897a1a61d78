/*
 * A Swing label shown as an underlined blue link naming an attached file, which also carries a
 * mail number, a document id and whether the file is local. Two attachments are equal when all
 * four values match. hashCode mixes only the file, the document id and the mail number, so equal
 * objects still get equal hashes.
 */
package com.calrovio.controller.util.hplusmail;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Objects;

import javax.swing.JLabel;

public class MailAttachment extends JLabel {
    private static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 15);
    private static final Color LINK_COLOR = Color.BLUE;
    private int mailNo;
    private String documentId;
    private File file;
    private boolean isLocal;

    public MailAttachment(int mailNo, File file, String documentId, boolean isLocalFile) {
        // The HTML wrapper renders the name underlined; file must be non-null here because its
        // name is read at once.
        super("<html><u>" + file.getName() + "</u></html>");
        setFont(LABEL_FONT);
        setForeground(LINK_COLOR);

        this.mailNo = mailNo;
        this.file = file;
        this.documentId = documentId;
        this.isLocal = isLocalFile;
    }

    public int getMailNo() {
        return mailNo;
    }

    public String getFileName() {
        return file.getName();
    }

    public File getFile() {
        return file;
    }

    public String getDocumentId() {
        return documentId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setMailNo(int mailNo) {
        this.mailNo = mailNo;
    }

    public void setFile(File f) {
        this.file = f;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setIsLocal(boolean isLocalFile) {
        this.isLocal = isLocalFile;
    }

    @Override
    public void addMouseListener(MouseListener ml) {
        super.addMouseListener(ml);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets subclass instances compare equal as well; Objects.equals treats two null
        // files or two null ids as equal.
        if (obj instanceof MailAttachment) {
            MailAttachment ma = (MailAttachment) obj;
            if (!Objects.equals(ma.getFile(), file)) return false;
            if (!Objects.equals(ma.getDocumentId(), documentId)) return false;
            if (ma.isLocal() != isLocal) return false;
            if (ma.getMailNo() != mailNo) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: file hash 10, documentId hash 5 and mailNo 3 add up to 18, and times 29 gives
        // 522; a null file or id counts as 0.
        int result = ((file != null ? file.hashCode() : 0) +
                (documentId != null ? documentId.hashCode() : 0)
                + mailNo);
        result *= 29;
        return result;
    }
}
