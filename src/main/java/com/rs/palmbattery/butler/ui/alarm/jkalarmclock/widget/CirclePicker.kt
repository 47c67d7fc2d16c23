/*
 * Draws a grey ring and a blue hand from the centre; setInitialTime stores the angle in degrees
 * and invalidate triggers a redraw.
 */
package com.rs.palmbattery.butler.ui.alarm.jkalarmclock.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * A small clock face whose hand points at the angle set with setInitialTime.
 */
class CirclePicker(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var angle = 0f
    private val facePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.parseColor("#CCCCCC")
    }
    private val handPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 6f
        color = Color.parseColor("#2F7BF5")
    }

    fun setInitialTime(angle: Float) {
        this.angle = angle
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Fits the smaller half-side, less the stroke width, so the ring isn't clipped at the
        // edge.
        val radius = minOf(cx, cy) - facePaint.strokeWidth
        canvas.drawCircle(cx, cy, radius, facePaint)
        val rad = Math.toRadians(angle.toDouble())
        // The hand is 0.7 of the radius; sin for x and minus cos for y make 0° point up and angles
        // run clockwise, e.g. 90° ends at (cx + 0.7r, cy).
        canvas.drawLine(cx, cy, cx + (radius * 0.7f * sin(rad)).toFloat(), cy - (radius * 0.7f * cos(rad)).toFloat(), handPaint)
    }
}
