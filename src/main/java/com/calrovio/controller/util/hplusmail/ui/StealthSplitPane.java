package com.calrovio.controller.util.hplusmail.ui;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane without its own border and without the divider's decoration.
 */
public class StealthSplitPane extends JSplitPane {
	private static final long serialVersionUID = 1L;

	public StealthSplitPane() {
		this(HORIZONTAL_SPLIT);
	}

	public StealthSplitPane(int orientation) {
		super(orientation);
		setBorder(null);
		setDividerSize(3);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		if (getUI() instanceof BasicSplitPaneUI)
			((BasicSplitPaneUI) getUI()).getDivider().setBorder(null);
	}
}
