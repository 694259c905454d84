/*
 * Shows and edits one project's milking parameters, then sends them to the device. It loads the
 * project by navigation id inside a Realm transaction and fetches a parameter wrapper for the
 * fixed product code and version plus the project's automation plate code. It then copies the
 * project's stored values into that wrapper. Seven parameter groups are built at developer access
 * level and joined into allParameterItems, and a tab bar swaps which group the shared adapter
 * shows. Accept writes every item back through the wrapper into the project and sends the wrapper;
 * decline only navigates up.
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
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.parameters.MilkingParametersFileManager
import com.bralador.configapp.domain.parameters.ThorParametersHelper
import com.bralador.configapp.domain.parameters.milking.BloodParameters
import com.bralador.configapp.domain.parameters.milking.ClusterRetractionParameters
import com.bralador.configapp.domain.parameters.milking.DuovacParameters
import com.bralador.configapp.domain.parameters.milking.FlowAdjustedVacuumParameters
import com.bralador.configapp.domain.parameters.milking.MainParameters
import com.bralador.configapp.domain.parameters.milking.PulsationParameters
import com.bralador.configapp.domain.parameters.milking.SlipBlockParameters
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter
import com.bralador.configapp.domain.parameters.updateWrapperToParameterValues
import com.bralador.configapp.viewholders.MilkingParametersAdapter
import com.bralador.configapp.views.BottomButtonBarView
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.SearchView
import com.bralador.configapp.views.TabbarView
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper

class MilkingParametersFragment : BaseFragment() {

    companion object {
        /**
         * Passed to getThorApplicationParameters with the product code first and the version
         * second.
         */
        val DEFAULT_MILKING_PARAMS_SOFTWARE_VERSION = "2.2.A.005"
        val DEFAULT_MILKING_PARAMS_SOFTWARE_PRODUCT_CODE = "89429450"
    }

    override val titleStringResID: Int?
        get() = R.string.fragment_milking_parameters_title

    /**
     * Supplies projectId, the only key used to find the Realm project.
     */
    protected val args: MilkingParametersFragmentArgs by navArgs()
    /**
     * Assigned only after the wrapper lookup returns non-null; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parametersWrapper: ThorApplicationParametersWrapper
    lateinit var project: Project

    /**
     * The item lists, like parametersWrapper, stay unset if onViewCreated returns early.
     */
    lateinit var mainItems: List<Parameter>
    lateinit var pulsationItems: List<SpinnerParameter>
    lateinit var bloodItems: List<Parameter>
    lateinit var clusterRetractionItems: List<Parameter>
    lateinit var slipBlockItems: List<Parameter>
    lateinit var duovacItems: List<Parameter>
    lateinit var vacuumItems: List<Parameter>

    /**
     * Created with the fragment and shared by the tab lambdas, the search callback and the
     * RecyclerView.
     */
    val adapter = MilkingParametersAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_milking_params, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findFirst()!! throws NullPointerException when no project has that id.
        realm.executeTransaction {
            project = it.where(Project::class.java).equalTo("id", args.projectId).findFirst()!!
        }

        val parametersWrapperNullable = ThorParametersHelper.getThorApplicationParameters(
            DEFAULT_MILKING_PARAMS_SOFTWARE_PRODUCT_CODE, DEFAULT_MILKING_PARAMS_SOFTWARE_VERSION, project.automationPlateProductCode, true
        )

        // The ?. call does nothing on a null result; that case is handled just below by leaving
        // the screen.
        parametersWrapperNullable?.clearParams()

        // Returning here also skips every view setup step below, so no buttons or listeners are
        // attached.
        if (parametersWrapperNullable == null) {
            navigateUp()
            return
        }
        parametersWrapper = parametersWrapperNullable
        project.updateMilkingParametersToProjectParams(parametersWrapper)


        // Any exception while reading the parameter is printed and leaves the flag false, so the
        // main group is built as if the feature were off.
        var isFeatureDeaEnabled = false
        try {
            val deaValue: Int? =
                parametersWrapper.getParameter("THOR_PARAM_SYSTEM_CONNECTION_LEVEL").value()
            // A null value, or any value other than 2, leaves the flag false.
            isFeatureDeaEnabled = deaValue == 2
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only MainParameters also receives the feature flag.
        mainItems = MainParameters.get(
            AccessLevel.DEVELOPER,
            project.automationPlate,
            isFeatureDeaEnabled
        )
        pulsationItems = PulsationParameters.get(AccessLevel.DEVELOPER, project.automationPlate)
        bloodItems = BloodParameters.get(AccessLevel.DEVELOPER, project.automationPlate)
        clusterRetractionItems = ClusterRetractionParameters.get(
            AccessLevel.DEVELOPER,
            project.automationPlate
        )
        slipBlockItems = SlipBlockParameters.get(AccessLevel.DEVELOPER, project.automationPlate)
        duovacItems = DuovacParameters.get(AccessLevel.DEVELOPER, project.automationPlate)
        vacuumItems = FlowAdjustedVacuumParameters.get(
            AccessLevel.DEVELOPER,
            project.automationPlate
        )

        // The joined list is the one accept writes back, so edits in every tab are saved, not just
        // the visible one; its order differs from the tab order below.
        allParameterItems.addAll(mainItems)
        allParameterItems.addAll(vacuumItems)
        allParameterItems.addAll(pulsationItems)
        allParameterItems.addAll(bloodItems)
        allParameterItems.addAll(clusterRetractionItems)
        allParameterItems.addAll(slipBlockItems)
        allParameterItems.addAll(duovacItems)

        adapter.setParameters(allParameterItems)

        // Stored values are applied while the adapter holds the full list, before any tab narrows
        // it.
        project.milkingParameters?.forEach {
            adapter.setParameterValue(it)
        }

        // Each pair links a tab title resource to a lambda that replaces the adapter's list with
        // one group.
        requireView().findViewById<TabbarView>(R.id.fragment_milking_params_tabbar).updateTabs(
            listOf(
                R.string.mp_main_parameters to { adapter.setParameters(mainItems) },
                R.string.mp_frm to { adapter.setParameters(vacuumItems) },
                R.string.mp_pulsation_main to { adapter.setParameters(pulsationItems) },
                R.string.mp_cluster_retraction_main to {
                    adapter.setParameters(
                        clusterRetractionItems
                    )
                },
                R.string.mp_duovac_main to { adapter.setParameters(duovacItems) },
                R.string.mp_slip_block_main to { adapter.setParameters(slipBlockItems) },
                R.string.mp_blood_main to { adapter.setParameters(bloodItems) },
            )
        )
        // Index 0 is the main parameters tab, the first pair above.
        requireView().findViewById<TabbarView>(R.id.fragment_milking_params_tabbar).selectTab(0)
        // The adapter assignment refers to the fragment's field, not the RecyclerView's own
        // adapter property.
        requireView().findViewById<RecyclerView>(R.id.milkingParamsViewHolder).apply {
            layoutManager = LinearLayoutManager(this@MilkingParametersFragment.context)
            adapter = this@MilkingParametersFragment.adapter
        }

        // The id passed in ButtonConfig is what the findViewById calls below rely on, so both
        // buttons must be added before their listeners are set.
        requireView().findViewById<BottomButtonBarView>(R.id.milkingParamsBottomBar).addButton(
            ButtonConfig(
                requireContext().getDrawable(R.drawable.ic_check),
                ContextCompat.getColor(requireContext(), R.color.white),
                null,
                CustomButtonBackground.BLUE,
                R.id.fragment_milking_params_button_accept
            )
        )
        requireView().findViewById<BottomButtonBarView>(R.id.milkingParamsBottomBar).addButton(
            ButtonConfig(
                requireContext().getDrawable(R.drawable.close),
                ContextCompat.getColor(requireContext(), R.color.c5),
                null,
                CustomButtonBackground.GRAY,
                R.id.fragment_milking_params_button_decline
            )
        )

        // The steps run in order: wrapper from items, project from wrapper, then wrapper to the
        // device.
        view.findViewById<CustomButton>(R.id.fragment_milking_params_button_accept).setOnClickListener {
            updateWrapperToParameterValues(allParameterItems)
            project.updateProjectMilkingParametersToParams(realm, parametersWrapper)

            // The provider ignores its product code and version arguments and always returns the
            // current wrapper; navigateUp is passed as the completion callback.
            MilkingParametersFileManager.sendMilkingParametersToDevice(
                requireContext(),
                { softwareProductionCode, softwareVersion -> parametersWrapper },
                { navigateUp() },
            )
        }
        // A full refresh follows each filter change because the adapter is given only the new
        // label text.
        requireView().findViewById<SearchView>(R.id.milkingParametersSearchView).setOnTextChanged {
            adapter.setFilterLabelText(it)
            adapter.notifyDataSetChanged()
        }
        view.findViewById<CustomButton>(R.id.fragment_milking_params_button_decline).setOnClickListener {
            navigateUp()
        }
    }

    /**
     * Initialized when the fragment is constructed, so it exists before onViewCreated appends to
     * it.
     */
    val allParameterItems: MutableList<Parameter> = ArrayList()
    /**
     * Delegates to the list extension, which writes each parameter's value into parametersWrapper.
     */
    fun updateWrapperToParameterValues(sourceValuesList: List<Parameter>) {
        sourceValuesList.updateWrapperToParameterValues(parametersWrapper)
    }
}
