/*
 * Lets callers overwrite a stored model's primary key id.
 */
package com.bralador.configapp.domain.models.database

interface Model {
    fun setModelId(id: Long)
}
