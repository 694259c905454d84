/*
 * A circular progress view that draws, inside a centred square, an idle background image, then a
 * wedge that reveals a tinted progress image, then a checkmark that a second wedge sweeps in.
 * Three ValueAnimators drive it. loadingAnimator spins while targetProgress is PROGRESS_NOT_SET,
 * progressAnimator moves currentProgress toward the target, and checkmarkAnimator sweeps the
 * checkmark once progress ends at 1 with showDone set. Their listeners hand control to one another
 * and swap currentStateDraw, which onDraw calls each frame. onSizeChanged must run before drawing
 * shows anything, because it builds the bounds and shaders that the paints use.
 */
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
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.bralador.configapp.R
import com.bralador.configapp.toRadians
import kotlin.math.min
import kotlin.math.sin
import kotlin.reflect.KFunction1

class RoundProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
        View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Sentinel for "no target". It lies outside 0..1, so a clamped progress value never equals
         * it.
         */
        val PROGRESS_NOT_SET = -1f
        private const val PROGRESS_ANIMATION_DURATION = 1000L
    }

    /**
     * Setting 1.5 stores 1, and setting -1 stores the sentinel. Every set restarts the progress
     * animation from currentProgress unless the spinner is running.
     */
    var targetProgress = PROGRESS_NOT_SET
        set(value) {
            field = if (value != PROGRESS_NOT_SET) value.coerceIn(0f, 1f) else value

            // Snapping to 0 makes the progress run go from 0 to 0. Its onAnimationEnd then sees 0
            // and 0, resets the target to PROGRESS_NOT_SET and brings the spinner back.
            if (field == 0f) currentProgress = 0f

            // Starting the spinner fires its onAnimationStart, which switches drawing to
            // drawLoading.
            if (field == PROGRESS_NOT_SET && !loadingAnimator.isRunning) {
                loadingAnimator.start()
            }

            // Any target other than 1 hides the checkmark, because onDraw skips it at angle 0.
            if (field != 1f) {
                checkmarkAnimator.cancel()
                checkmarkShownAngle = 0f
            }

            // While the spinner runs, the change waits. The spinner's onAnimationRepeat cancels it
            // at the end of the current lap, and its onAnimationCancel then starts
            // progressAnimator toward the target.
            if(!loadingAnimator.isRunning) {
                progressAnimator.cancel()
                // Cancelling a running progressAnimator calls its onAnimationCancel, which
                // restores the default duration, so any requested duration is applied again here.
                requestedProgressDuration?.let { progressAnimator.duration = it }
                progressAnimator.setFloatValues(currentProgress, if(field != PROGRESS_NOT_SET) field else 0.0f)
                progressAnimator.start()
            }
        }

    /**
     * Square of side min(width, height) at the origin; onDraw shifts it by xAdjust and yAdjust to
     * centre it.
     */
    var bounds = Rect()
    var boundsF = RectF()
    var checkmarkBounds = Rect()
    var checkmarkBoundsAfterTranslation = RectF()
    /**
     * Holds a BitmapShader of the progress image, so any wedge drawn with it shows that image.
     */
    var mProgressMaskPaint = Paint()
    var mProgressMaskPaint2 = Paint()
    var mCheckmarkShaderPaint = Paint()
    var progressDrawableBitmap: Bitmap? = null
    var centerX = 0.0f
    var centerY = 0.0f
    var xAdjust = 0.0f
    var yAdjust = 0.0f
    private var infiniteProgressRotation = 0.0f
    var showDone = true
    /**
     * Fraction of the view's width and height added on each side of the checkmark's intrinsic
     * size.
     */
    var checkmarkPadding = 0.2f

    /**
     * Two-second laps in degrees. A lap is never cut short: a target is picked up only at a repeat
     * boundary.
     */
    val loadingAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        addUpdateListener {
            infiniteProgressRotation = animatedValue as Float
            invalidate()
        }

        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                if (targetProgress != PROGRESS_NOT_SET)
                    animator.cancel()
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
                if (targetProgress != PROGRESS_NOT_SET) {
                    progressAnimator.setFloatValues(currentProgress, targetProgress)
                    progressAnimator.start()
                }
            }

            override fun onAnimationStart(animator: Animator) {
                currentStateDraw = ::drawLoading
            }
        })
    }
    /**
     * Animated progress in 0..1, read by drawProgress and reported to progressListener.
     */
    private var currentProgress = 0.0f

    val progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = PROGRESS_ANIMATION_DURATION
        addUpdateListener {
            currentProgress = animatedValue as Float
            progressListener?.invoke(currentProgress)

            invalidate()
        }

        addListener(object : Animator.AnimatorListener {
            // Android calls onAnimationEnd after onAnimationCancel as well. This flag keeps a
            // cancelled run from triggering the return to loading.
            private var cancelled = false

            override fun onAnimationRepeat(animator: Animator) {
                animator.duration = PROGRESS_ANIMATION_DURATION
            }

            override fun onAnimationEnd(animator: Animator) {
                // Exact float comparison; a target clamped to 1f ends at exactly 1f.
                if (currentProgress == 1f && showDone) {
                    checkmarkAnimator.start()
                }
                if (!cancelled && currentProgress == 0f && targetProgress == 0f) {
                    targetProgress = PROGRESS_NOT_SET
                    restartLoading()
                }
                // Restoring the default makes a duration from setNextProgressAnimationDuration
                // last for one run only.
                animator.duration = PROGRESS_ANIMATION_DURATION
            }

            override fun onAnimationCancel(animator: Animator) {
                cancelled = true
                animator.duration = PROGRESS_ANIMATION_DURATION
            }

            override fun onAnimationStart(animator: Animator) {
                cancelled = false
                // Cleared once the run has started, so later setter calls do not reuse the one-off
                // duration.
                requestedProgressDuration = null
                currentStateDraw = ::drawProgress
            }
        })
    }

    private var checkmarkShownAngle = 0.0f

    /**
     * Runs from 0 to -360. onDraw negates it, so the reveal sweeps 0 to 360 degrees clockwise from
     * the top.
     */
    val checkmarkAnimator = ValueAnimator.ofFloat(0f, -360f).apply {
        duration = 1000
        addUpdateListener {
            checkmarkShownAngle = animatedValue as Float
            invalidate()
        }

        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Also fires when the setter cancels a running sweep, since Android calls
                // onAnimationEnd after a cancel.
                checkmarkEndListener?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
    }

    val defaultTint = Color.BLUE
    var progressDrawableTint = defaultTint
    var checkmarkDrawableTint = defaultTint
    var progressDrawable: Drawable? = null
    var checkmarkDrawable: Drawable? = null
    var progressIdleDrawable: Drawable? = null

    /**
     * Only runs when the view is inflated with attributes. mutate() gives each drawable its own
     * state, so the setTint calls in onSizeChanged do not change shared copies.
     */
    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.RoundProgressView,
                    0, 0
            )

            progressIdleDrawable = a.getDrawable(R.styleable.RoundProgressView_progressIdleImage)
            progressDrawable = a.getDrawable(R.styleable.RoundProgressView_progressImage)?.mutate()
            checkmarkDrawable = a.getDrawable(R.styleable.RoundProgressView_checkdoneImage)?.mutate()
            showDone = a.getBoolean(R.styleable.RoundProgressView_showDone, showDone)
            checkmarkPadding = a.getFloat(
                    R.styleable.RoundProgressView_checkmarkPadding,
                    checkmarkPadding
            )
            progressDrawableTint = a.getColor(
                    R.styleable.RoundProgressView_progressImageTint,
                    defaultTint
            )
            checkmarkDrawableTint = a.getColor(
                    R.styleable.RoundProgressView_checkdoneImageTint,
                    defaultTint
            )
            a.recycle()
        }
    }

    val maxSweepAngle = 90.0f

    private var requestedProgressDuration: Long? = null

    /**
     * The duration is set on the animator now and stored so the setter can apply it again after
     * its own cancel.
     */
    fun setNextProgressAnimationDuration(duration: Long) {
        progressAnimator.duration = duration
        requestedProgressDuration = duration
    }

    /**
     * Records whether the spinner was running at detach, so attaching again can resume it.
     */
    private var loadingOnDetach = false

    var progressListener: ((Float) -> Unit)? = null
    var checkmarkEndListener: (() -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loadingOnDetach && targetProgress == PROGRESS_NOT_SET) restartLoading()
        loadingOnDetach = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This must be read before cancel() stops the animator. With no target set, the spinner's
        // cancel listener does nothing.
        loadingOnDetach = loadingAnimator.isRunning
        loadingAnimator.cancel()
    }

    val dummyPaint = Paint().apply { color = Color.RED }

    /**
     * For example, w=300 and h=200 give a 200-pixel square with xAdjust 50 and yAdjust 0.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (w > 0 && h > 0) {
            val boundsWidth = min(w, h)

            bounds.apply {
                left = 0
                top = 0
                right = boundsWidth
                bottom = boundsWidth
            }

            xAdjust = ((w - boundsWidth) / 2).toFloat()
            yAdjust = ((h - boundsWidth) / 2).toFloat()

            boundsF.apply {
                left = 0.0f
                top = 0.0f
                right = boundsWidth.toFloat()
                bottom = boundsWidth.toFloat()
            }

            centerX = boundsF.centerX()
            centerY = boundsF.centerY()

            with(SweepGradient(
                centerX,
                centerY,
                intArrayOf(Color.TRANSPARENT, Color.RED, Color.TRANSPARENT),
                floatArrayOf(0f, 0.05f, 0.1f)
            )) {
                mProgressMaskPaint2.shader = this
            }

            progressIdleDrawable?.setBounds(bounds)

            progressDrawable?.let {
                it.setBounds(bounds)

                it.setTint(progressDrawableTint)

                // The progress image is rasterised at the square's size, so the CLAMP shader maps
                // it one-to-one onto boundsF.
                progressDrawableBitmap = it.toBitmap(bounds.width(), bounds.height(), null)

                progressDrawableBitmap?.let {
                    with(BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)) {
                        mProgressMaskPaint.shader = this
                    }
                }
            }

            // Padding is taken from the full view size, not the square. With w=h=200 and 0.2, that
            // adds 40 pixels per side, so a 48-pixel checkmark gets bounds 36..164.
            val checkmarkHorizontalPadding = (w.toFloat() * checkmarkPadding).toInt()
            val checkmarkVerticalPadding = (h.toFloat() * checkmarkPadding).toInt()

            checkmarkDrawable?.let {
                checkmarkBounds = Rect(
                    centerX.toInt() - it.intrinsicWidth / 2 - checkmarkHorizontalPadding,
                    centerY.toInt() - it.intrinsicHeight / 2 - checkmarkVerticalPadding,
                    centerX.toInt() + it.intrinsicWidth / 2 + checkmarkHorizontalPadding,
                    centerY.toInt() + it.intrinsicHeight / 2 + checkmarkVerticalPadding
                )

                // Shifted back to start at the origin (36 becomes 0 in the example above) so that
                // the arc lines up with the checkmark bitmap shader, which starts at (0,0). onDraw
                // then moves the canvas by the same amount.
                checkmarkBoundsAfterTranslation = RectF(checkmarkBounds)
                checkmarkBoundsAfterTranslation.offset(
                    -(bounds.width() / 2f - checkmarkBoundsAfterTranslation.width() / 2f),
                    -(bounds.height() / 2f - checkmarkBoundsAfterTranslation.height() / 2f)
                )

                it.bounds = checkmarkBounds
                it.setTint(checkmarkDrawableTint)

                val bitmap = it.toBitmap(checkmarkBounds.width(), checkmarkBounds.height(), null)
                with(BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)) {
                    mCheckmarkShaderPaint.shader = this
                }
            }
        }
    }

    fun drawLoading(canvas: Canvas) {
        // The start angle turns once per lap from 12 o'clock, while sin(rotation/2) stretches the
        // wedge from 0 to 90 degrees at half a lap and shrinks it back to 0.
        val sweep = sin(infiniteProgressRotation.toRadians() / 2f) * maxSweepAngle
        canvas.drawArc(
                boundsF,
                infiniteProgressRotation - 90f,
                sweep,
                true,
                mProgressMaskPaint
        )
    }

    fun l(text: String) {
        Log.d("Rotate", text)
    }

    fun drawProgress(canvas: Canvas) {
        // Clockwise from 12 o'clock; for example, 0.25 gives a 90-degree wedge.
        canvas.drawArc(boundsF, -90f, 360f * currentProgress, true, mProgressMaskPaint)
    }

    /**
     * Layers are drawn in order: idle image, state wedge, then the checkmark, all shifted so the
     * square sits centred in the view.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(xAdjust, yAdjust)

        progressIdleDrawable?.draw(canvas)

        currentStateDraw(canvas)

        // The inner save and restore undo only the checkmark offset, leaving the centring
        // translation in place until the outer restore.
        if (checkmarkShownAngle != 0.0f) {
            canvas.save()
            canvas.translate(
                bounds.width() / 2f - checkmarkBounds.width() / 2f,
                bounds.height() / 2f - checkmarkBounds.height() / 2f
            )

            canvas.drawArc(
                checkmarkBoundsAfterTranslation,
                -90.0f,
                -checkmarkShownAngle,
                true,
                mCheckmarkShaderPaint
            )
            canvas.restore()
        }
        canvas.restore()
    }

    // Drawing routine for the current state: nothing, the loading spinner or the progress arc.
    private var currentStateDraw: KFunction1<Canvas, Unit> = ::drawNothing

    /**
     * Starting state, kept until an animator's onAnimationStart picks a real drawing routine.
     */
    fun drawNothing(canvas: Canvas) {

    }

    /**
     * The guard avoids restarting a running spinner, which would reset its rotation mid-lap.
     */
    fun restartLoading() {
        if (!loadingAnimator.isRunning)
            loadingAnimator.start()
    }
}
