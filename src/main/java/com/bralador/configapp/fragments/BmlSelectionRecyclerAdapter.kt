/*
 * Keeps the full file list in software and derives filteredSoftware from it with two
 * case-insensitive name filters and a sort by name. Changing the data or either filter text
 * recomputes the filtered list and redraws every row. A row tap passes the file to
 * fileSelectedAction. extraUpgradeMessage separately sends one fixed key-value request over a
 * BtConnection.
 */
package com.bralador.configapp.fragments

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.viewholders.ListItemViewHolder
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import java.io.File

/* Lists BML files, filtered by name and sorted alphabetically */
internal class BmlSelectionRecyclerAdapter(
    val software: MutableList<File>,
    val fileSelectedAction: (file: File) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var filterTextType : String = ""
        set(value) { field = value; refresh()}
    var filterTextOther : String = ""
        set(value) { field = value; refresh() }

    /**
     * This empties and refills the list object passed to the constructor, so the caller's list is
     * changed too.
     */
    fun setData(newfiles: List<File>) {
        software.clear()
        software.addAll(newfiles)
        refresh()
    }

    fun refresh() {
        filteredSoftware = getFilteredItems()
        notifyDataSetChanged()
    }

    /**
     * This is declared after software and both filter fields, so its initializer sees them set. At
     * construction it holds all of software, sorted.
     */
    var filteredSoftware: List<File> = getFilteredItems() // show all

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val vh = ListItemViewHolder.create(parent)

        return vh
    }

    override fun getItemCount(): Int {
        return filteredSoftware.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListItemViewHolder)
        holder.bind(
            null,
            filteredSoftware[position].path.removePrefix("/storage/emulated/0/"),
            false,
            itemClickAction = {
                fileSelectedAction(filteredSoftware[position]) },
            rightIconResID = R.drawable.chevron_right_black)
    }



    private fun getFilteredItems(): List<File> {
        var filteredList: List<File> = software
        filteredList = filteredList.filter { filterTextType.isEmpty() || it.name.contains(filterTextType,true) }
        // Underscores count as spaces here, so "my_config.bml" matches the search "my config". An
        // empty filter passes every file.
        filteredList = filteredList.filter { filterTextOther.isEmpty() || it.name.replace("_"," ").contains(filterTextOther,true) }
        // Names are compared character by character and case-sensitively, so "Zeta.bml" sorts
        // before "alpha.bml".
        filteredList = filteredList.sortedBy { it.name }

        return filteredList
    }

    // todo: move to helper, and make this an overridable or parameter class?
    suspend fun extraUpgradeMessage(connection: BtConnection) {
        connection.send(
            KvSetUint8Req(connection.bcpAddress, 1, 6, 0, 2)
        )
    }
}
