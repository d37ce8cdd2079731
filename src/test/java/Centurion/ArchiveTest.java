package Centurion;

import static Centurion.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArchiveTest {

	@BeforeClass
	public static void phone() throws Exception {
		wipe();
		start();
	}

	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(C, path).toPath()), "UTF-8");
	}

	@Test
	public void packsMarkedFilesIntoZip() throws Exception {
		write("p/a.txt", "alpha".getBytes());
		write("p/b.txt", "beta".getBytes());
		write("p/c.txt", "gamma".getBytes());
		select("c/p/");
		press(DOWN, '1', DOWN, '1', DOWN, '1', SOFT2, UP, UP, UP, UP, UP, FIRE);
		assertTrue(showing("inputText"));
		String zipName = ((String[]) get("Config", "entries"))[1].replace(".txt", ".zip");
		press(FIRE);
		until(() -> new File(C, "p/" + zipName).exists() && !showing("packFiles"));
		try (ZipFile zip = new ZipFile(new File(C, "p/" + zipName))) {
			assertEquals(3, zip.size());
			for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
				assertArrayEquals(Files.readAllBytes(new File(C, "p/" + name).toPath()), zip.getInputStream(zip.getEntry(name)).readAllBytes());
			}
		}
		// a file gone before it is packed: said so, no archive left
		select("c/p/a.txt");
		new File(C, "p/a.txt").delete();
		press(SOFT2, UP, UP, UP, UP, UP, FIRE, FIRE);
		until(() -> showing("showMessage"));
		press(FIRE);
		assertFalse(new File(C, "p/a.zip").exists());
	}

	@Test
	public void listsViewsAndExtractsZip() throws Exception {
		write("x/arc.jar", zip("d/one.txt", "first", "two.txt", "second", "../evil.txt", "out"));
		select("c/x/arc.jar");
		press(FIRE);
		assertArrayEquals(new String[] {"[..]", "d/one.txt", "two.txt", "../evil.txt"}, (String[]) get("Config", "entries"));
		press(DOWN, FIRE);
		assertTrue(showing("showText"));
		press(FIRE, SOFT2, UP, UP, UP, UP, FIRE);
		until(() -> new File(C, "x/two.txt").exists());
		assertEquals("first", read("x/d/one.txt"));
		assertEquals("second", read("x/two.txt"));
		assertFalse(new File(C, "evil.txt").exists());
		// the marked entry only, from the folder's list
		write("y/arc.zip", zip("one.txt", "1", "two.txt", "2"));
		select("c/y/arc.zip");
		press(FIRE, DOWN, DOWN, '1', SOFT2, UP, UP, UP, UP, FIRE);
		until(() -> new File(C, "y/two.txt").exists());
		assertFalse(new File(C, "y/one.txt").exists());
	}

	@Test
	public void listsAndExtractsRar() throws Exception {
		write("r/test.rar", Files.readAllBytes(new File("src/test/resources/test.rar").toPath()));
		select("c/r/test.rar");
		press(FIRE);
		assertArrayEquals(new String[] {"[..]", "testContent/hello.txt", "testContent/pug.jpg"}, (String[]) get("Config", "entries"));
		press(SOFT2, UP, UP, UP, UP, FIRE);
		until(() -> new File(C, "r/test/testContent/pug.jpg").length() == 34830 && !showing("extractArchive"));
		assertEquals(0x9bbf0d0dL, crc("r/test/testContent/hello.txt"));
		assertEquals(0xcf1cb0a7L, crc("r/test/testContent/pug.jpg"));
	}

	@Test
	public void rarNamesInTheDosCyrillicCodePageAreRead() throws Exception {
		byte[] name = {(byte) 0x8F, (byte) 0xE0, (byte) 0xA8, (byte) 0xA2, (byte) 0xA5, (byte) 0xE2, (byte) 0xF0, '/', 'a'};
		assertEquals("ПриветЁ/a", call("RarArchive", "decodeName", new Class<?>[] {byte[].class, int.class, int.class}, name, 0, name.length));
	}

	static long crc(String path) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(new File(C, path).toPath()));
		return crc.getValue();
	}

	@Test
	public void aFileThatIsNotAnArchiveIsSaidSo() throws Exception {
		write("n/bad.zip", "not a zip".getBytes());
		write("n/bad.rar", "not a rar".getBytes());
		write("n/empty.rar", "Rar!\u001a\u0007\u0000".getBytes());
		for (String name : new String[] {"bad.zip", "bad.rar", "empty.rar"}) {
			select("c/n/" + name);
			press(FIRE);
			assertTrue(name, showing("showMessage"));
			assertNull(get("Config", "archivePath"));
			press(FIRE);
		}
	}
}
