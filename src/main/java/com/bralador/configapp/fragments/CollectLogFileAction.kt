/*
 * A no-argument callback that triggers the fragment's log file collection.
 */
package com.bralador.configapp.fragments

class CollectLogFileAction(
    private val fragment: CollectFilesFragment
) : () -> Unit {

    override fun invoke() {
        fragment.collectLogFile()
    }

}
