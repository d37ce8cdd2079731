/*
 * STAND-IN for the phone's media player, a device. MicroEmulator's own Manager opens no file
 * and these machines have no sound device; this class, on the classpath ahead of the emulator,
 * takes its place. createPlayer("file:///...") opens the file through Connector and returns a
 * Player that plays no sound: it keeps time by the clock from the file's own length (read from
 * its WAV header), stops, seeks, tells its listener endOfMedia at the end and has a VolumeControl.
 * A file it cannot read as WAV fails with a MediaException, as a phone's player would.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VolumeControl;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
		DataInputStream in = fc.openDataInputStream();
		try {
			return new ClockPlayer(wavLength(in));
		} finally {
			in.close();
			fc.close();
		}
	}

	// microseconds of sound in a WAV file: its data chunk's size over the byte rate of its fmt chunk
	private static long wavLength(DataInputStream in) throws IOException, MediaException {
		byte[] head = new byte[12];
		in.readFully(head);
		if (!new String(head, 0, 4).equals("RIFF") || !new String(head, 8, 4).equals("WAVE")) {
			throw new MediaException("Unsupported format");
		}
		long byteRate = 0;
		while (true) {
			in.readFully(head, 0, 8);
			String id = new String(head, 0, 4);
			long size = little(head, 4);
			if (id.equals("fmt ")) {
				byte[] fmt = new byte[(int) size];
				in.readFully(fmt);
				byteRate = little(fmt, 8);
			} else if (id.equals("data")) {
				if (byteRate <= 0) {
					throw new MediaException("No fmt chunk");
				}
				return size * 1000000L / byteRate;
			} else {
				in.skipBytes((int) size);
			}
		}
	}

	private static long little(byte[] b, int at) {
		return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
	}

	static final class ClockPlayer implements Player, VolumeControl {
		private final long duration;
		private long position = 0;	// microseconds played before `started`
		private long started = 0;	// the clock when it last started, ms
		private int state = UNREALIZED;
		private int level = 100;
		private boolean muted = false;
		private int run = 0;		// the timer thread that may end the sound
		private final Vector listeners = new Vector();

		ClockPlayer(long duration) {
			this.duration = duration;
		}

		public synchronized void realize() {
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public synchronized void prefetch() {
			realize();
			if (state == REALIZED) {
				state = PREFETCHED;
			}
		}

		public synchronized void start() {
			prefetch();
			// A closed player just returns here; a MIDP player throws IllegalStateException on
			// start after close.
			if (state == STARTED || state == CLOSED) {
				return;
			}
			if (position >= duration) {
				position = 0;
			}
			started = System.currentTimeMillis();
			state = STARTED;
			final int mine = ++run;
			new Thread() {
				public void run() {
					waitForEnd(mine);
				}
			}.start();
		}

		public synchronized void stop() {
			if (state == STARTED) {
				position = getMediaTime();
				state = PREFETCHED;
				run++;
			}
		}

		public void deallocate() {
			stop();
		}

		public synchronized void close() {
			stop();
			state = CLOSED;
		}

		public synchronized long setMediaTime(long now) {
			position = Math.max(0, Math.min(now, duration));
			started = System.currentTimeMillis();
			return position;
		}

		public synchronized long getMediaTime() {
			if (state != STARTED) {
				return position;
			}
			return Math.min(duration, position + (System.currentTimeMillis() - started) * 1000);
		}

		public synchronized int getState() {
			return state;
		}

		public long getDuration() {
			return duration;
		}

		public String getContentType() {
			return "audio/x-wav";
		}

		/**
		 * The count is ignored; a MIDP player plays count times, or without end for -1.
		 */
		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
			listeners.addElement(listener);
		}

		public void removePlayerListener(PlayerListener listener) {
			listeners.removeElement(listener);
		}

		public Control[] getControls() {
			return new Control[] {this};
		}

		public Control getControl(String type) {
			return type.endsWith("VolumeControl") ? this : null;
		}

		public void setMute(boolean mute) {
			muted = mute;
		}

		public boolean isMuted() {
			return muted;
		}

		public int setLevel(int level) {
			this.level = Math.max(0, Math.min(100, level));
			return this.level;
		}

		public int getLevel() {
			return level;
		}

		// waits for the end of the sound, then tells the listeners
		void waitForEnd(int mine) {
			while (true) {
				synchronized (this) {
					if (run != mine) {
						return;
					}
					if (getMediaTime() >= duration) {
						position = duration;
						state = PREFETCHED;
						run++;
						break;
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
			// Only END_OF_MEDIA is sent; a MIDP player also reports STARTED, STOPPED and CLOSED.
			for (int i = 0; i < listeners.size(); i++) {
				((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration));
			}
		}
	}
}
