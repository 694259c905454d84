/*
 * Lists software files in a RecyclerView, showing only those whose names match two
 * case-insensitive filter texts, sorted by name. Changing either filter or calling setData
 * recomputes filteredSoftware and redraws the whole list. Counting and binding read only that
 * filtered list. Clicking a row passes the chosen file, the current type filter and the view's
 * context to startUpload.
 */
package com.bralador.configapp.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.viewholders.ListItemViewHolder
import java.io.File

class SoftwareSelectionRecyclerAdapter(
    val software: MutableList<File>,
    val startUpload: (Any, String, Context) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Matched against the raw file name. An empty value disables this filter, and every assignment
     * refilters the list.
     */
    var filterTextType: String = ""
        set(value) {
            field = value
            refresh()
        }

    var filterTextOther: String = ""
        set(value) {
            field = value
            refresh()
        }

    // Declared after the filter texts so that they are set before the first filtering
    var filteredSoftware: List<File> = getFilteredItems()

    private fun getFilteredItems() : List<File> {
        // The second filter compares after turning underscores into spaces, so "my_tool_v2.bin"
        // matches the text "tool v2".
        return software.filter { filterTextType.isEmpty() || it.name.contains(filterTextType,true) }
            .filter { filterTextOther.isEmpty() || it.name.replace("_"," ").contains(filterTextOther,true) }
            .sortedBy { it.name }
    }

    /**
     * Replaces the contents of the list passed to the constructor in place, not a copy of it.
     */
    fun setData(newfiles: List<File>){
        software.clear()
        software.addAll(newfiles)
        refresh()
    }

    fun refresh(){
        filteredSoftware = getFilteredItems()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListItemViewHolder.create(parent)
    }

    override fun getItemCount(): Int = filteredSoftware.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListItemViewHolder).bind(
            titleText = filteredSoftware[position].name,
            itemClickAction = { it: View ->
                startUpload(filteredSoftware[position], filterTextType, it.context)
            },
            rightIconResID = R.drawable.chevron_right_black)
    }
}
