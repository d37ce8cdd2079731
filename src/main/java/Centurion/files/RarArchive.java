/*
 * Lists and extracts RAR archives read through a javax.microedition file connection. listEntries
 * and extractArchive both walk the archive block by block. For each block they reopen the input
 * stream and skip to the block's offset, since the stream cannot seek, read a 32-byte fixed header
 * and then the name, and advance by header length plus packed size. The static streams are shared
 * with readBuffer and writeBuffer, which move data between them and RarUnpacker's static buffers
 * while a compressed entry is decoded.
 */
package Centurion.files;

import Centurion.lib.RarUnpacker;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class RarArchive {
	/**
	 * archiveInput and archiveOutput hold the streams the running walk has open so that readBuffer
	 * and writeBuffer can reach them; they start null and are reset after a completed walk.
	 */
	private static InputStream archiveInput = null;
	private static OutputStream archiveOutput = null;
	
	// List entries from a RAR archive
	public static final String[] listEntries(String path) {
		RarUnpacker unpacker = new RarUnpacker();
		StreamConnection inputConnection;
		String[] entries;

		try {
			int nameLen;
			int entryCount = 0, packSize, headerLen;

			entries = new String[Config.maxEntries];
			byte[] scratch = new byte[32768];
			byte[] header = new byte[256];
			int streamSize = 0;

			inputConnection = (StreamConnection) Connector.open("file:///" + path);
			archiveInput = inputConnection.openInputStream();
			// When available() reports 0, the length is measured by skipping up to 0xFFFFFFF bytes
			// and the stream is reopened at its start. If nothing can be skipped, streamSize stays
			// 0 and the block loop never runs, giving an empty list.
			if ((streamSize = archiveInput.available()) == 0) {
				if ((streamSize = (int) archiveInput.skip(0xFFFFFFF)) > 0) {
					archiveInput.close();
					archiveInput = inputConnection.openInputStream();
				} else {
					streamSize = 0;
				}
			}

			// Only the first three of the seven opening bytes are compared with "Rar"; a short
			// read or mismatch returns null.
			if (archiveInput.read(header, 0, 7) < 7 || header[0] != 'R' || header[1] != 'a' || header[2] != 'r') {
				inputConnection.close();
				archiveInput.close();
				return null;
			}

			unpacker.setUp(scratch, scratch.length);

			// offset always holds the start of the next block header. The walk stops within 10
			// bytes of the end, on a short header read, or when a name is longer than the 256-byte
			// header array.
			for (int offset = 20; offset < streamSize - 10;) {
				archiveInput.close();
				archiveInput = inputConnection.openInputStream();
				archiveInput.skip(offset);
				if (archiveInput.read(header, 0, 32) < 32) {
					break;
				}

				// Fields are little-endian at zero-based bytes: header length at 5-6, packed size
				// at 7-10, name length at 26-27; bytes 0x2C, 0x00 at 5-6 give a header length of
				// 44.
				headerLen = (header[6 - 1] & 0xFF) + (((header[7 - 1]) & 0xFF) << 8);
				packSize = (header[8 - 1] & 0xFF) + (((header[9 - 1]) & 0xFF) << 8) +
					(((header[10 - 1]) & 0xFF) << 16) + (((header[11 - 1]) & 0xFF) << 24);
				if ((nameLen = (header[27 - 1] & 0xFF) + (((header[28 - 1]) & 0xFF) << 8)) > header.length) {
					break;
				}

				int headFlags = header[4 - 1] & 0xFF;
				archiveInput.read(header, 0, nameLen);
				// Blocks with all of the 0xE0 flag bits set are not listed, and their header and
				// packed data are stepped over.
				if ((headFlags & 0xE0) == 0xE0) {
					offset += headerLen + packSize;
					continue;
				}

				header[nameLen] = 0;
				entries[entryCount] = decodeName(header, 0, nameLen).replace('\\', '/');
				entryCount++;
				archiveInput.close();
				archiveInput = inputConnection.openInputStream();
				archiveInput.skip(offset += headerLen);
				offset += packSize;
			}

			archiveInput.close();
			inputConnection.close();
			archiveInput = null;

			String[] result = new String[entryCount];
			for (int n = 0; n < result.length; n++) {
				result[n] = entries[n];
			}
			return result;
		} catch (Exception e) {
			return null;
		} catch(OutOfMemoryError e) {
			return null;
		}
	}

	// Unpack a RAR archive
	public static final boolean extractArchive(String path, int totalEntries) {
		RarUnpacker unpacker = new RarUnpacker();
		StreamConnection inputConnection;
		StreamConnection outputConnection;

		try {
			int nameLen;
			int packSize, unpackSize, headerLen;

			byte[] scratch = new byte[32768];
			byte[] header = new byte[256];
			int streamSize = 0;

			inputConnection = (StreamConnection) Connector.open("file:///" + path);
			archiveInput = inputConnection.openInputStream();
			String targetDir;
			// The output folder is the archive path minus its last four characters, with '_'
			// appended until no such folder exists: for "x/a.rar" with "x/a/" present, files go
			// into "x/a_/".
			targetDir = path.substring(0, path.length() - 4);
			while (Config.storageType == 1 ? FileOps.fileExists(targetDir + "/") : FileOps.fileExists(targetDir + "/")) {
				targetDir += "_";
			}
			targetDir += "/";

			if (!(Config.storageType == 1 ? FileOps.makeDirectory(targetDir) : FileOps.makeDirectory(targetDir))) {
				inputConnection.close();
				archiveInput.close();
				return false;
			}

			if ((streamSize = archiveInput.available()) == 0) {
				if ((streamSize = (int) archiveInput.skip(0xFFFFFFF)) > 0) {
					archiveInput.close();
					archiveInput = inputConnection.openInputStream();
				} else {
					streamSize = 0;
				}
			}

			if (archiveInput.read(header, 0, 7) < 7 || header[0] != 'R' || header[1] != 'a' || header[2] != 'r') {
				inputConnection.close();
				archiveInput.close();
				return false;
			}

			unpacker.setUp(scratch, scratch.length);

			for (int offset = 20, entry = 0; offset < streamSize - 10;) {
				archiveInput.close();
				archiveInput = inputConnection.openInputStream();
				archiveInput.skip(offset);
				if (archiveInput.read(header, 0, 32) < 32) {
					break;
				}

				int headFlags = (header[4 - 1] & 0xFF) + (((header[5 - 1]) & 0xFF) << 8);
				headerLen = (header[6 - 1] & 0xFF) + (((header[7 - 1]) & 0xFF) << 8);
				packSize = (header[8 - 1] & 0xFF) + (((header[9 - 1]) & 0xFF) << 8) +
					(((header[10 - 1]) & 0xFF) << 16) + (((header[11 - 1]) & 0xFF) << 24);
				// unpackSize is read from bytes 11-14 and the version byte from byte 24 in the
				// same little-endian way.
				unpackSize = (header[12 - 1] & 0xFF) + (((header[13 - 1]) & 0xFF) << 8) +
					(((header[14 - 1]) & 0xFF) << 16) + (((header[15 - 1]) & 0xFF) << 24);
				int unpVer = header[25 - 1] & 0xFF;
				if ((nameLen = (header[27 - 1] & 0xFF) + (((header[28 - 1]) & 0xFF) << 8)) > header.length) {
					break;
				}

				archiveInput.read(header, 0, nameLen);
				if ((headFlags & 0xE0) == 0xE0) {
					offset += headerLen + packSize;
					continue;
				}

				header[nameLen] = 0;
				String entryName = decodeName(header, 0, nameLen).replace('\\', '/');
				entry++;
				// A true result from Config.showProgress ends the walk, and the method still
				// returns true.
				if (Config.showProgress(Config.messages[80] + ": " + Config.labels[Config.labelBase + Config.labelIndex], entryName, totalEntries, entry)) {
					break;
				}

				// Entries with a ".." segment, or whose file shouldExtract cannot create, are
				// skipped by moving offset past the whole block.
				if (!hasParentSegment(entryName) && shouldExtract(targetDir, entryName)) {
					outputConnection = (StreamConnection) Connector.open("file:///" + targetDir + entryName);
					archiveOutput = outputConnection.openOutputStream();
					archiveInput.close();
					archiveInput = inputConnection.openInputStream();
					archiveInput.skip(offset += headerLen);
					// unpackedSize tells the unpacker how much to produce. When the unpacked size
					// equals the packed size, or is not positive, the data is copied as stored in
					// chunks of the 32768-byte scratch array, so 70000 bytes go out as 32768,
					// 32768 and 4464. Otherwise unpackFile decodes using the version byte and
					// whether flag bit 0x10 is set.
					int remaining = unpacker.unpackedSize = unpackSize;
					offset += packSize;
					if (remaining != packSize && remaining > 0) {
						unpacker.unpackFile(unpVer, (headFlags & 0x10) != 0);
					} else {
						while (remaining > 0) {
							int chunkSize = remaining >= scratch.length ? scratch.length : remaining;
							new DataInputStream(archiveInput).readFully(scratch, 0, chunkSize);
							archiveOutput.write(scratch, 0, chunkSize);
							remaining -= chunkSize;
						}
					}
					archiveOutput.close();
					outputConnection.close();
				} else {
					offset += headerLen + packSize;
				}
			}

			archiveInput.close();
			inputConnection.close();
			archiveInput = null;
			archiveOutput = null;
			unpacker.free();
			return true;
		} catch (Exception e) {
			unpacker.free();
			return false;
		} catch(OutOfMemoryError e) {
			unpacker.free();
			return false;
		}
	}

	/**
	 * Maps each byte to one char. Bytes below 0x80 stay as they are, and 0x80-0xAF and 0xE0-0xEF
	 * move into the U+0400 range (0x80 becomes U+0410, 0xE0 becomes U+0440). 0xF0 and 0xF1 become
	 * U+0401 and U+0451, and every other high byte gives 0x10020, which the char cast cuts to
	 * U+0020.
	 */
	static final String decodeName(byte[] data, int start, int length) {
		char[] decoded = new char[length];
		for (int n = 0; n < length; n++) {
			int ch = data[start + n] & 0xFF;
			if (ch >= 0x80) {
				if (ch < 0xB0) {
					ch = ch - 0x70;
				} else if (ch >= 0xE0 && ch < 0xF0) {
					ch = ch - 0xA0;
				} else if (ch == 0xF0) {
					ch = 0x0001;
				} else if (ch == 0xF1) {
					ch = 0x0051;
				} else {
					ch = 0xFC20;
				}
				ch += 0x0400;
			}
			decoded[n] = (char) ch;
		}
		return new String(decoded);
	}

	private static boolean hasParentSegment(String name) {
		int start = 0;
		int len = name.length();
		for (int i = 0; i <= len; i++) {
			if (i == len || name.charAt(i) == '/' || name.charAt(i) == '\\') {
				if (i - start == 2 && name.charAt(start) == '.' && name.charAt(start + 1) == '.') {
					return true;
				}
				start = i + 1;
			}
		}
		return false;
	}

	/**
	 * Returns what FileOps.createFileWithParents reports for the entry path under basePath; false
	 * makes extractArchive skip the entry.
	 */
	static final boolean shouldExtract(String basePath, String subPath) {
		return Config.storageType == 1 ? FileOps.createFileWithParents(basePath, subPath) : FileOps.createFileWithParents(basePath, subPath);
	}

	// the bytes read; 0 at the archive's end, where the unpacker's last bits are still to decode
	public static final int readBuffer(int offset, int amount) throws IOException {
		return Math.max(archiveInput.read(RarUnpacker.inBuffer, offset, amount), 0);
	}

	/**
	 * Copies bytes from RarUnpacker.outBuffer to the entry file, so it only works while
	 * extractArchive has archiveOutput open.
	 */
	public static final void writeBuffer(int offset, int amount) throws IOException {
		archiveOutput.write(RarUnpacker.outBuffer, offset, amount);
	}
}
