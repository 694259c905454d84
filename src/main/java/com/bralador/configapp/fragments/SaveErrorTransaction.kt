/*
 * Appends an error to the project's configurationErrors and to the fragment's errors list, then
 * refreshes the adapter so the error shows.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurationError
import io.realm.Realm

class SaveErrorTransaction(
    private val handler: ConfigurationErrorHandler,
    private val error: ConfigurationError
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        handler.fragment.project.configurationErrors.add(error)
        handler.fragment.errors.add(error)
        handler.fragment.adapter.notifyDataSetChanged()
    }
}
