/*
 * Turns a double amount into the uppercase Chinese financial wording. The amount is scaled to
 * whole cents, and digits are then taken from the lowest position upward. Each digit is prepended
 * together with its unit from units, so the string grows from right to left. Runs of zeros
 * collapse to a single 零, and the section units 元, 万, 亿 and 兆 are written only under the
 * conditions checked in the loop. A 负 prefix and an 整 suffix are added last.
 */
package com.aldenex.smartps.util;

import java.math.BigDecimal;

public class ChineseMoney {
    // 货币大写形式（壹、贰、叁）
    private static final String[] digits = {"零", "壹", "贰", "叁", "肆", "伍", "陆",
            "柒", "捌", "玖"};
    // 货币单位
    private static final String[] units = {"分", "角", "元", "拾", "佰", "仟", "万",
            "拾", "佰", "仟", "亿", "拾", "佰", "仟",
            "兆", "拾", "佰", "仟"};

    /**
     * Cents are rounded half-up. Example: 1005.3 gives
     * "壹仟零伍元叁角", without "整" because the cents are not 00.
     */
    public static String toChineseAmount(double money) {
        // 初始化
        BigDecimal numOfMoney = new BigDecimal(money);
        StringBuffer sb = new StringBuffer();
        int signum = numOfMoney.signum();

        // 零元整的情况
        if (signum == 0) {
            // A zero amount gets this fixed text and skips the digit loop entirely.
            return ChineseMoney.digits[0] + ChineseMoney.units[2] + "整";
        }

        // 这里 * 100 取到的结果，已经四舍五入了
        long number = numOfMoney.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).abs().longValue();
        // 得到小数点后两位值  如0.02 ，0.1，0.25
        long scale = number % 100;
        // numIndex is the units index of the digit now at the bottom of number: 0 for 分, 1 for 角,
        // 2 for 元, 6 for 万, 10 for 亿 and 14 for 兆.
        int numUnit = 0;
        int numIndex = 0;
        // getZero is true right after a zero digit or trimmed cents, so a following zero adds no
        // second 零; this is how runs of zeros collapse.
        boolean getZero = false;
        // 判断最后两位数，一共有四中情况：00 = 0, 01 = 1, 10, 11
        if (!(scale > 0)) {
            numIndex = 2;
            number = number / 100;
            getZero = true;
        }
        // Cents such as 50 drop only the zero 分 digit, so 0.5 becomes number 5 at numIndex 1 and
        // yields 伍角.
        if ((scale > 0) && (!(scale % 10 > 0))) {
            numIndex = 1;
            number = number / 10;
            getZero = true;
        }
        // zeroSize counts the consecutive zero digits just passed and is reset by every non-zero
        // digit.
        int zeroSize = 0;
        while (true) {
            if (number <= 0) {
                break;
            }
            // 每次获取到最后一个数  56 -> 6
            numUnit = (int) (number % 10);
            if (numUnit > 0) {
                // A 仟万 digit that follows three or more zeros means the 万 below it was skipped, so
                // 万 is added here. Trace of 10000000.00: number 10000000 starts at index 2. At the
                // zero in index 6, number is 1000 and 1000 % 1000 is 0, so no 万 is written. The 1
                // at index 9 then follows seven zeros and gets 万, 仟 and 壹, giving 壹仟万元整.
                if ((numIndex == 9) && (zeroSize >= 3)) {
                    sb.insert(0, ChineseMoney.units[6]);
                }
                // The same rule one section higher: a 仟亿 digit after three zeros adds the 亿 that
                // was skipped.
                if ((numIndex == 13) && (zeroSize >= 3)) {
                    sb.insert(0, ChineseMoney.units[10]);
                }
                sb.insert(0, ChineseMoney.units[numIndex]);
                sb.insert(0, ChineseMoney.digits[numUnit]);
                getZero = false;
                zeroSize = 0;
            } else {
                ++zeroSize;
                if (!(getZero)) {
                    sb.insert(0, ChineseMoney.digits[numUnit]);
                }
                // 元 is written at index 2 whenever integer digits remain, even if the ones digit
                // is zero. In the 100.00 trace this is where 元 comes from, before 壹佰 is prepended.
                if (numIndex == 2) {
                    if (number > 0) {
                        sb.insert(0, ChineseMoney.units[numIndex]);
                    }
                } else if (((numIndex - 2) % 4 == 0) && (number % 1000 > 0)) {
                    sb.insert(0, ChineseMoney.units[numIndex]);
                }
                getZero = true;
            }
            // 让每次移动的范围在0-9上
            number = number / 10;
            ++numIndex;
        }
        // 如果signum == -1，则说明输入的数字为负数，就在最前面追加特殊符号：负
        if (signum == -1) {
            sb.insert(0, "负");
        }
        // 输入的数字小数点后两位为"00"的情况，则要在最后追加特殊字符："整"
        if (!(scale > 0)) {
            sb.append("整");
        }
        return sb.toString();
    }
}
