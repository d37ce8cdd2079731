/*
 * Starts the program: the MIDlet keeps itself in instance and puts the canvas on screen, creating
 * it only when none exists yet.
 */
package Centurion;

import Centurion.files.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

	public static MainMidlet instance = null;

	public MainMidlet() {
		instance = this;
	}

	public final void startApp() {
		if (MainCanvas.instance == null) {
			new MainCanvas();
		}
		Display.getDisplay(this).setCurrent(MainCanvas.instance);
	}

	public final void pauseApp() {
	}

	// ends the program
	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
