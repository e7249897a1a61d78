/*
 * A Swing panel that shows HTML pages in a read-only editor pane under left, home and right
 * buttons. Pages opened through setPage() or by clicking a link are added to a history list. The
 * buttons move the current index through that list and reload an entry with the move flag set, so
 * the entry is not added again. Frame link events go to the HTML document instead of replacing the
 * page.
 */
package com.calrovio.controller.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HtmlViewer extends JPanel implements HyperlinkListener, ActionListener {
    /**
     * default serial version number
     */
    private static final long serialVersionUID = 1L;

    private JEditorPane editorPane;
    /**
     * Left goes back one entry, home goes to the first entry and right goes forward one.
     */
    private JButton left, right, home;

    /**
     * Every page shown is appended, but for pages reached with the left, home and right buttons.
     * position is the index of the last entry and current the entry shown.
     */
    private Vector<URL> history;
    private int position, current;
    /**
     * True only while a button handler reloads an entry from history.
     */
    private boolean move;

    public HtmlViewer() {
        super(new BorderLayout());

        JPanel p = new JPanel();
        p.add(left = new JButton(Util.createImageIcon(getClass(), "images/left.jpg")));
        p.add(home = new JButton(Util.createImageIcon(getClass(), "images/home.jpg")));
        p.add(right = new JButton(Util.createImageIcon(getClass(), "images/right.jpg")));
        left.setActionCommand("left");
        left.addActionListener(this);
        home.setActionCommand("home");
        home.addActionListener(this);
        right.setActionCommand("right");
        right.addActionListener(this);

        super.add(p, BorderLayout.NORTH);

        editorPane = new JEditorPane();
        editorPane.setEditable(false);

        editorPane.addHyperlinkListener(this);

        super.add(new JScrollPane(editorPane), BorderLayout.CENTER);

        history = new Vector<URL>();
        // -1 means the history is empty, which disables the home button.
        position = -1;
    }

    /**
     * Loads first, so a URL that fails to load throws and is not recorded.
     */
    public void setPage(URL page) throws IOException {
        editorPane.setPage(page);
        add(page);
    }

    private void add(URL page) {
        synchronized(history) {
            // During button navigation the page is in history already.
            if(move) return;
            history.add(page);
            // Entries after current are kept: with [A, B, C] and current 0, opening D gives [A, B,
            // C, D] with current 3.
            current = ++position;
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane)e.getSource();
            // Frame links load inside their frame and are not recorded in history.
            if(e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                try {
                    // A failed load is printed and not recorded.
                    pane.setPage(e.getURL());
                    add(e.getURL());
                }
                catch(Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Nothing happens at the first entry.
        if(cmd.equals("left") && current > 0) {
            move = true;
            URL url = history.get(--current);
            try {
                setPage(url);
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
            // Cleared even when the load failed, but current has already moved.
            move = false;
        }
        if(cmd.equals("home") && position > -1) {
            move = true;
            current = 0;
            URL url = history.get(current);
            try {
                setPage(url);
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
            move = false;
        }
        // Nothing happens at the last entry.
        if(cmd.equals("right") && current < position) {
            move = true;
            URL url = history.get(++current);
            try {
                setPage(url);
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
            move = false;
        }
    }
}
