/*
 * A no-argument callback that calls the fragment's stubKFunction.
 */
package com.bralador.configapp.fragments

class StubKFunctionAction(
    private val fragment: CollectFilesFragment
) : () -> Unit {

    override fun invoke() {
        fragment.stubKFunction()
    }

}
