package Centurion.lib.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// reads a ZIP stream (java.util.zip does the work)
public final class q extends ZipInputStream {

	public q(InputStream in) {
		super(in);
	}

	protected final ZipEntry createZipEntry(String name) {
		return new u(name);
	}

	// the next entry, or null at the end
	public final u a() throws IOException {
		return (u) getNextEntry();
	}
}
