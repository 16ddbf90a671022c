/*
 * Defines the short JSON keys that rich-text payloads use, plus three lookup tables built at class
 * load. KEY_NAME_MAP maps a short key to a long lowercase name. DIGIT_GLYPHS and LETTER_GLYPHS map
 * single characters to single-character replacement strings. Every field is public, static and
 * non-final, so any code can reassign or mutate them. Each static block runs once, in textual
 * order after the field initializers above it, so the tables hold the key values as they were at
 * class initialization.
 */
package com.dianping.richtext;

import java.util.HashMap;

public class RichTextKey {

    // json key

    public static String ALIGNMENT_KEY = "al";
    /**
     * The short keys are what JSON payloads carry. RichTextPicassoUtils passes them to
     * RichTextUtils getters to read alignment, spacing, colors, corners, borders and padding.
     */
    public static String VERTICAL_ALIGNMENT_KEY="va";
    public static String LINE_SPACING_KEY = "ls";
    public static String RICH_TEXT_LIST_KEY = "rl";
    public static String LABEL_COLOR_KEY = "lc";
    public static String START_COLOR_KEY = "sc";
    public static String END_COLOR_KEY = "ec";
    public static String GRADIENT_ORIENTATION_KEY = "go";
    public static String CORNER_RADIUS_KEY = "cr";
    public static String RECT_CORNER_KEY = "rc";
    public static String BORDER_COLOR_KEY = "bc";
    public static String BORDER_WIDTH_KEY = "bw";
    public static String FIRST_LINE_INDENT_KEY = "fhi";
    public static String PADDING_KEY = "pd";
    public static String PADDING_TOP_KEY = "pdt";
    public static String PADDING_RIGHT_KEY = "pdr";
    public static String PADDING_BOTTOM_KEY = "pdb";
    public static String PADDING_LEFT_KEY = "pdl";
    /**
     * TEXT_PAINT_KEY and the keys from HEIGHT_KEY to LANGUAGE_KEY have no entry in KEY_NAME_MAP,
     * so a get on them returns null.
     */
    public static String TEXT_PAINT_KEY = "tp";
    public static String TEXT_KEY = "te";
    public static String TEXT_STYLE_KEY = "tst";
    public static String KERNING_KEY = "ke";
    public static String BACKGROUND_COLOR_KEY = "bgc";
    public static String TEXT_COLOR_KEY = "tc";
    public static String STRIKETHROUGH_KEY = "st";
    public static String UNDERLINE_KEY = "ul";
    public static String TEXT_SIZE_KEY = "ts";
    public static String FONT_NAME_KEY = "fn";
    public static String HEIGHT_KEY = "h";
    public static String WIDTH_KEY = "w";
    public static String UNIT_KEY = "u";
    public static String INDENT_KEY = "in";
    public static String LINK_KEY = "lk";
    public static String LANGUAGE_KEY = "la";

    // json key ---> json key name

    public static HashMap<String, String> KEY_NAME_MAP = new HashMap<>();

    static {
        // Built from the key fields' values at class load. Reassigning a key field later does not
        // update this map, so a lookup under the new value returns null. There are 27 entries, one
        // per put below.
        KEY_NAME_MAP.put(ALIGNMENT_KEY, "alignment");
        KEY_NAME_MAP.put(VERTICAL_ALIGNMENT_KEY,"verticalalignment");
        KEY_NAME_MAP.put(LINE_SPACING_KEY, "linespacing");
        KEY_NAME_MAP.put(RICH_TEXT_LIST_KEY, "richtextlist");
        KEY_NAME_MAP.put(LABEL_COLOR_KEY, "labelcolor");
        KEY_NAME_MAP.put(START_COLOR_KEY, "startcolor");
        KEY_NAME_MAP.put(END_COLOR_KEY, "endcolor");
        KEY_NAME_MAP.put(GRADIENT_ORIENTATION_KEY, "gradientorientation");
        KEY_NAME_MAP.put(CORNER_RADIUS_KEY, "cornerradius");
        KEY_NAME_MAP.put(RECT_CORNER_KEY, "rectcorner");
        KEY_NAME_MAP.put(BORDER_COLOR_KEY, "bordercolor");
        KEY_NAME_MAP.put(BORDER_WIDTH_KEY, "borderwidth");
        KEY_NAME_MAP.put(FIRST_LINE_INDENT_KEY, "firstlineheadindent");
        KEY_NAME_MAP.put(PADDING_KEY, "padding");
        KEY_NAME_MAP.put(PADDING_TOP_KEY, "paddingtop");
        KEY_NAME_MAP.put(PADDING_RIGHT_KEY, "paddingright");
        KEY_NAME_MAP.put(PADDING_BOTTOM_KEY, "paddingbottom");
        KEY_NAME_MAP.put(PADDING_LEFT_KEY, "paddingleft");
        KEY_NAME_MAP.put(TEXT_KEY, "text");
        KEY_NAME_MAP.put(TEXT_STYLE_KEY, "textstyle");
        KEY_NAME_MAP.put(KERNING_KEY, "kerning");
        KEY_NAME_MAP.put(BACKGROUND_COLOR_KEY, "backgroundcolor");
        KEY_NAME_MAP.put(TEXT_COLOR_KEY, "textcolor");
        KEY_NAME_MAP.put(STRIKETHROUGH_KEY, "strikethrough");
        KEY_NAME_MAP.put(UNDERLINE_KEY, "underline");
        KEY_NAME_MAP.put(TEXT_SIZE_KEY, "textsize");
        KEY_NAME_MAP.put(FONT_NAME_KEY, "fontname");
    }

    // iconfont

    public static HashMap<String, String> DIGIT_GLYPHS = new HashMap<>();

    static {
        // Eleven entries: the ten digit strings plus "." as a separate key. Any other character,
        // including a comma or a minus sign, has no entry.
        DIGIT_GLYPHS.put("0", "\ue90e");
        DIGIT_GLYPHS.put("1", "\ue90f");
        DIGIT_GLYPHS.put("2", "\ue910");
        DIGIT_GLYPHS.put("3", "\ue911");
        DIGIT_GLYPHS.put("4", "\ue912");
        DIGIT_GLYPHS.put("5", "\ue913");
        DIGIT_GLYPHS.put("6", "\ue914");
        DIGIT_GLYPHS.put("7", "\ue915");
        DIGIT_GLYPHS.put("8", "\ue916");
        DIGIT_GLYPHS.put("9", "\ue917");
        DIGIT_GLYPHS.put(".", "\ue918");
    }

    /**
     * Keys are only the 26 uppercase letters. A lowercase lookup returns null, so callers must
     * uppercase first to get a match.
     */
    public static HashMap<String, String> LETTER_GLYPHS = new HashMap<>();

    static {
        LETTER_GLYPHS.put("A", "\ue938");
        LETTER_GLYPHS.put("B", "\ue939");
        LETTER_GLYPHS.put("C", "\ue93a");
        LETTER_GLYPHS.put("D", "\ue93b");
        LETTER_GLYPHS.put("E", "\ue93c");
        LETTER_GLYPHS.put("F", "\ue93d");
        LETTER_GLYPHS.put("G", "\ue93e");
        LETTER_GLYPHS.put("H", "\ue93f");
        LETTER_GLYPHS.put("I", "\ue940");
        LETTER_GLYPHS.put("J", "\ue941");
        LETTER_GLYPHS.put("K", "\ue942");
        LETTER_GLYPHS.put("L", "\ue943");
        LETTER_GLYPHS.put("M", "\ue944");
        LETTER_GLYPHS.put("N", "\ue945");
        LETTER_GLYPHS.put("O", "\ue92e");
        LETTER_GLYPHS.put("P", "\ue92f");
        LETTER_GLYPHS.put("Q", "\ue946");
        LETTER_GLYPHS.put("R", "\ue947");
        LETTER_GLYPHS.put("S", "\ue948");
        LETTER_GLYPHS.put("T", "\ue932");
        LETTER_GLYPHS.put("U", "\ue949");
        LETTER_GLYPHS.put("V", "\ue94a");
        LETTER_GLYPHS.put("W", "\ue94b");
        LETTER_GLYPHS.put("X", "\ue94c");
        LETTER_GLYPHS.put("Y", "\ue94d");
        LETTER_GLYPHS.put("Z", "\ue94e");
    }

}
