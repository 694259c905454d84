/*
 * Lists software files from device storage in a filterable list with swipe-to-delete, and lets the
 * user upload one or check a device against a fixed baseline. onViewCreated wires up the list, the
 * three tabs, the search box, swipe-to-delete and the baseline buttons, then loads files through
 * getFilesAndPopulateAdapter. Loading needs the storage read permission, so
 * onRequestPermissionsResult calls it again once that permission is granted. Tabs and search only
 * set properties on the shared adapter, and a row's upload comes back through startUpload.
 */
package com.bralador.configapp.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.CheckDeviceDialog
import com.bralador.configapp.dialogs.UploadDialog
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.utils.SoftwareBaselines
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.SearchView
import com.bralador.configapp.views.SwipeToDeleteCallback
import com.bralador.configapp.views.TabbarView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req

import java.io.File
import java.util.ArrayList

/**
 * Tab filter values. startUpload also looks for the mpc value in a file name to pick the device
 * icon.
 */
private const val IOMBM_FILTER_TEXT_TYPE: String = "mpc"
private const val CCM_FILTER_TEXT_TYPE: String = "scb"
private const val DM_FILTER_TEXT_TYPE: String = "mui"

class SoftwareSelectionFragment : BaseFragment() {

    override val titleStringResID: Int? = R.string.fragment_software_selection_title

    /**
     * Built with an empty list when the fragment is constructed, so the tabs and search can set
     * filters before any files load. Rows call startUpload through the function reference.
     */
    val adapter = SoftwareSelectionRecyclerAdapter(
        ArrayList(),
        startUpload = ::startUpload,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_software_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.fragment_software_selection_recycler).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_software_selection_recycler).adapter = adapter
        // Each tab pairs a label with a lambda that gives the adapter one of the three constants
        // as filterTextType.
        requireView().findViewById<TabbarView>(R.id.fragment_software_selection_tabbar).updateTabs(listOf(
                Pair(R.string.bmiom) {
                    adapter.filterTextType = IOMBM_FILTER_TEXT_TYPE
                },
                Pair(R.string.ccm) {
                    adapter.filterTextType = CCM_FILTER_TEXT_TYPE
                },
                Pair(R.string.dm) {
                    adapter.filterTextType = DM_FILTER_TEXT_TYPE
                }
        ))
        // Must come after updateTabs, because index 0 exists only once the tabs are built.
        requireView().findViewById<TabbarView>(R.id.fragment_software_selection_tabbar).selectTab(0)

        getFilesAndPopulateAdapter()

        // Each text change replaces filterTextOther, alongside whatever filterTextType the
        // selected tab set.
        requireView().findViewById<SearchView>(R.id.fragment_farm_profiles_searchview).setOnTextChanged {
            adapter.filterTextOther = it
        }

        val swipeToDeleteCallback = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped position indexes filteredSoftware, the list on screen, so the file is
                // looked up there. It is deleted from storage, then removed from the full software
                // list before refresh.
                val file = adapter.filteredSoftware[viewHolder.adapterPosition] as File
                file.delete()
                adapter.software.remove(file)
                adapter.refresh()
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.fragment_software_selection_recycler))

        // Each of the five buttons opens CheckDeviceDialog with one baseline and an empty
        // callback, so this fragment does nothing when the dialog finishes.
        requireView().findViewById<CustomButton>(R.id.fragment_software_selection_baseline_6_0).apply {
            setOnClickListener {
                CheckDeviceDialog.show(requireContext(), SoftwareBaselines.Baseline_6_0) { }
            }
        }
        requireView().findViewById<CustomButton>(R.id.fragment_software_selection_baseline_6_1).apply {
            setOnClickListener {
                CheckDeviceDialog.show(requireContext(), SoftwareBaselines.Baseline_6_1) { }
            }
        }
        requireView().findViewById<CustomButton>(R.id.fragment_software_selection_baseline_6_3).apply {
            setOnClickListener {
                CheckDeviceDialog.show(requireContext(), SoftwareBaselines.Baseline_6_3) { }
            }
        }
        requireView().findViewById<CustomButton>(R.id.fragment_software_selection_baseline_6_3_hotfix).apply {
            setOnClickListener {
                CheckDeviceDialog.show(requireContext(), SoftwareBaselines.Baseline_6_3_hotfix) { }
            }
        }
        requireView().findViewById<CustomButton>(R.id.fragment_software_selection_baseline_6_6).apply {
            setOnClickListener {
                CheckDeviceDialog.show(requireContext(), SoftwareBaselines.Baseline_6_6) { }
            }
        }
    }

    fun getFilesAndPopulateAdapter() {
        // Files are read only when this call reports the permission as already granted. Otherwise
        // onRequestPermissionsResult tries again after the user answers.
        val isPermissionGranted = requestPermissionIfNotGranted(arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
        ))
        if(isPermissionGranted) {
            val files = DomainFileHelper.getSoftFiles()
            // An empty result leaves whatever the adapter already holds.
            if (files.isNotEmpty()) {
                adapter.setData(files)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reloads once the permission is granted, so the list fills without reopening the screen.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            getFilesAndPopulateAdapter()
        }
    }

    private fun startUpload(uri: Any, name: String, context: Context) {
        // The dialog always gets the file under the name thor.fw, with the row's uri unchanged.
        // Only the icon depends on the name: a name containing mpc shows ic_iom_bm, and any other
        // name shows ic_ccm.
        UploadDialog.show(
            context,
            fileType = R.string.software,
            getFile = { Pair("thor.fw", uri) },
            extraMessagesAfter = ::extraUpgradeMessage,
            deviceIcon = if(name.contains("mpc")) R.drawable.ic_iom_bm else R.drawable.ic_ccm
        )
    }

    /**
     * Sent over the upload's connection to its BCP address: a one-byte value 2 for key 6 at
     * index 0.
     */
    private suspend fun extraUpgradeMessage(c: BtConnection) {
        c.send(KvSetUint8Req(
            c.bcpAddress,
            1,
            6,
            0,
            2
        ))
    }
}
