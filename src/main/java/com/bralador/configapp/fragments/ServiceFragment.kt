/*
 * Builds the service screen: it inflates a layout of buttons, hides several of them, and wires the
 * rest to dialogs or navigation targets. Test and info dialogs return a result that is turned into
 * readable text and shown in an InformationDialog. Parameter writes go through sendParameters. It
 * reads the device's software product code and version over the Bluetooth connection, builds a
 * parameter file with the requested values applied, and hands that file to UploadDialog.
 * deviceStatusChange and sendNewParameters chain sendParameters calls through its dismissed
 * callback, so a follow-up upload starts only after the previous one reports success.
 */
package com.bralador.configapp.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.BackupSlotsDialog
import com.bralador.configapp.dialogs.ChangeStatusDialog
import com.bralador.configapp.dialogs.GetConnectivityParametersDialog
import com.bralador.configapp.dialogs.GetDeviceDetailsDialog
import com.bralador.configapp.dialogs.InputTestDialog
import com.bralador.configapp.dialogs.LinersDialog
import com.bralador.configapp.dialogs.OutputTestDialog
import com.bralador.configapp.dialogs.PulsatorTestDialog
import com.bralador.configapp.dialogs.SetChangeStatusDialog
import com.bralador.configapp.dialogs.UploadDialog
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.parameters.ThorParametersHelper
import com.bralador.configapp.domain.parameters.getNewParameters
import com.bralador.configapp.utils.Preferences
import com.bralador.configapp.views.CustomButton
import com.bralador.javacomm.bt.Parameter
import com.bralador.javacomm.bt.ThorFile
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import com.bralador.thor.parameterFile.ParameterFileGenerator
import java.nio.ByteBuffer
import java.util.UUID

class ServiceFragment: BaseFragment() {

    /**
     * Supplies the service string as this screen's title resource.
     */
    override val titleStringResID: Int?
        get() = R.string.service

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here would add it twice.
        return inflater.inflate(R.layout.fragment_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Five buttons start hidden. Listeners for the pulsator, input, output, change-status and
        // 6.1 upgrade buttons are still attached below, but a GONE button gets no taps while it
        // stays hidden.
        requireView().findViewById<CustomButton>(R.id.fragment_service_change_status).apply {
            visibility = View.GONE
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_pulsator_test).apply {
            visibility = View.GONE
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_input_test).apply {
            visibility = View.GONE
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_output_test).apply {
            visibility = View.GONE
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_6_1_upgrade).apply {
            visibility = View.GONE
        }

        // Software update only navigates; no device communication happens from this button.
        requireView().findViewById<CustomButton>(R.id.fragment_service_software_update).apply {

            setOnClickListener {

                findNavController().navigate(
                    R.id.softwareSelectionFragment
                )
            }

        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_pulsator_test).apply {

            setOnClickListener {

                // The dialog callback receives a status code: 1 and 2 name pin A or pin B, 3 names
                // both, and any other value shows "Unknown Status".
                PulsatorTestDialog.show(
                    requireContext()
                )
                {
                    InformationDialog.show(
                        requireContext(),
                        getString(R.string.output_test),
                        when(it) {
                            1 -> "error on pulsation pin A"
                            2 -> "error on pulsation pin B"
                            3 -> "error on pulsation pin A and B"
                            else -> "Unknown Status"
                        })

                }
            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_change_status).apply {

            setOnClickListener {

                ChangeStatusDialog.show(
                    requireContext()
                )
            }

        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_get_device_info).apply {

            setOnClickListener {

                // The title is fetched once so the same string labels both the dialog and the
                // clipboard entry.
                val title = getString(R.string.device_info)

                GetDeviceDetailsDialog.show(
                    requireContext()
                )
                {
                    // The summary is built once and reused by the share intent below, while the
                    // copy action uses the text handed to its own lambda.
                    val summary = "Product Code: ${it.productCode}\n" +
                            "Production Code: ${it.productionCode}\n" +
                            "Product Version: ${it.productVersion}\n" +
                            "Software Version: ${it.softwareVersion}\n" +
                            "Software Product Code: ${it.softwareProductCode}\n" +
                            "Bt Address: ${it.btAddress}\n" +
                            "Active Software: ${it.slot1}\n" +
                            "Backup Software: ${it.slot2}\n" +
                            "Previous Backup Software: ${it.slot3}"

                    InformationDialog.show(
                        requireContext(),
                        title,
                        summary,
                        {
                            // The nullable cast means a missing clipboard service turns the copy
                            // into a no-op, yet the toast is still shown.
                            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                            val clip = ClipData.newPlainText(title, it)
                            clipboard?.setPrimaryClip(clip)

                            Toast.makeText(this@ServiceFragment.context, R.string.text_copied, Toast.LENGTH_SHORT).show()
                        },
                        InformationDialog.InformationDialogIconConfig(
                            R.drawable.share_variant,
                            {
                                // Sends the summary as plain text with ACTION_SEND;
                                // FLAG_ACTIVITY_NEW_TASK lets the receiving app start in its own
                                // task.
                                val intent = Intent().apply {
                                    action = Intent.ACTION_SEND
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, summary)
                                }
                                startActivity(intent)
                            }
                        )
                    )
                }
            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_output_test).apply {

            setOnClickListener {

                OutputTestDialog.show(
                    requireContext()
                )
                {
                    // Same pattern as the pulsator test: code 1 means the function is not mapped
                    // to a pin, 2 means an output fault, and other codes show "Unknown Status".
                    InformationDialog.show(
                        requireContext(),
                        getString(R.string.output_test),
                        when(it) {
                            1 -> "1 = error function is not configured, i.e. not mapped to a pin"
                            2 -> "2 = indicate output error such as open load, overload, shortcircuit"
                            else -> "Unknown Status"
                        })

                }
            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_input_test).apply {

            setOnClickListener {

                InputTestDialog.show(
                    requireContext()
                )
                {
                    // Status bits: 0 = not configured, 1 = input active, 2 = logical state
                    val notConfigured = (it and 1)
                    // Each flag is masked and shifted down to 0 or 1. For example, status 5
                    // (binary 101) gives notConfigured 1, inputActive 0 and logicalState 1, shown
                    // as "Not configured, input is inactive, logical state on".
                    val inputActive = (it and 2) shr 1
                    val logicalState = (it and 4) shr 2

                    InformationDialog.show(
                        requireContext(),
                        getString(R.string.input_test),
                        "status: $it\n${if(notConfigured == 1) "Not configured" else "Configured and mapped to a pin"}, " +
                                "${if(inputActive == 0) "input is inactive" else "input is active"}, " +
                                if(logicalState == 0) "logical state off" else "logical state on"

                    )
                }
            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_connectivity_parameters).apply {

            // Visibility depends only on the logged user string matching one fixed value; any
            // other user, including none, leaves the button hidden.
            visibility = if(Preferences.getLoggedUser() == "SERVICE_PASSWORD_PLACEHOLDER")
                View.VISIBLE
            else View.GONE

        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_connectivity_parameters).apply {

            setOnClickListener {

                // This dialog takes the activity rather than a plain context. Only the first
                // callback argument is used, and a null result leaves the screen where it is.
                GetConnectivityParametersDialog.show(
                    requireActivity()
                )
                { params, _, _ ->

                    if(params != null)
                    findNavController().navigate(
                        R.id.connectivityPatametersFragment,
                        ConnectivityParametersFragmentArgs(params).toBundle()
                    )
                }
            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_6_1_upgrade).apply {

            setOnClickListener {

                // Passing false starts the upgrade upload immediately; the follow-up prompt is
                // handled inside sendNewParameters.
                sendNewParameters(false)

            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_change_status_on_device).apply {

            setOnClickListener {

                SetChangeStatusDialog.show(
                    requireContext()
                )
                {

                    // The chosen milking place, or null, decides which parameters are written.
                    deviceStatusChange(it)
                }
            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_backup_slots).apply {

            setOnClickListener {

                BackupSlotsDialog.show(
                    requireContext()
                )
            }

        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_collect_files).apply {

            setOnClickListener {

                // Opens file collection with a fixed pair of navigation arguments.
                findNavController().navigate(
                    R.id.collectFilesFragment,
                    CollectFilesFragmentArgs(-1L, true).toBundle()
                )

            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_service_liners).apply {

            setOnClickListener {

                LinersDialog.show(
                    requireContext()
                ) {
                    // Shows the three liner values from the dialog result, each after its own
                    // localized label.
                    InformationDialog.show(
                        requireContext(),
                        getString(R.string.liners),
                        "${getString(R.string.days_since_liner_contraction_changed)}: " +
                                "${it.daysAgo}\n" +
                                "${getString(R.string.liner_contraction_in_milking)}: " +
                                "${it.inMilkingState}\n" +
                                "${getString(R.string.liner_contraction_in_cleaning)}: " +
                                "${it.inCleaningState}"
                    )
                }
            }
        }

    }

    /**
     * Writes the parlour state-change setting first with the BM description and, only if that
     * upload reports success, again with the IOM description. With milkingPlace 3 the list is
     * ENABLE=1 plus MP_NO=3. With null it is just ENABLE=0, and no place number is sent.
     */
    private fun deviceStatusChange(milkingPlace: Int?) {

        sendParameters(
            buildList {
                add(
                    Parameter(
                        "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE",
                        if (milkingPlace == null) 0 else 1
                    )
                )
                if (milkingPlace != null)
                    add(
                        Parameter(
                            "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO",
                            milkingPlace
                        )
                    )

            },
            R.string.send_to_bm
        ) { success ->

            if (success)
                // The second list is built the same way as the first; only its description,
                // send_to_iom, differs, and that also switches the upload icon.
                sendParameters(
                    buildList {
                        add(
                            Parameter(
                                "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE",
                                if (milkingPlace == null) 0 else 1
                            )
                        )
                        if (milkingPlace != null)
                            add(
                                Parameter(
                                    "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO",
                                    milkingPlace
                                )
                            )

                    },
                    R.string.send_to_iom
                )
        }
    }

    /**
     * With false it uploads getNewParameters() and, on success, recurses with true. That call asks
     * through AcceptDeclineDialog whether to send again, and the lambda given there calls back
     * with false. Sends therefore repeat until the user stops accepting or an upload does not
     * report success.
     */
    private fun sendNewParameters(withInformation: Boolean) {


        if (!withInformation) {
            sendParameters(
                getNewParameters(),
                R.string.upgrading_to_6_1
            ) { success ->

                if (success)
                    sendNewParameters(true)
            }
        }
        else
            AcceptDeclineDialog.show(
                requireContext(),
                getString(R.string.upgrading_to_6_1),
                getString(R.string.send_parameters_again),
            ) {

                sendNewParameters(false)
            }


    }

    /**
     * Uploads the given parameters as a pending parameter file. The description is the string
     * shown by UploadDialog and also picks the icon, and dismissed receives the success flag from
     * the upload.
     */
    private fun sendParameters(
        parameters: List<Parameter>,
        description: Int = R.string.connectivity_parameters,
        dismissed: ((Boolean) -> Unit)? = null
    ) {

        // Assigned only inside getDeviceInfo, while the file supplier passed to UploadDialog reads
        // it. Reading it before getDeviceInfo has run would throw
        // UninitializedPropertyAccessException.
        lateinit var paramFile: ByteBuffer

        // Runs with the open BtConnection. A null product code or version, or no parameter set for
        // that pair, aborts by throwing ThorConfigRuntimeException with a descriptive message.
        val getDeviceInfo: suspend (BtConnection) -> Unit = {
            val softwareProductCode = it.sendGetString(1, 8, 1)
                ?: throw ThorConfigRuntimeException(getString(R.string.software_product_null))

            val softwareVersion = it.sendGetString(3, 9, 1)
                ?: throw ThorConfigRuntimeException(getString(R.string.software_version_null))

            val params = ThorParametersHelper.getThorApplicationParameters(
                softwareProductCode,
                softwareVersion,
                null,
                true
            )

            (params ?: throw ThorConfigRuntimeException(
                "No application parameters for $softwareProductCode $softwareVersion"
            )).apply {

                // Starts from the application parameter set for this exact product code and
                // version, then sets each requested name to its value before the file is
                // generated.
                parameters.forEach {
                    setParameter(
                        it.name,
                        it.`val`
                    )
                }

                // A fresh random UUID is passed on each call, together with the device's own
                // product code and the parameter set updated above.
                paramFile = ParameterFileGenerator().generateParameterFile(
                    UUID.randomUUID(),
                    79.toString(),
                    softwareProductCode,
                    3,
                    72,
                    this
                )
            }
        }

        // The uploaded file is named after the pending-parameter ThorFile entry. The pair is
        // created inside a lambda, so it reads paramFile only when that lambda is called, not when
        // the dialog is shown.
        UploadDialog.show(
            requireContext(),
            description,
            null,
            {
                Pair(
                    ThorFile.THOR_FILE_ID_13_PARAM_PENDING.fileName(),
                    paramFile
                )
            },
            null,
            dismissed,
            getDeviceInfo,
            when(description){
                // Only send_to_bm gets the BM icon; send_to_iom and every other description,
                // including the default connectivity string, use the IOM icon.
                R.string.send_to_bm ->
                    DeviceType.BM.icon
                R.string.send_to_iom ->
                    DeviceType.IOM.icon
                else ->
                    DeviceType.IOM.icon
            }
        )
    }


}
