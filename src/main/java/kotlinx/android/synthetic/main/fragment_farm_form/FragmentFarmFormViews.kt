/*
 * Gives the farm form fragment typed access to its input views: text fields, spinners, check
 * boxes, the flow parameters list and the bottom button bar. Every getter goes through view!!, so
 * reading any of them before the fragment has created its view, or after that view is destroyed,
 * throws a NullPointerException. A view in the layout that is not of the declared type fails with
 * a ClassCastException when its getter is read.
 */
package kotlinx.android.synthetic.main.fragment_farm_form

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.views.BottomButtonBarView
import com.bralador.configapp.views.CheckboxItemView
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.CustomTextView
import com.bralador.configapp.views.SpinnerView

/*
 * View accessors for res/layout/fragment_farm_form.xml in the form the Kotlin Android Extensions
 * plugin generated them: one extension property on Fragment per view id that the importing code
 * uses, typed as the view in the layout. Each read looks the view up again; the plugin's view
 * cache is left out.
 */

val Fragment.farmFormfarmName: CustomEditTextView
    get() = view!!.findViewById(R.id.farmFormfarmName)

/**
 * From here to farmFormThreeTeatsReminderCode, the text fields are the app's CustomEditTextView,
 * not a platform EditText.
 */
val Fragment.farmFormSystemSize: CustomEditTextView
    get() = view!!.findViewById(R.id.farmFormSystemSize)

val Fragment.farmFormNoOfSystems: CustomEditTextView
    get() = view!!.findViewById(R.id.farmFormNoOfSystems)

val Fragment.farmFormBatchSize: CustomEditTextView
    get() = view!!.findViewById(R.id.farmFormBatchSize)

val Fragment.farmFormBatchDelay: CustomEditTextView
    get() = view!!.findViewById(R.id.farmFormBatchDelay)

val Fragment.farmFormThreeTeatsReminderCode: CustomEditTextView
    get() = view!!.findViewById(R.id.farmFormThreeTeatsReminderCode)

/**
 * Declared as CustomTextView, unlike the text fields above, so callers get no editable-field type
 * for it.
 */
val Fragment.farmFormParlourStateSelectionMp: CustomTextView
    get() = view!!.findViewById(R.id.farmFormParlourStateSelectionMp)

/**
 * Six SpinnerView getters follow, one for each selection on the form; each returns the app's
 * SpinnerView, not android.widget.Spinner.
 */
val Fragment.farmFormSystemTypeSpinner: SpinnerView
    get() = view!!.findViewById(R.id.farmFormSystemTypeSpinner)

val Fragment.farmFormAutomationPanelSpinner: SpinnerView
    get() = view!!.findViewById(R.id.farmFormAutomationPanelSpinner)

val Fragment.farmFormLeftButtonSpinner: SpinnerView
    get() = view!!.findViewById(R.id.farmFormLeftButtonSpinner)

val Fragment.farmFormMiddleButtonSpinner: SpinnerView
    get() = view!!.findViewById(R.id.farmFormMiddleButtonSpinner)

val Fragment.farmFormRightButtonSpinner: SpinnerView
    get() = view!!.findViewById(R.id.farmFormRightButtonSpinner)

val Fragment.farmFormClusterPosSpinner: SpinnerView
    get() = view!!.findViewById(R.id.farmFormClusterPosSpinner)

val Fragment.farmFormAirwashSpinner: SpinnerView
    get() = view!!.findViewById(R.id.farmFormAirwashSpinner)

/**
 * From here to farmFormDisableEnableAirwash, each getter returns a CheckboxItemView row.
 */
val Fragment.farmFormBatchRotary: CheckboxItemView
    get() = view!!.findViewById(R.id.farmFormBatchRotary)

val Fragment.farmFormDisableEnableRelayBox: CheckboxItemView
    get() = view!!.findViewById(R.id.farmFormDisableEnableRelayBox)

val Fragment.farmFormThreeTeatsReminder: CheckboxItemView
    get() = view!!.findViewById(R.id.farmFormThreeTeatsReminder)

val Fragment.farmFormDisableEnableCS: CheckboxItemView
    get() = view!!.findViewById(R.id.farmFormDisableEnableCS)

val Fragment.farmFormDisableEnableAirwash: CheckboxItemView
    get() = view!!.findViewById(R.id.farmFormDisableEnableAirwash)

/**
 * The only getter without the farmForm prefix; its name has to match R.id.flowParametersRecycler
 * exactly.
 */
val Fragment.flowParametersRecycler: RecyclerView
    get() = view!!.findViewById(R.id.flowParametersRecycler)

val Fragment.farmFormBottomBar: BottomButtonBarView
    get() = view!!.findViewById(R.id.farmFormBottomBar)
