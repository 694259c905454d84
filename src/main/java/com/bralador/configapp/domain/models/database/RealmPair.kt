/*
 * Realm-stored key and integer value, printed as key, space, value.
 */
package com.bralador.configapp.domain.models.database

import io.realm.RealmObject

open class RealmPair(var key: String = "", var value: Int = -1) : RealmObject() {
    override fun toString(): String {
        return "$key $value"
    }
}
