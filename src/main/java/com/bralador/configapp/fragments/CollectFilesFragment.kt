package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.viewholders.ListItemViewHolder
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomPopupDialog
import java.io.File

/**
 * Lists the files collected for a farm (or, with no farm, for the app) by type: BML files,
 * connectivity parameters and device logs, each with a check box. New files are fetched from a
 * device with the buttons below the list; the kebab menu sends the checked files to a device or,
 * when the arguments allow it, moves them to another farm profile's folder. Tapping a file opens
 * its preview.
 */
class CollectFilesFragment : BaseFragment() {

    override val titleStringResID: Int? = R.string.fragment_collect_files_title

    private val args: CollectFilesFragmentArgs by navArgs()

    /**
     * Null when the fragment was opened without a farm profile (projectId -1).
     */
    var project: Project? = null

    /**
     * The farm's collected_files folder, or the app's own one with no farm. Null if it could not
     * be created.
     */
    var rootFolder: File? = null

    val bmlFilesList: MutableList<CheckableFile> = mutableListOf()
    val parametersFilesList: MutableList<CheckableFile> = mutableListOf()
    val logFilesList: MutableList<CheckableFile> = mutableListOf()

    lateinit var adapter: CollectFilesRecyclerAdapter

    enum class FILE_TYPE { BML, CP, LOG }

    inner class CheckableFile(val file: File, var checked: Boolean, val type: FILE_TYPE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (args.projectId != -1L) {
            project = realm.where(Project::class.java).equalTo("id", args.projectId).findFirst()
        }
        rootFolder = DomainFileHelper.getFarmFilesFolder(project?.farmName)
        adapter = CollectFilesRecyclerAdapter()
        adapter.onItemClickedListener = { item ->
            findNavController().navigate(
                if (item.type == FILE_TYPE.BML)
                    CollectFilesFragmentDirections.actionCollectFilesFragmentToBmlFilePreviewFragment(item.file)
                else
                    CollectFilesFragmentDirections.actionCollectFilesFragmentToTextFilePreviewFragment(item.file)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_collect_files, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lists are read again from the folder each time the view is created, so files moved
        // or added elsewhere show up.
        fillList(bmlFilesList, BmlFileFilter, FILE_TYPE.BML)
        fillList(parametersFilesList, ConnectivityParametersFileFilter, FILE_TYPE.CP)
        fillList(logFilesList, LogFileFilter, FILE_TYPE.LOG)

        requireView().findViewById<RecyclerView>(R.id.fragment_collect_files_recycler).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@CollectFilesFragment.adapter
        }

        requireView().findViewById<CustomButton>(R.id.fragment_collect_files_get_bml)
            .setOnClickListener { collectBmlFile() }
        requireView().findViewById<CustomButton>(R.id.fragment_collect_files_get_parameters)
            .setOnClickListener { collectConnectivityParameter() }
        requireView().findViewById<CustomButton>(R.id.fragment_collect_files_get_log)
            .setOnClickListener { collectLogFile() }
    }

    private fun fillList(list: MutableList<CheckableFile>, filter: (File) -> Boolean, type: FILE_TYPE) {
        list.clear()
        rootFolder?.let { folder ->
            list.addAll(
                DomainFileHelper.getFilesInFolder(folder, filter)
                    .map { CheckableFile(it, false, type) }
                    .sortedWith(CheckableFileNameComparator())
            )
        }
        adapter.notifyDataSetChanged()
    }

    override fun getKebabMenuItems(): List<CustomPopupDialog.PopupItem> {
        return listOfNotNull(
            CustomPopupDialog.PopupItem(R.drawable.ic_send, R.string.send_to_device, SendFileToDeviceClick(this)),
            if (args.allowToMoveFiles)
                CustomPopupDialog.PopupItem(
                    R.drawable.ic_export, R.string.move_files_to_farm_profile,
                    MoveToFarmProfileClick(this, realm.where(Project::class.java).findAll())
                )
            else null
        )
    }

    fun collectBmlFile() {
        ShowBmlFileDialog(this).invoke()
    }

    fun collectConnectivityParameter() {
        ShowConnectivityParametersDialog(this).invoke()
    }

    fun collectLogFile() {
        ShowLogFileDialog(this).invoke()
    }

    /**
     * Does nothing; it stands where a function is expected and there is nothing to do.
     */
    fun stubKFunction() {
    }

    /**
     * One header row per file type, each followed by the files of that type.
     */
    inner class CollectFilesRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var onItemCheckChangeListener: (CheckableFile) -> Unit = {}
        var onItemClickedListener: (CheckableFile) -> Unit = {}

        private val rows: List<Any>
            get() = listOf(
                R.string.bml_file to bmlFilesList,
                R.string.connectivity_parameters to parametersFilesList,
                R.string.log_file to logFilesList
            ).flatMap { (title, files) -> listOf<Any>(title) + files }

        fun getAllSelectedFiles(): List<CheckableFile> =
            (bmlFilesList + parametersFilesList + logFilesList).filter { it.checked }

        override fun getItemViewType(position: Int): Int =
            if (rows[position] is CheckableFile) FILE_ROW else HEADER_ROW

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == FILE_ROW) {
                ListItemViewHolder.create(parent)
            } else {
                object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.view_collect_files_header, parent, false)
                ) {}
            }

        override fun getItemCount(): Int = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            if (row is CheckableFile) {
                (holder as ListItemViewHolder).bind(
                    iconResId = null,
                    titleText = row.file.name,
                    showDivider = true,
                    itemClickAction = ItemClickAction(this, row),
                    isChecked = row.checked,
                    checkboxListener = ItemCheckChangeAction(this, row)
                )
            } else {
                holder.itemView.findViewById<TextView>(R.id.view_collect_files_header_title).setText(row as Int)
            }
        }
    }

    companion object {
        private const val HEADER_ROW = 0
        private const val FILE_ROW = 1
    }
}
