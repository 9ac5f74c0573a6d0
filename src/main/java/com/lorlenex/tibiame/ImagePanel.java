/*
 * Paints one replaceable image at the top-left corner; the reference is swapped under the panel's
 * lock, and drawing holds the image's own monitor.
 */
package com.lorlenex.tibiame;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public final class ImagePanel extends JPanel {

	private Image image;

	ImagePanel() {
	}

	@Override
	public final void paintComponent(Graphics g) {
		g = g.create();
		Image img;
		synchronized (this) {
			img = image;
		}
		if (img != null) {
			synchronized (img) {
				g.drawImage(img, 0, 0, null);
			}
		}
		g.dispose();
	}

	public final void setImage(Image img) {
		synchronized (this) {
			image = img;
		}
	}

	public final void setFps(int fps) {
	}
}
