/*
 * Writes and reads string, boolean and int values through VersionStore, checking the defaults for
 * unset keys, that a value survives the round trip, and that a later write replaces the earlier
 * one.
 */
package com.renbera.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VersionStore reads back what it writes, with "", false and 0 for keys never written. */
@RunWith(RobolectricTestRunner.class)
public class LibraryVersionStoreTest {

	@Test
	public void readsWhatItWrites() {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric starts each test with a fresh application, so no key has been written yet.
		assertEquals("", VersionStore.getString(context, "saveName4"));
		assertFalse(VersionStore.getBoolean(context, "all_key"));
		assertEquals(0, VersionStore.getInt(context, "updateIndex"));

		VersionStore.putString(context, "saveName4", "张三");
		VersionStore.putBoolean(context, "all_key", true);
		VersionStore.putInt(context, "updateIndex", 7);
		assertEquals("张三", VersionStore.getString(context, "saveName4"));
		assertTrue(VersionStore.getBoolean(context, "all_key"));
		assertEquals(7, VersionStore.getInt(context, "updateIndex"));

		// A later write replaces the value; other keys stay unset.
		VersionStore.putString(context, "saveName4", "Tom");
		assertEquals("Tom", VersionStore.getString(context, "saveName4"));
		assertFalse(VersionStore.getBoolean(context, "COUPON1"));
	}
}
