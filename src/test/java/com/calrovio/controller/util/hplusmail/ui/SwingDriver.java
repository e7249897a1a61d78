package com.calrovio.controller.util.hplusmail.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: drives Swing components on the event thread and answers the dialogs they open. */
public class SwingDriver {

	public interface Action {
		void run() throws Exception;
	}

	public static void edt(Action a) throws Exception {
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		if (error[0] != null)
			throw error[0];
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		List<T> result = new ArrayList<>();
		edt(() -> {
			result.add(c.call());
		});
		return result.get(0);
	}

	/** Waits until the condition holds on the event thread. */
	public static void await(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (edt(() -> condition.getAsBoolean()))
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText().trim()))))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** A left click, or a right click as the mouse gives it: its press opens the popup menu. */
	public static void click(Component c, int x, int y, boolean popup) {
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), popup ? MouseEvent.BUTTON3_DOWN_MASK : 0, x, y, 1,
					popup && id == MouseEvent.MOUSE_PRESSED, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}

	public static void click(Component c, Rectangle r, boolean popup) {
		click(c, r.x + r.width / 2, r.y + r.height / 2, popup);
	}

	/**
	 * Runs the action on the event thread while each answer in turn handles the next dialog that
	 * opens (or, when none opens, the one still open); gives the messages of the option panes met.
	 */
	@SafeVarargs
	public static List<String> answering(Action action, Consumer<JDialog>... answers) throws Exception {
		List<String> messages = new CopyOnWriteArrayList<>();
		List<Window> handled = new ArrayList<>();
		Exception[] failure = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				for (Consumer<JDialog> answer : answers) {
					// a dialog not answered yet, or after a while the one still open under it
					JDialog d = null;
					for (int i = 0; i < 200 && d == null; i++) {
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing() && (!handled.contains(w) || i > 20))
								d = (JDialog) w;
						if (d == null)
							Thread.sleep(50);
					}
					assertNotNull(d, "no dialog opened");
					handled.add(d);
					JDialog dialog = d;
					Thread.sleep(100);
					JOptionPane p = find(dialog, JOptionPane.class, null);
					if (p != null && p.getMessage() instanceof String)
						messages.add((String) p.getMessage());
					// later, not and-wait: the answer may open the next dialog, which blocks it
					SwingUtilities.invokeLater(() -> answer.accept(dialog));
				}
			} catch (Exception | AssertionError e) {
				failure[0] = new Exception(e.getMessage(), e);
			}
		});
		t.start();
		edt(action);
		t.join(15000);
		if (failure[0] != null)
			throw new Exception(failure[0].getMessage(), failure[0]);
		return messages;
	}

	/** Presses OK (or Yes) on an option pane. */
	public static void ok(JDialog d) {
		find(d, JOptionPane.class, null).setValue(JOptionPane.OK_OPTION);
	}

	public static void cancel(JDialog d) {
		find(d, JOptionPane.class, null).setValue(JOptionPane.CANCEL_OPTION);
	}

	/** Types into the dialog's first text field, then presses the button. */
	public static Consumer<JDialog> type(String text, String button) {
		return d -> {
			find(d, JTextField.class, null).setText(text);
			find(d, AbstractButton.class, button).doClick();
		};
	}

	public static Consumer<JDialog> press(String button) {
		return d -> find(d, AbstractButton.class, button).doClick();
	}

	/** Chooses the file in a file chooser. */
	public static Consumer<JDialog> choose(File file) {
		return d -> {
			JFileChooser fc = find(d, JFileChooser.class, null);
			fc.setSelectedFile(file);
			fc.approveSelection();
		};
	}
}
