/*
 * Each setter and the visibility property store their value and call update, which dismisses the
 * popup, or shows, moves and resizes it, then asks the window manager to blur behind the popup's
 * window. Any order of calls works, because every call re-derives the whole window from the stored
 * fields.
 */
package com.melrorio.xime.service

import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * A window-level blur behind one region of the keyboard: a small untouchable window laid over
 * [anchor]'s window at the region, blurring what lies behind it (API 31+). The region is in the
 * anchor window's coordinates, moved by the origin when one is given.
 */
class ImeGlassBlurWindow(private val anchor: View) {
    private val surface = View(anchor.context)
    /**
     * Starts at zero size and unfocusable; update sizes it from the region.
     */
    private val popup = PopupWindow(surface, 0, 0, false).apply {
        isTouchable = false
        isClippingEnabled = false
    }
    private var cornerRadius = 0
    private var radius = 0f
    private var enabled = false
    private var opacity = 1f
    private var region: Rect? = null

    var isVisible: Boolean = false
        set(value) {
            field = value
            update()
        }

    fun configure(cornerRadius: Int, radius: Float, enabled: Boolean) {
        this.cornerRadius = cornerRadius
        this.radius = radius
        this.enabled = enabled
        update()
    }

    fun setRegion(region: Rect?, origin: Point?) {
        // A copy, so the caller's Rect is never offset.
        this.region = region?.let { Rect(it).apply { if (origin != null) offset(origin.x, origin.y) } }
        update()
    }

    fun setOpacity(opacity: Float) {
        this.opacity = opacity.coerceIn(0f, 1f)
        update()
    }

    fun dispose() {
        isVisible = false
        popup.dismiss()
    }

    private fun update() {
        val rect = region
        // A missing or empty region, or an anchor with no window token (not attached), dismisses
        // the popup rather than showing it.
        if (!isVisible || !enabled || rect == null || rect.isEmpty || anchor.windowToken == null) {
            popup.dismiss()
            return
        }
        surface.background = GradientDrawable().apply { cornerRadius = this@ImeGlassBlurWindow.cornerRadius.toFloat() }
        surface.alpha = opacity
        // A popup already showing is moved and resized in place. Otherwise its size must be set
        // before showAtLocation.
        if (popup.isShowing) popup.update(rect.left, rect.top, rect.width(), rect.height())
        else {
            popup.width = rect.width()
            popup.height = rect.height()
            popup.showAtLocation(anchor, Gravity.TOP or Gravity.START, rect.left, rect.top)
        }
        val root = surface.rootView
        // Blur is skipped when the popup's root has no window layout params.
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_BLUR_BEHIND
            // Truncated and clamped: 12.7f gives 12, and -3f gives 0.
            params.blurBehindRadius = radius.toInt().coerceAtLeast(0)
            anchor.context.getSystemService(WindowManager::class.java)?.updateViewLayout(root, params)
        }
    }
}
