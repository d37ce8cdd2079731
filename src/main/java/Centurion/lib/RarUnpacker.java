package Centurion.lib;

import Centurion.files.RarArchive;

import java.io.IOException;

import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.BlockHeader;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.unpack.ComprDataIO;
import com.github.junrar.unpack.Unpack;

// the RAR unpacker: junrar's Unpack does the work, reading through RarArchive.readBuffer
// into inBuffer and writing through RarArchive.writeBuffer from outBuffer
public final class RarUnpacker extends ComprDataIO {

	/**
	 * junrar's current buffers are kept in static fields so that RarArchive.readBuffer and
	 * writeBuffer, which take only an offset and a count, can reach them.
	 */
	public static byte[] inBuffer = null;
	public static byte[] outBuffer = null;

	// unpacked size of the file
	public int unpackedSize = 0;

	private Unpack unpack = null;
	private FileHeader header = null;

	public RarUnpacker() {
		// No junrar archive is given; all reads and writes go through unpRead and unpWrite.
		super(null);
	}

	// set up (junrar keeps a window of its own)
	public final void setUp(byte[] buf, int size) throws Exception {
		byte[] raw = new byte[32];
		raw[14] = 0x33; // a compressing method
		raw[15] = 1; // a name of one byte
		raw[21] = 'a';
		// getSubHeader always returns this header, built once per setUp, whatever file is being
		// unpacked.
		header = new FileHeader(new BlockHeader(new BaseBlock(new byte[] {0, 0, 0x74, 0, 0, 0, 0}), new byte[4]), raw);
		unpack = new Unpack(this);
		// A null init lets junrar allocate its own window.
		unpack.init(null);
	}

	// unpacks one file of unpackedSize bytes
	public final void unpackFile(int unpVer, boolean solid) throws Exception {
		// The size must be set before each doUnpack, since one Unpack serves file after file.
		unpack.setDestSize(unpackedSize);
		unpack.doUnpack(unpVer, solid);
	}

	public final int unpRead(byte[] addr, int offset, int count) throws IOException {
		inBuffer = addr;
		return RarArchive.readBuffer(offset, count);
	}

	public final void unpWrite(byte[] addr, int offset, int count) throws IOException {
		outBuffer = addr;
		RarArchive.writeBuffer(offset, count);
	}

	public final FileHeader getSubHeader() {
		return header;
	}

	// frees
	public final void free() {
		// After free, unpackFile throws NullPointerException until setUp runs again.
		unpack = null;
		inBuffer = null;
		outBuffer = null;
	}
}
