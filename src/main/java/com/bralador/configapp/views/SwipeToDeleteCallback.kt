package com.bralador.configapp.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R

/**
 * Swipe a row to the left to delete it; what deleting means is left to onSwiped. While the row
 * moves, the uncovered strip is drawn red with a trash can icon.
 */
abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.trash_can_outline)
    private val background = ColorDrawable(Color.RED)

    // Rows are not reordered.
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        // dX is negative while the row moves left; the strip runs from the row's moved edge to its
        // right end.
        background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        background.draw(c)

        deleteIcon?.let { icon ->
            val margin = (itemView.height - icon.intrinsicHeight) / 2
            val top = itemView.top + margin
            val right = itemView.right - margin
            // The icon appears only once the strip is wide enough to hold it.
            if (-dX > icon.intrinsicWidth + margin) {
                icon.setBounds(right - icon.intrinsicWidth, top, right, top + icon.intrinsicHeight)
                icon.draw(c)
            }
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
