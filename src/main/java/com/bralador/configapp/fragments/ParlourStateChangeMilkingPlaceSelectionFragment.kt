/*
 * Lets the user choose milking places from the device numbers passed in the navigation arguments
 * and sends the chosen numbers back to the previous screen. onViewCreated builds one item per
 * number and preselects either the given selection or the last place. It shows the items as
 * checkbox rows in a single SectionsRecyclerAdapter section. Every checkbox change edits the
 * shared selectedMilkingPlaces list, which is kept in descending device order and enables the
 * accept button while it is non-empty. Accept stores the numbers as an IntArray in the previous
 * back stack entry's savedStateHandle, and the caller reads them through observeOnMpSelection.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.sectionedrecyclerview.SectionViewHolder
import com.bralador.configapp.sectionedrecyclerview.SectionsRecyclerAdapter
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import com.bralador.configapp.viewholders.ListItemViewHolder
import com.bralador.configapp.views.CustomButton

class ParlourStateChangeMilkingPlaceSelectionFragment:  BaseFragment (){

    /**
     * observeOnMpSelection reads the result key from the caller's own current back stack entry,
     * which is the entry this fragment writes to as its previous one. It observes with
     * viewLifecycleOwner, so it must be called once the caller's view exists. It removes the key
     * after each delivery so the same result is not handled twice. If there is no current entry,
     * nothing is observed.
     */
    companion object {

        /**
         * Key shared by the accept handler that writes the result and observeOnMpSelection that
         * reads it.
         */
        const val MP_NUMBERS_SELECTED = "mp_numbers_selected"

        /**
         * Supply [onResult] with a lambda. This lambda will be called with the [MP_NUMBERS_SELECTED] as [IntArray],
         * when the [ParlourStateChangeMilkingPlaceSelectionFragment] has selected these values.
         */
        fun Fragment.observeOnMpSelection(onResult: (mpNumbersSelected: IntArray) -> Unit) {
            // Here we need to fetch the currentBackStackEntry in order to handle the result
            findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
                savedStateHandle.getLiveData<IntArray>(MP_NUMBERS_SELECTED)
                    .observe(viewLifecycleOwner, Observer { mpNumbersSelected ->
                        onResult(mpNumbersSelected)
                        // Don't forget to remove the new result from the savedStateHandle (and
                        // consume it!)
                        savedStateHandle.remove<IntArray>(MP_NUMBERS_SELECTED)
                    })
            }
        }
    }

    override val titleStringResID: Int? = R.string.milking_place_select

    protected val args: ParlourStateChangeMilkingPlaceSelectionFragmentArgs by navArgs()
    /**
     * Assigned in onViewCreated before the RecyclerView gets it.
     */
    private lateinit var adapter: SectionsRecyclerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_mp_selection_parlour_state_change,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nullable argument; when it is null, the last milking place is preselected instead.
        val selectedNumbers = args.mpNumbersSelected
        val selectedMilkingPlaces = ArrayList<MilkingPlaceForParlourSelection>()

        val milkingPlaces = args.mpNumbers
            .mapIndexed { index, deviceNumber ->
                val selected = selectedNumbers?.let { numbers ->
                    // Use the given selection only if none of its numbers exceeds the milking
                    // place count; otherwise the last milking place is preselected.
                    if (numbers.none {
                            // Compares selected values with the count of milking places, not with
                            // the listed numbers. For example, with mpNumbers [1,2,3,4] and
                            // selection [2,5], 5 > 4, so only index 3 (device 4) starts selected.
                            it > args.mpNumbers.size
                        }
                    ) {
                        numbers.contains(deviceNumber)
                    } else {
                        // Both branches select only the item at index size - 1.
                        if (args.mpNumbers.size > 1) index == (args.mpNumbers.size - 1)
                        else index == args.mpNumbers.lastIndex
                    }
                } ?: run {
                    // Reached when no selection was passed; again only the last index is
                    // preselected.
                    if (args.mpNumbers.size > 1) index == (args.mpNumbers.size - 1)
                    else index == args.mpNumbers.lastIndex
                }
                MilkingPlaceForParlourSelection(
                    deviceNumber,
                    selected,
                    getString(R.string.milkng_place_number, deviceNumber)
                )
            }.also {
                // selectedMilkingPlaces starts with the preselected items. The same list object is
                // later read by the row binder, the checkbox listener, MpSelectionRecyclerAdapter
                // and the accept handler.
                it.forEach {milkingPlace ->
                    if (milkingPlace.isSelected) selectedMilkingPlaces.add(milkingPlace)
                }
            }

        // Gets the same list instance, so changes made in the checkbox listener are visible to it
        // before notifyDataSetChanged.
        val MpSelectionRecyclerAdapter = MpSelectionRecyclerAdapter(
            devicesToReplace = selectedMilkingPlaces
        )

        // Local view type for the single section; the section bind callback applies
        // sectionBindingData only to this type.
        val SECTION_ITEM_TYPE_MP = -1

        val sectionBindingData = SectionViewHolder.BindingData(
            items = null,
            sectionIcon = R.drawable.group_482_blue,
            subItemIcon = R.drawable.group_482_blue,
            titleResId = R.string.milking_place_for_parlour_state_selection,
            onItemClick = { holder, viewHolder ->
                if (holder is ListItemViewHolder) {
                    // Toggling the checkbox fires the listener set on the row, so a row click goes
                    // through the same selection logic as a direct checkbox tap.
                    holder.rightCheckbox.isChecked = !holder.rightCheckbox.isChecked
                }
            },
            onItemLongClick = { holder, viewHolder -> }
        )

        // One section with id 1 whose item is the whole milkingPlaces list; the bind callback
        // casts it to List<SubSectionItem>.
        val viewItemSectionOnly = mutableListOf(
            SectionsRecyclerAdapter.SectionItem(
                1,
                SECTION_ITEM_TYPE_MP,
                milkingPlaces
            )
        )

        adapter = SectionsRecyclerAdapter(
            false,
            viewItemSectionOnly,
            { viewHolder: RecyclerView.ViewHolder, position: Int, viewType: Int, item: Any ->
                (viewHolder as SectionViewHolder?)?.run {
                    if (viewType == SECTION_ITEM_TYPE_MP) {
                        (this as SectionViewHolder).bind(sectionBindingData)
                    }
                    // Runs for every view type and passes a mutable copy, so the section never
                    // holds milkingPlaces itself.
                    this.setSubSectionItems((item as List<SubSectionItem>).toMutableList())
                }
            }
        ).apply {
            setSubSectionLayoutResID(R.layout.view_second_level_list_item)
            setOnSubSectionItemBindListener { holder: RecyclerView.ViewHolder, item: SubSectionItem ->
                holder as ListItemViewHolder
                holder.rightIcon.visibility = View.GONE
                holder.rightCheckbox.visibility = View.VISIBLE

                // Checked state comes from selectedMilkingPlaces, not from the item's own
                // isSelected; places missing from the list show unchecked.
                holder.rightCheckbox.isChecked = selectedMilkingPlaces
                    .firstOrNull{
                        it.deviceNumber == (item as MilkingPlaceForParlourSelection).deviceNumber
                    }?.isSelected ?: false

                holder.rightCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    with<CompoundButton, Unit>(buttonView) {
                        (holder.itemView.findViewById<CheckBox>(R.id.view_second_level_additional_data_checkbox)).isChecked =
                            isChecked

                        val selectedMilkingPlace = selectedMilkingPlaces
                            .firstOrNull {
                                it.deviceNumber == (item as MilkingPlaceForParlourSelection).deviceNumber
                            }

                        // A place not yet in the list is added with the new checked state.
                        if (selectedMilkingPlace == null) {
                            val milkingPlaceForParlourSelection = MilkingPlaceForParlourSelection(
                                deviceNumber = (item as MilkingPlaceForParlourSelection).deviceNumber,
                                isSelected = isChecked,
                                description = getString(R.string.milkng_place_number, (item as MilkingPlaceForParlourSelection).deviceNumber)
                            )
                            selectedMilkingPlaces.add(milkingPlaceForParlourSelection)
                        } else {
                            selectedMilkingPlace.isSelected = isChecked
                            // Unchecking removes the entry, so the list mostly holds the checked
                            // places.
                            if (!isChecked) {
                                selectedMilkingPlaces.remove(selectedMilkingPlace)
                            }
                        }
                    }

                    // Keep the selection ordered by descending device number
                    val tempList = selectedMilkingPlaces.toMutableList().sortedByDescending{ it.deviceNumber }
                    // The list is cleared and refilled instead of replaced because its other users
                    // hold this exact object. For example, [2] after checking 4 becomes [2,4] and
                    // then [4,2].
                    selectedMilkingPlaces.clear()
                    selectedMilkingPlaces.addAll(tempList)
                    MpSelectionRecyclerAdapter.notifyDataSetChanged()
                    // Accept is enabled only while at least one entry remains.
                    requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept)
                        .isEnabled = selectedMilkingPlaces.size > 0
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler)
            .layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler).adapter =
            adapter

        requireView().findViewById<RecyclerView>(R.id.fragment_replacement_start_recycler)
            .invalidate()

        // Starts disabled even when places are preselected; only a checkbox change can enable it.
        requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept).isEnabled =
            false

        requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_accept)
            .setOnClickListener {
                // Writes to the previous entry, which becomes current after navigateUp, where
                // observeOnMpSelection reads it. The order is descending, for example [4,2]. With
                // no previous entry, nothing is stored, but the screen still closes.
                val savedStateHandle = findNavController().previousBackStackEntry?.savedStateHandle
                savedStateHandle?.set(
                    MP_NUMBERS_SELECTED,
                    selectedMilkingPlaces.map{it.deviceNumber}.toIntArray()
                )
                navigateUp()
            }
        requireView().findViewById<CustomButton>(R.id.fragment_replacement_start_cancel)
            .setOnClickListener {
                // Cancel leaves without setting a result, so the caller's observer receives
                // nothing.
                navigateUp()
            }
    }

    /**
     * Plain adapter that shows one row per entry of devicesToReplace, in that list's order.
     */
    inner class MpSelectionRecyclerAdapter(var devicesToReplace: ArrayList<MilkingPlaceForParlourSelection>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return ListItemViewHolder.create(parent)
        }

        /**
         * Follows the shared list's size after each notifyDataSetChanged.
         */
        override fun getItemCount() = devicesToReplace.size

        /**
         * The third bind argument is true for every row except the last.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val milkingPlaceForParlourSelection = devicesToReplace[position]

            // Assigning without a cast shows that MilkingPlaceForParlourSelection is a
            // SubSectionItem, which the casts in the section callbacks rely on.
            val subSelectionItem: SubSectionItem = milkingPlaceForParlourSelection

            (holder as ListItemViewHolder).bind(
                R.drawable.group_482_blue,
                subSelectionItem.description,
                position != devicesToReplace.lastIndex,
                {}
            )
        }
    }

}
