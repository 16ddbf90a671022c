/*
 * Mutable styling for a tab's text and arrow, with an unselected and a selected variant of each;
 * colours, selected size and resource ids default to zero, and the arrow sits on the right.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

import android.graphics.drawable.Drawable

data class TabAppearance(
    var textColor: Int = 0,

    var textColorSelected: Int = 0,

    var textSize: Int = 12,

    var textSizeSelected: Int = 0,

    var textArrowDrawable: Drawable? = null,

    var textArrowDrawableResId: Int = 0,

    var textArrowDrawableSelected: Drawable? = null,

    var textArrowDrawableResIdSelected: Int = 0,

    var textArrowPosition: ArrowPosition = ArrowPosition.RIGHT
)
