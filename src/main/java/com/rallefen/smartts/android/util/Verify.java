/*
 * Validates user input: mobile numbers by pattern, single chars against emoji-related ranges, and
 * 18-character identity numbers by a weighted check character.
 */
package com.rallefen.smartts.android.util;

/**
 * 输入校验
 */
public class Verify {
    /**
     * One weight for each of the 17 leading digits, paired by index in the sum below.
     */
    private static final int[] IDENTITY_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String IDENTITY_CHECK_CODES = "10X98765432";

    /**
     * 11位手机号码
     */
    public static boolean isCorrectPhone(String phone) {
        // A 1, then a digit from 3 to 9, then nine digits, 11 in all. matches() requires the whole
        // string to fit.
        return phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 是否为表情符号（是则返回true）
     */
    public static boolean isEmojiCharacter(char c) {
        // Any surrogate counts, so every char of a supplementary code point is flagged, along with
        // the listed ranges and single code points.
        return Character.isSurrogate(c)
                || (c >= 0x2190 && c <= 0x21FF)
                || (c >= 0x2300 && c <= 0x23FF)
                || (c >= 0x2460 && c <= 0x27BF)
                || (c >= 0x2900 && c <= 0x297F)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0x3297 && c <= 0x3299)
                || c == 0x200D || c == 0x20E3 || c == 0xFE0F || c == 0x00A9 || c == 0x00AE;
    }

    /**
     * 18位身份证号码，最后一位校验码正确（x与X相同）
     */
    public static boolean isCorrectIdentity(String identity) {
        // Fixes the length at 18 and makes the first 17 chars digits, so charAt minus '0' below is
        // always 0 to 9.
        if (!identity.matches("\\d{17}[\\dxX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (identity.charAt(i) - '0') * IDENTITY_WEIGHTS[i];
        }
        // The sum mod 11 indexes the check string. For example, a sum of 24 gives index 2, 'X';
        // uppercasing lets a trailing x pass too.
        return IDENTITY_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(identity.charAt(17));
    }
}
