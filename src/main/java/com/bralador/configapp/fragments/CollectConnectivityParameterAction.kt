/*
 * A no-argument callback that triggers the fragment's connectivity-parameter collection.
 */
package com.bralador.configapp.fragments

class CollectConnectivityParameterAction(
    private val fragment: CollectFilesFragment
) : () -> Unit {

    override fun invoke() {
        fragment.collectConnectivityParameter()
    }

}
