/*
 * Shows files in a RecyclerView, keeps only those matching two case-insensitive substring filters,
 * sorts them by name descending, and passes the tapped file to fileSelectedAction.
 * filteredSoftware caches the visible subset of software. setData, refresh and both filter setters
 * rebuild that cache and redraw the whole list.
 */
package com.bralador.configapp.fragments

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.utils.FileHelper
import com.bralador.configapp.viewholders.ListItemViewHolder
import java.io.File

internal class FileSelectionRecyclerAdapter(val software: MutableList<File>, val fileSelectedAction: (File) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var filterTextType = ""
        set(value) {
            field = value
            refresh()
        }
    var filterTextOther = ""
        set(value) {
            field = value
            refresh()
        }
    /**
     * This property is declared after both filter fields, so they already hold empty strings when
     * it is first computed, and every file passes.
     */
    var filteredSoftware = getFilteredItems()

    private fun getFilteredItems(): List<File> {
        return software.filter {
            filterTextType.isEmpty() || it.name.contains(filterTextType, true)
        }.filter {
            // Underscores count as spaces here, so a filter of "main milk" matches a file named
            // Main_Milk.cfg regardless of case; the type filter matches the raw name.
            val othername = it.name.replace("_", " ")
            filterTextOther.isEmpty() || othername.contains(filterTextOther, true)
        }.sortedByDescending { it.name }
    }


    fun setData(newfiles: List<File>) {
        this.software.clear()
        this.software.addAll(newfiles)
        refresh()
    }

    fun refresh() {
        filteredSoftware = getFilteredItems()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return ListItemViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return filteredSoftware.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = holder as ListItemViewHolder
        var path = filteredSoftware[position].path
        // A path outside that folder has no prefix to remove and is shown in full.
        path = path.removePrefix("/storage/emulated/0/" + FileHelper.MAIN_APP_EXTERNAL_FOLDER_NAME + "/database/")
        card.bind(
            titleText = path,
            itemClickAction = { fileSelectedAction(filteredSoftware[position]) },
            rightIconResID = R.drawable.chevron_right_black
        )


    }
}
