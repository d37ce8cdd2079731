/*
 * Checks the Settings window and colour scheme files. Language, font size and scheme apply at once
 * and survive a restart. A scheme file opened from the file list is applied only when it is
 * complete.
 */
package Centurion;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {

	static int[][] colors() throws Exception {
		return (int[][]) get("Config", "colors");
	}

	static byte[] scheme(String colours) {
		// Three header lines (program, kind, name) and one "r g b" line per colour, all with CRLF
		// ends; "mine" has 15 colours, "short" only 2.
		return ("Centurion\r\nColor sheme\r\nMine\r\n" + colours.replace(",", "\r\n") + "\r\n").getBytes();
	}

	@Test
	public void settingsAndSchemeFilesApplyAtOnceAndStay() throws Exception {
		// Wiped before the scheme files are written and before the first start, so nothing saved
		// is found and the messages start in Russian.
		wipe();
		StringBuilder mine = new StringBuilder("1 2 3");
		for (int i = 1; i < 15; i++) {
			mine.append(",9 9 9");
		}
		write("k/mine.csc", scheme(mine.toString()));
		write("k/short.csc", scheme("1 2 3,4 5 6"));
		write("k/junk.csc", "Centurion\r\nNot a scheme\r\n".getBytes());
		start();
		assertEquals("Выделить", ((String[]) get("Config", "messages"))[2]);
		int barHeight = (Integer) get("MainCanvas", "barHeight");
		int rows = (Integer) get("Config", "visibleRows");
		press(SOFT2, UP, UP, UP, FIRE); // Settings
		press(FIRE); // English
		assertEquals("Mark", ((String[]) get("Config", "messages"))[2]);
		assertTrue(((String) call("Startup", "getAboutText", new Class<?>[0])).startsWith("Centurion-in Rome"));
		press(DOWN, FIRE); // the small font
		// The small font lowers the bar height and so fits more rows; after the restart it is
		// exactly 2 pixels lower.
		assertTrue((Integer) get("MainCanvas", "barHeight") < barHeight);
		assertTrue((Integer) get("Config", "visibleRows") > rows);
		press(DOWN, FIRE); // the second scheme
		assertArrayEquals(new int[] {16, 16, 32}, colors()[0]);
		press(SOFT2, SOFT2, UP, FIRE); // exit
		assertFalse(running());
		start();
		assertEquals("Mark", ((String[]) get("Config", "messages"))[2]);
		assertEquals(barHeight - 2, (int) (Integer) get("MainCanvas", "barHeight"));
		assertArrayEquals(new int[] {16, 16, 32}, colors()[0]);
		// a scheme file from the phone; a broken one is said so and changes nothing
		for (String name : new String[] {"short.csc", "junk.csc"}) {
			select("c/k/" + name);
			press(FIRE);
			assertTrue(showing("showMessage"));
			press(FIRE);
			assertArrayEquals(new int[] {16, 16, 32}, colors()[0]);
		}
		select("c/k/mine.csc");
		press(FIRE);
		assertArrayEquals(new int[] {1, 2, 3}, colors()[0]);
		press(SOFT2, UP, FIRE);
		start();
		// A scheme loaded from a file is kept as scheme 3, with its colours, after a restart.
		assertEquals(3, (int) (Integer) get("Config", "schemeId"));
		assertArrayEquals(new int[] {1, 2, 3}, colors()[0]);
	}
}
