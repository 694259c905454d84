package com.bralador.configapp.fragments

import com.bralador.configapp.domain.DomainFileHelper
import java.io.File

object BmlFileFilter : (File) -> Boolean {
    /**
     * Matches the extension only at the end of the name.
     */
    override fun invoke(file: File): Boolean = file.name.endsWith(DomainFileHelper.BML_EXTENSION)
}
