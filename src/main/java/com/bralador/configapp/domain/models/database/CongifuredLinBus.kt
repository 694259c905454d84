/*
 * Realm object pairing an address with a LIN bus number; its primary key is assigned by takeId
 * when it is constructed.
 */
package com.bralador.configapp.domain.models.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CongifuredLinBus: RealmObject() {

    @PrimaryKey
    var id: Long=-1
    var address: String? = null
    var linBus: Int? = null

    init{
        id = takeId(this)

    }

}
