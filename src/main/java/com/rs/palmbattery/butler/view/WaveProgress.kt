/*
 * Draws a round gauge in two layers: a background disc, then a fill with a wavy top that is
 * clipped to the same circle. The fill level follows value over maxValue. Both property setters
 * invalidate, so setting either one redraws the view. onDraw rebuilds the two reusable paths on
 * every pass instead of allocating new ones.
 */
package com.rs.palmbattery.butler.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A round gauge filled from the bottom by the share value / maxValue, with a wave on its surface.
 */
class WaveProgress(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var value = 0f
        set(v) {
            field = v
            invalidate()
        }
    var maxValue = 100f
        set(v) {
            field = v
            invalidate()
        }

    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E3EDFD") }
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2F7BF5") }
    private val clip = Path()
    private val wave = Path()

    fun setValue(value: Int) {
        this.value = value.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = minOf(w, h) / 2
        canvas.drawCircle(w / 2, h / 2, radius, backPaint)
        // The share is clamped to 0..1, and a maxValue of 0 or less gives an empty gauge, so no
        // division by zero happens.
        val share = if (maxValue > 0) (value / maxValue).coerceIn(0f, 1f) else 0f
        // This is the waterline y: share 0 puts it at the circle's bottom and share 1 at its top.
        // For example, h=200, radius=100 and share 0.45 give 100 + 100 - 90 = 110.
        val top = h / 2 + radius - 2 * radius * share
        clip.reset()
        clip.addCircle(w / 2, h / 2, radius, Path.Direction.CW)
        wave.reset()
        wave.moveTo(0f, top)
        // Two quadratic curves span the full width and bow up, then down, by radius/10 to form one
        // wave. The path then closes along the view's bottom so the circular clip trims it to the
        // disc.
        wave.quadTo(w / 4, top - radius / 10, w / 2, top)
        wave.quadTo(w * 3 / 4, top + radius / 10, w, top)
        wave.lineTo(w, h)
        wave.lineTo(0f, h)
        wave.close()
        // save and restore keep the clip from affecting anything drawn after this view's fill.
        canvas.save()
        canvas.clipPath(clip)
        canvas.drawPath(wave, wavePaint)
        canvas.restore()
    }
}
