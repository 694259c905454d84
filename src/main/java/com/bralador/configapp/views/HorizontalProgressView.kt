package com.bralador.configapp.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.bralador.configapp.R

/**
 * Draws a grey idle drawable, then a blue copy revealed from the left up to the animated fraction
 * of the width.
 */
class HorizontalProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    // The following values keep track of the current animation progress as well as the
    // progress expected to be set.

    private var currentProgress = 0f
    private var targetProgress = 0f
    private val PROGRESS_NOT_SET = -1f

    // The drawables for the idle background and for the partial progress.
    private var progressDrawable: Drawable?
    private var progressIdleDrawable: Drawable?

    // The drawable bitmap used for the partially drawn progress.
    private var progressDrawableBitmap: Bitmap?

    // The bounds of this view, applied to the drawables.
    private val bounds = Rect()

    // The bounds of this view as floats.
    private val boundsF = RectF()

    // Paints the progress drawable, clipped to the partial progress.
    private val progressMaskPaint = Paint()

    // The rect used as a partial draw mask for the progress.
    private val progressBounds = RectF()

    val progressAnimator: ValueAnimator

    init {
        // The 0..1 values are placeholders. updateProgress replaces them before each start.
        progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000L
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float

                currentProgress = value
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                // Android also calls this after cancel(). When updateProgress interrupts a run,
                // targetProgress already holds the new value.
                override fun onAnimationEnd(animator: Animator) {
                    //  Once drained to zero, mark the target progress as not set.
                    if (currentProgress == 0f && targetProgress == 0f) {
                        targetProgress = PROGRESS_NOT_SET
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                    invalidate()
                }
            })
        }

        progressDrawable = resources.getDrawable(R.drawable.union_7).mutate()
        progressIdleDrawable = resources.getDrawable(R.drawable.union_7).mutate()
        progressDrawableBitmap = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // toBitmap cannot create a zero-sized bitmap, so layouts with no width or height are
        // skipped.
        if (h <= 0 || w <= 0)
            return

        bounds.set(0, 0, w, h)
        boundsF.set(0f, 0f, w.toFloat(), h.toFloat())
        progressBounds.set(0f, 0f, w.toFloat(), h.toFloat())

        progressIdleDrawable?.setBounds(bounds)

        progressDrawable?.let { progressDrawable_ ->
            progressDrawable_.setBounds(bounds)

            progressIdleDrawable?.setTint(Color.GRAY)

            progressDrawable_.setTint(Color.BLUE)

            // The bitmap is rendered at exactly the view size, so the shader maps one-to-one onto
            // view pixels. The rect in onDraw then only chooses how much of it shows.
            progressDrawableBitmap = progressDrawable_.toBitmap(bounds.width(), bounds.height())
            progressDrawableBitmap?.let { progressDrawableBitmap ->
                val bitmapShader =
                    BitmapShader(progressDrawableBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                progressMaskPaint.setShader(bitmapShader)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        //  Always draw the default appearance.
        progressIdleDrawable?.draw(canvas)

        progressBounds.apply {
            // For a width of 400 and progress 0.25, the right edge is 100, so the left quarter is
            // shown.
            right = boundsF.right * currentProgress
        }
        canvas.drawRect(progressBounds, progressMaskPaint)
    }

    fun updateProgress(newProgress: Float) {
        targetProgress = newProgress
        progressAnimator.cancel()
        // The animation starts from the displayed value, not the previous target, so retargeting
        // mid-animation does not jump.
        progressAnimator.setFloatValues(currentProgress, targetProgress)
        progressAnimator.start()
    }

}
