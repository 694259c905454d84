package com.bralador.configapp.fragments

import android.app.Activity
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bralador.configapp.R
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.views.CustomPopupDialog
import io.realm.Realm

/**
 * Abstract fragment which provides useful tools like this :
 * - add ability to display/hide kebab menu
 * - add a link to the realm db instance
 * - add utility method, e.g. `requestPermissionIfNotGranted`
 */
abstract class BaseFragment : Fragment() {

    /**
     * Opened in onCreate and closed in onDestroy. Using it before onCreate throws because it is
     * lateinit.
     */
    lateinit var realm: Realm
    open var titleString: String? = null
        set(value) {
            // The title is pushed to MainActivity right away, but only while attached to one.
            field = value
            (activity as? MainActivity)?.setTitleString(value)
        }
    open val titleStringResID : Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        realm = Realm.getDefaultInstance()
        // The callback is tied to this fragment's lifecycle. When there is nothing left to pop,
        // the activity is finished instead of doing nothing.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (!findNavController().navigateUp()) {
                activity?.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The activity toolbar is shared, so each resumed fragment reapplies its own menu, info
        // action and title.
        refreshKebabMenuItems()

        hideKeyboard(requireActivity())
    }

    fun refreshKebabMenuItems() {
        (activity as? MainActivity)?.let {
            it.setKebabMenuItems(getKebabMenuItems())
            it.setToolbarInfoAction(getToolbarInfoAction())
            it.setTitleStringResId(titleStringResID)
            it.setTitleString(titleString)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This guard stops a second close on an instance that is already closed.
        if (!(realm.isClosed)) {
            realm.close()
        }
    }

    open fun navigateUp() {
        findNavController().navigateUp()
    }

    private fun hideKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view; nothing to hide if none has focus
        val currentView = activity.currentFocus
        if (currentView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                currentView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    protected open fun getToolbarInfoAction(): (() -> Unit)? {
        return null
    }

    protected open fun getKebabMenuItems(): List<CustomPopupDialog.PopupItem> {
        return emptyList()
    }

    /**
     * Returns the state before any request is made. False means a request may have been sent with
     * PERMISSION_REQ_CODE, and its answer arrives later in this fragment's
     * onRequestPermissionsResult. With no activity, no request is sent.
     */
    protected fun requestPermissionIfNotGranted(perms: Array<String>): Boolean {
        val arePermissionsGranted = arePermissionsInListGranted(perms)
        if (!arePermissionsGranted) {
            activity?.apply {
                this@BaseFragment.requestPermissions(perms, MainActivity.PERMISSION_REQ_CODE)
            }
        }

        return arePermissionsGranted
    }

    fun arePermissionsInListGranted(permList: Array<String>): Boolean {
        // Stops at the first permission that is not granted. An empty array gives true.
        permList.forEach { permName ->
            if (ContextCompat.checkSelfPermission(requireContext(), permName) != android.content.pm.PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    fun displayFileError() {
        ErrorService.displayError(text = getString(R.string.error_with_file))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
