package Centurion;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts Centurion on MicroEmulator's headless phone as a user does, presses its keys
// through the phone's display and reads the program's own state (its classes live in the
// emulator's MIDlet class loader, so through reflection).
public final class Phone {
	/**
	 * Navigation and soft keys go as these negative key codes; digits and '*' go as their
	 * character codes.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	public static final File HOME = new File(System.getProperty("user.home"), ".microemulator");
	public static final File C = new File(HOME, "filesystem/c");
	private static Object midlet;

	// a first start: no files, no saved settings
	public static void wipe() {
		// Removes saved settings as well as files, so start() is a first start.
		delete(HOME);
		C.mkdirs();
		// Both drives exist, so the drive list reads {"c/", "e/"}.
		new File(HOME, "filesystem/e").mkdirs();
	}

	public static void delete(File f) {
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			delete(list[i]);
		}
		f.delete();
	}

	public static File write(String path, byte[] data) throws Exception {
		File f = new File(C, path);
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), data);
		return f;
	}

	// starts the MIDlet and waits for its file list
	public static void start() throws Exception {
		Headless.main(new String[] {"--quiet", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", "Centurion.MainMidlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		// A timed wait of the loader thread is taken as the program idling for keys.
		until(() -> ((String[]) get("Config", "entries")).length > 0 && ((Thread) get("MainCanvas", "loaderThread")).getState() == Thread.State.TIMED_WAITING);
	}

	public static boolean running() throws Exception {
		return ((Thread) get("MainCanvas", "loaderThread")).isAlive();
	}

	// presses and releases keys, each once the program has taken the one before
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			DisplayAccess display = MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
			display.keyPressed(key);
			// keyHandled goes true when the program takes the key and false after release;
			// !running() stops a key that exits the program from hanging the test.
			until(() -> (Boolean) get("Config", "keyHandled") || !running());
			display.keyReleased(key);
			until(() -> !(Boolean) get("Config", "keyHandled") || !running());
			Thread.sleep(60);
		}
	}

	// types digits in the '12' mode of the text entry, then Fire
	public static void type(String digits) throws Exception {
		while ((Integer) get("Config", "languageMode") != 2) {
			press('*');
		}
		for (char c : digits.toCharArray()) {
			press(c);
		}
		press(FIRE);
	}

	// the cursor to a path from the drive list, opening the folders on the way
	public static void select(String path) throws Exception {
		// '0' returns to the drive list.
		press('0');
		// Splitting after each slash keeps it: "c/a/docs/" gives "c/", "a/", "docs/"; a last part
		// without a slash is a file and is not opened.
		for (String part : path.split("(?<=/)")) {
			while (!entry().equals(part)) {
				int n = (Integer) get("Config", "top") + (Integer) get("Config", "selected");
				// Fails rather than pressing DOWN past the end of the list.
				assertTrue(part + " not found", n + 1 < ((String[]) get("Config", "entries")).length);
				press(DOWN);
			}
			if (part.endsWith("/")) {
				press(FIRE);
			}
		}
	}

	// whether the program waits in this dialog of Config's
	public static boolean showing(String dialog) throws Exception {
		// Goes by Config's method names on the loader thread's stack, so renaming a dialog method
		// breaks the tests using it.
		for (StackTraceElement e : ((Thread) get("MainCanvas", "loaderThread")).getStackTrace()) {
			if (e.getMethodName().equals(dialog)) {
				return true;
			}
		}
		return false;
	}

	public static String entry() throws Exception {
		return ((String[]) get("Config", "entries"))[(Integer) get("Config", "top") + (Integer) get("Config", "selected")];
	}

	public static Class<?> cls(String name) throws Exception {
		// "sp.AudioPlayer" becomes Centurion.sp.AudioPlayer; "Config" becomes
		// Centurion.files.Config.
		String full = name.startsWith("sp.") || name.startsWith("lib.") ? "Centurion." + name : "Centurion.files." + name;
		// Through the MIDlet's loader, since a class loaded by the test's own loader would have
		// separate statics.
		return Class.forName(full, true, midlet.getClass().getClassLoader());
	}

	public static Object get(String cls, String field) throws Exception {
		Field f = cls(cls).getDeclaredField(field);
		f.setAccessible(true);
		// Static fields only: no instance is given.
		return f.get(null);
	}

	public static void set(String cls, String field, Object value) throws Exception {
		Field f = cls(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Object call(String cls, String method, Class<?>[] types, Object... args) throws Exception {
		Method m = cls(cls).getDeclaredMethod(method, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	public static void until(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms; fails after 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
