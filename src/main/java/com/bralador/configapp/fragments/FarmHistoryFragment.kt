/*
 * Shows a fixed set of farm history entries as a vertical list. The adapter is built from a
 * hard-coded list when the fragment is constructed, and onViewCreated attaches a
 * LinearLayoutManager and that adapter to the RecyclerView.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R

class FarmHistoryFragment : BaseFragment() {

    override val titleStringResID: Int? = R.string.fragment_farm_history_title

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_farm_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the hosting activity as the context for the vertical layout manager.
        this.requireView().findViewById<RecyclerView>(R.id.fragment_farm_history_recycler).layoutManager =
            LinearLayoutManager(activity)
        this.requireView().findViewById<RecyclerView>(R.id.fragment_farm_history_recycler).adapter =
            adapter
    }

    /**
     * Built once per fragment instance, so the same adapter and entries are reattached whenever
     * the view is recreated.
     */
    internal val adapter = FarmHistoryRecyclerAdapter(
        arrayListOf(
            "Replaced BM - 1",
            "Error in IOM - 2",
            "Skipped configuration of CCM - 1",
            "Created new farm Norway-1",
            "Changed milking params for Norway-1"
        )
    )

}
