package Centurion.files;

import Centurion.lib.ResourceReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntMath {

	public static final void setColor(int n) {
		// n is a colour of Config.colors, set as its three components.
		MainCanvas.backBufferGraphics.setColor(Config.colors[n][0], Config.colors[n][1], Config.colors[n][2]);
	}

	// a title bar from x to x2: icon and text, in the active or the inactive colour
	public static final void drawTitle(boolean active, int x, int y, int x2, Image icon, String text, int textEnd) {
		Graphics g = MainCanvas.backBufferGraphics;
		setColor(active ? 5 : 6);
		// the bar is barHeight + 2 high, the height of a list row.
		g.fillRect(x, y, x2 - x, MainCanvas.barHeight + 2);
		g.drawImage(icon, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		ResourceReader.drawText(g, MainCanvas.fontsAlt, text, x + MainCanvas.barHeight + 4, y + 1, 0, textEnd);
	}

	// a box with a 3D frame, sunken or raised
	public static final void drawBox(int x, int y, int w, int h, boolean sunken) {
		Graphics g = MainCanvas.backBufferGraphics;
		// sunken fills with colour 8, dark top and left edges; raised fills with 3 and swaps the
		// edge colours.
		setColor(sunken ? 8 : 3);
		g.fillRect(x, y, w, h);
		setColor(sunken ? 2 : 4);
		// the frame lies one pixel outside, so the box covers x - 1 to x + w.
		g.drawLine(x - 1, y - 1, x + w, y - 1);
		g.drawLine(x - 1, y - 1, x - 1, y + h);
		setColor(sunken ? 4 : 2);
		g.drawLine(x + w, y - 1, x + w, y + h);
		g.drawLine(x - 1, y + h, x + w, y + h);
	}

	public static final void drawSeparator(int x, int y, int w) {
		setColor(2);
		MainCanvas.backBufferGraphics.drawLine(x, y, x + w - 1, y);
		setColor(4);
		MainCanvas.backBufferGraphics.drawLine(x, y + 1, x + w - 1, y + 1);
	}

	// a groove a slider runs in
	public static final void drawTrack(int x, int y, int w) {
		drawBox(x + 1, y, w - 2, 2, true);
	}

	// fills with the window colour
	public static final void fillArea(int x, int y, int w, int h) {
		setColor(1);
		MainCanvas.backBufferGraphics.fillRect(x, y, w, h);
	}

	// the screen above the status bar
	public static final void clearScreen() {
		setColor(0);
		// the barHeight + 5 rows at the bottom are the status bar's and are kept.
		MainCanvas.backBufferGraphics.fillRect(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight - (MainCanvas.barHeight + 5));
	}

	// a module's loading steps: step of total done, or failed there
	public static final void setStatus(boolean ok, String name, int total, int step) {
		int w = MainCanvas.canvasWidth * 2 / 3;
		int x = (MainCanvas.canvasWidth - w) / 2;
		int y = MainCanvas.canvasHeight / 3;
		drawBox(x, y, w, MainCanvas.barHeight * 2 + 10, false);
		ResourceReader.drawText(MainCanvas.backBufferGraphics, MainCanvas.fontsNormal, name, x + 4, y + 2, 0, x + w - 4);
		drawBox(x + 4, y + MainCanvas.barHeight + 5, w - 8, MainCanvas.barHeight, true);
		setColor(ok ? 9 : 2);
		// filled in proportion to step / total; total must not be 0; a failed step is drawn in
		// colour 2.
		MainCanvas.backBufferGraphics.fillRect(x + 4, y + MainCanvas.barHeight + 5, (w - 8) * step / total, MainCanvas.barHeight);
		flush();
	}

	// shows the back buffer
	public static final void flush() {
		// serviceRepaints returns only after the pending paint is done, so the back buffer is not
		// drawn over mid-paint.
		MainCanvas.instance.repaint();
		MainCanvas.instance.serviceRepaints();
	}

	public static final int remainder(int a, int b) {
		return a % b;
	}
}
