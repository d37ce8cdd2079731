/*
 * Walks one session from a first start: the drive list, opening folders, scrolling, marking,
 * leaving through [..], exit with the saved path, and a folder of more than 400 files.
 */
package Centurion;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	static int cursor() throws Exception {
		return (Integer) get("Config", "top") + (Integer) get("Config", "selected");
	}

	@Test
	public void startsBrowsesMarksExitsAndKeepsItsPlace() throws Exception {
		wipe();
		for (int i = 0; i < 9; i++) {
			write("a/docs/f" + i + ".txt", new byte[] {(byte) i});
		}
		write("a/docs/sub/x.txt", new byte[1]);
		write("a/z.txt", new byte[1]);
		start();
		assertArrayEquals(new String[] {"c/", "e/"}, (String[]) get("Config", "entries"));
		assertTrue((Boolean) get("StatusThread", "updating"));
		select("c/a/docs/");
		String[] list = (String[]) get("Config", "entries");
		// Nine files, sub/ and [..]; the folder comes right after [..].
		assertEquals(11, list.length);
		assertEquals("[..]", list[0]);
		assertEquals("sub/", list[1]);
		// scrolling
		int rows = (Integer) get("Config", "visibleRows");
		for (int i = 0; i < 11; i++) {
			press(DOWN);
		}
		// The cursor stops at the last entry, 10, and top keeps it on the bottom row: with 8 rows
		// top is 3.
		assertEquals(10, cursor());
		assertEquals(11 - rows, (int) (Integer) get("Config", "top"));
		press(UP);
		assertEquals(9, cursor());
		// marking
		press('1', UP, SOFT1);
		boolean[] marked = (boolean[]) get("Config", "marked");
		assertTrue(marked[9] && marked[8]);
		press('1');
		assertFalse(((boolean[]) get("Config", "marked"))[8]);
		// up through [..], the cursor back on the folder
		for (int i = 0; i < 8; i++) {
			press(UP);
		}
		press(FIRE);
		assertEquals("c/a/", get("Config", "currentPath"));
		assertEquals("docs/", entry());
		press('0');
		assertEquals("", get("Config", "currentPath"));
		select("c/a/");
		press(SOFT2, UP, FIRE); // exit
		assertFalse(running());
		assertFalse((Boolean) get("StatusThread", "running"));
		start();
		assertEquals("c/a/", get("Config", "currentPath"));
		// a folder of more than 400 files
		for (int i = 0; i < 401; i++) {
			write("a/big/" + i, new byte[0]);
		}
		select("c/a/big/");
		// 401 files plus [..]: the list is not capped at 400 entries.
		assertEquals(402, ((String[]) get("Config", "entries")).length);
	}
}
