/*
 * Pie-style progress display of three wedges starting at 150, 270 and 30 degrees, each sweeping up
 * to 120 degrees so that together they can fill the circle. On resize, the bars asset is rendered
 * into a view-sized bitmap that becomes the shader of barsPaint, so each wedge reveals its part of
 * that image over an outline drawable. Setting a bar's target clamps it to 0..1 and animates from
 * its current value over one second. Every frame redraws the view and reports the value to that
 * bar's listener.
 */
package com.bralador.configapp.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.bralador.configapp.R

class PieProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val bounds = RectF()
    val barsPaint = Paint().apply { isFilterBitmap = true }
    var outlinesDrawable: Drawable? = null
    val path = Path()

    private val bar1 = Bar(this, 150f, 120f, 0f)
    private val bar2 = Bar(this, 270f, 120f, 0f)
    private val bar3 = Bar(this, 30f, 120f, 0f)

    /**
     * The setter forwards the callback to the bar's own listener; the backing field only serves
     * the getter.
     */
    var bar1valueListener: ((Float) -> Unit)? = null
        set(value) {
            bar1.bar1valueListener = value
            field = value
        }
    var bar2valueListener: ((Float) -> Unit)? = null
        set(value) {
            bar2.bar1valueListener = value
            field = value
        }
    var bar3valueListener: ((Float) -> Unit)? = null
        set(value) {
            bar3.bar1valueListener = value
            field = value
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Asset is 1.4x bigger than view
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())

        val offsets = Rect()
        // With zero width or height the shader is left unchanged and offsets stays empty, giving
        // the outline drawable empty bounds.
        context.getDrawable(R.drawable.ic_pie_chart_bars)
            ?.takeIf { w > 0 && h > 0 }
            ?.let {
                offsets.apply {
                    // For a 100 px width, 140 - 100 = 40 gives an offset of about 20 px, so the
                    // drawable reaches that far past each side while the view-sized bitmap crops
                    // it, keeping it centred.
                    val sideOffset = (bounds.width() * 1.4f - bounds.width()).toInt() / 2
                    val topOffset = (bounds.height() * 1.4f - bounds.height()).toInt() / 2
                    // Asset is 1.4x bigger
                    set(
                        -sideOffset,
                        -topOffset,
                        w + sideOffset,
                        h + topOffset
                    )
                }
                it.bounds = offsets
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                it.draw(canvas)
                val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                barsPaint.shader = bitmapShader
            }
        // The outline is loaded once and reused across resizes; it shares the enlarged bounds so
        // it lines up with the bar image.
        if (outlinesDrawable == null)
            outlinesDrawable = context.getDrawable(R.drawable.ic_pie_chart_bg)
        outlinesDrawable?.bounds = offsets
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (canvas == null)
            return
        with(canvas) {
            outlinesDrawable?.draw(this)
            bar1.draw(canvas, bounds, barsPaint)
            bar2.draw(canvas, bounds, barsPaint)
            bar3.draw(canvas, bounds, barsPaint)
        }
    }

    fun setBar1TargetProgress(targetProgress: Float) {
        bar1.targetProgress = targetProgress
    }

    fun setBar2TargetProgress(targetProgress: Float) {
        bar2.targetProgress = targetProgress
    }

    fun setBar3TargetProgress(targetProgress: Float) {
        bar3.targetProgress = targetProgress
    }

    private class Bar(
        val view: PieProgressView,
        val startAngle: Float,
        val maxSweepAngle: Float,
        targetProgress: Float
    ) {

        var bar1valueListener: ((Float) -> Unit)? = null

        /**
         * Two update listeners run on each frame: the one from getBarAnimator stores the value and
         * invalidates the view, and this one reports the value.
         */
        private val bar1Animator = getBarAnimator(this).also { animator ->
            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                bar1valueListener?.invoke(value)
            }
        }

        var targetProgress = targetProgress
            set(value) {
                //  The target progress must be a value in the range [0..1]. Anything else is
                //  invalid and should be constrained to fit this range.
                val newProgress = value.coerceIn(0f, 1f)
                field = newProgress

                bar1Animator.cancel()
                // Starting from currentProgress lets a change mid-animation continue from the
                // drawn position. For example, a bar at 0.3 given a request of 1.5 (clamped to 1)
                // animates from 0.3 to 1 over the full second.
                bar1Animator.setFloatValues(currentProgress, newProgress)
                bar1Animator.start()
            }

        private var currentProgress = targetProgress

        /**
         * Draws a wedge whose sweep is maxSweepAngle times currentProgress, so 0.5 on a 120 degree
         * bar gives 60 degrees; the paint's bitmap shader supplies the pixels.
         */
        fun draw(canvas: Canvas, bounds: RectF, paint: Paint) {
            canvas.drawArc(
                bounds, // oval bounds
                startAngle, // start angle (0 = horizon = on the right, positive = clockwise)
                maxSweepAngle * currentProgress, // sweep progress angle
                true, // useCenter
                paint // drawing brush
            )
        }

        private fun getBarAnimator(bar: Bar): ValueAnimator {
            return ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 1000L
                addUpdateListener { valueAnimator ->
                    bar.currentProgress = valueAnimator.animatedValue as Float
                    view.invalidate()
                }
            }
        }
    }
}
