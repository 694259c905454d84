/*
 * Shows one section header with its sub-items in a nested RecyclerView, driven by a
 * SubSectionItemAdapter that the holder creates once and keeps. Each bind hands the items,
 * sub-item icon and click callbacks to that adapter, then fills the header image and title. With
 * hideItems the list starts hidden, and a tap on the header image, title or arrow wrapper fades it
 * in or out while turning the arrow between 0 and 90 degrees.
 */
package com.bralador.configapp.sectionedrecyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R

/**
 * hideItems is fixed for the holder's lifetime: it sets the list's starting visibility in init and
 * decides whether bind installs the toggle listeners.
 */
class SectionViewHolder(itemView: View, private val hideItems: Boolean = false) : RecyclerView.ViewHolder(itemView) {

  private val adapter = SubSectionItemAdapter()

  /**
   * Runs once per holder, so the nested list keeps one layout manager and one adapter across all
   * later binds.
   */
  init {
    itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).layoutManager = LinearLayoutManager(itemView.context)
    itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).adapter = this@SectionViewHolder.adapter
    itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).visibility = if(hideItems) View.GONE else View.VISIBLE
  }

  fun getAdapter() = adapter

  /**
   * Bundles the arguments of the long bind overload; unlike that overload, both click callbacks
   * are required here.
   */
  class BindingData(var items: MutableList<SubSectionItem>? = null,
                    var sectionIcon : Int,
                    var subItemIcon: Int,
                    var titleResId: Int,
                    var onItemClick : (RecyclerView.ViewHolder, SubSectionItem) -> Unit,
                    var onItemLongClick : (RecyclerView.ViewHolder, SubSectionItem) -> Unit,
                    var titleText: String? = null)

  fun bind(data: BindingData) {
    bind(data.items,data.sectionIcon , data.subItemIcon, data.titleResId, data.onItemClick, data.onItemLongClick, data.titleText)
  }


  fun bind(items: MutableList<SubSectionItem>?, sectionIcon : Int, subItemIcon: Int, titleResId: Int, onItemClick: ((RecyclerView.ViewHolder, SubSectionItem) -> Unit)? = null, onItemLongClick: ((RecyclerView.ViewHolder, SubSectionItem) -> Unit)? = null, titleText: String? = null) {

    setSubSectionItems(items)

    adapter.icon = subItemIcon
    adapter.onItemClick = onItemClick
    adapter.onItemLongClick = onItemLongClick

    itemView.findViewById<ImageView>(R.id.view_two_level_image).setImageResource(sectionIcon)
    // A non-null titleText wins, and titleResId is then ignored.
    if (titleText == null) {
      itemView.findViewById<TextView>(R.id.view_two_level_title).setText(titleResId)
    } else {
      itemView.findViewById<TextView>(R.id.view_two_level_title).text = titleText
    }

    // hide or show items of level two (collapsed or extended)
    if (hideItems) {

      // on click listener for showing/hiding submenu items
      val onClickListener = View.OnClickListener {
        Log.d("Header", "on click")

        // Visibility picks the direction: VISIBLE collapses, anything else expands. The arrow
        // turns by an amount taken from its current rotation, so it ends at 0 when collapsing and
        // at 90 when expanding; e.g. from 30 it turns 60.
        if (itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).visibility == View.VISIBLE) {

          // fade out recycler view
          itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).animate().alpha(0.0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              super.onAnimationEnd(animation)
              // GONE is set only once the fade has ended, so the list gives up its space only
              // after it has fully faded out.
              itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).visibility = View.GONE

            }
          })

          // rotate expand arrow
          itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image).animate().rotationBy(-itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image).rotation)

        } else {

          // fade in recycler view
          itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).visibility = View.VISIBLE
          itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).alpha = 0.0f
          // Starting from alpha 0 makes the list fade in from nothing. setListener(null) removes
          // the fade-out listener, which the view's animator would otherwise keep and run again,
          // hiding the list at the end of this fade-in.
          itemView.findViewById<RecyclerView>(R.id.view_two_level_second_level_container).animate().alpha(1.0f).setListener(null)

          // rotate expand arrow
          itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image).animate().rotationBy(90.0f - itemView.findViewById<ImageView>(R.id.view_two_level_additional_data_image).rotation)

        }
      }

      // apply click listener
      itemView.findViewById<ImageView>(R.id.view_two_level_image).setOnClickListener(onClickListener)
      // All three header parts share one listener, so a tap on any of them toggles the same list.
      itemView.findViewById<TextView>(R.id.view_two_level_title).setOnClickListener(onClickListener)
      itemView.findViewById<LinearLayout>(R.id.view_two_level_addtitional_data_wrapper).setOnClickListener(onClickListener)
    }
  }

  /**
   * Can be called on its own to swap the shown items without rebinding the icons, title or
   * callbacks.
   */
  fun setSubSectionItems(items: MutableList<SubSectionItem>?) {
    // Null gives the adapter a fresh empty list, leaving any earlier caller's list untouched.
    if(items === null) {
      adapter.items = mutableListOf()
    }
    else {
      adapter.items = items
    }

    // The whole nested list is redrawn, because no per-item change is known here.
    adapter.notifyDataSetChanged()

  }

}
