/*
 * Binds a list of progress entries as rows inside one container layout, first adding or removing
 * row views so their count matches the list, then filling each row by index. Each entry keeps a
 * reference to the progress view of its row, and rows are clickable only when a callback is given.
 */
package com.bralador.configapp.sectionedrecyclerview

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.views.HorizontalProgressView

class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  /**
   * Existing child rows are reused by position, and a null callback makes every row non-clickable
   * and hides its extra-data arrow.
   */
  fun bind(items: List<ProgressDataItem>, onProgressDataItemClicked: ((ProgressDataItem) -> Unit)? = null) {

    // be sure we have same count of views as items
    val viewCount = itemView.findViewById<LinearLayout>(R.id.view_progress_container).childCount
    if(viewCount > items.size) {
      for(index in items.size until viewCount) {
        // Always removes at index items.size, because each removal shifts the next extra row down
        // into that slot; e.g. 5 rows and 3 items remove index 3 twice.
        itemView.findViewById<LinearLayout>(R.id.view_progress_container).removeViewAt(items.size)
      }
    } else if(viewCount < items.size) {
      for(index in viewCount until items.size) {
        itemView.findViewById<LinearLayout>(R.id.view_progress_container).addView(LayoutInflater.from(itemView.context).inflate(R.layout.view_progress_item, null))
      }
    }


    items.forEachIndexed { index, item ->
      val progressItemView = itemView.findViewById<LinearLayout>(R.id.view_progress_container).getChildAt(index)

      // Storing the row's view in the entry lets code holding the entry update that row's progress
      // after binding.
      item.horizontalProgressView = progressItemView.findViewById<HorizontalProgressView>(R.id.view_progress_item_image)
      item.horizontalProgressView?.updateProgress(item.progress)
      progressItemView.findViewById<TextView>(R.id.view_progress_item_title).text = item.title

          if(onProgressDataItemClicked != null) {
            progressItemView.setOnClickListener {
              onProgressDataItemClicked?.invoke(item)
            }
            progressItemView.findViewById<ImageView>(R.id.view_progress_item_additional_data_image).visibility = View.VISIBLE
          }
          else {
            // setOnClickListener marks a view clickable even when given null, so isClickable is
            // reset after it; INVISIBLE keeps the arrow's space so the rows stay aligned.
            progressItemView.setOnClickListener(null)
            progressItemView.isClickable = false
            progressItemView.findViewById<ImageView>(R.id.view_progress_item_additional_data_image).visibility = View.INVISIBLE
          }

      // hide divider for last item
      if(items.lastIndex == index) {
        progressItemView.findViewById<View>(R.id.view_progress_item_divider).visibility = View.GONE
      } else {
        progressItemView.findViewById<View>(R.id.view_progress_item_divider).visibility = View.VISIBLE
      }
      }

  }
}
