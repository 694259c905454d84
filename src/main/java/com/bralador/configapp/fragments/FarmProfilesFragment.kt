/*
 * Lists the farm profiles stored in Realm and filters them by search text. A profile can be
 * deleted by swiping, created from a form, imported from JSON received over Bluetooth, or built
 * from a BML file downloaded from a device. refreshAdapter stores the full query in projectsList
 * and gives the adapter a filtered copy. refreshFragment reads the unfiltered projectsList to
 * switch between the empty view and the card and to rebuild the kebab menu, so every change calls
 * refreshAdapter first. Each import writes inside Realm transactions and then navigates with the
 * project's id.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.R
import com.bralador.configapp.cooperation.BluetoothCommDialog
import com.bralador.configapp.dialogs.GetBmlFileDialog
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.ProjectHelper
import com.bralador.configapp.domain.bml.parseAndSaveProject
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.views.CustomPopupDialog
import com.bralador.configapp.views.SwipeToDeleteCallback
import com.bralador.javacomm.bt.ThorFile

import io.realm.RealmResults
import kotlinx.android.synthetic.main.fragment_farm_profiles.view.*

class FarmProfilesFragment : BaseFragment() {
    override val titleStringResID = R.string.fragment_farm_profiles_title
    lateinit var adapter: FarmProfilesRecyclerAdapter
    // Unfiltered query result; it stays null until the first refreshAdapter, which runs in
    // onResume.
    var projectsList: RealmResults<Project>? = null
    // Starts empty, and every name contains the empty string, so all profiles show at first.
    private var searchText = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_farm_profiles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().fragment_farm_profiles_searchview.setOnSearchClicked {
        }
        // Each text change queries Realm again and refilters the list.
        requireView().fragment_farm_profiles_searchview.setOnTextChanged {
            searchText = it
            refreshAdapter()
        }

        requireView().fragment_farm_profiles_recycler.layoutManager =
                LinearLayoutManager(activity)
        // The adapter must exist before onResume, because refreshAdapter writes to it.
        adapter = FarmProfilesRecyclerAdapter(findNavController())
        requireView().fragment_farm_profiles_recycler.adapter = adapter

        val swipeHandler = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position indexes the filtered list the adapter holds, not
                // projectsList.
                removeAdapterItem(viewHolder.adapterPosition)
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(requireView().fragment_farm_profiles_recycler)

        requireView().fragment_farm_profiles_create_new_farm.setOnClickListener {
            it.findNavController()
                    .navigate(R.id.action_farmProfilesFragment_to_farmProfileFormFragment)
        }
    }

    override fun onResume() {

        // Must come before refreshFragment, which reads the projectsList stored here.
        refreshAdapter()
        refreshFragment()

        // setOnClickListener replaces any earlier listener, so setting these on every resume does
        // not stack handlers.
        requireView().fragment_farm_profiles_create_new_farm.setOnClickListener {
            it.findNavController()
                    .navigate(R.id.action_farmProfilesFragment_to_farmProfileFormFragment)
        }
        requireView().fragment_farm_profiles_create_from_ccm.setOnClickListener {
            downloadBmlAndCreateProfile()
        }
        requireView().fragment_farm_profiles_create_from_config_file.visibility = View.GONE
        requireView().fragment_farm_profiles_import_shared.setOnClickListener {
            showSyncProjectDialog()
        }
        requireView().fragment_farm_profiles_create_from_config_file.setOnClickListener {
        }
        super.onResume()
    }

    private fun removeAdapterItem(position: Int) {
        // The first callback only refreshes, which redraws the row that the swipe slid away. The
        // second callback deletes the profile.
        AcceptDeclineDialog.show(requireContext(),
                R.string.delete_profile,
                R.string.delete_profile_info,
                {
                    refreshAdapter()
                    refreshFragment()
                },
                {
                    // Uses the same filtered list the swipe position came from, so the index
                    // points at the row that was swiped.
                    val project = adapter.projectsList?.get(position)
                    if (project != null) {
                        // Device data is cleared while the project is still a valid managed
                        // object, because it cannot be read after deleteFromRealm.
                        DevicesHelper.clearProjectDevicesData(project, realm)
                        realm.beginTransaction()
                        project.deleteFromRealm()
                        realm.commitTransaction()
                        refreshAdapter()
                        refreshFragment()
                    }
                })
    }

    private fun refreshFragment() {
        // The empty view checks the full query, so a search that matches nothing hides the card
        // but does not show it. When the list is null, both stay hidden.
        requireView().fragment_farm_profiles_empty_wrapper.visibility = if (projectsList != null && projectsList!!.isEmpty()) View.VISIBLE else View.GONE
        requireView().fragment_farm_profiles_card.visibility = if (projectsList == null || projectsList!!.isEmpty()) View.GONE else View.VISIBLE
        refreshKebabMenuItems()

    }

    private fun refreshAdapter() {
        // The query is rerun on every refresh. For example, with the search text "farm a", a
        // profile whose text is "Farm_A_North" becomes "Farm A North" and matches.
        projectsList = realm
                .where(Project::class.java)
                .findAll()
        // The list shows the profiles whose name holds the search text, "_" read as a space.
        adapter.projectsList = projectsList?.filter { it.toString().replace("_", " ").contains(searchText, ignoreCase = true) }
        // The filtered list can change in any way, so the whole list is redrawn.
        adapter.notifyDataSetChanged()
    }


    fun showSyncProjectDialog() {

        // The callback receives the project as JSON. Any exception inside it is caught at the end.
        BluetoothCommDialog(requireContext(),null, { projectJson ->
            try {
                val project = Project.fromJson(projectJson)
                // A project without a farm name counts as a parse failure, because the farm name
                // is the key used to find an existing profile.
                if (project.farmName == null) {
                    ErrorService.displayError(R.string.error_while_parsing_project)
                    return@BluetoothCommDialog
                }
                // Takes the first stored profile whose farmName equals the imported one exactly.
                val existingProject: Project? = realm
                        .where(Project::class.java)
                        .equalTo("farmName", project.farmName).findFirst()
                if (existingProject != null) {
                    // Show dialog to merge projects
                    AcceptDeclineDialog.show(requireContext(),
                            getString(R.string.project_exisitng_title),
                            getString(R.string.project_exisitng_msg, existingProject.farmName),
                            {

                            },
                            {
                                // When the merge finishes, the app opens the existing profile's
                                // details under its own id. Declining does nothing.
                                ProjectHelper.mergeProjectsWithDialogs(
                                        requireContext(),
                                        realm,
                                        existingProject,
                                        project,
                                        {
                                            findNavController().navigate(FarmProfilesFragmentDirections.actionFarmProfilesFragmentToFarmProfileDetailsFragment(existingProject.id))
                                        }
                                )
                            })

                } else {
                    // Import new project
                    var newProject = Project()

                    // Only the farm name, the milking place count and the settings go into a fresh
                    // Project. copyToRealmOrUpdate returns the managed copy, and reassigning
                    // newProject makes the later steps write to that copy.
                    realm.executeTransaction {
                        newProject.farmName = project.farmName
                        newProject.nrMilkingPlaces = project.nrMilkingPlaces
                        newProject.loadProjectSettings(project)
                        newProject = realm.copyToRealmOrUpdate(newProject)
                    }
                    // Runs on the managed project between two transactions. The serialized data is
                    // imported after it, in a separate transaction.
                    DevicesHelper.recreateProjectData(newProject, realm)
                    realm.executeTransaction {
                        newProject.importSerializedDataFromProject(project)
                    }
                    findNavController().navigate(FarmProfilesFragmentDirections.actionFarmProfilesFragmentToFarmProfileDetailsFragment(newProject.id))

                }
            } catch (e: Exception) {
                // Failures from Realm or navigation also land here and show the same parsing
                // error.
                e.printStackTrace()
                ErrorService.displayError(R.string.error_while_parsing_project)
            }
        }).show()

    }

    override fun getKebabMenuItems(): List<CustomPopupDialog.PopupItem> {
        // The full menu appears when the list has items or has not been loaded yet. An empty list
        // falls back to the base items.
        return if (projectsList == null || !projectsList!!.isEmpty()) {
            listOf(
                    CustomPopupDialog.PopupItem(
                            R.drawable.ic_add,
                            R.string.fragment_farm_profiles_create_new_farm,
                            { view: View, popupItem: CustomPopupDialog.PopupItem ->
                                findNavController().navigate(R.id.action_farmProfilesFragment_to_farmProfileFormFragment)
                            }
                    ),

                    CustomPopupDialog.PopupItem(
                            R.drawable.path_188,
                            R.string.fragment_farm_profiles_import_shared,
                            { view: View, popupItem: CustomPopupDialog.PopupItem ->
                                showSyncProjectDialog()
                            }
                    ),
                    CustomPopupDialog.PopupItem(
                            R.drawable.file_document_box_plus_outline,
                            R.string.fragment_farm_profiles_create_from_ccm,
                            { view: View, popupItem: CustomPopupDialog.PopupItem ->
                                downloadBmlAndCreateProfile()
                            }
                    )

            )
        } else {
            super.getKebabMenuItems()
        }
    }

    private fun downloadBmlAndCreateProfile() {
        // The ThorFile constant chooses which file is requested from the device.
        GetBmlFileDialog.show(requireActivity(), thorFile = ThorFile.THOR_FILE_ID_10_SCB_CONFIGURATION_CONFIRMED) { bmlFile, productionCode, _ ->
            if (bmlFile != null) {
                parseAndSaveProject(bmlFile) { project ->
                    // A file that does not parse gives no project, and nothing is created.
                    project ?: return@parseAndSaveProject
                    Log.d("milkingPlaces:", "${project.id} mp:${project.milkingPlaces?.size}  leaf:${project.leafs?.size} lns:${project.logicalNetworkSchema}")
                    // If a transaction is already open on this realm, the insert joins it and the
                    // commit closes it together with anything else written there. Otherwise
                    // executeTransaction opens and commits its own transaction. Both paths set
                    // isFirstCreationFromBML.
                    if(realm.isInTransaction) {
                        project.isFirstCreationFromBML = true
                        realm.insertOrUpdate(project)
                        realm.commitTransaction()
                    } else {
                        realm.executeTransaction {
                            project.isFirstCreationFromBML = true
                            realm.insertOrUpdate(project)
                        }
                    }

                    // Opens the profile form, not the details screen, with the new project's id.
                    findNavController().navigate(FarmProfilesFragmentDirections.actionFarmProfilesFragmentToFarmProfileFormFragment(project.id))
                }
            }
        }
    }
}
