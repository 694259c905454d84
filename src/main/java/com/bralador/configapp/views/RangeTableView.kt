/*
 * A compound view that inflates a layout holding a titled header, a table of two rows by three
 * text cells, and a numeric edit field, then fills them from one setup call. The init block
 * applies the configuration that never changes, and setup supplies the text, help callback,
 * starting value and change listener for each use.
 */
package com.bralador.configapp.views

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralador.configapp.R

class RangeTableView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

	init {
		inflate(context, R.layout.view_table_range, this)
		findViewById<CheckboxItemView>(R.id.view_table_range_title).disableCheckbox()
		findViewById<CustomEditTextView>(R.id.view_table_range_edit).setShowValueLabel(false)

		// Adding the decimal flag to the number class lets the keyboard accept a fractional value
		// such as 2.5, which the number class alone would not allow.
		findViewById<CustomEditTextView>(R.id.view_table_range_edit).editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
	}

	fun setup(title: String, tableSetup: Pair<Triple<String, String, String>, Triple<String, String, String>>, edittextTitle: String, edittextHint: String, onHelpClicked: () -> Unit, currentValue: String? = null, textChangedListener: ((Editable) -> Unit)? = null) {
		findViewById<CheckboxItemView>(R.id.view_table_range_title).setTitle(title)
		findViewById<CheckboxItemView>(R.id.view_table_range_title).onHelpClickListener = onHelpClicked

		// tableSetup.first fills the first row from left to right and tableSetup.second fills the
		// second, so (("a","b","c"),("d","e","f")) puts a, b and c in row one and d, e and f in
		// row two.
		findViewById<TextView>(R.id.view_table_range_table_row_1_cell_1).text = tableSetup.first.first
		findViewById<TextView>(R.id.view_table_range_table_row_1_cell_2).text = tableSetup.first.second
		findViewById<TextView>(R.id.view_table_range_table_row_1_cell_3).text = tableSetup.first.third

		findViewById<TextView>(R.id.view_table_range_table_row_2_cell_1).text = tableSetup.second.first
		findViewById<TextView>(R.id.view_table_range_table_row_2_cell_2).text = tableSetup.second.second
		findViewById<TextView>(R.id.view_table_range_table_row_2_cell_3).text = tableSetup.second.third

		findViewById<CustomEditTextView>(R.id.view_table_range_edit).setup(edittextTitle, edittextHint, currentValue, textChangedListener)
	}
}
