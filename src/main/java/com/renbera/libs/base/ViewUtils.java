/*
 * Finds child views by id once per root and answers later lookups from a SparseArray.
 */
package com.renbera.libs.base;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {

	// looked-up child views are cached in the root view's tag
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View root, int id) {
		// The root's tag must be unused or hold this cache; a null findViewById result is stored,
		// but it reads back as null and is searched again.
		SparseArray<View> cache = (SparseArray<View>) root.getTag();
		if (cache == null) {
			cache = new SparseArray<>();
			root.setTag(cache);
		}

		View result = cache.get(id);
		if (result == null) {
			result = root.findViewById(id);
			cache.put(id, result);
		}

		return (T) result;
	}
}
