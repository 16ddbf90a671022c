/*
 * Which side of the tab text the arrow drawable sits on.
 */
package tw.com.zaltalin.android.custom.widget.filter.base

enum class ArrowPosition {
    LEFT,
    RIGHT
}
