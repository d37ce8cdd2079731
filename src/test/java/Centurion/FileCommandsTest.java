/*
 * Drives the file commands of the options window by key presses and checks the result on the
 * emulator's disk. It covers new folder and file, rename, delete, move, copy and paste, and the
 * Properties and About windows. Empty names and failing commands must end in a message.
 */
package Centurion;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileCommandsTest {

	@BeforeClass
	public static void phone() throws Exception {
		wipe();
		start();
	}

	// the options window's command n (0: Gladius, 1: Properties, 2: New folder ...)
	static void command(int n) throws Exception {
		// Each DOWN after SOFT2 moves one command further down the options window.
		press(SOFT2);
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	static void closeMessage(String dialog) throws Exception {
		assertTrue(dialog, showing(dialog));
		press(FIRE);
	}

	@Test
	public void newFolderNewFileRenameAndDelete() throws Exception {
		new File(C, "w").mkdirs();
		select("c/w/");
		command(2); // multi-tap: 2 2 is b, a pause, 2 is a; '*' to ru, 3, erased
		while ((Integer) get("Config", "languageMode") != 1) {
			press('*');
		}
		press('2', '2');
		// Waits long enough for the b to be taken, so the next '2' starts a new letter instead of
		// cycling on from b.
		Thread.sleep(1200);
		press('2', '*', '*', '*', '3', LEFT, FIRE);
		assertTrue(new File(C, "w/ba").isDirectory());
		// Command 3 makes a file from typed digits, 4 renames (the two LEFTs erase the old "34"),
		// and 5 deletes after a message.
		command(3);
		type("34");
		assertTrue(new File(C, "w/34").isFile());
		select("c/w/34");
		command(4);
		press(LEFT, LEFT);
		type("56");
		assertTrue(new File(C, "w/56").isFile());
		assertFalse(new File(C, "w/34").exists());
		// the list shows it at once
		assertTrue(java.util.Arrays.asList((String[]) get("Config", "entries")).contains("56"));
		select("c/w/56");
		command(5);
		closeMessage("showMessage");
		assertFalse(new File(C, "w/56").exists());
	}

	@Test
	public void anEmptyNameOrAFailingCommandIsSaidSo() throws Exception {
		write("v/full/x.txt", new byte[1]);
		select("c/v/");
		command(2);
		// FIRE with nothing typed gives an empty name: only a message, no folder made.
		press(FIRE);
		closeMessage("showMessage");
		assertArrayEquals(new String[] {"full"}, new File(C, "v").list());
		select("c/v/full/");
		press(UP);
		command(5);
		press(FIRE);
		closeMessage("showMessage");
		assertTrue(new File(C, "v/full/x.txt").exists());
	}

	@Test
	public void copiesAndMovesMarkedFiles() throws Exception {
		write("s/a.txt", "a".getBytes());
		write("s/b.txt", "b".getBytes());
		new File(C, "t").mkdirs();
		select("c/s/");
		// The first DOWN leaves [..]; a.txt and b.txt are marked and command 7 takes them, so
		// after the paste in t, s no longer has a.txt.
		press(DOWN, '1', DOWN, '1');
		command(7);
		closeMessage("showMessage");
		command(11); // a settings change on the way: the language there and back
		press(FIRE, FIRE, SOFT2);
		select("c/t/");
		command(8);
		assertArrayEquals(new byte[] {'a'}, java.nio.file.Files.readAllBytes(new File(C, "t/a.txt").toPath()));
		assertTrue(new File(C, "t/b.txt").exists());
		assertFalse(new File(C, "s/a.txt").exists());
		// copy onto a name that exists: said so, the file kept
		select("c/t/a.txt");
		command(6);
		closeMessage("showMessage");
		// After the failed paste nothing is left to paste, as the third paste shows.
		command(8);
		closeMessage("showMessage");
		assertTrue(new File(C, "t/a.txt").exists());
		// nothing left to paste
		command(8);
		closeMessage("showMessage");
	}

	@Test
	public void propertiesAndAboutOpenTheirTextWindows() throws Exception {
		write("q/f.txt", new byte[5]);
		select("c/q/f.txt");
		command(1);
		closeMessage("showText");
		command(12);
		closeMessage("showText");
	}
}
