/*
 * Adapts a list of strings to rows. onCreateViewHolder inflates one row layout per holder, and
 * onBindViewHolder writes the string at that position into the row's TextView. Every holder is the
 * single nested type, which the cast in onBindViewHolder relies on.
 */
package com.bralador.configapp.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R

class ReplacementSelectionRecyclerAdapter(val replacements: List<String>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ReplacementSelectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) = itemView.run {
            // Setting a click listener, even an empty one, makes the row clickable.
            setOnClickListener {  }
            (findViewById<TextView>(R.id.view_replacemnt_selection_text)).text = item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReplacementSelectionViewHolder(
                itemView = LayoutInflater.from(parent.context).inflate(
                        R.layout.view_replacement_selection, parent, false
                )
        )
    }

    override fun getItemCount(): Int = replacements.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ReplacementSelectionViewHolder).bind(replacements[position])
    }
}
