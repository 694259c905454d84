/*
 * Shows a troubleshooting screen with three buttons: two run device queries through dialogs and
 * display the result as text in an information dialog, and one moves to the configuration features
 * destination. onCreateView inflates the layout, and onViewCreated then finds the buttons in that
 * view and attaches their click handlers. The monitoring handler builds a multi-line report from
 * the callback's result, using parseTime to turn second counts into readable durations.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.GetAlarmState
import com.bralador.configapp.dialogs.MonitoringDataDialog
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.views.CustomButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fragment for troubleshooting options.
 */
class TroubleshootingFragment:BaseFragment() {

    override val titleStringResID: Int = R.string.troubleshooting

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_troubleshooting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The non-null assertion holds here because onCreateView returned the inflated layout, so
        // the fragment's view is already set when onViewCreated runs.
        this.view!!.findViewById<CustomButton>(R.id.fragment_troubleshooting_device_monitoring_data)
            .setOnClickListener {
                MonitoringDataDialog.show(requireContext()) {
                    // firstUse is read as epoch seconds (a 32-bit value) and formatted in UTC to
                    // match its label; a null value shows as 1970-01-01 00:00.
                    InformationDialog.show(requireContext(), getString(R.string.device_monitoring_data),
                        "${getString(R.string.startup_counter)}: ${it.startupCounter}\n" +
                                "${getString(R.string.power_down_counter)}: ${it.powerDownCounter}\n" +
                                "${getString(R.string.fatal_software_fault_restart_counter)}: ${it.faultRestartCounter}\n" +
                                "${getString(R.string.first_use_date_utc)}: ${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(
                                    Date(
                                        (it.firstUse?.toLong()?:0) * 1000)
                                )}\n"  +
                                "${getString(R.string.total_run_time)}: ${parseTime(it.totalRuntime)}\n" +
                                "${getString(R.string.run_time_since_last_startup)}: ${parseTime(it.runtimeSinceLastStartup)}\n" +
                                "${getString(R.string.supply_voltage_millivolt)}: ${it.supplyVoltage}"
                    )
                }
            }
        this.view!!.findViewById<CustomButton>(R.id.fragment_troubleshooting_get_alarm_status)
            .setOnClickListener {
                // The alarm callback's value is passed straight through as the information
                // dialog's message, with no formatting added here.
                GetAlarmState.show(requireContext()) {
                    InformationDialog.show(requireContext(), getString(R.string.alarm_state),
                        it
                    )
                }
            }
        this.view!!.findViewById<CustomButton>(R.id.fragment_troubleshooting_configuration_features)
            .setOnClickListener {
                // This navigates by destination id, not through the action in
                // TroubleshootingFragmentDirections.
                findNavController().navigate(R.id.configurationFeaturesFragment)
            }
    }

    /**
     * Splits a second count into days, hours, minutes and seconds and leaves out any unit whose
     * value is zero. For example, 90061 gives "1 d 1 h 1 min 1 s", and 3600 gives "1 h " with a
     * trailing space. A null input gives "0", but an input of 0 gives an empty string.
     */
    private fun parseTime(sec: Int?): String {
        if (sec == null)
            return "0"
        return StringBuilder().let { sb ->
            val days = sec / 60 / 60 / 24
            if (days>0)
                sb.append("$days d ")
            val hours = (sec / 60 / 60) % 24
            if (hours>0)
                sb.append("${hours} h ")
            val minutes = (sec / 60) % 60
            if (minutes>0)
                sb.append("${minutes} min ")
            val seconds = sec % 60
            if (seconds>0)
                sb.append("${seconds} s")
            sb.toString()
        }
    }
}
