package com.renbera.libs;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

	public static Intent newIntent(Context context, Class<?> cls) {
		return new Intent(context, cls);
	}
}
