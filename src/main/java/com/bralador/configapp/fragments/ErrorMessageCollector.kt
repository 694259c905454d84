/*
 * Appends each error text to the shared builder as its own newline-terminated line.
 */
package com.bralador.configapp.fragments

internal class ErrorMessageCollector(private val errorMsg: StringBuilder) : Function1<String, Unit> {
    override operator fun invoke(text: String) {
        this.errorMsg.append(text)
        this.errorMsg.append("\n")
    }
}
