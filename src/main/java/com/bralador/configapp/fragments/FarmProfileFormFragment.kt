/*
 * Edits one farm Project in a form, working on a detached copy so that nothing reaches Realm until
 * the user accepts. onCreate loads the project named by the navigation argument, or creates an
 * empty one. onStart fills the widgets from the copy and onStop writes them back, so edits survive
 * a trip to the parlour-state selection screen and back. Accept runs every validator and may first
 * ask for confirmation. It then stores the copy, resizes or rebuilds device data through
 * DevicesHelper, writes the milking parameters and opens the details screen. The three button
 * spinners are rebuilt together so that no two of them offer the same function, apart from
 * NoFunction.
 */
package com.bralador.configapp.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.ButtonConfiguration
import com.bralador.configapp.domain.models.ClusterInitialPosition
import com.bralador.configapp.domain.models.FarmConfigurationType
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.RealmPair
import com.bralador.configapp.domain.parameters.ThorParametersHelper
import com.bralador.configapp.domain.parameters.milking.FlowAdjustedVacuumParameters
import com.bralador.configapp.domain.parameters.updateWrapperToParameterValues
import com.bralador.configapp.getListOfInts
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.viewholders.MilkingParametersAdapter
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButtonBackground
import io.realm.RealmList
import kotlinx.android.synthetic.main.fragment_farm_form.*
import kotlin.math.max

/**
 * Shows the farm profile title through BaseFragment and reads and writes the database through the
 * inherited realm.
 */
class FarmProfileFormFragment : BaseFragment() {
    override val titleStringResID: Int?
        get() = R.string.fragment_farm_profile_title

    /**
     * A projectId of -1 means no stored project; isProjectProvided tests this, and the form then
     * creates a new project.
     */
    protected val args: FarmProfileFormFragmentArgs by navArgs()
    /**
     * These three lists back the left, middle and right button spinners.
     * refreshButtonConfiguration clears and refills them each time the panel or a button choice
     * changes.
     */
    private val leftBtnConfigList: MutableList<ButtonConfiguration> = mutableListOf()
    private val middleBtnConfigList: MutableList<ButtonConfiguration> = mutableListOf()
    private val rightBtnConfigList: MutableList<ButtonConfiguration> = mutableListOf()
    /**
     * Set by autoPanelActionLabount in onViewCreated before refreshButtonConfiguration first reads
     * it, and reset in loadProjectDataToForm when the project has a product code.
     */
    lateinit var currentAutomationPanel: AutomationPanel
    /**
     * onCreate points this at the copy's own milkingParameters list, so the cluster position
     * listener writes straight into the copy.
     */
    var milkingParameters: RealmList<RealmPair>? = null
    private lateinit var milkingParametersAdapter: MilkingParametersAdapter
    /**
     * This is an unmanaged object, so changes to it stay in memory until saveFormDataAndNavigateUp
     * inserts it with insertOrUpdate.
     */
    var detachedProjectCopy: Project? = null
    /**
     * The airwash spinner holds these label strings. The chosen label is turned back into a
     * boolean by comparing it with at_confirm_point.
     */
    private lateinit var airwashReactionValues: List<String>
    /**
     * This is the stored project's milking place count when the form opened, and 0 for a new
     * project. It decides createProjectData on accept and is the baseline for the resize delta.
     */
    var originalProjectMilkingPlacesNo = 0
    /**
     * Stays false until the selection screen returns numbers. Until then, each new system size
     * resets parlourStateChangeMpNumbers to its default.
     */
    private var wereMpSelectedManually = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        airwashReactionValues = listOf(
            getString(R.string.at_confirm_point),
            getString(R.string.at_take_off)
        )
        detachedProjectCopy = getProjectFromArgs()
        if (detachedProjectCopy != null) {
            // Only a valid, managed result is copied out of Realm. Form edits then change the copy
            // and never the live database object.
            if (detachedProjectCopy!!.isValid && detachedProjectCopy!!.isManaged) {
                detachedProjectCopy = realm.copyFromRealm(detachedProjectCopy!!)
                // For an existing project this records the stored size. The elvis keeps the
                // earlier value of 0 if the copy's count were null.
                originalProjectMilkingPlacesNo =
                    detachedProjectCopy?.nrMilkingPlaces ?: originalProjectMilkingPlacesNo;
            }
        } else {
            // With no project id the form starts from a blank Project, and
            // originalProjectMilkingPlacesNo stays 0.
            detachedProjectCopy = Project()
        }
        // The list must exist before the next line aliases it; otherwise milkingParameters stays
        // null and the cluster position listener cannot add its pair.
        if (detachedProjectCopy!!.milkingParameters == null) {
            detachedProjectCopy!!.milkingParameters = RealmList<RealmPair>()
        }
        milkingParameters = detachedProjectCopy!!.milkingParameters

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_farm_form, container, false)
    }

    /**
     * Queries Realm each time it is called, so callers compare against the stored state and never
     * against the form's edits.
     */
    private fun getProjectFromArgs(): Project? {
        if (isProjectProvided()) {
            return realm.where(Project::class.java)
                .equalTo("id", args.projectId)
                .findFirst()
        }

        return null
    }

    private fun isProjectProvided(): Boolean {
        return args.projectId != -1L
    }
    /**
     * Returns 0 for empty text, and also when toInt throws. For example, "12" gives 12, while an
     * overflowing "99999999999" is caught and gives 0, so the result is never null.
     */
    private fun getSelectedSize(): Int? {
        var nSize = 0
        if (farmFormSystemSize.editText.text.isNotEmpty()) {
            try {
                nSize = farmFormSystemSize.editText.text.toString().toInt()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            return nSize
        } else
            return 0
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //disable
        farmFormDisableEnableRelayBox.visibility = View.GONE
        farmFormSystemTypeSpinner.visibility = View.GONE
        farmFormAirwashSpinner.visibility = View.GONE
        //not editable
        farmFormSystemTypeSpinner.isEnabled = false
        // The batch size and delay fields are only shown while batch rotary is checked;
        // saveFormDataToProject nulls both values when it is unchecked.
        farmFormBatchRotary.setOnCheckedChangeListener { _, isChecked ->
            val vis = if (isChecked) View.VISIBLE else View.GONE
            farmFormBatchSize.visibility = vis
            farmFormBatchDelay.visibility = vis
        }
        farmFormBatchDelay.editText.inputType = InputType.TYPE_CLASS_NUMBER
        farmFormBatchSize.editText.inputType = InputType.TYPE_CLASS_NUMBER
        // Only a new project gets the watcher that derives the parlour-state selection from the
        // typed system size.
        if (!isProjectProvided())
        {
            farmFormSystemSize.editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    var nSelSize = getSelectedSize()
                    if ( nSelSize != null)
                    {
                        val nSize = nSelSize
                        if(nSize > 0)
                        {
                            // This is the highest number selected so far, or 0 when nothing is
                            // selected.
                            val maxMp: Int = detachedProjectCopy?.parlourStateChangeMpNumbers?.maxOrNull() ?: 0
                            // The selection is reset when it no longer fits or the user never
                            // chose it. For example, a manual pick of [5] followed by a size of 4
                            // gives max 5 > 4, so the list becomes [3]. Without a manual pick,
                            // size 8 gives [7] and size 1 gives [1].
                            if (  maxMp > nSize || !wereMpSelectedManually ) //out of range,add first one
                            {
                                if ( s != null)
                                {
                                    (detachedProjectCopy?.parlourStateChangeMpNumbers)?.clear()
                                    if ( nSize>1)
                                        (detachedProjectCopy?.parlourStateChangeMpNumbers)?.add(nSize - 1)
                                    else
                                        (detachedProjectCopy?.parlourStateChangeMpNumbers)?.add(nSize)
                                }
                            }
                            // The size goes into the copy at once, so the label and the selection
                            // screen see it before any save. setText from loadProjectDataToForm
                            // also lands here, and a text of "0" changes nothing.
                            detachedProjectCopy?.nrMilkingPlaces = nSize
                            detachedProjectCopy?.let {
                                updateParlourStateSelectionMpText(it)
                            }
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })

        }
        // Registers onParlourStateSelectionMpChanged through observeOnMpSelection, so the numbers
        // chosen on the selection screen come back to this form.
        with(ParlourStateChangeMilkingPlaceSelectionFragment) { observeOnMpSelection(onParlourStateSelectionMpChanged) }
        // The relay box flag goes straight into the copy. saveFormDataAndNavigateUp later clears
        // the stored relay box when this is off.
        farmFormDisableEnableRelayBox.setOnCheckedChangeListener { buttonView, isChecked ->
            detachedProjectCopy!!.usesRealayBox = isChecked
        }

        farmFormThreeTeatsReminderCode.editText.inputType = InputType.TYPE_CLASS_NUMBER
        farmFormThreeTeatsReminder.setOnCheckedChangeListener { buttonView, isChecked ->
            farmFormThreeTeatsReminderCode.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        farmFormSystemSize.editText.inputType = InputType.TYPE_CLASS_NUMBER
        farmFormNoOfSystems.editText.inputType = InputType.TYPE_CLASS_NUMBER
        // The enum arrays are cast to Array<Any> to fit the generic spinner helper; the same cast
        // is used for the other spinners.
        farmFormSystemTypeSpinner.updateSpinnerData(FarmConfigurationType.values() as Array<Any>)

        farmFormAutomationPanelSpinner.updateSpinnerData(AutomationPanel.values() as Array<Any>)
        // switches the button configuration to the chosen automation panel
        val autoPanelActionLabount = { panel: AutomationPanel ->
            currentAutomationPanel = panel
            refreshButtonConfiguration()
        }
        // This must run before the button spinners are used, because refreshButtonConfiguration
        // reads currentAutomationPanel. It uses the stored product code when present, otherwise
        // the first item of the panel spinner.
        autoPanelActionLabount(detachedProjectCopy?.automationPlateProductCode?.let {
            AutomationPanel.getByString(it)
        } ?: farmFormAutomationPanelSpinner.spinner.adapter.getItem(0) as AutomationPanel)

        // Any later panel pick swaps the panel and rebuilds the button lists for it.
        farmFormAutomationPanelSpinner.spinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        (parent?.getItemAtPosition(position) as? AutomationPanel)?.let(autoPanelActionLabount)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }

        // All three button spinners share onConfigSelectedListener, so a pick on any one of them
        // rebuilds all three lists.
        farmFormLeftButtonSpinner.updateSpinnerData(leftBtnConfigList as List<Any>)
        farmFormMiddleButtonSpinner.updateSpinnerData(middleBtnConfigList as List<Any>)
        farmFormRightButtonSpinner.updateSpinnerData(rightBtnConfigList as List<Any>)
        farmFormLeftButtonSpinner.spinner.onItemSelectedListener = onConfigSelectedListener
        farmFormMiddleButtonSpinner.spinner.onItemSelectedListener = onConfigSelectedListener
        farmFormRightButtonSpinner.spinner.onItemSelectedListener = onConfigSelectedListener

        // The cluster position labels depend on the current user's access level. The chosen
        // position index is what gets stored as clusterInitialPosition.
        farmFormClusterPosSpinner.updateSpinnerData(
            ClusterInitialPosition.getLabelsForAccesLevel(
                AccessLevel.getCurrentUserAccesLevel(requireContext())
            ) as Array<Any>
        )
        farmFormClusterPosSpinner.spinner.onItemSelectedListener = onClusterPositionChangedListener
        farmFormAirwashSpinner.updateSpinnerData(airwashReactionValues as List<Any>)

        // Before opening the selection screen, only the system size is checked, and the form is
        // saved into the copy. The screen gets the choices from getListOfInts(1, nAll, 1), or an
        // empty array when nAll < 1, plus the current selection.
        farmFormParlourStateSelectionMp.setOnClickListener {
            val nAll = getSelectedSize()?:0
            if (validateForm(true, ::validateFarmSize).isEmpty()) {
                saveFormDataToProject()
                findNavController().navigate(FarmProfileFormFragmentDirections.actionFarmProfileFormFragmentToParlourStateChangeMilkingPlaceSelectionFragment(if(nAll<1) intArrayOf() else getListOfInts(1, nAll, 1).toIntArray(),
                    detachedProjectCopy?.parlourStateChangeMpNumbers?.toIntArray()))
            }
        }

        // Touching any of these spinners hides the soft keyboard first.
        farmFormLeftButtonSpinner.spinner.setOnTouchListener(touchSpinnerListener)
        farmFormRightButtonSpinner.spinner.setOnTouchListener(touchSpinnerListener)
        farmFormMiddleButtonSpinner.spinner.setOnTouchListener(touchSpinnerListener)
        farmFormSystemTypeSpinner.spinner.setOnTouchListener(touchSpinnerListener)
        farmFormAutomationPanelSpinner.spinner.setOnTouchListener(touchSpinnerListener)
        farmFormAirwashSpinner.spinner.setOnTouchListener(touchSpinnerListener)

        // The reaction spinner is enabled only while airwash is on; the saved reaction is also
        // forced false when airwash is off.
        farmFormDisableEnableAirwash.setOnCheckedChangeListener { buttonView, isChecked ->
            farmFormAirwashSpinner.spinner.isEnabled = isChecked
        }

        // The parameter set is built for AccessLevel.DEVELOPER and the copy's automationPlate.
        // Values already in milkingParameters are then applied to it one pair at a time.
        val flowBasedVacType = FlowAdjustedVacuumParameters.get(
            AccessLevel.DEVELOPER,
            detachedProjectCopy!!.automationPlate
        )
        flowParametersRecycler.run {
            layoutManager = LinearLayoutManager(requireContext())

            milkingParametersAdapter = MilkingParametersAdapter().apply {
                setParameters(flowBasedVacType)
                milkingParameters?.forEach {
                    setParameterValue(it)
                }

            }

            adapter = milkingParametersAdapter
        }



        // The check button saves through onAcceptClicked, and the close button below discards
        // through onDeclineClicked.
        farmFormBottomBar.addButton(
            ButtonConfig(
                requireContext().getDrawable(R.drawable.ic_check),
                ContextCompat.getColor(requireContext(), R.color.white),
                null,
                CustomButtonBackground.BLUE
            )
        ).setOnClickListener {
            onAcceptClicked()
        }

        farmFormBottomBar.addButton(
            ButtonConfig(
                requireContext().getDrawable(R.drawable.close),
                ContextCompat.getColor(requireContext(), R.color.c5),
                null,
                CustomButtonBackground.GRAY
            )
        ).setOnClickListener {
            onDeclineClicked()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from the selection screen refills the form from the
        // copy that onStop saved.
        loadProjectDataToForm(detachedProjectCopy!!)
    }

    override fun onStop() {
        // Keep unsaved edits in the copy, so the reload in onStart restores them.
        saveFormDataToProject()
        super.onStop()
    }

    fun loadProjectDataToForm(prj: Project) {

        farmFormfarmName.setText(prj.farmName ?: "")
        farmFormSystemTypeSpinner.setSelection(prj.configurationType.ordinal)
        Log.d(
            "milkingPlaces:",
            "${prj.id} mp:${prj.milkingPlaces?.size} leaf:${prj.leafs?.size} lns:${prj.logicalNetworkSchema}"
        )
        farmFormThreeTeatsReminderCode.visibility =
            if (prj.threeTeatsRemindCode == null) View.GONE else View.VISIBLE
        // The switch shows as on when either the flag is set or a relay box object is still
        // attached.
        farmFormDisableEnableRelayBox.isChecked = detachedProjectCopy?.usesRealayBox ?: false ||
                detachedProjectCopy?.relayBox != null

        farmFormThreeTeatsReminder.isChecked = prj.threeTeatsRemindCode != null
        farmFormThreeTeatsReminderCode.setText(prj.threeTeatsRemindCode?.toString() ?: "")
        // The stored schema is the number of systems times 1000, the inverse of
        // getFormLogicalNetworkSchema; for example, 3000 shows as 3.
        farmFormNoOfSystems.setText((prj.logicalNetworkSchema / 1000).toString())
        // For a new project this setText fires the system size watcher. With
        // wereMpSelectedManually set and a selection that still fits, the user's pick is kept.
        farmFormSystemSize.setText(prj.nrMilkingPlaces.toString())
        // All three spinners are moved to their first entry, so the refresh below filters against
        // those entries and not against picks left from earlier.
        farmFormLeftButtonSpinner.setSelection(0)
        farmFormMiddleButtonSpinner.setSelection(0)
        farmFormRightButtonSpinner.setSelection(0)

        prj.automationPlateProductCode?.let {
            currentAutomationPanel = AutomationPanel.getByString(it)
            farmFormAutomationPanelSpinner.setSelection(currentAutomationPanel.ordinal)
            refreshButtonConfiguration()
        }

        val leftBtnConfig = ButtonConfiguration.getByValue(prj.leftBtn)
        val middleBtnConfig = ButtonConfiguration.getByValue(prj.middleBtn)
        val rightBtnConfig = ButtonConfiguration.getByValue(prj.rightBtn)

        // indexOf returns -1 when the stored function is not offered for this panel, and max turns
        // that into the first entry.
        farmFormLeftButtonSpinner.setSelection(max(leftBtnConfigList.indexOf(leftBtnConfig), 0))
        farmFormMiddleButtonSpinner.setSelection(
            max(
                middleBtnConfigList.indexOf(middleBtnConfig),
                0
            )
        )
        farmFormRightButtonSpinner.setSelection(max(rightBtnConfigList.indexOf(rightBtnConfig), 0))

        farmFormClusterPosSpinner.setSelection(prj.clusterInitialPosition)
        farmFormDisableEnableCS.isChecked = prj.enableCS
        farmFormDisableEnableAirwash.isChecked = prj.airwashOption
        // true maps to the at_confirm_point label and false to at_take_off, matching the
        // comparison in saveFormDataToProject.
        farmFormAirwashSpinner.setSelection(airwashReactionValues.indexOf(
             if(prj.airwashReaction)
                 getString(R.string.at_confirm_point)
             else
                 getString(R.string.at_take_off)
         )
        )

        updateParlourStateSelectionMpText(prj)

        // The batch fields are filled only when both values are stored; otherwise the checkbox and
        // fields are left as they are.
        if(prj.batchDelay != null && prj.batchSize != null){
            farmFormBatchRotary.isChecked = true
            farmFormBatchSize.visibility = View.VISIBLE
            farmFormBatchSize.setText(prj.batchSize.toString())
            farmFormBatchDelay.visibility = View.VISIBLE
            farmFormBatchDelay.setText(prj.batchDelay.toString())

        }

    }

    /**
     * Besides setting the label, this also changes the project. An empty selection gets a default
     * of nrMilkingPlaces - 1, or 1 when there is a single place. Only numbers up to the size are
     * shown, newest-added first; for example, size 8 with [2, 5, 9] shows "5, 2".
     */
    private fun updateParlourStateSelectionMpText(prj: Project) {
        if ( prj.nrMilkingPlaces > 0) {
            if (prj.parlourStateChangeMpNumbers.isEmpty())
                prj.parlourStateChangeMpNumbers.add(if (prj.nrMilkingPlaces > 1) prj.nrMilkingPlaces -1 else prj.nrMilkingPlaces) //mp number
            farmFormParlourStateSelectionMp.text = prj.parlourStateChangeMpNumbers.filter { it <= prj.nrMilkingPlaces }.reversed().joinToString() { i: Int -> i.toString() }
        } else
            farmFormParlourStateSelectionMp.text = getString(R.string.none)
    }

    /**
     * The current picks are read before the lists are cleared. Each list is then the panel's
     * functions minus those picked on the other two buttons, with NoFunction always kept. For
     * example, with panel [NoFunction, A, B] and left = A, the middle and right lists become
     * [NoFunction, B]. Each spinner's earlier pick is then restored by its index.
     */
    internal fun refreshButtonConfiguration() {
        val leftConfig = farmFormLeftButtonSpinner.spinner.selectedItem as? ButtonConfiguration
        val middleConfig =
            farmFormMiddleButtonSpinner.spinner.selectedItem as? ButtonConfiguration
        val rightConfig = farmFormRightButtonSpinner.spinner.selectedItem as? ButtonConfiguration

        leftBtnConfigList.clear()
        middleBtnConfigList.clear()
        rightBtnConfigList.clear()

        leftBtnConfigList.addAll(
            currentAutomationPanel.buttonConfiguration.filter { it == ButtonConfiguration.NoFunction || it != middleConfig && it != rightConfig }
        )
        middleBtnConfigList.addAll(
            currentAutomationPanel.buttonConfiguration.filter { it == ButtonConfiguration.NoFunction || it != leftConfig && it != rightConfig }
        )
        rightBtnConfigList.addAll(
            currentAutomationPanel.buttonConfiguration.filter { it == ButtonConfiguration.NoFunction || it != leftConfig && it != middleConfig }
        )

        farmFormLeftButtonSpinner.updateSpinnerData(leftBtnConfigList as List<Any>)
        farmFormMiddleButtonSpinner.updateSpinnerData(middleBtnConfigList as List<Any>)
        farmFormRightButtonSpinner.updateSpinnerData(rightBtnConfigList as List<Any>)

        if (leftConfig != null) {
            farmFormLeftButtonSpinner.spinner.setSelection(leftBtnConfigList.indexOf(leftConfig))
        } else {
            farmFormLeftButtonSpinner.spinner.setSelection(0)
        }

        if (rightConfig != null) {
            farmFormRightButtonSpinner.spinner.setSelection(rightBtnConfigList.indexOf(rightConfig))
        } else {
            farmFormRightButtonSpinner.spinner.setSelection(0)
        }

        if (middleConfig != null) {
            farmFormMiddleButtonSpinner.spinner.setSelection(
                middleBtnConfigList.indexOf(
                    middleConfig
                )
            )
        } else {
            farmFormMiddleButtonSpinner.spinner.setSelection(0)
        }
    }

    /**
     * The warning is needed only when the stored project already has milking places and the system
     * size or logical network schema changed. The return then leaves the save to the dialog's
     * callback, with createProjectData false. Otherwise data creation is forced only for a project
     * that started with 0 places.
     */
    private fun onAcceptClicked() {
        if (validateFullForm().isEmpty()) {
            val nSize = getFormLogicalNetworkSchema()
            val nNum = getFormSystemSize()
            getProjectFromArgs()?.let {
                if ( !it.milkingPlaces.isNullOrEmpty()) {
                    if ( it.nrMilkingPlaces != nNum || it.logicalNetworkSchema != nSize)
                    {
                        AcceptDeclineDialog.show(requireContext(),
                            R.string.warning,
                            R.string.form_change_of_system_or_systemsize
                        ) {
                            saveFormDataAndNavigateUp(false)
                        }
                        return
                    }
                }
            }
            saveFormDataAndNavigateUp((originalProjectMilkingPlacesNo == 0))

        }
    }

    private fun validateFullForm(): String {
        return validateForm(true, ::validateFarmName,::validateSystemType, ::validateNumberOfSystems, ::validateFarmSize, ::validateRemindCodes, ::validateBatch, ::validateParameters)
    }

    /**
     * Each check receives an appender that adds one line per error. An empty result means the form
     * is valid, and callers test for that with isEmpty. The error dialog is shown only when
     * showErrDialog is set and some text was collected.
     */
    private fun validateForm(showErrDialog:Boolean = true, vararg listOfCheckPoints: ((String) -> Unit) -> Unit): String {
        val strBuilder = StringBuilder()
        // each reported error goes on its own line
        val messageHandlerAppendErr: (String) -> Unit = { msg -> strBuilder.appendLine(msg) }

        listOfCheckPoints.forEach {
            it(messageHandlerAppendErr)
        }
        val errorMessage = strBuilder.toString()
        if ( showErrDialog && strBuilder.isNotEmpty())
            ErrorService.displayError(text = errorMessage)
        return errorMessage
    }

    /**
     * The name must not be blank. It is checked against every stored project unless it equals the
     * name this project already has; for a new project the stored name is null, so the scan always
     * runs.
     */
    fun validateFarmName(addErrorMsg:(String)->Unit) {
        val farmName = farmFormfarmName.getText().toString()
        if (farmFormfarmName.getText().isNullOrBlank()) {
            addErrorMsg(getString(R.string.farm_name_is_empty))
        } else {
            getProjectFromArgs()
                .let {
                    if (it?.farmName != farmName) {
                        realm.where(Project::class.java)
                            .findAll()
                            .firstOrNull {
                                it.farmName == farmName
                            }
                            ?.let {

                                addErrorMsg(getString(R.string.name_already_used))

                            }
                    }
                }
        }
    }
    /**
     * Parlour is reported as an error, so only the other configuration types pass the full
     * validation.
     */
    fun validateSystemType(addErrorMsg:(String)->Unit) {

        val systemType = farmFormSystemTypeSpinner.spinner.selectedItem as FarmConfigurationType
        if ( systemType == FarmConfigurationType.Parlour) {
            addErrorMsg(getString(R.string.parlour_is_not_supported_yet))

        }
    }

    /**
     * Blank text gives the empty message. Text that does not parse, such as an overflowing number,
     * becomes 0 and, like "0", gives the too-small message.
     */
    fun validateNumberOfSystems(addErrorMsg:(String)->Unit) {

        if (farmFormNoOfSystems.getText().isNullOrBlank()) {

            addErrorMsg(getString(R.string.no_of_systems_empty))

        } else if ((farmFormNoOfSystems.editText.text.toString().toIntOrNull() ?: 0) <= 0) {

            addErrorMsg(getString(R.string.no_of_systems_too_small))

        }
    }

    fun validateFarmSize(addErrorMsg:(String)->Unit) {

        if (farmFormSystemSize.editText.text.isNullOrBlank()) {

            addErrorMsg(getString(R.string.system_size_empty))

        } else if ((farmFormSystemSize.editText.text.toString().toIntOrNull() ?: 0) <= 0) {

            addErrorMsg(getString(R.string.system_size_too_small))

        }
    }

    /**
     * Checked only while the reminder is on. The code must parse to 1..4; unparsable text becomes
     * 0 and is reported as out of range.
     */
    fun validateRemindCodes(addErrorMsg:(String)->Unit) {
        if (farmFormThreeTeatsReminder.isChecked) {
            if (farmFormThreeTeatsReminderCode.editText.text.isNullOrBlank()) {
                addErrorMsg( getString(R.string.remind_code_empty))
            } else if ((farmFormThreeTeatsReminderCode.editText.text.toString()
                    .toIntOrNull() ?: 0) !in 1..4) {
                addErrorMsg(getString(R.string.remind_code_out_of_range))
            }
        }
    }

    /**
     * Size and delay are checked separately, so both kinds of message can be reported in one pass.
     */
    fun validateBatch(addErrorMsg:(String)->Unit) {
        if (farmFormBatchRotary.isChecked) {
            if (farmFormBatchSize.editText.text.isNullOrBlank()) {
                addErrorMsg( getString(R.string.batch_size_size_empty))
            } else if ((farmFormBatchSize.editText.text.toString().toIntOrNull() ?: 0) <= 0
            ) {
                addErrorMsg(getString(R.string.batch_size_too_small))
            }
            if (farmFormBatchDelay.editText.text.isNullOrBlank()) {
                addErrorMsg( getString(R.string.delay_size_empty))
            } else if ((farmFormBatchDelay.editText.text.toString().toIntOrNull() ?: 0) <= 0
            ) {
                addErrorMsg(getString(R.string.delay_too_small))
            }

        }
    }

    /**
     * Disabled parameters are skipped. Each invalid one adds a line with its labelText.
     */
    fun validateParameters(addErrorMsg:(String)->Unit) {
        for ( parram in milkingParametersAdapter.parameters) {
            if (parram.isEnabled) {
                if (!parram.isCurrentValueValid()) {
                    addErrorMsg ( getString(R.string.invalid_value_of) + " " + parram.labelText)
                }
            }
        }
    }

    /**
     * Copies every widget into detachedProjectCopy without writing to Realm, so it is safe to call
     * from onStop and before navigating. For example, 2 systems give logicalNetworkSchema 2000 and
     * parlourNumber 2, and an unparsable size gives 0.
     */
    fun saveFormDataToProject()
    {


        val systemType = farmFormSystemTypeSpinner.spinner.selectedItem as FarmConfigurationType

        detachedProjectCopy!!.configurationTypeNameId = systemType.nameId
        detachedProjectCopy!!.logicalNetworkSchema = getFormLogicalNetworkSchema()
        detachedProjectCopy!!.parlourNumber = getParlourNumber()
        detachedProjectCopy!!.nrMilkingPlaces = getFormSystemSize()
        detachedProjectCopy!!.farmName = farmFormfarmName.editText.text.toString()

        // A spinner with no ButtonConfiguration selected stores NoFunction's value; the same rule
        // applies to the middle and right buttons.
        detachedProjectCopy!!.leftBtn =  (farmFormLeftButtonSpinner.spinner.selectedItem as? ButtonConfiguration)?.value
            ?: ButtonConfiguration.NoFunction.value

        detachedProjectCopy!!.middleBtn =  (farmFormMiddleButtonSpinner.spinner.selectedItem as? ButtonConfiguration)?.value
            ?: ButtonConfiguration.NoFunction.value

        detachedProjectCopy!!.rightBtn =  (farmFormRightButtonSpinner.spinner.selectedItem as? ButtonConfiguration)?.value
            ?: ButtonConfiguration.NoFunction.value

        detachedProjectCopy!!.clusterInitialPosition =
            farmFormClusterPosSpinner.spinner.selectedItemPosition
        detachedProjectCopy!!.enableCS = farmFormDisableEnableCS.isChecked
        detachedProjectCopy!!.airwashOption = farmFormDisableEnableAirwash.isChecked
        val airwashReaction = farmFormAirwashSpinner.spinner.selectedItem as String == getString(R.string.at_confirm_point)

        // The reaction is stored as true only when the confirm point label is chosen and airwash
        // is also switched on.
        detachedProjectCopy!!.airwashReaction = airwashReaction && farmFormDisableEnableAirwash.isChecked
        // Animal identification is set only when some button carries that function and the copy's
        // configuration type is Rotary.
        detachedProjectCopy!!.animalIdentification =
            (detachedProjectCopy!!.leftBtn == ButtonConfiguration.AnimalIdentification.value
                    || detachedProjectCopy!!.rightBtn == ButtonConfiguration.AnimalIdentification.value
                    || detachedProjectCopy!!.middleBtn == ButtonConfiguration.AnimalIdentification.value)
                    && detachedProjectCopy!!.configurationType == FarmConfigurationType.Rotary

        detachedProjectCopy!!.threeTeatsRemindCode =
            if (farmFormThreeTeatsReminder.isChecked) farmFormThreeTeatsReminderCode.editText.text.toString().toIntOrNull() else null

        if (farmFormBatchRotary.isChecked) {
            detachedProjectCopy!!.batchSize = getBatchSize()
            detachedProjectCopy!!.batchDelay = getBatchDelay()

        } else {
            detachedProjectCopy!!.batchSize = null
            detachedProjectCopy!!.batchDelay = null

        }



    }

    /**
     * The values for generateMilking: 0 means no data is rebuilt, onlyMPHasChanged resizes the
     * data, and recreateProject rebuilds it.
     */
    private val onlyMPHasChanged = 1
    private val recreateProject = 2

    /**
     * The product code comes from the panel spinner before the form is copied in. projectOriginal
     * is read fresh from Realm, so each comparison sets the stored state against the edited copy.
     */
    fun saveFormDataAndNavigateUp(createProjectData: Boolean) {
        try{
            var autoPlate = getAutomationPanel()
            if ( detachedProjectCopy == null)
                detachedProjectCopy = Project(autoPlate.code)
            else
                detachedProjectCopy?.automationPlateProductCode = autoPlate.code

            saveFormDataToProject()
            val nPlacesToCreate = detachedProjectCopy?.nrMilkingPlaces?: 0
            var projectOriginal = getProjectFromArgs()
            // When the copy no longer uses a relay box but the stored project still does, both are
            // cleared inside a transaction, because the stored object is managed.
            if ( !detachedProjectCopy!!.usesRealayBox && (projectOriginal?.usesRealayBox?: false || projectOriginal?.relayBox != null)) {
                realm.executeTransaction {
                    projectOriginal?.usesRealayBox = false
                    projectOriginal?.relayBox = null

                    detachedProjectCopy?.usesRealayBox = false
                    detachedProjectCopy?.relayBox = null
                }

            }
            var generateMilking = 0
            // Enters when there is no stored project (the comparison gives null), the settings
            // differ, or the stored farm name is empty.
            if ( projectOriginal?.hasProjectSameSettings(  detachedProjectCopy!! ) != true || projectOriginal.farmName.isNullOrEmpty()) {
                // The timestamp is updated only when a stored project exists to compare with.
                if (projectOriginal?.hasProjectSameSettings(  detachedProjectCopy!! ) != null) {
                    detachedProjectCopy!!.lastUpdateTime = System.currentTimeMillis()
                }

                // A new project, changed hasProjectSameBmlSettings or a forced createProjectData
                // selects a rebuild. It becomes a resize instead when
                // onlyMPSettingsHasChangedInBML holds for a stored project.
                if (projectOriginal == null || !projectOriginal.hasProjectSameBmlSettings(detachedProjectCopy!!) || createProjectData) {
                    if (projectOriginal != null) {
                        if (projectOriginal.onlyMPSettingsHasChangedInBML(detachedProjectCopy!!)) {
                            generateMilking = onlyMPHasChanged
                        } else {
                            generateMilking = recreateProject
                        }
                    } else
                        generateMilking = recreateProject
                }


                // Joins a transaction that is already open instead of starting a second one, then
                // commits the copy by primary key.
                if ( !realm.isInTransaction)
                    realm.beginTransaction()
                realm.insertOrUpdate(detachedProjectCopy!!)
                realm.commitTransaction()

                if (generateMilking == onlyMPHasChanged) {
                    // The delta is the new size minus the size at open time; for example, 8 to 10
                    // gives +2 and 10 to 8 gives -2.
                    DevicesHelper.resizeProjectData(detachedProjectCopy!!, realm, (nPlacesToCreate - originalProjectMilkingPlacesNo))
                } else if (generateMilking == recreateProject) {
                    DevicesHelper.recreateProjectData(detachedProjectCopy!!, realm)
                    // After the rebuild, the project is read back from Realm so the parameter
                    // update below targets the stored object.
                    var pr = realm
                        .where(Project::class.java)
                        .equalTo("id",detachedProjectCopy!!.id)
                        .findFirst()
                    if (pr != null) {
                        // later parameter updates go to the recreated project
                        projectOriginal = pr
                        Log.d(
                            "milkingPlaces:",
                            "after creation ${pr.id} mp:${pr.milkingPlaces?.size} leaf:${pr.leafs?.size} lns:${pr.logicalNetworkSchema}"
                        )
                    }
                }
            }
            val thorParams = ThorParametersHelper.getThorApplicationParameters(
             MilkingParametersFragment.DEFAULT_MILKING_PARAMS_SOFTWARE_PRODUCT_CODE,
                MilkingParametersFragment.DEFAULT_MILKING_PARAMS_SOFTWARE_VERSION,
                detachedProjectCopy!!.automationPlateProductCode, true
            )


            if (thorParams != null) {
                // The parameter set is emptied and refilled from the stored project. A pair that
                // setParameter rejects is logged and skipped.
                thorParams.clearParams()
                projectOriginal?.milkingParameters?.forEach {
                    try{
                        thorParams.setParameter(it.key, it.value)
                    }
                    catch ( ex:Exception)
                    {
                        ex.printStackTrace()
                    }
                }

                // The adapter's values are then written over the stored ones, and the merged set
                // is saved to the project.
                milkingParametersAdapter.parameters.updateWrapperToParameterValues(thorParams, true)
                projectOriginal?.updateProjectMilkingParametersToParams(realm, thorParams)
            }

            // Any exception above is printed by the catch and this navigation is skipped, so the
            // form stays open.
            findNavController().navigate(
                FarmProfileFormFragmentDirections.actionFarmProfileFormFragmentToFarmProfileDetailsFragment(
                    detachedProjectCopy!!.id
                )
            )
        }
        catch ( ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    /**
     * Every button pick rebuilds all three lists, so a function taken on one button drops out of
     * the others.
     */
    private val onConfigSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            refreshButtonConfiguration()

        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

    }

    /**
     * Writes the position into the copy and into its parameter list under PARAMETER_KEY. An
     * existing pair is updated; the let returns Unit, so the add after the elvis runs only when no
     * pair has that key.
     */
    private val onClusterPositionChangedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            detachedProjectCopy?.clusterInitialPosition = position
            milkingParameters?.firstOrNull { it.key == ClusterInitialPosition.PARAMETER_KEY }
                ?.let {
                    it.value = position
                }
                ?: milkingParameters?.add(RealmPair(ClusterInitialPosition.PARAMETER_KEY, position))

        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

    }

    /**
     * Called with the numbers picked on the selection screen. It marks the selection as manual so
     * the size watcher stops overwriting it, replaces the list contents and refreshes the label.
     */
    private val onParlourStateSelectionMpChanged: (IntArray) -> Unit = { mps:IntArray ->
        wereMpSelectedManually = true
        detachedProjectCopy?.let {
            it.parlourStateChangeMpNumbers?.let {
                it.clear()
                it.addAll( mps.asList())
            }
            updateParlourStateSelectionMpText(it)
        }

    }

    /**
     * Returns false, so the spinner still handles the touch after the keyboard is hidden.
     */
    private val touchSpinnerListener = View.OnTouchListener { view, motionEvent ->
        val imm = activity?.applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        false
    }

    /**
     * Only a project flagged isFirstCreationFromBML is deleted, in its own transaction. With no
     * project id nothing is found and nothing is deleted.
     */
    private fun onDeclineClicked() {
        if ( detachedProjectCopy?.isFirstCreationFromBML == true)
        {
            realm.beginTransaction()
            getProjectFromArgs()?.deleteFromRealm()
            realm.commitTransaction()
        }
        navigateUp()
    }

    /**
     * Unparsable or empty text gives 0, which the validators report as too small.
     */
    private fun getFormSystemSize(): Int {
        return this.farmFormSystemSize.editText.text.toString().toIntOrNull() ?: 0
    }

    /**
     * The number of systems times 1000; for example, 2 gives 2000 and empty text gives 0.
     */
    private fun getFormLogicalNetworkSchema(): Int {
        return (this.farmFormNoOfSystems.editText.text.toString().toIntOrNull() ?: 0) * 1000
    }

    private fun getParlourNumber(): Int {
        return this.farmFormNoOfSystems.editText.text.toString().toIntOrNull() ?: 0
    }

    private fun getAutomationPanel(): AutomationPanel {
        return this.farmFormAutomationPanelSpinner.spinner.selectedItem as AutomationPanel
    }

    /**
     * Unlike the size getters, the batch getters return null for empty or unparsable text.
     */
    private fun getBatchSize(): Int? {
        return this.farmFormBatchSize.editText.text.toString().toIntOrNull()
    }

    private fun getBatchDelay(): Int? {
        return this.farmFormBatchDelay.editText.text.toString().toIntOrNull()
    }


    /**
     * Only passes the call on to BaseFragment.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
