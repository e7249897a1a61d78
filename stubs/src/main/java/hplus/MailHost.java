/*
 * Stand-in for the host program (hplus) that embeds the mail client, which can't be had here: a
 * window that shows the panel HBZMailAdapter gives, the MailCallBackLogic, and the handlers of the
 * pressable buttons (Print, Help, web-mail Reply, Advanced Search). This is how the mail program
 * is started: java hplus.MailHost
 */
package hplus;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.calrovio.controller.util.hplusmail.HBZMailAdapter;
import com.calrovio.controller.util.hplusmail.MailCallBackLogic;
import com.calrovio.controller.util.hplusmail.model.MailBox;
import com.calrovio.controller.util.hplusmail.model.Message;

import comet.Application;

public class MailHost implements MailCallBackLogic {
	private final JFrame frame = new JFrame("Hplus - Mail");
	private final HBZMailAdapter adapter = new HBZMailAdapter();

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MailHost().start();
			}
		});
	}

	public JFrame start() {
		ActionListener handler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String button = ((Component) e.getSource()).getName();
				if (button.equals("printButton"))
					print();
				else if (button.equals("helpButton"))
					JOptionPane.showMessageDialog(frame, "Select a folder to see its mails, a mail to read it; Compose writes a new one.",
							"Help", JOptionPane.INFORMATION_MESSAGE);
				else if (button.equals("replyWebMailButton"))
					replyToWebMail();
				else
					advancedSearch();
			}
		};
		for (String button : new String[] {"printButton", "helpButton", "replyWebMailButton", "AdvancedSearchButton"})
			Application.setPressHandler(button, handler);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(adapter.getGuiPanel("Hplus", this));
		frame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		frame.setVisible(true);
		return frame;
	}

	/** The host's printer: the mail as text, into the host's message log. */
	private void print() {
		Message m = adapter.getMessageForPrint();
		Application.addMessage("Mail " + m.getMailNo() + "\nDate: " + m.getDateTime() + "\nFrom: " + m.getFromName()
				+ "\nSubject: " + m.getSubject() + "\n\n" + m.getBody());
		adapter.printDone(true);
	}

	private void replyToWebMail() {
		Message m = adapter.getMessageForWebReply();
		String text = JOptionPane.showInputDialog(frame, "Reply to " + m.getFromName() + ":", "Web Mail Reply", JOptionPane.PLAIN_MESSAGE);
		if (text != null)
			adapter.intimateOthersforWebMail(true, text);
	}

	private void advancedSearch() {
		JTextField words = new JTextField(30);
		JComboBox<String> box = new JComboBox<String>(new Vector<String>(adapter.getSearchComboStrings()));
		box.setSelectedItem("Inbox");
		JPanel p = new JPanel(new GridLayout(2, 2, 5, 5));
		p.add(new JLabel("Words (subject, sender or text):"));
		p.add(words);
		p.add(new JLabel("In:"));
		p.add(box);
		if (JOptionPane.showConfirmDialog(frame, p, "Advanced Search", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION
				|| words.getText().trim().isEmpty())
			return;
		for (MailBox mb : adapter.getSearchComboMailBoxes()) {
			if (mb.getBoxName().equals(box.getSelectedItem())) {
				adapter.fullSearch(words.getText().trim(), mb);
				return;
			}
		}
	}

	public void close() {
		frame.dispose();
	}

	public void updateUnreadCount(int unreadCount) {
		frame.setTitle("Hplus - Mail (" + unreadCount + " unread)");
	}

	public void prepareReplyForhPLUSUsers(Message message, String mailText) {
		Application.addMessage("Web mail reply to mail " + message.getMailNo() + " (" + message.getSubject() + "): " + mailText);
	}
}
