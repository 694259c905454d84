/*
 * Adapts a flat list of SectionItem entries into a RecyclerView where each entry's itemType picks
 * the card kind. An itemType of PROGRESS_CARD (0) yields a progress holder. Any other value first
 * asks the optional onCreateViewHolder factory and falls back to a default section holder when the
 * factory is absent or returns null. All binding is handed to the onBindViewHolder callback, so
 * this adapter never fills views itself.
 */
package com.bralador.configapp.sectionedrecyclerview

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.R

class SectionsRecyclerAdapter(private val hideItems: Boolean, private val sections:List<SectionItem>,
val onBindViewHolder: (holder: RecyclerView.ViewHolder, viewType: Int, subSectionItemType:Int, item: Any) -> Unit,
val onCreateViewHolder: ((parent: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder?)? = null):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onSubSectionItemBindListener: ((RecyclerView.ViewHolder, SubSectionItem) -> Unit)? = null

    /**
     * Copied into each default section holder when it is created; changing it later does not touch
     * holders already built.
     */
    private var subSectionLayoutResID:Int = R.layout.view_second_level_list_item

    fun setOnSubSectionItemBindListener(listener: ((RecyclerView.ViewHolder, SubSectionItem) -> Unit)?) {
        onSubSectionItemBindListener = listener
    }

    fun setSubSectionLayoutResID(layoutResID: Int) {
        subSectionLayoutResID = layoutResID
    }

    companion object{
        const val PROGRESS_CARD = 0
        const val SECTION_CARD = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when(viewType)
        {
            PROGRESS_CARD -> ProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_progress_wrapper, parent, false))
            else -> {
                // A custom factory takes precedence; fall back to the default section card
                if (onCreateViewHolder != null) {
                    val holder = onCreateViewHolder.invoke(parent, viewType)
                    if (holder != null) return holder
                }

                // hideItems is passed unchanged to every default holder, while the layout id and
                // bind listener are copied at this moment rather than linked.
                return SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_two_level, parent, false), hideItems).apply {
                    getAdapter().subSectionLayoutResID = subSectionLayoutResID
                    getAdapter().onSubSectionItemBindListener = onSubSectionItemBindListener
                }
            }
        }
    }

    data class SectionItem(val itemType:Int, val subSectionItemType:Int, val subSectionItem:Any){
        companion object{
            const val PROGRESS_CARD = 0
            const val SECTION_CARD = 1
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * Passes the view type, the entry's subSectionItemType and its payload. For example, an entry
     * with itemType 1 and subSectionItemType 2 reaches the callback as (holder, 1, 2, payload).
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder.invoke(holder, getItemViewType(position), sections[position].subSectionItemType,  sections[position].subSectionItem)
    }

    override fun getItemViewType(position: Int): Int {
        return sections[position].itemType
    }
}
