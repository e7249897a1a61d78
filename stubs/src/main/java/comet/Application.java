/*
 * Stand-in for the host program's comet.Application, which can't be had here: only the members
 * that this project calls, written from those calls. Settings come from comet.properties on the
 * class path; a system property of the same name overrides each.
 */
package comet;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Application {
	private static final Properties settings = new Properties();
	private static final Map<String, Object> logic = new HashMap<String, Object>();
	private static final Map<String, ActionListener> pressHandlers = new HashMap<String, ActionListener>();

	static {
		InputStream in = Application.class.getResourceAsStream("/comet.properties");
		try {
			if (in != null) {
				settings.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A setting: the system property of that name, else the settings file's value. */
	public static String getSetting(String name) {
		return System.getProperty(name, settings.getProperty(name));
	}

	/** This machine's address, or the comet.ip setting where one is given. */
	public static String getIPAddress() {
		String ip = getSetting("comet.ip");
		if (ip != null && ip.length() > 0)
			return ip;
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/** The logic object registered under the name (setting comet.logic.name), made once. */
	public static synchronized Object getLogic(String name) {
		Object o = logic.get(name);
		if (o == null) {
			String className = getSetting("comet.logic." + name);
			if (className == null)
				throw new IllegalArgumentException("No logic named " + name);
			try {
				o = Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Unable to make logic " + name, e);
			}
			logic.put(name, o);
		}
		return o;
	}

	/** The host's message log. */
	public static void addMessage(Object message) {
		System.out.println(String.valueOf(message));
	}

	/** Opens the file with the desktop's program for it, or reports it where there is none. */
	public static void runFile(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
				return;
			}
		} catch (Exception e) {
			addMessage(e);
		}
		addMessage("Open " + file.getAbsolutePath());
	}

	/** The host's handler for the pressable buttons of that name. */
	public static void setPressHandler(String buttonName, ActionListener handler) {
		pressHandlers.put(buttonName, handler);
	}

	/** A pressable button was pressed: its handler runs, or the press is reported. */
	static void press(String buttonName, ActionEvent e) {
		ActionListener handler = pressHandlers.get(buttonName);
		if (handler != null)
			handler.actionPerformed(e);
		else
			addMessage("No handler for " + buttonName);
	}
}
