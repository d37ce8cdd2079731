/*
 * Tests the audio player on WAV files written to disk: playing marked files, pause, next and
 * previous, volume, seeking, stop, minimising to the file list and back, and a file that cannot be
 * played. The Manager on the classpath takes each file's length from its WAV header. Durations and
 * media times here therefore follow the sizes written.
 */
package Centurion;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerTest {

	@BeforeClass
	public static void phone() throws Exception {
		wipe();
		start();
	}

	// a silent WAV of ms milliseconds: 8 kHz, 8 bits, mono
	static byte[] wav(int ms) {
		// 8000 one-byte mono samples a second make n = ms × 8 bytes, 240000 for 30000 ms; the
		// header is 44 bytes and the RIFF size counts 36 of them plus the data.
		int n = ms * 8;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		return b.array();
	}

	static Player player() throws Exception {
		return (Player) get("sp.AudioPlayer", "player");
	}

	static int index() throws Exception {
		return (Integer) get("sp.AudioPlayer", "fileIndex");
	}

	@Test
	public void playsMarkedFilesPausesSkipsSeeksAndMinimises() throws Exception {
		for (String name : new String[] {"a", "b", "c"}) {
			write("m/" + name + ".wav", wav(30000));
		}
		select("c/m/");
		// Rewrites the first listed file to 800 ms, so the player moves from index 1 to index 2
		// within a second. Its duration shows as "00:00" and the next file's 30 s as "00:30".
		write("m/" + ((String[]) get("Config", "entries"))[1], wav(800)); // the first ends soon
		// Marks the three files below [..]; SOFT2 then FIRE starts play from the first.
		press(DOWN, '1', DOWN, '1', DOWN, '1', SOFT2, FIRE);
		assertEquals(3, ((String[]) get("sp.AudioPlayer", "files")).length);
		assertEquals(1, index());
		assertEquals("00:00", get("sp.AudioPlayer", "durationText"));
		until(() -> index() == 2);
		assertEquals("00:30", get("sp.AudioPlayer", "durationText"));
		assertEquals(Player.STARTED, player().getState());
		press(RIGHT, FIRE); // pause
		// Media time is in microseconds; an unchanged value after 200 ms shows the player really
		// stopped.
		long paused = player().getMediaTime();
		Thread.sleep(200);
		assertEquals(paused, player().getMediaTime());
		press(LEFT, FIRE); // play
		assertEquals(Player.STARTED, player().getState());
		press(RIGHT, RIGHT, FIRE); // next
		assertEquals(3, index());
		press(LEFT, LEFT, LEFT, LEFT, FIRE); // previous
		assertEquals(2, index());
		press(UP, RIGHT); // volume +
		assertEquals(60, ((VolumeControl) get("sp.AudioPlayer", "volumeControl")).getLevel());
		// One step up and one down leave the level where it was, so both steps are equal.
		press(RIGHT, LEFT); // volume +, -
		assertEquals(60, ((VolumeControl) get("sp.AudioPlayer", "volumeControl")).getLevel());
		press(UP, RIGHT); // seek 10 s on
		// 10000000 µs is 10 s.
		assertTrue(player().getMediaTime() >= 10000000);
		press(UP, RIGHT, FIRE); // stop
		assertNull(player());
		// Six RIGHTs reach "Files..", which hides the player while it plays on; slot 0 of
		// StatusThread and playerMinimized[0] show it.
		press(LEFT, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE); // play, "Files.."
		assertTrue(((boolean[]) get("StatusThread", "slotActive"))[0]);
		assertTrue(((boolean[]) get("Config", "playerMinimized"))[0]);
		assertEquals(Player.STARTED, player().getState());
		press(UP); // the list works meanwhile
		// The cursor was on the third file; UP moves it to row 2 while the sound plays.
		assertEquals(2, (int) (Integer) get("Config", "selected"));
		press(SOFT2, FIRE); // back to the player
		assertFalse(((boolean[]) get("Config", "playerMinimized"))[0]);
		press(RIGHT, FIRE); // exit
		assertFalse(((boolean[]) get("StatusThread", "slotActive"))[0]);
		assertNull(get("sp.AudioPlayer", "files"));
		// the volume is kept
		select("c/m/" + ((String[]) get("Config", "entries"))[1]);
		press(FIRE);
		assertEquals(60, ((VolumeControl) get("sp.AudioPlayer", "volumeControl")).getLevel());
		press(UP, UP, UP, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		assertFalse(((boolean[]) get("StatusThread", "slotActive"))[0]);
	}

	@Test
	public void aFileThePhoneCannotPlayLeavesThePlayerOpenAndStopped() throws Exception {
		// The text has no RIFF header, so createPlayer throws: the player stays null and stopped
		// with its window open, and five RIGHTs and FIRE close it.
		write("u/bad.mp3", "not sound".getBytes());
		select("c/u/bad.mp3");
		press(FIRE);
		assertTrue(showing("drawPlayer") || showing("play"));
		assertNull(player());
		assertFalse((Boolean) get("sp.AudioPlayer", "playing"));
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		assertFalse(showing("play"));
	}
}
