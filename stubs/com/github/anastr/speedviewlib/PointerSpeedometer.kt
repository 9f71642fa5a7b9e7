// Stand-in for speedviewlib's PointerSpeedometer, which no registry here serves: a meter view that
// draws its needle at the speed within min..max. Only the members the app calls.
package com.github.anastr.speedviewlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class PointerSpeedometer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var speed = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    fun setMinMaxSpeed(minSpeed: Float, maxSpeed: Float) {
        this.minSpeed = minSpeed
        this.maxSpeed = maxSpeed
        speedTo(speed)
    }

    /**
     * Here the needle jumps straight to the clamped speed, while speedviewlib's speedTo animates
     * the needle there over a duration.
     */
    fun speedTo(speed: Float) {
        this.speed = speed.coerceIn(minSpeed, maxOf(minSpeed, maxSpeed))
        invalidate()
    }

    /** The app turns tremble off; this meter's needle never trembles. */
    fun setWithTremble(withTremble: Boolean) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = minOf(width, height) / 12f
        val arc = RectF(stroke, stroke, width - stroke, height - stroke)
        val fraction = if (maxSpeed > minSpeed) (speed - minSpeed) / (maxSpeed - minSpeed) else 0f
        paint.strokeWidth = stroke
        paint.color = Color.LTGRAY
        canvas.drawArc(arc, 135f, 270f, false, paint)
        paint.color = Color.rgb(0, 147, 175)
        canvas.drawArc(arc, 135f, 270f * fraction, false, paint)
        val angle = Math.toRadians(135.0 + 270.0 * fraction)
        val radius = arc.width() / 2 - stroke
        canvas.drawLine(arc.centerX(), arc.centerY(), arc.centerX() + radius * Math.cos(angle).toFloat(),
            arc.centerY() + radius * Math.sin(angle).toFloat(), paint)
    }
}
