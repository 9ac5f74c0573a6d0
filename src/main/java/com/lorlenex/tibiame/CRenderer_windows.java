/*
 * Draws a string, usually one glyph, in white on black into a 64x64 ARGB image and copies its
 * pixels into a direct int buffer, which it returns. The image, graphics, buffer and font are
 * built on first use and kept between calls. The font is rebuilt only when the size or italic
 * style changes.
 */
package com.lorlenex.tibiame;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class CRenderer_windows 
{
	private int pixels[] = null;
	private BufferedImage image = null;
	private Graphics2D graphics = null;
	private IntBuffer pixelBuffer = null;
	private Font font = null;
	private FontMetrics fontMetrics = null;
	
	CRenderer_windows()
	{
	}
		
	Object renderGlyphToBuffer(String glyphChar, int font_size, int font_flags, int[] dimensions) 
	{
		if(image == null)
		{
			image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			graphics = image.createGraphics();
			pixelBuffer = ByteBuffer.allocateDirect(4 * 64 * 64).asIntBuffer();
			pixels = new int[64 * 64];
			font = null;
		}
		
		// Only bit 2 of font_flags is read, and it selects italic; other bits have no effect on
		// the font.
		int font_style = ((font_flags & 2) != 0 ? Font.ITALIC : Font.PLAIN);
		if(font == null || font.getStyle() != font_style || font.getSize() != font_size)
		{
			font = new Font(TibiaMeApplet.defaultFontName, font_style, font_size);
			graphics.setFont(font);
			fontMetrics = graphics.getFontMetrics(font);
		}

		int width = fontMetrics.stringWidth(glyphChar);
		// Height covers the font's maximum ascent plus descent, and the baseline is drawn at the
		// maximum ascent, so glyphs of one font share a height and baseline.
		int height = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();
		int yOffset = fontMetrics.getMaxAscent();

		graphics.setColor(Color.BLACK);
		graphics.fillRect(0, 0, 64, 64);
		graphics.setColor(Color.WHITE);
		graphics.drawString(glyphChar, 0, yOffset);

		if(font_style == Font.ITALIC)
		{
			// italic glyphs may overhang the advance width; widen up to the last lit column
			int UGLYHACKWIDTH = Math.min(4, 64 - width);
			image.getRGB(width, 0, UGLYHACKWIDTH, height, pixels, 0, UGLYHACKWIDTH);
	
			// Each row is scanned from the right across the extra columns, and the first pixel
			// that is not opaque black sets xmaxopaque and ends that row's scan. The result is the
			// rightmost lit column over all rows, and never less than 1. Example: width 10 with a
			// lit pixel only in the third extra column gives width 13.
			int xmaxopaque = 1;
			for(int y = 0; y < height; y++)
			{
				for(int x = UGLYHACKWIDTH; x >= xmaxopaque; x--) 
					if(pixels[y * UGLYHACKWIDTH + x - 1] != 0xff000000) xmaxopaque = x;
			}
	
			xmaxopaque += width;
			width = xmaxopaque;
		}
		
		if(dimensions != null)
		{
			dimensions[0] = width;
			dimensions[1] = height;
		}
		
		// Rows are packed with stride width, not 64, so the caller reads the first width*height
		// ints of the buffer using the sizes written to dimensions.
		image.getRGB(0, 0, width, height, pixels, 0, width);
		pixelBuffer.rewind();
		pixelBuffer.put(pixels);

		return pixelBuffer;
	}
}
