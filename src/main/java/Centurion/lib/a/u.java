package Centurion.lib.a;

import java.util.zip.ZipEntry;

// a ZIP entry
public final class u extends ZipEntry {

	public u(String name) {
		super(name);
	}

	// its name
	public final String b() {
		return getName();
	}
}
