/*
 * Lists the files in args.rootFolder whose names end in args.extension, with a search box that
 * sets the adapter's filter text as the user types. Tapping a file stores it in the previous back
 * stack entry's SavedStateHandle under args.observableKey, then navigates up. The screen that
 * opened the picker reads that value through one of the observeOnSelectedFileResult extensions,
 * using the same key. getFilesAndPopulateAdapter asks for read storage permission first, and a
 * granted result in onRequestPermissionsResult calls it again to reload the list.
 */
package com.bralador.configapp.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralador.configapp.R
import kotlinx.android.synthetic.main.fragment_bml_file_selection.*
import java.io.File
import java.io.FileFilter

class FileSelectionFragment: BaseFragment() {

    private val args: FileSelectionFragmentArgs by navArgs()

    override val titleStringResID: Int? = R.string.select_file

    private lateinit var adapter: FileSelectionRecyclerAdapter

    companion object {

        /**
         * Observes the current entry's handle, which is the entry the picker writes to as its
         * previous one. Removing the key after onResult delivers each file once, so a later
         * observation does not replay it. With no current entry nothing is observed.
         */
        @SuppressLint("FragmentLiveDataObserve")
        inline fun Fragment.observeOnSelectedFileResult(fileKey: String, crossinline onResult: (file: File) -> Unit) {
            findNavController().currentBackStackEntry?.savedStateHandle?.let { handle ->
                handle.getLiveData<File>(fileKey)
                    .observe(this.viewLifecycleOwner) { text ->
                        onResult(text)
                        handle.remove<File>(fileKey)
                    }
            }
        }

        /**
         * Same as the Fragment form, but finds the NavController from the view with the given id
         * and ties the observation to the activity's lifecycle.
         */
        @SuppressLint("FragmentLiveDataObserve")
        inline fun AppCompatActivity.observeOnSelectedFileResult(id: Int, fileKey: String, crossinline onResult: (file: File) -> Unit) {
            val navCon = Navigation.findNavController(this, id)
            navCon.currentBackStackEntry?.savedStateHandle?.let { handle ->
                handle.getLiveData<File>(fileKey)
                    .observe(this) { text ->
                        onResult(text)
                        handle.remove<File>(fileKey)
                    }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_bml_file_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val files = getFiles()

        adapter = FileSelectionRecyclerAdapter(files.toMutableList()) { file ->
            val navController = findNavController()
            // The file is stored before navigateUp, so it is already in the caller's handle when
            // the caller comes back.
            navController.previousBackStackEntry?.savedStateHandle?.set(args.observableKey, file)
            navController.navigateUp()
        }

        fragment_bml_selection_recycler.layoutManager = LinearLayoutManager(activity)
        fragment_bml_selection_recycler.adapter = adapter

        fragment_farm_profiles_searchview.setOnTextChanged { partialQuery ->
            adapter.filterTextOther = partialQuery
        }

    }

    /**
     * Loads only when requestPermissionIfNotGranted returns true, and an empty result leaves the
     * adapter's current data in place.
     */
    fun getFilesAndPopulateAdapter() {
        if (requestPermissionIfNotGranted(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            )) {
            getFiles().let {
                if (it.isNotEmpty()) {
                    adapter.setData(it)
                }
            }
        }
    }

    fun getFiles(): List<File> {
        return try {
            // Only existing files ending in the requested extension are listed. listFiles returns
            // null when rootFolder is not a readable directory, which gives an empty list.
            args.rootFolder.listFiles(FileFilter {
                it.exists() && it.name.endsWith(args.extension)
            })?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            // Any exception while listing, such as a denied read, is printed and turned into an
            // empty list, so callers never get an error from here.
            e.printStackTrace()
            mutableListOf()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The reload runs after a granted permission result, whatever the requestCode.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            getFilesAndPopulateAdapter()
        }
    }

}
