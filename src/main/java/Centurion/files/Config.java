package Centurion.files;

import Centurion.lib.ResourceReader;
import Centurion.sp.AudioPlayer;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Config {

	// settings (Defaults keeps them)
	public static int[][] colors = null;
	public static int fontSet = 1;
	public static int langId = 1;
	public static int schemeId = 1;
	public static boolean promptEnabled = true;
	public static String currentPath = "";
	public static String startDir = "";
	public static int pageSize = 9;
	public static int pageOffset = 0;
	public static int startState = 0;

	// modules: names from their manifests, the one running, its window state
	public static String spName = null;
	public static String ivName = null;
	public static String vpName = null;
	public static String moduleName = null;
	public static String appTitle = "Centurion";
	public static boolean[] playerMinimized = new boolean[3];
	public static boolean[] filesSelected = new boolean[3];
	public static int activeLevel = 4;

	public static String[] messages = null;
	public static Image[] icons = null;

	// the list: rows on screen, first row shown, cursor row, the cursors of the folders above
	public static int visibleRows = 0;
	public static int top = 0;
	public static int selected = 0;
	/**
	 * one saved cursor per folder level entered, so at most 99 levels deep.
	 */
	public static int[][] positions = new int[99][2];
	public static int count = 0;
	public static boolean dirty = false;
	public static String[] rootNames = null;
	public static int rootCount = 0;
	public static String[] fileList = null;
	public static int fileCount = 0;
	public static int listCount = 0;
	public static String[] entries = new String[0];
	public static boolean[] marked = new boolean[0];
	public static int lastFileIndex = -1;
	public static int storageType = 1;
	public static int maxEntries = 800;
	public static int status = 0;
	public static String archivePath = null;	// the archive whose entries are listed
	public static String[] clipboard = null;	// names copied or moved from clipboardPath
	public static String clipboardPath = "";	// their folder: kept over a settings change, which clears startDir
	public static boolean moving = false;

	// the open menu: items, scroll, cursor
	public static String[] labels = null;
	public static int labelBase = 0;
	public static int labelIndex = 0;

	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int keyFire = -5;
	public static boolean keyHandled = false;
	public static int delay = 100;
	public static int refreshDelay = 125;
	public static int temp = 0;
	public static int currentSlot = -1;
	public static int languageMode = 0;
	public static int statusWidth = 0;
	public static boolean[] slotFlags = new boolean[3];

	// multi-tap letters of the keys 0..9: Latin, Cyrillic
	private static final String[][] KEYS = {
		{" 0", ".-_1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"},
		{" 0", ".-_1", "абвг2", "дежз3", "ийкл4", "мноп5", "рсту6", "фхцч7", "шщъы8", "ьэюя9"}};

	// the main loop; returning ends the program
	public static final void load() throws Exception {
		// the arrow and Fire codes differ between phones, so they are asked from the canvas; the
		// soft keys are compared as -6 and -7.
		keyUp = MainCanvas.instance.getKeyCode(Canvas.UP);
		keyDown = MainCanvas.instance.getKeyCode(Canvas.DOWN);
		keyLeft = MainCanvas.instance.getKeyCode(Canvas.LEFT);
		keyRight = MainCanvas.instance.getKeyCode(Canvas.RIGHT);
		keyFire = MainCanvas.instance.getKeyCode(Canvas.FIRE);
		// if the saved folder cannot be listed, the program starts on the drive list.
		try {
			openFolder(currentPath);
		} catch (Exception e) {
			openFolder("");
		}
		while (true) {
			// commands set dirty, so the folder is listed again on the next turn; not while an
			// archive's entries are shown, which would be replaced.
			if (dirty & archivePath == null) {
				openFolder(currentPath);
			}
			// a new listing may be shorter than the old one; the cursor then goes back to the
			// first row.
			if (top + selected >= entries.length) {
				top = 0;
				selected = 0;
			}
			draw();
			int key = readKey(0);
			try {
				if (key == keyUp | key == Canvas.KEY_NUM2) {
					moveCursor(-1);
				} else if (key == keyDown | key == Canvas.KEY_NUM8) {
					moveCursor(1);
				} else if (key == keyFire | key == Canvas.KEY_NUM5) {
					open();
				} else if ((key == -6 | key == Canvas.KEY_NUM1) & currentPath.length() > 0 & top + selected > 0) {
					marked[top + selected] = !marked[top + selected];
				} else if (key == Canvas.KEY_NUM0) {
					// key 0 goes to the drive list and forgets every saved cursor.
					openFolder("");
					count = 0;
					top = 0;
					selected = 0;
				} else if ((key == -7 | key == Canvas.KEY_NUM3) && !options()) {
					return;
				}
			} catch (Exception e) {
				showMessage(messages[4], messages[36], false, true, false, false);
			}
		}
	}

	// the end: the player closed, the settings saved, the status bar stopped
	public static final void cleanup() throws Exception {
		// the status bar stops first, the player is released only if its slot is active, then the
		// settings are saved.
		StatusThread.running = false;
		if (StatusThread.slotActive[0]) {
			AudioPlayer.release();
		}
		Defaults.save();
	}

	public static final boolean exists(String resource) {
		return Config.class.getResourceAsStream(resource) != null;
	}

	public static final int freeMemory() {
		// freeMemory is a long; values above the int range are clamped.
		return (int) Math.min(Runtime.getRuntime().freeMemory(), Integer.MAX_VALUE);
	}

	public static final boolean isAudioFile(String name) {
		int dot = name.lastIndexOf('.');
		// the spaces keep a partial extension from matching ("mp" is not found in " mp3 "); dot >
		// 0 leaves out names that start with a dot.
		return dot > 0 && " mid midi mmf amr wav mp3 aac ".indexOf(" " + name.substring(dot + 1).toLowerCase() + " ") >= 0;
	}

	public static final void clearFileList() {
		fileList = null;
		lastFileIndex = -1;
	}

	//------------------------------------------------------------ the list

	// lists a folder, or the drives for ""
	public static final void openFolder(String path) throws Exception {
		if (path.length() == 0) {
			FileOps.listRoots();
			// show copies count + 1 names, so these arrays must hold at least that many.
			show(rootNames, rootCount + 1);
		} else {
			FileOps.buildFileList(path);
			show(fileList, fileCount + 1);
		}
		// the state changes only after the listing succeeded, so on an exception currentPath is
		// still the old folder.
		currentPath = path;
		archivePath = null;
		fileList = null;
		dirty = false;
	}

	// the list shown: the first n names
	private static final void show(String[] names, int n) {
		// the shown list is its own copy, and every mark is cleared.
		entries = new String[n];
		System.arraycopy(names, 0, entries, 0, n);
		marked = new boolean[n];
	}

	private static final void moveCursor(int step) {
		// n is the absolute row; the cursor stops at both ends and the view scrolls to keep n
		// shown. Example: top 5, 9 rows, n 14 gives top 6, selected 8.
		int n = top + selected + step;
		if (n < 0 | n >= entries.length) {
			return;
		}
		if (n < top) {
			top = n;
		} else if (n >= top + visibleRows) {
			top = n - visibleRows + 1;
		}
		selected = n - top;
	}

	// keeps the cursor of the folder left, for the way back
	private static final void push() {
		positions[count][0] = top;
		positions[count][1] = selected;
		count++;
		top = 0;
		selected = 0;
	}

	/**
	 * with no saved cursor, the first row.
	 */
	private static final void back() {
		top = 0;
		selected = 0;
		if (count > 0) {
			count--;
			top = positions[count][0];
			selected = positions[count][1];
		}
	}

	// Fire: opens a drive, a folder, an archive or its entry, a colour scheme, an audio file
	private static final void open() throws Exception {
		int n = top + selected;
		String name = entries[n];
		String lower = name.toLowerCase();
		// inside an archive every row is handled here; in a folder, row 0 is the way up.
		if (archivePath != null | (n == 0 & currentPath.length() > 0)) {
			if (n == 0) {
				if (archivePath == null) {
					// "C:/Music/" becomes "C:/", and "C:/" becomes "", the drive list.
					String path = currentPath.substring(0, currentPath.length() - 1);
					currentPath = path.substring(0, path.lastIndexOf('/') + 1);
				}
				// leaving an archive lists its folder again (currentPath never changed) and takes
				// back the cursor saved on entering.
				openFolder(currentPath);
				back();
			} else if (isZip(archivePath)) {
				byte[] data = ArchiveTool.readEntry(FileOps.openForRead(archivePath), name);
				FileOps.closeInputStreams();
				if (data != null) {
					showText(name, new String(data, "UTF-8"));
				}
			}
		} else if (currentPath.length() == 0 | name.endsWith("/")) {
			// the folder is listed before push, so a folder that fails to list saves no cursor.
			openFolder(currentPath + name);
			push();
		} else if (isZip(lower) | lower.endsWith(".rar")) {
			String path = currentPath + name;
			String[] names = isZip(lower) ? ArchiveTool.readNames(FileOps.openForRead(path)) : RarArchive.listEntries(path);
			FileOps.closeInputStreams();
			if (names == null || names.length == 0) {
				notArchive();
				return;
			}
			String[] list = new String[names.length + 1];
			// "[..]" takes row 0 so that Fire there leaves the archive as in a folder.
			list[0] = "[..]";
			System.arraycopy(names, 0, list, 1, names.length);
			show(list, list.length);
			// currentPath stays the archive's folder; extracting and leaving depend on it.
			archivePath = path;
			push();
		} else if (lower.endsWith(".csc")) {
			int[] table = null;
			try {
				table = FileOps.readIntArrayFromFile(currentPath + name);
			} catch (Exception e) {
				// a read that throws counts as a bad scheme.
				Startup.schemeOk = false;
			}
			if (!Startup.schemeOk) {
				showMessage(messages[43], messages[53], false, true, false, false);
				return;
			}
			Startup.applyColorScheme(table);
			// 3 is the scheme read from a file; the settings window moves it to 2.
			schemeId = 3;
			applySettings();
		} else if (isAudioFile(name)) {
			startPlayer(false);
		}
	}

	private static final boolean isZip(String name) {
		name = name.toLowerCase();
		return name.endsWith(".zip") | name.endsWith(".jar");
	}

	// the marked names (null when none is marked)
	private static final String[] markedNames() {
		Vector names = new Vector();
		// from 1: row 0 is never a target.
		for (int i = 1; i < entries.length; i++) {
			if (marked[i]) {
				names.addElement(entries[i]);
			}
		}
		if (names.size() == 0) {
			return null;
		}
		String[] list = new String[names.size()];
		names.copyInto(list);
		return list;
	}

	// what a command acts on: the marked names, or the one under the cursor
	private static final String[] targets() {
		String[] names = markedNames();
		// with none marked, the cursor row, which may be row 0.
		return names != null ? names : new String[] {entries[top + selected]};
	}

	//------------------------------------------------------------ the options window and its commands

	// the options window; false for Exit
	private static final boolean options() throws Exception {
		// without a player module its item is left out; the menu index plus base is the command
		// number 19..32, and -1 (closed) gives base - 1.
		int base = spName == null ? 20 : 19;
		String[] items = new String[33 - base];
		for (int c = base; c <= 32; c++) {
			items[c - base] = c == 19 ? spName : messages[c];
		}
		int c = menu(messages[3], items, 0) + base;
		if (c < base) {
			return true;
		}
		// set before the command, so the list is read again whatever it changed; draw removes the
		// menu from the screen.
		dirty = true;
		draw();
		if (c == 19) {
			startPlayer(true);
		} else if (c == 20) {
			properties();
		} else if (c == 21 | c == 22) {
			String name = askName(messages[c], "");
			// a folder is made with a trailing '/', a file without.
			if (name != null && !(c == 21 ? FileOps.makeDirectory(currentPath + name + "/") : FileOps.createFile(currentPath + name))) {
				fail(name);
			}
		} else if (c == 23) {
			String old = targets()[0];
			// a folder is offered for renaming without its '/'.
			String name = askName(messages[c], old.endsWith("/") ? old.substring(0, old.length() - 1) : old);
			if (name != null && !FileOps.renameFile(currentPath + old, name)) {
				fail(old);
			}
		} else if (c == 24) {
			delete();
		} else if (c == 25 | c == 26) {
			clipboard = targets();
			// the folder is kept with the names, since paste may run in another folder.
			clipboardPath = currentPath;
			moving = c == 26;
			showMessage(messages[c], messages[37], false, false, false, true);
		} else if (c == 27) {
			paste();
		} else if (c == 28) {
			pack();
		} else if (c == 29) {
			extract();
		} else if (c == 30) {
			settings();
		} else if (c == 31) {
			showText(messages[31], Startup.getAboutText());
		}
		// only Exit (32) returns false, which ends the main loop.
		return c != 32;
	}

	private static final void fail(String names) throws Exception {
		showMessage(messages[4], messages[36] + " " + names, false, true, false, false);
	}

	private static final void notArchive() throws Exception {
		showMessage(messages[29], messages[39], false, true, false, false);
	}

	// a name typed by the user; null when cancelled, or empty (said so)
	private static final String askName(String title, String text) throws Exception {
		String name = inputText(title, text);
		// an empty name is reported and then treated as a cancel.
		if (name != null && name.length() == 0) {
			showMessage(messages[4], messages[34], false, true, false, false);
			return null;
		}
		return name;
	}

	// sizes: a drive's total and free space, a folder's or a file's size; whether it can be written
	private static final void properties() throws Exception {
		String[] names = targets();
		String text = "";
		for (int i = 0; i < names.length; i++) {
			String path = currentPath + names[i];
			text += names[i] + "\n";
			// on the drive list each target is a drive, so its total and free space are shown.
			if (currentPath.length() == 0) {
				text += messages[14] + ": " + FileOps.getTotalSize(path) + " " + messages[18] + "\n"
						+ messages[13] + ": " + FileOps.getAvailableSize(path) + " " + messages[18] + "\n";
			} else {
				text += messages[12] + ": " + (path.endsWith("/") ? FileOps.getDirectorySize(path, true) : FileOps.getFileSize(path)) + " " + messages[18] + "\n";
			}
			text += messages[15] + ": " + messages[FileOps.canWrite(path) ? 6 : 7] + "\n";
		}
		showText(messages[20], text);
	}

	private static final void delete() throws Exception {
		String[] names = targets();
		String list = "";
		for (int i = 0; i < names.length; i++) {
			list += " " + names[i];
		}
		// nothing is deleted unless the question is answered yes.
		if (!showMessage(messages[24], messages[35] + list, true, false, false, false)) {
			return;
		}
		list = "";
		// every name is tried; those that fail are reported together.
		for (int i = 0; i < names.length; i++) {
			if (!FileOps.deleteFile(currentPath + names[i])) {
				list += " " + names[i];
			}
		}
		if (list.length() > 0) {
			fail(list);
		}
	}

	// the clipboard's files copied here; moved ones then deleted where they were
	private static final void paste() throws Exception {
		if (clipboard == null) {
			showMessage(messages[27], messages[38], false, false, false, true);
			return;
		}
		String list = "";
		for (int i = 0; i < clipboard.length; i++) {
			String name = clipboard[i];
			// a moved file is deleted only after its copy succeeded; a name that fails either step
			// is reported.
			if (!(FileOps.copyFile(clipboardPath + name, currentPath + name) && (!moving || FileOps.deleteFile(clipboardPath + name)))) {
				list += " " + name;
			}
		}
		// the clipboard is emptied even when some names failed.
		clipboard = null;
		if (list.length() > 0) {
			fail(list);
		}
	}

	// the marked files, or the one under the cursor, packed into a ZIP here
	private static final void pack() throws Exception {
		Vector files = new Vector();
		String[] names = targets();
		for (int i = 0; i < names.length; i++) {
			// folders and "[..]" are skipped; only files are packed.
			if (!names[i].endsWith("/") & !names[i].equals("[..]")) {
				files.addElement(names[i]);
			}
		}
		if (files.size() == 0) {
			showMessage(messages[28], messages[40], false, true, false, false);
			return;
		}
		names = new String[files.size()];
		files.copyInto(names);
		String[] sources = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			sources[i] = currentPath + names[i];
		}
		int dot = names[0].lastIndexOf('.');
		// the name offered is the first file's with ".zip" in place of its extension: "song.mp3"
		// gives "song.zip".
		String name = askName(messages[28], (dot > 0 ? names[0].substring(0, dot) : names[0]) + ".zip");
		if (name == null) {
			return;
		}
		FileOps.openFileForWrite(currentPath + name);
		status = 0;
		try {
			ArchiveTool.packFiles(sources, names, 9);
		} finally {
			FileOps.closeOutputStreams();
			// the output is closed first; a status of -1 left by packing deletes the written file.
			if (status == -1) {
				FileOps.deleteFile(currentPath + name);
			}
		}
	}

	// a ZIP or JAR: all its entries, or the marked ones, into this folder; a RAR into the folder it makes
	private static final void extract() throws Exception {
		// inside an archive, that archive; otherwise the first target.
		String path = archivePath != null ? archivePath : currentPath + targets()[0];
		boolean ok;
		if (isZip(path)) {
			String[] names = ArchiveTool.readNames(FileOps.openForRead(path));
			FileOps.closeInputStreams();
			if (names == null) {
				notArchive();
				return;
			}
			// the names are read here only for their count; null (none marked, or not inside the
			// archive) extracts every entry into currentPath.
			ok = ArchiveTool.extractSelected(FileOps.openForRead(path), names.length, archivePath != null ? markedNames() : null, currentPath);
			FileOps.closeInputStreams();
		} else {
			// anything that is neither ZIP, JAR nor RAR is not an archive.
			String[] names = path.toLowerCase().endsWith(".rar") ? RarArchive.listEntries(path) : null;
			if (names == null || names.length == 0) {
				notArchive();
				return;
			}
			ok = RarArchive.extractArchive(path, names.length);
		}
		if (!ok) {
			fail(path);
		}
	}

	// the settings window: Fire changes the item under the cursor, at once
	private static final void settings() throws Exception {
		int i = 0;
		// the items are built again on each turn to show the new values; the window stays at the
		// same cursor until a soft key closes it.
		while ((i = menu(messages[30], new String[] {
				messages[41] + ": " + messages[langId == 1 ? 46 : 45],
				messages[42] + ": " + messages[fontSet == 1 ? 47 : 48],
				messages[43] + ": " + messages[schemeId == 3 ? 52 : 15 + schemeId],
				messages[44] + ": " + messages[promptEnabled ? 49 : 50]}, i)) >= 0) {
			if (i == 0) {
				// 3 - x switches between 1 and 2.
				langId = 3 - langId;
			} else if (i == 1) {
				fontSet = 3 - fontSet;
			} else if (i == 2) {
				// 1 goes to 2, 2 to 1, and a file scheme (3) to 2.
				schemeId = schemeId % 2 + 1;
				Startup.loadColorScheme();
			} else {
				// the prompt can only be turned on while its picture exists; turning it off always
				// works.
				promptEnabled = !promptEnabled & exists("/Centurion/promt/pic_promt.png");
			}
			applySettings();
			draw();
		}
	}

	// fonts, icons, texts and rows again for the settings; kept at once
	private static final void applySettings() throws Exception {
		Startup.loadFrames();
		Startup.loadResources();
		Defaults.save();
	}

	// Gladius: the file under the cursor, or from the menu the marked audio files;
	// from the menu with none marked, the minimised player again
	private static final void startPlayer(boolean fromMenu) throws Exception {
		// Fire on a file builds no list, so lastFileIndex stays -1.
		String[] names = fromMenu ? markedNames() : null;
		lastFileIndex = -1;
		if (names != null) {
			fileList = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				if (isAudioFile(names[i])) {
					// names that are not audio are skipped, so lastFileIndex is the last slot
					// filled and -1 when none was.
					fileList[++lastFileIndex] = currentPath + names[i];
				}
			}
		}
		// true only while the player is minimised and either audio files were found or the player
		// came from the list.
		filesSelected[0] = playerMinimized[0] & (lastFileIndex > -1 | !fromMenu);
		moduleName = spName;
		activeLevel = 5;
		AudioPlayer.play();
		keyHandled = true; // the key that left the player is not the list's
	}

	//------------------------------------------------------------ drawing

	// the screen above the status bar
	public static final void draw() {
		IntMath.clearScreen();
		IntMath.drawTitle(true, 1, 1, MainCanvas.canvasWidth - 2, icons[0], appTitle, MainCanvas.canvasWidth - 10);
		redraw();
	}

	// the file manager's window: the path, the list, the cursor's place, the soft keys
	public static final void redraw() {
		Graphics g = MainCanvas.backBufferGraphics;
		int w = MainCanvas.canvasWidth - 6;
		int rh = MainCanvas.barHeight + 2;
		int y = rh + 5;
		IntMath.drawBox(3, y, w, rh, true);
		ResourceReader.drawTextClipped(g, MainCanvas.fontsNormal, archivePath != null ? archivePath : currentPath.length() > 0 ? currentPath : messages[1], 5, y + 1, 0, w + 1);
		y += rh + 4;
		IntMath.drawBox(3, y, w, visibleRows * rh, true);
		int marks = 0;
		// every row is counted for the marks; only the rows in view are drawn.
		for (int i = 0; i < entries.length; i++) {
			if (marked[i]) {
				marks++;
			}
			int row = i - top;
			if (row >= 0 & row < visibleRows) {
				if (row == selected | marked[i]) {
					IntMath.setColor(row == selected ? 7 : 14);
					g.fillRect(3, y + row * rh, w, rh);
				}
				// icons: 1 drive, 4 row 0, 2 folder, 3 file.
				g.drawImage(icons[currentPath.length() == 0 ? 1 : i == 0 ? 4 : entries[i].endsWith("/") ? 2 : 3], 5, y + row * rh, Graphics.TOP | Graphics.LEFT);
				ResourceReader.drawTextClipped(g, row == selected ? MainCanvas.fontsAlt : MainCanvas.fontsNormal, entries[i], 23, y + row * rh + 1, 0, w + 1);
			}
		}
		y += visibleRows * rh + 4;
		IntMath.drawBox(3, y, w, rh, true);
		// the position is counted from 1: "3/12".
		ResourceReader.drawText(g, MainCanvas.fontsNormal, (top + selected + 1) + "/" + entries.length + "   " + messages[19] + ": " + marks, 5, y + 1, 0, w);
		// the soft key row sits just above the status bar.
		y = MainCanvas.canvasHeight - (MainCanvas.barHeight + 5) - rh - 1;
		IntMath.drawBox(3, y, w, rh, false);
		ResourceReader.drawText(g, MainCanvas.fontsNormal, messages[2], 5, y + 1, 0, w);
		// right-aligned to the end of the box.
		ResourceReader.drawText(g, MainCanvas.fontsNormal, messages[3], w + 1 - ResourceReader.textWidth(MainCanvas.fontsNormal, messages[3], 0), y + 1, 0, 0);
	}

	// splits a text into rows that fit a window
	private static final String[] wrap(String text) {
		Vector rows = new Vector();
		String row = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				rows.addElement(row);
				row = "";
				continue;
			}
			row += c;
			// a row too wide is cut at its last space, which is dropped; with no space, its last
			// character starts the next row.
			if (ResourceReader.textWidth(MainCanvas.fontsNormal, row, 0) > MainCanvas.canvasWidth - 20) {
				int space = row.lastIndexOf(' ');
				int cut = space > 0 ? space : row.length() - 1;
				rows.addElement(row.substring(0, cut));
				row = row.substring(space > 0 ? cut + 1 : cut);
			}
		}
		// the last row is always added, so an empty text gives one empty row.
		rows.addElement(row);
		String[] list = new String[rows.size()];
		rows.copyInto(list);
		return list;
	}

	// rows a window can show
	private static final int maxRows() {
		// rows of barHeight + 2 in the height left, less one for the title. Example: height 320,
		// barHeight 14 gives 281 / 16 - 1 = 16.
		return (MainCanvas.canvasHeight - MainCanvas.barHeight - 25) / (MainCanvas.barHeight + 2) - 1;
	}

	// a window in the middle: a title bar and n rows from `from`, the row `cursor` highlighted;
	// returns the y of its first row
	private static final int drawWindow(String title, Image icon, String[] rows, int from, int n, int cursor) {
		Graphics g = MainCanvas.backBufferGraphics;
		int rh = MainCanvas.barHeight + 2;
		int w = MainCanvas.canvasWidth - 12;
		// centred above the status bar; n + 1 rows include the title bar.
		int y = (MainCanvas.canvasHeight - (MainCanvas.barHeight + 5) - (n + 1) * rh - 6) / 2;
		IntMath.drawBox(6, y, w, (n + 1) * rh + 6, false);
		IntMath.drawTitle(true, 8, y + 2, w + 4, icon, title, w + 2);
		y += rh + 4;
		for (int i = 0; i < n; i++) {
			if (i == cursor) {
				IntMath.setColor(7);
				g.fillRect(8, y + i * rh, w - 4, rh);
			}
			ResourceReader.drawText(g, i == cursor ? MainCanvas.fontsAlt : MainCanvas.fontsNormal, rows[from + i], 10, y + i * rh + 1, 0, w + 2);
		}
		return y;
	}

	//------------------------------------------------------------ keys and dialogs

	// waits for a new key; 0 when timeout ms pass first (0: no timeout)
	public static final int readKey(int timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		// a timeout of 0 waits until a key comes.
		while (timeout == 0 | System.currentTimeMillis() < end) {
			// a key counts once: keyHandled is cleared only when no key is down, so a key held
			// down is not read again.
			if (MainCanvas.lastKeyCode != 0 & !keyHandled) {
				keyHandled = true;
				return MainCanvas.lastKeyCode;
			}
			if (MainCanvas.lastKeyCode == 0) {
				keyHandled = false;
			}
			IntMath.flush();
			// polls every delay / 4 ms, 25 with the default.
			Thread.sleep(delay / 4);
		}
		return 0;
	}

	// a menu: Up/Down move, Fire chooses (its index), the soft keys close it (-1)
	public static final int menu(String title, String[] items, int cursor) throws Exception {
		labels = items;
		int rows = Math.min(items.length, maxRows());
		// a cursor beyond the first page is shown on the bottom row: 5 rows, cursor 7 gives base
		// 3, index 4.
		labelBase = cursor < rows ? 0 : cursor - rows + 1;
		labelIndex = cursor - labelBase;
		while (true) {
			drawWindow(title, icons[9], items, labelBase, rows, labelIndex);
			int key = readKey(0);
			// Up adds length - 1, so the cursor wraps from the first item to the last; Down wraps
			// from the last to the first.
			int n = (labelBase + labelIndex + (key == keyUp | key == Canvas.KEY_NUM2 ? items.length - 1 : key == keyDown | key == Canvas.KEY_NUM8 ? 1 : 0)) % items.length;
			if (key == keyFire | key == Canvas.KEY_NUM5) {
				return labelBase + labelIndex;
			} else if (key == -6 | key == Canvas.KEY_NUM1 | key == -7 | key == Canvas.KEY_NUM3) {
				return -1;
			} else {
				// the view scrolls only as far as needed to keep n shown.
				labelBase = n < labelBase ? n : n >= labelBase + rows ? n - rows + 1 : labelBase;
				labelIndex = n - labelBase;
			}
		}
	}

	// a message; the flags are its kind, as a message box's icon: question (Fire, 5, 1 or the
	// left soft key answer yes: true), error, warning, information
	public static final boolean showMessage(String title, String text, boolean question, boolean error, boolean warning, boolean info) throws Exception {
		return message(title, text, question, error, warning, 0);
	}

	// a message that closes itself after three seconds
	public static final boolean showAlert(String title, String text, boolean question, boolean error, boolean warning, boolean info) throws Exception {
		return message(title, text, question, error, warning, 3000);
	}

	private static final boolean message(String title, String text, boolean question, boolean error, boolean warning, int timeout) throws Exception {
		int icon = question ? 10 : error ? 11 : warning ? 12 : 13;
		String[] rows = wrap(text + "\n\n" + (question ? messages[6] + " / " + messages[7] : messages[8]));
		// a text too long for the window shows its last rows, so the answer line stays in view.
		drawWindow(title, icons[icon], rows, rows.length - Math.min(rows.length, maxRows()), Math.min(rows.length, maxRows()), -1);
		int key = readKey(timeout);
		// a timeout returns key 0, which answers a question no; other messages always return true.
		return !question | key == keyFire | key == Canvas.KEY_NUM5 | key == -6 | key == Canvas.KEY_NUM1;
	}

	// a text: Up/Down scroll it, another key closes it
	public static final void showText(String title, String text) throws Exception {
		String[] rows = wrap(text);
		int n = Math.min(rows.length, maxRows());
		int from = 0;
		while (true) {
			drawWindow(title, icons[0], rows, from, n, -1);
			int key = readKey(0);
			boolean up = key == keyUp | key == Canvas.KEY_NUM2;
			boolean down = key == keyDown | key == Canvas.KEY_NUM8;
			if (!up & !down) {
				return;
			}
			// scrolling stops at both ends.
			from = Math.max(0, Math.min(rows.length - n, from + (down ? 1 : -1)));
		}
	}

	// a name typed on the phone keys: multi-tap letters in the mode '*' changes (EN en 12 RU ru),
	// Left or the left soft key erases, Fire accepts, the right soft key cancels (null)
	public static final String inputText(String title, String text) throws Exception {
		int last = 0;
		int tap = 0;
		while (true) {
			drawWindow(title, icons[0], new String[] {text + "_"}, 0, 1, -1);
			// after a letter the next key is awaited for one second; the timeout ends the tap run,
			// so the same key then starts a new letter.
			int key = readKey(last == 0 ? 0 : 1000);
			// only Fire accepts, since 5 types letters.
			if (key == keyFire) {
				return text;
			} else if (key == -7) {
				return null;
			} else if ((key == keyLeft | key == -6 | key == -8) & text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			} else if (key == Canvas.KEY_STAR) {
				// modes 0..4: mode / 3 picks the letter row, mode 2 types digits and modes 0 and 3
				// are upper case.
				languageMode = (languageMode + 1) % 5;
			} else if (key >= Canvas.KEY_NUM0 & key <= Canvas.KEY_NUM9) {
				// KEY_NUM0..KEY_NUM9 are the character codes of '0'..'9'.
				String chars = languageMode == 2 ? "" + (char) key : KEYS[languageMode / 3][key - Canvas.KEY_NUM0];
				if (languageMode % 3 == 0) {
					chars = chars.toUpperCase();
				}
				// the same key again replaces the last character with its next one: "abc2" gives
				// a, b, c, 2, a.
				if (key == last) {
					tap = (tap + 1) % chars.length();
					text = text.substring(0, text.length() - 1);
				} else {
					tap = 0;
				}
				text += chars.charAt(tap);
				// in digit mode every press types a new character.
				last = languageMode == 2 ? 0 : key;
				continue;
			}
			// any other key, or the pause, ends the tap run.
			last = 0;
		}
	}

	// the progress window: title, name, count and bar; true when the user cancels with a key
	public static final boolean showProgress(String title, String name, int total, int current) {
		// the third row is left empty for the bar.
		int y = drawWindow(title, icons[0], new String[] {name, current + "/" + total, ""}, 0, 3, -1) + 2 * (MainCanvas.barHeight + 2);
		IntMath.drawBox(10, y + 2, MainCanvas.canvasWidth - 20, MainCanvas.barHeight - 2, true);
		IntMath.setColor(9);
		// the bar's width is in proportion to current / total; total must not be 0. Example: 220
		// wide, 3 of 10 gives 66.
		MainCanvas.backBufferGraphics.fillRect(10, y + 2, (MainCanvas.canvasWidth - 20) * current / total, MainCanvas.barHeight - 2);
		IntMath.flush();
		// the same once-per-press rule as readKey, without waiting.
		if (MainCanvas.lastKeyCode == 0) {
			keyHandled = false;
		} else if (!keyHandled) {
			keyHandled = true;
			return true;
		}
		return false;
	}

	// the progress of a single item
	public static final void tickProgress() {
		// the title is the label of the item last chosen in a menu.
		showProgress(labels[labelBase + labelIndex], "", 1, 1);
	}

	// closes the file the archive code read
	public static final void hideProgress() {
		FileOps.closeInputStreams();
	}

	// closes the file the archive code wrote
	public static final void finishFile() {
		FileOps.closeOutputStreams();
	}
}
