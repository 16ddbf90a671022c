/*
 * Static string helpers used across the app: null-aware comparison and joining, masking and
 * padding, regex-based format checks, character-class tests built on isChineseChar and isLetters,
 * MD5 hex digests and GZIP compression. The only shared state is the DecimalFormat used by
 * formatDecimal. Many methods treat null and empty input alike through TextUtils. The regex checks
 * and several others call methods on their argument directly, so they need a non-null string.
 */
package com.dianping.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class StringUtils {
    /**
     * Prints at most two fraction digits and drops trailing zeros, so 3.10 becomes "3.1" and 2.0
     * becomes "2".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public StringUtils() {
        super();
    }

    public static boolean equalsCaseSensitive(String s1, String s2) {
        return StringUtils.equalsMaybeIgnoreCase(s1, s2, false);
    }

    /**
     * Two nulls count as equal through TextUtils.equals, and a single null is never equal. When
     * ignoring case, both sides are upper-cased in the default locale before comparing, so "abc"
     * matches "ABC".
     */
    public static boolean equalsMaybeIgnoreCase(String s1, String s2, boolean ignoreCases) {
        boolean equal = true;
        if (TextUtils.equals(s1, s2)) {
            return equal;
        }
        if (!ignoreCases || s1 == null || s2 == null) {
            return false;
        }
        if (!TextUtils.equals(s1.toUpperCase(), s2.toUpperCase())) {
            equal = false;
        }
        return equal;
    }

    public static String formatDecimal(double value) {
        return decimalFormat.format(value);
    }

    public static String getYenSymbol() {
        return "\u00a5";
    }

    public static void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty strings sort before any non-empty one and equal each other. The comparator is
     * consulted only when both strings are non-empty.
     */
    public static int compareNullSafe(Comparator<Object> comparator, String s1, String s2) {
        int ret;
        if (TextUtils.isEmpty(s1)) {
            if (TextUtils.isEmpty(s2)) {
                ret = 0;
            } else {
                ret = -1;
            }
        } else if (TextUtils.isEmpty(s2)) {
            ret = 1;
        } else {
            ret = comparator.compare(s1, s2);
        }
        return ret;
    }

    /**
     * Keeps remainBefore leading and remainAfter trailing characters and replaces each middle
     * character with one copy of replacement. For example, (3, 4, "13812345678", "*") gives
     * replacementLength 4 and "138****5678". If the kept parts cover the whole text, it is
     * returned unchanged.
     */
    public static String replaceMiddle(int remainBefore, int remainAfter, String text, String replacement) {
        int replacementLength = text.length() - remainBefore - remainAfter;
        if (replacementLength > 0) {
            String head = text.substring(0, remainBefore);
            String tail = text.substring(remainBefore + replacementLength);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < replacementLength; i++) {
                builder.append(replacement);
            }
            return head + builder.toString() + tail;
        }
        return text;
    }

    public static String md5(String text) {
        try {
            if (text != null) {
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                messagedigest.update(text.getBytes());
                // BigInteger drops leading zero digits, so the loop left-pads the lower-case hex
                // to the full 32 characters. Bytes come from the platform default charset. Null
                // input returns null, and any failure returns "".
                String result = new BigInteger(1, messagedigest.digest()).toString(16);
                while (result.length() < 32) {
                    result = "0" + result;
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return text;
    }

    /**
     * Prefixes zeros until the text is base characters long, so ("7", 3) gives "007". Text already
     * longer than base comes back as is because the loop runs zero times. Null or empty gives "".
     */
    public static String padLeftZeros(String text, int base) {
        String result;
        if (TextUtils.isEmpty(text)) {
            result = "";
        } else {
            int length = text.length();
            if (length != base) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < base - length; i++) {
                    builder.append("0");
                }
                result = builder.append(text).toString();
            } else {
                result = text;
            }
        }
        return result;
    }

    /**
     * Removes every occurrence of the label followed by a full-width or an ASCII colon, so
     * original "Tel:123" with label "Tel" gives "123". Null or empty original gives "".
     */
    public static String removeLabel(String original, String replacement) {
        String result = "";
        if (!TextUtils.isEmpty(original)) {
            result = original.replace(replacement + "：", "").replace(replacement + ":", "");
        }
        return result;
    }

    /**
     * Splits input into chunks of base characters joined by separator, with a space standing in
     * for an empty separator. For "123456789" with base 4, number is 3 and the result is "1234
     * 5678 9". The last chunk takes the remainder, so no separator trails. Only "" maps to "", and
     * a base of zero or less returns input unchanged.
     */
    public static String insertSeparator(String input, String separator, int base) {
        String result;
        if (TextUtils.equals("", input)) {
            result = "";
        } else if (base <= 0) {
            result = input;
        } else {
            String separatorCopy = separator;
            if (TextUtils.equals("", separator)) {
                separatorCopy = " ";
            }
            StringBuilder builder = new StringBuilder();
            int length = input.length();
            int number;
            if (length % base > 0) {
                number = (length / base) + 1;
            } else {
                number = length / base;
            }
            for (int i = 0; i < number; i++) {
                if (i == number - 1) {
                    builder.append(input.substring(i * base));
                } else {
                    builder.append(input.substring(i * base, (i * base) + base));
                    builder.append(separatorCopy);
                }
            }
            result = builder.toString();
        }
        return result;
    }

    public static String joinLines(List<String> configList) {
        String result;
        if (!isEmptyCollection(configList)) {
            StringBuilder builder = new StringBuilder();
            // The flag stays false until the first element is written, so newlines go only between
            // elements. A null or empty list gives null.
            boolean first = false;
            for (String s : configList) {
                if (first) {
                    builder.append("\n");
                } else {
                    first = true;
                }
                builder.append(s);
            }
            result = builder.toString();
        } else {
            result = null;
        }
        return result;
    }

    public static String joinSet(Set<String> array, char separator) {
        String result;
        if (array == null || array.size() == 0) {
            result = null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (String s : array) {
                builder.append(s);
                builder.append(separator);
            }
            // A separator follows every element, so cutting the last character removes the
            // trailing one: {"a","b"} with ',' gives "a,b" in the set's iteration order. Null or
            // empty input gives null.
            result = builder.substring(0, builder.length() - 1);
        }
        return result;
    }

    public static String joinArray(String[] array, char separator) {
        String result;
        if (array == null || array.length == 0) {
            result = null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (String s : array) {
                builder.append(s);
                builder.append(separator);
            }
            result = builder.substring(0, builder.length() - 1);
        }
        return result;
    }

    public static Set<String> splitToSet(String string, char separator) {
        Set<String> result;
        if (TextUtils.isEmpty(string)) {
            result = null;
        } else {
            result = new HashSet<>();
            // The separator is passed to String.split as a regular expression, so a metacharacter
            // such as '.' or '|' is not matched literally. Duplicates collapse in the HashSet.
            result.addAll(Arrays.asList(string.split(String.valueOf(separator))));
        }
        return result;
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        boolean result;
        if (collection == null) {
            result = true;
        } else {
            result = collection.isEmpty();
        }
        return result;
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static String[] unionArrays(String[] first, String[] second) {
        Set<String> set = new HashSet<>();
        if (first != null) {
            set.addAll(Arrays.asList(first));
        }
        if (second != null) {
            set.addAll(Arrays.asList(second));
        }
        return set.toArray(new String[set.size()]);
    }

    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // CJK ideographs, general punctuation, CJK symbols and half- and full-width forms all
        // count, so punctuation and full-width Latin letters pass too.
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || block == Character.UnicodeBlock.GENERAL_PUNCTUATION || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    public static String removeHtmlTags(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // The lazy ".+?" ends each match at the first ">", so "<b>hi</b>" becomes "hi".
        return Pattern.compile("<.+?>").matcher(html).replaceAll("");
    }

    public static boolean isPhoneNumber(String phoneNo) {
        // Uses find, so the string passes if any part of it matches, for example a run of 7 or 8
        // digits.
        if (Pattern.compile("((\\d{4}|\\d{3})?-?(\\d{7,8})(-\\d{1,2})?(\\d{1,2})?)|((\\d{4}|\\d{3})-(\\d{4}|\\d{3})-(\\d{4}|\\d{3}))").matcher(phoneNo).find()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMobileNumber(String phoneNo) {
        // Length 11 together with an 11-digit match means every character is a digit.
        if (phoneNo.length() == 11 && Pattern.compile("(\\d{11})").matcher(phoneNo).find()) {
            return true;
        } else {
            return false;
        }
    }

    public static String trimTrailingZeros(String text) {
        // Runs only when a dot appears after the first character. Trailing zeros are stripped and
        // then a dangling dot, so "12.500" gives "12.5" and "3.00" gives "3".
        if (text.indexOf(".") > 0) {
            return text.replaceAll("0+?$", "").replaceAll("[.]$", "");
        }
        return text;
    }

    public static String maskPhoneNumber(String phoneNo) {
        // Keeps the first three and last four digits of the match and replaces everything between
        // them with four asterisks, so "13812345678" becomes "138****5678".
        return phoneNo.replaceAll("(\\d{3})([^<>]*)(\\d{4})", "$1****$3");
    }

    public static boolean isAllChinese(String string) {
        char[] chars = string.toCharArray();
        int i = 0;
        for (char c : chars) {
            if (StringUtils.isChineseChar(c)) {
                i += 1;
            }
        }
        // An empty string passes, since zero matches equals zero characters.
        if (i == chars.length) {
            return true;
        }
        return false;
    }

    public static boolean isChineseOrLetters(String string) {
        boolean match = true;
        char[] array = string.toCharArray();
        for (char char1 : array) {
            if (!isChineseChar(char1) && !isLetters(String.valueOf(char1))) {
                match = false;
                break;
            }
        }
        return match;
    }

    public static boolean isLetters(String s) {
        // matches() needs the whole string to fit, and "*" allows zero characters, so "" passes.
        // isAlphanumeric and isDigits follow the same rule.
        if (Pattern.compile("[a-zA-Z]*").matcher(s).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAlphanumeric(String s) {
        if (Pattern.compile("[0-9a-zA-Z]*").matcher(s).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDigits(String s) {
        if (Pattern.compile("[0-9]*").matcher(s).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPassword(String s) {
        // With matches(), the whole string must be 8 to 10 ASCII letters or digits.
        if (Pattern.compile("^[A-Za-z0-9]{8,10}").matcher(s).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmail(String email) {
        // The local part is alphanumeric runs, optionally joined by '-', '|' or '.', and must end
        // in an alphanumeric. The domain needs at least one dotted label and a final label of two
        // or more letters.
        if (Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$").matcher(email).find()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNotGenderWord(String word) {
        return !TextUtils.isEmpty(word) && !word.equalsIgnoreCase("boy") && !word.equalsIgnoreCase("man") &&
                !word.equalsIgnoreCase("girl") && !word.equalsIgnoreCase("woman") &&
                !word.equalsIgnoreCase("\u7537") && !word.equalsIgnoreCase("\u5973");
    }

    public static boolean isValidUsername(String s) {
        if (s.length() >= 5 && s.length() <= 60 && !isDigits(s)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidName(String s) {
        try {
            // The 30-byte limit is measured in GBK, where a Chinese character takes two bytes, so
            // up to 15 Chinese characters or 30 letters fit. If GBK is unavailable, the exception
            // is printed and the name is accepted.
            if (s.getBytes("GBK").length > 30) {
                return false;
            }
            for (char c : s.toCharArray()) {
                if (!StringUtils.isChineseChar(c) && !StringUtils.isLetters(String.valueOf(c))) {
                    return false;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static byte[] gzipCompress(String s, String charsetName) {
        // Null or empty input yields an empty array, and an empty charset name falls back to
        // UTF-8.
        if (TextUtils.isEmpty(s)) {
            return new byte[0];
        }
        if (TextUtils.isEmpty(charsetName)) {
            charsetName = "UTF-8";
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipStream = null;
        byte[] result;
        try {
            gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(s.getBytes(charsetName));
            gzipStream.flush();
            // The GZIP stream must be closed before toByteArray so its trailer is written. Closing
            // a ByteArrayOutputStream has no effect, so it can still be read.
            gzipStream.close();
            byteStream.close();
            result = byteStream.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            result = new byte[0];
        } finally {
            try {
                byteStream.close();
                if (gzipStream != null) {
                    gzipStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
