/*
 * Builds the main mail window as one Swing panel: a folders tree and preference/help buttons on
 * the left, a status label on top, and a center area that swaps between the mail table with
 * message preview, the compose panel, the address book panel and the preferences panel. Selecting
 * or clicking a folder loads that box into the table. Toolbar buttons either act on the rows
 * checked in the table or build reply, reply-all and forward drafts from the previewed message. A
 * Swing timer refreshes the inbox at the configured minute rate, and one background thread writes
 * mail markings through the DAO every three seconds. Fields such as currentNewMessage and
 * isValueChangedCalled are shared between listeners to detect unsent drafts and to avoid handling
 * one folder click twice.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.Branch;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;
import com.calrovio.controller.util.hplusmail.model.SimpleMailBox;

import comet.Application;
import comet.PressButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The panel uses a BorderLayout in which NORTH holds whichever toolbar is active and CENTER holds
 * the content panel; the show... methods swap children in and out of NORTH and mainPanel's CENTER.
 */
public class MainFrame extends JPanel {
	private JPanel mainPanel;

	private SearchPanel searchPanel;

	private MailTablePanel mailTablePanel;

	private JPanel treePanel;

	private MailBoxTree foldersTree;

	private JPopupMenu foldersTreePopup;

	private JMenuItem createFolderItem;

	private JMenuItem renameFolderItem;

	private JMenuItem removeFolderItem;

	/**
	 * Node under the last popup trigger in the tree, set by onFoldersTreeMouseClicked; the folder
	 * menu actions read its user object and use the node itself as the parent for new folders or
	 * as the node to detach on removal.
	 */
	private DefaultMutableTreeNode rightClickTargetNode;

	private AddressPanel addressPanel;

	private JScrollPane addressPanelScrollPane;

	private JScrollPane composePanelScrollPane;

	private JLabel statusLabel;

	/**
	 * Package-private so other classes in this package can reach the compose panel; it edits
	 * drafts and is also the source of the snapshot kept in currentNewMessage.
	 */
	MessagePanel composePanel;

	MessagePanel messagePanel;

	private JPanel preferencesPanel;

	private JButton cancelPrefButton;

	private JButton applyPrefButton;

	private JComponent mainToolBar;

	private JComponent composeToolBar;

	/**
	 * Created at field initialisation so the constructor can size it before the tree is built and
	 * placed in its viewport.
	 */
	private JScrollPane treeScrollPane = new JScrollPane();

	private JPanel contentPanel;

	private JPanel messagePanelPanel;

	private JButton replyButton;

	private JButton replyAllButton;

	private JButton forwardButton;

	private JButton deleteButton;

	private JButton saveButton;

	private JButton preferencesButton;

	private JButton composeButton;

	private JButton refreshButton;

	/**
	 * Fires the inbox itself as its ActionListener; applyPreferences replaces it with a new timer
	 * when the refresh rate changes, and the Refresh button stops and restarts it.
	 */
	private Timer inboxRefreshTimer;

	private PressButton printButton;

	private PressButton helpButton;

	private JFileChooser saveMailChooser;	

	/**
	 * The account's box list and the DAO below are what the scheduled marking dump and finalize
	 * pass to MailBox.dump.
	 */
	private List<MailBox> mboxes;

	private MailDAO markingDAO;
	
	/**
	 * Field initialisers run before the constructor body, so this DAO exists when prefObject is
	 * built on the next field.
	 */
	private MailDAO preferencesDao = (MailDAO) Application.getLogic(
			MailPreferences.getMailDaoName());

	private MailPreferences prefObject = new MailPreferences(preferencesDao);
	
	private ScheduledExecutorService markingScheduler;
	
	private JButton sendMailButton;

	private JButton contactsButton;

	private JButton attachButton;

	private PressButton replyWebMailButton;

	/**
	 * Clone of the last web mail put in the preview, taken so later edits to the displayed message
	 * do not change what getMessageForWebReply and intimateOthersforWebMail start from.
	 */
	private Message replyWebMailMessage;

	/**
	 * Set by the tree selection listener when it has already loaded a folder, so the mouse handler
	 * for the same click returns early; the mouse handler clears it again.
	 */
	private boolean isValueChangedCalled;

	private StealthSplitPane centerStealthPane;

	private JButton exitMailButton;

	private JButton backButton;

	/**
	 * Snapshot clone of the compose panel's message taken when the compose view opens; changesMade
	 * compares the live draft to it, and it is set to null once the user agrees to discard a
	 * draft.
	 */
	private Message currentNewMessage;

	private MoveToFolderControlActionListener moveToControlListener;
	
	/**
	 * Sizes in this class are scaled from a 1280 by 1024 reference screen using this value.
	 */
	public static final Dimension SCREEN_DIMENSION = Toolkit.getDefaultToolkit()
			.getScreenSize();
	
    public MainFrame() {

		super(new BorderLayout());

		addressPanel = new AddressPanel();
		
		// Scales a 1000 by 590 reference size to the screen; on a 1920 by 1080 screen the width is
		// 1000*1920/1280 = 1500 and the height 590*1080/1024 = 622 after the int cast.
		addressPanel.setPreferredSize(new Dimension((int)(1000.0*SCREEN_DIMENSION.getWidth()/1280.0), (int)(590.0*SCREEN_DIMENSION.getHeight()/1024.0)));
	
		addressPanelScrollPane = new JScrollPane(addressPanel);

		statusLabel = createStatusBar();

		treePanel = new JPanel(new BorderLayout());
		treeScrollPane.setPreferredSize(new Dimension((int)(220.0*SCREEN_DIMENSION.getWidth()/1280.0), (int)(100.0*SCREEN_DIMENSION.getHeight()/1024.0)));
		foldersTree = new MailBoxTree(MailApplication.getMyAccount());

		foldersTree.addTreeSelectionListener(new TreeSelectionListener() {
			// The first selection event leaves isValueChangedCalled false; every later one sets it
			// true so onFoldersTreeMouseClicked can tell that this listener already loaded the
			// folder for the click.
			private boolean firstTime = true;

			public void valueChanged(TreeSelectionEvent e) {
				if (firstTime) {
					isValueChangedCalled = false;
					firstTime = false;
				} else {
					isValueChangedCalled = true;
				}

				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) foldersTree
						.getLastSelectedPathComponent();

				// Returns for a cleared selection and for nodes whose user object is not a
				// MailBox, such as the root, so only real boxes get loaded.
				if (selectedNode == null) {
					return;
				}

				Object nodeObject = selectedNode.getUserObject();
				if (!(nodeObject instanceof MailBox)) {
					return;
				}
				
				// When the table currently shows search results, their pending markings are
				// written through the DAO before another box replaces them in the table.
				if (mailTablePanel.getMailBox() != null &&
						mailTablePanel.getMailBox().getBoxId() == MailBox.SEARCH_ID) {
					MailBox searchBox = mailTablePanel.getMailBox();
					searchBox.dumpMarkings((MailDAO) Application.getLogic(
							MailPreferences.getMailDaoName()));
				}
				
				MailBox mailBox = (MailBox) nodeObject;

				// With the compose or address view open and a draft that differs from the
				// snapshot, the user must confirm; Cancel keeps the draft and aborts the folder
				// switch, while OK or closing the dialog discards it by clearing the snapshot.
				if ((composePanel != null && composePanel.isShowing())
						|| (addressPanel != null && addressPanel.isShowing())) {
					if (changesMade()) {
						if (JOptionPane
								.showConfirmDialog(MainFrame.this,
										"Your message has not been sent. Do you want to discard it?",
										"Discard Mail ?", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
							return;
						} else {
							currentNewMessage = null;
						}
					}
				}

				showMailTablePanel();

				// The box is reloaded only when it differs from the one in the table, so
				// reselecting the same folder keeps its current page.
				if (mailTablePanel.getMailBox() == null
						|| mailTablePanel.getMailBox() != mailBox) {
					displayMailBox(mailBox);
					updateStatusLabel("", null);
				}
			}
		});

		// Both press and release are routed to one handler because isPopupTrigger is true on press
		// on some platforms and on release on others.
		foldersTree.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				onFoldersTreeMouseClicked(e);
			}

			public void mouseReleased(MouseEvent e) {
				onFoldersTreeMouseClicked(e);
			}
		});

		foldersTree.setName("mailTree");
		treeScrollPane.getViewport().setBackground(Color.WHITE);
		treeScrollPane.setViewportView(foldersTree);
		treePanel.add(treeScrollPane, BorderLayout.CENTER);

		foldersTreePopup = new JPopupMenu();
		createFolderItem = new JMenuItem("Create New Folder");
		renameFolderItem = new JMenuItem("Rename Folder");
		removeFolderItem = new JMenuItem("Remove Folder");
		foldersTreePopup.add(createFolderItem);
		foldersTreePopup.add(renameFolderItem);
		foldersTreePopup.add(removeFolderItem);

		// One listener serves all three popup items and dispatches on the event source. A node
		// without a MailBox, such as the root, maps to folder id 0 and content type 0, which
		// createNewFolder treats as a top-level folder with a free choice of type.
		ActionListener foldersActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Object nodeObject = rightClickTargetNode.getUserObject();
				
				// removeFolder clears the user object of a removed node, so an action on a stale
				// target node is caught here instead of acting on a deleted folder.
				if (nodeObject == null) {
					JOptionPane
							.showMessageDialog(
									null,
									"Target Node does not exists. It has already been deleted/renamed.");
					return;
				}

				int folderId;
				int contentType;
				if (!(nodeObject instanceof MailBox)) {
					folderId = 0;
					contentType = 0;
				} else {
					MailBox mb = (MailBox) nodeObject;
					folderId = mb.getBoxId();
					contentType = mb.getContentType();
				}

				Object src = ae.getSource();

				if (src == createFolderItem) {
					createNewFolder(folderId, contentType);
					return;
				}

				if (src == renameFolderItem) {
					renameFolder(folderId);
					return;
				}

				if (src == removeFolderItem) {
					removeFolder(folderId);
					return;
				}
			}
		};

		createFolderItem.addActionListener(foldersActionListener);
		renameFolderItem.addActionListener(foldersActionListener);
		removeFolderItem.addActionListener(foldersActionListener);

		// Must run after foldersTree exists, because the preferences config panel is filled from
		// the tree's folder list.
		initPreferencesPanel();

		moveToControlListener = new MoveToFolderControlActionListener();
		// The table panel receives the current folder list for its move-to control and a listener
		// that moves the checked rows to the folder picked there.
		mailTablePanel = new MailTablePanel(foldersTree.computeSimpleMailBoxFolders(),
				new MoveToFolderControlActionListener());

		mailTablePanel.setPreferredSize(new Dimension((int)(900.0*SCREEN_DIMENSION.getWidth()/1280.0), (int)(150.0*SCREEN_DIMENSION.getHeight()/1024.0)));
		mailTablePanel.setMaximumSize(new Dimension((int)(900.0*SCREEN_DIMENSION.getWidth()/1280.0), (int)(150.0*SCREEN_DIMENSION.getHeight()/1024.0)));
		messagePanel = new MessagePanel(null);
		messagePanel.setPreferredSize(new Dimension((int)(1005.0*SCREEN_DIMENSION.getWidth()/1280.0), (int)(588.0*SCREEN_DIMENSION.getHeight()/1024.0)));
		centerStealthPane = new StealthSplitPane(JSplitPane.VERTICAL_SPLIT);
		centerStealthPane.setTopComponent(mailTablePanel);
		// The vertical split places the table on top with its divider 220 pixels down and the
		// message preview below it.
		centerStealthPane.setDividerLocation(220);
		
		preferencesButton = new JButton("Preferences");
		preferencesButton.setForeground(Color.BLUE);
		preferencesButton.setPreferredSize(new Dimension(140, 25));
		preferencesButton.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		preferencesButton.setName("preferencesButton");
		
		JPanel prefButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 3));
		prefButtonPanel.add(preferencesButton);

		preferencesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPreferencesPanel(true);
			}
		});
		
		helpButton = new PressButton("   Help   ");
		helpButton.setForeground(Color.RED);
		helpButton.setPreferredSize(new Dimension(140, 25));
		helpButton.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		helpButton.setName("helpButton");
		helpButton.setPressable(true);
			
		JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 3));
		helpButtonPanel.add(helpButton);
		
		JPanel buttonPanel = new JPanel(new BorderLayout(0, 0));
		buttonPanel.add(prefButtonPanel, BorderLayout.NORTH);
		buttonPanel.add(helpButtonPanel, BorderLayout.SOUTH);
		treePanel.add(buttonPanel, BorderLayout.SOUTH);
		
		searchPanel = new SearchPanel(MailApplication.getMyAccount()
				.getMailBoxs());
		// Both toolbars are built after searchPanel, which createMainToolBar sizes and adds, and
		// after mailTablePanel and messagePanel, whose state decides the initial visibility of the
		// message buttons.
		mainToolBar = createMainToolBar();
		composeToolBar = createComposeToolBar();

		composePanel = new MessagePanel(addressPanel);
		composePanel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));
		composePanelScrollPane = new JScrollPane(composePanel);

		// Expanding the root makes its child rows visible; the flag is reset so the first folder
		// click is not mistaken for an already handled selection.
		foldersTree.expandRow(0);
		isValueChangedCalled = false;

		MailBox inbox = MailApplication.getMyAccount().getInbox();
		// The rate is in minutes and Timer wants milliseconds: 5 minutes gives 5*60*1000 = 300000
		// ms between inbox refreshes.
		inboxRefreshTimer = new Timer(MailPreferences.getRefreshInboxRateMinutes() * 60 * 1000,
				inbox);
		inboxRefreshTimer.start();

		mboxes = MailApplication.getMyAccount().getMailBoxs();
		markingDAO = (MailDAO) Application
				.getLogic(MailPreferences.getMailDaoName());

		// A single thread runs the marking dump off the event thread: first after 3 seconds, then
		// 3 seconds after each run ends, because the delay is fixed rather than the rate; done
		// shuts it down.
		markingScheduler = Executors.newScheduledThreadPool(1);

		// An exception thrown while scheduling is printed and construction continues without the
		// periodic dump.
		try {
			markingScheduler.scheduleWithFixedDelay(new Runnable() {

				public void run() {
					MailBox.dump(markingDAO, mboxes);
				}

			}, 3, 3, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

		// The preview sits in a plain panel inside the scroll pane; a unit increment of 14 pixels
		// sets how far each wheel or arrow step scrolls.
		messagePanelPanel = new JPanel();
		messagePanelPanel.add(messagePanel);
		JScrollPane sp = new JScrollPane();
		sp.getVerticalScrollBar().setUnitIncrement(14);
		sp.setViewportView(messagePanelPanel);
		centerStealthPane.setBottomComponent(sp);

		JPanel statusLabelPanel = new JPanel(
				new FlowLayout(FlowLayout.CENTER, 0, 1));
		statusLabelPanel.add(statusLabel);

		mainPanel = new JPanel(new BorderLayout());
		this.setName("mainPanel");
		mainPanel.add(statusLabelPanel, BorderLayout.NORTH);
		mainPanel.add(centerStealthPane, BorderLayout.CENTER);
		mainPanel.setOpaque(false);

		contentPanel = new JPanel(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(mainPanel, BorderLayout.CENTER);
		panel.add(treePanel, BorderLayout.WEST);
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		contentPanel.add(panel, BorderLayout.CENTER);

		add(mainToolBar, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);

		// Selecting the first folder row is the last step, so the selection listener finds the
		// table, toolbars and panels already built.
		selectInbox();
	}

    private void initPreferencesPanel() {
	// The preferences view is built once; showPreferencesPanel later resets its widgets from the
	// current settings each time it is shown.
	JPanel configPanel = prefObject.getConfigPanel(
		foldersTree.computeSimpleMailBoxFolders());

	cancelPrefButton = new JButton(" Cancel ");
	// Cancel returns to the table without reading the widgets, so edits there are dropped.
	cancelPrefButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		updateStatusLabel("", null);
		showMailTablePanel();
	    }
	});

	applyPrefButton = new JButton(" Apply ");
	applyPrefButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		// Apply first rejects empty numeric fields, then applies and saves only if something
		// changed.
		if (validatePreferences()) {
		    applyPrefButtonPressed();
		}
	    }
	});

	JPanel buttonPanel = new JPanel(new FlowLayout(
		FlowLayout.RIGHT,
		30, 0));
	buttonPanel.add(cancelPrefButton);
	buttonPanel.add(applyPrefButton);

	preferencesPanel = new JPanel();
	preferencesPanel.setLayout(new BoxLayout(preferencesPanel, BoxLayout.PAGE_AXIS));
	preferencesPanel.add(configPanel);
	preferencesPanel.add(buttonPanel);
	preferencesPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));
    }

    private void applyPrefButtonPressed() {
	// Both branches return to the table, and only the changed path writes the settings to the DAO.
	if (preferenceChangesMade()) {
	    applyPreferences();
	    savePreferences();
	    updateStatusLabel("Preferences applied.", Color.BLUE);
	} else {
	    updateStatusLabel("No change(s) made in Preferences.", Color.BLUE);
	}
	showMailTablePanel();
    }

    public void applyPreferences() {
	
	// Reads every widget and compares each value with MailPreferences, so only settings that
	// really changed cause work. Text that is not a number makes parseInt throw
	// NumberFormatException, since validatePreferences checks only for empty fields.
	int defaultPerPage = Integer.parseInt(prefObject.getDefaultPerPageFieldText());
	int foldersTreeExtremeLevel = prefObject.getFoldersTreeLevelComboSelectedIndex();
	// Combo indexes are mapped to flags: index 1 means cool buttons are on, while for icons index
	// 0 means shown; savePreferences writes the icon flag back with the same index encoding.
	boolean coolButtons = prefObject.getCoolButtonsComboSelectedIndex() == 1;
	boolean showIcons = prefObject.getShowIconsComboSelectedIndex() == 0;
	int moveReadMailsToFolder = prefObject.getTransferControlComboIndex();
	int refreshInboxRate = Integer.parseInt(prefObject.getRefreshInboxFieldText());

	// A new page size renews every box, reselects the first folder row and reloads the inbox from
	// its first page with the new size.
	if (defaultPerPage != MailPreferences.getDefaultPerPage()) {
	    MailPreferences.setDefaultPerPage(defaultPerPage);
	    foldersTree.renewAllMailBoxes();
	    selectInbox();
	    displayMailBox(MailApplication.getMyAccount().getInbox());
	}

	if (foldersTreeExtremeLevel != MailPreferences.getFoldersTreeExtremeLevel()) {
	    MailPreferences.setFoldersTreeExtremeLevel(foldersTreeExtremeLevel);
	    foldersTree.switchExtremeLevel(foldersTreeExtremeLevel);	    
	}

	// Button classes and borders are chosen when the buttons are created, so a style change
	// rebuilds both toolbars.
	if (coolButtons != MailPreferences.isCoolButtons()) {
	    MailPreferences.setCoolButtons(coolButtons);
	    this.updateToolBar();
	}

	if (showIcons != MailPreferences.getShowIcons()) {
	    MailPreferences.setShowIcons(showIcons);
	}
	
	if (moveReadMailsToFolder != MailPreferences.getMoveReadMailsToFolder()) {
	    MailPreferences.setMoveReadMailsToFolder(moveReadMailsToFolder);
	}

	// The timer keeps the delay it was built with here, so the old timer is stopped and replaced
	// by one using the new rate, again with the inbox as listener.
	if (refreshInboxRate != MailPreferences.getRefreshInboxRateMinutes()) {
	    MailPreferences.setRefreshInboxRateMinutes(refreshInboxRate);
	    inboxRefreshTimer.stop();
	    inboxRefreshTimer = new Timer(
		    MailPreferences.getRefreshInboxRateMinutes() * 60 * 1000,
		    MailApplication.getMyAccount().getInbox());
	    inboxRefreshTimer.start();
	}
    }

    private void savePreferences() {
	// Settings go to the DAO as eight ints in fixed slots, filled from MailPreferences after
	// applyPreferences has updated it. Slot 3 holds 1 for cool buttons and slot 4 holds 0 when
	// icons are shown, mirroring the combo indexes; slot 6 is passed through from MailPreferences,
	// as no widget here edits it.
	int[] preferencesArray = new int[8];
	preferencesArray[0] = 0;
	preferencesArray[1] = MailPreferences.getDefaultPerPage(); // default
																// per page
	preferencesArray[2] = MailPreferences.getFoldersTreeExtremeLevel(); // folders
																		// tree
																		// open
																		// level
	preferencesArray[3] = MailPreferences.isCoolButtons() ? 1 : 0;
	preferencesArray[4] = MailPreferences.getShowIcons() ? 0 : 1; // display
																	// icons
	preferencesArray[5] = MailPreferences.getMoveReadMailsToFolder();
	preferencesArray[6] = MailPreferences.getTrashExpiryDays(); // TrashExpiryDays
	preferencesArray[7] = MailPreferences.getRefreshInboxRateMinutes(); // InboxRefreshRate

	preferencesDao.savePreferenes(preferencesArray);
    }

	/**
	 * Opens a modal dialog; setVisible(true) at the end blocks until the OK or Cancel handler
	 * hides it. The parent id and content type come from the right-clicked node, with 0 meaning
	 * the root.
	 */
	protected void createNewFolder(final int parentFolderId,
			final int contentType) {
		
		final JDialog dialog = new JDialog();
		dialog.setTitle("Create New Folder");
		dialog.setModal(true);
		dialog.setSize(600, 130);
		dialog.setLocationRelativeTo(MainFrame.this);
		dialog.setResizable(false);

		final FixedWidthTextField folderNameField = new FixedWidthTextField(30);
		Object[] folderTypeStringArray = { "Received", "Sent" };
		final JComboBox<Object> folderTypeCombo = new JComboBox<Object>(
				folderTypeStringArray);

		// A subfolder takes its parent's content type: the combo is preset from it and disabled.
		// For a content type matching neither case the combo stays at index 0 but is still
		// disabled.
		if (parentFolderId != 0) {
			switch (contentType) {
			case MailBox.CONTENT_TYPE_RECEIVED:
				folderTypeCombo.setSelectedIndex(0);
				break;

			case MailBox.CONTENT_TYPE_SENT:
				folderTypeCombo.setSelectedIndex(1);
				break;

			default:
				break;
			}
			folderTypeCombo.setEnabled(false);
		}

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		p.add(new JLabel("Folder Name:"));
		p.add(folderNameField);
		p.add(new JLabel("For:"));
		p.add(folderTypeCombo);
		p.add(new JLabel("mails."));

		final JButton okButton = new JButton("  Ok  ");
		final JButton cancelButton = new JButton("Cancel");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
				20, 5));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel mainPanel = new JPanel();
		mainPanel.add(p);
		mainPanel.add(buttonPanel);

		ActionListener al = new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
								
				Object obj = e.getSource();

				if (obj == okButton) {
					String folderName = folderNameField.getText().trim();
					// Names are trimmed first, so a name of only spaces counts as empty and keeps
					// the dialog open.
					if (folderName.length() == 0) {
						JOptionPane
								.showMessageDialog(null,
										"Please enter the Folder Name !!!",
										"Warning",
										JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					// The duplicate check covers every folder in the tree, not just siblings, and
					// ignores case.
					if (folderNameAlreadyExists(folderName)) {
						JOptionPane
								.showMessageDialog(null,
										"A folder with supplied name already exists!",
										"Cannot Create",
										JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Maps the combo index to the folder type passed to the DAO: "Received" at
					// index 0 gives 1 and "Sent" at index 1 gives 2.
					int folderType = folderTypeCombo.getSelectedIndex() + 1;

					// The dialog is hidden and the whole form disabled before the DAO call, so no
					// other action can start while the folder is created.
					dialog.setVisible(false);
					setFormEnabled(false);

					MailBox newBox = MailApplication.getMailDAO()
							.createMailFolder(folderName, parentFolderId,
									folderType, -1);

					// A null box means the DAO could not create it. On success the node goes under
					// the right-clicked node and the box joins the account, and the move-to combo,
					// search combo and preference transfer control are rebuilt so all three list
					// the new folder.
					if (newBox != null) {
						DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(
								newBox);
						rightClickTargetNode.add(newNode);
						foldersTree.updateUI();

						MailApplication.getMyAccount().addMailBox(newBox);
						mailTablePanel.refreshMoveToControl(foldersTree.computeSimpleMailBoxFolders());
						searchPanel.refreshSearchPanelCombo(MailApplication
								.getMyAccount().getMailBoxs());
						prefObject.refreshTransferControl(foldersTree.computeSimpleMailBoxFolders());
						updateStatusLabel("Folder created: " + folderName,
								Color.BLUE);
					} else {
						updateStatusLabel(
								"ERROR: could not create folder. Please contact hPLUS Support if the problem persists.",
								Color.RED);
					}

					// Runs on both the success and the error path, re-enabling the form disabled
					// above.
					setFormEnabled(true);
				} else if (obj == cancelButton) {
					dialog.setVisible(false);
				}
			}
		};

		okButton.addActionListener(al);
		cancelButton.addActionListener(al);

		dialog.add(mainPanel);
		dialog.setVisible(true);
	}
	
	private boolean folderNameAlreadyExists(String folderName) {
		// Scans every folder of the tree with equalsIgnoreCase, so "Work" and "work" collide; an
		// empty tree gives false.
		Vector<SimpleMailBox> simpleVector = foldersTree.getSimpleMailBoxVector();
		for (SimpleMailBox smb: simpleVector) {
			if (smb.getBoxName().equalsIgnoreCase(folderName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same modal-dialog pattern as createNewFolder, but for an existing folder id taken from the
	 * right-clicked node.
	 */
	private void renameFolder(final int folderId) {
		final JDialog dialog = new JDialog();
		dialog.setTitle("Rename Folder");
		dialog.setModal(true);
		dialog.setSize(640, 130);
		dialog.setLocationRelativeTo(MainFrame.this);
		dialog.setResizable(false);

		final FixedWidthTextField folderNameField = new FixedWidthTextField(30);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		p.add(new JLabel("Please Enter a new Name for this Folder: "));
		p.add(folderNameField);

		final JButton okButton = new JButton("  Ok  ");
		final JButton cancelButton = new JButton("Cancel");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
				20, 5));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel mainPanel = new JPanel();
		mainPanel.add(p);
		mainPanel.add(buttonPanel);

		ActionListener al = new ActionListener() {			
			
			public void actionPerformed(ActionEvent e) {
									
				Object obj = e.getSource();

				if (obj == okButton) {
					String newName = folderNameField.getText().trim();
					if (newName.length() == 0) {
						JOptionPane
								.showMessageDialog(null,
										"Please enter the new Name !!!",
										"Warning",
										JOptionPane.WARNING_MESSAGE);
						return;
					}

					// The check includes the folder being renamed, so renaming it to its own name
					// in another case is also refused.
					if (folderNameAlreadyExists(newName)) {
						JOptionPane
								.showMessageDialog(null,
										"A folder with supplied name already exists!",
										"Cannot Rename",
										JOptionPane.ERROR_MESSAGE);
						return;
					}

					dialog.setVisible(false);
					setFormEnabled(false);

					boolean success = MailApplication.getMailDAO()
							.renameMailFolder(folderId, newName);
					
					if (success) {
						// After the DAO renames the folder, the MailBox returned for this folder
						// id gets the new name, the tree is redrawn and the three folder lists are
						// rebuilt.
						MailBox mb = MailBox.getMailBox(MailBox.TYPE_FOLDER, folderId, null, 
								-1, -1);
						mb.setBoxName(newName);
						foldersTree.updateUI();
						
						mailTablePanel.refreshMoveToControl(foldersTree.computeSimpleMailBoxFolders());
						searchPanel.refreshSearchPanelCombo(MailApplication
								.getMyAccount().getMailBoxs());
						prefObject.refreshTransferControl(foldersTree.computeSimpleMailBoxFolders());
						
						updateStatusLabel("Folder renamed as: " + newName,
								Color.BLUE);
					} else {
						updateStatusLabel(
								"ERROR: could not rename folder. Please contact hPLUS Support if the problem persists.",
								Color.RED);
					}

					setFormEnabled(true);

				} else if (obj == cancelButton) {
					dialog.setVisible(false);
				}
			}
		};

		okButton.addActionListener(al);
		cancelButton.addActionListener(al);

		dialog.add(mainPanel);
		dialog.setVisible(true);
	}

	private void removeFolder(int folderId) {

		// Removal is guarded in order: the folder must hold no mail, have no subfolders, not be
		// the chosen target for moving read inbox mail, and the user must confirm; any failed
		// guard returns before the DAO is called.
		MailBox mb = MailBox.getMailBox(MailBox.TYPE_FOLDER, folderId, null, 
				-1, -1);
		if (mb.getTotalCount() > 0) {
			JOptionPane
					.showMessageDialog(
							this,
							"Folder contains mail(s). Please delete/move all the messages first.",
							"Cannot Remove", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (rightClickTargetNode.getChildCount() > 0) {
			JOptionPane
					.showMessageDialog(
							this,
							"Folder contains other folder(s). Please delete/move all sub-folders first.",
							"Cannot Remove", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (folderId == MailPreferences.getMoveReadMailsToFolder()) {
		    JOptionPane
		            .showMessageDialog(
		                    this,
		                    "This folder is selected to move the Read Mails " +
		                    "from Inbox at login. \nPlease un-select it from Preferences to remove.",
		                    "Cannot Remove", JOptionPane.ERROR_MESSAGE);
		    return;
		}

		int response = JOptionPane.showConfirmDialog(this,
				"Do you really want to remove this folder?", "Are you sure!",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (response != JOptionPane.YES_OPTION)
			return;
		
		setFormEnabled(false);
		
		boolean success = MailApplication.getMailDAO().removeMailFolder(
				folderId);
		
		if (success) {
		    
			// A false result from mb.remove() only posts a red status line; the folder is still
			// dropped from the account and the tree.
			if (!mb.remove()) {
				updateStatusLabel(
	                    "REMOVE ERROR: Folder contains message(s). Please contact hPLUS Support" +
	                    " if the problem persists.",
	                    Color.RED);
			}
			MailApplication.getMyAccount().removeMailBox(mb);
			mb = null;
			
			// The user object is cleared before the node is detached, so any listener still
			// holding this node sees null and reports it as already deleted instead of acting on
			// it.
			rightClickTargetNode.setUserObject(null);
			rightClickTargetNode.removeFromParent();
			foldersTree.updateUI();
			
			// The move-to combo, search combo and preference transfer control are rebuilt so none
			// of them still offers the removed folder.
			mailTablePanel.refreshMoveToControl(foldersTree.computeSimpleMailBoxFolders());
			searchPanel.refreshSearchPanelCombo(
					MailApplication.getMyAccount().getMailBoxs());	
			prefObject.refreshTransferControl(foldersTree.computeSimpleMailBoxFolders());
		
		} else {
			updateStatusLabel(
					"ERROR: could not remove folder. Please contact hPLUS Support" +
					" if the problem persists.",
					Color.RED);
		}

		setFormEnabled(true);		
		// Whatever the outcome, the form is re-enabled and the first folder row is selected again,
		// since the removed folder may have been the selected one.
		selectInbox();
	}

	private void selectInbox() {
		// Row 0 is the root, so row 1 is the first entry below it once the root is expanded;
		// selecting it fires the tree selection listener.
		foldersTree.setSelectionRow(1);
	}

	private void onFoldersTreeMouseClicked(MouseEvent e) {

		// A popup trigger records the node under the pointer as the menu target; a null result
		// means no valid node was hit and nothing else happens.
		if (e.isPopupTrigger()) {
			rightClickTargetNode = showPopupMenu(e);
			
			if (rightClickTargetNode == null) {
				return;
			}
		} else {
			// When the selection listener already loaded the folder for this click, the flag is
			// cleared and the click ends here. Clicking the folder that is already selected fires
			// no selection change, so that case falls through to the code below.
			if (isValueChangedCalled) {
				isValueChangedCalled = false;
				return;
			}
			
			isValueChangedCalled = false;
			updateStatusLabel("", null);
			
			// The node is found from the click position, not from the selection, so a click on
			// empty tree space does nothing.
			TreePath selPath = foldersTree.getPathForLocation(e.getX(), e.getY());
			if (selPath == null) {
				return;
			}
			
			DefaultMutableTreeNode selectedNode = null;
			try {
				selectedNode = (DefaultMutableTreeNode) selPath
						.getLastPathComponent();
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
				return;
			}

			if (selectedNode == null) { 
				return;
			}

			Object nodeObject = selectedNode.getUserObject();
			if (!(nodeObject instanceof MailBox)) {
				return;
			}
			
			// As in the selection listener, markings of displayed search results are written
			// through the DAO before another box can replace them.
			if (mailTablePanel.getMailBox().getBoxId() == MailBox.SEARCH_ID) {
				MailBox searchBox = mailTablePanel.getMailBox();
				searchBox.dumpMarkings((MailDAO) Application.getLogic(
						MailPreferences.getMailDaoName()));
			}

			MailBox mailBox = (MailBox) nodeObject;

			// Same discard check as the selection listener: Cancel keeps the unsent draft and
			// aborts, OK or closing the dialog drops the snapshot.
			if ((composePanel.isShowing() || addressPanel.isShowing() )) {
				if (changesMade()) {
					if (JOptionPane.showConfirmDialog(this,
									"Your message has not been sent. Do you want to discard it?",
									"Discard Mail?", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
						return;
					} else {
						currentNewMessage = null;
					}
				}
			}

			// Returning to the table happens even for the already displayed box, so clicking the
			// current folder is a way back from the compose or address view.
			showMailTablePanel();

			if (mailTablePanel.getMailBox() != mailBox) {
				displayMailBox(mailBox);
				updateStatusLabel("", null);
			}
		}
	}

    private DefaultMutableTreeNode showPopupMenu(MouseEvent e) {
			
    	// Returns null when the pointer is not over a row, so onFoldersTreeMouseClicked keeps no
    	// target and no menu opens.
    	TreePath selectedPath = foldersTree.getPathForLocation(e.getX(), e
				.getY());
		
    	if (selectedPath == null) {
			return null;
		}

		DefaultMutableTreeNode selectedNode = null;
		try {
			
			selectedNode = (DefaultMutableTreeNode) selectedPath
					.getLastPathComponent();
		
		} catch (Exception ex) {
			
			ex.printStackTrace(System.out);
			JOptionPane
					.showMessageDialog(this, "Exception in MainFrame: Please contact hPLUS Support if the problem persists.");
			return null;
		
		}

		// The clicked node is also selected, which fires the selection listener and loads that
		// folder before the menu appears.
		foldersTree.setSelectionPath(selectedPath);
		Object nodeObject = selectedNode.getUserObject();			

		if (nodeObject == null) {
		    JOptionPane
		            .showMessageDialog(null,
		                    "Target Node does not exists. It has already been deleted/renamed.");
		    return null;
		}
		
		// A node whose user object is not a MailBox, such as the root, is given id 0 so it falls
		// into the protected cases below; "Create New Folder" stays enabled for all of them.
		int boxId = 0;
		if (nodeObject instanceof MailBox) {
		    boxId = ((MailBox) nodeObject).getBoxId();
		}
		
		// the root node and the built-in boxes cannot be renamed or removed
		switch (boxId) {
		
		case 0:
		case MailBox.INBOX_ID:
		case MailBox.SENT_ID:
		case MailBox.DRAFTS_ID:
		case MailBox.TRASH_ID:
		    
			        renameFolderItem.setEnabled(false);
			        removeFolderItem.setEnabled(false);
			        break;
			        
		default:
			        renameFolderItem.setEnabled(true);
			        removeFolderItem.setEnabled(true);
			        break;
		}
		
		foldersTreePopup.show(e.getComponent(), e.getX(), e
		        .getY());
		
		return selectedNode;
    }
    
	private boolean changesMade() {
		// True whenever the message built from the compose panel does not equal the snapshot taken
		// in showComposePanel; the result depends on Message.equals.
		Message updatedMessage = composePanel.getMessage();
		return !(updatedMessage.equals(currentNewMessage));
	}

	private JLabel createStatusBar() {

		// The label re-runs updateUI on every text change so its size follows the new text.
		JLabel label = new JLabel("") {
			
			public void setText(String text) {
				super.setText(text);
				updateUI();
			}
		};

		return label;
	}
	
	private void updateToolBar() {
	
	    // Both toolbars are rebuilt in the current button style, and the create calls reassign the
	    // button fields, so the enable and visibility helpers act on the new buttons afterwards.
	    JComponent mainToolBar = createMainToolBar();
	    JComponent composeToolBar = createComposeToolBar();
			
		// Whichever bar is on screen is swapped in place at NORTH and the hidden one only replaces
		// its field, ready for the next view switch; if neither is showing, neither field is
		// replaced.
		if (this.mainToolBar.isShowing()) {
			
			remove(this.mainToolBar);
			this.mainToolBar = mainToolBar;
			add(this.mainToolBar, BorderLayout.NORTH);
			this.mainToolBar.revalidate();
			this.mainToolBar.repaint();
			this.composeToolBar = composeToolBar; 
		
		} else {
			
			if (this.composeToolBar.isShowing()) {
				
				remove(this.composeToolBar);
				this.composeToolBar = composeToolBar;
				add(this.composeToolBar, BorderLayout.NORTH);
				this.composeToolBar.revalidate();
				this.composeToolBar.repaint();
				this.mainToolBar = mainToolBar;
			
			}
		}
		
	}

	private JComponent createMainToolBar() {
		boolean coolButtons = MailPreferences.isCoolButtons();
		// The toolbar cannot be dragged off, and it is wrapped in a panel with separators above
		// and below; the wrapper is what the frame adds at NORTH.
		JToolBar mainToolBar = new JToolBar();
		mainToolBar.setName("toolbar");
		mainToolBar.setFloatable(false);
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JSeparator(), BorderLayout.NORTH);
		p.add(mainToolBar);
		p.add(new JSeparator(), BorderLayout.SOUTH);

		JComponent retComp = p;
		refreshButton = createToolbarButton("Refresh", "get-mail", 2);
		refreshButton.setName("getMail");		
		
		refreshButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				// The status is cleared unless search results are displayed, so their "Search
				// results" text stays.
				if (mailTablePanel.getMailBox().getType() != MailBox.TYPE_SEARCH ) {
				    updateStatusLabel("", null);
				}
								
				// The timer is stopped during the manual check and restarted after it, so the next
				// automatic refresh comes a full period later.
				inboxRefreshTimer.stop();
				
				// When new mail arrives and the inbox is the displayed box, the table is reloaded,
				// and the previously previewed mail is reselected if it is still on the page.
				if (MailApplication.getMyAccount().getInbox().checkForNewMails()) {
					if (mailTablePanel.isShowing() &&
							mailTablePanel.getMailBox() == MailApplication.getMyAccount().getInbox()) {
						mailTablePanel.setMailBox(MailApplication.getMyAccount().getInbox());
					}
					
					highlightAlreadyDisplayedMail();
					updateStatusLabel("You have mail", Color.BLUE);
				}
				
				inboxRefreshTimer.restart();
			}			
		});


		composeButton = createToolbarButton("Compose", "compose-mail", 2);
		composeButton.setName("composeButton");		
		composeButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {			
				
				updateStatusLabel("Loading... Please wait...", Color.BLUE);
				
				// Compose starts from a cleared panel with the sender filled in; showComposePanel
				// then snapshots this empty draft, so leaving it untouched never prompts.
				composePanel.clearDetails();
				composePanel.setFromString();
				updateStatusLabel("", null);
				showComposePanel(true);
			}
		});
		
		exitMailButton = createToolbarButton("Exit Mail", "exit", 2);
		exitMailButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				done();
			}
		});

		replyButton = createToolbarButton("Reply", "reply", 2);
		
		// Two reply buttons share one place on the toolbar; displayMessage shows this one for web
		// mail and the plain one for other mail.
		replyWebMailButton = createToolbarPressButton("Reply", "reply", 2);
		replyWebMailButton.setName("replyWebMailButton");
		replyWebMailButton.setPressable(true);		
		
		replyButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {	
				// Reply is refused when the previewed mail's sender is neither a regular contact
				// nor a group user.
				Message msg = messagePanel.getMessage();
				
				// Reply is allowed only when the originator is a regular contact or a group user.
				if ( ! (msg.getFromContact().getType() == Contact.TYPE_REGULAR || 
						msg.getFromContact().getType() == Contact.TYPE_GROUP_USER) ) {
					
					updateStatusLabel(
	                        "Originator of this mail: '" + msg.getFromName() +
	                        "' does not exist!! Cannot proceed!",
	                        Color.BLUE);
					return;
				}
				
				updateStatusLabel("Loading... Please wait...", Color.BLUE);
				
				// The subject gets a "Re: " prefix only when it lacks one: "Budget" becomes "Re:
				// Budget" while "Re: Budget" stays as is.
				Message composedMessage = new Message(
					0,
					msg.getSubject().startsWith("Re: ") ? msg.getSubject() :
						 "Re: " + msg.getSubject(),
					MailApplication.getMyAccount().getContact().getName(),
					true,
					"",
					msg.getAttachmentCount(),
					false
				);
				
				composedMessage.setComposeType(Message.ComposeType.REPLY);
				composedMessage.setFromContact(MailApplication.getMyAccount()
						.getContact());

				Contact[] toContact = new Contact[1];
				toContact[0] = msg.getFromContact();
				composedMessage.setTo(toContact);
				composedMessage.setCc(null);
				composedMessage.setBcc(null);
				// The quoted body opens with three blank lines for the answer, then a "name wrote
				// on date:" header and the trimmed original text.
				composedMessage.setbody("\n\n\n" + msg.getFromName()
						+ " wrote on " + msg.getDateTime() + ":\n"
						+ msg.getBody().trim());
				
				// The original's attachments travel as received attachments while the outgoing
				// list starts empty; setReplyMailNo links the draft to the mail being answered.
				composedMessage.setReceivedAttachmentVector(msg.getAttachments());
				composedMessage.setAttachments(null);
				composedMessage.setReplyMailNo(msg.getMailNo());
				composedMessage.setAlreadyLoaded(true);

				composePanel.clearDetails();
				composePanel.setMessage(composedMessage);
				updateStatusLabel("", null);
				showComposePanel(true);
			}
		});

		replyAllButton = createToolbarButton("Reply All", "reply-all", 2);
		replyAllButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Message msg = messagePanel.getMessage();

				// Same sender check as Reply.
				if ( ! (msg.getFromContact().getType() == Contact.TYPE_REGULAR || 
						msg.getFromContact().getType() == Contact.TYPE_GROUP_USER) ) {
					
					updateStatusLabel(
	                        "Originator of this mail: '" + msg.getFromName() +
	                        "' does not exist!! Cannot proceed!",
	                        Color.BLUE);
					return;
				}
				
				updateStatusLabel("Loading... Please wait...", Color.BLUE);

				Message composedMessage = new Message(
					0,
					msg.getSubject().startsWith("Re: ") ? msg.getSubject() :
						 "Re: " + msg.getSubject(),
					MailApplication.getMyAccount().getContact().getName(),
					true,
					"",
					msg.getAttachmentCount(),
					false
				);
				
				composedMessage.setComposeType(Message.ComposeType.REPLY_ALL);				
				composedMessage.setFromContact(MailApplication.getMyAccount()
						.getContact());
				
				Contact[] toContact = new Contact[1];
				toContact[0] = msg.getFromContact();
				composedMessage.setTo(toContact);
				
				boolean partialAccess = false;
				boolean noAccess = false;
				
				// Branch recipients are checked against the account's access level: country level
				// allows all, zone level allows only branches in the address panel's branch
				// vector, and neither level refuses any branch recipient.
				if (MailApplication.getMyAccount().isCountryLevelMailAccess() == false) {
				    if (MailApplication.getMyAccount().isZoneLevelMailAccess()) {
				        partialAccess = true;
				    } else {
				        noAccess = true;
				    }
				}
				
				ArrayList<Contact> ccList= new ArrayList<Contact>();
				Vector<Branch> accessibleBranchVector = addressPanel.getBranchVector();
				
				// Every To and Cc recipient of the original except the account's own contact
				// becomes a Cc of the reply, while the original sender goes to To. From sender S
				// with To {me, A} and Cc {B}, the reply has To {S} and Cc {A, B}.
				if (msg.getTo() != null) { 
					for (Contact c: msg.getTo()) {
					    // The first branch recipient that fails the access rule aborts the whole
					    // reply with a red status, before the draft is shown.
					    if (c.getType() == Contact.TYPE_BRANCH) {
					        if (noAccess) {
						       updateStatusLabel("You are not allowed to send/reply mails to branch(es). Cannot proceed.",
						                Color.RED);
						       return;
						    } else {
					           if (partialAccess) {
					               Branch contactBranch = c.getBranch();
					               if ( ! accessibleBranchVector.contains(contactBranch)) {
					                   updateStatusLabel("You are not allowed to send/reply mails to branch(es) in other zone(s). Cannot proceed.",
						                            Color.RED);
						               return;
					               }
					           }
						    }
					    }
					    
					    if ( !c.equals(MailApplication.getMyAccount().getContact())) {
						    ccList.add(c);
						}
					}
				}
				
				if (msg.getCc() != null) {
					for (Contact c: msg.getCc()) {
					    if (c.getType() == Contact.TYPE_BRANCH) {
					        if (noAccess) {
						       updateStatusLabel("You are not allowed to send/reply mails to branch(es). Cannot proceed.",
						                Color.RED);
						       return;
						    } else {
					           if (partialAccess) {
					               Branch contactBranch = c.getBranch();
					               if ( ! accessibleBranchVector.contains(contactBranch)) {
					                   updateStatusLabel("You are not allowed to send/reply mails to branch(es) in other zone(s). Cannot proceed.",
						                            Color.RED);
						               return;
					               }
					           }
						    }
					    }
					    
					    if ( !c.equals(MailApplication.getMyAccount().getContact())) {
						    ccList.add(c);
						}
					}
				}

				// An empty copy list is stored as null, as plain Reply does, rather than as an
				// empty array.
				if (ccList.size() > 0) {
					composedMessage.setCc(ccList.toArray(new Contact[1]));
				} else {
					composedMessage.setCc(null);
				}
				composedMessage.setBcc(null);
				composedMessage.setbody("\n\n\n" + msg.getFromName()
						+ " wrote on " + msg.getDateTime() + ":\n"
						+ msg.getBody().trim());
				
				composedMessage.setReceivedAttachmentVector(msg.getAttachments());
				composedMessage.setAttachments(null);
				composedMessage.setReplyMailNo(msg.getMailNo());
				composedMessage.setAlreadyLoaded(true);

				composePanel.clearDetails();
				composePanel.setMessage(composedMessage);
				updateStatusLabel("", null);
				showComposePanel(true);
			}
		});

		forwardButton = createToolbarButton("Forward", "forward", 2);
		forwardButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				Message msg = messagePanel.getMessage();

				String forwardTopBodyString = "";
				// The subject gets "Fwd: " unless it already starts with it.
				String subject =  msg.getSubject().startsWith("Fwd: ") ? msg.getSubject() :
					"Fwd: " + msg.getSubject();
				
				// For web mail the header text comes from the DAO by mail number and the subject
				// is cut at its last '<'; "Fwd: Notice <list>" becomes "Fwd: Notice ".
				if (msg.isWebMail()) {
					forwardTopBodyString = getForwardTopBodyString(msg.getMailNo());
					subject = getWebMailSubject(subject);
				}
				
				updateStatusLabel("Loading... Please wait...", Color.BLUE);
				
				Message composedMessage = new Message(
					0,
					subject,
					MailApplication.getMyAccount().getContact().getName(),
					true,
					"",
					msg.getAttachmentCount(),
					false
				);
				
				composedMessage.setComposeType(Message.ComposeType.FORWARD);
				composedMessage.setFromContact(MailApplication.getMyAccount()
						.getContact());
				
				composedMessage.setTo(null);
				composedMessage.setCc(null);
				composedMessage.setBcc(null);

				// An empty DAO header falls back to the same three blank lines and sender name
				// that Reply uses; all recipients start empty.
				composedMessage.setbody((forwardTopBodyString.length() > 0 ? forwardTopBodyString : 
					"\n\n\n" + msg.getFromName()) + " wrote on " + msg.getDateTime() + ":\n"
					+ msg.getBody().trim());
				
				composedMessage.setReceivedAttachmentVector(msg.getAttachments());
				composedMessage.setAttachments(null);
				composedMessage.setReplyMailNo(msg.getMailNo());
				composedMessage.setAlreadyLoaded(true);

				composePanel.clearDetails();
				composePanel.setMessage(composedMessage);
				updateStatusLabel("", null);
				showComposePanel(true);
			}	
		});

		deleteButton = createToolbarButton("Delete", "delete", 2);
		deleteButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				onDeleteButtonPressed();
			}
		});

		printButton = createToolbarPressButton("Print", "print", 2);
		printButton.setName("printButton");
		printButton.setPressable(true);

		saveButton = createToolbarButton("Save", "save", 2);

		// The save dialog opens in the directory given by MailApplication.getPath().
		saveMailChooser = new JFileChooser(MailApplication.getPath());
		saveMailChooser.setDialogTitle("Save Mail");

		saveButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				onSaveButtonPressed();
			}
		});
		
		// The exit panel is always created but is filled and added only in the cool style; the
		// plain style adds the bare button.
		JPanel exitMailButtonPanel = createButtonPanel();
		// The cool style groups buttons in boxed panels with small empty borders; the plain style
		// adds them straight to the toolbar with one separator after Refresh.
		if (coolButtons) {
			exitMailButtonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			exitMailButtonPanel.add(exitMailButton);
		}

		if (coolButtons) {
			JPanel buttonPanel = createButtonPanel();
			buttonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			buttonPanel.add(composeButton);
			buttonPanel.add(refreshButton);
			mainToolBar.add(buttonPanel);

			buttonPanel = createButtonPanel();
			buttonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			buttonPanel.add(deleteButton);
			buttonPanel.add(replyWebMailButton);
			buttonPanel.add(replyButton);
			buttonPanel.add(replyAllButton);
			buttonPanel.add(forwardButton);
			buttonPanel.add(printButton);
			buttonPanel.add(saveButton);
			mainToolBar.add(buttonPanel);
			
		} else {
			mainToolBar.add(composeButton);
			mainToolBar.add(refreshButton);
			mainToolBar.addSeparator();

			mainToolBar.add(deleteButton);
			mainToolBar.add(replyWebMailButton);
			mainToolBar.add(replyButton);
			mainToolBar.add(replyAllButton);
			mainToolBar.add(forwardButton);
			mainToolBar.add(printButton);
			mainToolBar.add(saveButton);
		}

		// The glue pushes the search panel and exit button to the right end of the toolbar.
		mainToolBar.add(Box.createHorizontalGlue());
		
		// Wide screens use a 1120 base, giving the search panel more room: at width 1920 it is
		// 100*1920/1120 = 171 pixels, while at 1280 it is 100*1280/1280 = 100.
		if (SCREEN_DIMENSION.getWidth() > 1650) {
		    searchPanel.setMaximumSize(new Dimension((int)(100.0*SCREEN_DIMENSION.getWidth()/1120.0), 
				   (int)(70.0*SCREEN_DIMENSION.getHeight()/1024.0)));
		} else {
			searchPanel.setMaximumSize(new Dimension((int)(100.0*SCREEN_DIMENSION.getWidth()/1280.0), 
					   (int)(70.0*SCREEN_DIMENSION.getHeight()/1024.0)));
		}
		
		mainToolBar.add(searchPanel);		
		
		mainToolBar.addSeparator();
		if (coolButtons) {
			mainToolBar.add(exitMailButtonPanel);
		} else {
			mainToolBar.add(exitMailButton);
		}

		// On a rebuild the new buttons inherit the preview state: an empty preview hides all
		// message buttons, otherwise the reply button matching web or plain mail is shown and a
		// web mail is cloned again for replying.
		if (mailTablePanel != null) {

			if (messagePanel.isClear()) {
				replyButton.setVisible(false);
				replyWebMailButton.setVisible(false);
				replyAllButton.setVisible(false);
				forwardButton.setVisible(false);
				printButton.setVisible(false);
				saveButton.setVisible(false);
			} else {
				Message msg = messagePanel.getMessage();
				if (msg.isWebMail()) {
					replyWebMailButton.setVisible(true);
					replyButton.setVisible(false);
					replyWebMailMessage = msg.clone();
				} else {
					replyWebMailButton.setVisible(false);
					replyButton.setVisible(true);
				}
			}
		}

		return retComp;
	}
	
	public void highlightAlreadyDisplayedMail() {

		// After a reload the previewed mail is looked up by number: -1 means it is no longer on
		// the current page, so the preview is cleared; otherwise its row is selected again.
		if (messagePanel.isClear()) {
			return; 
		}

		int row = mailTablePanel.getRow(
				messagePanel.getMessage().getMailNo());

		if (row == -1) {
			messagePanel.clearDetails();
		} else {
			mailTablePanel.setSelectedRowManually(row);
		}
	}

	private String getWebMailSubject(String subject) {
		if ( subject.lastIndexOf('<') > 0 ) {
			return subject.substring(0, subject.lastIndexOf('<'));
		}
		return subject;
	}

	private String getForwardTopBodyString(int mailNo) {
		// Returns the DAO's text for the given mail number; the forward action treats an empty
		// result as no header.
		return MailApplication.getMailDAO().getForwardTopBodyString(mailNo);
	}

	private void prepareReplyForhPLUSUsers(Message msg, String webMailText) {
		// Passes the web mail copy and the reply text to the callback logic before the reply is
		// sent.
		MailApplication.getMailCallBackLogic().
			prepareReplyForhPLUSUsers(msg, webMailText);
	}

	private void onDeleteButtonPressed() {

		MailBox mailBox = mailTablePanel.getMailBox();

		// With the table visible, the rows checked on the current page are deleted; otherwise,
		// when the message view is open on its own, only the previewed message is deleted.
		if (mailTablePanel.isShowing()) {
			Vector<Message> toBeDeletedVector = getSelectedMessages(mailBox);
					
			if (toBeDeletedVector.size() < 1) {
				updateStatusLabel(" No Mail(s) selected. [Select mail(s) through CheckBox for deletion]",
				        Color.RED);
				return;
			}
			
			deleteButton.setEnabled(false);
			updateStatusLabel("Deleting ...", Color.BLUE);

            // delete the selected messages
            mailBox.removeMessages(toBeDeletedVector);
			deleteButton.setEnabled(true);
			updateStatusLabel("Mail(s) deleted.", Color.BLUE);

			// When the previewed mail was among the deleted ones, the preview is cleared and the
			// message buttons hidden.
			if ( ! messagePanel.isClear() && 
			        toBeDeletedVector.contains(messagePanel.getMessage()) ) {
				messagePanel.clearDetails();
				hideMailButtons();
			}
			
		} else {
			Message msg = messagePanel.getMessage();
            mailBox.removeMessage(msg);
			updateStatusLabel("Mail deleted.", Color.BLUE);
		}
		
		// Mails deleted from another box are in Trash now, so its counts are read again.
		MailBox trash = MailApplication.getMyAccount().getTrash();
		if (mailBox != trash)
			trash.renew();

		// Deleting from the inbox or from search results can change the inbox unread count, so the
		// callback is updated.
		if (mailBox.getBoxId() == MailBox.INBOX_ID
				|| mailBox.getBoxId() == MailBox.SEARCH_ID) {
			MailApplication.getMailCallBackLogic()
					.updateUnreadCount(
							MailApplication.getMyAccount().getInbox()
							.getUnreadCount());
		}

		// The current box is reloaded, the tree redrawn for new counts, and the previewed mail
		// reselected if still listed.
		mailTablePanel.setMailBox(mailBox);
		foldersTree.updateUI();
		highlightAlreadyDisplayedMail();
	}
		
	/**
	 * gets the <tt>Message</tt>s selected for the currently operation in 
	 * <tt>mailBox</tt>.
	 * 
	 * @param mailBox
	 * @return
	 */
	private Vector<Message> getSelectedMessages(MailBox mailBox) {
	    
		// compute selected messages
		int startNum = mailBox.getStartNum();
		int endNum = mailBox.getEndNum();
		Vector<Integer> mailNoVector = mailBox.getMailNoVector();
		Vector<Message> selectedVector = new Vector<Message>();
		Message msg = null;
		
		// Page bounds are 1-based and inclusive, so start 21 and end 40 read indexes 20 to 39. A
		// short last page makes Vector.get throw, and the messages gathered so far are returned.
		for (int i=startNum-1; i<endNum; i++) {
			try {
				msg = mailBox.getMessage(mailNoVector.get(i));
			} catch (ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace(System.out);
				return selectedVector;
			}
			// Only messages whose checkbox is ticked are collected; the highlighted row alone does
			// not count.
			if (msg.isSelectedInUI()) {
				selectedVector.add(msg);
			}
		}
		
		return selectedVector;
	}

	private void onSaveButtonPressed() {
		String saveFileName = "";
		int returnVal = saveMailChooser.showSaveDialog(this);

		// Cancel and error leave the status untouched.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The previewed message is saved to the chosen path; the status line reports success
			// or an error.
			saveFileName = saveMailChooser.getSelectedFile().getPath();
			updateStatusLabel("Saving... please wait...", Color.BLUE);

			if (saveToFile(
					saveFileName, messagePanel.getMessage()))
				updateStatusLabel(
						"Mail saved successfully. View attachment(s) " +
						"if any, to save them.",
						Color.BLUE);
			else
				updateStatusLabel(
						"Error in saving mail. Please contact hPLUS Support " +
						"if the problem persists.",
						Color.RED);
		}
	}

	public boolean saveToFile(String fileName, Message msg) {
		DataOutputStream file = null;
		int counter = 0;
		StringBuilder sb = new StringBuilder("");
		try {
			file = new DataOutputStream(new FileOutputStream(fileName));
			// The file is plain text with labelled sections; To, Cc and Bcc come from the text
			// shown in the preview panel rather than from msg.
			sb.append("Mail ").append(msg.getMailNo()).append("\n\n")
				.append("Date :").append(msg.getDateTime()).append("\n")
				.append("From : \n").append(msg.getFromString()).append("\n")
				.append("To :\n")
				.append(messagePanel.getToText())
				.append("\n")
				.append("Cc :\n").append(messagePanel.getCcText())
				.append("\n")
				.append("Bcc :\n").append(messagePanel.getBccText())
				.append("\n")
				.append("Subject :\n").append(msg.getSubject()).append("\n")
				.append("Text :\n").append(msg.getBody())
				.append("\n");
			
			// getBytes uses the platform's default charset, so the file's encoding follows the
			// machine it runs on.
			byte[] text = sb.toString().getBytes();
			
			while (counter < text.length) {
				int byteInt = text[counter];
				if (byteInt == -1) {
					break;
				}
				counter++;
				file.write((byte) byteInt);
			}
			// A normal run closes the stream here; on an IOException the stream is closed quietly
			// and false tells the caller to show an error. Other exceptions are not caught.
			file.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			if (file != null)
				try { file.close(); } catch (IOException e2) { }
			return false;
		}
	}

	private JComponent createComposeToolBar() {
		
		boolean coolButtons = MailPreferences.isCoolButtons();
		// Built like the main toolbar: not floatable and wrapped with separators; the returned
		// wrapper is what gets swapped in at NORTH.
		JToolBar toolBar = new JToolBar();
		toolBar.setName("composeToolBar");
		toolBar.setFloatable(false);
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JSeparator(), BorderLayout.NORTH);
		p.add(toolBar);
		p.add(new JSeparator(), BorderLayout.SOUTH);

		JComponent retComp = p;
		sendMailButton = createToolbarButton("Send Mail", "send-mail", 2);
		// keep the space bar from triggering the send button
		KeyStroke pressed = KeyStroke.getKeyStroke("pressed SPACE");
		KeyStroke released = KeyStroke.getKeyStroke("released SPACE");
		InputMap im = sendMailButton.getInputMap();
		im.put(pressed, "none");
		im.put(released, "none");
		sendMailButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				Message msg = composePanel.getMessage();

				// Checks run in order and the first failure shows a dialog and stops: body
				// present, subject present, subject at most 80 characters (an 81-character subject
				// is refused), and at least one To, Cc or Bcc recipient.
				if (msg.getBody().length() < 1) {
					JOptionPane.showMessageDialog(composePanel,
							"Please enter the message text !!!",
							"Message text",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				if (msg.getSubject().length() < 1) {
					JOptionPane.showMessageDialog(composePanel,
							"Please enter the Subject !!!", "Message Subject",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				if (msg.getSubject().length() > 80) {
					JOptionPane.showMessageDialog(composePanel,
					        "Mail Subject cannot exceed 80 characters!!!", "Message Subject",
					                JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				if (((msg.getTo() == null) || (msg.getTo().length < 1))
						&& ((msg.getCc() == null) || (msg.getCc().length < 1))
						&& ((msg.getBcc() == null) || (msg.getBcc().length < 1))) {
					
					JOptionPane.showMessageDialog(composePanel,
							"Please select at least one destination !!!",
							"Message Destination",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				updateStatusLabel("Sending mail... Please wait...", Color.BLUE);
				// The wait cursor and disabled form stay until sendMailWorker.done runs on the
				// event thread and restores them.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				sendMailButton.setEnabled(false);
				setFormEnabled(false);
				sendMail(msg, false);
			}
		});

		contactsButton = createToolbarButton("Contacts", "show-address-book", 2);
		contactsButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// The address book always opens on the To context and allows changes.
				displayContacts(AddressPanel.AddressContext.CONTEXT_TO, true);
			}	
		});

		attachButton = createToolbarButton("Attach", "attachment", 2);
		attachButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				composePanel.addAttachment();
			}	
		});

		backButton = createToolbarButton("Back to Mails", "back", 2);
		backButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// The discard check runs only outside the preferences view, i.e. when leaving
				// compose or the address book.
				if (preferencesPanel != null && !preferencesPanel.isShowing()) {
					if (changesMade()) {
						if (JOptionPane.showConfirmDialog(MainFrame.this,
										"Your message has not been sent. Do you want to discard it?",
										"Discard Mail?", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
							return;
						} else {
							currentNewMessage = null;
						}
					}
				}

				showMailTablePanel();
				updateStatusLabel("", null);
			}
		});

		if (coolButtons) {
			JPanel buttonPanel = createButtonPanel();
			buttonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			buttonPanel.add(sendMailButton);
			buttonPanel.add(contactsButton);
			buttonPanel.add(attachButton);
			toolBar.add(buttonPanel);

			// The glue pushes the "Back to Mails" button to the right end.
			toolBar.add(Box.createHorizontalGlue());

			buttonPanel = createButtonPanel();
			buttonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			buttonPanel.add(backButton);
			toolBar.add(buttonPanel);
		} else {
			toolBar.add(sendMailButton);
			toolBar.add(contactsButton);
			toolBar.add(attachButton);
			toolBar.add(Box.createHorizontalGlue());
			toolBar.add(backButton);
		}

		return retComp;
	}

	/**
	 * Logs the status of a Mail in the given box.
	 * 
	 * @param msg
	 * @param boxID
	 * @return
	 */
	private boolean logMailStatus(Message msg, int boxID) {
		// The DAO gets the mail number, the target box id and the read flag; false means the
		// status could not be logged.
		return MailApplication.getMailDAO().
			logMailStatus(msg.getMailNo(), boxID, msg.isRead());
	}

	private static JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		return buttonPanel;
	}

	private boolean sendMail(Message composedMessage, boolean isWebReply) {
	    
	    // A web reply is sent on the calling thread and its DAO result returned directly; any
	    // other mail is sent by a SwingWorker and true is returned at once, with the real outcome
	    // handled in the worker's done.
	    if (isWebReply) {
	        return MailApplication.getMailDAO().sendMail(composedMessage);
	    }
	    
	    new sendMailWorker(composedMessage).execute();
		return true;
	}

	private JButton createToolbarButton(String text, String icon, int type) {
		
		boolean cool = MailPreferences.isCoolButtons();
		// Cool or plain class is picked from the current preference when the button is made, which
		// is why a style change needs updateToolBar.
		JButton button = cool ? new CoolButton(type) : new JButton();
		
		// Each icon name has three images: _01 normal, _02 rollover and _03 disabled; text sits
		// centered below the icon.
		button.setIcon(new ImageIcon(
			getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/" + icon + "_01.png"))
		);
		button.setText(text);
		if (cool) {
			button.setBorder(BorderFactory.createEmptyBorder(4, 5, 3, 5));	
		} else {
			button.setBorder(BorderFactory.createEmptyBorder(5, 5, 4, 5));
		}
		button.setDisabledIcon(new ImageIcon(
			getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/" + icon + "_03.png"))
		);
		button.setFocusPainted(false);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setRolloverIcon(new ImageIcon(
			getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/" + icon + "_02.png"))
		);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setRequestFocusEnabled(false);
		
		return button;
	}
	
	/**
	 * Sets the form of <tt>hPLUS - Mail</tt> to enabled 
	 * if <tt>flag</tt> is <code>true</code>, or disabled otherwise.
	 * 
	 * @param flag
	 */
    private void setFormEnabled(boolean flag) {
		// Covers both toolbars, the exit and back buttons and the folder tree, so no folder switch
		// or command can start while a long step runs.
		setMainToolBarEnabled(flag);
		setComposeToolBarEnabled(flag);
		exitMailButton.setEnabled(flag);
		backButton.setEnabled(flag);
		foldersTree.setEnabled(flag);
		updateUI();
	}
    
	private PressButton createToolbarPressButton(String text, String icon, int type) {
		
		boolean cool = MailPreferences.isCoolButtons();
		// Same icon naming and layout as createToolbarButton, with wider side padding.
		PressButton button = cool ? new CoolPressButton(type) : new PressButton("");
		button.setIcon(new ImageIcon(
			getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/" + icon + "_01.png"))
		);
		button.setText(text);
		if (cool) {
			button.setBorder(BorderFactory.createEmptyBorder(4, 12, 3, 12));
		} else {
			button.setBorder(BorderFactory.createEmptyBorder(5, 10, 4, 10));
		}
		button.setDisabledIcon(new ImageIcon(
			getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/" + icon + "_03.png"))
		);
		button.setFocusPainted(false);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setRolloverIcon(new ImageIcon(
			getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/" + icon + "_02.png"))
		);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setRequestFocusEnabled(false);

		return button;
	}

	public MailTablePanel getMailTablePanel() {
		return mailTablePanel;
	}

	public MailBoxTree getFoldersTree() {
		return foldersTree;
	}

	public void setMailTablePanel(MailTablePanel mailTablePanel) {
		this.mailTablePanel = mailTablePanel;
	}


	public void setFoldersTree(MailBoxTree foldersTree) {
		this.foldersTree = foldersTree;
	}

	protected void displayMailBox(MailBox mailBox) {
		// Showing a box always resets it to its first page: with 25 mails per page it lists rows 1
		// to 25, and the preview and message buttons are cleared first.
		messagePanel.clearDetails();
		messagePanel.showAttachmentPanel(false);
		hideMailButtons();

		mailBox.setStartNum(1);
		mailBox.setEndNum(MailPreferences.getDefaultPerPage());	
		mailTablePanel.setMailBox(mailBox);
	}	
	
	public void updateMailBox(MailBox mailBox) {
	    foldersTree.updateUI();
	    
	    // The table is reloaded only when the given box is the one displayed; the tree is redrawn
	    // in every case.
	    if (mailTablePanel.getMailBox() == mailBox) {
	    	mailTablePanel.setMailBox(mailBox);
	    }
	    		
	}

	protected void displayMessage(Message msg) {

		messagePanel.clearDetails();
		// The message is switched to view mode before it is shown, and the reply button matching
		// web or plain mail is made visible.
		msg.setComposeType(Message.ComposeType.VIEW);
		messagePanel.setMessage(msg);
		
		if (msg.isWebMail()) {
			replyWebMailButton.setVisible(true);
			replyButton.setVisible(false);
			replyWebMailMessage = msg.clone();
		} else {
			replyWebMailButton.setVisible(false);
			replyButton.setVisible(true);
		}
		
		showMessagePanel();

		// The first view marks the message read and notifies its box. Only the inbox reports its
		// unread count to the callback.
		if (!msg.isRead()) {
			msg.setRead(true);
			msg.getMailBox().setViewed(msg.getMailNo());
			if (msg.getMailBox().getBoxId() == MailBox.INBOX_ID) {
				MailApplication.getMailCallBackLogic().updateUnreadCount(
						msg.getMailBox().getUnreadCount());
			}
			
			foldersTree.updateUI();
		}
		
		// The status line is cleared unless it shows search results.
		if (!statusLabel.getText().contains("Search results")) {
			updateStatusLabel("", null);
		}		

		messagePanel.updateUI();
	}

	private void showMessagePanel() {
		// Only shows the buttons that apply to any previewed mail; displayMessage has already
		// chosen which reply button is visible.
		replyAllButton.setVisible(true);
		forwardButton.setVisible(true);
		printButton.setVisible(true);
		saveButton.setVisible(true);
	}

	public void showMailTablePanel() {		
		searchPanel.setVisible(true);
		preferencesButton.setEnabled(true);

		// The swap runs only when the table is off screen, so calling this while it is shown keeps
		// the preview. Removing a child that is not present does nothing, so every alternate view
		// can be removed without checking which one is up.
		if (!mailTablePanel.isShowing()) {
			setComposeToolBarEnabled(true);
			setMainToolBarEnabled(true);
			remove(composeToolBar);
			mainPanel.remove(composePanelScrollPane);
			mainPanel.remove(addressPanelScrollPane);
			mainPanel.remove(preferencesPanel);
			add(mainToolBar, BorderLayout.NORTH);
			mainPanel.add(centerStealthPane, BorderLayout.CENTER);
			// Coming back always starts with an empty preview, no selected row and hidden message
			// buttons.
			messagePanel.clearDetails();
			mailTablePanel.clearSelection();
			hideMailButtons();
			updateUI();
		}
	}
	
	protected void hideMailButtons() {
		replyWebMailButton.setVisible(false);
		replyButton.setVisible(false);
		replyAllButton.setVisible(false);
		forwardButton.setVisible(false);
		printButton.setVisible(false);
		saveButton.setVisible(false);
		mainToolBar.updateUI();
	}

	public void displayContacts(AddressPanel.AddressContext context, boolean isChangable) {
		// The address panel is cleared, preloaded with the recipients already in the draft, set to
		// the given context, and then shown in place of compose.
		addressPanel.clearAll();
		setSelectedContactsInAddressPanel();
		addressPanel.setContext(context, isChangable);
		showAddressPanel(true);
	}

	public void setRecipients(Vector<DisplayableAddress> selectedListInContext, 
			AddressPanel.AddressContext context) {
		
		// The chosen list replaces the draft's list for that context, after which the compose view
		// returns.
		switch (context) {
		case CONTEXT_TO:
			composePanel.setToAddedList(selectedListInContext);
			break;

		case CONTEXT_CC:
			composePanel.setCcAddedList(selectedListInContext);
			break;

		case CONTEXT_BCC:
			composePanel.setBccAddedList(selectedListInContext);
			break;

		default:
			break;
		}

		showAddressPanel(false);
	}
    private void setSelectedContactsInAddressPanel() {
        Vector<DisplayableAddress> toAddedList = composePanel.getToAddedList();
        Vector<DisplayableAddress> ccAddedList = composePanel.getCcAddedList();
        Vector<DisplayableAddress> bccAddedList = composePanel.getBccAddedList();	

        // Empty lists are skipped, so a context with no recipients keeps the cleared state.
        if (toAddedList.size() > 0) {
                addressPanel.setContactsSelectedForTo(toAddedList);
        }
        if (ccAddedList.size() > 0) {
                addressPanel.setContactsSelectedForCc(ccAddedList);
        }
        if (bccAddedList.size() > 0) {
                addressPanel.setContactsSelectedForBcc(bccAddedList);
        }
    }

	private void done() {
		// Shutdown order: stop the refresh timer, renew and clear the boxes, reset the
		// application, close the callback, write markings one last time through finalize, and stop
		// the scheduler, which lets a dump already in progress finish but starts no new one.
		inboxRefreshTimer.stop();
		foldersTree.renewAllMailBoxes();
		MailBox.clearMailBoxMap();
		MailApplication.setNull();
		MailApplication.getMailCallBackLogic().close();
		finalize();
		markingScheduler.shutdown();
	}
	
	protected void finalize() {
		// done calls this directly for the final marking dump; as a finalize override the JVM may
		// also run it when the panel is collected.
		MailBox.dump(markingDAO, mboxes);		
	}
	
	public void updateStatusLabel(String text, Color color) {
		statusLabel.setText(text);
		// A null color keeps the label's previous color, so callers clearing the text pass null.
		if (color != null) {
			statusLabel.setForeground(color);
		}
		statusLabel.updateUI();		
	}

	public Vector<String> getSearchComboStrings() {
		return searchPanel.getSearchComboStrings();
	}

	public Vector<MailBox> getSearchComboMailBoxes() {
		return searchPanel.getSearchComboMailBoxes();
	}

	public void fullSearch(String preparedQuery, MailBox targetBox) {
		searchPanel.fullSearch(preparedQuery, targetBox);
	}
	
	public Message getMessageForPrint() {
		// Sets the "Printing..." status and returns the previewed message; printDone reports the
		// result afterwards.
		updateStatusLabel("Printing...", Color.BLUE);
		return messagePanel.getMessage();
	}

	public void printDone(boolean success) {
		if (success) {
			updateStatusLabel("Printing Done.", Color.BLUE);
		} else {
			updateStatusLabel("Error in Printing.", Color.RED);
		}
	}
	
	public Message getMessageForWebReply() {
		return replyWebMailMessage;
	}

	public void intimateOthersforWebMail(boolean sendStatus, String webMailText) {
		// A copy, so a second reply to the same web mail starts from the mail as displayed.
		Message msg = replyWebMailMessage.clone();
		if (sendStatus) {
			try {
				// The copy becomes a reply from this account: its number moves to the reply link
				// and is set to 0, the date is cleared and it is marked read and unstarred.
				prepareReplyForhPLUSUsers(msg, webMailText);

				msg.setComposeType(Message.ComposeType.REPLY);
				msg.setFromName(MailApplication.getMyAccount().getContact().getName());
				msg.setFromContact(MailApplication.getMyAccount().getContact());
				msg.setAlreadyLoaded(true);

				msg.setAttachments(null);
				msg.setReplyMailNo(msg.getMailNo());
				msg.setMailNo(0);
				msg.setDateTime("");
				msg.setRead(true);
				msg.setStarredInUI(false);
				msg.setAlreadyLoaded(true);

				updateStatusLabel("Sending web mail reply...", Color.BLUE);
				// The web reply is sent synchronously, so a false result is known here and stops
				// the method with a red status.
				if (sendMail(msg, true) == false) {
				    updateStatusLabel(
	                            "Sending mail FAILED. Please contact hPLUS Support if " +
	                            "the problem persists.",
	                            Color.RED);
					return;
				}

				MailBox sentBox = MailApplication.getMyAccount().getSent();
				// If the sent box has already loaded its list, the message is added and the table
				// reloaded when that box is displayed; otherwise only its counters are raised. msg
				// was marked read above, so the unread count is not raised on this path.
				if (sentBox.getFirstTripDone()) {
					msg.setMailBox(sentBox);
					sentBox.addMessage(msg);
					
					if (mailTablePanel.getMailBox() == sentBox) {
						mailTablePanel.setMailBox(sentBox);
					}
				} else {
					sentBox.setTotalCount(sentBox.getTotalCount() + 1);
					if (!msg.isRead()) {
						sentBox.setUnreadCount(sentBox.getUnreadCount() + 1);
					}
					sentBox.setUpdateCount(sentBox.getUpdateCount() + 1);
				}

				msg.setAlreadyLoaded(true);
				// A logging failure is printed and the method ends without the "sent" status.
				if (logMailStatus(msg, sentBox.getBoxId())) {
					updateStatusLabel("Web Mail reply sent.", Color.BLUE);
					msg.setWebMail(false);
				} else {
					System.out.println("Logging sent mail FAILED");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	public MessagePanel getMessagePanel() {
		return this.messagePanel;
	}
	
    private void showPreferencesPanel(boolean show) {
        
    	// Opening: from the table the main toolbar is disabled and the split removed; from compose
    	// or address the unsent-draft check runs first, then the compose toolbar is disabled and
    	// the open view removed.
    	if (show) {
    		
			if (preferencesPanel.isShowing()) {
				return;
			}
			if (centerStealthPane.isShowing()) {
				setMainToolBarEnabled(false);
				mainPanel.remove(centerStealthPane); 
			} else {
				if (composePanel.isShowing() || addressPanel.isShowing()) {
					if (changesMade()) {
						if (JOptionPane.showConfirmDialog(
								this,
								"Your message has not been sent. Do you want to discard it?",
								"Discard Mail?", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
							return;
						} else {
							currentNewMessage = null;
						}
					}
					
					setComposeToolBarEnabled(false);
					
					if (composePanel.isShowing()) {
						mainPanel.remove(composePanelScrollPane);
					} else {
						if (addressPanel.isShowing()) {
							mainPanel.remove(addressPanelScrollPane);
						}
					}
				}	
			}
			preferencesButton.setEnabled(false);
			// The widgets are reset from the current settings and the search panel hidden before
			// the preferences view goes into the center.
			prefObject.resetConfigPanel();
			searchPanel.setVisible(false);
			mainPanel.add(preferencesPanel, BorderLayout.CENTER);
			this.updateUI();
			
		} else { 
			// Closing asks to apply only when something changed; Cancel leaves the view open, OK
			// applies, saves and returns to the table.
			if (!preferencesPanel.isShowing()) {
				return;
			}

			if (preferenceChangesMade()) {
				if (JOptionPane.showConfirmDialog(this, 
						"Apply Changes?", "Preferences Changed", JOptionPane.OK_CANCEL_OPTION) 
							== JOptionPane.CANCEL_OPTION) {
					return;
				}
				applyPreferences();
				savePreferences();
				updateStatusLabel(
						"Preferences applied.", Color.BLUE);
			}
			showMailTablePanel();		
		}
	}

	private boolean validatePreferences() {
		// Only emptiness is checked; the numeric content is parsed later by applyPreferences and
		// preferenceChangesMade.
		if (prefObject.getDefaultPerPageFieldText().length() == 0) {
			JOptionPane.showMessageDialog(null,
					"Please enter the No. of Mails per page !!!", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if (prefObject.getRefreshInboxFieldText().length() == 0) {
			JOptionPane.showMessageDialog(null,
					"Please enter the Inbox Refresh Rate (Minutes) !!!", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}

    private boolean preferenceChangesMade() {
	// Uses the same widget-to-value mapping as applyPreferences and returns true as soon as any
	// one of the six values differs from MailPreferences.
	int defaultPerPage = Integer.parseInt(prefObject.getDefaultPerPageFieldText());
	int foldersTreeExtremeLevel = prefObject.getFoldersTreeLevelComboSelectedIndex();
	boolean coolButtons = prefObject.getCoolButtonsComboSelectedIndex() == 1;
	boolean showIcons = prefObject.getShowIconsComboSelectedIndex() == 0;
	int moveReadMailsToFolder = prefObject.getTransferControlComboIndex();
	int refreshInboxRate = Integer.parseInt(prefObject.getRefreshInboxFieldText());

	if (defaultPerPage  == MailPreferences.getDefaultPerPage() &&
		foldersTreeExtremeLevel == MailPreferences.getFoldersTreeExtremeLevel() &&
		coolButtons == MailPreferences.isCoolButtons() &&
		showIcons == MailPreferences.getShowIcons() &&
		moveReadMailsToFolder == MailPreferences.getMoveReadMailsToFolder() &&
		refreshInboxRate == MailPreferences.getRefreshInboxRateMinutes()) {
	    return false;
	}
	
	return true;
    }

	private void showComposePanel(boolean show) {
		// The compose buttons are re-enabled on entry, since showAddressPanel and sending disable
		// them.
		sendMailButton.setEnabled(true);
		contactsButton.setEnabled(true);
		attachButton.setEnabled(true);

		if (show) {
			remove(mainToolBar);
			mainPanel.remove(centerStealthPane);
			add(composeToolBar, BorderLayout.NORTH);
			mainPanel.add(composePanelScrollPane, BorderLayout.CENTER);
			// The snapshot is taken after callers have filled the panel, so a new reply or forward
			// counts as unchanged until the user edits it.
			currentNewMessage = composePanel.getMessage().clone();
		} else {
			showMailTablePanel();
		}

		updateUI();
	}

	private void showAddressPanel(boolean show) {
		// The address book and compose view take turns in the center, and the compose buttons are
		// disabled while the address book is open.
		if (show) {
			mainPanel.remove(composePanelScrollPane);
			mainPanel.add(addressPanelScrollPane, BorderLayout.CENTER);
		} else {
			mainPanel.remove(addressPanelScrollPane);
			mainPanel.add(composePanelScrollPane, BorderLayout.CENTER);
		}
		sendMailButton.setEnabled(!show);
		contactsButton.setEnabled(!show);
		attachButton.setEnabled(!show);
		updateUI();
	}
	
	public void updateFoldersTree(MailBox dstBox) {
		
		// Redraws the tree so folder counts update; the box argument is not read.
		foldersTree.updateUI();
	}
	
	protected MoveToFolderControlActionListener getMoveToControlListener() {
		return moveToControlListener;
	}
	
	/**
	 * Enables/Disables the Buttons on Main Toolbar according to <tt>enabled</tt>.
	 * 
	 * @param enabled
	 */
	private void setMainToolBarEnabled(boolean enabled) {
		// Enables or disables each main-toolbar button, then revalidates and repaints the bar so
		// the change shows at once.
		composeButton.setEnabled(enabled);
		refreshButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		replyWebMailButton.setEnabled(enabled);
		replyButton.setEnabled(enabled);
		replyAllButton.setEnabled(enabled);
		forwardButton.setEnabled(enabled);
		printButton.setEnabled(enabled);
		saveButton.setEnabled(enabled);
		mainToolBar.revalidate();		
		mainToolBar.repaint();
	}
	
	/**
	 * Enables/Disables the Buttons on Compose Toolbar according to <tt>enabled</tt>.
	 * 
	 * @param enabled
	 */
	private void setComposeToolBarEnabled(boolean enabled) {
		sendMailButton.setEnabled(enabled);
		contactsButton.setEnabled(enabled);
		attachButton.setEnabled(enabled);
		composeToolBar.revalidate();
		composeToolBar.repaint();
	}
	
	public void displayMessageIfRowStillSelected(Message msg) {
		// The message is shown only if its row is still on the page and is the table's selected
		// row; otherwise it is ignored.
		int msgRow = mailTablePanel.getRow(msg.getMailNo());
		if (msgRow != -1 && msgRow == mailTablePanel.getSelectedRow()) {
			displayMessage(msg);
		}
	}
	
	public void takeAction(int action) {
		
		MailBox mailBox = mailTablePanel.getMailBox();
		
		// Acts on the rows checked on the current page; with none checked it reports that, resets
		// the actions combo and stops.
		Vector<Message> toBeActedVector =
		    getSelectedMessages(mailBox);
		
		if (toBeActedVector.size() < 1) {
			updateStatusLabel(
			        " No Mail(s) selected. [Select mail(s) through CheckBox before " +
			        "choosing actions]", Color.RED);
			mailTablePanel.resetMoreActionsControl();
			return;
		}
		
		// Pending markings are written through the DAO before the action changes messages.
		mailBox.dumpMarkings(markingDAO);
		setFormEnabled(false);			
		MailBox target = null;
		
		int boxID = mailBox.getBoxId();
		
		// For search results the box id is taken from the searched box, so an inbox search still
		// updates the inbox unread count below.
		if (boxID == MailBox.SEARCH_ID) {
			if ( (target = mailBox.getTargetBox()) == null) {
				System.out.println("TargetBox is NULL in SearchBox. This should never happen.");
				return;
			}
			boxID = target.getBoxId();
		}
		
		// Read and unread touch only messages not yet in the wanted state and tell each message's
		// own box; star and unstar call starUpdated on the displayed box for each message whose
		// star differs from the wanted state.
		switch (action) {
		
		    case MailTablePanel.ACTION_READ:
				for (Message msg : toBeActedVector) {
					if ( !msg.isRead()) {
						msg.setRead(true);
						msg.getMailBox().setViewed(msg.getMailNo());
					}
				}
				break;
				
		    case MailTablePanel.ACTION_UNREAD:
				for (Message msg : toBeActedVector) {
					if (msg.isRead()){
						msg.setRead(false);
						msg.getMailBox().setUnViewed(msg.getMailNo());
					}
				}
				
				break;
				
		    case MailTablePanel.ACTION_STAR:
				for (Message msg : toBeActedVector) {
					if ( !msg.isStarredInUI()) {
						mailBox.starUpdated(msg.getMailNo());
					}
				}
				break;
				
		    case MailTablePanel.ACTION_UNSTAR:
				for (Message msg : toBeActedVector) {
					if (msg.isStarredInUI()) {
						mailBox.starUpdated(msg.getMailNo());
					}
				}
				break;
				
		    default:
		    	System.out.println("MainFrame..unknown action !!!");
				break;	
		}

		setFormEnabled(true);
		
		// An acted-on previewed mail is cleared from the preview, and the table and tree are
		// refreshed afterwards.
		if ( ! messagePanel.isClear() &&
		        toBeActedVector.contains(messagePanel.getMessage())) {
			messagePanel.clearDetails();
			hideMailButtons();
		}
		
		if (boxID == MailBox.INBOX_ID) {
			MailApplication.getMailCallBackLogic().
				updateUnreadCount(MailApplication.getMyAccount().getInbox().getUnreadCount());
		}
		
		updateMailBox(mailBox);
		highlightAlreadyDisplayedMail();
		mailTablePanel.resetMoreActionsControl();
	}
	
	/**
	 * Runs when a folder is picked in the table's move-to combo and moves the checked rows of the
	 * displayed box there.
	 */
	class MoveToFolderControlActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			
			JComboBox combo = (JComboBox) e.getSource();
			Object obj = combo.getSelectedItem();
			
			// A String entry in the combo is not a folder and is ignored; any other
			// non-SimpleMailBox item throws.
			if (obj instanceof String) {
				return;
			}
			
			if (! (obj instanceof SimpleMailBox) ) {
				throw new IllegalArgumentException(
					"MoveTo combo contains objects other than SimpleMailBox"
				);
			}
			
			SimpleMailBox smb = (SimpleMailBox) obj;
			MailBox mailBox = mailTablePanel.getMailBox();
			Vector<Message> toBeMovedVector =
				getSelectedMessages(mailBox);
						
			if (toBeMovedVector.size() < 1) {
				updateStatusLabel(
				        " No Mail(s) selected. [Select mail(s) through CheckBox for moving]",
				        Color.RED);
				mailTablePanel.resetMoveToControl();
				return;
			}
			
			setFormEnabled(false);
			// Markings are written before the move; MailBox.moveMessages returns false when the
			// move fails, and the status line reports the count and both folder names.
			mailBox.dumpMarkings(markingDAO);			
			updateStatusLabel("Moving ...", Color.BLUE);

            // move the selected messages to newly selected folder
			if ( ! MailBox.moveMessages(
			        toBeMovedVector, mailBox, smb.getBoxId())) {
				updateStatusLabel("ERROR: Mail(s) could not be moved.", Color.RED);
			} else {
			    updateStatusLabel(
                        toBeMovedVector.size() + " mail(s) moved from: " +
                        " \"" + mailBox.getBoxName() + "\"" +
                        "  to: " +
                        " \"" + smb.getBoxName() + "\" ",
                        Color.BLUE);
			}
			
			setFormEnabled(true);
			
			if ( ! messagePanel.isClear() && 
			        toBeMovedVector.contains(messagePanel.getMessage())) {
				messagePanel.clearDetails();
				hideMailButtons();
			}
			
			// The inbox unread count is pushed when mail leaves the inbox or search results or
			// enters the inbox, the cases where it can change.
			if (mailBox.getBoxId() == MailBox.INBOX_ID ||
					mailBox.getBoxId() == MailBox.SEARCH_ID ||
					smb.getBoxId() == MailBox.INBOX_ID) {
				MailApplication.getMailCallBackLogic().
					updateUnreadCount(MailApplication.getMyAccount().getInbox().getUnreadCount());
			}

			mailTablePanel.setMailBox(mailBox);
			foldersTree.updateUI();
			highlightAlreadyDisplayedMail();
			mailTablePanel.resetMoveToControl();
		}	
	}
	
	/**
	 * Sends a composed mail off the event thread; done then updates the sent box and the UI on the
	 * event thread.
	 */
	private class sendMailWorker extends SwingWorker<Boolean, Void> {
	    
	    Message composedMessage;
	    
	    private sendMailWorker(Message msg) {
	        this.composedMessage = msg;
	    }
	    
        public Boolean doInBackground() throws Exception {
            // Runs on the worker thread; the DAO's boolean becomes the result read by get() in
            // done.
            return MailApplication.getMailDAO().sendMail(composedMessage);
        }
        
        /**
         * A failed send leaves compose for the table, restores the cursor and re-enables the form.
         */
        private void sentFailed() {
            updateStatusLabel(
                    "Sending mail FAILED. Please contact hPLUS Support if the problem persists.",
                    Color.RED);
			showComposePanel(false);
			setCursor(null);
			setFormEnabled(true);
        }
        
        public void done() {
        	boolean sent = false;
        	
        	try {
        	    // An interrupted or failed background call is handled like a false result.
        	    sent = get();
        	} catch (InterruptedException e) {
        		e.printStackTrace(System.out);
        		sentFailed();
        		return;
        	} catch (ExecutionException e) {
        		e.printStackTrace(System.out);
        		sentFailed();
        		return;
        	}

        	if (sent == false) {
        	    sentFailed();
        	    return;
        	}
        		
    		// The destination string is built from the recipients before the message goes into the
    		// sent box.
    		composedMessage.setAlreadyLoaded(true);
    		composedMessage.buildAndSetDestinationString();
    			
			MailBox sentBox = MailApplication.getMyAccount().getSent();				
			// Same sent-box update as for web replies: add to a loaded list and reload the table
			// if it shows the sent box, otherwise raise the counters.
			if (sentBox.getFirstTripDone()) {
				composedMessage.setMailBox(sentBox);
				sentBox.addMessage(composedMessage);
				
				if (mailTablePanel.getMailBox() == sentBox) {
					mailTablePanel.setMailBox(sentBox);
				}
			} else {
				sentBox.setTotalCount(sentBox.getTotalCount() + 1);
				if (! composedMessage.isRead()) {
					sentBox.setUnreadCount(sentBox.getUnreadCount() + 1);
				}
				sentBox.setUpdateCount(sentBox.getUpdateCount() + 1);
			}
			
			// A logging failure restores the cursor and form but stays in the compose view; only a
			// logged send returns to the table with "Mail sent.".
			if (logMailStatus(composedMessage, sentBox.getBoxId()) == false) {
			    System.out.println("Logging sent mail FAILED");
				setCursor(null);
				setFormEnabled(true);
				return;
			}

			showComposePanel(false);
			updateStatusLabel("Mail sent.", Color.BLUE);
			setCursor(null);
			setFormEnabled(true);
        }
        	
	}
}
