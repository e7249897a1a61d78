package com.calrovio.controller.util.hplusmail.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * The "Cool" toolbar button style (MailPreferences.isCoolButtons): flat until the mouse is over
 * it, then a shaded, rounded background; type is the rounding, in steps of 4 pixels.
 */
public class CoolButton extends JButton {
	private static final long serialVersionUID = 1L;
	private final int type;

	public CoolButton(int type) {
		this.type = type;
		setContentAreaFilled(false);
		setRolloverEnabled(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		paintCool(this, g, type);
		super.paintComponent(g);
	}

	/** The background of a cool button, CoolButton's or CoolPressButton's. */
	static void paintCool(AbstractButton b, Graphics g, int type) {
		ButtonModel m = b.getModel();
		if (!b.isEnabled() || !(m.isRollover() || m.isPressed()))
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color light = new Color(0xF4F8FF), dark = new Color(0xC6D6F0);
		g2.setPaint(new GradientPaint(0, 0, m.isPressed() ? dark : light, 0, b.getHeight(), m.isPressed() ? light : dark));
		int arc = 4 * type;
		g2.fillRoundRect(0, 0, b.getWidth() - 1, b.getHeight() - 1, arc, arc);
		g2.setColor(new Color(0x8FA8CC));
		g2.drawRoundRect(0, 0, b.getWidth() - 1, b.getHeight() - 1, arc, arc);
		g2.dispose();
	}
}
