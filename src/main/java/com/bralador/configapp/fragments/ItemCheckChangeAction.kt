/*
 * Handles a checkbox toggle for one file entry by storing the new state on it and passing that
 * entry to the adapter's check-change listener.
 */
package com.bralador.configapp.fragments

import android.view.View

internal class ItemCheckChangeAction(
    private val adapter: CollectFilesFragment.CollectFilesRecyclerAdapter,
    private val item: CollectFilesFragment.CheckableFile
) : (View, Boolean) -> Unit {
    override fun invoke(view: View, isChecked: Boolean) {
        item.checked = isChecked
        adapter.onItemCheckChangeListener.invoke(item)
    }
}
