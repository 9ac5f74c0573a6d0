/*
 * Root pane whose paint skips its own background and border and draws only its child components.
 */
package com.lorlenex.tibiame;

import java.awt.Graphics;

import javax.swing.JRootPane;

final class AppletRootPane extends JRootPane
{
	AppletRootPane(TibiaMeApplet applet) { }

	@Override
	public final void paint(Graphics graphics)
	{
		this.paintChildren(graphics);
	}
}
