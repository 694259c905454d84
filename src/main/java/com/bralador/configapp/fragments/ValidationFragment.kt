/*
 * Tracks validation of a project's leaf devices in a recycler that has two sections: progress bars
 * for BM and IOM, and a list of leafs that are still unvalidated. onViewCreated loads the Project
 * from Realm, fills the remaining lists and progress items, and builds adapters from getSections.
 * The accept button runs an automatic pass over the project's SCBs, one at a time, through
 * AutomaticValidationDialog. A leaf is marked validated when the dialog reports its product code,
 * production code and LIN bus id. The project, the four progress items and the two remaining lists
 * are shared state, and each is read through isAutomatic according to currentTab.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.AutomaticValidationDialog
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.sectionedrecyclerview.ProgressDataItem
import com.bralador.configapp.sectionedrecyclerview.ProgressViewHolder
import com.bralador.configapp.sectionedrecyclerview.SectionViewHolder
import com.bralador.configapp.sectionedrecyclerview.SectionsRecyclerAdapter
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.HorizontalProgressView
import com.bralador.configapp.views.TabbarView

class ValidationFragment : BaseFragment() {
    companion object {
        /**
         * Section item types stored in each SectionItem; the adapter's binder compares against
         * SECTION_ITEM_TYPE_PROGRESS to pick the progress binding.
         */
        const val SECTION_ITEM_TYPE_PROGRESS = -1
        const val SECTION_ITEM_TYPE_REMAINING = -2
    }

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var automaticAdapter: SectionsRecyclerAdapter
    private var manualAdapter: SectionsRecyclerAdapter? = null

    private lateinit var project: Project

    protected val args: ValidationFragmentArgs by navArgs()

    override val titleStringResID: Int? = R.string.fragment_validation_title

    /**
     * Each item keeps its own progress value and, once bound, a HorizontalProgressView;
     * getProgress writes to the automatic or the manual pair depending on isAutomatic.
     */
    private val automaticBmProgress = ValidateProgressDataItem(MaToolApplication.getString(R.string.fragment_replacement_start_item_bm), null, 0f, null, DeviceType.BM)

    private val automaticIomProgress = ValidateProgressDataItem(MaToolApplication.getString(R.string.fragment_replacement_start_item_iom), null, 0f, null, DeviceType.IOM)


    private val manualBmProgress = ValidateProgressDataItem(MaToolApplication.getString(R.string.fragment_replacement_start_item_bm), null, 0f, null, DeviceType.BM)

    private val manualIomProgress = ValidateProgressDataItem(MaToolApplication.getString(R.string.fragment_replacement_start_item_iom), null, 0f, null, DeviceType.IOM)


    /**
     * Cleared and refilled in place by getRemainings. getSections hands these same list objects to
     * the adapter, so notifyDataSetChanged shows the new contents without rebuilding sections.
     */
    private val remainingAutomatic: MutableList<SubSectionItem> = ArrayList()
    private val remainingManual: MutableList<SubSectionItem> = ArrayList()


    /**
     * A string resource id serves as the tab key; isAutomatic compares against it.
     */
    private var currentTab: Int = R.string.fragment_validation_tab_automatic


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_validation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set before any adapter is attached.
        requireView().findViewById<RecyclerView>(R.id.fragment_validation_recycler).layoutManager = LinearLayoutManager(activity)


        // The !! throws if no Project has args.projectId. getRemainings and getProgress read
        // project, so they must run after it is assigned. currentTab is still automatic here, so
        // only the automatic progress items get values.
        realm.executeTransaction {
            project = it.where(Project::class.java).equalTo("id", args.projectId).findFirst()!!

            getRemainings()
            getProgress(DeviceType.BM)
            getProgress(DeviceType.IOM)
        }

        // getSections reads isAutomatic at the moment each adapter is built.
        automaticAdapter = getAdapter()
        manualAdapter = getAdapter()
        requireView().findViewById<RecyclerView>(R.id.fragment_validation_recycler).apply {
            adapter = automaticAdapter
        }
        // The tab bar gets one pair of title and action; the action swaps in automaticAdapter and
        // sets currentTab.
        requireView().findViewById<TabbarView>(R.id.fragment_validation_tabbar).updateTabs(listOf(

            R.string.fragment_validation_tab_automatic to {
                requireView().findViewById<RecyclerView>(R.id.fragment_validation_recycler).adapter = automaticAdapter
                currentTab = R.string.fragment_validation_tab_automatic
            }
        ))
        requireView().findViewById<TabbarView>(R.id.fragment_validation_tabbar).selectTab(0)

        requireView().findViewById<CustomButton>(R.id.fragment_validation_accept).setOnClickListener {
            // The pass only starts while the automatic tab is current.
            if (isAutomatic()) {

                realm.executeTransaction {
                    // Resets validatedAutomatically on every leaf so the pass starts from zero,
                    // then recomputes progress and remaining lists inside the same transaction
                    // before refreshing.
                    project.leafs?.setBoolean("validatedAutomatically", false)
                    getProgress(DeviceType.BM)
                    getProgress(DeviceType.IOM)
                    getRemainings()
                    automaticAdapter.notifyDataSetChanged()
                }

                // Nothing happens when scbs is null or empty.
                project.scbs?.takeIf { it.isNotEmpty() }?.let {
                    // A snapshot list keeps size and indexOf stable while the dialog steps through
                    // SCBs.
                    val scbList = it.toList()
                    val iterator = scbList.iterator()
                    // Only reached when the project has at least one SCB, so next() always
                    // returns one.
                    var ccm = iterator.next()
                    // One-based position used in the dialog's counter text, e.g. "2/5" for the
                    // second of five SCBs.
                    var dialogIndex = 1

                    // The dialog gets the first SCB and three lambdas: counter text; a per-report
                    // handler returning (newly validated, share of this SCB done); and a step
                    // handler returning the overall fraction.
                    AutomaticValidationDialog.show(requireContext(), ccm,
                            { "$dialogIndex/${scbList.size}" },
                            { productCode, productionCode, id ->
                                val needsValidation = ccm.leafs?.firstOrNull { leaf -> leaf.productCode == productCode && leaf.productionCode == productionCode }

                                // Stays false unless a matching leaf was found that had not yet
                                // been validated in the current mode, so a repeated report returns
                                // false.
                                var validated = false
                                needsValidation?.let { leaf ->
                                    // The reported LIN bus id is one above the stored one
                                    when (leaf.linBus == (id ?: 0) - 1){
                                        true -> {
                                            validated = if (isAutomatic()){!leaf.validatedAutomatically} else !leaf.validatedManually
                                            if (validated) {
                                                // The flag is written in a transaction on the leaf's
                                                // own realm.
                                                leaf.realm.executeTransaction {
                                                    if (isAutomatic()){
                                                        leaf.validatedAutomatically = true
                                                    } else {
                                                        leaf.validatedManually = true
                                                    }
                                                }
                                            }
                                        }
                                        // A matching leaf on another bus makes error() throw
                                        // IllegalStateException out of the dialog callback.
                                        false -> error("Wrong device ${leaf.linBus} $id")
                                    }
                                }

                                // Share of this SCB's leafs validated in the current mode, e.g. 3
                                // of 4 gives 0.75. With null leafs or an empty list the count is 0
                                // over 1, giving 0.
                                val percent = countValidatedLeafs(ccm).toFloat() / (ccm.leafs?.size?.coerceAtLeast(1)?.toFloat() ?: 1f)

                                Log.d("AutomaticValidation", "${countValidatedLeafs(ccm)}/${ccm.leafs?.size} = $percent")
                                (validated to (percent)).also {
                                    getProgress(DeviceType.BM)
                                    getProgress(DeviceType.IOM)
                                    getRemainings()
                                    automaticAdapter.notifyDataSetChanged()
                                }
                            },
                            {
                                // Moves to the next SCB, retitles and starts on its BLE address
                                // (!! throws if the address is null); after the last SCB it
                                // dismisses instead.
                                if (iterator.hasNext()) {
                                    ccm = iterator.next()
                                    setTitle(ccm)
                                    startProcess(ccm.bleAddress!!)
                                } else {
                                    dismiss()
                                }
                                // The counter advances in both branches. The returned fraction is
                                // indexOf(ccm)/size: with 5 SCBs, moving to the third gives 2/5 =
                                // 0.4, and after the last one ccm stays on it, giving 4/5 = 0.8.
                                dialogIndex++

                                scbList.indexOf(ccm).toFloat() / scbList.size
                            })

                }
            }
        }
    }

   /**
    * Both lists are rebuilt from the project's leafs, keeping those not yet validated in each
    * mode; null leafs leave both empty.
    */
   fun getRemainings(){
       remainingManual.clear()
       remainingAutomatic.clear()
       project.leafs?.let {
           remainingAutomatic.addAll(it.filter { !it.validatedAutomatically })
       }
       project.leafs?.let {
           remainingManual.addAll(it.filter { !it.validatedManually })
       }
   }

    /**
     * Counts this SCB's leafs that are validated in the current mode; null leafs give 0.
     */
    fun countValidatedLeafs(ccm: SCB): Int{
        return ccm.leafs?.count {
            if (isAutomatic()){
                it.validatedAutomatically
            } else {
                it.validatedManually
            }
        } ?: 0
    }

    fun validateTypeManually(item: ProgressDataItem){
        val item = item as? ValidateProgressDataItem



    }

    /**
     * The binder fills progress rows with the two progress items and passes a manual-validation
     * callback only outside automatic mode. When itemType is 1, it binds the remaining list and
     * shows its size.
     */
    private fun getAdapter(): SectionsRecyclerAdapter {
        return SectionsRecyclerAdapter(false, getSections(), { holder: RecyclerView.ViewHolder, itemType: Int, sectionItemType: Int, item: Any ->
            if (sectionItemType == SECTION_ITEM_TYPE_PROGRESS) {
                val progressHolder = holder as ProgressViewHolder
                progressHolder.bind(item as List<ProgressDataItem>, if (isAutomatic()) null else ::validateTypeManually)
            }

        // The count text shows the remaining list of the current mode, e.g. "3" when three leafs
        // are unvalidated.
        if (itemType == 1) {
            val holder = holder as SectionViewHolder
            holder.bind(item as MutableList<SubSectionItem>, R.drawable.group_444, R.drawable.group_482_red, R.string.remaining)

            holder.itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.view_two_level_additional_data_text).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.view_two_level_additional_data_text)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.c11))
            holder.itemView.findViewById<TextView>(R.id.view_two_level_additional_data_text).text = if (isAutomatic()) remainingAutomatic.size.toString() else remainingManual.size.toString()
        }
        })

    }

    /**
     * Section 0 holds the BM and IOM progress items and section 1 holds the remaining list, each
     * chosen by isAutomatic.
     */
    private fun getSections(): MutableList<SectionsRecyclerAdapter.SectionItem> {
        val first = if (isAutomatic()) listOf(automaticBmProgress, automaticIomProgress) else listOf(manualBmProgress, manualIomProgress)

        val second = if (isAutomatic()) remainingAutomatic else remainingManual
        return mutableListOf(SectionsRecyclerAdapter.SectionItem(0, SECTION_ITEM_TYPE_PROGRESS, first), SectionsRecyclerAdapter.SectionItem(1, SECTION_ITEM_TYPE_REMAINING, second) )
    }

    /**
     * True while currentTab holds the automatic tab's string id.
     */
    fun isAutomatic() = currentTab == R.string.fragment_validation_tab_automatic


    /**
     * role 0 counts as IOM and role 1 as BM. Null leafs or a role with no leafs give 1, so
     * getProgress never divides by zero on those paths. A present relay box falls through
     * to 1.
     */
    private fun getNoDevices(deviceType: DeviceType): Int {
        // CCM counts SCBs without coerceAtLeast, so a non-null empty list returns 0.
        when (deviceType) {
            DeviceType.CCM -> {
                return project.scbs?.size ?: 1
            }
            DeviceType.IOM -> {
                return project.leafs?.count { it.role == 0 }?.coerceAtLeast(1) ?: 1
            }
            DeviceType.BM -> {
                return project.leafs?.count { it.role == 1 }?.coerceAtLeast(1) ?: 1
            }
            DeviceType.RelayBox -> {
                if (project.relayBox == null) {
                    return 0
                }
            }
        }
        return 1
    }


    /**
     * Divides the number of leafs with the type's role that are validated in the current mode by
     * noDevice. For example, 2 of 4 role-0 leafs gives 0.5 for IOM. The result updates any
     * attached bar and is stored in the progress item; other device types return 0 and touch
     * nothing.
     */
    private fun getProgress(deviceType: DeviceType, noDevice: Int = getNoDevices(deviceType)): Float {
        var progressFloat = 0f
        when (deviceType) {
            DeviceType.IOM -> {
                progressFloat = (project.leafs?.count {
                    ((if (isAutomatic()) it.validatedAutomatically else  it.validatedManually) && it.role == 0)
                } ?: 0)/noDevice.toFloat()

                val progressHolder = if(isAutomatic()) automaticIomProgress else manualIomProgress
                progressHolder.horizontalProgressView?.updateProgress(progressFloat)
                progressHolder.progress = progressFloat
            }
            DeviceType.BM -> {
                progressFloat =  (project.leafs?.count {
                    ((if (isAutomatic()) it.validatedAutomatically else it.validatedManually) && it.role == 1)
                } ?: 0 )/noDevice.toFloat()

                val progressHolder = if(isAutomatic()) automaticBmProgress else manualBmProgress
                progressHolder.horizontalProgressView?.updateProgress(progressFloat)
                progressHolder.progress = progressFloat
            }
            else -> {}
        }
        return progressFloat
    }

    private fun validate(deviceType: DeviceType? = null) {
    }

    /**
     * A ProgressDataItem tagged with the DeviceType its bar stands for.
     */
    class ValidateProgressDataItem(title: String, item: Any? = null, progress: Float = 0f, horizontalProgressView: HorizontalProgressView? = null, val deviceType: DeviceType) : ProgressDataItem(title, item, progress, horizontalProgressView)
}
