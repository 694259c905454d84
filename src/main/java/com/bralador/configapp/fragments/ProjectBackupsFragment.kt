/*
 * Shows the backup files of one project's farm in a searchable list, where a swipe deletes the
 * file on disk. When the view is created, the project is looked up in Realm by the navigation
 * argument. If none is found, the fragment leaves at once, and only otherwise is the adapter built
 * and filled. Files are loaded by getFiles, which reads the farm's backup folder when
 * requestPermissionIfNotGranted returns true and is run again from the permission result. The
 * search text and swipes both change the adapter's lists and then rely on its refresh.
 */
package com.bralador.configapp.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.views.SearchView
import com.bralador.configapp.views.SwipeToDeleteCallback
import java.io.File

class ProjectBackupsFragment : BaseFragment() {
    override val titleStringResID: Int? = R.string.farm_backups

    private val args: ProjectBackupsFragmentArgs by navArgs()

    lateinit var adapter: ProjectBackupsRecyclerAdapter
    var project: Project? = null
    var farmName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_project_backups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        realm.executeTransaction {
            // An id of -1 means no project: the lookup is skipped, project stays null, and the
            // check below navigates up.
            if(args.projectId != -1L) {
                project = it.where(Project::class.java).equalTo(Project::id.name, args.projectId).findFirst()
                farmName = project?.farmName
            }
        }

        if(project == null) {
            navigateUp()
            return
        }

        // project cannot be null here because the null case returned above; the adapter starts
        // empty and getFiles fills it.
        adapter = ProjectBackupsRecyclerAdapter(requireContext(), mutableListOf(), project!!, findNavController(), realm)
        requireView().findViewById<RecyclerView>(R.id.fragment_project_backups_recycler).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_project_backups_recycler).adapter = adapter

        getFiles()

        // Filter with the search view
        requireView().findViewById<SearchView>(R.id.fragment_farm_profiles_searchview).setOnTextChanged {
            adapter.filterTextOther = it
        }

        // Swipe to delete
        val swipeHandler = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped position indexes the filtered, sorted list the adapter shows, not
                // backupfiles, so the file is taken from filteredSoftware. It is then removed from
                // the full list before refresh rebuilds the visible one.
                val file = adapter.filteredSoftware[viewHolder.adapterPosition]
                file.delete()
                adapter.backupfiles.remove(file)
                adapter.refresh()
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.fragment_project_backups_recycler))
    }

    var rootFolder: File? = null

    fun getFiles() {
        if(requestPermissionIfNotGranted(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            // If no backup folder is returned, the method stops, leaving rootFolder and the
            // adapter's data as they were.
            val backupProfileFolder = DomainFileHelper.getFarmBackupFilesFolder(farmName) ?: return
            rootFolder = backupProfileFolder
            // Only files carrying the farm profile extension are listed as backups
            adapter.setData(DomainFileHelper.getFilesInFolder(backupProfileFolder) { it.name.contains(
                DomainFileHelper.FARM_PROFILE_EXTENSION) })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // This retries once the permission is granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            getFiles()
        }
    }
}
