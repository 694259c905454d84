/*
 * An array adapter that shows each item's toString in a text view, using one item layout for the
 * closed spinner and another for its drop-down list, and greys out items that report themselves
 * disabled. Enablement comes from the item itself: isItemAtPositionEnabled is shared by isEnabled,
 * which lets the spinner refuse a selection, and by the text colouring, so the two always agree.
 */
package com.bralador.configapp.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralador.configapp.R

internal class RoundCornersSpinnerAdapter(context: Context) :
	ArrayAdapter<Any>(context, R.layout.view_spinner) {

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		val view: View = convertView
			?: LayoutInflater.from(parent.context).inflate(R.layout.item_spinner, parent, false)

		view.findViewById<TextView>(android.R.id.text1).also {
			it.text = getItem(position)?.toString() ?:""
			it.adaptTextViewToEnabledItem(position)
		}

		return view
	}

	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
		val view: View = convertView
			?: LayoutInflater.from(context).inflate(R.layout.item_spinner_drop_down, parent, false)

		view.findViewById<TextView>(android.R.id.text1).also {
			it.text = getItem(position)?.toString() ?: ""
			it.adaptTextViewToEnabledItem(position)
		}
		return view
	}

	override fun isEnabled(position: Int) = isItemAtPositionEnabled(position)

	fun TextView.adaptTextViewToEnabledItem(position: Int) {
		if (isItemAtPositionEnabled(position)) {
			setTextColor(ContextCompat.getColor(context, R.color.black))
		} else {
			setTextColor(ContextCompat.getColor(context, R.color.c7))
		}
	}

	/**
	 * Null items and items that don't implement SpinnerView.EnableDisableElement count as enabled,
	 * so plain strings are drawn in black and can be selected.
	 */
	fun isItemAtPositionEnabled(position: Int): Boolean =
		(getItem(position) as? SpinnerView.EnableDisableElement)?.isEnabled ?: true
}
