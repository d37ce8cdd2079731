/*
 * Loads resources from the JAR and draws text with bitmap fonts. loadFont cuts a PNG strip into
 * 256 glyph images using a table of widths. The text methods map each Unicode character onto one
 * of those images through glyph, so textWidth, drawText and drawTextClipped agree on widths and
 * spacing. loadFont also sets MainCanvas.barHeight to the strip's height.
 */
package Centurion.lib;

import Centurion.files.MainCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceReader {

	// a resource's bytes
	public static final byte[] readBytes(String path) throws Exception {
		InputStream in = ResourceReader.class.getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		// Reads one byte at a time until read() gives -1; the stream is closed only after the end
		// is reached.
		while ((c = in.read()) != -1) {
			out.write(c);
		}
		in.close();
		return out.toByteArray();
	}

	// the first n lines of a UTF-8 text resource
	public static final String[] readLines(String path, int n) throws Exception {
		String text = new String(readBytes(path), "UTF-8");
		String[] lines = new String[n];
		int start = 0;
		// Always fills all n entries: once the text runs out, start stays at text.length(), so
		// each later line is empty; for "a\r\nb" and n = 3 the result is "a", "b", "".
		for (int i = 0; i < n; i++) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			lines[i] = start < end ? text.substring(start, end) : "";
			// Drops the carriage return of CRLF line ends.
			if (lines[i].endsWith("\r")) {
				lines[i] = lines[i].substring(0, lines[i].length() - 1);
			}
			start = Math.min(end + 1, text.length());
		}
		return lines;
	}

	// the glyphs of a font: a strip of 256 glyphs (windows-1251 order) and their widths,
	// recoloured from the first colour to the second when asked; sets the bar height
	public static final Image[] loadFont(String png, String dat, boolean recolour, int r, int g, int b, int r2, int g2, int b2) throws Exception {
		Image strip = Image.createImage(png);
		byte[] widths = readBytes(dat);
		int w = strip.getWidth();
		int h = strip.getHeight();
		if (recolour) {
			int[] pixels = new int[w * h];
			strip.getRGB(pixels, 0, w, 0, 0, w, h);
			// Colours are compared as 0xRRGGBB with the alpha byte masked off, and each pixel
			// keeps its own alpha, so transparent areas stay transparent.
			int from = (r << 16) | (g << 8) | b;
			int to = (r2 << 16) | (g2 << 8) | b2;
			for (int i = 0; i < pixels.length; i++) {
				if ((pixels[i] & 0xFFFFFF) == from) {
					pixels[i] = (pixels[i] & 0xFF000000) | to;
				}
			}
			strip = Image.createRGBImage(pixels, w, h, true);
		}
		Image[] font = new Image[256];
		int x = 0;
		// Glyph i starts where the widths of glyphs 0 to i-1 end, so the widths file needs at
		// least 256 bytes and their sum must fit the strip.
		for (int i = 0; i < 256; i++) {
			font[i] = ImageTools.crop(strip, x, 0, widths[i], h);
			x += widths[i];
		}
		MainCanvas.barHeight = h;
		return font;
	}

	// the glyph of a character
	private static final Image glyph(Image[] font, char c) {
		// Maps Unicode onto windows-1251 codes: А..я (0x410..0x44F) minus 0x350 gives 0xC0..0xFF,
		// so 'А' is glyph 192; Ё and ё are 168 and 184, the guillemets keep their code, ASCII maps
		// to itself and anything else to '?'.
		if (c >= 0x410 && c <= 0x44F) {
			return font[c - 0x350];
		}
		if (c == 0x401) {
			return font[168];
		}
		if (c == 0x451) {
			return font[184];
		}
		if (c == 0xAB || c == 0xBB) {
			return font[c];
		}
		return font[c < 128 ? c : '?'];
	}

	public static final int textWidth(Image[] font, String text, int spacing) {
		int w = 0;
		// Adds the spacing after every glyph, the last one too: "ab" with spacing 1 is width(a) +
		// width(b) + 2.
		for (int i = 0; i < text.length(); i++) {
			w += glyph(font, text.charAt(i)).getWidth() + spacing;
		}
		return w;
	}

	// draws a text; whole glyphs up to maxX (0 = no limit)
	public static final void drawText(Graphics gr, Image[] font, String text, int x, int y, int spacing, int maxX) {
		for (int i = 0; i < text.length(); i++) {
			Image img = glyph(font, text.charAt(i));
			// Stops at the first glyph that would end past maxX, so no glyph is drawn in part.
			if (maxX > 0 && x + img.getWidth() > maxX) {
				return;
			}
			gr.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			x += img.getWidth() + spacing;
		}
	}

	// draws a text cut off at maxX
	public static final void drawTextClipped(Graphics gr, Image[] font, String text, int x, int y, int spacing, int maxX) {
		int cx = gr.getClipX();
		int cy = gr.getClipY();
		int cw = gr.getClipWidth();
		int ch = gr.getClipHeight();
		// clipRect intersects with the current clip; glyph 0's height is the strip's height, which
		// every glyph shares.
		gr.clipRect(x, y, maxX - x, font[0].getHeight());
		// With maxX 0 drawText runs on, so the last glyph may be cut by the clip instead of left
		// out; the saved clip is then restored.
		drawText(gr, font, text, x, y, spacing, 0);
		gr.setClip(cx, cy, cw, ch);
	}
}
