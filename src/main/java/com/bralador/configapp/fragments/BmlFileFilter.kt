package com.bralador.configapp.fragments

import com.bralador.configapp.domain.DomainFileHelper
import java.io.File

object BmlFileFilter : (File) -> Boolean {
    /**
     * Matches the extension anywhere in the name, not only at the end.
     */
    override fun invoke(file: File): Boolean = file.name.contains(DomainFileHelper.BML_EXTENSION)
}
