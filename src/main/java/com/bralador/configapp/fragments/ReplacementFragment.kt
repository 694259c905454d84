/*
 * Lets the user pick devices of a project for replacement and then steps through them. Tapping a
 * device in the sectioned list of BM, IOM and CCM devices toggles it in devicesToReplace, and the
 * second tab's adapter shows that same list. The accept button passes the list to startProcess,
 * which copies it, sorted, into toConfigure and opens ReplaceDialog on the first entry. All of
 * ReplaceDialog's helpers hold one shared device reference. Separately, the kebab menu and
 * finishReplacement confirm the user is next to the CCM, then open an upload to the project's
 * first CCM, with sendReinstallBaseline passed in as the request that names thorFile.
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
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.ReplaceDialog
import com.bralador.configapp.dialogs.UploadDialog
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.sectionedrecyclerview.SectionViewHolder
import com.bralador.configapp.sectionedrecyclerview.SectionsRecyclerAdapter
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import com.bralador.configapp.viewholders.ListItemViewHolder
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomPopupDialog
import com.bralador.configapp.views.TabbarView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import com.bralador.javacomm.bt.ThorFile
import kotlin.jvm.internal.Ref

class ReplacementFragment : BaseFragment() {
    /**
     * Supplies projectId, which onViewCreated uses to load the Project.
     */
    protected val args: ReplacementFragmentArgs by navArgs()

    override val titleStringResID: Int? = R.string.fragment_replacement_start_title

    lateinit var project: Project
    internal lateinit var adapter: SectionsRecyclerAdapter

    /**
     * The ArrayList instance is handed to toReplaceAdapter below, so both work on one list.
     * Reassigning this field would leave the adapter on the old list.
     */
    var devicesToReplace =
        ArrayList<DeviceToReplace>()
    val toReplaceAdapter = ReplacementRecyclerAdapter(devicesToReplace)

    /**
     * Rebuilt by each startProcess call, holding the picked devices ordered by type.
     */
    val toConfigure = mutableListOf<DeviceToReplace>()

    val linConfigurationSCBs = mutableMapOf<SCB, MutableSet<Int>>()

    /**
     * Its fileId is the value sendReinstallBaseline writes, so a change made before that call
     * picks a different file.
     */
    var thorFile = ThorFile.THOR_FILE_ID_29_SCB_CONFIGURATION_UNCONFIRMED

    /**
     * The only menu entry leads to the same confirm-and-upload flow as finishReplacement.
     */
    override fun getKebabMenuItems(): List<CustomPopupDialog.PopupItem> = listOf(
        CustomPopupDialog.PopupItem(R.drawable.ic_send, R.string.send_bml) { _, _ ->
                confirmStayNextToCcm()
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_replacement_start, container, false)

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findFirst returns null when no Project has args.projectId, and the !! then throws, so
        // the fragment needs a stored project.
        realm.executeTransaction {
            project = it.where(Project::class.java).equalTo("id", args.projectId).findFirst()!!
        }

        // These section types are given both to the SectionItems and to SectionBinder, which is
        // how each section gets its binding data. Both places must use the same values.
        val bmSectionType = -1
        val iomSectionType = -2
        val ccmSectionType = -3

        // Adds the device to the replacement list, or removes it when it is already there
        val toggleDevice = { item: SubSectionItem ->
            val device = item as ConfigurableDevice
            val existing = devicesToReplace.firstOrNull { it.device == device }
            if (existing == null) {
                // A device added here is always marked as to be replaced.
                devicesToReplace.add(DeviceToReplace(device, true))
            } else {
                devicesToReplace.remove(existing)
            }
            toReplaceAdapter.notifyDataSetChanged()
            this.adapter.notifyDataSetChanged()
            requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept).isEnabled =
                devicesToReplace.isNotEmpty()
        }

        // All three sections use the same toggle on item click. The second handler does nothing.
        val bmData = SectionViewHolder.BindingData(
            null,
            R.drawable.group_482_blue,
            R.drawable.group_482_blue,
            R.string.fragment_replacement_start_item_bm,
            { _, item -> toggleDevice(item) },
            { _, _ -> }
        )

        val iomData = SectionViewHolder.BindingData(
            null,
            R.drawable.group_482_blue,
            R.drawable.group_482_blue,
            R.string.fragment_replacement_start_item_iom,
            { _, item -> toggleDevice(item) },
            { _, _ -> }
        )

        val ccmData = SectionViewHolder.BindingData(
            null,
            R.drawable.group_482_blue,
            R.drawable.group_482_blue,
            R.string.fragment_replacement_start_item_ccm,
            { _, item -> toggleDevice(item) },
            { _, _ -> }
        )

        val data = mutableListOf(
            SectionsRecyclerAdapter.SectionItem(
                1,
                bmSectionType,
                project.getBMdevices()
            ),
            SectionsRecyclerAdapter.SectionItem(
                1,
                iomSectionType,
                project.getIOMdevices()
            ),
            SectionsRecyclerAdapter.SectionItem(
                1,
                ccmSectionType,
                project.getCCMdevices()
            )
        )


        val adapter = SectionsRecyclerAdapter(
            false, data,
            SectionBinder(bmSectionType, bmData, iomSectionType, iomData, ccmSectionType, ccmData)
        )

        adapter.setSubSectionLayoutResID(R.layout.view_second_level_list_item)

        // A row is highlighted only while an entry in devicesToReplace holds an equal device, so
        // the highlight follows the toggle above.
        adapter.setOnSubSectionItemBindListener { holder, item ->
            holder.itemView.isSelected = devicesToReplace.any { it.device == item }
        }

        // Stored on the field so the first tab's callback can put this adapter back after the user
        // switches tabs.
        this.adapter = adapter

        val recycler = requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler)
        recycler.layoutManager = LinearLayoutManager(activity)

        val view = requireView().findViewById<TabbarView>(R.id.fragment_replacement_start_tabbar)

        // Both tabs reuse one RecyclerView and only swap its adapter. The all-devices tab uses the
        // sectioned adapter, and the to-replace tab uses toReplaceAdapter.
        view.updateTabs(listOf(
            R.string.fragment_replacement_all_devices_tab to {
                requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler).let { list ->
                    list.adapter = this@ReplacementFragment.adapter
                    requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler).invalidate()
                }
            },
            R.string.fragment_replacement_to_replace to {
                requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler).let { list ->
                    list.adapter = toReplaceAdapter
                    requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler).invalidate()
                }
            }
        ))

        // No adapter is set on the recycler outside the tab callbacks, so the list first appears
        // through this selection of the first tab.
        requireView().findViewById<TabbarView>(R.id.fragment_replacement_start_tabbar).selectTab(0)

        requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept).apply {
            // The button stays disabled until the toggle adds a device.
            isEnabled = false
        }

        requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept).setOnClickListener {
            // The remove action in the second tab edits this list without updating the button, so
            // an empty list can reach startProcess, which then shows the no-device dialog.
            val devices = toReplaceAdapter.devicesToReplace.map { it.device }
            startProcess(devices)
        }
    }

    /**
     * Lists the devices picked for replacement. Each row's action removes every entry holding that
     * device.
     */
    inner class ReplacementRecyclerAdapter(
        var devicesToReplace: ArrayList<DeviceToReplace>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = devicesToReplace.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val device = devicesToReplace[position].device

            (holder as ListItemViewHolder).bind(
                device.iconResId,
                (device as SubSectionItem).description,
                position != devicesToReplace.lastIndex,
                { _ ->
                    devicesToReplace.removeAll { it.device == device }
                    notifyDataSetChanged()
                }
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ListItemViewHolder.create(parent)
    }

    private fun confirmStayNextToCcm() {
        AcceptDeclineDialog.show(
            requireContext(),
            R.string.stay_next_to_ccm_title,
            R.string.stay_next_to_ccm_message
        ) {
            // first() throws when the project has no CCM. When the CCM has no bleAddress,
            // accepting does nothing.
            val ccm = project.getCCMdevices().first()
            ccm.bleAddress?.let { startSending(it, ccm.swVersion) }
        }
    }

    /**
     * validate defaults to true and is passed to BmlGenerationAction with the software version and
     * address. The upload itself is run by UploadDialog.
     */
    internal fun startSending(address: String, sw: String, validate: Boolean = true) {
        UploadDialog.show(
            requireContext(), R.string.bml, address,
            BmlGenerationAction(this, sw, validate, address),
            this::sendReinstallBaseline,
            SendResultAction(this, sw)
        )
    }

    // Once the picked devices are replaced, the CCM is sent the BML that lists them
    internal fun finishReplacement() {
        confirmStayNextToCcm()
    }

    // Tells the device which configuration file to reinstall as baseline
    private suspend fun sendReinstallBaseline(c: BtConnection) {
        // The only value that varies in this request is thorFile.fileId. The other arguments are
        // fixed.
        c.send(
            KvSetUint8Req(
                c.bcpAddress,
                2, 0x8002, 0, thorFile.fileId
            )
        )
    }

    internal fun startProcess(items: List<ConfigurableDevice>) {
        // An empty pick shows an information dialog and starts nothing.
        if(items.isEmpty()) {
            InformationDialog.show(requireContext(), getString(R.string.replacement_no_device_title), getString(R.string.replacement_no_device_message))
            return
        }

        // Cleared first so that a repeated start does not add devices twice.
        toConfigure.clear()
        // sortedBy is stable, so devices of the same type keep the order in which they were
        // picked.
        toConfigure.addAll(items.map {
            DeviceToReplace(it, true)
        }.sortedBy { it.device.type })

        toConfigure.firstOrNull()?.let {
            // A reference shared by every callback below, so the parameter, description and
            // progress callbacks always read the device currently shown.
            val device = Ref.ObjectRef<ConfigurableDevice>().apply { element = it.device }
            val swVersion = device.element.swVersion
            val type = device.element.type

            val context = requireContext()

            // Every helper receives the same Ref, so moving to the next or previous device changes
            // the device seen by all of them. The last argument lists all configured addresses of
            // the project.
            ReplaceDialog.show(
                context,
                ApplicationParametersLookup(device, this),
                DeviceDescriptionProvider(device),
                AlwaysTrueCheck,
                device.element,
                false,
                NextDeviceSelector(device, this),
                PreviousDeviceSelector(device, this),
                ReplacementRefresher(device, this),
                ReplacementProgress(device, this),
                StartProcessConfirmAction(device, this),
                StartProcessDoneCheck(device, this),
                project.getListOfAllConfiguredAddresses()
            )
        }
    }

    // First device still to replace that comes after the current one
    internal fun getNextDevice(items: List<DeviceToReplace>, currentDevice: ConfigurableDevice): DeviceToReplace? =
        items.firstOrNull {
            // Picks the first to-replace entry placed after the current device. With [A, B, C] and
            // current B, it returns C if C is to be replaced, otherwise null. If the current
            // device is not in the list, indexOfFirst gives -1 and the first to-replace entry is
            // returned.
            it.isToReplace && it.device != currentDevice &&
                items.indexOf(it) > items.indexOfFirst { d -> d.device == currentDevice }
        }

    /**
     * Returns null when no entry is marked to be replaced.
     */
    internal fun getFirstWaitingDevice(items: List<DeviceToReplace>): DeviceToReplace? =
        items.firstOrNull { it.isToReplace }

    // Device in the list that comes just before the current one
    internal fun getPreviousDevice(items: List<DeviceToReplace>, currentDevice: ConfigurableDevice): DeviceToReplace? =
        items.lastOrNull {
            // Unlike getNextDevice, this ignores isToReplace.
            it.device != currentDevice &&
                items.indexOf(it) < items.indexOfFirst { d -> d.device == currentDevice }
        }
}
