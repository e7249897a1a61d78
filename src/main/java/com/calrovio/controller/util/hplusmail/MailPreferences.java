/*
 * Keeps the mail preferences in static fields and builds a Swing panel for editing them. Other
 * code reads the values through static getters and writes them through setters that replace
 * out-of-range values with defaults. The constructor loads preferences through the DAO and wires
 * the transfer checkbox. getConfigPanel builds the panel once; resetConfigPanel then copies the
 * static values into the widgets, and the field-text and selected-index getters read back the
 * user's edits. The read-mail transfer combo lists received-mail folders other than the inbox and
 * is rebuilt by refreshTransferControl, while getMailDaoName picks a DAO name from the Version
 * number and the common-db flag.
 */
package com.calrovio.controller.util.hplusmail;

import com.calrovio.controller.util.hplusmail.dao.MailDAO;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.SimpleMailBox;
import com.calrovio.controller.util.hplusmail.ui.MutableComboBoxModel;
import com.calrovio.controller.util.hplusmail.ui.NumericTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MailPreferences {

  /**
   * Bold 15-point font applied to every row label in createConfigPanel.
   */
  private static final Font LABEL_FONT = new Font("SansSerif", Font.BOLD, 15);
  
  public static final String HBZ_HPLUS = "Hplus";

  public static final String ICONS_DIR = "/com/calrovio/controller/util/hplusmail/ui/icons/";

  public static final Color TABLE_STRIPE_COLOR = new Color(237, 242, 249);

  public static final Color TABLE_SELECTED_COLOR = new Color(255, 255, 150);

  /**
   * The type codes are consecutive from 1: per page is 1, folders tree 2, buttons 3, icons 4, move
   * read mails 5, trash expiry 6 and inbox refresh rate 7.
   */
  public static final int PREFERENCE_TYPE_DEFAULT_PER_PAGE = 1;

  public static final int PREFERENCE_TYPE_FOLDERS_TREE_DISPLAY = PREFERENCE_TYPE_DEFAULT_PER_PAGE + 1;

  public static final int PREFERENCE_TYPE_BUTTONS_DISPLAY = PREFERENCE_TYPE_FOLDERS_TREE_DISPLAY + 1;

  public static final int PREFERENCE_TYPE_SHOW_ICONS = PREFERENCE_TYPE_BUTTONS_DISPLAY + 1;

  public static final int PREFERENCE_TYPE_MOVE_READ_MAILS_TO_FOLDER = PREFERENCE_TYPE_SHOW_ICONS + 1;

  public static final int PREFERENCE_TYPE_TRASH_EXPIRY_DAYS = PREFERENCE_TYPE_MOVE_READ_MAILS_TO_FOLDER + 1;
  
  public static final int PREFERENCE_TYPE_REFRESH_INBOX_RATE_MINUTES = PREFERENCE_TYPE_TRASH_EXPIRY_DAYS + 1;
  
  /**
   * Static, so all instances share one set of values; they stay zero or false until the static
   * setters run.
   */
  private static int defaultPerPage, trashExpiryDays;

  private static boolean showIcons, coolButtons;

  private static int foldersTreeExtremeLevel, moveReadMailsToFolder, refreshInboxRateMinutes;

  private static final String MAIL_DAO_NAME = "HBZMailDAO";

  private static final String MAIL_DAO_COMMON_NAME = "HBZMailCommonDAO";

  private static final String MAIL_DAO_INTERCOUNTRY_NAME = "HBZMailInterCountryDAO";

  private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
  
  /**
   * Set by useCommonDb(boolean); getMailDaoName consults it only when the version check does not
   * return first.
   */
  private static boolean useCommonDb = false;

  private JLabel perPageLabel, foldersTreeLevelLabel, coolButtonsLabel, transferReadMailsLabel,
      refreshInboxLabel, showIconsLabel;

  private JComboBox foldersTreeLevelCombo, coolButtonsCombo, transferControlCombo, showIconsCombo;

  private NumericTextField perPageField, refreshInboxField;

  private JCheckBox transferCheckBox;

  /**
   * Holds every mailbox handed to createConfigPanel or refreshTransferControl, kept sorted; the
   * combo model holds only the filtered subset.
   */
  private Vector<SimpleMailBox> transferControlVector;

  private MutableComboBoxModel transferControlModel;

  private JPanel configPanel;

  /**
   * The longest text seen while filling the combo, used as its prototype so the combo's width fits
   * the longest folder name.
   */
  private String largestComboString;

  {
    // The instance initializer runs before the constructor body, so transferCheckBox already
    // exists when the constructor attaches its listener.
    transferCheckBox = new JCheckBox("");
    transferControlVector = new Vector<SimpleMailBox>();
    transferReadMailsLabel = new JLabel("At login, transfer all Read Mail(s) to: ");
    showIconsLabel = new JLabel("Show Icons: ");
    showIconsCombo = new JComboBox(new String[] { "Yes", " No " });
    refreshInboxLabel = new JLabel("Inbox Refresh Rate (Minutes): ");
    refreshInboxField = new NumericTextField(1);
    coolButtonsLabel = new JLabel("Buttons' Display: ");
    coolButtonsCombo = new JComboBox(new String[] { "Normal", " Cool " });
    foldersTreeLevelLabel = new JLabel("Folders' Tree Display: ");
    foldersTreeLevelCombo = new JComboBox(new String[] { "Normal", "Extreme" });
    perPageLabel = new JLabel("No. of Mails per page: ");
    perPageField = new NumericTextField(3);
  }

  public MailPreferences(final MailDAO preferencesDao) {
    // Preferences are loaded through the DAO before any widget is filled from the static values.
    preferencesDao.loadAndSetPreferences();
    transferCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // createConfigPanel creates the model, and the checkbox reaches the user only inside that
        // panel, so the model exists when this fires. Checking the box with no eligible folders is
        // undone at once, leaving it unchecked and the combo empty.
        if (transferCheckBox.isSelected() && transferControlModel.getSize() == 0) {
          JOptionPane.showMessageDialog(null, "There are no such folder(s) available "
              + "to transfer the mails. Please create some folder(s) first.", "Cannot Select",
              JOptionPane.ERROR_MESSAGE);
          transferControlCombo.setSelectedItem(null);
          transferCheckBox.setSelected(false);
        } else {
          transferControlCombo.setEnabled(transferCheckBox.isSelected());
        }
      }
    });
  }

  public JPanel getConfigPanel(Vector<SimpleMailBox> mailBoxes) {
    // Built once; later calls return the same panel and ignore mailBoxes, so changed folder lists
    // must go through refreshTransferControl.
    if (configPanel == null) {
      configPanel = createConfigPanel(mailBoxes);
    }
    return configPanel;
  }

  public void resetConfigPanel() {
    // Needs the panel built first, since resetTransferControl uses the combo and model created
    // there. Indexes follow the option order set in the initializer: icons true selects 0 ("Yes"),
    // cool buttons true selects 1 ("Cool"), and the folders tree level is used directly, so a
    // level other than 0 or 1 makes setSelectedIndex throw IllegalArgumentException.
    perPageField.setText("" + defaultPerPage);
    foldersTreeLevelCombo.setSelectedIndex(foldersTreeExtremeLevel);
    coolButtonsCombo.setSelectedIndex(coolButtons ? 1 : 0);
    showIconsCombo.setSelectedIndex(showIcons ? 0 : 1);
    refreshInboxField.setText("" + refreshInboxRateMinutes);
    resetTransferControl();
  }

  /**
   * Searches all mailboxes by box id, not just the combo's subset, and returns null when none
   * matches.
   */
  private SimpleMailBox getCorrespondingSimpleObject(int mailFolderId) {
    for (Iterator<SimpleMailBox> i = transferControlVector.iterator(); i.hasNext();) {
      SimpleMailBox smb = i.next();
      if (smb.getBoxId() == mailFolderId) {
        return smb;
      }
    }
    return null;
  }

  private JPanel createConfigPanel(Vector<SimpleMailBox> mailBoxes) {

    // getConfigPanel's guard lets this run only once, so the vector is filled here a single time.
    transferControlVector.addAll(mailBoxes);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    JPanel perPagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    perPageField.setColumns(3);
    perPagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    perPageLabel.setFont(LABEL_FONT);
    perPagePanel.add(perPageLabel);
    perPagePanel.add(perPageField);

    JPanel showIconsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    showIconsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    showIconsLabel.setFont(LABEL_FONT);
    showIconsPanel.add(showIconsLabel);
    showIconsPanel.add(showIconsCombo);

    JPanel foldersTreeLevelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    foldersTreeLevelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    foldersTreeLevelLabel.setFont(LABEL_FONT);
    foldersTreeLevelPanel.add(foldersTreeLevelLabel);
    foldersTreeLevelPanel.add(foldersTreeLevelCombo);

    JPanel coolButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    coolButtonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    coolButtonsLabel.setFont(LABEL_FONT);
    coolButtonsPanel.add(coolButtonsLabel);
    coolButtonsPanel.add(coolButtonsCombo);

    JPanel refreshInboxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    refreshInboxField.setColumns(1);
    refreshInboxPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    refreshInboxLabel.setFont(LABEL_FONT);
    refreshInboxPanel.add(refreshInboxLabel);
    refreshInboxPanel.add(refreshInboxField);

    JPanel moveReadMailPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    moveReadMailPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    moveReadMailPanel.add(transferCheckBox);
    transferReadMailsLabel.setFont(LABEL_FONT);
    moveReadMailPanel.add(transferReadMailsLabel);
    // Creates transferControlCombo and its model, which must exist before the combo is added on
    // the next line.
    createMoveToFoldersCombo();
    moveReadMailPanel.add(transferControlCombo);

    panel.add(perPagePanel);
    panel.add(showIconsPanel);
    panel.add(foldersTreeLevelPanel);
    panel.add(coolButtonsPanel);
    panel.add(refreshInboxPanel);
    panel.add(moveReadMailPanel);

    // Fills every widget from the current static values before the panel is returned.
    resetConfigPanel();

    return panel;
  }

  private void createMoveToFoldersCombo() {
    // Sorting requires SimpleMailBox to be Comparable; the model wraps the sorted vector.
    Collections.sort(transferControlVector);
    transferControlModel = new MutableComboBoxModel(transferControlVector);
    transferControlCombo = new JComboBox(transferControlModel);
    // Starts disabled; resetTransferControl enables it only when the checkbox ends up selected and
    // the model has entries.
    transferControlCombo.setEnabled(false);
    transferControlCombo.setMinimumSize(new Dimension(100, 20));
    Font f = transferControlCombo.getFont();
    // One point larger than the combo's default font.
    transferControlCombo.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 1));
    updateComboForChange();
  }

  /**
   * Requires the panel to exist already, because the model and combo are created along with it.
   */
  public void refreshTransferControl(Vector<SimpleMailBox> mailBoxes) {
    transferControlVector.removeAllElements();
    transferControlVector.addAll(mailBoxes);
    Collections.sort(transferControlVector);
    updateComboForChange();
  }

  private void updateComboForChange() {

    transferControlModel.removeAllElements();

    // Starts at " Move To" (8 characters); a folder name replaces it only when longer, so
    // "Archive" (7) leaves it while "Newsletters" (11) takes over.
    largestComboString = " Move To";

    for (SimpleMailBox smb : transferControlVector) {
      if ((smb.getContentType() == MailBox.CONTENT_TYPE_RECEIVED) && (smb.getBoxId() != MailBox.INBOX_ID)) { // mail folders only, the inbox is never a transfer target
        transferControlModel.addElement(smb);
        if (smb.getBoxName().length() > largestComboString.length()) {
          largestComboString = smb.getBoxName();
        }
      }
    }

    // Re-applies the saved transfer folder and checkbox state to the rebuilt model.
    resetTransferControl();
  }

  public void resetTransferControl() {

    if (transferControlModel.getSize() > 0) { // There is a chance the size might become 0 after refresh
      transferControlCombo.setSelectedIndex(0); // first reset the combo so that empty combo is avoided when user selects the checkbox
    }

    // Any value of 0 or more counts as a configured folder id; -1 means none.
    if (moveReadMailsToFolder > -1) { // if any mail folder has been configured to keep all read mails, the checkbox must be selected
      transferCheckBox.setSelected(true);
      // When the saved id matches no mailbox, null is selected, so getTransferControlComboIndex
      // returns -1 even though the box stays checked.
      transferControlCombo.setSelectedItem(getCorrespondingSimpleObject(moveReadMailsToFolder));
    } else { // No mail folder was configured
      transferCheckBox.setSelected(false);
    }

    if (transferControlModel.getSize() > 0 && transferCheckBox.isSelected()) { // There is a chance the size might become 0 after refresh
      transferControlCombo.setEnabled(true);
    } else {
      transferControlCombo.setEnabled(false);
    }

    transferControlCombo.setPrototypeDisplayValue(largestComboString); // size the combo to fit the longest folder name
    transferControlCombo.updateUI();
  }

  public static final String getMailDaoName() {
      try{
              // Above version 5 the inter-country DAO name is returned outright.
              Version version = new Version();
              if(version.getVersion() > 5 ){
                  return MAIL_DAO_INTERCOUNTRY_NAME;
              }
      }catch (Exception ex) {
          ex.printStackTrace(System.out);
      }
    return (useCommonDb ? MAIL_DAO_COMMON_NAME : MAIL_DAO_NAME);
  }
  
  

  protected static final String getEncryptionKey() {
    return ENCRYPTION_KEY;
  }

  public static void main(String[] args) {
  }
  
  public static void useCommonDb(boolean useCommon) {
      useCommonDb = useCommon;
  }
  
  public static int getDefaultPerPage() {
    return defaultPerPage;
  }

  public static int getTrashExpiryDays() {
    return trashExpiryDays;
  }

  public static boolean getShowIcons() {
    return showIcons;
  }

  public static boolean isCoolButtons() {
    return coolButtons;
  }

  public static int getFoldersTreeExtremeLevel() {
    return foldersTreeExtremeLevel;
  }

  public static void setDefaultPerPage(int defaultPerPage) {
    // Values below 1 become 40, so 0 or -5 is stored as 40 while 1 or more is kept.
    if (defaultPerPage < 1) {
      defaultPerPage = 40;
    }
    MailPreferences.defaultPerPage = defaultPerPage;
  }

  public static void setTrashExpiryDays(int trashExpiryDays) {
    // Negative days become 3; 0 is kept.
    if (trashExpiryDays < 0) {
      trashExpiryDays = 3;
    }
    MailPreferences.trashExpiryDays = trashExpiryDays;
  }

  public static void setShowIcons(boolean showIcons) {
    MailPreferences.showIcons = showIcons;
  }

  public static void setCoolButtons(boolean coolButtons) {
    MailPreferences.coolButtons = coolButtons;
  }

  public static void setFoldersTreeExtremeLevel(int level) {
    // Stored unchecked; resetConfigPanel uses it directly as a combo index.
    foldersTreeExtremeLevel = level;
  }

  public static int getMoveReadMailsToFolder() {
    return moveReadMailsToFolder;
  }

  public static void setMoveReadMailsToFolder(int moveReadMailsToFolder) {
    // -1 means no transfer folder; any other value is a box id matched by
    // getCorrespondingSimpleObject.
    MailPreferences.moveReadMailsToFolder = moveReadMailsToFolder;
  }

  public static int getRefreshInboxRateMinutes() {
    return refreshInboxRateMinutes;
  }

  public static void setRefreshInboxRateMinutes(int refreshInboxRateMinutes) {
    // Values below 1 become 5 minutes.
    if (refreshInboxRateMinutes < 1) {
      refreshInboxRateMinutes = 5;
    }
    MailPreferences.refreshInboxRateMinutes = refreshInboxRateMinutes;
  }

  public String getDefaultPerPageFieldText() {
    // Returns trimmed raw text with no parsing; the static setters apply their own defaults to
    // whatever number is later stored.
    return perPageField.getText().trim();
  }

  public int getFoldersTreeLevelComboSelectedIndex() {
    // Index 0 is "Normal" and 1 is "Extreme", the same mapping resetConfigPanel uses.
    return foldersTreeLevelCombo.getSelectedIndex();
  }

  public int getCoolButtonsComboSelectedIndex() {
    // Index 1 means cool buttons, matching resetConfigPanel.
    return coolButtonsCombo.getSelectedIndex();
  }

  /**
   * Returns the selected folder's box id, not a combo index, or -1 when the box is unchecked or no
   * folder is selected.
   */
  public int getTransferControlComboIndex() {
    if (transferCheckBox.isSelected() && transferControlCombo.getSelectedItem() != null) {
      // updateComboForChange fills the model only with SimpleMailBox entries, so the cast matches
      // them.
      SimpleMailBox smb = (SimpleMailBox) transferControlCombo.getSelectedItem();
      return smb.getBoxId();
    } else {
      return -1;
    }
  }

  public String getRefreshInboxFieldText() {
    return refreshInboxField.getText().trim();
  }

  public int getShowIconsComboSelectedIndex() {
    // Index 0 means show icons ("Yes") and 1 means hide them, the reverse of the buttons combo.
    return showIconsCombo.getSelectedIndex();
  }

}
