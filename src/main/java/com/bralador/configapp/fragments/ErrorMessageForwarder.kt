/*
 * Passes each error text straight to the collector, which appends it as a line.
 */
package com.bralador.configapp.fragments

internal class ErrorMessageForwarder(private val addErrorMsg: ErrorMessageCollector) :
    Function1<String, Unit> {
    override fun invoke(text: String) {
        addErrorMsg.invoke(text)
    }
}
