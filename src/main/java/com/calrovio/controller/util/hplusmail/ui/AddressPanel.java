/*
 * Builds a Swing address-book picker where the user marks employees, control groups, mail groups,
 * designations, branches and group users as To, Cc or Bcc recipients, then hands the marked
 * entries to the main frame. A static initializer loads every category once from the DAO into
 * class-wide vectors that all instances share. Selection state is not held in the Swing models but
 * on the loaded entries themselves, as three per-context flags. The left list shows the chosen
 * category, filtered by the search field, and clicking a row toggles its flag for the current
 * context and adds it to or removes it from that category's model on the right. Changing the
 * context empties and rebuilds those models from the flags, and OK collects the flagged entries
 * per context.
 */
package com.calrovio.controller.util.hplusmail.ui;

import com.calrovio.controller.util.hplusmail.MailApplication;
import com.calrovio.controller.util.hplusmail.MailPreferences;
import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.Branch;
import com.calrovio.controller.util.hplusmail.model.Contact;
import com.calrovio.controller.util.hplusmail.model.ControlGroup;
import com.calrovio.controller.util.hplusmail.model.Designation;
import com.calrovio.controller.util.hplusmail.model.GroupContact;
import com.calrovio.controller.util.hplusmail.model.MailGroup;

import comet.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The panel listens to its own category radio buttons, which switch the left list, and to the six
 * selected-list models, which drive the header counts. Each category has three parts: a static
 * loaded vector, a static display copy of the same objects used for showing and searching, and a
 * per-instance model shown on the right.
 */
public class AddressPanel extends JPanel implements ItemListener, ListDataListener {
	private static final Color LINK_COLOR_ENABLED = Color.BLUE;

	/**
	 * Font shared by the "All" and "None" link labels.
	 */
	private static final Font LINK_FONT = new Font("Serif", Font.BOLD, 14);

	// For the context Combo Box
	private String[] comboValues = {"To :", "Cc :", "Bcc :"};
	/**
	 * Items sit in the order To, Cc, Bcc, so index 0, 1, 2 is the mapping that getContext and
	 * setContext both rely on.
	 */
	private JComboBox contextComboBox;

	/**
	 * One button per entry of categoryTitlesArray. The index of the selected button is the
	 * category index used by getCorrespondingSelectedListModel and getCorrespondingDisplayVector,
	 * so 0 is employees, 4 is branches and 5 is group users.
	 */
	private JRadioButton[] categoryRadioButtons;

	/**
	 * The order here fixes the category indexes 0 to 5 and matches the header order built in the
	 * static block.
	 */
	private String[] categoryTitlesArray = {"Employee(s)", "Control Group(s)", "Mail Group(s)", "Designation(s)", "Branch(es)",
											"Group User(s)"};

	/**
	 * A gray foreground marks the placeholder text. The listeners test this colour, not the text
	 * itself, to decide whether to search.
	 */
	private JTextField searchField;

	// Holds the values stored by the SelectedLists.
	private DefaultListModel usersListModel = new DefaultListModel();
	/**
	 * Each model holds the entries of one category that are flagged in the current context.
	 * contextChanged rebuilds all of them, and createSelectedListPanel registers this panel on
	 * each so the header counts follow their size.
	 */
	private DefaultListModel groupUsersListModel = new DefaultListModel();
	private DefaultListModel controlGroupListModel = new DefaultListModel();
	private DefaultListModel mailGroupListModel = new DefaultListModel();
	private DefaultListModel desigListModel = new DefaultListModel();
	private DefaultListModel branchListModel = new DefaultListModel();

	// Central Display JList
	private JList displayList;
	/**
	 * The renderer's context is switched in contextChanged so each row draws the flag for the
	 * active context.
	 */
	private AddressListCellRenderer displayListRenderer;

	// Right Panel JList
	private SelectedList usersList;
	/**
	 * Every SelectedList wraps one model and receives displayList. All start in To and are
	 * switched together in contextChanged.
	 */
	private SelectedList desigList;
	private SelectedList mailGroupList;
	private SelectedList controlGroupList;
	private SelectedList branchList;
	private SelectedList groupUsersList;

	// Selected List Headers
	private JLabel usersHeaderLabel;
	/**
	 * The header texts are rewritten with a count by updateSelectedListHeaders whenever their
	 * model grows or shrinks.
	 */
	private JLabel desigHeaderLabel;
	private JLabel mailGroupHeaderLabel;
	private JLabel controlGroupHeaderLabel;
	private JLabel branchHeaderLabel;
	private JLabel groupUsersHeaderLabel;

	/**
	 * Names the active context above the selected lists, for example "Destination(s) As: [Cc]".
	 */
	private JLabel selectedListUpperLabel;

	// Remote Entities
	private static MailDAO dao;
	/**
	 * These are loaded once per class load. Their elements carry the selection flags, so the same
	 * objects are shared by every AddressPanel, by the display copies and by contactsFullList.
	 */
	private static Vector<Contact> usersVector;
	private static Vector<GroupContact> groupUsersVector;
	private static Vector<Designation> desigVector;
	private static Vector<MailGroup> mailGroupVector;
	private static Vector<ControlGroup> controlGroupVector;
	/**
	 * For zone-level accounts the static block replaces this with the zone-filtered subset, so
	 * every later use sees only those branches.
	 */
	private static Vector<com.calrovio.controller.util.hplusmail.model.Branch> branchVector;
	/**
	 * Holds all categories in header order. Branches are included only for country-level accounts
	 * (all of them) or zone-level accounts (filtered). Exposed through getContactsFullList.
	 */
	private static Vector<DisplayableAddress> contactsFullList = new Vector<DisplayableAddress>();
	/**
	 * Six headers in the same order as the categories and as contactsFullList.
	 */
	private static Vector<ListHeader> contactsHeaderVector = new Vector<ListHeader>();

	// Lables displayed in the Center Panel
	private JLabel displayAllLabel;
	private JLabel displayNoneLabel;
	/**
	 * Holds the "Select: All , None" links above the left list.
	 */
	private JPanel displayLabelPanel;

	private JButton okButton;

	private JButton clearContextButton;
	private JButton clearAllButton;

	// Listeners to the Search Field
	private FocusListener searchFieldFocusListener;
	/**
	 * Kept in a field so focusLost can detach it while writing the placeholder back.
	 */
	private CaretListener searchFieldCaretListener;

	// For the Central Panel, used for searching contacts
	private static Vector<DisplayableAddress>
			daUsersVector = new Vector<DisplayableAddress>(),
			daControlGroupVector = new Vector<DisplayableAddress>(),
			daMailGroupVector = new Vector<DisplayableAddress>(),
			daDesigVector = new Vector<DisplayableAddress>(),
			daBranchVector = new Vector<DisplayableAddress>(),
			daGroupUsersVector = new Vector<DisplayableAddress>();

	static {
		// Runs once when the class loads. Any exception from the lookup or a load is printed to
		// standard output and swallowed, so vectors loaded after the failure stay null and the
		// shared lists stay partly filled.
		try {
			// The DAO is looked up by the name MailPreferences gives and cast to MailDAO.
			dao = (MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
			// Load Data
			desigVector = dao.loadDesignationList();
			controlGroupVector = dao.loadControlGroupList();
			mailGroupVector = dao.loadMailGroupList();
			usersVector = dao.loadContactList();
			groupUsersVector = dao.loadGroupContactList();
			branchVector = dao.loadBranchList();

			// Make up the kind of Headers in the Address Book
			contactsHeaderVector.add(new ListHeader("Employee(s)"));
			contactsHeaderVector.add(new ListHeader("Control Group(s)"));
			contactsHeaderVector.add(new ListHeader("Mail Group(s)"));
			contactsHeaderVector.add(new ListHeader("Designation(s)"));
			contactsHeaderVector.add(new ListHeader("Branch(es)"));
			contactsHeaderVector.add(new ListHeader("Group User(s)"));

			// Entries are appended in the same category order as the headers above.
			contactsFullList.addAll(usersVector);
			contactsFullList.addAll(controlGroupVector);
			contactsFullList.addAll(mailGroupVector);
			contactsFullList.addAll(desigVector);
			// Accounts with neither country- nor zone-level access get no branches in the full
			// list. The branch display copy below still receives branchVector, but the branch
			// category button is removed for such accounts.
			if(MailApplication.getMyAccount().isCountryLevelMailAccess()) {
				contactsFullList.addAll(branchVector);
			}
			else if(MailApplication.getMyAccount().isZoneLevelMailAccess()) {
				// Reassigns the static field itself, so clearAll, contextChanged and
				// getSelectedListInContext later work on the filtered set.
				branchVector = getMyZoneBranches(branchVector);
				contactsFullList.addAll(branchVector);
			}
			contactsFullList.addAll(groupUsersVector);

			// The display copies reference the same objects, so a flag set through either vector
			// is seen through both.
			daUsersVector.addAll(usersVector);
			daControlGroupVector.addAll(controlGroupVector);
			daMailGroupVector.addAll(mailGroupVector);
			daDesigVector.addAll(desigVector);
			daBranchVector.addAll(branchVector);
			daGroupUsersVector.addAll(groupUsersVector);

		} catch(Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * initWestPanel must run before initEastPanel because it creates displayList, which each
	 * SelectedList receives. The category button is selected before the context so
	 * getCategoryIndex finds a category when contextChanged reads it.
	 */
	public AddressPanel() {
		super(new BorderLayout());
		JPanel westPanel, eastPanel, southPanel;

		westPanel = initWestPanel();
		westPanel.setPreferredSize(new Dimension(310, 600));
		eastPanel = initEastPanel();

		westPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		eastPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		southPanel = initSouthPanel();

		add(westPanel, BorderLayout.WEST);
		add(eastPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);

		categoryRadioButtons[0].setSelected(true);
		contextComboBox.setSelectedIndex(0);
	}

	/**
	 * Keeps a branch only when both its country and its zone equal those of the account's contact.
	 * For example, an account in country 1, zone 3 keeps branch (1, 3) but drops (1, 4) and (2,
	 * 3). The result starts with capacity 10 and is trimmed to its final size.
	 */
	private static Vector<Branch> getMyZoneBranches(Vector<Branch> brVector) {
		Vector<Branch> myZoneBranches = new Vector<Branch>(10);
		int myZone = MailApplication.getMyAccount().getContact().getZone().getZone();
		int myCountry = MailApplication.getMyAccount().getContact().getZone().getCountry();
		for(Branch br: brVector) {
			if(br.getCountry() == myCountry && br.getZone() == myZone) {
				myZoneBranches.add(br);
			}
		}
		myZoneBranches.trimToSize();
		return myZoneBranches;
	}

	/**
	 * Maps combo index 0, 1, 2 to To, Cc, Bcc. Any other index, such as -1 when nothing is
	 * selected, posts a message and returns null, and a caller that switches on that null gets a
	 * NullPointerException.
	 */
	AddressContext getContext() {
		int index = contextComboBox.getSelectedIndex();
		switch(index) {
			case 0:
				return AddressContext.CONTEXT_TO;
			case 1:
				return AddressContext.CONTEXT_CC;
			case 2:
				return AddressContext.CONTEXT_BCC;
			default:
				Application.addMessage("Invalid context: " + index);
				return null;
		}
	}

	/**
	 * Selects the combo item for the context, locks or unlocks the combo, then refreshes
	 * everything for that context. A locked combo is what okButton reads as the minimized form,
	 * where OK sends only this one context.
	 */
	public void setContext(AddressContext context, boolean isChangable) {
		int index = -1;
		switch(context) {
			case CONTEXT_TO:
				index = 0;
				break;
			case CONTEXT_CC:
				index = 1;
				break;
			case CONTEXT_BCC:
				index = 2;
				break;
			default:
				Application.addMessage("Invalid context: " + index);
		}
		contextComboBox.setSelectedIndex(index);
		contextComboBox.setEnabled(isChangable);
		contextChanged(context);
	}

	/**
	 * Builds the left column top to bottom: title, context combo, category buttons, search box,
	 * "Select" links and the scrolling display list.
	 */
	private JPanel initWestPanel() {
		JPanel p = new JPanel();
		JLabel upperLabel, forLabel;
		JPanel upperLabelPanel, comboPanel, radioPanel, searchPanel;

		upperLabel = new JLabel("Choose from Contacts:");
		upperLabel.setFont(new Font("Serif", Font.BOLD, 14));
		upperLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		upperLabelPanel.add(upperLabel);

		forLabel = new JLabel(" Context: ");
		forLabel.setFont(new Font("Serif", Font.BOLD, 14));

		contextComboBox = new JComboBox(comboValues);
		// Any combo change rebuilds the view for the newly chosen context.
		contextComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				contextChanged(getContext());
			}
		});

		comboPanel = new JPanel(new BorderLayout());
		comboPanel.add(forLabel, BorderLayout.WEST);
		comboPanel.add(contextComboBox, BorderLayout.CENTER);
		comboPanel.setMaximumSize(new Dimension(400, 25));

		categoryRadioButtons = new JRadioButton[categoryTitlesArray.length];
		ButtonGroup buttonGroup = new ButtonGroup();
		radioPanel = new JPanel(new GridLayout(0, 1));

		radioPanel.setBorder(BorderFactory.createTitledBorder("Category"));
		for(int i = 0; i < categoryTitlesArray.length; i++) {
			categoryRadioButtons[i] = new JRadioButton(categoryTitlesArray[i]);
			buttonGroup.add(categoryRadioButtons[i]);
			// Each button reports to itemStateChanged, which swaps the left list's contents.
			categoryRadioButtons[i].addItemListener(this);
			radioPanel.add(categoryRadioButtons[i]);
		}

		searchPanel = new JPanel(new BorderLayout(3, 0));
		searchField = new JTextField("Search my contacts");
		searchField.setFont(new Font("Serif", Font.PLAIN, 15));
		searchField.setForeground(Color.GRAY);
		JLabel label = new JLabel(new ImageIcon(getClass().getResource("/com/calrovio/controller/util/hplusmail/ui/icons/search_small.png")));
		label.setOpaque(true);
		// The icon label copies the field's background, and the field's border moves to the
		// surrounding panel, so icon and text read as one box.
		label.setBackground(searchField.getBackground());
		searchPanel.setBorder(searchField.getBorder());
		searchField.setBorder(null);
		searchPanel.add(label, BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);

		// The caret listener is removed around setText because the text changes while the
		// foreground is still black. Without that, a search for the placeholder text would run and
		// empty the list.
		searchFieldFocusListener = new FocusListener() {
			public void focusLost(FocusEvent e) {
				if(searchField.getText().length() < 1) {
					searchField.removeCaretListener(searchFieldCaretListener);
					searchField.setText("Search my contacts");
					searchField.setForeground(Color.GRAY);
					searchField.addCaretListener(searchFieldCaretListener);
				}
			}

			public void focusGained(FocusEvent e) {
				// Gray means the placeholder is showing. The text is cleared while still gray, so
				// the caret listener ignores it, and only then is the field turned black to arm
				// the search.
				if(searchField.getForeground() == Color.GRAY) {
					searchField.setText("");
					searchField.setForeground(Color.BLACK);
				}
			}
		};
		searchField.addFocusListener(searchFieldFocusListener);

		searchFieldCaretListener = new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				// Fires on every caret move, including plain cursor moves, and refilters from the
				// trimmed, lower-cased text. For example, "  Ra " becomes "ra" and matches any
				// title containing "ra" in any case.
				String text = searchField.getText().trim();
				if(searchField.getForeground() == Color.BLACK) {	// if search String is the default text,
																	// Do nothing
					Vector<DisplayableAddress> data = getMatchingVector(text.toLowerCase());
					displayList.setListData(data);
				}
			}
		};
		searchField.addCaretListener(searchFieldCaretListener);

		JPanel outerSearchPanel = new JPanel(new BorderLayout());
		outerSearchPanel.setMaximumSize(new Dimension(400, 30));
		outerSearchPanel.add(Box.createRigidArea(new Dimension(3, 0)), BorderLayout.WEST);
		outerSearchPanel.add(searchPanel, BorderLayout.CENTER);

		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(upperLabelPanel);
		p.add(comboPanel);
		p.add(radioPanel);
		p.add(Box.createRigidArea(new Dimension(0, 5)));
		p.add(outerSearchPanel);
		p.add(Box.createRigidArea(new Dimension(0, 8)));

		// Selection here only tracks the row under the mouse. Chosen recipients are shown by the
		// renderer from the per-context flags.
		displayList = new JList();
		displayList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		displayListRenderer = new AddressListCellRenderer(AddressContext.CONTEXT_TO);
		displayList.setCellRenderer(displayListRenderer);

		displayList.addMouseListener(new MouseAdapter() {
			// locationToIndex returns the nearest row even for a point below the last one, so the
			// bounds test makes sure the click landed inside a row. The value toggled is the
			// hovered row that mouseMoved selected, and updateUI repaints the changed flag.
			public void mouseClicked(MouseEvent e) {
				if(!e.isPopupTrigger() && !e.isConsumed()) {
					Point p = e.getPoint();
					int index = displayList.locationToIndex(p);
					if(displayList.getModel().getSize() > 0 &&
					   displayList.getCellBounds(index, index).contains(p)) {
						DisplayableAddress da = (DisplayableAddress)displayList.getSelectedValue();
						updateCorrespondingSelectedList(da);
						displayList.updateUI();
					} else {
							displayList.clearSelection();
					}
				}
			}

			// Leaving the list drops the hover highlight.
			public void mouseExited(MouseEvent e) {
				displayList.clearSelection();
			}
		});

		displayList.addMouseMotionListener(new MouseMotionAdapter() {
			// Hover selection: the row under the pointer is selected and scrolled into view. Empty
			// space clears the selection.
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				int index = displayList.locationToIndex(p);
				if(displayList.getModel().getSize() > 0 &&
					displayList.getCellBounds(index, index).contains(p)) {
					displayList.setSelectedIndex(index);
					displayList.ensureIndexIsVisible(index);
				} else {
					displayList.clearSelection();
				}
			}
		});

		JPanel displayPanel = new JPanel(new BorderLayout(0, 3));
		displayLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// "All" gets a listener only for country-level accounts. Every other account sees it
		// disabled and inert.
		displayAllLabel = getLinkLabel("All", LINK_COLOR_ENABLED);
		if(MailApplication.getMyAccount().isCountryLevelMailAccess()) {
			displayAllLabel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					DisplayableAddress da = null;
					DefaultListModel dlm = getCorrespondingSelectedListModel();
					// Only the rows currently shown, which may be narrowed by the search text, are
					// added, each once; earlier choices stay.
					for(int i = 0; i < displayList.getModel().getSize(); i++) {
						// Only the rows currently shown, which the search text may have narrowed,
						// are flagged. Entries already in the model are not added twice, and
						// earlier choices stay.
						da = (DisplayableAddress)displayList.getModel().getElementAt(i);
						if(!dlm.contains(da)) dlm.addElement(da);	// Add to the corresponding Selected List

						// Select all in the general Contacts list
						switch(getContext()) {
							case CONTEXT_TO:
								if(!da.isSelectedInUIForTo()) da.setSelectedInUIForTo(true);
								break;
							case CONTEXT_CC:
								if(!da.isSelectedInUIForCc()) da.setSelectedInUIForCc(true);
								break;
							case CONTEXT_BCC:
								if(!da.isSelectedInUIForBcc()) da.setSelectedInUIForBcc(true);
								break;
						}
					}

					displayList.updateUI();
					displayLabelPanel.updateUI();
				}
			});
		}
		else {
			displayAllLabel.setEnabled(false);
		}
		displayNoneLabel = getLinkLabel("None", LINK_COLOR_ENABLED);
		// "None" takes the rows currently shown out of the current category's model and clears
		// their flag for the active context. Rows hidden by the search keep their state.
		displayNoneLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked (MouseEvent e) {
				DisplayableAddress da = null;
				DefaultListModel dlm = getCorrespondingSelectedListModel();
				// Only the rows currently shown are unflagged and taken out of the model.
				for(int i = 0; i < displayList.getModel().getSize(); i++) {
					da = (DisplayableAddress)displayList.getModel().getElementAt(i);
					dlm.removeElement(da);
					// Unselect all in the general Contacts list
					switch(getContext()) {
						case CONTEXT_TO:
							if(da.isSelectedInUIForTo()) da.setSelectedInUIForTo(false);
							break;
						case CONTEXT_CC:
							if(da.isSelectedInUIForCc()) da.setSelectedInUIForCc(false);
							break;
						case CONTEXT_BCC:
							if(da.isSelectedInUIForBcc()) da.setSelectedInUIForBcc(false);
							break;
					}
				}
				displayList.updateUI();
				displayLabelPanel.updateUI();
			}
		});

		displayLabelPanel.add(new JLabel("Select:"));
		displayLabelPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		displayLabelPanel.add(displayAllLabel);
		displayLabelPanel.add(new JLabel(","));
		displayLabelPanel.add(displayNoneLabel);
		displayLabelPanel.add(Box.createHorizontalGlue());

		displayPanel.add(displayLabelPanel, BorderLayout.NORTH);

		JScrollPane addressScrollPane = new JScrollPane(displayList);
		addressScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		addressScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		displayPanel.add(addressScrollPane, BorderLayout.CENTER);

		p.add(displayPanel);
		// The branch button (index 4) is shown only for zone- or country-level accounts. Otherwise
		// it is detached from the group, the listener and the panel, but it stays in
		// categoryRadioButtons, so indexes 0 to 5 keep their meaning and index 4 simply never
		// becomes selected.
		categoryRadioButtons[4].setVisible(false);
		boolean isBranchButtonVisible = false;

		if(MailApplication.getMyAccount().isZoneLevelMailAccess()||
		   MailApplication.getMyAccount().isCountryLevelMailAccess()) {
			categoryRadioButtons[4].setVisible(true);
			isBranchButtonVisible = true;
		}

		if(!isBranchButtonVisible) {
			buttonGroup.remove(categoryRadioButtons[4]);
			categoryRadioButtons[4].removeItemListener(this);
			radioPanel.remove(categoryRadioButtons[4]);
		}

		return p;
	}

	private JPanel initSouthPanel() {
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An enabled combo marks the full form, where all three contexts are sent. A combo
				// locked through setContext sends only the active context.
				if(contextComboBox.isEnabled()) {	// If context is visible, then the AddressPanel is maximized form
					MailApplication.getMainFrame().setRecipients(getSelectedListInContext(AddressContext.CONTEXT_TO), AddressContext.CONTEXT_TO);
					MailApplication.getMainFrame().setRecipients(getSelectedListInContext(AddressContext.CONTEXT_CC), AddressContext.CONTEXT_CC);
					MailApplication.getMainFrame().setRecipients(getSelectedListInContext(AddressContext.CONTEXT_BCC), AddressContext.CONTEXT_BCC);
				}
				else {								// else, it is a minimized form
					MailApplication.getMainFrame().setRecipients(getSelectedListInContext(getContext()), getContext());
				}

			}
		});
		clearContextButton = new JButton("Clear Context");
		clearContextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearContext();
			}
		});
		clearAllButton = new JButton("Clear All");
		clearAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAll();
			}
		});

		// Gives all three buttons the widest preferred width, so the row stays even.
		makeButtonWidthEqual(clearAllButton, clearContextButton, okButton);	// Let all buttons display same width

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 10));
		buttonPanel.add(clearAllButton);
		buttonPanel.add(Box.createGlue());
		buttonPanel.add(clearContextButton);
		buttonPanel.add(Box.createGlue());
		buttonPanel.add(okButton);
		return buttonPanel;
	}

	/**
	 * Clears only the active context: the flag is cleared on each entry in the six models, and the
	 * models are emptied. Flags for the other two contexts are untouched.
	 */
	public void clearContext() {
		clearInContext(usersListModel);
		clearInContext(controlGroupListModel);
		clearInContext(mailGroupListModel);
		clearInContext(desigListModel);
		clearInContext(branchListModel);
		clearInContext(groupUsersListModel);
		displayList.updateUI();
		displayLabelPanel.updateUI();
	}

	/**
	 * Clears all three flags on every loaded entry and empties every model. Branch entries are
	 * cleared only for zone- or country-level accounts.
	 */
	public void clearAll() {
		clearInAllContexts(usersVector, usersListModel);
		clearInAllContexts(groupUsersVector, groupUsersListModel);
		clearInAllContexts(controlGroupVector, controlGroupListModel);
		clearInAllContexts(mailGroupVector, mailGroupListModel);
		clearInAllContexts(desigVector, desigListModel);

		if(MailApplication.getMyAccount().isZoneLevelMailAccess()) {
			clearInAllContexts(branchVector, branchListModel);
		}
		if(MailApplication.getMyAccount().isCountryLevelMailAccess()) {
			clearInAllContexts(branchVector, branchListModel);
		}
		displayList.updateUI();
		displayLabelPanel.updateUI();
	}

	/**
	 * Walks the loaded vector rather than the model, so entries flagged only in other contexts,
	 * which are not in the model, are cleared too. Elements must be DisplayableAddress.
	 */
	private void clearInAllContexts(Vector<?> dataVector, DefaultListModel dlm) {
		DisplayableAddress da = null;
		for(int i = 0; i < dataVector.size(); i++) {
			da = (DisplayableAddress)dataVector.get(i);
			da.setSelectedInUIForTo(false);
			da.setSelectedInUIForCc(false);
			da.setSelectedInUIForBcc(false);
		}
		dlm.removeAllElements();
	}

	/**
	 * Works from the model, which contextChanged filled with exactly the entries flagged for the
	 * active context, so clearing their flag and emptying the model keep both in step. An empty
	 * model returns at once.
	 */
	private void clearInContext(DefaultListModel dlm) {
		DisplayableAddress da = null;
		if(!(dlm.getSize() > 0)) {
			return;
		}

		for(int i = 0; i < dlm.getSize(); i++) {
			da = (DisplayableAddress)dlm.getElementAt(i);
			switch(getContext()) {
				case CONTEXT_TO:
					da.setSelectedInUIForTo(false);
					break;
				case CONTEXT_CC:
					da.setSelectedInUIForCc(false);
					break;
				case CONTEXT_BCC:
					da.setSelectedInUIForBcc(false);
					break;
			}
		}

		dlm.removeAllElements();
	}

	private JLabel getLinkLabel(String title, Color c) {
		JLabel l = new JLabel(title);
		l.setFont(LINK_FONT);
		l.setForeground(c);
		return l;
	}

	/**
	 * Builds the right side. The top row holds users, control groups and mail groups. The bottom
	 * row holds designations, branches (only for zone- or country-level access) and group users.
	 */
	private JPanel initEastPanel() {
		JPanel p = new JPanel(new BorderLayout(0, 20));

		usersHeaderLabel = new JLabel(" Users: ");
		usersList = new SelectedList(usersListModel, displayList, AddressContext.CONTEXT_TO);
		JPanel usersListPanel = createSelectedListPanel(usersHeaderLabel, usersList, usersListModel);

		desigHeaderLabel = new JLabel(" Designations: ");
		desigList = new SelectedList(desigListModel, displayList, AddressContext.CONTEXT_TO);
		JPanel desigListPanel = createSelectedListPanel(desigHeaderLabel, desigList, desigListModel);

		controlGroupHeaderLabel = new JLabel(" Control Groups: ");
		controlGroupList = new SelectedList(controlGroupListModel, displayList, AddressContext.CONTEXT_TO);
		JPanel controlGroupListPanel = createSelectedListPanel(controlGroupHeaderLabel, controlGroupList, controlGroupListModel);

		mailGroupHeaderLabel = new JLabel(" Mail Groups: ");
		mailGroupList = new SelectedList(mailGroupListModel, displayList, AddressContext.CONTEXT_TO);
		JPanel mailGroupListPanel = createSelectedListPanel(mailGroupHeaderLabel, mailGroupList, mailGroupListModel);

		branchHeaderLabel = new JLabel(" Branches: ");
		branchList = new SelectedList(branchListModel, displayList, AddressContext.CONTEXT_TO);
		JPanel branchListPanel = createSelectedListPanel(branchHeaderLabel, branchList, branchListModel);

		groupUsersHeaderLabel = new JLabel(" Group Users: ");
		groupUsersList = new SelectedList(groupUsersListModel, displayList, AddressContext.CONTEXT_TO);
		JPanel groupUsersListPanel = createSelectedListPanel(groupUsersHeaderLabel, groupUsersList, groupUsersListModel);

		JPanel selectedListsCenterPanel = new JPanel(new GridLayout(1, 3));
		selectedListsCenterPanel.add(usersListPanel);
		selectedListsCenterPanel.add(controlGroupListPanel);
		selectedListsCenterPanel.add(mailGroupListPanel);

		JPanel selectedListsSouthPanel = new JPanel(new GridLayout(1, 3));
		selectedListsSouthPanel.add(desigListPanel);
		// The grid fixes one row, so when branches are left out the two remaining panels share the
		// width.
		if(MailApplication.getMyAccount().isZoneLevelMailAccess() ||
		   MailApplication.getMyAccount().isCountryLevelMailAccess()) {
			selectedListsSouthPanel.add(branchListPanel);
		}
		selectedListsSouthPanel.add(groupUsersListPanel);
		selectedListsSouthPanel.setPreferredSize(new Dimension(100, 300));

		selectedListUpperLabel = new JLabel("Destination(s) As: [To]");
		selectedListUpperLabel.setFont(new Font("Serif", Font.BOLD, 15));

		JPanel upperLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));
		upperLabelPanel.add(selectedListUpperLabel);

		p.add(upperLabelPanel, BorderLayout.NORTH);
		p.add(selectedListsCenterPanel, BorderLayout.CENTER);
		p.add(selectedListsSouthPanel, BorderLayout.SOUTH);

		return p;
	}

	/**
	 * Registering this panel on the model is what makes every add or remove refresh the header
	 * count.
	 */
	private JPanel createSelectedListPanel(JLabel headerLabel, SelectedList list, DefaultListModel dlm) {
		dlm.addListDataListener(this);
		JScrollPane sp = new JScrollPane(list);
		JPanel p = new JPanel(new BorderLayout());
		p.add(headerLabel, BorderLayout.NORTH);
		p.add(sp, BorderLayout.CENTER);
		p.setPreferredSize(new Dimension(100, 180));
		return p;
	}

	/**
	 * Maps category index 0 to 5 to its model. With no button selected, getCategoryIndex gives -1
	 * and this throws.
	 */
	private DefaultListModel getCorrespondingSelectedListModel() {
		switch(getCategoryIndex()) {
			case 0:
				return usersListModel;
			case 1:
				return controlGroupListModel;
			case 2:
				return mailGroupListModel;
			case 3:
				return desigListModel;
			case 4:
				return branchListModel;
			case 5:
				return groupUsersListModel;
			default:
				throw new RuntimeException("ERROR: Illegal Category Selection. Please contact hPLUS Support if the problem persists.");
		}
	}

	/**
	 * Toggles the entry's flag for the active context, then adds the entry to or removes it from
	 * the current category's model to match. For example, an unflagged row clicked in Cc becomes
	 * flagged and is appended; a second click unflags and removes it.
	 */
	private void updateCorrespondingSelectedList(DisplayableAddress da) {
		DefaultListModel dlm = getCorrespondingSelectedListModel();
		switch(getContext()) {
			case CONTEXT_TO:
				da.setSelectedInUIForTo(!da.isSelectedInUIForTo());
				if(da.isSelectedInUIForTo()) dlm.addElement(da);
				else dlm.removeElement(da);
				break;
			case CONTEXT_CC:
				da.setSelectedInUIForCc(!da.isSelectedInUIForCc());
				if(da.isSelectedInUIForCc()) dlm.addElement(da);
				else dlm.removeElement(da);
				break;
			case CONTEXT_BCC:
				da.setSelectedInUIForBcc(!da.isSelectedInUIForBcc());
				if(da.isSelectedInUIForBcc()) dlm.addElement(da);
				else dlm.removeElement(da);
				break;
			default:
				throw new RuntimeException("Error: Illegal contextComboBox selection detected. Please contact hPLUS Support if the problem persists.");
		}
	}

	/**
	 * A ButtonGroup fires a deselect event for the old button and a select event for the new one,
	 * and only the select event goes on. The field is turned gray before the placeholder is
	 * written, so the caret listener ignores it, and the whole category is shown unfiltered.
	 */
	public void itemStateChanged(ItemEvent event) {
		JRadioButton radioButton = (JRadioButton)event.getSource();
		if(!radioButton.isSelected()) return;

		Vector<DisplayableAddress> listData = getCorrespondingDisplayVector();
		searchField.setForeground(Color.GRAY);
		searchField.setText("Search my contacts");
		displayList.setListData(listData);
	}

	/**
	 * Returns -1 when no button is selected.
	 */
	private int getCategoryIndex() { // Retrieves the currently selected RadioButton
		int index = -1;								  // and accordingly returns its index
		for(int i = 0; i < categoryRadioButtons.length; i++) {
			if(categoryRadioButtons[i].isSelected()) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns null when no category is selected.
	 */
	private Vector<DisplayableAddress> getCorrespondingDisplayVector() {
		int index = getCategoryIndex();
		if(index != -1) {
			switch(index) {
				case 0:
					return daUsersVector;
				case 1:
					return daControlGroupVector;
				case 2:
					return daMailGroupVector;
				case 3:
					return daDesigVector;
				case 4:
					return daBranchVector;
				case 5:
					return daGroupUsersVector;
				default:
					break;
			}
		}
		return null;
	}

	// To return a vector containing contacts whose name match the search String
	private Vector<DisplayableAddress> getMatchingVector(String str) {
		// str arrives trimmed and lower-cased. Matching is a substring test on the lower-cased
		// primary title, and a new vector is returned in both branches, with an empty string
		// keeping every entry.
		Vector <DisplayableAddress> matchingVector = new Vector<DisplayableAddress>();
		Vector<DisplayableAddress> listData = getCorrespondingDisplayVector();

		if(str.length() == 0) {		// if displaying all contacts
			matchingVector.addAll(listData);
		} else {
			for(DisplayableAddress da: listData) {
				if(da.getPrimaryTitle().toLowerCase().contains(str)) {
					matchingVector.add(da);
				}
			}
		}
		return matchingVector;
	}

	/**
	 * Opens a standalone frame holding one panel.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame("AddressPanel");
		Container contentPane = f.getContentPane();
		contentPane.setLayout(new GridLayout(1, 2));
		AddressPanel addressPanel = new AddressPanel();
		contentPane.add(addressPanel);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(555, 700);
		f.setLocationRelativeTo(null);
		f.setVisible(true);
	}

	/**
	 * Header counts depend only on list size, which only adds and removes change.
	 */
	public void contentsChanged(ListDataEvent e) {
		return;
	}

	public void intervalAdded(ListDataEvent e) {
		updateSelectedListHeaders(e);
	}

	public void intervalRemoved(ListDataEvent e) {
		updateSelectedListHeaders(e);
	}

	/**
	 * Finds the model by identity and rewrites its header with the model's size. For example,
	 * three users give " Users: (3)".
	 */
	private void updateSelectedListHeaders(ListDataEvent e) {
		DefaultListModel dlm = (DefaultListModel)e.getSource();
		if(dlm == usersListModel) {
			usersHeaderLabel.setText(" Users: (" + usersListModel.getSize() + ")");
			usersHeaderLabel.updateUI();
		} else if(dlm == desigListModel) {
			desigHeaderLabel.setText(" Designation: (" + desigListModel.getSize() + ")");
			desigHeaderLabel.updateUI();
		} else if(dlm == controlGroupListModel) {
			controlGroupHeaderLabel.setText(" Control Group: (" + controlGroupListModel.getSize() + ")");
			controlGroupHeaderLabel.updateUI();
		} else if(dlm == mailGroupListModel) {
			mailGroupHeaderLabel.setText(" Mail Group: (" + mailGroupListModel.getSize() + ")");
			mailGroupHeaderLabel.updateUI();
		} else if(dlm == branchListModel) {
			branchHeaderLabel.setText(" Branches: (" + branchListModel.getSize() + ")");
			branchHeaderLabel.updateUI();
		} else if(dlm == groupUsersListModel) {
			groupUsersHeaderLabel.setText(" Group Users: (" + groupUsersListModel.getSize() + ")");
			groupUsersHeaderLabel.updateUI();
		}
	}

	/**
	 * Resets the search box, switches the renderer and all six lists to the new context, and
	 * reshows the full category. The right side is then rebuilt from the flags. Because removal
	 * and refill fire intervalRemoved and intervalAdded, the header counts follow.
	 */
	void contextChanged(AddressContext newContext) {
		searchField.setText("Search my contacts");
		searchField.setForeground(Color.GRAY);
		displayListRenderer.setContext(newContext);
		Vector<DisplayableAddress> listData = getCorrespondingDisplayVector();
		displayList.setListData(listData);

		usersList.setContext(newContext);
		desigList.setContext(newContext);
		controlGroupList.setContext(newContext);
		mailGroupList.setContext(newContext);
		branchList.setContext(newContext);
		groupUsersList.setContext(newContext);

		// The models are emptied before refilling. Otherwise entries still flagged would be listed
		// twice.
		usersListModel.removeAllElements();
		desigListModel.removeAllElements();
		controlGroupListModel.removeAllElements();
		mailGroupListModel.removeAllElements();
		branchListModel.removeAllElements();
		groupUsersListModel.removeAllElements();

		fillSelectedList(usersListModel, usersVector, newContext);
		fillSelectedList(desigListModel, desigVector, newContext);
		fillSelectedList(mailGroupListModel, mailGroupVector, newContext);
		fillSelectedList(controlGroupListModel, controlGroupVector, newContext);
		if(MailApplication.getMyAccount().isZoneLevelMailAccess()||MailApplication.getMyAccount().isCountryLevelMailAccess()) {
			fillSelectedList(branchListModel, branchVector, newContext);
		}
		fillSelectedList(groupUsersListModel, groupUsersVector, newContext);

		usersList.updateUI();
		desigList.updateUI();
		mailGroupList.updateUI();
		controlGroupList.updateUI();
		groupUsersList.updateUI();

		// Updates the caption so it names the active context.
		switch(newContext) {
			case CONTEXT_TO:
				selectedListUpperLabel.setText("Destination(s) As: [To]");
				break;
			case CONTEXT_CC:
				selectedListUpperLabel.setText("Destination(s) As: [Cc]");
				break;
			case CONTEXT_BCC:
				selectedListUpperLabel.setText("Destination(s) As: [Bcc]");
				break;
		}
		selectedListUpperLabel.updateUI();
	}

	/**
	 * Appends, in vector order, each entry flagged for the given context.
	 */
	private void fillSelectedList(DefaultListModel listModel, Vector<?> dataVector, AddressContext newContext) {
		DisplayableAddress da = null;
		for(int i = 0; i < dataVector.size(); i++) {
			da = (DisplayableAddress)dataVector.get(i);
			switch(newContext) {
				case CONTEXT_TO:
					if(da.isSelectedInUIForTo())
						listModel.addElement(da);
					break;
				case CONTEXT_CC:
					if(da.isSelectedInUIForCc())
						listModel.addElement(da);
					break;
				case CONTEXT_BCC:
					if(da.isSelectedInUIForBcc())
						listModel.addElement(da);
					break;
			}
		}
	}

	/**
	 * Gathers from the loaded vectors, not the models, in this order: users, designations, control
	 * groups, mail groups, branches (only with zone or country access), then group users.
	 */
	private Vector<DisplayableAddress> getSelectedListInContext(AddressContext context) {
		Vector<DisplayableAddress> selectedList = new Vector();
		selectedList.addAll(getSelectedList(usersVector, context));
		selectedList.addAll(getSelectedList(desigVector, context));
		selectedList.addAll(getSelectedList(controlGroupVector, context));
		selectedList.addAll(getSelectedList(mailGroupVector, context));
		if(MailApplication.getMyAccount().isZoneLevelMailAccess()||MailApplication.getMyAccount().isCountryLevelMailAccess()) {
			selectedList.addAll(getSelectedList(branchVector, context));
		}
		selectedList.addAll(getSelectedList(groupUsersVector, context));

		return selectedList;
	}

	private Vector<DisplayableAddress> getSelectedList(Vector<?> dataVector, AddressContext context) {
		Vector<DisplayableAddress> selectedContactList = new Vector<DisplayableAddress>();
		DisplayableAddress da = null;
		for(int i = 0; i < dataVector.size(); i++) {
			da = (DisplayableAddress)dataVector.get(i);
			switch(context) {
				case CONTEXT_TO:
					if(da.isSelectedInUIForTo()) selectedContactList.add(da);
					break;
				case CONTEXT_CC:
					if(da.isSelectedInUIForCc()) selectedContactList.add(da);
					break;
				case CONTEXT_BCC:
					if(da.isSelectedInUIForBcc()) selectedContactList.add(da);
					break;
			}
		}
		return selectedContactList;
	}

	/**
	 * For each incoming entry, finds the equal loaded entry in its category vector (indexOf uses
	 * equals) and sets its To flag. StringWrapper entries are skipped, and any other type throws.
	 * Each remaining entry must be present in its vector, since a missing one gives index -1 and
	 * get throws. Flags are only set, never cleared, and the models show them after the next
	 * contextChanged.
	 */
	public void setContactsSelectedForTo(Vector<DisplayableAddress> selectedList) {
		int index = -1;
		for(DisplayableAddress da: selectedList) {
			if(da instanceof Contact) {
				index = usersVector.indexOf(da);
				usersVector.get(index).setSelectedInUIForTo(true);
			} else if(da instanceof GroupContact) {
				index = groupUsersVector.indexOf(da);
				groupUsersVector.get(index).setSelectedInUIForTo(true);
			} else if(da instanceof Designation) {
				index = desigVector.indexOf(da);
				desigVector.get(index).setSelectedInUIForTo(true);
			} else if(da instanceof ControlGroup) {
				index = controlGroupVector.indexOf(da);
				controlGroupVector.get(index).setSelectedInUIForTo(true);
			} else if(da instanceof MailGroup) {
				index = mailGroupVector.indexOf(da);
				mailGroupVector.get(index).setSelectedInUIForTo(true);
			} else if(da instanceof Branch) {
				index = branchVector.indexOf(da);
				branchVector.get(index).setSelectedInUIForTo(true);
			} else if(da instanceof StringWrapper) {

			} else {
				throw new RuntimeException("ERROR: Invalid type. Please contact hPLUS Support if the problem persists.");
			}
		}
	}

	/**
	 * Same lookup as setContactsSelectedForTo, but sets the Cc flag.
	 */
	public void setContactsSelectedForCc(Vector<DisplayableAddress> selectedList) {
		int index = -1;
		for(DisplayableAddress da: selectedList) {
			if(da instanceof Contact) {
				index = usersVector.indexOf(da);
				usersVector.get(index).setSelectedInUIForCc(true);
			} else if(da instanceof GroupContact) {
				index = groupUsersVector.indexOf(da);
				groupUsersVector.get(index).setSelectedInUIForCc(true);
			} else if(da instanceof Designation) {
				index = desigVector.indexOf(da);
				desigVector.get(index).setSelectedInUIForCc(true);
			} else if(da instanceof ControlGroup) {
				index = controlGroupVector.indexOf(da);
				controlGroupVector.get(index).setSelectedInUIForCc(true);
			} else if(da instanceof MailGroup) {
				index = mailGroupVector.indexOf(da);
				mailGroupVector.get(index).setSelectedInUIForCc(true);
			} else if(da instanceof Branch) {
				index = branchVector.indexOf(da);
				branchVector.get(index).setSelectedInUIForCc(true);
			} else if(da instanceof StringWrapper) {

			} else {
				throw new RuntimeException("ERROR: Invalid type. Please contact hPLUS Support if the problem persists.");
			}
		}
	}

	/**
	 * Same lookup as setContactsSelectedForTo, but sets the Bcc flag.
	 */
	public void setContactsSelectedForBcc(Vector<DisplayableAddress> selectedList) {
		int index = -1;
		for(DisplayableAddress da: selectedList) {
			if(da instanceof Contact) {
				index = usersVector.indexOf(da);
				usersVector.get(index).setSelectedInUIForBcc(true);
			} else if(da instanceof GroupContact) {
				index = groupUsersVector.indexOf(da);
				groupUsersVector.get(index).setSelectedInUIForBcc(true);
			} else if(da instanceof Designation) {
				index = desigVector.indexOf(da);
				desigVector.get(index).setSelectedInUIForBcc(true);
			} else if(da instanceof ControlGroup) {
				index = controlGroupVector.indexOf(da);
				controlGroupVector.get(index).setSelectedInUIForBcc(true);
			} else if(da instanceof MailGroup) {
				index = mailGroupVector.indexOf(da);
				mailGroupVector.get(index).setSelectedInUIForBcc(true);
			} else if(da instanceof Branch) {
				index = branchVector.indexOf(da);
				branchVector.get(index).setSelectedInUIForBcc(true);
			} else if(da instanceof StringWrapper) {

			} else {
				throw new RuntimeException("ERROR: Invalid type. Please contact hPLUS Support if the problem persists.");
			}
		}
	}

	/**
	 * Returns the shared static vector itself, so changes made by a caller reach every panel.
	 */
	public static Vector<DisplayableAddress> getContactsFullList() {
		return contactsFullList;
	}

	/**
	 * With the six headers a new array of six is returned. If the vector were empty, the given
	 * one-slot array would come back holding a single null.
	 */
	public static ListHeader[] getContactsHeaderArray() {
		return contactsHeaderVector.toArray(new ListHeader[1]);
	}

	/**
	 * The first pass finds the widest preferred width. The second sets each button's preferred,
	 * minimum and maximum size to that width with its own height. For example, widths 50, 110 and
	 * 40 all become 110. Starting from Integer.MIN_VALUE lets any real width win.
	 */
	private static void makeButtonWidthEqual(JButton ...buttons) {
		int maxWidth = Integer.MIN_VALUE;

		for(int i = 0; i < buttons.length; i++) {
			JButton button = buttons[i];	// Obtain reference
			maxWidth = Math.max(maxWidth, button.getPreferredSize().width);
		}

		for(int i = 0; i < buttons.length; i++) {
			JButton button = buttons[i];	// Obtain reference
			Dimension size = new Dimension(maxWidth, button.getPreferredSize().height);
			button.setPreferredSize(size);
			button.setMinimumSize(size);
			button.setMaximumSize(size);

		}
	}

	/**
	 * Returns the static branch vector, which holds the zone-filtered subset for zone-level
	 * accounts.
	 */
	protected Vector<Branch> getBranchVector() {
		return branchVector;
	}

	/**
	 * The constant order matches the combo items, index for index.
	 */
	enum AddressContext {CONTEXT_TO, CONTEXT_CC, CONTEXT_BCC};
}
