/*
 * Builds a connection dialog with two areas in one layout: a form step that shows an optional
 * injected layout, and a connection step whose work is done by the parent ConnectionDialog.
 * changeMode switches which area is visible. It also turns the shared connect button into either a
 * scan or a next button. Pressing next calls the subclass's onNextClick and moves to the
 * connection step only when that returns true. The pause button returns to the form step.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.bralador.configapp.R
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground

/**
 * The pause button is handed to the parent as an extra button with id dialog_content_change, which
 * is how init later finds it as changeBtn.
 */
abstract class TwoStepDialog(
    context: Context,
    layout: Int?,
    deviceIcon: Int,
    title: String,
    hideProcessProgress: Boolean = false,
    connectionAsFirstStep: Boolean = false,
    private val hidePause: Boolean = false
): ConnectionDialog(context,title,deviceIcon,null,R.layout.dialog_two_steps,hideProcessProgress,additionalButtons = *arrayOf(
    ButtonConfig(
        context.getDrawable(R.drawable.ic_pause),
        ContextCompat.getColor(context, R.color.c5),
        context.getString(R.string.pause),
        CustomButtonBackground.GRAY,
        R.id.dialog_content_change)
)){

    private val changeBtn: CustomButton

    /**
     * True while the connection step is shown. onConnectSkipButtonClicked uses it to decide
     * whether the shared button connects or advances.
     */
    private var connectionMode = false
    init{
        changeBtn = findViewById(R.id.dialog_content_change)
        //start in connection mode if the connection is the first step
        changeMode(connectionAsFirstStep)
        // Pressing pause always switches back to the form step; with a null layout that step has
        // no injected content.
        changeBtn.setOnClickListener {
            changeMode(false)
        }
        //we only have one step -> start with the connection
        if(layout == null){
            changeMode(true)
        }else {
            //inject layout into the second step container
            findViewById<NestedScrollView>(R.id.dialog_two_steps_second).addView(
                LayoutInflater.from(context).inflate(layout,findViewById(R.id.dialog_two_steps_second),false),
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // This runs after the changeMode calls above, so it sets the pause button's starting
        // visibility whichever step is shown.
        changeBtn.visibility = if(hidePause) View.GONE else View.VISIBLE
    }

    /**
     * Called when the shared button is pressed on the form step. Returning true moves to the
     * connection step; returning false keeps the form shown.
     */
    abstract fun onNextClick():Boolean


    protected fun changeMode(connection: Boolean){
        connectionMode = connection

        if(connection){
            changeBtn.visibility = if(hidePause) View.GONE else View.VISIBLE
            findViewById<View>(R.id.dialog_two_steps_connection).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.dialog_two_steps_second).visibility = View.GONE
            qrCodeButton.visibility = View.VISIBLE

            connectSkippBtn.setText(R.string.scan)
            connectSkippBtn.setImage(R.drawable.bluetooth)
            val root = findViewById<View>(R.id.dialog_two_steps_connection)
            // Asks the connection area to re-apply insets and measure again now that it is visible
            // once more.
            root.requestApplyInsets()
            root.requestLayout()
        }else{
            changeBtn.visibility = View.GONE
            findViewById<NestedScrollView>(R.id.dialog_two_steps_second).visibility = View.VISIBLE
            findViewById<View>(R.id.dialog_two_steps_connection).visibility = View.GONE
            qrCodeButton.visibility = View.GONE

            connectSkippBtn.setText(R.string.next)
            connectSkippBtn.setImage(R.drawable.ic_check)
        }
    }

    /**
     * On the connection step the parent's handling runs unchanged. On the form step the press acts
     * as next, gated by onNextClick.
     */
    override fun onConnectSkipButtonClicked() {
        if(connectionMode){
            super.onConnectSkipButtonClicked()
            return
        }
        if(onNextClick()){
            changeMode(true)
        }
    }
}
