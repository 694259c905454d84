package com.bralador.configapp.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bralador.configapp.R

class ConfigureFragmentDirections private constructor() {
    companion object {
        /**
         * This action carries no arguments, so the destination gets nothing through navigation.
         */
        fun actionConfigureFragmentToSkippedDevicesDetailsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_configureFragment_to_skippedDevicesDetailsFragment)
    }
}
