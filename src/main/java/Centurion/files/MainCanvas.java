/*
 * Sets up a full-screen canvas that draws only from an off-screen image and hosts two threads,
 * StatusThread for the bottom bar and a loader thread that runs the program's main sequence. The
 * first construction measures the screen, creates the back buffer and runs the three Startup steps
 * in order before either thread starts. Later constructions skip all of that until resetState
 * clears the initialized flag. paint copies the back buffer to the screen, and the key handlers
 * record a single current key code for other code to poll.
 */
package Centurion.files;

import Centurion.MainMidlet;
import Centurion.promt.Prompt;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

	public static MainCanvas instance = null;

	public static Graphics backBufferGraphics=null;
	public static Image backBuffer=null;

	public static Thread loaderThread = null;


	public static int canvasWidth = 0;
	public static int canvasHeight = 0;
	public static int lastKeyCode = 0;

	public static boolean initialized=false;

	public static Image[] fontsNormal=null;
	public static Image[] fontsIndicator=null;
	public static Image[] fontsAlt=null;

	public static int barHeight=0;
	public static int screenMode=2;


	public MainCanvas() {
		super(false);
		setFullScreenMode(true);

		instance=this;
		lastKeyCode=0;

		if (!initialized) {
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			backBuffer=Image.createImage(canvasWidth, canvasHeight);
			backBufferGraphics=backBuffer.getGraphics();

			try {
				Startup.init();
				Startup.loadFrames();
				Startup.loadResources();
			}

			catch (Exception e) {
				MainMidlet.instance.destroyApp(true);
			}


			StatusThread.instance = new StatusThread();
			StatusThread.instance.setPriority(4);
			StatusThread.instance.start();

			loaderThread = new Thread(this);
			loaderThread.setPriority(Thread.MAX_PRIORITY);
			loaderThread.start();

			initialized=true;
		}
	}

	/**
	 * While screenMode is 1, which StatusThread sets during its redraw, the bottom barHeight+5
	 * rows are left out of the clip so a half-drawn bar is never shown.
	 */
	public final void paint(Graphics g) {

		if (screenMode==1) {
			// status bar
			g.setClip(0, 0, canvasWidth, canvasHeight-(barHeight+5));
		}
		else {
			//  normal mode
			g.setClip(0, 0, canvasWidth, canvasHeight);
		}
		g.drawImage(backBuffer, 0,0,Graphics.TOP | Graphics.LEFT);
	}

	public final void keyPressed(int keyCode) {
		lastKeyCode=keyCode;
	}

	public final void keyReleased(int keyCode) {
		lastKeyCode=0;
	}

	/**
	 * The prompt must finish before updating is set, because StatusThread starts with updating
	 * false when the prompt is enabled. Any failure or out-of-memory during loading shows a
	 * message, and cleanup and app shutdown follow on every path.
	 */
	public final void run() {
		try {
	        if(Config.promptEnabled) {
			Prompt.show();
			StatusThread.updating=true;
	        }
			Config.load();
		}
		catch (Exception ex) {
			try {
		Config.showMessage(Config.messages[4],Config.messages[5],false,true,false,false);
			} catch (Exception dd) {}
		}
		catch (OutOfMemoryError ex) {
			try {
		Config.showMessage(Config.messages[4],Config.messages[5],false,true,false,false);
			} catch (Exception dd) {}
		}
		try {
			Config.cleanup();
		}
		catch (Exception ex) {
		}
		MainMidlet.instance.destroyApp(true);
	}


	/**
	 * Clearing initialized makes the next MainCanvas construction repeat the full setup.
	 */
	public static final void resetState() {
		canvasWidth=0;
		canvasHeight=0;
		lastKeyCode=0;
		fontsNormal=null;
		fontsAlt=null;
		fontsIndicator=null;
		barHeight=0;
		screenMode=0;
		initialized=false;
	}

}
