/*
 * Shows a searchable list of BML files and returns the one the user taps to the screen that opened
 * it. Files are loaded through DomainFileHelper only after read-storage permission is held, and a
 * granted permission result triggers a fresh load. A tap stores the file in the previous back
 * stack entry's SavedStateHandle under BML_FILE_PICKED_KEY and then navigates up. The receiving
 * fragment picks it up through observeOnBmlFileResult, which watches that key as LiveData and
 * removes the key once the file is handed over.
 */
package com.bralador.configapp.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.views.SearchView
import java.io.File

class BmlFileSelectionFragment : BaseFragment() {
    override val titleStringResID : Int? = R.string.select_bml_file

    private lateinit var adapter : BmlSelectionRecyclerAdapter
    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        return inflater.inflate(R.layout.fragment_bml_file_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = BmlSelectionRecyclerAdapter(
                mutableListOf()
        ) { file ->
            // Hand the picked file to the previous entry and navigate back
            val controller = findNavController()
            // If there is no previous entry, nothing is stored, but the fragment still navigates
            // up.
            controller.previousBackStackEntry?.savedStateHandle?.set(BML_FILE_PICKED_KEY, file)
            controller.navigateUp()
        }

        // Presentation layer
        requireView().findViewById<RecyclerView>(R.id.fragment_bml_selection_recycler).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.fragment_bml_selection_recycler).adapter = adapter

        getFilesAndPopulateAdapter()

        // Search text only feeds filterTextOther, whose setter refilters the list. filterTextType
        // is never set here, so it stays empty and lets every file through.
        requireView().findViewById<SearchView>(R.id.fragment_farm_profiles_searchview).setOnTextChanged {
            adapter.filterTextOther = it
        }
    }

    fun getFilesAndPopulateAdapter() {
        // Files load only when this call returns true. Otherwise the list stays empty until
        // onRequestPermissionsResult calls this method again.
        if(requestPermissionIfNotGranted(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            val files = DomainFileHelper.getBMLFiles()
            // An empty result leaves the current list as it is rather than clearing it.
            if (files.isNotEmpty()) {
                adapter.setData(files)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This reloads after a granted permission result, whatever the request code, so the list fills
        // once access is granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            getFilesAndPopulateAdapter()
        }
    }

    companion object {
        // todo: make this accessor for other fragments of this type?
        fun Fragment.observeOnBmlFileResult(
            onResult: (File) -> Unit
        ) {
            // This uses viewLifecycleOwner, so it must be called once the receiving fragment's
            // view exists. The observer then stops with that view.
            findNavController().currentBackStackEntry?.savedStateHandle?.let { stateHandle ->
                val navResultLiveData = stateHandle.getLiveData<File>(BML_FILE_PICKED_KEY)
                navResultLiveData.observe(viewLifecycleOwner) { file ->
                    onResult(file)
                    // Removing the key detaches this LiveData. A later observeOnBmlFileResult call
                    // then gets a fresh LiveData with no value instead of receiving the same file
                    // again.
                    stateHandle.remove<File>(BML_FILE_PICKED_KEY)
                }
            }
        }
        /**
         * This is the one key shared by the write in the selection click handler and the read in
         * observeOnBmlFileResult.
         */
        const val BML_FILE_PICKED_KEY = "bml_file_pickup"
    }
}
