/*
 * Writes and reads ZIP archives with java.util.zip, relying on Config for progress, status, free
 * memory and limits, and on FileOps for file streams. packFiles stores each source file as one
 * deflated entry through packEntry into FileOps.outputStream, which must already be open.
 * readNames and readEntry make one forward pass over a stream and return null on any failure.
 * extractSelected walks entries in stream order and passes the chosen ones to extractEntry.
 */
package Centurion.files;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ArchiveTool {
	/**
	 * sources[n] is stored under the name entries[n], and unequal lengths throw before anything is
	 * written. Any failure closes the ZIP stream, sets Config.status to -1 and rethrows, with an
	 * OutOfMemoryError rethrown as a plain Exception.
	 */
	public static final void packFiles(String[] sources, String[] entries, int compressionLevel) throws Exception, OutOfMemoryError {
		ZipOutputStream zipOut;
		if (sources.length != entries.length) {
			throw new Exception();
		}

		if (Config.storageType == 1) {
			zipOut = new ZipOutputStream(FileOps.outputStream);
		} else {
			zipOut = new ZipOutputStream(FileOps.outputStream);
		}

		try {
			zipOut.setMethod(ZipOutputStream.DEFLATED);
			zipOut.setLevel(compressionLevel);

			for (int n = 0; n < sources.length; n++) {
				if (sources.length > 1) {
					// A true result from Config.showProgress ends packing early, with the archive
					// closed and status -1; a single file only ticks progress.
					if (Config.showProgress(Config.messages[94], entries[n], sources.length, n + 1)) {
						zipOut.close();
						Config.status = -1;
						return;
					}
				} else {
					Config.tickProgress();
				}
				packEntry(zipOut, sources[n], entries[n]);
			}
			zipOut.close();
		} catch (Exception e) {
			zipOut.close();
			Config.status = -1;
			throw e;
		} catch (OutOfMemoryError e) {
			zipOut.close();
			Config.status = -1;
			throw new Exception();
		}
	}

	/**
	 * A file that cannot be opened or is empty gets no entry. Otherwise the file is read whole
	 * when it fits in half of Config.freeMemory(), else in chunks of that size: 10 bytes with a
	 * 4-byte buffer gives two full chunks, then a tail array sized to the remainder so readFully
	 * stops at the file's end.
	 */
	public static final void packEntry (ZipOutputStream zipOut, String filename, String entryName) throws Exception, OutOfMemoryError {
		int fileSize = 0;
		byte[] buffer;

		try {
			boolean empty;
			if (Config.storageType == 1) {
				empty = !FileOps.tryOpenForRead(filename);
				fileSize = (int) FileOps.inputConnection.fileSize();
			} else {
				empty = !FileOps.tryOpenForRead(filename);
				fileSize = (int) FileOps.inputConnection.fileSize();
			}

			if (empty | fileSize == 0) {
				Config.hideProgress();
				return;
			}
			zipOut.putNextEntry(new ZipEntry(entryName));

			int bufferSize = Config.freeMemory() / 2;
			buffer = null;

			if (fileSize <= bufferSize) {
				buffer = new byte[fileSize];
				if (Config.storageType == 1) {
					new DataInputStream(FileOps.inputStream).readFully(buffer);
				} else {
					new DataInputStream(FileOps.inputStream).readFully(buffer);
				}
				zipOut.write(buffer);
			} else {
				buffer = new byte[bufferSize];
				int remainder = IntMath.remainder(fileSize, bufferSize);

				for (int n = 1; n <= fileSize / bufferSize; n++) {
					if (Config.storageType == 1) {
						new DataInputStream(FileOps.inputStream).readFully(buffer);
					} else {
						new DataInputStream(FileOps.inputStream).readFully(buffer);
					}
					zipOut.write(buffer);
				}

				if (remainder != 0) {
					buffer = new byte[remainder];
					if (Config.storageType == 1) {
						new DataInputStream(FileOps.inputStream).readFully(buffer);
					} else {
						new DataInputStream(FileOps.inputStream).readFully(buffer);
					}
					zipOut.write(buffer);
				}
			}
			Config.hideProgress();
			zipOut.closeEntry();
		} catch (Exception | OutOfMemoryError e) {
			Config.hideProgress();
			zipOut.closeEntry();
			throw new Exception();
		}
	}

	/**
	 * Names go into a scratch array of Config.maxEntries slots and the used ones are copied out;
	 * no entries, more entries than slots, or a read error all yield null.
	 */
	public static final String[] readNames(InputStream zipStream) {
		ZipEntry entry;

		try {
			String[] names = new String[Config.maxEntries];
			int index = -1;
			ZipInputStream zipIn = new ZipInputStream(zipStream);
			while ((entry = zipIn.getNextEntry()) != null) {
				index++;
				names[index] = entry.getName();
			}
			zipIn.close();

			if (index == -1) {
				return null;
			}
			String[] result = new String[index + 1];
			for (int n = 0; n <= index; n++) {
				result[n] = names[n];
			}
			return result;
		} catch (Exception e) {
			return null;
		} catch(OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Once the matching entry is found the stream sits at its data, so reading until -1 returns
	 * exactly that entry's bytes; null when nothing matches or reading fails.
	 */
	public static final byte[] readEntry(InputStream zipStream, String targetName) {
		ZipInputStream zipIn;
		byte[] buffer;
		int bytesRead;
		ZipEntry entry;

		try {
			int found = -1;
			zipIn = new ZipInputStream(zipStream);
			while ((entry = zipIn.getNextEntry()) != null) {
				if (targetName.equals(entry.getName())) {
					found = 1;
					break;
				}
			}

			if (found == -1) {
				zipIn.close();
				return null;
			}

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			buffer = new byte[1024];
			while ((bytesRead = zipIn.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			zipIn.close();
			return outputStream.toByteArray();
		} catch (Exception e) {
			return null;
		} catch(OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * With selectedNames null the first entryCount entries are extracted. Otherwise each name is
	 * searched forward from where the last search stopped, because the stream cannot rewind, so
	 * selectedNames must follow archive order. Returns true when done or when Config.showProgress
	 * asks to stop, and false on failure.
	 */
	public static final boolean extractSelected(InputStream zipStream, int entryCount, String[] selectedNames, String targetFolder) throws Exception, OutOfMemoryError {
		String entryName;
		ZipInputStream zipIn = new ZipInputStream(zipStream);

		try {
			if (selectedNames == null) {
				for (int n = 0; n < entryCount; n++) {
					entryName = zipIn.getNextEntry().getName();
					if (entryCount > 1) {
						if (Config.showProgress(Config.messages[80] + ": " + Config.labels[Config.labelBase + Config.labelIndex], entryName, entryCount, n + 1)) {
							zipIn.close();
							return true;
						}
					} else {
						Config.tickProgress();
					}
					extractEntry(zipIn, targetFolder, entryName);
				}
			} else {
				for (int n = 0; n < selectedNames.length; n++) {
					int m = 0;
					while (m < entryCount) {
						entryName = zipIn.getNextEntry().getName();
						if (!entryName.equals(selectedNames[n])) {
							m++;
							continue;
						}
						if (entryCount > 1) {
							if (Config.showProgress(Config.messages[80] + ": " + Config.labels[Config.labelBase + Config.labelIndex], entryName, entryCount, n + 1)) {
								zipIn.close();
								return true;
							}
						} else {
							Config.tickProgress();
						}
						extractEntry(zipIn, targetFolder, entryName);
						break;
					}
				}
			}
			zipIn.close();
			return true;
		} catch (Exception e) {
			zipIn.close();
			return false;
		} catch(OutOfMemoryError e) {
			zipIn.close();
			return false;
		}
	}

	/**
	 * True when a segment between '/' or '\\' is exactly "..": in "a/../b" the segment from index
	 * 2 to 4 matches, while "a..b" does not. Running i up to len checks the last segment too.
	 */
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
	 * Directory entries and names with a ".." segment are skipped. When FileOps.createOutputFile
	 * fails, the entry's data is left unread for the next getNextEntry to pass over. Otherwise the
	 * entry is copied in 1024-byte blocks to FileOps.outputStream.
	 */
	public static final void extractEntry(ZipInputStream zipIn, String targetFolder, String outputName) throws Exception, OutOfMemoryError {
		int bytesRead;
		byte[] buffer;
		if (outputName.endsWith("/") || hasParentSegment(outputName)) {
			return;
		}

		if (Config.storageType == 1) {
			if (!FileOps.createOutputFile(targetFolder, outputName)) {
				Config.finishFile();
				return;
			}
		} else {
			if (!FileOps.createOutputFile(targetFolder, outputName)) {
				Config.finishFile();
				return;
			}
		}

		buffer = new byte[1024];
		while ((bytesRead = zipIn.read(buffer)) != -1) {
            if (Config.storageType == 1) {
				FileOps.outputStream.write(buffer, 0, bytesRead);
			} else {
				FileOps.outputStream.write(buffer, 0, bytesRead);
			}
		}
		Config.finishFile();
	}
}
