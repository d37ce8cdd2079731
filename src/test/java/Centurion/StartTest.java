package Centurion;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsBrowsesAndKeepsSettings() throws Exception {
		wipe();
		for (int i = 0; i < 9; i++) {
			write("docs/f" + i + ".txt", new byte[] {(byte) i});
		}
		write("docs/sub/x.txt", new byte[1]);
		start();
		assertArrayEquals(new String[] {"c/", "e/"}, (String[]) get("Config", "entries"));
		select("c/docs/");
		assertEquals("c/docs/", get("Config", "currentPath"));
		String[] list = (String[]) get("Config", "entries");
		assertEquals("[..]", list[0]);
		assertEquals("sub/", list[1]);
		assertEquals(11, list.length);
	}
}
