/*
 * Formats strings supplied by callers as grouped numbers, money, Chinese amounts, shifted dates
 * and random values. Each numeric method parses its input with Double.parseDouble or
 * Integer.parseInt, so text that is not a number throws NumberFormatException. The date and time
 * methods shift the current moment by a count read from a string, and they read an empty string as
 * 0.
 */
package com.aldenex.smartps.util;

import com.renbera.libs.RandomUtils;
import com.aldenex.smartps.javabeans.MathInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class Formatter {
    public static String formatThousands(String value) {
        // Keeps no decimals. "1234567.8" gives "1,234,568", rounded with DecimalFormat's default
        // half-even mode.
        DecimalFormat df = new DecimalFormat(",###");
        return df.format(Double.parseDouble(value));
    }

    public static String formatTwoDecimals(String value) {
        // "0.5" gives ".50", because # leaves out a zero integer part.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(Double.parseDouble(value));
    }

    public static String formatMoney(String inputMoney) {
        // "1234.5" gives "1,234.50", and "0.5" gives "0.50", thanks to the 0 before the point.
        DecimalFormat df = new DecimalFormat(",##0.00");
        return df.format(Double.parseDouble(inputMoney));
    }

    public static String formatChineseMoney(String inputMoney) {
        return ChineseMoney.toChineseAmount(Double.parseDouble(inputMoney));
    }

    public static String formatDateAfterDays(String format, String interval) {
        if (interval.length() == 0) interval = "0";
        // The pattern is applied in the default locale, so month and day names follow the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, Integer.parseInt(interval));
        return sdf.format(cal.getTime());
    }

    public static String formatDateBeforeDays(String format, String interval) {
        if (interval.length() == 0) interval = "0";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // The count is negated here, so a negative interval moves the date forward instead.
        cal.add(Calendar.DATE, -Integer.parseInt(interval));
        return sdf.format(cal.getTime());
    }

    public static String formatTimeAfterSeconds(String format, String interval) {
        if (interval.length() == 0) interval = "0";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, Integer.parseInt(interval));
        return sdf.format(cal.getTime());
    }

    public static String formatTimeBeforeSeconds(String format, String interval) {
        if (interval.length() == 0) interval = "0";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, -Integer.parseInt(interval));
        return sdf.format(cal.getTime());
    }

    public static MathInfo parseMathInfo(String parserInfo, String mathSign) {
        MathInfo mathInfo = new MathInfo();
        // mathSign goes into the regex unescaped, so characters such as + or * in it act as regex
        // syntax; the lazy group takes text up to the first closing parenthesis.
        mathInfo.re = mathSign + "\\((.*?)\\)";
        mathInfo.func = RandomUtils.getMatch(parserInfo, mathInfo.re, 1);
        // Returns null when the captured text inside the parentheses is empty.
        if (mathInfo.func.length() == 0) {
            return null;
        } else {
            return mathInfo;
        }
    }

    public static String randomInRange(String parserParam) {
        // Expects "from-to". Because the split is on -, negative bounds cannot be written.
        String[] nums = parserParam.split("-");
        int from = Integer.parseInt(nums[0]);
        int to = Integer.parseInt(nums[1]);
        Random r = new Random();
        // The upper bound is excluded: "3-7" gives a value from 3 to 6. to must be greater than
        // from, or nextInt throws IllegalArgumentException.
        int num = r.nextInt(to - from) + from;
        return String.valueOf(num);
    }
}
