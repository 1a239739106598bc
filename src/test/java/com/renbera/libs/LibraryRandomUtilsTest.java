/*
 * Pins the text helpers of RandomUtils to the exact inputs the app's screens pass: regex
 * extraction with getMatch and matchAll, the reversible file-name encoding, name and font parsing,
 * date arithmetic and formatting, and package metadata. Each test calls the static helpers
 * directly on literal strings, so no state is shared between them. The last test alone installs a
 * signed package through Robolectric's package manager, so that SignatureUtils has a certificate
 * to hash.
 */
package com.renbera.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The regex, file-name and text rules of RandomUtils that the beans and screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRandomUtilsTest {

	@Test
	public void getMatchFindsTheFirstMatchAnywhereAndGivesEmptyWhenNothingMatches() {
		// SelectInfo's range form: the group of the first match, found inside the text.
		String range = "start=1&end=3&append=%s号&input=null&";
		// The pattern is searched for, not matched against the whole text, so "end=3" is found
		// mid-string.
		assertEquals("3", RandomUtils.getMatch(range, "end=(\\d+)", 1));
		// The lazy group stops at the first "&" after "append=".
		assertEquals("%s号", RandomUtils.getMatch(range, "append=(.*?)&", 1));
		// GetUserCouponActivity's block pattern spans lines with [\s\S].
		assertEquals("a\nb", RandomUtils.getMatch("x【【【a\nb】】】y", "[\\s\\S]*【【【([\\s\\S]*?)】】】", 1));
		// A tag missing from an item leaves "" (TitlePageInfo), also for a null input.
		assertEquals("", RandomUtils.getMatch("<name>n</name>", "<title>(.*?)</title>", 1));
		assertEquals("", RandomUtils.getMatch(null, "a", 0));
		// An optional group that took part in no match is also "".
		assertEquals("", RandomUtils.getMatch("ab", "a(x)?b", 1));
	}

	@Test
	public void matchAllKeepsEveryMatchInOrder() {
		String xml = "<item>one</item>\n<item>two\nlines</item><item>three</item>";
		assertEquals(Arrays.asList("one", "two\nlines", "three"), RandomUtils.matchAll(xml, "<item>([\\s\\S]*?)</item>", 1));
		// No match gives an empty list, not null.
		assertEquals(Collections.emptyList(), RandomUtils.matchAll("no items", "<item>(.*?)</item>", 1));
	}

	@Test
	public void encodedFileNamesAreSafeAndDecodeToTheirFourOrThreeParts() {
		// ShowPictureActivity's saved name, with free text in the title; ImageSaver adds ".png".
		String name = "PS_20240101_120000$我的/设计 1?$640*480$";
		String encoded = RandomUtils.encodeFileName(name);
		// Only letters, digits, "_" and "-" remain, so "$", "/", "?", "*" and spaces cannot break
		// a path.
		assertTrue(encoded, encoded.matches("[A-Za-z0-9_-]+"));
		String decoded = RandomUtils.decodeFileName(encoded + ".png");
		// decodeFileName accepts the name with its extension still attached and keeps the
		// extension.
		assertEquals(name + ".png", decoded);
		// StorageInfo needs exactly four parts: name, title, size and the suffix.
		String[] parts = decoded.split("\\$");
		assertEquals(Arrays.asList("PS_20240101_120000", "我的/设计 1?", "640*480", ".png"), Arrays.asList(parts));

		// A favourite's name$imageUrl$W*H comes back whole.
		String favourite = "name$http://host/a.png$300*200";
		assertEquals(favourite, RandomUtils.decodeFileName(RandomUtils.encodeFileName(favourite)));
		// A name encodeFileName did not make gives "", which splits into one part and is skipped.
		assertEquals("", RandomUtils.decodeFileName("IMG_0001!.jpg"));
	}

	@Test
	public void namesAndFontValues() {
		// getBaseName drops both the folder and the extension, and leaves a bare name unchanged.
		assertEquals("Hei", RandomUtils.getBaseName("fonts/Hei.ttf"));
		assertEquals("Hei", RandomUtils.getBaseName("Hei"));
		// toFileName drops only the folder.
		assertEquals("c.png", RandomUtils.toFileName("/a/b/c.png"));
		// The literal text "null" counts as no value; other values are trimmed.
		assertEquals("", RandomUtils.parseFont("null"));
		assertEquals("Hei.ttf", RandomUtils.parseFont(" Hei.ttf "));
		assertEquals("", RandomUtils.parseAppend("null"));
		assertEquals("%s号", RandomUtils.parseAppend("%s号"));

		String random = RandomUtils.randomString(8);
		assertTrue(random, random.matches("[A-Za-z0-9]{8}"));

		assertTrue(RandomUtils.isEnglishOnly("Tom"));
		assertFalse(RandomUtils.isEnglishOnly("Tom1"));
		assertFalse(RandomUtils.isEnglishOnly("汤姆"));
		// Only letters qualify, and the empty string is not English-only.
		assertFalse(RandomUtils.isEnglishOnly(""));

		List<String> fonts = new ArrayList<>(Arrays.asList("a.ttf", "b.ttf", "a.ttf", "c.ttf", "b.ttf"));
		RandomUtils.removeDuplicates(fonts);
		// Duplicates are removed in place, keeping each value's first position.
		assertEquals(Arrays.asList("a.ttf", "b.ttf", "c.ttf"), fonts);
	}

	@Test
	public void timesAndTheHiddenStrings() {
		// 23:59:59 to 00:10:00 the next day is 10 minutes 1 second, so 601 s = 601000 ms.
		assertEquals(601000L, RandomUtils.dateDiffMillis("2018-06-11 00:10:00", "2018-06-10 23:59:59"));
		// An unparseable date gives 0 instead of throwing.
		assertEquals(0L, RandomUtils.dateDiffMillis("now", "2018-06-10 23:59:59"));
		assertTrue(RandomUtils.currentTime("yyyyMMdd_HHmmss").matches("\\d{8}_\\d{6}"));
		assertTrue(RandomUtils.getWeekday().startsWith("星期"));
		// Both "\n" and "\r\n" become one "<br>".
		assertEquals("a<br>b<br>c", RandomUtils.formatHtml("a\nb\r\nc"));
		// No decoder: the hidden text comes back as given, so it never equals a real signature.
		assertEquals("3f9a", RandomUtils.decrypt("3f9a", "key"));
		// Form encoding: UTF-8 bytes are percent-escaped and the space becomes "+".
		assertEquals("%E5%BC%A0+san", RandomUtils.urlEncode("张 san"));
	}

	@Test
	public void packageFactsForTheUpdateAndSignatureChecks() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// These values come from the manifest's meta-data entries.
		assertEquals("official", RandomUtils.getMetaData(context, "UMENG_CHANNEL"));
		assertEquals(1, RandomUtils.getMetaDataInt(context, "APP_VERSION_NUMBER"));
		assertNull(RandomUtils.getMetaData(context, "NO_SUCH_KEY"));
		// A package that is not installed gives version code 0.
		assertEquals(0, RandomUtils.getVersionCode(context, "com.example.absent"));

		// The unsigned build has no signature; a signed package gives the certificate's hex MD5.
		assertEquals("", SignatureUtils.getSignature(context));
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
		// installPackage replaces the package info, so the next getSignature reads the
		// one-signature array set above.
		shadowOf(context.getPackageManager()).installPackage(info);
		assertEquals("5289df737df57326fcdd22597afb1fac", SignatureUtils.getSignature(context));
	}
}
