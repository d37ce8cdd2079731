package Centurion.lib;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageTools {

	// a part of an image
	public static final Image crop(Image img, int x, int y, int w, int h) {
		return Image.createImage(img, x, y, w, h, Sprite.TRANS_NONE);
	}

	// an image scaled to w x h (nearest pixel)
	public static final Image resize(Image img, int w, int h) {
		int sw = img.getWidth();
		int sh = img.getHeight();
		int[] src = new int[sw * sh];
		int[] dst = new int[w * h];
		img.getRGB(src, 0, sw, 0, 0, sw, sh);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// nearest source pixel; x * sw / w never reaches sw. Example: 100 wide to 50 takes
				// every other pixel.
				dst[y * w + x] = src[(y * sh / h) * sw + x * sw / w];
			}
		}
		// true keeps the alpha of each pixel.
		return Image.createRGBImage(dst, w, h, true);
	}
}
