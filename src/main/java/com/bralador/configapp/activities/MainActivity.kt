/*
 * Hosts the navigation drawer, the toolbar and the Bluetooth connection around the screens shown
 * in nav_host_fragment. onCreate checks for a debug/release install clash, publishes the activity
 * through the companion's instance and wires each drawer entry to a navigation, dialog or intent.
 * It then asks for every permission in ALL_NEEDED_PERMISSONS. btConnection is created right away
 * when all are already granted, or later in onRequestPermissionsResult, and a refusal finishes the
 * activity. The toolbar setters let callers change the title, the info button and the kebab menu.
 */
package com.bralador.configapp.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.BuildConfig
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.dialogs.frontline.AcceptDialog
import com.bralador.configapp.dialogs.frontline.ButtonListDialog
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.fragments.FileSelectionFragment
import com.bralador.configapp.utils.AppUpdateHelper
import com.bralador.configapp.utils.DBFileHelper
import com.bralador.configapp.utils.FileHelper
import com.bralador.configapp.utils.Preferences
import com.bralador.configapp.views.CustomPopupDialog
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File

class MainActivity() : AppCompatActivity() {

    /**
     * Stays unassigned until every permission in ALL_NEEDED_PERMISSONS is granted, so reading it
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var btConnection : BtConnection

    private var keepConnection = false

    /**
     * Walks the full installed-application list and returns true at the first exact package-name
     * match; flags 0 request no extra metadata.
     */
    fun isPackageExisting(targetPackage : String) : Boolean {
        for (packageInfo in packageManager.getInstalledApplications(0)) {
            if (packageInfo.packageName == targetPackage) {
                return true
            }
        }
        return false
    }

    /**
     * A build whose application ID ends in ".debug" exports the database, opens the store page and
     * finishes once the dialog is accepted. A release build only offers to uninstall the debug
     * package, and only when that package is installed. Neither case applies when a release build
     * runs alone, and no dialog appears.
     */
    private fun checkInstalledVersion() {
        if (BuildConfig.APPLICATION_ID.endsWith(".debug")) {
            AcceptDialog.show(this, R.string.newer_version_available_title, R.string.newer_version_available) {
                exportDatabase()
                val appPackageName = "com.bralador.configapp"
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
                startActivity(browserIntent)
                finish()
            }
        }
        else if (!BuildConfig.APPLICATION_ID.endsWith(".debug") && isPackageExisting("com.bralador.configapp.debug"))
        {
            AcceptDialog.show(this, R.string.debug_version_available_title, R.string.debug_version_available) {
                val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
                intent.data = Uri.parse("package:com.bralador.configapp.debug")
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        checkInstalledVersion()

        instance = this

        // The join and training entries are hidden on every creation, whatever their layout
        // default.
        view_navigation_drawer_join.visibility = View.GONE
        view_navigation_drawer_training.visibility = View.GONE

        view_toolbar_left_button.setOnClickListener { activity_main_drawer_layout.openDrawer(Gravity.LEFT) }

        view_navigation_drawer_farm_profile.setOnClickListener {
            findNavController(R.id.nav_host_fragment).navigate(R.id.farmProfilesFragment)
            activity_main_drawer_layout.closeDrawers()
        }
        view_navigation_drawer_service.setOnClickListener {
            activity_main_drawer_layout.closeDrawers()
            findNavController(R.id.nav_host_fragment).navigate(R.id.serviceFragment)
        }

        view_navigation_drawer_give_feedback.setOnClickListener {
            activity_main_drawer_layout.closeDrawers()

            val intent = Intent(Intent.ACTION_SENDTO)
            // Each part is URI-encoded separately so spaces and symbols in the strings survive
            // inside the mailto query; ACTION_SENDTO with a mailto URI limits the chooser to email
            // handlers.
            val uri = Uri.parse("mailto:${Uri.encode("feedback@support.example ")}" +
                    "?subject=${Uri.encode(getString(R.string.feedback_subject))}" +
                    "&body=${Uri.encode(getString(R.string.feedback_initial_message))}")
            intent.data = uri
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_intent_chooser_label)))
        }

        view_navigation_drawer_troubleshooting.setOnClickListener {
            activity_main_drawer_layout.closeDrawers()
            findNavController(R.id.nav_host_fragment).navigate(R.id.troubleshootingFragment)
        }

        view_navigation_drawer_login_activity.setOnClickListener {
            activity_main_drawer_layout.closeDrawers()
            // The logged user is reset before LoginActivity starts. finish() then removes this
            // activity, so Back doesn't lead here.
            Preferences.setLoggedUser("")
            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            finish()
        }

        view_navigation_import_export_db.setOnClickListener {

            activity_main_drawer_layout.closeDrawers()
            // Both choices reuse the same methods as elsewhere, so exporting here behaves like the
            // export run before the store redirect.
            ButtonListDialog.show(this, R.string.import_export_db, listOf(
                ButtonListDialog.ButtonListDialogItemConfig(R.drawable.ic_import_db, R.string.import_db, clickListener = { importDatabase() }),
                ButtonListDialog.ButtonListDialogItemConfig(R.drawable.ic_export_db, R.string.export_db, clickListener = { exportDatabase() })
            ))
        }

        view_navigation_check_for_updates.setOnClickListener {
            // Unlike the other entries, this one leaves the drawer open while the check runs.
            AppUpdateHelper.checkForUpdates(this) { updateStatus ->
                // 2: an update is available
                if (updateStatus == 2)
                    AcceptDeclineDialog.show(this, R.string.check_for_updates, R.string.check_for_updates_found) {
                        AppUpdateHelper.perfromAppUpdate(this, 1235)
                    }
                else
                    InformationDialog.show(this, R.string.check_for_updates, R.string.check_for_updates_nothing)
            }
        }

        view_navigation_drawer_about.setOnClickListener {
            activity_main_drawer_layout.closeDrawers()
            val title = getString(R.string.about)
            // The four literal strings fill the format arguments of about_content in order.
            val message = getString(R.string.about_content,
                    "1.7.057",
                    "2.8.A.002",
                    "2.8.A.001",
                    "6.9")
            InformationDialog.show(this, title, message)
        }

        if (requestPermissionIfNotGranted(ALL_NEEDED_PERMISSONS))
            btConnection = BtConnection.newInstance(this)

    }

    /**
     * Must match on both sides: the observer reads the result under this key, and the picker
     * receives it as "observableKey".
     */
    private val importDbFileKey = "realmFile"

    /**
     * The backup runs in a block handed to FileHelper.executeOrRequestFilePermissionA. A null path
     * from createDBbackup selects the failure message, and any path selects success.
     */
    internal fun exportDatabase() {
        FileHelper.executeOrRequestFilePermissionA(this) {
            val filePath = DBFileHelper.createDBbackup(this)
            if (filePath == null)
                InformationDialog.show(this, R.string.export_db, R.string.export_db_fail)
            else
                InformationDialog.show(this, R.string.export_db, R.string.export_db_success)
        }
    }


    internal fun importDatabase() {
        FileHelper.executeOrRequestFilePermissionA(this) {
            val rootFolder = DBFileHelper.getDBRootFolder()
            // With no root folder the block ends silently, and no picker or dialog is shown.
            if(rootFolder != null) {
                // The picker writes the chosen file into the entry it was opened from, so the
                // current entry is observed under the key passed as "observableKey". The restore
                // runs only after the user accepts the disclaimer. An observer left by an earlier,
                // abandoned pick is removed first so one file is offered once.
                findNavController(R.id.nav_host_fragment).currentBackStackEntry?.savedStateHandle
                    ?.getLiveData<File>(importDbFileKey)?.removeObservers(this@MainActivity)
                with(FileSelectionFragment) {
                    observeOnSelectedFileResult(R.id.nav_host_fragment, importDbFileKey) { file: File ->
                        AcceptDeclineDialog.show(this@MainActivity, R.string.import_db, R.string.import_db_disclaimer) {
                            DBFileHelper.restoreDBbackup(this@MainActivity, file)
                        }
                    }
                }
                // The picker gets the folder to start in, the ".realm" extension to filter on, and
                // the key under which to return the chosen File.
                findNavController(R.id.nav_host_fragment).navigate(R.id.fileSelectionFragment,  Bundle().apply {
                    putSerializable("rootFolder", rootFolder)
                    putString("extension", ".realm")
                    putString("observableKey", importDbFileKey)
                })
            }
        }
    }


    /**
     * Passing null hides the info button, so a screen without an action must clear it explicitly.
     * A non-null lambda replaces any earlier listener.
     */
    fun setToolbarInfoAction(onClicked : (() -> Unit)?) {
        if(onClicked == null)
            view_toolbar_right_info_button.visibility = View.GONE
        else {
            view_toolbar_right_info_button.visibility = View.VISIBLE
            view_toolbar_right_info_button.setOnClickListener { onClicked() }
        }
    }

    /**
     * An empty list hides the kebab button; otherwise each click opens a popup anchored to the
     * button with the given items.
     */
    fun setKebabMenuItems(items : List<CustomPopupDialog.PopupItem>) {
        if(items.isNotEmpty()) {
            view_toolbar_right_button.setOnClickListener { CustomPopupDialog.show(it, items) }
            view_toolbar_right_button.visibility = View.VISIBLE
        }
        else
            view_toolbar_right_button.visibility = View.GONE
    }

    /**
     * Null leaves the current title untouched rather than clearing it; setTitleString follows the
     * same rule.
     */
    fun setTitleStringResId(stringResId: Int?) {
        if (stringResId != null)
            view_toolbar_title.setText(stringResId)
    }

    fun setTitleString(string: String?) {
        if (string != null)
            view_toolbar_title.setText(string)
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. Only this class can assign it, so outside code
         * reads null whenever no created activity is registered.
         */
        var instance: MainActivity? = null
            private set

        /**
         * Tags the Bluetooth permission request so onRequestPermissionsResult can separate its
         * answer from other requests, which go to super.
         */
        val PERMISSION_REQ_CODE = 1256

        val ALL_NEEDED_PERMISSONS = arrayOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)


    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Records that instance state has been saved.
        keepConnection = true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restoring state clears the saved-state mark.
        keepConnection = false
    }

    /**
     * True when no permission in the array is denied, so an empty array counts as granted. With
     * one of the six denied, any() finds it and the result is false.
     */
    fun arePermissionsInListGranted(permList: Array<String>) =
        !permList.any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }

    /**
     * Helper method to query permissions required for bluetooth operation
     */
    private fun requestPermissionIfNotGranted(perms: Array<String>): Boolean {
        // The request includes every listed permission, even those already granted. The returned
        // flag reflects the state before asking, and the answer arrives later in
        // onRequestPermissionsResult.
        val permsOk = arePermissionsInListGranted(perms)
        if (!permsOk) {
            ActivityCompat.requestPermissions(this, perms, PERMISSION_REQ_CODE)
        }
        return permsOk
    }

    /**
     * Callback when querying for bluetooth permissions was done.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQ_CODE -> if (grantResults.isNotEmpty()) {
                // Finds the first result that isn't a grant. For [GRANTED, DENIED, GRANTED] it
                // yields DENIED, so the activity finishes. Only an all-granted array creates
                // btConnection.
                val errorCodeInResults = grantResults.firstOrNull { it != PackageManager.PERMISSION_GRANTED }

                // check if permission denied
                if (errorCodeInResults == null) {
                    // permission granted
                    btConnection = BtConnection.newInstance(this)
                } else {
                    finish()
                }
            } else {
                // An empty result array is treated like a denial and closes the activity.
                finish()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }




    override fun onDestroy() {
        super.onDestroy()
        instance = null
        // The connection is closed on every destroy, since a recreated activity opens its own, but
        // only if it was ever created. It is assigned only once all permissions are granted, so
        // the isInitialized check avoids touching an unset lateinit.
        if (::btConnection.isInitialized)
            btConnection.close()
    }

}
