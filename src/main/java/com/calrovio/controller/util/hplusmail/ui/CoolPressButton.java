/*
 * Gives a PressButton the same rollover and pressed background as CoolButton, painted by
 * CoolButton.paintCool beneath the button's own painting; type sets the corner rounding.
 */
package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Graphics;

import comet.PressButton;

/**
 * A host-handled PressButton in the CoolButton style.
 */
public class CoolPressButton extends PressButton {
	private static final long serialVersionUID = 1L;
	private final int type;

	public CoolPressButton(int type) {
		super("");
		this.type = type;
		setContentAreaFilled(false);
		setRolloverEnabled(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		CoolButton.paintCool(this, g, type);
		super.paintComponent(g);
	}
}
