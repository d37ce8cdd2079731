/*
 * Runs a background loop that redraws the bottom status bar straight into MainCanvas's back buffer
 * while updating is true, sleeping refreshDelay*8 ms between passes until running turns false.
 * Each pass fills the bar background and then draws, right to left, the clock inside a bevelled
 * frame, an optional slot number and a language tag. Up to three slot boxes are laid out from the
 * left. The per-slot arrays icons, labels, slotActive and slotInverted are shared static state
 * filled from outside, with index i describing the same slot in each.
 */
package Centurion.files;

import Centurion.lib.ResourceReader;
import Centurion.lib.ImageTools;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusThread extends Thread {
	public static StatusThread instance=null;
        public static boolean showIcon = true;
	public static boolean running=true;
	public static boolean updating=false;
	public static Image[] icons=new Image[3];
	public static String[] labels=new String[3];
	public static boolean[] slotActive=new boolean[3];
	public static boolean[] slotInverted=new boolean[3];
	public static int slotWidth=0;

	/**
	 * The bar starts hidden when the prompt is enabled, and MainCanvas.run turns it on after the
	 * prompt.
	 */
	public StatusThread() {
            if(Config.promptEnabled) {
		updating=false;
	    } else {
                updating=true;
	    }
	}

	public final void run() {
		while (running) {
			if (updating) {
				MainCanvas.screenMode=1;
				drawStatusBar(currentTimeString());
				MainCanvas.screenMode=2;
			}
			pause(Config.refreshDelay*8); // periodically redraw the clock
		}
	}

	/**
	 * Hours below 10 get two leading spaces and minutes get a leading zero, so 9:05 becomes "
	 * 9:05" and 14:30 becomes "14:30".
	 */
	public static final String currentTimeString() {

		// create time
		String timeString = new String();

		int h=getCalendarField(Calendar.HOUR_OF_DAY);

		if (h<10) { timeString=new String("  "+h+":"); }
		else { timeString=new String(h+":"); }

		int m = getCalendarField(Calendar.MINUTE);

		if (m<10)  { timeString=new String(timeString+"0"+m); }	else { timeString=new String(timeString+m); }

		return timeString;
	}

	/**
	 * The current time is cut to whole seconds, then turned back into milliseconds for a
	 * default-timezone Calendar, and the requested field is read from it.
	 */
	public static final synchronized int getCalendarField(int type) {
		int t=(int)(System.currentTimeMillis()/1000L);

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(t*1000L));
		return cal.get(type);
	}

	public static final void drawStatusBar(String timeString) {
		// prepare data
		int cw=MainCanvas.canvasWidth;
		int ch=MainCanvas.canvasHeight;
		int barHeight=MainCanvas.barHeight;
		Image fontsNormal[]=MainCanvas.fontsNormal;
		Image fontsIndicator[]=MainCanvas.fontsIndicator;

		Graphics g = MainCanvas.backBuffer.getGraphics();

		// Widths come from fixed sample strings such as "00:00", so the layout stays put as the
		// digits change.
		int timeWidth=ResourceReader.textWidth(fontsIndicator,"00:00",1);
		int slotNumbersWidth=0;
		if (Config.currentSlot>-1) {
			slotNumbersWidth=ResourceReader.textWidth(fontsIndicator,"00 ",0);
		}
		int langWidth=ResourceReader.textWidth(fontsIndicator,"EN",1);

		g.setColor(Config.colors[2][0],Config.colors[2][1],Config.colors[2][2]);
		// The second fill is offset one pixel right and down, which leaves a one-pixel colors[2]
		// edge along the left and top.
		g.fillRect(0, ch-(barHeight+5),cw, barHeight+5);
		g.setColor(Config.colors[3][0],Config.colors[3][1],Config.colors[3][2]);
		g.fillRect(1, ch-(barHeight+4),cw, barHeight+5);

		ResourceReader.drawText(g,fontsNormal,timeString,cw-(timeWidth+2),ch-(barHeight+1),0,cw-1);

		g.setColor(Config.colors[4][0],Config.colors[4][1],Config.colors[4][2]);
		// colors[4] is used for the top and left edges of the clock frame and colors[2] for the
		// bottom and right, which gives a bevelled border.
		g.drawLine(cw-5,ch-(barHeight+2),cw-(slotNumbersWidth+timeWidth+5), ch-(barHeight+2));
		g.drawLine(cw-(slotNumbersWidth+timeWidth+5),ch-(barHeight+2),cw-(slotNumbersWidth+timeWidth+5), ch-2);

		g.setColor(Config.colors[2][0],Config.colors[2][1],Config.colors[2][2]);
		g.drawLine(cw-(slotNumbersWidth+timeWidth+5),ch-2, cw-6,ch-2);
		g.drawLine(cw-5,ch-2,cw-5,ch-(barHeight+2));

		if (Config.currentSlot>-1) {
			// draw selected slot

			g.setColor(Config.colors[12][0],Config.colors[12][1],Config.colors[12][2]);
			g.fillRect(cw-(slotNumbersWidth+timeWidth+3),ch-barHeight,slotNumbersWidth-1,barHeight-3);

			// currentSlot is zero-based but shown one-based with two digits, so slot 4 shows "05"
			// and slot 9 shows "10".
			if (Config.currentSlot<9) {
				ResourceReader.drawText(g,fontsIndicator,"0"+(Config.currentSlot+1),cw-(slotNumbersWidth+timeWidth+2),ch-(barHeight+1),0,cw-1);
			}
			else {
				ResourceReader.drawText(g,fontsIndicator,""+(Config.currentSlot+1),cw-(slotNumbersWidth+timeWidth+2),ch-(barHeight+1),0,cw-1);
			}
		}

		g.setColor(Config.colors[10][0],Config.colors[10][1],Config.colors[10][2]);
		g.fillRect(cw-(slotNumbersWidth+timeWidth+langWidth+8), ch-barHeight,langWidth,barHeight-2);

		// Any languageMode outside 0 to 4 leaves the tag empty while its background box is still
		// filled.
		String lang="";
		if (Config.languageMode==0) lang="EN";
		if (Config.languageMode==1) lang="en";
		if (Config.languageMode==2) lang="12";
		if (Config.languageMode==3) lang="RU";
		if (Config.languageMode==4) lang="ru";


		ResourceReader.drawText(g,fontsIndicator,lang,cw-(slotNumbersWidth+timeWidth+langWidth+8),ch-(barHeight+1),0,cw-1);

		int activeSlots=countActiveSlots();

		if (activeSlots>0) {
			g=drawSlots(g,activeSlots);

                        boolean full_status_bar = Config.statusWidth > 4;
			boolean all_active=activeSlots==countFlaggedSlots();

                        // drawSlots must run first because the icon's x position uses the
                        // slotWidth it stores. For example, with slotWidth 60 and statusWidth 6
                        // the icon goes at 4+120-20 = 104.
                        if (full_status_bar & all_active & showIcon) {
                            g.drawImage(Config.icons[5],4+(slotWidth*(Config.statusWidth-4))-slotWidth/3,ch-(barHeight+1),Graphics.TOP|Graphics.LEFT);
                        }
		}

		g=MainCanvas.backBuffer.getGraphics();
	}

	public static final synchronized int countActiveSlots() {
		int t=0;
		for (int i=0;i<slotActive.length;i++) {
			if (slotActive[i]) {
				t++;
			}
		}
		return t;
	}

	public static final int countFlaggedSlots() {
		int t=0;
		for (int i=0;i<Config.slotFlags.length;i++) {
			if (Config.slotFlags[i]) t++;
		}
		return t;
	}

	/**
	 * The width of the right-hand text is reserved, and the rest is shared among the active slots
	 * with a 4-pixel gap each, capped at 80. For example, a 240-wide canvas with 90 reserved and 2
	 * active slots gives 150/2-4 = 71.
	 */
	public static final Graphics drawSlots(Graphics g,int activeCount) {

		if (activeCount>0) {
			int x=4;
			int y=MainCanvas.canvasHeight-(MainCanvas.barHeight+1);

			if (Config.currentSlot==-1) {
				slotWidth = ResourceReader.textWidth(MainCanvas.fontsNormal," EN 00:00  ",1);
			}
			else {
				slotWidth =	ResourceReader.textWidth(MainCanvas.fontsNormal," EN 00 00:00  ",1);
			}

			slotWidth = MainCanvas.canvasWidth-slotWidth;

			slotWidth = (slotWidth / activeCount)-4;
			if (slotWidth>80) slotWidth = 80;

			for (int i =0;i<slotActive.length;i++) {
				if (slotActive[i]) {
					// draw nice slots...
					g=drawSlot(g,i,x,y,slotWidth);
					x = x + slotWidth + 4;

				}
			}
		}

		return g;
	}

	/**
	 * The slotInverted flag swaps which edges get colors[4] and colors[2], reversing the bevel.
	 * The icon is scaled to a barHeight square, and the label is clipped half a bar height before
	 * the slot's right edge.
	 */
	public static final Graphics drawSlot(Graphics g,int i, int x, int y,int slotWidth) {
		int h = MainCanvas.barHeight-2;

		g.setColor(Config.colors[3][0],Config.colors[3][1],Config.colors[3][2]);
		g.fillRect(x, y, slotWidth, h);
		if (!slotInverted[i]) g.setColor(Config.colors[4][0],Config.colors[4][1],Config.colors[4][2]);
		else g.setColor(Config.colors[2][0],Config.colors[2][1],Config.colors[2][2]);
		g.drawLine(x-1, y-1, x-1, h+y+1);
		g.drawLine(x-1, y-1, slotWidth+x+1, y-1);
		if (!slotInverted[i]) g.setColor(Config.colors[2][0],Config.colors[2][1],Config.colors[2][2]);
		else g.setColor(Config.colors[4][0],Config.colors[4][1],Config.colors[4][2]);
		g.drawLine(slotWidth+x+1, y-1, slotWidth+x+1, h+y+1);
		g.drawLine(slotWidth+x+1, h+y+1, x-1, h+y+1);

		Image img = ImageTools.resize(icons[i],MainCanvas.barHeight,MainCanvas.barHeight);
		g.drawImage(img,x+2,y,Graphics.TOP|Graphics.LEFT);

		ResourceReader.drawTextClipped(g,MainCanvas.fontsNormal,labels[i],x+img.getWidth()+4,y,0,(x)+slotWidth-MainCanvas.barHeight/2);

		return g;
	}

	/**
	 * An interrupted sleep is ignored, so the loop simply starts its next pass early.
	 */
	private static final void pause(int sleep) {
		try {
			sleep(sleep);
		}

		catch (Exception e) {
		}
	}
}
