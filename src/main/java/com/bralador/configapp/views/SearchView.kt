/*
 * A search bar whose icon acts as both a submit button and a clear button, reporting the query to
 * two callbacks set by the caller. Both callbacks start as no-ops, so the view works before either
 * setter is called. Each edit swaps the icon between a magnifier when the text is empty and an
 * undo-style icon when it isn't, then forwards the full current text.
 */
package com.bralador.configapp.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralador.configapp.R

class SearchView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

	private var onSearchClicked: ((String) -> Unit) = {}
	private var onTextChanged: ((String) -> Unit) = {}

	fun setOnSearchClicked(listener: (String) -> Unit) { onSearchClicked = listener }
	fun setOnTextChanged(listener: (String) -> Unit) { onTextChanged = listener }

	init {
		inflate(context, R.layout.view_search, this)

		// Tapping the icon first reports the current text, even when it is empty, and only then
		// clears any text. Clearing fires afterTextChanged, so onTextChanged also receives an
		// empty string.
		findViewById<ImageView>(R.id.view_search_icon).setOnClickListener {
			onSearchClicked(findViewById<EditText>(R.id.view_search_edittext).text.toString())
			if (findViewById<EditText>(R.id.view_search_edittext).text.isNotEmpty()) {
				findViewById<EditText>(R.id.view_search_edittext).setText("")
			}
		}

		findViewById<EditText>(R.id.view_search_edittext).addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				if (s?.isEmpty() == true) {
					findViewById<ImageView>(R.id.view_search_icon).setImageResource(R.drawable.ic_magnify)
				} else {
					findViewById<ImageView>(R.id.view_search_icon).setImageResource(R.drawable.ic_undo_variant)
				}
				onTextChanged(findViewById<EditText>(R.id.view_search_edittext).text.toString())
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

		})
	}
}
