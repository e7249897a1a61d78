/*
 * Drives HtmlViewer with three linked pages written to a temporary folder. Link events and the
 * back, home and forward buttons must walk its history, which the test checks by polling the
 * editor pane's page.
 */
package com.calrovio.controller.util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlViewerTest {

	@TempDir
	Path dir;

	@Test
	void linksAndButtonsWalkTheHistory() throws Exception {
		URL a = page("a.html", "<a href='b.html'>to b</a>");
		URL b = page("b.html", "<a href='c.html'>to c</a>");
		URL c = page("c.html", "page c");
		HtmlViewer viewer = new HtmlViewer();
		// The test relies on this layout: the button panel is child 0, the scroll pane is child 1,
		// and the buttons are back, home and forward in that order.
		JPanel buttons = (JPanel) viewer.getComponent(0);
		JButton left = (JButton) buttons.getComponent(0), home = (JButton) buttons.getComponent(1),
				right = (JButton) buttons.getComponent(2);
		for (JButton button : new JButton[] {left, home, right})
			assertEquals(16, button.getIcon().getIconWidth());
		JEditorPane pane = (JEditorPane) ((JScrollPane) viewer.getComponent(1)).getViewport().getView();

		viewer.setPage(a);
		// hyperlinkUpdate is called directly with an ACTIVATED event, the same kind a click on the
		// link would send.
		viewer.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, b));
		shows(b, pane);
		viewer.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, c));
		shows(c, pane);
		// After a, b, c: back shows b, back shows a, forward shows b, forward shows c, and a
		// further forward stays on c. Home shows a, and forward from there shows b, the page after
		// a in the history.
		JButton[] presses = {left, left, right, right, right, home, right};
		URL[] shown = {b, a, b, c, c, a, b};
		for (int i = 0; i < presses.length; i++) {
			presses[i].doClick();
			shows(shown[i], pane);
		}
	}

	/** HTML pages load in the background: waits for the one expected. */
	static void shows(URL expected, JEditorPane pane) throws Exception {
		// Polls up to 50 times, 100 ms apart (about five seconds), before the final assertion.
		for (int i = 0; i < 50 && !expected.equals(pane.getPage()); i++)
			Thread.sleep(100);
		assertEquals(expected, pane.getPage());
	}

	URL page(String name, String body) throws Exception {
		Path p = dir.resolve(name);
		Files.writeString(p, "<html><body>" + body + "</body></html>");
		return p.toUri().toURL();
	}
}
