/*
 * Stores a configuration error as a Realm object with an id, creation time, type, message and
 * optional SCB and Leaf links. Setting scb or leaf also copies its bleAddress into an address
 * field that only this class can write; setting null keeps the old address.
 */
package com.bralador.configapp.domain.models.database

import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ConfigurationError : RealmObject(), Model ,SubSectionItem{


    @PrimaryKey
    var id: Long = -1
        set(value) {
            field = value
        }

    var scbAddress : String?=null
        private set

    var scb : SCB? = null
        set(value) {
            field = value
            if (value != null) {
                scbAddress = value.bleAddress
            }
        }


    var leafAddress : String?=null
        private set

    var leaf : Leaf? = null
        set(value) {
            field = value
            if (value != null) {
                leafAddress = value.bleAddress
            }
        }

    var timestamp: Long = 0

    var type: String? = null

    var message: String? = null
   /**
    * Null type or message becomes placeholder text, e.g. a null type with message "X" gives
    * "Unknown Type - X".
    */
   override val description: String
    get() { return "${type?: "Unknown Type"} - ${message ?: "Unknown message"}" }



    init {
        id = takeId(this)
        timestamp = System.currentTimeMillis()
    }


    override fun setModelId(id: Long) {
        this.id = id
    }

}
