package com.bralador.configapp.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.sectionedrecyclerview.ProgressDataItem
import com.bralador.configapp.sectionedrecyclerview.ProgressViewHolder
import com.bralador.configapp.sectionedrecyclerview.SectionViewHolder
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

internal class SectionAdapterBinder(
    private val fragment: ConfigureFragment,
    private val sectionItemTypeProgress: Int,
    private val sectionItemTypeSkipped: Int,
    private val sectionItemTypeSkippedBm: Int,
    private val sectionItemTypeSkippedCcm: Int,
    private val sectionItemTypeSkippedIom: Int,
    private val sectionItemTypeSkippedRb: Int,
) : (RecyclerView.ViewHolder, Int, Int, Any) -> Unit {
    override fun invoke(
        holder: RecyclerView.ViewHolder,
        kind: Int,
        itemType: Int,
        item: Any
    ) {
        // Progress rows bind a list of progress items; pressing one configures that device type
        // with no sub-section item.
        if (itemType == sectionItemTypeProgress) {
            (holder as  ProgressViewHolder).bind(item as List<ProgressDataItem>) {
                // configure the device type of the pressed progress cell
                (it as ConfigureFragment.ConfigureProgressDataItem).deviceType.let { t -> 
                    fragment.onDeviceConfigure(t, null)
                }
            }
        }
        // Kind 1 rows carry the sub-section list; this check is separate from the progress branch
        // above, so both can run.
        if (kind == 1) {
            (holder as SectionViewHolder).apply {
                val subSectionItems = item as MutableList<SubSectionItem>
                // Any item type not matched below gets the errors title.
                @StringRes val secondLevelTitle =
                    if (itemType == sectionItemTypeSkippedBm)
                        R.string.fragment_configure_skipped_bm
                    else if (itemType == sectionItemTypeSkippedCcm)
                        R.string.fragment_configure_skipped_ccm
                    else if (itemType == sectionItemTypeSkippedIom)
                        R.string.fragment_configure_skipped_iom
                    else if (itemType == sectionItemTypeSkippedRb)
                        R.string.fragment_configure_skipped_relay_box
                    else
                        R.string.fragment_configure_errors
                val sectionClick: (RecyclerView.ViewHolder, SubSectionItem) -> Unit =
                    { holder: RecyclerView.ViewHolder, subSectionItem: SubSectionItem ->
                        fragment.onDeviceConfigure(
                            DeviceType.getFromModelClassObject(subSectionItem),
                            subSectionItem
                        )
                    }
                // Item types below sectionItemTypeSkipped are actionable error rows with redo
                // icons and a click that configures the device; the rest get plain icons and no
                // click action.
                bind(
                    subSectionItems,
                    if (itemType < sectionItemTypeSkipped) R.drawable.redo else R.drawable.group_444,
                    if (itemType < sectionItemTypeSkipped) R.drawable.group_482_orange else R.drawable.group_444,
                    secondLevelTitle,
                    if (itemType < sectionItemTypeSkipped) sectionClick else NoOpSubSectionClick
                )

                // Visibility and text colour are set in both branches because recycled holders
                // keep the previous row's state.
                if (itemType < sectionItemTypeSkipped) {
                    itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image)
                        .setImageResource(R.drawable.chevron_right_black)
                    itemView.findViewById<ImageView>(R.id.view_two_level_image)
                        .setBackgroundResource(R.drawable.orange_circle)
                    itemView.findViewById<TextView>(R.id.view_two_level_additional_data_text)
                        .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.c6))
                } else {
                    itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.view_two_level_additional_data_text)
                        .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.c11))
                }
                // Shows the number of sub-section items, for example "3" for a list of three.
                itemView.findViewById<TextView>(R.id.view_two_level_additional_data_text).apply {
                    visibility = View.VISIBLE
                    text =
                        subSectionItems.size.toString()
                }
            }
        }
    }
}
