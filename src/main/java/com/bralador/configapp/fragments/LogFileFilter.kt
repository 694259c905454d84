/*
 * Accepts files whose name contains the log file name anywhere, unlike a suffix match.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.DomainFileHelper
import java.io.File

internal object LogFileFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean = file.name.contains(DomainFileHelper.LOG_FILE_NAME)
}
