/*
 * Shows the summary screen for one farm project. It has three pie bars that animate the
 * configuration progress of BM, IOM and CCM devices, the creation and update dates, buttons that
 * open the project's other screens, and a kebab menu for editing, syncing, exporting, deleting,
 * notes, backups and BML import. onViewCreated loads the Project from Realm by the navigation
 * argument and wires every view. onResume then starts the bar animations one after another and
 * decides whether validation is allowed. The loaded project is kept in a field, and the refresh
 * methods, the import, share, export and save-backup actions skip their work while it is null.
 */
package com.bralador.configapp.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bralador.configapp.R
import com.bralador.configapp.cooperation.BluetoothCommDialog
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.ProjectHelper
import com.bralador.configapp.domain.bml.generateBml
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.resString
import com.bralador.configapp.utils.DateUtils
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomPopupDialog
import com.bralador.configapp.views.PieProgressView
import com.bralador.javacomm.bml.exception.ThorBmlException
import io.realm.Realm
import io.realm.kotlin.where
import java.io.File

/**
 * Uses realm and titleString from BaseFragment and sets the title to the farm name of the loaded
 * project.
 */
class FarmProfileDetailsFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_farm_profile_details, container, false)
    }

    /**
     * Supplies projectId. The value -1 means there is no project, so no lookup is made and project
     * stays null.
     */
    private val args: FarmProfileDetailsFragmentArgs by navArgs()
    /**
     * Set only in onViewCreated. It stays null when the id is -1 or when no Project row has that
     * id, because findFirst then returns null.
     */
    var project: Project? = null

    /**
     * Built without an explicit Looper, so it posts to the looper of the thread that creates the
     * fragment. onResume uses it to delay the bar animations.
     */
    val handler = Handler()

    private val dateFormatter = DateUtils.getFarmUpdateCreateDateFormatter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the receiver for a file picked on BmlFileSelectionFragment, which the last
        // kebab item opens. The chosen file goes to onBmlFileSelectedForImport.
        with(BmlFileSelectionFragment) { observeOnBmlFileResult { file: File ->
            onBmlFileSelectedForImport(file)
        } }
        // This and the other four buttons pass only args.projectId, so they navigate even when
        // project is null.
        requireView().findViewById<CustomButton>(R.id.fragment_farm_profile_details_configure).setOnClickListener {
            this.findNavController().navigate(
                FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToConfigureFragment(
                    args.projectId
                )
            )
        }
        requireView().findViewById<CustomButton>(R.id.fragment_farm_profile_details_validate).setOnClickListener {
            this.findNavController().navigate(
                FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToValidationFragment(
                    args.projectId
                )
            )
        }
        requireView().findViewById<CustomButton>(R.id.fragment_farm_profile_details_replace_device).setOnClickListener {
            this.findNavController().navigate(
                FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToReplacementSelectionFragment2(
                    args.projectId
                )
            )
        }
        requireView().findViewById<CustomButton>(R.id.fragment_farm_profile_details_milking_parameters).setOnClickListener {
            this.findNavController().navigate(
                FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToMilkingParametersFragment(
                    args.projectId
                )
            )
        }
        requireView().findViewById<CustomButton>(R.id.fragment_farm_profile_details_collect_files).setOnClickListener {
            this.findNavController().navigate(
                FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToCollectFilesFragment(
                    args.projectId
                )
            )
        }
        // The lookup runs inside a write transaction even though it only reads. The returned
        // object is a managed Realm object, and every other method reads it through this field.
        realm.executeTransaction { realm ->
            if (args.projectId != -1L) {
                project = realm.where<Project>().equalTo("id", args.projectId).findFirst()
                titleString = project?.farmName
            }
        }

        // Shows zero configured devices before any animation runs. With 4 BM devices the label
        // reads "0/4 BM", and the bar listeners below overwrite it as the bars move.
        project?.let { project ->
            (requireView().findViewById(R.id.pie_progress_bar_1_tv) as TextView).text =
                "0/" + project.getNoDevices(DeviceType.BM) + " BM"
            (requireView().findViewById(R.id.pie_progress_bar_2_tv) as TextView).text =
                "0/" + project.getNoDevices(DeviceType.IOM) + " IOM"
            (requireView().findViewById(R.id.pie_progress_bar_3_tv) as TextView).text =
                "0/" + project.getNoDevices(DeviceType.CCM) + " CCM"
        }

        // Each listener gets the bar's animated fraction and scales it by the device count,
        // truncating. For example, 0.74 with 4 BM devices gives 2.96, shown as "2/4 BM". With no
        // project the count is 0 and the label reads "0/0". A bar still moving once the view is
        // gone (the screen was left) changes nothing.
        requireView().findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
            .bar1valueListener = { value ->
                val noDevices = project?.getNoDevices(DeviceType.BM) ?: 0
                view?.findViewById<TextView>(R.id.pie_progress_bar_1_tv)?.text =
                    (value * noDevices).toInt().toString() + "/" + noDevices + " BM"
            }
        requireView().findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
            .bar2valueListener = { value ->
                val noDevices = project?.getNoDevices(DeviceType.IOM) ?: 0
                view?.findViewById<TextView>(R.id.pie_progress_bar_2_tv)?.text =
                    (value * noDevices).toInt().toString() + "/" + noDevices + " IOM"
            }
        requireView().findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
            .bar3valueListener = { value ->
                val noDevices = project?.getNoDevices(DeviceType.CCM) ?: 0
                view?.findViewById<TextView>(R.id.pie_progress_bar_3_tv)?.text =
                    (value * noDevices).toInt().toString() + "/" + noDevices + " CCM"
            }

        // Each label is followed by one space and the date formatted by the farm date formatter.
        val dateUpdatedLabel = requireContext().getString(R.string.date_updated_label);
        val dateCreatedLabel = requireContext().getString(R.string.date_created_label);

        // Without a project, both date fields keep the text from the layout.
        project?.let { project ->
            (requireView().findViewById(R.id.fragment_farm_profile_details_summary_date_update) as TextView).text =
                dateUpdatedLabel + " " + dateFormatter.format(project.lastUpdateTime)

            (requireView().findViewById(R.id.fragment_farm_profile_details_summary_date) as TextView).text =
                dateCreatedLabel + " " + dateFormatter.format(project.creationTime)

        }
    }

    /**
     * Sets the BM bar's target to the project's configuration progress, or 0 with no project, and
     * the bar listener then rewrites the label. When no view exists the call does nothing, so
     * delayed runnables and dialog callbacks can call it at any time.
     */
    fun refresshBar1() {
        view?.findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
            ?.setBar1TargetProgress(
                project?.getBMconfigurationProgres() ?: 0f
            )
    }

    /**
     * Same as refresshBar1 but for IOM progress on the second bar.
     */
    fun refresshBar2() {
        view?.findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
            ?.setBar2TargetProgress(project?.getIOMconfigurationProgres() ?: 0f)
    }

    /**
     * Same as refresshBar1 but for CCM progress on the third bar.
     */
    fun refresshBar3() {
        view?.findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
            ?.setBar3TargetProgress(project?.getCCMconfigurationProgres() ?: 0f)
    }

    override fun onResume() {
        super.onResume()

        // Starts the bars at 500, 1500 and 2500 ms after resuming, so they fill one after another.
        // The target is set here, and refresshBar1 then sets the same value again. Once the view
        // is gone, the view lookup makes a late runnable do nothing.
        handler.postDelayed({
            view?.findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
                ?.setBar1TargetProgress(
                    project?.getBMconfigurationProgres() ?: 0f
                )
            refresshBar1()
        }, 500)

        handler.postDelayed({
            view?.findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
                ?.setBar2TargetProgress(project?.getIOMconfigurationProgres() ?: 0f)
            refresshBar2()
        }, 500 + 1000)

        handler.postDelayed({
            view?.findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie)
                ?.setBar3TargetProgress(project?.getCCMconfigurationProgres() ?: 0f)
            refresshBar3()
        }, 500 + 1000 + 1000)

        // Runs on every resume, so the button state is recalculated each time the screen comes
        // back to the foreground.
        refreshValidateButon()
    }

    /**
     * With no project nothing is imported and no dialog appears. importBMLfileDevices works in the
     * fragment's realm and reports a Boolean, and the information dialog shows the success text
     * for true and the failure text for false.
     */
    fun onBmlFileSelectedForImport(file: File) {
        project?.importBMLfileDevices(realm, file) { result ->
            InformationDialog.show(
                requireContext(),
                R.string.dialog_information_title.resString(),
                if (result)
                    R.string.bml_file_import_succes.resString()
                else
                    R.string.bml_file_import_failed.resString()
            )
        }
    }

    /**
     * With no project the button keeps whatever state it already had.
     */
    fun refreshValidateButon() {
        project?.let { project ->


            val validateButton =
                requireView().findViewById<CustomButton>(R.id.fragment_farm_profile_details_validate)

            // Starts false, so any failed check leaves validation disabled.
            var atLeadOneDeviceConnected = false

            // enabled only when no leaf, SCB or relay box is reported as disconnected
            if (project.leafs?.all { it.connected != false } == true
                && project.scbs?.all { it.connected != false } == true
                && (project.relayBox?.connected ?: true)
            ) {
                atLeadOneDeviceConnected = true
            }

            validateButton.isEnabled = atLeadOneDeviceConnected
        }
    }

    /**
     * Builds the kebab menu items in the order they appear. Every lambda ignores both of its
     * arguments.
     */
    override fun getKebabMenuItems(): List<CustomPopupDialog.PopupItem> {
        return listOf(
            CustomPopupDialog.PopupItem(
                R.drawable.ic_circle_edit_outline, R.string.edit
            ) { _, _ ->
                this.findNavController().navigate(
                    FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToFarmProfileFormFragment(
                        args.projectId
                    )
                )
            },
            CustomPopupDialog.PopupItem(
                R.drawable.ic_pair, R.string.share_sync_to_other_phone
            ) { _, _ ->
                val localRealm = Realm.getDefaultInstance()
                project?.let { project ->
                    val progectJSON = project.toJson(localRealm)
                    val context = requireContext()
                    // Keeps the project as it was when the dialog opened, so its farm name can be
                    // compared with the received one.
                    val initialProject = project
                    val dialog = BluetoothCommDialog(context, progectJSON, { newProjectJSON ->
                        if (!newProjectJSON.isNullOrBlank()) {
                            try {
                                val syncedProject = Project.fromJson(newProjectJSON)
                                // A received project without a farm name is reported as a parse
                                // failure.
                                if (syncedProject.farmName == null) {
                                    ErrorService.displayError(R.string.error_while_parsing_project)
                                    // Leaves only this callback; the screen itself stays as it is.
                                    return@BluetoothCommDialog
                                }
                                // Syncing goes ahead only when both farm names are equal. For
                                // example, "North" received while "South" is open is refused.
                                if (initialProject.farmName != syncedProject.farmName) {
                                    ErrorService.displayError(R.string.error_syncing_with_wrong_project)
                                    return@BluetoothCommDialog
                                }
                                // Merges into the fragment's current project in the fragment's
                                // realm, with dialogs asking the user along the way. The trailing
                                // lambda refreshes the bars and the validate button afterwards.
                                ProjectHelper.mergeProjectsWithDialogs(
                                    context, realm, this@FarmProfileDetailsFragment.project!!, syncedProject
                                ) {
                                    // force refresh of bar usre intreface
                                    refresshBar1()
                                    refresshBar2()
                                    refresshBar3()
                                    refreshValidateButon()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ErrorService.displayError(R.string.error_while_parsing_project)
                            }
                        }
                    })
                    dialog.show()
                }
                localRealm.close()
            },
            CustomPopupDialog.PopupItem(
                R.drawable.ic_export, R.string.export
            ) { _, _ ->

                fun sendBml(validate: Boolean) {
                    // Each attempt opens its own Realm instance, and finally closes it even when
                    // generateBml throws.
                    val localRealm = Realm.getDefaultInstance()
                    try {
                        project?.let { project ->

                            val projectId = project.id

                            // Takes the id rather than the managed object. When validate is true
                            // it can throw ThorBmlException, which the caller below catches.
                            val bmlResult =
                                generateBml(projectId, requireActivity(), validate)
                            if (bmlResult.file != null) {
                                val intent = Intent(Intent.ACTION_SEND)

                                // The authority is the package name plus ".provider", and
                                // getUriForFile throws unless a FileProvider with that authority
                                // covers the file's path.
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().applicationContext.packageName + ".provider",
                                    bmlResult.file
                                )
                                // Uses a wildcard MIME type so the chooser lists every app that
                                // accepts a shared stream.
                                intent.type = "*/*"
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                                startActivity(
                                    Intent.createChooser(
                                        intent, "Share configuration file using"
                                    )
                                )
                            } else {
                                // A generation result without a file becomes
                                // IllegalStateException. The catch below handles only
                                // ThorBmlException, so this exception leaves the menu handler.
                                throw IllegalStateException(
                                    "Problem with bml generation"
                                )
                            }

                        }
                    } finally {
                        localRealm.close()
                    }
                }


                try {
                    // The first call passes validate true. If it throws ThorBmlException,
                    // the user sees the reason and can confirm sending anyway, which runs sendBml
                    // again with validate false.
                    sendBml(true)
                } catch (e: ThorBmlException) {
                    e.printStackTrace()
                    // The message is the exception text, or "Unknown reason" when it has none,
                    // then a blank line, then the confirmation question.
                    AcceptDeclineDialog.show(
                        requireContext(),
                        getString(R.string.invalid_bml_file),
                        (e.message ?: "Unknown reason") + "\n\n" +
                                getString(R.string.confirm_sending_invalid_bml)
                    ) {
                        sendBml(false)
                    }
                }
            },
            CustomPopupDialog.PopupItem(
                R.drawable.trash_can_outline, R.string.delete
            ) { _, _ ->

                AcceptDeclineDialog.show(
                    requireContext(),
                    R.string.warning, R.string.warning_deletion,
                    {}
                ) {
                    // Device data is cleared before the project row is removed. The decline action
                    // passed above does nothing.
                    project?.let { DevicesHelper.clearProjectDevicesData(it, realm) }
                    // Looks the project up again by id inside the transaction. If it no longer
                    // exists nothing is deleted, but the screen still navigates to the profiles
                    // list.
                    realm.executeTransaction { realm ->
                        val projectObj =
                            realm.where<Project>().equalTo("id", args.projectId).findFirst()
                        if (projectObj != null) projectObj.deleteFromRealm()
                        this.findNavController().navigate(
                            FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToFarmProfilesFragment()
                        )
                    }

                }
            },
            CustomPopupDialog.PopupItem(
                R.drawable.note_text, R.string.notes
            ) { _, _ ->
                this.findNavController().navigate(
                    FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToAddNoteFragment(
                        args.projectId
                    )
                )
            },
            CustomPopupDialog.PopupItem(
                R.drawable.ic_backup, R.string.save_backup
            ) { _, _ ->
                project?.saveProjectBackup(requireActivity())
            },
            CustomPopupDialog.PopupItem(
                R.drawable.ic_backup2, R.string.restore_backup
            ) { _, _ ->
                this.findNavController().navigate(
                    FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToProjectBackupsFragment(
                        args.projectId
                    )
                )
            },
            CustomPopupDialog.PopupItem(
                R.drawable.ic_backup2, R.string.import_from_bml_file
            ) { _, _ ->
                this.findNavController().navigate(
                    FarmProfileDetailsFragmentDirections.actionFarmProfileDetailsFragmentToBmlFileSelectionFragment()
                )
            })
    }
}
