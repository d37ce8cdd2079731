package Centurion.lib.a;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

// writes a ZIP stream (java.util.zip does the work)
public final class w extends ZipOutputStream {

	public w(OutputStream out) {
		super(out);
	}

	// compression method
	public final void a(int method) {
		setMethod(method);
	}

	// compression level
	public final void b(int level) {
		setLevel(level);
	}

	// starts the next entry
	public final void a(u entry) throws IOException {
		putNextEntry(entry);
	}

	// ends the entry
	public final void c() throws IOException {
		closeEntry();
	}
}
