/*
 * Shows a list of history strings in a RecyclerView, one row per string, each row inflated from
 * view_farm_history. onCreateViewHolder builds a FarmHistoryViewHolder, and onBindViewHolder hands
 * it the string at that position, which bind writes into the row's text view.
 */
package com.bralador.configapp.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.R

internal class FarmHistoryRecyclerAdapter(val historyEntries : List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the row's layout params take effect.
        val view = inflater.inflate(R.layout.view_farm_history, parent, false)
        return FarmHistoryRecyclerAdapter.FarmHistoryViewHolder(view)
    }

    override fun getItemCount(): Int = historyEntries.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FarmHistoryRecyclerAdapter.FarmHistoryViewHolder).bind(historyEntries[position])
    }

    class FarmHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item : String) {
            with(itemView) {
                findViewById<TextView>(R.id.view_farm_history_text).text = item
                setOnClickListener {
                    // clicking an entry does nothing
                }
            }
        }
    }
}
