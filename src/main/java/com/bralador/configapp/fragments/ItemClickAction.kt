/*
 * Passes the clicked row's file entry, not its view, to the adapter's item-click listener.
 */
package com.bralador.configapp.fragments

import android.view.View

internal class ItemClickAction(
    private val adapter: CollectFilesFragment.CollectFilesRecyclerAdapter,
    private val item: CollectFilesFragment.CheckableFile
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.onItemClickedListener.invoke(item)
    }
}
