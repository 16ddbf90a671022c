/*
 * Turns a TextViewInfo into a RichTextModel. The text is treated as plain text, a JSON object
 * carrying a rich-text list and container attributes, or a JSON array. RichTextUtils turns it into
 * a SpannableStringBuilder. Line spacing, first-line indent, typeface and optional processing are
 * then layered on, and applyImageModes adds side images and truncates to the width and line limit.
 * Truncation measures with a single shared TextPaint taken from a hidden view. Below API 23 it
 * builds a StaticLayout through a reflected constructor cached in static fields. applyRoundedStyle
 * fills a GradientDrawable from color, corner and border keys.
 */
package com.dianping.richtext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;

import com.dianping.richtext.model.ImageMode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichTextPicassoUtils {
    // Cached for creating a StaticLayout through reflection below API 23
    private static Object textDirectionHeuristic;
    /**
     * Filled together with textDirectionHeuristic inside ellipsizeToLines. The lookup reruns
     * whenever either one is null.
     */
    private static Constructor staticLayoutConstructor;

    /**
     * Mutates and returns the passed drawable, or a new one when it is null. A null json returns
     * the drawable untouched.
     */
    public static GradientDrawable applyRoundedStyle(Context context, JSONObject json, GradientDrawable gradientDrawable) {
        if (null == gradientDrawable) {
            gradientDrawable = new GradientDrawable();
        }

        if (null != json) {

            String color = RichTextUtils.getString(json, RichTextKey.LABEL_COLOR_KEY);

            if (!TextUtils.isEmpty(color)) {
                try {
                    // parseColor throws on an unparseable string. The fill then becomes
                    // transparent, not left as it was.
                    gradientDrawable.setColor(Color.parseColor(color));
                } catch (Exception e) {
                    gradientDrawable.setColor(Color.TRANSPARENT);
                }
            }

            float cornerRadius = (float) RichTextUtils.getDouble(json, RichTextKey.CORNER_RADIUS_KEY);
            // A radius of 0 skips setCornerRadius, so a radius already on a passed drawable is
            // kept.
            if (cornerRadius != 0) {
                gradientDrawable.setCornerRadius(RichTextUtils.dip2px(context, cornerRadius));
            }


            String borderColor = RichTextUtils.getString(json, RichTextKey.BORDER_COLOR_KEY);
            float borderWidth = (float) RichTextUtils.getDouble(json, RichTextKey.BORDER_WIDTH_KEY);
            // The stroke is set only when there is a non-empty color and a non-zero width. A bad
            // color is logged and the stroke is skipped.
            if (!RichTextUtils.isEmpty((CharSequence) borderColor) && borderWidth != 0) {
                try {
                    gradientDrawable.setStroke(RichTextUtils.dip2px(context, borderWidth), Color.parseColor(borderColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return gradientDrawable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static SpannableStringBuilder buildTextLayout(Context context, SpannableStringBuilder spannableString, float textSize, Typeface typeface, float maxWidth, float leftMargin, float rightMargin,
                                                  int maxLine, float lineSpaceMultiplier, TextUtils.TruncateAt truncateAt) {
        // Measures with the shared paint from getMeasurePaint, then truncates.
        TextPaint textPaint = getMeasurePaint(context, textSize, typeface);
        return ellipsizeToLines(textPaint, spannableString, maxWidth, leftMargin, rightMargin, maxLine, lineSpaceMultiplier, truncateAt);
    }

    public static SpannableStringBuilder applyImageModes(
            Context context, SpannableStringBuilder spannableString, boolean hasBackgroundAnno,
            ImageMode leftImage, ImageMode rightImage,
            float textSize, Typeface typeface, float viewWidth, int maxLine,
            float lineSpaceMultiplier, TextUtils.TruncateAt truncateAt, int lineHeight, int lineNumber, TextUpdateListener updateListener) {

        // An image of type 2 counts as absent. It reserves no margin and adds no span. Other types
        // reserve their width after dip2px.
        float leftMargin = leftImage != null && leftImage.type != 2 ? RichTextUtils.dip2px(context, leftImage.width) : 0;
        float rightMargin = rightImage != null && rightImage.type != 2 ? RichTextUtils.dip2px(context, rightImage.width) : 0;

        if (leftMargin != 0 || rightMargin != 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (leftImage != null && leftImage.type != 2) {
                builder.append(RichTextUtils.createImageSpan(context, leftImage, lineHeight, lineNumber, updateListener));
                // The leading margin indents the first line by the image width while the text is
                // measured. It is set on the caller's builder and removed afterwards, so the image
                // span prepended above takes its place.
                LeadingMarginSpan.Standard leftMarginSpan = new LeadingMarginSpan.Standard(RichTextUtils.dip2px(context, leftImage.width), 0);
                spannableString.setSpan(leftMarginSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder ellipsizedSpannableString = buildTextLayout(context, spannableString, textSize, typeface, viewWidth, leftMargin, rightMargin, maxLine, lineSpaceMultiplier, truncateAt);
                ellipsizedSpannableString.removeSpan(leftMarginSpan);
                builder.append(ellipsizedSpannableString);
            } else {
                SpannableStringBuilder ellipsizedSpannableString = buildTextLayout(context, spannableString, textSize, typeface, viewWidth, leftMargin, rightMargin, maxLine, lineSpaceMultiplier, truncateAt);
                builder.append(ellipsizedSpannableString);
            }

            if (rightImage != null && rightImage.type != 2) {
                builder.append(RichTextUtils.createImageSpan(context, rightImage, lineHeight, lineNumber, updateListener));
            }

            return builder;
        } else {
            // With no side image, text is truncated only when hasBackgroundAnno is set. Otherwise
            // the input comes back as it is, with no line limit applied.
            if (hasBackgroundAnno) {
                return buildTextLayout(context, spannableString, textSize, typeface, viewWidth, 0, 0, maxLine, lineSpaceMultiplier, truncateAt);
            } else {
                return spannableString;
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static SpannableStringBuilder ellipsizeToLines(TextPaint textPaint, SpannableStringBuilder spannableString, float maxWidth, float leftMargin, float rightMargin,
                                                  int maxLine, float lineSpaceMultiplier, TextUtils.TruncateAt truncateAt) {
        // A maxWidth of 0 or less means unbounded width, and a maxLine of 0 or less means
        // unlimited lines.
        float maxWidthForText = 0;
        StaticLayout staticLayout;
        if (maxWidth > 0) {
            maxWidthForText = maxWidth;
        } else {
            maxWidthForText = Integer.MAX_VALUE;
        }
        if (maxLine <= 0) {
            maxLine = Integer.MAX_VALUE;
        }

        // Single line: the available width is maxWidth minus both margins. For example, 300 - 20 -
        // 30 = 250. A result of any type other than SpannableStringBuilder becomes a bare "…" when
        // the input had text. Empty input falls through to the final return.
        if (maxLine == 1) {
            CharSequence charSequence = TextUtils.ellipsize(spannableString, textPaint, maxWidthForText - leftMargin - rightMargin, truncateAt, false, null);
            if (charSequence instanceof SpannableStringBuilder) {
                return (SpannableStringBuilder) charSequence;
            } else if (!TextUtils.isEmpty(spannableString)) {
                return new SpannableStringBuilder("…");
            }
        } else {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // lineSpaceMultiplier goes in as the added spacing, with a multiplier of 1.
                    staticLayout = StaticLayout.Builder.obtain(spannableString, 0, spannableString.length(), textPaint, (int) Math.ceil(maxWidthForText))
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .setLineSpacing(lineSpaceMultiplier, 1f)
                            .setIncludePad(false)
                            .setBreakStrategy(StaticLayout.BREAK_STRATEGY_HIGH_QUALITY)
                            .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NORMAL)
                            .setMaxLines(maxLine)
                            .setEllipsize(truncateAt)
                            .setEllipsizedWidth((int) Math.ceil(maxWidthForText))
                            .build();
                } else {
                    // 以下反射的方式兼容 API 23 以下

                    if (staticLayoutConstructor == null || textDirectionHeuristic == null) {

                        Class<?> clsTextDirectionHeuristic;
                        // From API 18 the direction types are referenced directly. Older releases
                        // look the same class and FIRSTSTRONG_LTR field up by name.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            clsTextDirectionHeuristic = TextDirectionHeuristic.class;
                            textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                        }else {
                            clsTextDirectionHeuristic = Class.forName("android.text.TextDirectionHeuristic");

                            Class<?> clsTextDirectionHeuristics = Class.forName("android.text.TextDirectionHeuristics");
                            Field field_FIRSTSTRONG_LTR = clsTextDirectionHeuristics.getField("FIRSTSTRONG_LTR");
                            textDirectionHeuristic = field_FIRSTSTRONG_LTR.get(clsTextDirectionHeuristics);
                        }

                       // Resolves the 13-argument constructor: text, start, end, paint, width,
                       // alignment, direction, spacing multiplier, spacing add, includePad,
                       // ellipsize mode, ellipsized width and max lines.
                       staticLayoutConstructor = StaticLayout.class.getConstructor(
                                CharSequence.class,
                                int.class, int.class, TextPaint.class, int.class, Layout.Alignment.class,
                                clsTextDirectionHeuristic, float.class, float.class, boolean.class, TextUtils.TruncateAt.class, int.class,
                                int.class);
                        staticLayoutConstructor.setAccessible(true);

                    }

                    // On this path spacing is fixed at multiplier 1.0 and add 0, so
                    // lineSpaceMultiplier has no effect. The width is truncated by (int), not
                    // rounded up.
                    staticLayout = (StaticLayout) staticLayoutConstructor.newInstance(spannableString,
                            0, spannableString.length(), textPaint, (int) maxWidthForText, Layout.Alignment.ALIGN_NORMAL,
                            textDirectionHeuristic, 1.0f, 0,
                            false, truncateAt, (int) maxWidthForText, maxLine);
                }

                // Fewer lines than maxLine means the text fits, so it is returned unchanged. An
                // equal count still goes through ellipsizing.
                if (maxLine > staticLayout.getLineCount()) {
                    return spannableString;
                } else {
                    float layoutWidth = 0;
                    // Adds up the first maxLine line widths, each capped at maxWidthForText. The
                    // layout's last line counts as a full maxWidthForText. For example, maxLine 2,
                    // a first line of 280 and a width of 300 give 580. The text is then ellipsized
                    // as one line of 580 minus the margins.
                    for (int i = 0; i < maxLine; i++) {

                        float lineWidth = i < (staticLayout.getLineCount() - 1) ? staticLayout.getLineWidth(i) : maxWidthForText;

                        if(lineWidth > maxWidthForText){
                            lineWidth = maxWidthForText;
                        }
                        layoutWidth+=lineWidth;
                    }

                    CharSequence charSequence = TextUtils.ellipsize(spannableString, textPaint, layoutWidth - leftMargin - rightMargin, truncateAt, false, null);
                    if (charSequence instanceof SpannableStringBuilder) {
                        return (SpannableStringBuilder) charSequence;
                    } else if (!TextUtils.isEmpty(spannableString)) {
                        return new SpannableStringBuilder("…");
                    }
                }

            } catch (Exception e) {
                // Any reflection or layout failure is logged, and the input is returned
                // untruncated.
                e.printStackTrace();
            }
        }

        return (SpannableStringBuilder)spannableString;
    }


    /**
     * One shared view, created with the first caller's application context.
     */
    private static BaseRichTextView measureView;

    /**
     * Every call reconfigures and returns the same TextPaint, so a paint obtained earlier changes
     * too. The size is set in dip units, strike and underline are cleared, and the typeface
     * argument goes onto the paint directly.
     */
    public static TextPaint getMeasurePaint(Context context, float fontSize, Typeface typeface) {
        if (measureView == null) {
            measureView = new BaseRichTextView(context.getApplicationContext());
        }
        measureView.setTypeface(null);
        measureView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        measureView.getPaint().setStrikeThruText(false);
        measureView.getPaint().setUnderlineText(false);
        measureView.getPaint().setTypeface(typeface);
        return measureView.getPaint();
    }


    /**
     * Null info or empty text gives a model with an empty SpannableStringBuilder and default
     * fields.
     */
    public static RichTextModel parseTextViewModel(Context context, TextViewInfo info) {
        RichTextModel model = new RichTextModel();

        if (info != null && !RichTextUtils.isEmpty((CharSequence) info.text)) {

            // line spacing
            model.lineSpacing = RichTextUtils.resolveLineSpacing(info.lineSpacing, info.picassoMode);

            // plain text or rich text
            Object str = info.text;
            int verticalAlignment = 0;
            // Text wrapped in braces is parsed as a JSON object. Only when it has
            // RICH_TEXT_LIST_KEY are container attributes read and the content swapped for that
            // list's value. Otherwise the whole object is the content.
            if (info.text.startsWith("{") && info.text.endsWith("}")) {
                try {
                    JSONObject json = new JSONObject(info.text);
                    str = json;
                    if (RichTextUtils.hasKey(json, RichTextKey.RICH_TEXT_LIST_KEY)) {
                        // The drawable from info.background is mutated in place.
                        model.background = applyRoundedStyle(context, json, info.background);
                        verticalAlignment = RichTextUtils.getInt(json, RichTextKey.VERTICAL_ALIGNMENT_KEY);
                        if (RichTextUtils.hasKey(json, RichTextKey.LINE_SPACING_KEY)) {
                            // A JSON line spacing overrides the value set from info.lineSpacing
                            // above.
                            model.lineSpacing = RichTextUtils.resolveLineSpacing((float) RichTextUtils.dip2px(context, (float) RichTextUtils.getDouble(json, RichTextKey.LINE_SPACING_KEY)), info.picassoMode);
                        }
                        if (RichTextUtils.hasKey(json, RichTextKey.ALIGNMENT_KEY)) {
                            int type = RichTextUtils.getInt(json, RichTextKey.ALIGNMENT_KEY);
                            // An alignment code missing from alignmentMap leaves model.alignment
                            // unchanged.
                            if (RichTextUtils.alignmentMap != null && RichTextUtils.alignmentMap.containsKey(type)) {
                                model.alignment = RichTextUtils.alignmentMap.get(type);
                            }
                        }
                        if (RichTextUtils.hasKey(json, RichTextKey.FIRST_LINE_INDENT_KEY)) {
                            model.firstLineIndent = (double) RichTextUtils.dip2px(context, (float) RichTextUtils.getDouble(json, RichTextKey.FIRST_LINE_INDENT_KEY));
                        }

                        // When hasUniformPadding is false, each side key present sets its own
                        // side. Otherwise only PADDING_KEY is read.
                        if (!RichTextUtils.hasUniformPadding(json)) {

                            if (RichTextUtils.hasKey(json, RichTextKey.PADDING_TOP_KEY)) {
                                model.paddingTop = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.PADDING_TOP_KEY));
                            }

                            if (RichTextUtils.hasKey(json, RichTextKey.PADDING_RIGHT_KEY)) {
                                model.paddingRight = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.PADDING_RIGHT_KEY));
                            }

                            if (RichTextUtils.hasKey(json, RichTextKey.PADDING_BOTTOM_KEY)) {
                                model.paddingBottom = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.PADDING_BOTTOM_KEY));
                            }

                            if (RichTextUtils.hasKey(json, RichTextKey.PADDING_LEFT_KEY)) {
                                model.paddingLeft = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.PADDING_LEFT_KEY));
                            }
                        } else {
                            if (RichTextUtils.hasKey(json, RichTextKey.PADDING_KEY)) {
                                model.padding = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.PADDING_KEY));
                            }
                        }

                        str = RichTextUtils.getObject(json, RichTextKey.RICH_TEXT_LIST_KEY);
                    }
                    // Set only if parsing and attribute reads all succeed. On an exception the raw
                    // string is used and richText stays false, though fields already set stay.
                    model.richText = true;
                } catch (Exception e) {
                    str = info.text;
                    e.printStackTrace();
                }
            } else if (info.text.startsWith("[") && info.text.endsWith("]")) {
                try {
                    JSONArray list = new JSONArray(info.text);
                    str = list;
                    model.richText = true;
                } catch (Exception e) {
                    str = info.text;
                    e.printStackTrace();
                }
            }

            // text size and text color
            model.textSize = RichTextUtils.resolveTextSize(info.textSize, info.picassoMode);
            model.textColor = RichTextUtils.resolveTextColor(info.textColor, info.picassoMode || info.compatMode);

            // str to spannable
            SpannableStringModel output = RichTextUtils.parseSpannable(context, info.text, str, info.textSize, verticalAlignment, info.updateListener, info.picassoMode, info.compatMode);
            SpannableStringBuilder spannableString = output.spannable;

            // line spacing
            if (Build.VERSION.SDK_INT < 23 && spannableString != null && model.lineSpacing != null) {
                spannableString.setSpan(RichTextUtils.createLineSpacingSpan(model.lineSpacing, spannableString.length(), info.maxLines), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // indent
            if (spannableString != null && model.firstLineIndent != null) {
                RichTextUtils.applyFirstLineIndent(spannableString, model.firstLineIndent);
            }

            // 加载字体
            RichTextUtils.loadTypefaces(context);
            // The span is added only when info.fontName is a key in typefaceMap after loading.
            if (spannableString != null && RichTextUtils.typefaceMap.containsKey(info.fontName)) {
                spannableString.setSpan(new CustomTypefaceSpan("", RichTextUtils.typefaceMap.get(info.fontName)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // optional text processing, then images and ellipsizing
            if (info.textProcessor != null) {
                // The processor gets the text size after resolveTextSize and dip2px, and its
                // result replaces the builder.
                spannableString = info.textProcessor.process(spannableString, RichTextUtils.dip2px(context, RichTextUtils.resolveTextSize(info.textSize, info.picassoMode)));
            }

            // verticalAlignment is passed in the lineNumber position, info.lineSpacing as
            // lineSpaceMultiplier, and info.maxWidth as viewWidth.
            spannableString = applyImageModes(context, spannableString, info.hasBackgroundAnno, info.leftImage, info.rightImage, info.textSize, info.typeface, info.maxWidth, info.maxLines, info.lineSpacing, info.truncateAt, output.lineHeight, verticalAlignment, info.updateListener);


            model.text = spannableString;
        } else {
            model.text = new SpannableStringBuilder();
        }

        return model;
    }
}
