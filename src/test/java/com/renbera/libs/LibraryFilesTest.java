/*
 * Exercises the library's file helpers against real files under a JUnit temporary folder, with
 * Robolectric supplying the Android context. Asset zips are built in memory by zip and registered
 * through addAsset, then unpacked by ZipUtils.unzipAsset. Sizes are measured and formatted by
 * FileSizeUtils, and text files are read, written and deleted through RandomUtils. The write
 * helper creates sized files for the size and delete checks.
 */
package com.renbera.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** ZipUtils on an asset zip made here, FileSizeUtils, and RandomUtils' file helpers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFilesTest {
	/**
	 * A fresh folder per test, so names such as "assets.apk" and "cache" never collide between
	 * tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Reads its arguments as name, text, name, text; an odd count throws
	 * ArrayIndexOutOfBoundsException on the missing text.
	 */
	private static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** Makes assetPath readable through the app's AssetManager, holding the given bytes. */
	private void addAsset(Context context, String assetPath, byte[] content) throws Exception {
		// newFile throws if the name already exists, so addAsset works once per test.
		File apk = temp.newFile("assets.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// Packages keep assets under "assets/", so the asset path "test/pack.zip" lives at
			// "assets/test/pack.zip" in the archive.
			zip.putNextEntry(new ZipEntry("assets/" + assetPath));
			zip.write(content);
			zip.closeEntry();
		}
		// addAssetPath is not public API, so it is reached by reflection; afterwards
		// context.getAssets() can open the entry by its asset path.
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(context.getAssets(), apk.getAbsolutePath());
	}

	@Test
	public void unzipAssetExtractsToTheSamePlaceEachTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		addAsset(context, "test/pack.zip", zip("hat/1.png", "one", "hat/2.png", "two", "glasses/1.png", "three"));

		// A null target makes the asset's base name, without ".zip", a folder under getFilesDir().
		String root = ZipUtils.unzipAsset(context, "test/pack.zip", null);
		assertTrue(root, root.endsWith(File.separator));
		assertEquals(new File(context.getFilesDir(), "pack").getAbsolutePath() + File.separator, root);
		String[] types = new File(root).list();
		Arrays.sort(types);
		assertEquals(Arrays.asList("glasses", "hat"), Arrays.asList(types));
		// AccessoriesActivity builds entry paths as rootDir + name.
		assertEquals("two", new String(Files.readAllBytes(new File(root + "hat/2.png").toPath()), StandardCharsets.UTF_8));

		// The extraction runs again on every call, so a deleted file comes back and the same root
		// is returned.
		new File(root + "hat/1.png").delete();
		assertEquals(root, ZipUtils.unzipAsset(context, "test/pack.zip", null));
		assertTrue(new File(root + "hat/1.png").exists());

		String given = temp.newFolder("given").getAbsolutePath();
		// A given folder is returned with a trailing separator appended.
		assertEquals(given + File.separator, ZipUtils.unzipAsset(context, "test/pack.zip", given));
		assertTrue(new File(given, "glasses/1.png").exists());

		// An asset that cannot be opened gives null rather than an exception.
		assertNull(ZipUtils.unzipAsset(context, "test/missing.zip", null));
	}

	@Test
	public void sizesAddUpAndFormatWithTheirUnit() throws Exception {
		File dir = temp.newFolder("cache");
		write(new File(dir, "a"), 1000);
		write(new File(dir, "sub/b"), 536);
		// The size is summed recursively: 1000 bytes in "a" plus 536 in "sub/b" gives 1536.
		assertEquals(1536, FileSizeUtils.getSize(dir.getAbsolutePath()));
		// A path that does not exist counts as 0 bytes.
		assertEquals(0, FileSizeUtils.getSize(new File(dir, "none").getAbsolutePath()));

		// AboutFragment finds an empty cache by "0KB" in the row text.
		assertEquals("0KB", FileSizeUtils.formatSize(0));
		// 1536 / 1024 = 1.5, shown without trailing zeros.
		assertEquals("1.5KB", FileSizeUtils.formatSize(1536));
		// 1048566 / 1024 = 1023.990…, kept as KB with two decimals rather than rounded up to 1MB.
		assertEquals("1023.99KB", FileSizeUtils.formatSize(1024 * 1024 - 10));
		assertEquals("3MB", FileSizeUtils.formatSize(3 * 1024 * 1024));
		// 2304 MB / 1024 = 2.25GB; the long literal matters because 2304 * 1024 * 1024 exceeds
		// Integer.MAX_VALUE.
		assertEquals("2.25GB", FileSizeUtils.formatSize(2304L * 1024 * 1024));
	}

	@Test
	public void filesAreWrittenReadAndDeleted() throws Exception {
		File root = temp.newFolder("conf");
		String path = new File(root, "YXApps/conf/123sur.bl").getAbsolutePath();
		// A missing file reads as "", so AppConfig.isRated can compare it.
		assertEquals("", RandomUtils.readFile(path));
		// Neither "YXApps" nor "conf" exists yet, so writeFile has to create the parent folders.
		RandomUtils.writeFile(path, "true");
		assertEquals("true", RandomUtils.readFile(path));

		RandomUtils.prepareDir(new File(root, "images/sub").getAbsolutePath());
		write(new File(root, "images/sub/x.png"), 10);
		// deleteDir removes a non-empty tree; the sibling file at path must survive.
		RandomUtils.deleteDir(new File(root, "images").getAbsolutePath());
		assertFalse(new File(root, "images").exists());
		assertTrue(new File(path).exists());
	}

	/**
	 * Creates parent folders and fills the file with the given number of zero bytes.
	 */
	private static void write(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}
}
