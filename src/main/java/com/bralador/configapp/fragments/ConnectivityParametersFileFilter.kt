package com.bralador.configapp.fragments

import com.bralador.configapp.domain.DomainFileHelper
import java.io.File

/**
 * A simple filter that matches any file whose name contains [DomainFileHelper.CONNECTIVITY_PARAMETERS_FILE_NAME]
 */
object ConnectivityParametersFileFilter : (File) -> Boolean {
    /**
     * Substring match, so any name containing the constant passes, whatever comes before or after
     * it.
     */
    override fun invoke(file: File): Boolean =
        file.name.contains(DomainFileHelper.CONNECTIVITY_PARAMETERS_FILE_NAME)
}
