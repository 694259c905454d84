/*
 * Builds a horizontal row of text tabs at run time inside the inflated root layout, one per pair
 * of string resource id and callback handed to updateTabs. Each tab's click listener disables the
 * clicked tab and re-enables the others, so the disabled tab marks the current selection, and then
 * runs that tab's callback. selectTab drives the same path by simulating a click. Layout is done
 * with a ConstraintSet that is cloned from the root, filled with constraints while the tabs are
 * added, and applied once at the end.
 */
package com.bralador.configapp.views

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import com.bralador.configapp.R

class TabbarView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Each entry holds a string resource id for the label and the callback run on selection, kept
     * in the same order as tabs.
     */
    private val tabData: MutableList<Pair<Int, () -> Unit>> = mutableListOf()
    private val tabs: MutableList<TextView> = mutableListOf()

    init {
        inflate(context, R.layout.view_tabbar, this)
    }

    /**
     * Positions at or beyond the tab count are ignored, and a negative position must not be
     * passed. Going through callOnClick means the enabled states and the callback update exactly
     * as for a real tap.
     */
    fun selectTab(position: Int) {
        if (position < tabs.size) {
            tabs[position].callOnClick()
        }
    }

    /**
     * Replaces every previous tab. Both lists and the root's child views are cleared first, so
     * indexes in the click listeners always match the new list.
     */
    fun updateTabs(newTabs: List<Pair<Int, () -> Unit>>) {
        tabData.clear()
        tabs.clear()
        this.findViewById<ConstraintLayout>(R.id.view_tabbar_root).removeAllViews()
        tabData.addAll(newTabs)

        val set = ConstraintSet()
        set.clone(this.findViewById<ConstraintLayout>(R.id.view_tabbar_root))

        tabData.forEachIndexed { index, action ->
            val tab = TextView(context)
            // The id comes from the index alone, so a tab at a given position gets the same id on
            // every rebuild.
            tab.id = ("TabbarViewId:$index").hashCode()
            tab.setOnClickListener { view ->
                for (tab in tabs) {
                    if (tab != view) tab.isEnabled = true
                }
                view.isEnabled = false
                tabData[index].second()
            }
            tab.isAllCaps = true
            tab.background = (resources.getDrawable(R.drawable.rippled_blue_outline)) as RippleDrawable
            tab.setTextColor(resources.getColor(R.color.c8))
            tab.text = resources.getString(action.first)
            tab.typeface = ResourcesCompat.getFont(tab.context, R.font.roboto_medium)
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.7f)
            tab.setPadding(24f.fromDP().toInt(), 15f.fromDP().toInt(), 24f.fromDP().toInt(), 15f.fromDP().toInt())
            this.findViewById<ConstraintLayout>(R.id.view_tabbar_root).addView(tab)
            set.constrainWidth(tab.id,  ViewGroup.LayoutParams.WRAP_CONTENT)
            set.constrainHeight(tab.id,  ViewGroup.LayoutParams.WRAP_CONTENT)
            set.connect(tab.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 14f.fromDP().toInt())
            set.connect(tab.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 14f.fromDP().toInt())
            // Example with three tabs: tab 0 starts at the parent's start, tab 1 starts at tab 0's
            // end, and tab 2 starts at tab 1's end and ends at the parent's end. A single tab
            // takes this first branch only, so it gets no end constraint.
            if (tabs.isEmpty()) {
                // the first tab starts at the parent's start
                set.connect(tab.id,ConstraintSet.START,  ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
            }
            else if (index == tabData.size - 1) {
                // bind the last tab to the parent's end
                set.connect(tab.id,ConstraintSet.START, tabs.last().id, ConstraintSet.END, 0,)
                set.connect(tab.id,ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            } else {
                // by default tabs should link to the end of the previous tab
                set.connect(tab.id,ConstraintSet.START, tabs.last().id, ConstraintSet.END, 0,)
            }
            tabs.add(tab)
        }
        // chain each tab's end to the start of the next tab
        if (tabs.size > 1) {
            // Adds the end-to-start links that the loop above left out, which turns the tabs into
            // a two-way chain. For three tabs it connects tab 0 to tab 1 and tab 1 to tab 2.
            tabs.forEachIndexed { index, view ->
                if ((index + 1) < tabs.size)
                set.connect(view.id,ConstraintSet.END, tabs[index + 1].id, ConstraintSet.START, 0)
            }
        }
        set.applyTo(this.findViewById<ConstraintLayout>(R.id.view_tabbar_root))
    }

    /**
     * Converts dp to pixels using the current display density. Callers truncate the result with
     * toInt.
     */
    private fun Float.fromDP(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, resources.displayMetrics)
}
