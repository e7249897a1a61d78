package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailAttachment;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.Branch;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.ControlGroup;
import com.calrovio.controller.util.hplusmail.model.Designation;
import com.calrovio.controller.util.hplusmail.model.GroupContact;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.MailGroup;
import com.calrovio.controller.util.hplusmail.model.Message;
import com.calrovio.controller.util.hplusmail.model.Zone;

import comet.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 
 * This class is used to display the mail details both in the Compose Panel and
 * in the Message Panel.
 * 
 * @see MailApplication
 * @see MailTablePanel
 * @see AddressPanel
 */

public class MessagePanel extends JPanel implements MouseListener, AttachmentListener{
	private static final Font LABEL_FONT = new Font("SansSerif", Font.BOLD, 15);
	private static final Font TEXT_FONT = new Font("monospaced", Font.PLAIN, 15);
	private static final Font SMALL_FONT = new Font("SansSerif", Font.PLAIN, 12);
	private static final Color LINK_COLOR = Color.BLUE;
	private JTextArea messageTextArea;
	private JTextField fromTextField;
	private JTextArea ccTextArea, toTextArea, bccTextArea;
	private JTextField subjectTextField;
	private AttachmentPanel attachmentPanel;
	private JLabel toTextAreaLabel, ccTextAreaLabel, bccTextAreaLabel;
	private JLabel backToSearchLabel;
	private JLabel dateMailNoLabel;
	private static final String MAIL_NO_CAPTION = " [Mail No. ";
	private static final String DATE_CAPTION = "Date: ";
	/**
	 * A single builder shared by all instances and reused by displayDetails; it is emptied before
	 * each use.
	 */
	private static final StringBuilder sb = new StringBuilder();
	private MailDAO mailDao = (MailDAO) Application.getLogic(MailPreferences.getMailDaoName());
	/**
	 * Lowercased once, so the "mac" checks elsewhere match whatever case the system property uses.
	 */
	public static final String OS_NAME = System.getProperty("os.name").toLowerCase();
	private JFileChooser fc;
	private boolean clear = true;

	private JScrollPane scrollPane = new JScrollPane();
	private Message message;
	private AddressPanel addressPanel;
	private EmailAutoCompleter toAutoCompleter;
	private EmailAutoCompleter ccAutoCompleter;
	private EmailAutoCompleter bccAutoCompleter;
	private StealthSplitPane composeSplitPane;
	private JPanel toPanel;
	private JPanel ccPanel;
	private JPanel bccPanel;

	/**
	 * <p>
	 * Parameterized Constructor to create the Message Panel display for either
	 * viewing a Message or to compose a new Message, depending on the passed
	 * parameter.
	 * </p>
	 * <p>
	 * Passing a null value in this parameter sets the panel display for
	 * viewing an existing Message. Passing a non-null value shows the panel
	 * display for composing a new message.
	 * </p>
	 * 
	 * @param ap
	 *            An instance of Address Panel object
	 */

	public MessagePanel(AddressPanel ap) {
		super(new BorderLayout());
		addressPanel = ap;
		// initComponents must run first, because it creates the text areas that initTextArea and
		// setNonInteractive configure.
		initComponents();
		initTextArea();
		if (addressPanel == null) {
			setNonInteractive();
		} else {
			// The date and mail number label stays hidden while composing.
			dateMailNoLabel.setVisible(false);
		}
		fc = new JFileChooser();
		fc.setDialogTitle("Save Attachment");
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
	}

	/**
	 * <p>
	 * This method is used to set the characteristics of the {@link JTextArea}
	 * </p>
	 */

	private void initTextArea() {
		messageTextArea.setLineWrap(true);
		messageTextArea.setWrapStyleWord(true);
	}

	/**
	 * <p>
	 * This method is used to create and initialize components of this panel. In
	 * other words, this is where all the GUI setup is done.
	 * </p>
	 */

	private void initComponents() {
		JPanel backToPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		backToSearchLabel = createLinkLabel("&lt;&lt;Back to Search Result(s)");
		backToSearchLabel.setName("backToSearch");
		backToSearchLabel.setVisible(false);
		backToPanel.add(backToSearchLabel);
		backToPanel.add(Box.createHorizontalGlue());

		JPanel dateMailNoPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		dateMailNoLabel = new JLabel();
		dateMailNoPanel.add(dateMailNoLabel);
		dateMailNoPanel.add(Box.createHorizontalGlue());

		JPanel fromPanel = initFromPanel();

		int textAreaColumns = 86;
		// Mac gets fewer columns (78 instead of 86) for the same reference width.
		if (OS_NAME.indexOf("mac") > -1) {
			textAreaColumns = 78;
		}

		toTextArea = new JTextArea("");
		// Sizes are scaled from a 1280x1024 reference screen. For example, a 1366x768 screen gives
		// 4 * 768 / 1024 = 3 rows and 86 * 1366 / 1280 = 91 columns, after truncation.
		toTextArea.setRows((int) (4 * MainFrame.SCREEN_DIMENSION.getHeight() / 1024));
		toTextArea.setColumns((int) (textAreaColumns * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		toTextArea.setLineWrap(true);
		toTextArea.setWrapStyleWord(true);
		toTextArea.setFont(SMALL_FONT);

		ccTextArea = new JTextArea("");
		ccTextArea.setRows((int) (4 * MainFrame.SCREEN_DIMENSION.getHeight() / 1024));
		ccTextArea.setColumns((int) (textAreaColumns * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		ccTextArea.setLineWrap(true);
		ccTextArea.setWrapStyleWord(true);
		ccTextArea.setFont(SMALL_FONT);

		bccTextArea = new JTextArea("");
		bccTextArea.setRows((int) (4 * MainFrame.SCREEN_DIMENSION.getHeight() / 1024));
		bccTextArea.setColumns((int) (textAreaColumns * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		bccTextArea.setLineWrap(true);
		bccTextArea.setWrapStyleWord(true);
		bccTextArea.setFont(SMALL_FONT);

		// Auto completers are created only in compose mode; in view mode they stay null, and every
		// method that uses them must not be called.
		if (addressPanel != null) {
			toAutoCompleter = new EmailAutoCompleter(toTextArea, AddressPanel.getContactsFullList(), AddressPanel.getContactsHeaderArray());
			ccAutoCompleter = new EmailAutoCompleter(ccTextArea, AddressPanel.getContactsFullList(), AddressPanel.getContactsHeaderArray());
			bccAutoCompleter = new EmailAutoCompleter(bccTextArea, AddressPanel.getContactsFullList(), AddressPanel.getContactsHeaderArray());
		}

		toTextAreaLabel = getLinkLabel("To: ");
		ccTextAreaLabel = getLinkLabel("Cc: ");
		bccTextAreaLabel = getLinkLabel("Bcc:");

		toPanel = createTextAreaPanel(toTextAreaLabel, toTextArea);
		ccPanel = createTextAreaPanel(ccTextAreaLabel, ccTextArea);
		bccPanel = createTextAreaPanel(bccTextAreaLabel, bccTextArea);

		JPanel subjectPanel = initSubjectPanel();

		attachmentPanel = new AttachmentPanel();
		attachmentPanel.addAttachmentListener(this);
		attachmentPanel.showIncludeOriginalOption(false);

		attachmentPanel.setMaximumSize(new Dimension((int) (990 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280), (int) (180 * MainFrame.SCREEN_DIMENSION.getHeight() / 1024)));

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.PAGE_AXIS));
		headerPanel.add(backToPanel);
		headerPanel.add(dateMailNoPanel);
		headerPanel.add(fromPanel);
		headerPanel.add(toPanel);
		headerPanel.add(ccPanel);
		headerPanel.add(bccPanel);
		headerPanel.add(subjectPanel);
		headerPanel.add(attachmentPanel);

		JScrollPane messageScrollPane = new JScrollPane();

		messageTextArea = new JTextArea();
		messageTextArea.setRows((int) (16 * MainFrame.SCREEN_DIMENSION.getHeight() / 1024));
		messageTextArea.setFont(TEXT_FONT);
		messageTextArea.setDisabledTextColor(Color.BLACK);
		messageTextArea.setBorder(BorderFactory.createEmptyBorder(1, 1, 0, 1));
		messageScrollPane.setViewportView(messageTextArea);

		composeSplitPane = new StealthSplitPane();
		composeSplitPane.setBorder(null);
		// Fixed pixel positions that are not scaled to the screen; showAttachmentPanel and
		// setNonInteractive move the divider later.
		composeSplitPane.setDividerLocation(380);
		composeSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Disabled so the user cannot drag the divider; its position is set only in code.
		composeSplitPane.setEnabled(false);
		composeSplitPane.setTopComponent(headerPanel);
		// In a vertical split the "right" component is the bottom one, so the body sits below the
		// header.
		composeSplitPane.setRightComponent(messageScrollPane);
		add(composeSplitPane);
	}

	/**
	 * <p>
	 * This method is used to get the details of the selected mail and display
	 * it.
	 * </p>
	 * <p>
	 * <i>Note 1: </i>If the message hasn't been displayed even once, and the
	 * message loading hasn't even started, then it is this method which actually
	 * calls the other methods to initialize, display and load the details of
	 * the message in the GUI.
	 * 
	 * </p><p>
	 * <i>Note2: </i>
	 * If the message has been displayed even once, then it does not need to be
	 * loaded again. So other methods are not called, and the stored message details
	 * are used to display the entire message once again. This is done by calling
	 * the <code>displayDetails()</code> method.
	 * </p>
	 * 
	 * @param msg
	 *            Selected Message instance
	 * 
	 * @see #loadMessageDetails()
	 * @see #displayDetails()
	 */

	public void setMessage(Message msg) {
		message = msg;

		// The loadStart flag lets only the first caller start loading a message; a second call
		// made while that load is still running finds loadStart set but isAlreadyLoaded false, so
		// it skips both loading and display and leaves the panel marked as clear.
		if (!message.isAlreadyLoaded()) {
			if (!message.getLoadStart()) {
				message.setLoadStart(true);
				loadMessageDetails();
				// The loaded flag lives on the Message, so a message loaded once is not fetched
				// from the DAO again; later calls only redisplay what it already holds.
				message.setAlreadyLoaded(true);
			}
		}

		if (message.isAlreadyLoaded()) {
			displayDetails();
			// The panel counts as not clear only once a message has actually been displayed.
			clear = false;
		}
	}

	/**
	 * <p>
	 * This method is used to display mail details.
	 * </p>
	 */

	private void displayDetails() {
		sb.delete(0, sb.length());
		sb.append(DATE_CAPTION).append(message.getDateTime());
		sb.append(MAIL_NO_CAPTION).append(message.getMailNo()).append("]");
		dateMailNoLabel.setText(sb.toString());

		// In compose mode the label was hidden in the constructor and is kept hidden here.
		if (addressPanel == null)
			dateMailNoLabel.setVisible(true);

		fromTextField.setText(message.getFromString());

		if (message.getComposeType() == Message.ComposeType.VIEW) {

			int contentType = message.getMailBox().getContentType();
			// A box of sent mails shows all recipient fields, including Bcc, exactly as stored on
			// the message.
			if (contentType == MailBox.CONTENT_TYPE_SENT) {
				toTextArea.setText(message.getToString());
				ccTextArea.setText(message.getCcString());
				bccTextArea.setText(message.getBccString());
			} else if (contentType == MailBox.CONTENT_TYPE_RECEIVED) {
				// A box of received mails does not show the Bcc list. The Bcc field shows only the
				// current user's own title, and only when the user is among the Bcc recipients;
				// otherwise it is left empty.
				if (amIIncluded(message.getBcc())) {
					toTextArea.setText(message.getToString());
					ccTextArea.setText(message.getCcString());
					bccTextArea.setText(MailApplication.getMyAccount().getContact().getPrimaryTitle());
				} else {
					toTextArea.setText(message.getToString());
					ccTextArea.setText(message.getCcString());
					bccTextArea.setText("");
				}
			} else {
				Application.addMessage("Needs to be implemented.");
			}

			if (message.getAttachmentCount() > 0) {
				// The panel gets a shallow copy of the vector, so adding or removing entries there
				// leaves the message's own list unchanged.
				attachmentPanel.setAttachmentList((List<MailAttachment>) message.getAttachments().clone());
				showAttachmentPanel(true);
			} else {
				showAttachmentPanel(false);
			}
		} else {
			// The compose branch uses the auto completers, which exist only when this panel was
			// built with an AddressPanel, so reply and forward messages must only be shown in a
			// compose panel.
			attachmentPanel.setVisible(true);
			if (message.getTo() != null) {
				toAutoCompleter.setAddressList(contactToDisplayableAddress(message.getTo()));
				toTextArea.setCaretPosition(0);
			}
			if (message.getCc() != null) {
				ccAutoCompleter.setAddressList(contactToDisplayableAddress(message.getCc()));
				ccTextArea.setCaretPosition(0);
			}
			if (message.getBcc() != null) {
				bccAutoCompleter.setAddressList(contactToDisplayableAddress(message.getBcc()));
				bccTextArea.setCaretPosition(0);
			}

			if (message.getReceivedAttachmentVector() != null) {
				attachmentPanel.showIncludeOriginalOption(true);
				attachmentPanel.setOldAttachmentList((List<MailAttachment>) message.getReceivedAttachmentVector().clone());
			} else {
				attachmentPanel.showIncludeOriginalOption(false);
			}
		}

		subjectTextField.setText(message.getSubject());
		messageTextArea.setText(message.getBody());
		messageTextArea.setCaretPosition(0);
	}

	/**
	 * <p>
	 * This method is used to set the visibility of Attachment Panel as per the
	 * passed parameter.
	 * </p>
	 * <p>
	 * If the passed boolean parameter is true, then the attachment panel is set
	 * to be visible and the divider of the split pane is moved down to make
	 * room for it.
	 * </p>
	 * <p>
	 * If the passed parameter is false, then the attachment panel is set to be
	 * non-visible and the divider is moved up.
	 * </p>
	 * 
	 * @param flag
	 *            Whether the attachment panel is visible or not, as boolean
	 *            value
	 */

	public void showAttachmentPanel(boolean flag) {
		// Divider positions are fixed pixels with a Mac variant: 310 or 285 with attachments
		// shown, and 220 or 195 without.
		if (flag) {
			if (OS_NAME.indexOf("mac") > -1) {
				composeSplitPane.setDividerLocation(310);
			} else {
				composeSplitPane.setDividerLocation(285);
			}
			attachmentPanel.setVisible(true);
		} else {
			attachmentPanel.setVisible(false);
			if (OS_NAME.indexOf("mac") > -1) {
				composeSplitPane.setDividerLocation(220);
			} else {
				composeSplitPane.setDividerLocation(195);
			}
		}
	}

	private boolean amIIncluded(Contact[] contactArray) {
		// A null or empty recipient array means the user cannot be included.
		if (contactArray == null || contactArray.length < 1) {
			return false;
		}
		Contact myContact = MailApplication.getMyAccount().getContact();

		// Each recipient is matched by its contact type against the same kind of field on the
		// user's own contact. The first contact with an unknown type shows an error dialog and
		// ends the search with false, even if later contacts would match.
		for (Contact contact : contactArray) {
			switch (contact.getType()) {
			case Contact.TYPE_REGULAR:
				if (contact.getHplususer().equals(myContact.getHplususer()))
					return true;
				break;
			case Contact.TYPE_DESIGNATION:
				if (contact.getDesignation().equals(myContact.getDesignation()))
					return true;
				break;
			case Contact.TYPE_BRANCH:
				if (contact.getBranch().equals(myContact.getBranch())) {
					return true;
				}
				break;
			case Contact.TYPE_GROUP_USER:
				if (contact.getGroupContact().getHplususer().equals(myContact.getHplususer()))
					return true;
				break;
			case Contact.TYPE_CONTROL_GROUP:
				if (contact.getControlGroup().equals(myContact.getControlGroup())) {
					return true;
				}
				break;
			default:
				JOptionPane.showMessageDialog(null, "Invalid Type. Please contact hPLUS Support.", "ERROR", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * This method is mainly used to get the contents of the composition panel
	 * and to create and return a new Message instance out of it, or to update
	 * and return the current Message.
	 * </p>
	 * 
	 * @return A Message instance
	 */

	public Message getMessage() {
		// With no current message, a new message is built from the panel fields, with the subject
		// and body trimmed. This path needs the auto completers, so it only works in compose mode.
		if (message == null) {
			Contact myContact = MailApplication.getMyAccount().getContact();
			Message msg = new Message(0, subjectTextField.getText().trim(), myContact.getName(), true, "", attachmentPanel.getAddedAttachmentsList().size(), false);
			msg.setFromContact(myContact);

			Contact[] toContact = DisplayableAddressToContact(toAutoCompleter.getAddedAddressList());
			Contact[] ccContact = DisplayableAddressToContact(ccAutoCompleter.getAddedAddressList());
			Contact[] bccContact = DisplayableAddressToContact(bccAutoCompleter.getAddedAddressList());

			msg.setTo(toContact);
			msg.setCc(ccContact);
			msg.setBcc(bccContact);
			msg.setAttachments(attachmentPanel.getAddedAttachmentsList());
			msg.setReceivedAttachmentVector(attachmentPanel.getOldAttachmentList());
			msg.setIncludeOriginalAttachments(attachmentPanel.getIncludeOriginal());
			msg.setbody(messageTextArea.getText().trim());
			return msg;
		} else if (message.getComposeType() == Message.ComposeType.VIEW) {
			return message;
		} else if (message.getComposeType() == Message.ComposeType.REPLY || message.getComposeType() == Message.ComposeType.REPLY_ALL || message.getComposeType() == Message.ComposeType.FORWARD) {
			// For reply, reply-all and forward, the current message is updated in place from the
			// fields, so the caller gets the same instance back. Any other compose type makes this
			// method return null.
			message.setTo(DisplayableAddressToContact(toAutoCompleter.getAddedAddressList()));
			message.setCc(DisplayableAddressToContact(ccAutoCompleter.getAddedAddressList()));
			message.setBcc(DisplayableAddressToContact(bccAutoCompleter.getAddedAddressList()));

			message.setSubject(subjectTextField.getText().trim());
			message.setAttachments(attachmentPanel.getAddedAttachmentsList());
			message.setReceivedAttachmentVector(attachmentPanel.getOldAttachmentList());
			message.setIncludeOriginalAttachments(attachmentPanel.getIncludeOriginal());
			message.setbody(messageTextArea.getText().trim());
			return message;
		}

		return null;
	}

	private Contact[] DisplayableAddressToContact(Vector<DisplayableAddress> dataVector) {
		// An empty field gives null, not an empty array, so callers and Message setters must
		// accept a null recipient list.
		if (dataVector.isEmpty())
			return null;
		ArrayList<Contact> contactList = new ArrayList<Contact>(dataVector.size());
		Contact contact = null;
		// Each address kind becomes one or more Contacts, the reverse of the mapping in
		// contactToDisplayableAddress. Entries of any other class are dropped without notice.
		for (DisplayableAddress da : dataVector) {
			if (da instanceof Contact) {
				contact = (Contact) da;
				contactList.add(contact);
			} else if (da instanceof GroupContact) {
				contact = Contact.getGroupContact(((GroupContact) da).getHplususer());
				contactList.add(contact);
			} else if (da instanceof Designation) {
				contact = Contact.getDesignationContact(((Designation) da).getDesignation());
				contactList.add(contact);
			} else if (da instanceof ControlGroup) {
				contact = Contact.getControlGroupContact(((ControlGroup) da).getControl());
				contactList.add(contact);
			} else if (da instanceof MailGroup) {
				// A mail group is expanded through the DAO into its member contacts, and members
				// are added without checking for duplicates.
				MailGroup mg = (MailGroup) da;
				Vector<Contact> mailGroupVector = mailDao.loadDetailsForMailGroup(mg.getMailingListNum());
				contactList.addAll(mailGroupVector);
			} else if (da instanceof Branch) {
				Branch br = (Branch) da;
				contact = Contact.getBranchContact(br.getCountry(), br.getZone(), br.getBranch());
				contactList.add(contact);
			} else if (da instanceof Zone) {
				// A zone is expanded into one contact per branch. Branches already in the list
				// from earlier entries are skipped using Contact.equals, but entries that come
				// after the zone are not checked against these branches.
				Zone zone = (Zone) da;
				Vector<Contact> branchVector = mailDao.loadBranches(zone.getCountry(), zone.getZone());
				if (branchVector != null) {
					for (Contact branchContact : branchVector) {
						if(!contactList.contains(branchContact))
							contactList.add(branchContact);
					}
				}
			}
		}
		return contactList.toArray(new Contact[0]);
	}

	private Vector<DisplayableAddress> contactToDisplayableAddress(Contact[] contactArray) {
		Vector<DisplayableAddress> dataVector = new Vector<DisplayableAddress>();
		// A null or empty array gives an empty vector, never null.
		if (contactArray == null || contactArray.length < 1) {
			return dataVector;
		}
		DisplayableAddress da = null;
		for (Contact contact : contactArray) {
			switch (contact.getType()) {
			case Contact.TYPE_REGULAR:
				da = contact;
				break;
			case Contact.TYPE_DESIGNATION:
				da = contact.getDesignation();
				break;
			case Contact.TYPE_BRANCH:
				da = contact.getBranch();
				break;
			case Contact.TYPE_GROUP_USER:
				da = contact.getGroupContact();
				break;
			case Contact.TYPE_CONTROL_GROUP:
				da = contact.getControlGroup();
				break;
			default:
				JOptionPane.showMessageDialog(null, "Unexpected contact type detected. Please contact hPLUS Support.");
				continue;
			}
			dataVector.add(da);
		}
		return dataVector;
	}

	/**
	 * <p>
	 * This method is used to call the DAO Implementation and load additional
	 * mail details.
	 * </p>
	 */

	private void loadMessageDetails() {
		mailDao.loadDetailsForMessage(message);
	}

	/**
	 * <p>
	 * This method is used to disable the compose panel from user interaction.
	 * </p>
	 */

	private void setNonInteractive() {
		// View mode uses shorter two-row recipient fields and slightly narrower columns, for
		// example 84 columns at the reference width instead of 86.
		fromTextField.setColumns((int) (100 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));

		toTextArea.setRows(2);
		ccTextArea.setRows(2);
		bccTextArea.setRows(2);

		int textAreaColumns = 84;
		if (OS_NAME.indexOf("mac") > -1) {
			textAreaColumns = 76;
		}
		toTextArea.setColumns((int) (textAreaColumns * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		ccTextArea.setColumns((int) (textAreaColumns * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		bccTextArea.setColumns((int) (textAreaColumns * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		messageTextArea.setRows((int) (15 * MainFrame.SCREEN_DIMENSION.getHeight() / 1024));
		// Matches the non-Mac position that showAttachmentPanel(false) uses.
		composeSplitPane.setDividerLocation(195);

		// Turns the To, Cc and Bcc links back into plain labels and detaches the listener, so
		// clicking them in view mode does not open the contact list.
		removeLink("To: ", toTextAreaLabel);
		removeLink("Cc: ", ccTextAreaLabel);
		removeLink("Bcc:", bccTextAreaLabel);

		toTextArea.setEditable(false);
		ccTextArea.setEditable(false);
		bccTextArea.setEditable(false);

		subjectTextField.setEditable(false);
		subjectTextField.setColumns((int) (98 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));

		attachmentPanel.setVisible(false);
		attachmentPanel.setMaximumSize(new Dimension((int) (1000 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280), (int) (90 * MainFrame.SCREEN_DIMENSION.getHeight() / 1024)));

		// Editing is turned off in view mode, and the disabled text colour is already set to
		// black.
		messageTextArea.setEditable(false);
	}

	private JPanel initFromPanel() {

		JLabel fromLabel = new JLabel("From: ");
		fromLabel.setFont(LABEL_FONT);

		fromTextField = new JTextField((int) (102 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		fromTextField.setEditable(false);
		fromTextField.setFont(TEXT_FONT);

		JPanel fromPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		fromPanel.add(fromLabel);
		fromPanel.add(fromTextField);

		return fromPanel;
	}

	private JPanel createTextAreaPanel(JLabel l, JTextArea ta) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		p.add(l);

		JScrollPane jsp = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		p.add(jsp);

		return p;
	}

	private JPanel initSubjectPanel() {

		JLabel subjectLabel = new JLabel("Subject: ");
		subjectLabel.setFont(LABEL_FONT);

		subjectTextField = new JTextField((int) (101 * MainFrame.SCREEN_DIMENSION.getWidth() / 1280));
		subjectTextField.setFont(TEXT_FONT);

		JPanel subjectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		subjectPanel.add(subjectLabel);
		subjectPanel.add(subjectTextField);

		return subjectPanel;
	}

	private JLabel getLinkLabel(String title) {
		JLabel l = new JLabel("<html><u>" + title + "</u></html>");
		l.setFont(LABEL_FONT);
		l.setForeground(LINK_COLOR);
		l.addMouseListener(this);
		return l;
	}

	/**
	 * Resets the colour, removes this panel as listener and sets the text without the underline
	 * markup.
	 */
	private void removeLink(String title, JLabel label) {
		label.setForeground(null);
		label.removeMouseListener(this);
		label.setText(title);
	}

	/*
	 * Standalone test method showing the panel in view mode.
	 */

	public static void main(String[] args) {
		JFrame testFrame = new JFrame("testFrame");
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container con = testFrame.getContentPane();
		con.setLayout(new BorderLayout());

		testFrame.setSize(1020, 760);
		// A null AddressPanel shows the panel in view mode.
		MessagePanel p = new MessagePanel(null);
		con.add(p);

		testFrame.setVisible(true);
	}

	/**
	 * <p>
	 * This method is used to browse for a file and add it as an attachment of
	 * the current Message.
	 * </p>
	 */

	protected void addAttachment() {
		attachmentPanel.browseAndSetAttachment();
	}

	/*
	 * METHOD for MouseClicked event.
	 * This reacts to the "To", "Cc", "Bcc" labels when user clicks on the
	 * link labels to either change or add one or more number of Contacts
	 * to the mail.
	 */

	public void mouseClicked(MouseEvent e) {
		// The back-to-search label also uses this listener; a click on it reaches here with
		// context still null, and that null context is passed to displayContacts.
		JLabel source = (JLabel) e.getSource();
		AddressPanel.AddressContext context = null;
		if (source == toTextAreaLabel) {
			context = AddressPanel.AddressContext.CONTEXT_TO;
		} else if (source == ccTextAreaLabel) {
			context = AddressPanel.AddressContext.CONTEXT_CC;
		} else if (source == bccTextAreaLabel) {
			context = AddressPanel.AddressContext.CONTEXT_BCC;
		}
		MailApplication.getMainFrame().displayContacts(context, false);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * <p>
	 * This method is used to clear all visual data of compose panel.
	 * </p>
	 * 
	 * @see AddressPanel#clearAll()
	 * @see AttachmentPanel#clearAll()
	 */

	public void clearDetails() {
		dateMailNoLabel.setVisible(false);
		messageTextArea.setText("");
		fromTextField.setText("");
		ccTextArea.setText("");
		toTextArea.setText("");
		bccTextArea.setText("");
		subjectTextField.setText("");
		attachmentPanel.clearAll();
		if (addressPanel != null) {
			toAutoCompleter.resetAddedList();
			ccAutoCompleter.resetAddedList();
			bccAutoCompleter.resetAddedList();
			addressPanel.clearAll();
		}
		// Dropping the message makes the next getMessage build a new message instead of updating
		// the old one.
		message = null;
		clear = true;
	}

	/**
	 * <p>
	 * This method is used to set the From: field when the Compose Panel is
	 * displayed.
	 * </p>
	 */

	public void setFromString() {
		// In view mode the From field is filled from the message instead, so this call does
		// nothing there.
		if (addressPanel == null)
			return;
		Contact myContact = MailApplication.getMyAccount().getContact();
		fromTextField.setText(myContact.getName() + ", " + myContact.toString());
	}

	/**
	 * <p>
	 * This method is used to get and return the contents of the To: field.
	 * </p>
	 * 
	 * @return The contents of the To field
	 */

	public String getToText() {
		return toTextArea.getText();
	}

	/**
	 * <p>
	 * This method is used to get and read the contents of the Cc: field.
	 * </p>
	 * 
	 * @return The contents of the Cc field
	 */

	public String getCcText() {
		return ccTextArea.getText();
	}

	/**
	 * <p>
	 * This method is used to get and read the contents of the Bcc: field.
	 * </p>
	 * 
	 * @return The contents of the Bcc field
	 */

	public String getBccText() {
		return bccTextArea.getText();
	}

	/**
	 * <p>
	 * This method is used to get the List of type <code>Vector</code> of
	 * contacts that have been listed in the To field.
	 * </p>
	 * 
	 * @return The List of type <code>Vector</code> of type
	 *         <code>DisplayableAddress</code> containing all contacts in To
	 *         field
	 */

	public Vector<DisplayableAddress> getToAddedList() {
		return toAutoCompleter.getAddedAddressList();
	}

	/**
	 * <p>
	 * This method is used to set the address list in the To field.
	 * </p>
	 * 
	 * @param toAddedList
	 *            Vector of DisplayableAddress to be set in To Field
	 */

	public void setToAddedList(Vector<DisplayableAddress> toAddedList) {
		toAutoCompleter.setAddressList(toAddedList);
	}

	/**
	 * <p>
	 * This method is used to get the List of type <code>Vector</code> of
	 * contacts that have been listed in the Cc field.
	 * </p>
	 * 
	 * @return The List Cc field as a Vector<DisplayableAddress>
	 */

	public Vector<DisplayableAddress> getCcAddedList() {
		return ccAutoCompleter.getAddedAddressList();
	}

	/**
	 * <p>
	 * This method is used to set the address list in the Cc field.
	 * </p>
	 * 
	 * @param ccAddedList
	 *            Vector of DisplayableAddress to be set in Cc Field
	 */

	public void setCcAddedList(Vector<DisplayableAddress> ccAddedList) {
		ccAutoCompleter.setAddressList(ccAddedList);
	}

	/**
	 * <p>
	 * This method is used to get the List of type <code>Vector</code> of
	 * contacts that have been listed in the Bcc field.
	 * </p>
	 * 
	 * @return The List of contacts in Bcc field
	 */

	public Vector<DisplayableAddress> getBccAddedList() {
		return bccAutoCompleter.getAddedAddressList();
	}

	/**
	 * <p>
	 * This method is used to set the address list in the Bcc field.
	 * </p>
	 * 
	 * @param bccAddedList
	 *            Vector of DisplayableAddress to be set in Bcc Field
	 */

	public void setBccAddedList(Vector<DisplayableAddress> bccAddedList) {
		bccAutoCompleter.setAddressList(bccAddedList);
	}

	/**
	 * <p>
	 * This method is used to read and return the contents of the message body.
	 * </p>
	 * 
	 * @return The Message Body as String
	 */

	public String getComposeMessageText() {
		return messageTextArea.getText();
	}

	/**
	 * <p>
	 * This method is used to get the subject text of the mail in the
	 * composition panel.
	 * </p>
	 * 
	 * @return The Subject of the Mail as String
	 */

	public String getComposeSubjectText() {
		return subjectTextField.getText();
	}

	/**
	 * <p>
	 * This method is used to save an Attached File to a location chosen by the
	 * user in the local system.
	 * </p>
	 * 
	 * @param att
	 *            Received Attachment file of the particular mail
	 */

	public void saveAttachment(MailAttachment att) {

		// Works on a copy, so pointing it at the chosen save location does not change the entry
		// held by the attachment panel.
		MailAttachment attachment = new MailAttachment(att.getMailNo(), att.getFile(), att.getDocumentId(), att.isLocal());
		Vector<MailAttachment> recvdAttachmentVector = null;
		// A viewed message keeps its attachments in getAttachments, while a reply or forward keeps
		// the received ones in getReceivedAttachmentVector. Only an attachment found in that list
		// (by MailAttachment.equals) can be saved.
		if (message.getComposeType() == Message.ComposeType.VIEW) {
			recvdAttachmentVector = message.getAttachments();
		} else {
			recvdAttachmentVector = message.getReceivedAttachmentVector();
		}

		if (recvdAttachmentVector != null) {
			if (recvdAttachmentVector.contains(attachment)) {
				// The save dialog starts in the application path with the attachment's base name
				// already filled in.
				fc.setSelectedFile(new File(MailApplication.getPath() + File.separator + localFileName(attachment)));
				int returnVal = fc.showSaveDialog(MessagePanel.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					attachmentPanel.setInfoLabel("Saving... Please wait...");
					File selectedFile = fc.getSelectedFile();
					attachment.setFile(selectedFile);
					if (downloadFile(attachment))
						MailApplication.getMainFrame().updateStatusLabel("File Saved.", Color.BLUE);
					else
						MailApplication.getMainFrame().updateStatusLabel("Saving file FAILED.", Color.RED);
					attachmentPanel.setInfoLabel("");
					setCursor(null);
				}
			}
		}
	}

	/**
	 * <p>
	 * This method is used to save temporarily an Attached File to be viewed
	 * locally.
	 * </p>
	 * 
	 * @param att
	 *            Received Attachment file of the particular mail
	 */

	public void viewAttachment(MailAttachment att) {
		MailAttachment attachment = new MailAttachment(att.getMailNo(), att.getFile(), att.getDocumentId(), att.isLocal());
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		attachmentPanel.setInfoLabel("Opening... Please wait...");
		// Local files are opened where they are. Remote ones are first downloaded into the
		// application path and opened only if the download reports success.
		if (attachment.isLocal()) {
			loadEditor(attachment.getFile());
		} else {
			File selectedFile = new File(MailApplication.getPath() + File.separator + localFileName(attachment));
			attachment.setFile(selectedFile);
			if (downloadFile(attachment)) {
				loadEditor(attachment.getFile());
			}
		}
		attachmentPanel.setInfoLabel("");
		setCursor(null);
	}

	/**
	 * <p>
	 * This method is used to call the MailDAO methods to download a particular
	 * attached file of the selected mail to the file system.
	 * </p>
	 * 
	 * @param attachment
	 *            The MailAttachment file to be saved
	 * @return Whether file is downloaded successfully or not, as boolean value
	 */

	protected boolean downloadFile(MailAttachment attachment) {
		return mailDao.downloadAttachment(attachment);
	}

	private static String localFileName(MailAttachment attachment) {
		String name = attachment.getFileName();
		if (name == null) {
			return name;
		}
		// Strips any directory part using either separator, so "a/b\c.txt" gives "c.txt". A name
		// with neither separator is returned as it is, and null is returned as null.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return idx >= 0 ? name.substring(idx + 1) : name;
	}

	/**
	 * <p>
	 * This method is used to call the {@link Application#runFile(File)} method to
	 * run with the default associated application available in the client
	 * system.
	 * </p>
	 * 
	 * @param file
	 *            A File which is to be opened
	 */

	protected void loadEditor(File file) {
		Application.runFile(file);
	}

	private JLabel createLinkLabel(String title) {
		JLabel l = new JLabel("<html><u>" + title + "</u></html>");
		l.setFont(MailTablePanel.LABEL_FONT);
		l.setForeground(MailTablePanel.LINK_COLOR);
		l.addMouseListener(this);
		return l;
	}

	/**
	 * <p>
	 * This method is used to set the visibility of the Back to Search Result(s)
	 * label.
	 * </p>
	 * 
	 * @param flag
	 *            The boolean value of visibility of the above-mentioned label
	 */

	public void showBackToSearchLabel(boolean flag) {
		backToSearchLabel.setVisible(flag);
	}

	/**
	 * <p>
	 * This method returns a boolean value depending on whether or not this
	 * Message Panel has been cleared or not.
	 * </p>
	 * <p>
	 * <i>Note: </i>If it is cleared, then <code>TRUE</code> is returned. Otherwise
	 * <code>FALSE</code> is returned.
	 * </p>
	 * 
	 * @return true if the panel has been cleared of all details, <b>false</b>
	 *         otherwise.
	 */

	public boolean isClear() {
		return clear;
	}
}
