/*
 * Realm object holding a farm name; it takes its primary key from takeId at construction, and
 * setModelId can replace it later.
 */
package com.bralador.configapp.domain.models.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Farm : RealmObject(),Model{

    @PrimaryKey
    var id: Long = 0
    var farmName: String? = null

    init { id = takeId(this) }

    override fun setModelId(id: Long) {
        this.id =id
    }

}
