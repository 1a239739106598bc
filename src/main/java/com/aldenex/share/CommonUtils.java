/*
 * Static helpers shared by the analytics and share code: installed-app checks, random text,
 * whole-file reads and writes, a system share chooser, the debuggable flag, manifest meta-data and
 * a formatted clock. The methods keep no state between calls. File and package failures are caught
 * and turned into defaults such as -1 or an empty string.
 */
package com.aldenex.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CommonUtils {
	public static String HEX_DIGITS = "0123456789ABCDEF";
    private static boolean enabled = true;

	/**
	 * Returns -1 when the package isn't installed; MediaAdapter uses that value to hide platforms
	 * whose app is missing.
	 */
	public static int getAppVersionCode(Context ctx, String appPkgName) {
		PackageManager pm = ctx.getPackageManager();
		int appVersionCode = -1;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(appPkgName,
					PackageManager.GET_META_DATA);
			appVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: keep -1
		}
		return appVersionCode;
	}

	public static String randomString(int length) {
		Random random = new Random();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < length; i++) {
			String m;
			// Each character comes from one of three equally likely groups: uppercase, lowercase
			// or a digit.
			switch (random.nextInt(3)) {
				case 0:
					// Math.round of a value in 0..25 gives an offset of 0..25, so 65 plus it spans
					// 'A'..'Z'; e.g. 0.5 * 25 = 12.5 rounds to 13, giving 'N'.
					m = String.valueOf((char) (65 + Math.round(Math.random() * 25)));
					break;
				case 1:
					m = String.valueOf((char) (97 + Math.round(Math.random() * 25)));
					break;
				case 2:
					m = String.valueOf(new Random().nextInt(10));
					break;
				default:
					m = "";
			}
			s.append(m);
		}
		return s.toString();
	}

	public static String readFile(final String filePath) {
		// Stays empty when the path is not a regular file or reading fails, so callers get ""
		// rather than null.
		String s = "";
		try {
			final File f = new File(filePath);
			if (f.isFile()) {
				FileInputStream fs = new FileInputStream(f);
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int n = -1;
				while ((n = fs.read(buffer)) != -1) {
					bos.write(buffer, 0, n);
				}
				byte[] output = bos.toByteArray();
				// Decoded with the platform's default charset, the same one writeFile's getBytes
				// uses.
				s = new String(output);
				fs.close();
				bos.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static void shareText(Context context, String title, String subject, String body, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				// The authority is the package name plus ".fileprovider", so the manifest's
				// FileProvider must be declared with that authority.
				Uri u = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra("Kdescription", body);
		// NEW_TASK lets a non-Activity context start the chooser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void writeFile(String fileName, String content) {
		try {
			File file = new File(fileName);
			File dir = file.getParentFile();
			// Parent folders are created first so a path inside a new folder can be written.
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			file.createNewFile();
			// Opened without append, so any earlier content is replaced.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public static boolean isDebuggable(Context context)
    {
        boolean debuggable = false;

        try
        {
            // Tests the FLAG_DEBUGGABLE bit of the app's own flags; any exception leaves the
            // result false.
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return debuggable;
    }

	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String formatNow(String format) {
		// A new formatter on each call, since SimpleDateFormat instances are not thread-safe to
		// share.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());

		return simpleDateFormat.format(new Date());
	}
}
