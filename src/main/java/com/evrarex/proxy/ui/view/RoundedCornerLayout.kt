/*
 * Clips children to a rounded rectangle by giving the view an outline and turning on outline
 * clipping, so no custom drawing is needed.
 */
package com.evrarex.proxy.ui.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * Container whose content is clipped to rounded corners (the report screen's ad slot).
 */
class RoundedCornerLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        // 12 dp converted to pixels, e.g. 36 px at density 3.0.
        val radius = 12 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }
}
