/*
 * Shows the device parameters carried in the navigation argument as a searchable, editable list,
 * then either sends the edited values to the device or leaves the screen. In onViewCreated the
 * wrapper is read from the arguments and each of its entries becomes a PureValueRangeParameter in
 * allParameterItems. That list is handed to the adapter, and the search box, the RecyclerView and
 * two bottom-bar buttons are wired up. Accept writes the items back into the same wrapper and
 * passes it to MilkingParametersFileManager.sendMilkingParametersToDevice with navigateUp as a
 * callback, while decline only navigates up. Because parametersWrapper is lateinit, nothing may
 * touch it before onViewCreated assigns it.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.domain.parameters.MilkingParametersFileManager
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter
import com.bralador.configapp.domain.parameters.updateWrapperToParameterValues
import com.bralador.configapp.viewholders.MilkingParametersAdapter
import com.bralador.configapp.views.BottomButtonBarView
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.SearchView
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper

class ConnectivityParametersFragment : BaseFragment() {

    override val titleStringResID: Int? = R.string.fragment_milking_parameters_title

    /**
     * Resolved lazily by navArgs from the fragment's arguments through
     * ConnectivityParametersFragmentArgs on first access, which happens in onViewCreated.
     */
    protected val args: ConnectivityParametersFragmentArgs by navArgs()

    /**
     * Assigned only in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parametersWrapper: ThorApplicationParametersWrapper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_connectivity_parameters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Has to run before the list is built and before the accept handler can use the wrapper.
        parametersWrapper = args.parametersWrapper

        // Device values are taken as whole numbers; the list is rebuilt when the view is recreated
        allParameterItems.clear()
        parametersWrapper.forEach {
            // toInt truncates toward zero, so 7.8 becomes 7.0 and -2.5 becomes -2.0. Original and
            // current both start from the device value.
            allParameterItems.add(
                PureValueRangeParameter(
                    it.name(), mutableListOf(it.name()),
                    it.min().toInt().toDouble(),
                    it.max().toInt().toDouble(),
                    it.defaultValue().toInt().toDouble(),
                    null,
                    "",
                    null,
                    it.value().toInt().toDouble(),
                    it.value().toInt().toDouble()
                )
            )
        }

        // Handed over before the RecyclerView below receives the adapter.
        adapter.setParameters(allParameterItems)

        this.requireView().findViewById<SearchView>(R.id.connectivityParametersSearchView)
            .setOnTextChanged { textFromSearchInput ->
                // Parameter labels use underscores where the search text has spaces
                adapter.setFilterLabelText(
                    textFromSearchInput.replace(
                        " ",
                        "_"
                    )
                )
                // After the filter changes, every visible row is rebound rather than only the
                // affected ones.
                adapter.notifyDataSetChanged()
            }
        // The layout manager is set before the adapter on the same RecyclerView.
        this.requireView().findViewById<RecyclerView>(R.id.connectivityParamsViewHolder)
            .layoutManager = LinearLayoutManager(context)

        this.requireView().findViewById<RecyclerView>(R.id.connectivityParamsViewHolder)
            .adapter = adapter

        // The accept and decline listeners below look up views by these same ids, so the buttons
        // are added first.
        this.requireView().findViewById<BottomButtonBarView>(R.id.connectivityParamsBottomBar)
            .addButton(
                ButtonConfig(
                    icon = requireContext().getDrawable(
                        R.drawable.ic_check
                    ),
                    tint = ContextCompat.getColor(requireContext(), R.color.white),
                    type = CustomButtonBackground.BLUE,
                    id = R.id.fragment_milking_params_button_accept
                )
            )
        this.requireView().findViewById<BottomButtonBarView>(R.id.connectivityParamsBottomBar)
            .addButton(
                ButtonConfig(
                    icon = requireContext().getDrawable(R.drawable.close),
                    tint = ContextCompat.getColor(
                        requireContext(),
                        R.color.c5
                    ),
                    type = CustomButtonBackground.GRAY,
                    id = R.id.fragment_milking_params_button_decline
                )
            )

        view.findViewById<CustomButton>(R.id.fragment_milking_params_button_accept)
            .setOnClickListener {
                // The wrapper is updated before sending, so the supplier lambda below returns the
                // edited values.
                updateWrapperToParameterValues(allParameterItems)
                // The first lambda ignores both of its arguments and always supplies this
                // fragment's wrapper, and navigateUp is passed as the second callback.
                MilkingParametersFileManager.sendMilkingParametersToDevice(
                    requireContext(),
                    { _, _ -> parametersWrapper },
                    { navigateUp() }
                )
            }
        view.findViewById<CustomButton>(R.id.fragment_milking_params_button_decline)
            .setOnClickListener {
                navigateUp()
            }
    }

    /**
     * Created once with the fragment and kept when only the view is recreated, so it is reused on
     * each onViewCreated.
     */
    val adapter = MilkingParametersAdapter()

    /**
     * Delegates to the List<Parameter> extension, with this fragment's wrapper as the target.
     */
    fun updateWrapperToParameterValues(sourceValuesList: List<Parameter>) {
        sourceValuesList.updateWrapperToParameterValues(this.parametersWrapper)
    }

    /**
     * The same instance is filled in onViewCreated, shown by the adapter and read back by the
     * accept handler.
     */
    val allParameterItems: MutableList<Parameter> = mutableListOf()

    // Range parameter whose device value is the plain integer of the current value
    private class PureValueRangeParameter(
        labelText: String, parameterKey: MutableList<String>, minValue: Double,
        maxValue: Double, defaultValue: Double, step: Double? = null, unit: String = "", infoResId: Int? = null,
        originalValue: Double = defaultValue, currentValue: Double = originalValue
    ) : RangeParameter(
        labelText, parameterKey, minValue, maxValue, defaultValue, step, unit,
        infoResId, originalValue, currentValue
    ) {
        // Truncates the current value, so 12.9 gives 12 and -3.7 gives -3.
        override fun getParameterValue(): Int = (this.currentValue as Double).toInt()

        // Original and current both become source as a Double, so 5 gives 5.0 for each and they
        // match afterwards.
        override fun setParameterValue(source: Int) {
            this.originalValue = source.toDouble()
            this.currentValue = this.originalValue
        }

    }
}
