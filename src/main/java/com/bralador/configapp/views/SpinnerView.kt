/*
 * A titled spinner wrapper that owns a RoundCornersSpinnerAdapter and passes each selected
 * position to onSelectedListener. The init block inflates the layout, attaches the adapter and
 * listeners to the inner spinner, and reads an optional title from the WithTitleView styleable.
 * The inner spinner must be a CustomSpinner, or the cast throws. Callers then supply data with
 * updateSpinnerData, which replaces the contents, or setSpinnerData, which appends to them.
 */
package com.bralador.configapp.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralador.configapp.R

class SpinnerView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

	val spinner: Spinner

	var onSelectedListener: ((Int) -> Unit) = {}
	private var adapter: RoundCornersSpinnerAdapter? = null

	init {
		inflate(context, R.layout.view_spinner, this)

		spinner = findViewById(R.id.view_spinner_spinner)

		adapter = RoundCornersSpinnerAdapter(context)

		(spinner as CustomSpinner).onStateChanged = {
			findViewById<ImageView>(R.id.view_spinner_indicator).setImageDrawable(
				resources.getDrawable(
					if (it) R.drawable.arrow_farmform1 else R.drawable.arrow_farmform2
				)
			)
		}

		(spinner as CustomSpinner).adapter = adapter

		(spinner as CustomSpinner).onItemSelectedListener =
			object : AdapterView.OnItemSelectedListener {
				override fun onItemSelected(
					parent: AdapterView<*>?,
					view: View?,
					position: Int,
					id: Long
				) {
					onSelectedListener.invoke(position)
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {

				}
			}
		// When any WithTitleView attribute is present, the value at index 0 is read as the title;
		// a null there leaves the title unchanged. The array is then recycled, since TypedArray
		// instances are pooled and must be released.
		if (attrs != null) {
			val ta: TypedArray =
				context.theme.obtainStyledAttributes(attrs, R.styleable.WithTitleView, 0, 0)
			if (ta.indexCount > 0)
				ta.getString(0)?.let { setTitle(it) }
			ta.recycle()
		}
	}

	fun setTitle(title: Int) {
		findViewById<TextView>(R.id.view_spinner_item_title).setText(title)
	}

	fun setTitle(title: String) {
		findViewById<TextView>(R.id.view_spinner_item_title).text = title
	}

	fun setSelection(position: Int) {
		spinner.setSelection(position)
	}

	fun updateSpinnerData(data: Array<Any>) {
		updateSpinnerData(data.toList())
	}

	/**
	 * Calling clear and then addAll replaces the whole contents. ArrayAdapter notifies its
	 * observers on each change by default, so the spinner redraws without an explicit call to
	 * notifyDataSetChanged.
	 */
	fun updateSpinnerData(data: List<Any>) {
		adapter?.clear()
		adapter?.addAll(data)
	}

	fun setSpinnerData(data: List<Any>) {
		adapter?.addAll(data)
	}

	fun notifyDataSetChanged() {
		adapter?.notifyDataSetChanged()
	}

	/**
	 * dynamically enable/disable elements of [Spinner.getAdapter] via
	 * [RoundCornersSpinnerAdapter].
	 *
	 * Usage:
	 * `data class ExampleElement(override var isEnabled: Boolean) : SpinnerView.EnableDisableElement`
	 *
	 * `ExampleElement(true)`
	 *
	 * `ExampleElement(false)`
	 */
	interface EnableDisableElement {
		val isEnabled: Boolean
	}
}
