package com.bralador.configapp.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.bralador.configapp.dialogs.ConnectionDialog

/**
 * Translucent activity that only shows the system prompt for the given permissions, for dialogs
 * that cannot receive the answer themselves. When every permission is granted, the dialog's QR
 * scan is started again, since asking for the camera is what the dialog needed it for.
 */
class RequestPermissionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a re-creation the prompt is still pending, so it is not asked twice.
        if (savedInstanceState == null) {
            val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray()
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result (the prompt was interrupted) counts as a denial.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        val dialog = waitingDialog
        waitingDialog = null
        finish()
        if (granted && dialog != null && dialog.isShowing) {
            dialog.onQrCodeButtonClicked()
        }
    }

    companion object {
        private const val PERMISSION_REQ_CODE = 1257
        private const val EXTRA_PERMISSIONS = "permissions"

        private var waitingDialog: ConnectionDialog? = null

        fun requestPermissions(dialog: ConnectionDialog, context: Context, permissions: Array<String>) {
            waitingDialog = dialog
            context.startActivity(Intent(context, RequestPermissionActivity::class.java).putExtra(EXTRA_PERMISSIONS, permissions))
        }
    }
}
