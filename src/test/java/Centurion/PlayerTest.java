package Centurion;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerTest {

	// a silent WAV of ms milliseconds: 8 kHz, 8 bits, mono
	static byte[] wav(int ms) {
		int n = ms * 8;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		return b.array();
	}

	@Test
	public void playsMarkedFilesInTurn() throws Exception {
		wipe();
		write("m/a.wav", wav(1000));
		write("m/b.wav", wav(1500));
		start();
		select("c/m/");
		press(DOWN, '1', DOWN, '1', SOFT2, FIRE);
		assertEquals(2, ((String[]) get("sp.AudioPlayer", "files")).length);
		until(() -> (Integer) get("sp.AudioPlayer", "fileIndex") == 2);
		Thread.sleep(300);
		assertNotNull(get("sp.AudioPlayer", "player"));
	}
}
