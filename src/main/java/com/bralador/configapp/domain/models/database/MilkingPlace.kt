/*
 * Realm-stored milking place tied to a project, an SCB and a logical network, shown as a list item
 * with a name and a details text. Its number is filled by generateNumber, not on creation.
 */
package com.bralador.configapp.domain.models.database

import android.content.Context
import com.bralador.configapp.R
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class MilkingPlace : RealmObject(), SubSectionItem, ProjectHolder, InfoElement, Model {

    /**
     * The default id comes from takeId, one above the largest stored MilkingPlace id, so it is
     * queried each time an instance is constructed.
     */
    @PrimaryKey
    var id: Long = takeId()

    override var project: Project? = null

    var scb: SCB? = null

    var number: Int? = null  // we don't set number now
    var rowNumber = 1
    var gangNumber = 1

    var network: LogicalNetwork?= null

    override val description: String
        get() = toString()

    override fun toString() = "Milking Place $number"

    override fun getName(c: Context): String = c.getString(R.string.milkng_place_number, number)

    override fun getDetails(c: Context): String =
        c.getString(R.string.project) + ":" + " $project\n" + "$scb\n" + "$number\n" + "$rowNumber\n" + "$gangNumber\n" + "$network"

    // setters
    override fun setModelId(id: Long) {
        this.id = id
    }

    /**
     * Sets number to one above the highest number among stored places of the same project, or 1 if
     * none, so stored 1 and 3 give 4. It sets null when project is null.
     */
    fun generateNumber() {
        number = project?.let { p ->
            Realm.getDefaultInstance().use { realm ->
                realm.where(MilkingPlace::class.java).equalTo("project.id", p.id).max("number")?.let {
                    (it.toInt() + 1)
                } ?: 1
            }
        }
    }
}
