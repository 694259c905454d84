/*
 * A no-argument callback that triggers the fragment's BML file collection.
 */
package com.bralador.configapp.fragments

class CollectBmlFileAction(
    private val fragment: CollectFilesFragment
) : () -> Unit {

    override fun invoke() {
        fragment.collectBmlFile()
    }

}
