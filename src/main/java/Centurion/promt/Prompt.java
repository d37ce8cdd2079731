/*
 * Shows the splash picture centred on a black back buffer and waits for a key.
 */
package Centurion.promt;

import Centurion.files.Config;
import Centurion.files.IntMath;
import Centurion.files.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Prompt {

	// the splash: its picture until a key or two seconds
	public static final void show() throws Exception {
		Image pic = Image.createImage("/Centurion/promt/pic_promt.png");
		Graphics g = MainCanvas.backBufferGraphics;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
		g.drawImage(pic, MainCanvas.canvasWidth / 2, MainCanvas.canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		IntMath.flush();
		// Polls every 100 ms for at most 20 rounds; keyHandled is then true only if a key ended
		// the wait early.
		for (int i = 0; i < 20 && MainCanvas.lastKeyCode == 0; i++) {
			Thread.sleep(100);
		}
		Config.keyHandled = MainCanvas.lastKeyCode != 0;
	}
}
