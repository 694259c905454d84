/*
 * Shows the configuration-features screen, titled from a string resource, with two buttons that
 * each open a dialog. onCreateView only inflates the layout. onViewCreated then looks up the
 * buttons in that inflated view, so the listeners are attached only after inflation.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.FileAdvertisementDialog
import com.bralador.configapp.dialogs.ReconfigureLinDialog
import com.bralador.configapp.views.CustomButton

class ConfigurationFeaturesFragment : BaseFragment() {
    override val titleStringResID: Int?
        get() = R.string.configuration_features

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_configuration_features, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<CustomButton>(R.id.fragment_configuration_features_reinstall_baseline)
            .setOnClickListener {
                // requireContext is evaluated when the click happens. It throws
                // IllegalStateException if the fragment is no longer attached to a context at that
                // moment.
                FileAdvertisementDialog.show(requireContext())
            }

        view.findViewById<CustomButton>(R.id.fragment_configuration_features_reconfigure_lin)
            .setOnClickListener {
                ReconfigureLinDialog.show(requireContext())
            }
    }
}
