/*
 * Stand-in for the host program's comet.PressButton, which can't be had here: a button whose
 * press, once it is pressable, is handed by the button's name to the handler that the host
 * registered with Application.setPressHandler.
 */
package comet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class PressButton extends JButton {
	private static final long serialVersionUID = 1L;
	private boolean pressable;

	public PressButton(String text) {
		super(text);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (pressable)
					Application.press(getName(), e);
			}
		});
	}

	public void setPressable(boolean pressable) {
		this.pressable = pressable;
	}
}
