/*
 * Realm-stored parlour under a project, which SCBs point at through their parlour field.
 */
package com.bralador.configapp.domain.models.database

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class Parlour : RealmObject(), ProjectHolder, Model {

    @PrimaryKey
    var id: Long = takeId()

    override var project: Project? = null

    var parlourNumber: Int? = null

    /**
     * Realm fills this with every SCB whose parlour field points at this parlour.
     */
    @LinkingObjects("parlour") val scb: RealmResults<SCB>? = null

    var uuid: String? = null

    var logicalNetwork: LogicalNetwork?= null

    override fun toString() = "Parlour $parlourNumber"

    override fun setModelId(id: Long) {
        this.id = id
    }

    fun generateParlourNumber() {
        // Copies the project's parlourNumber, falling back to 1 with no project or number.
        parlourNumber = project?.parlourNumber ?: 1
    }

    /**
     * Two SCBs with 3 and 4 places give 7, and a null scb gives 0.
     */
    fun countMilkingPlaces() = scb?.map { scb ->
        scb.milkingPlaces!!.size
    }?.sum() ?: 0
}
