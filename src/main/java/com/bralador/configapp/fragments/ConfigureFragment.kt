/*
 * Drives the on-site configuration screen for one stored project: it lists progress per device
 * type (BM, IOM, CCM and an optional relay box), the devices still unconnected, and the recorded
 * configuration errors, and starts a configuration dialog for a chosen device type. onViewCreated
 * loads the project inside a Realm transaction, builds the sectioned adapter and then fills the
 * mutable lists that the adapter's sections hold, so later refills only need a data-set
 * notification. The dialog callbacks share one reference to the device in use and move it forward
 * or back through the project's devices. When the last CCM finishes and nothing is left
 * unconnected, the generated BML file is sent to the last CCM without a prompt.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.ConfigurationDialog
import com.bralador.configapp.dialogs.DeviceInfo
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.dialogs.frontline.CloseToCCMAcceptDialog
import com.bralador.configapp.domain.bml.BmlFileManager
import com.bralador.configapp.domain.bml.generateBml
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.parameters.ThorParametersHelper
import com.bralador.configapp.domain.parameters.getConfigurationParameters
import com.bralador.configapp.domain.parameters.milking.MilingParametersHelper
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.sectionedrecyclerview.ProgressDataItem
import com.bralador.configapp.sectionedrecyclerview.SectionsRecyclerAdapter
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import com.bralador.configapp.utils.SoftwareUtils
import com.bralador.configapp.views.CustomPopupDialog
import com.bralador.configapp.views.HorizontalProgressView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import io.realm.Realm
import kotlin.jvm.internal.Ref

class ConfigureFragment : BaseFragment() {
    override val titleStringResID: Int? = R.string.fragment_configure_title
    protected val args: ConfigureFragmentArgs by navArgs()
    internal lateinit var project: Project
    internal lateinit var adapter: SectionsRecyclerAdapter
    private lateinit var parametersToBeSet: List<Parameter>


    /**
     * Backing lists for the skipped-device sections; the adapter holds these same list objects, so
     * they are cleared and refilled in place rather than replaced.
     */
    val skippedBMs = mutableListOf<SubSectionItem>()
    val skippedIOMs = mutableListOf<SubSectionItem>()

    val skippedCCMs = mutableListOf<SubSectionItem>()
    val skippedRelayBoxes = mutableListOf<SubSectionItem>()
    /**
     * Filled from the project's stored configuration errors each time the view is created.
     */
    val errors = mutableListOf<SubSectionItem>()

    /**
     * One progress row per device type; getProgress writes both the value and, when a view is
     * bound, the bar on it.
     */
    private val bmProgress =
        ConfigureProgressDataItem(
            MaToolApplication.getString(R.string.fragment_replacement_start_item_bm),
            deviceType = DeviceType.BM
        )
    private val iomProgress =
        ConfigureProgressDataItem(
            MaToolApplication.getString(R.string.fragment_replacement_start_item_iom),
            deviceType = DeviceType.IOM
        )
    private val ccmProgress =
        ConfigureProgressDataItem(
            MaToolApplication.getString(R.string.fragment_replacement_start_item_ccm),
            deviceType = DeviceType.CCM

        )
    private val relayBoxProgress =
        ConfigureProgressDataItem(
            MaToolApplication.getString(R.string.relay_box),
            deviceType = DeviceType.RelayBox
        )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_configure, container, false)
    }

    override fun getKebabMenuItems(): List<CustomPopupDialog.PopupItem> {
        return listOf(
            CustomPopupDialog.PopupItem(R.drawable.ic_send, R.string.send_bml) { _, _ ->
                sendBml(true)
            },
        )
    }

    /**
     * The CCM is the last entry of the project's scbs. Without a BLE address, or when no message
     * is wanted, sending starts at once; otherwise the user confirms first.
     */
    private fun sendBml(showMessage: Boolean) {
        val ccm = project.scbs?.lastOrNull()
        val address = ccm?.bleAddress

        if (address == null || !showMessage) startSending(address)
        else CloseToCCMAcceptDialog.show(requireContext()) {
            startSending(address)
        }
    }

    /**
     * The BML file is generated lazily inside getBmlFile, so each attempt builds it from the
     * current project state. A retry calls back in with onlyAllowedThorsOrAbove set to false.
     */
    private fun startSending(address: String?, onlyAllowedThorsOrAbove: Boolean = true) {
        BmlFileManager.sendBmlFileToDevice(
            context = requireContext(),
            address = address,
            getBmlFile = {
                generateBml(
                    project.id,
                    requireActivity(),
                    onlyAllowedThorsOrAbove
                ).file },
            onRetry = { startSending(address, false) },
            extraMessagesAfter = ::sendReinstallBaseline,
            onDismissed = {
                if (it) {
                    // The backup is written only when sending succeeded, as an automatic backup.
                    project.saveProjectBackup(activity = requireActivity(), isAutoBackup = true)
                }
            }
        )
    }


    /**
     * Handed to the file manager as extraMessagesAfter, so it runs on the open connection once the
     * file is sent; it sends one uint8 key-value set request to that connection's BCP address.
     */
    private suspend fun sendReinstallBaseline(connection: BtConnection) {
        connection.send(
            KvSetUint8Req(
                connection.bcpAddress,
                2,
                32770,
                0,
                29,
            ),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val configureRV = requireView().findViewById<RecyclerView>(R.id.fragment_configure_recycler)
        configureRV.layoutManager = LinearLayoutManager(activity)
        // Everything that reads the managed project runs inside this transaction. findFirst()!!
        // throws if no project has the id from the navigation arguments.
        realm.executeTransaction { realm: Realm ->
            project = realm.where(Project::class.java).equalTo("id", args.projectId).findFirst()!!
            // setUpAdapter must run before setSkippedDevices, which calls notifyDataSetChanged on
            // the lateinit adapter and would throw if it were not yet set.
            setUpAdapter()
            setSkippedDevices()
            errors.clear()
            errors.addAll(project.configurationErrors)
            // Enabled milking parameters at developer access level; onDeviceConfigure later writes
            // each of them into every non-CCM device's parameter set.
            parametersToBeSet =
                MilingParametersHelper.getAllParameterItems(
                    userAccessLevel = AccessLevel.DEVELOPER,
                    automationPanel = project.automationPlate,
                    isHerdManagement = false,
                    milkingParameters = project.milkingParameters
                ).filter { it.isEnabled }

            // Fills the four progress items before the adapter is attached, so the first bind
            // shows current values.
            getProgress(DeviceType.BM)
            getProgress(DeviceType.IOM)
            getProgress(DeviceType.CCM)
            getProgress(DeviceType.RelayBox)
        }
        requireView().findViewById<RecyclerView>(R.id.fragment_configure_recycler).adapter = adapter
    }

    private fun setUpAdapter() {
        val sections = arrayListOf<SectionsRecyclerAdapter.SectionItem>()
        // With a relay box, its row is placed between IOM and CCM; without one, there are three
        // rows.
        val progess = if (project.relayBox == null) listOf<ConfigureProgressDataItem>(
            bmProgress,
            iomProgress,
            ccmProgress
        ) else listOf<ConfigureProgressDataItem>(
            bmProgress,
            iomProgress,
            relayBoxProgress,
            ccmProgress
        )

        // The section ids here must match the ones given to the binder below: -1 progress, -4
        // BM, -5 IOM, -6 CCM, -7 relay box, -2 errors (above -3, so its rows are not actionable).
        sections += SectionsRecyclerAdapter.SectionItem(
            0, -1, progess)

        sections += SectionsRecyclerAdapter.SectionItem(
            1, -4, skippedBMs
        )
        sections += SectionsRecyclerAdapter.SectionItem(
            1, -5, skippedIOMs
        )

         sections += SectionsRecyclerAdapter.SectionItem(
             1, -6, skippedCCMs
         )

        // The skipped relay box section exists only when the project has a relay box, matching the
        // progress rows above.
        if (project.relayBox != null) {
            sections += SectionsRecyclerAdapter.SectionItem(
                1, -7, skippedRelayBoxes
            )
        }

        sections += SectionsRecyclerAdapter.SectionItem(
            1, -2, errors
        )
        adapter =
            SectionsRecyclerAdapter(
                true,
                sections,
                // Clicking a progress row or a skipped device starts its configuration
                SectionAdapterBinder(this, -1, -3, -4, -6, -5, -7)
            )
    }

    /**
     * Works on unmanaged copies taken with copyFromRealm, so the listed items are detached
     * snapshots of the project's devices. Each call clears all four lists first, so calling it
     * again does not duplicate entries.
     */
    internal fun setSkippedDevices(){
        val relayBox =  project.relayBox?.let { it.realm.copyFromRealm(it) }
        val leafs =  project.leafs?.let { it.realm.copyFromRealm(it) }
        val scbs =  project.scbs?.let { it.realm.copyFromRealm(it) }
        skippedBMs.clear()
        skippedIOMs.clear()
        skippedCCMs.clear()
        skippedRelayBoxes.clear()
        // Both BM and IOM come from the same leaf list. The list is filtered by type only after
        // sorting, so each keeps the shared order.
        leafs?.let {
            // Only devices whose connected flag is false are listed, so null does not count as
            // skipped. Sorting is by type descending, then by position (milking place) number
            // ascending.
            skippedBMs += leafs.filter { device -> device.connected == false }.sortedWith(
                SkippedDevicesThenByComparator(SkippedDevicesDescendingComparator<Leaf>())
            ).filter { device -> device.type == DeviceType.BM }
            skippedIOMs += leafs.filter { device -> device.connected == false }.sortedWith(
                SkippedDevicesThenByComparator(SkippedDevicesDescendingComparator<Leaf>())
            ).filter { device -> device.type == DeviceType.IOM }
        }
        scbs?.let {
            skippedCCMs += scbs.filter { device -> device.connected == false }.sortedWith(SkippedDevicesNumberComparator())
        }
        // The relay box is listed when its connected flag is false; a null flag or no relay box
        // leaves the list empty.
        if(relayBox?.connected == false) skippedRelayBoxes += project.relayBox!!

        adapter.notifyDataSetChanged()
    }

    /**
     * defaultConfiguredSwitchHeader is the device count for the type and is passed both to the
     * number label and to the done callback.
     */
    internal fun onDeviceConfigure(deviceType: DeviceType, sectionItem: SubSectionItem?){
        val defaultConfiguredSwitchHeader = getNoDevices(deviceType)
        // An explicit skipped item wins. Otherwise the first unconnected device of the type is
        // used. If none is left, the restart dialog is shown instead.
        // Shared with the callbacks below, which move it on to the next device.
        val deviceInUse = Ref.ObjectRef<ConfigurableDevice?>()
        // A section item that is not a ConfigurableDevice yields null here and leads to the
        // restart dialog.
        deviceInUse.element = (sectionItem ?: getNotConfiguredDevice(deviceType)) as? ConfigurableDevice
        val firstDevice = deviceInUse.element
        if(firstDevice !=  null) {
            val automationPlateProductCode = project.automationPlateProductCode
            ConfigurationDialog.show(
                requireContext(),
                getProgress(deviceType),
                { deviceInfo: DeviceInfo ->
                    if (deviceType != DeviceType.CCM) ThorParametersHelper.getThorApplicationParameters(
                        deviceInfo.softwareProductCode!!,
                        deviceInfo.softwareVersion!!,
                        automationPlateProductCode,
                        false
                    )
                        ?.apply {
                            // Order matters: defaults first, then the project's milking
                            // parameters, then the per-device configuration parameters, which are
                            // written last.
                            setDefaultValidParametersToParameters()
                            parametersToBeSet.forEach { param ->
                                param.parameterKey.forEach { paramKey ->
                                    try {
                                        setParameter(
                                            paramKey,
                                            param.getParameterValue()
                                        )
                                    } catch (e: Exception) {
                                        // A failing key is only logged, so one bad parameter key
                                        // does not stop the remaining keys or parameters from
                                        // being set.
                                        e.printStackTrace()
                                    }
                                }
                            }

                            getConfigurationParameters(
                                project,
                                deviceInUse.element!!,
                                SoftwareUtils.isVersionEqualOrGreater(deviceInfo.softwareVersion, "2")
                            ).forEach {
                                setParameter(it.name, it.`val`)
                            }

                        } else null
                },
                DeviceNumberLabel(deviceInUse, defaultConfiguredSwitchHeader),
                firstDevice,
                sectionItem != null,
                ConfigurationErrorHandler(this, deviceInUse),
                { dialog, _ ->
                    val nextDevice = getNextNotConfiguredDevice(deviceType, deviceInUse.element)?:getNotConfiguredDevice(deviceType)
                    nextDevice?.let {
                        dialog.linCo = it.address
                        deviceInUse.element = it
                    }
                },
                { dialog, _ ->
                    val prevDevice = getPreviousDevice(deviceType, deviceInUse.element)
                    prevDevice?.let {
                        dialog.linCo = it.address
                        deviceInUse.element = it
                    }
                },
                {
                    // Sends without the confirmation dialog only after a CCM is configured and the
                    // relay box, all scbs and all leafs are connected; a null leaf or scb list
                    // makes the count null and blocks sending.
                    if (deviceType == DeviceType.CCM && (project.relayBox == null || project.relayBox?.connected == true) && project.scbs?.count { it.connected == false } == 0 && project.leafs?.count { it.connected == false } == 0) sendBml(false)
                },
                ConfigurationDoneCallback(this, deviceInUse, deviceType, sectionItem, defaultConfiguredSwitchHeader),
                DeviceInfoCallback(this, deviceInUse),
                getConfiguredDevicesAddresses(),
                { sectionItem != null && deviceInUse.element != null }
            )
        }
        else{
            AcceptDeclineDialog.show(
                context = requireContext(),
                title = getString(R.string.restart_configuration_title, deviceType.name),
                text = getString(R.string.restart_configuration_message),
                acceptClickListener = DeviceDisconnectClick(this, deviceType),
            )
        }
    }

    /**
     * Reads the progress from the project, stores it on the row item for later binds and updates
     * its bar if one is bound. The default count comes from getNoDevices.
     */
    internal fun getProgress(deviceType: DeviceType, defaultConfiguredSwitchHeader: Int = getNoDevices(deviceType)): Float {
        val item = when (deviceType) {
            DeviceType.CCM -> ccmProgress
            DeviceType.IOM -> iomProgress
            DeviceType.BM -> bmProgress
            DeviceType.RelayBox -> relayBoxProgress
        }

        val progress = project.getProgress(deviceType, defaultConfiguredSwitchHeader)
        item.horizontalProgressView?.updateProgress(progress)
        item.progress = progress
        return progress
    }

    fun getNoDevices(deviceType: DeviceType): Int {
        return project.getNoDevices(deviceType)
    }

    /**
     * Leafs take precedence: scb addresses are used only when the leaf list is null. Only
     * connected devices with a BLE address are included.
     */
    private fun getConfiguredDevicesAddresses(): List<String> {
        return if (project.leafs != null)
            project.leafs!!.filter { it.bleAddress != null && it.connected == true }.map { it.bleAddress!! }
        else
            project.scbs?.filter { it.bleAddress != null && it.connected == true }?.map { it.bleAddress!! }?: emptyList()
    }

    /**
     * IOMs and BMs both live in the leaf list and are told apart by role, 0 for IOM and 1 for BM.
     * A device counts only when its connected flag is false, not null.
     */
    internal fun getNotConfiguredDevice(deviceType: DeviceType): ConfigurableDevice? =
        when (deviceType) {
            DeviceType.CCM -> project.scbs?.firstOrNull { it.connected == false }
            DeviceType.IOM -> project.leafs?.firstOrNull { it.connected == false && it.role == 0 }
            DeviceType.BM -> project.leafs?.firstOrNull { it.connected == false && it.role == 1 }
            DeviceType.RelayBox -> project.relayBox?.takeIf { it.connected == false }
        }

    /**
     * A null device number or milking place counts as 0, so such a device is never after a
     * position of 0 or more. For example, with the current device at position 2 and unconnected
     * BMs at 1 and 4, the BM at 4 is returned.
     */
    internal fun getNextNotConfiguredDevice(deviceType: DeviceType, configurable: ConfigurableDevice?): ConfigurableDevice? {
        if(configurable == null) return null
        return when (deviceType) {
            DeviceType.CCM -> project.scbs?.firstOrNull { (it.number ?: 0) > configurable.positionNumber && it.connected == false }
            DeviceType.IOM -> project.leafs?.firstOrNull { (it.milkingPlace?.number?:0) > configurable.positionNumber && it.connected == false&& it.role == 0 }
            DeviceType.BM -> project.leafs?.firstOrNull { (it.milkingPlace?.number?:0) > configurable.positionNumber && it.connected == false && it.role == 1 }
            DeviceType.RelayBox -> null
        }
    }

    /**
     * A missing number counts as -1, so a device without one is matched only when the current
     * position is 0. A relay box has no neighbours.
     */
    private fun getPreviousDevice(deviceType: DeviceType,  configurable: ConfigurableDevice?): ConfigurableDevice? {
        if(configurable == null) return null
        return when (deviceType) {
            DeviceType.CCM -> project.scbs?.firstOrNull { (it.number?:-1) == configurable.positionNumber - 1 }
            DeviceType.IOM -> project.leafs?.firstOrNull { ((it.milkingPlace?.number?:-1) == configurable.positionNumber - 1 && it.role == 0) }
            DeviceType.BM -> project.leafs?.firstOrNull { (it.milkingPlace?.number?:-1) == configurable.positionNumber - 1 && it.role == 1 }
            DeviceType.RelayBox -> null
        }
    }


    /**
     * Progress row that also carries its device type, alongside the title, item, progress value
     * and optional bar view passed to ProgressDataItem.
     */
    class ConfigureProgressDataItem(
        title: String,
        item: Any? = null,
        progress: Float = 0f,
        horizontalProgressView: HorizontalProgressView? = null,
        val deviceType: DeviceType
    ) :
        ProgressDataItem(title, item, progress, horizontalProgressView)
}
