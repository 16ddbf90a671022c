/*
 * Extension helpers that set a View's visibility and append text to a SpannableStringBuilder with
 * spans over only that text.
 */
package com.sankuai.meituan.pai.extension

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View

fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.setVisibleOrGone(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

fun SpannableStringBuilder.appendWithSpans(
    text: CharSequence,
    vararg spans: Any,
    flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
): SpannableStringBuilder {
    // The length before appending marks the start, so every span covers just the appended text.
    val start = length
    this.append(text)
    for (span in spans) {
        this.setSpan(span, start, length, flags)
    }
    return this
}
