/*
 * Pairs a parsed ThorConfiguration with its File; either may be null.
 */
package com.bralador.configapp.domain.bml

import com.bralador.javacomm.bml.model.ThorConfiguration
import java.io.File

data class BmlFileSaveResult(
    val configurator: ThorConfiguration?,
    val file: File?
)
