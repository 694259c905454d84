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

/**
 * Lists the project's devices by type and lets the user pick some for replacement; the picked
 * devices are then configured one after another through ReplaceDialog.
 */
class ReplacementFragment : BaseFragment() {
    protected val args: ReplacementFragmentArgs by navArgs()

    override val titleStringResID: Int? = R.string.fragment_replacement_start_title

    lateinit var project: Project
    private lateinit var adapter: SectionsRecyclerAdapter

    private var showSucceedDialog = false

    var devicesToReplace =
        ArrayList<DeviceToReplace>()
    /**
     * This adapter holds the same list instance as devicesToReplace, so toggles here and removals
     * in the to-replace tab edit one list. Reassigning devicesToReplace would detach the adapter
     * from it.
     */
    val toReplaceAdapter = ReplacementRecyclerAdapter(devicesToReplace)

    val toConfigure = mutableListOf<DeviceToReplace>()

    val linConfigurationSCBs = mutableMapOf<SCB, MutableSet<Int>>()

    /**
     * Its fileId is the value sent in the reinstall-baseline request in sendReinstallBaseline.
     */
    var thorFile = ThorFile.THOR_FILE_ID_29_SCB_CONFIGURATION_UNCONFIRMED

    override fun getKebabMenuItems(): List<CustomPopupDialog.PopupItem>? = listOf(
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

        getRealm().executeTransaction {
            // The !! throws if no Project with args.projectId exists, so every later use of
            // project can assume it is set.
            project = it.where(Project::class.java).equalTo("id", args.projectId).findFirst()!!
        }

        // These negative values only need to be distinct; they map each section to its BindingData
        // in the adapter's bind callback.
        val bmSectionType = -1
        val iomSectionType = -2
        val ccmSectionType = -3

        // Adds the device to the replacement list, or removes it when it is already there
        val toggleDevice = { item: SubSectionItem ->
            val device = item as ConfigurableDevice
            val existing = devicesToReplace.firstOrNull { it.device == device }
            if (existing == null) {
                devicesToReplace.add(DeviceToReplace(device, true))
            } else {
                devicesToReplace.remove(existing)
            }
            toReplaceAdapter.notifyDataSetChanged()
            requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept).isEnabled =
                devicesToReplace.isNotEmpty()
        }

        val bmData = SectionViewHolder.BindingData(
            null,
            R.drawable.group_482_blue,
            R.drawable.group_482_blue,
            R.string.fragment_replacement_start_item_bm,
            { _, _ -> },
            { holder, item ->
                holder.itemView.setOnClickListener { toggleDevice(item) }
            }
        )

        val iomData = SectionViewHolder.BindingData(
            null,
            R.drawable.group_482_blue,
            R.drawable.group_482_blue,
            R.string.fragment_replacement_start_item_iom,
            { _, _ -> },
            { holder, item ->
                holder.itemView.setOnClickListener { toggleDevice(item) }
            }
        )

        val ccmData = SectionViewHolder.BindingData(
            null,
            R.drawable.group_482_blue,
            R.drawable.group_482_blue,
            R.string.fragment_replacement_start_item_ccm,
            { _, _ -> },
            { holder, item ->
                holder.itemView.setOnClickListener { toggleDevice(item) }
            }
        )

        val data = mutableListOf(
            SectionsRecyclerAdapter.SectionItem(
                1,
                bmSectionType,
                project.bMdevices
            ),
            SectionsRecyclerAdapter.SectionItem(
                1,
                iomSectionType,
                project.ioMdevices
            ),
            SectionsRecyclerAdapter.SectionItem(
                1,
                ccmSectionType,
                project.ccMdevices
            )
        )


        val adapter = SectionsRecyclerAdapter(
            false, data,
            { holder, _, sectionType, _ ->
                val bindingData = when (sectionType) {
                    bmSectionType -> bmData
                    iomSectionType -> iomData
                    ccmSectionType -> ccmData
                    else -> null
                }
                // Any section type other than the three above is left unbound.
                bindingData?.let { (holder as SectionViewHolder).bind(it) }
            }
        )

        adapter.setSubSectionLayoutResID(R.layout.view_second_level_list_item)

        adapter.setOnSubSectionItemBindListener { holder, item ->
            holder.itemView.isSelected = devicesToReplace.any { it.device == item }
        }

        // Kept in the property because the local val shadows it, and the tab callback reattaches
        // it through this@ReplacementFragment.
        this.adapter = adapter

        val recycler = requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler)
        recycler.layoutManager = LinearLayoutManager(activity)

        val view = requireView().findViewById<TabbarView>(R.id.fragment_replacement_start_tabbar)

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

        // Index 0 is the all-devices entry, the first one passed to updateTabs.
        requireView().findViewById<TabbarView>(R.id.fragment_replacement_start_tabbar).selectTab(0)

        requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept).apply {
            // Starts disabled because the list is empty; toggleDevice enables it once a device is
            // picked.
            isEnabled = false
        }

        requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept).setOnClickListener {
            val devices = toReplaceAdapter.devicesToReplace.map { it.device }
            startProcess(devices)
        }
    }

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
                    // Rebinds every row so the row that is now last gets its flag updated.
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
        ) { accepted ->
            if (accepted) {
                // first() throws if the project has no CCM device.
                val ccm = project.ccMdevices.first()
                startSending(ccm.address, ccm.swVersion)
            }
        }
    }

    private fun startSending(address: String, sw: String, validate: Boolean = true) {
        UploadDialog.show(
            requireContext(), R.string.bml, address,
            { deviceInfo ->
                !validate || (deviceInfo.address == address && deviceInfo.swVersion == sw)
            },
            this::sendReinstallBaseline,
            { _ ->
                if (showSucceedDialog) {
                    // Cleared so the success dialog appears once for each completed send.
                    showSucceedDialog = false
                    InformationDialog.show(requireContext(), getString(R.string.bml), sw)
                }
            }
        )
    }

    // Tells the device which configuration file to reinstall as baseline
    private suspend fun sendReinstallBaseline(c: BtConnection) {
        c.send(
            KvSetUint8Req(
                c.bcpAddress,
                2, 0x8002, 0, thorFile.fileId
            )
        )

        // Set only after send returns, so a send that throws never leads to the success dialog.
        showSucceedDialog = true
    }

    internal fun startProcess(items: List<ConfigurableDevice>) {
        if(items.isEmpty()) {
            InformationDialog.show(requireContext(), getString(R.string.replacement_no_device_title), getString(R.string.replacement_no_device_message))
            return
        }

        toConfigure.clear()
        // sortedBy is stable, so devices are grouped by type while picking order is kept within
        // each type.
        toConfigure.addAll(items.map {
            DeviceToReplace(it, true)
        }.sortedBy { it.device.getType() })

        // Only the first device opens the dialog. Later ones are reached through the next and
        // previous callbacks, which reassign device.
        toConfigure.firstOrNull()?.let {
            // A var captured by every lambda below, so the parameter, description and progress
            // callbacks always read the device currently shown.
            var device = it.device
            val swVersion = device.swVersion
            val type = device.getType()

            val context = requireContext()

            ReplaceDialog.show(
                context,
                { deviceInfo -> project.getApplicationParameters(device, deviceInfo) },
                { (device as SubSectionItem).description },
                { true },
                device,
                false,
                { _, _ -> getNextDevice(toConfigure, device)?.let { next -> device = next.device } },
                { _, _ -> getPreviousDevice(toConfigure, device)?.let { previous -> device = previous.device } },
                { toConfigure.clear() },
                { _ -> (toConfigure.indexOfFirst { d -> d.device == device } + 1).toFloat() / toConfigure.size },
                { _, _ -> getNextDevice(toConfigure, device)?.let { next -> device = next.device } },
                { getNextDevice(toConfigure, device) != null },
                project.listOfAllConfiguredAddresses
            )
        }
    }

    // First device still to replace that comes after the current one
    internal fun getNextDevice(items: List<DeviceToReplace>, currentDevice: ConfigurableDevice): DeviceToReplace? =
        items.firstOrNull {
            // indexOf matches by equality, so with duplicate entries the first occurrence decides
            // the position.
            it.isToReplace && it.device != currentDevice &&
                items.indexOf(it) > items.indexOfFirst { d -> d.device == currentDevice }
        }

    /**
     * Returns null when the list is empty or nothing is marked for replacement.
     */
    internal fun getFirstWaitingDevice(items: List<DeviceToReplace>): DeviceToReplace? =
        items.firstOrNull { it.isToReplace }

    // First device in the list that comes before the current one
    internal fun getPreviousDevice(items: List<DeviceToReplace>, currentDevice: ConfigurableDevice): DeviceToReplace? =
        items.firstOrNull {
            // Unlike getNextDevice, this ignores isToReplace, and it returns the earliest earlier
            // entry rather than the adjacent one.
            it.device != currentDevice &&
                items.indexOf(it) < items.indexOfFirst { d -> d.device == currentDevice }
        }
}
