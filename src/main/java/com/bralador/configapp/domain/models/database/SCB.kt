/*
 * Realm-stored CCM device record, used both as a configurable device and as a listed info item. It
 * points to its parlour and project, while Realm fills the milking places and leafs that point
 * back at it. setName gives the number and display name, and importDataFromAnotherSCB copies
 * device-reported fields from a matching record.
 */
package com.bralador.configapp.domain.models.database

import android.content.Context
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.Ignore
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class SCB : RealmObject(), ConfigurableDevice, SubSectionItem, ProjectHolder, InfoElement, Model {

    override val type: DeviceType
        get() = DeviceType.CCM

    /**
     * The default is one above the largest stored SCB id, queried for each new instance.
     */
    @PrimaryKey
    override var id: Long = takeId()
    /**
     * Always 8, whatever is stored.
     */
    override val address: Int
        get() = 8

    override var project: Project? = null

    var number: Int? = null
    /**
     * Realm fills this with every MilkingPlace whose scb field points here. It is read-only.
     */
    @LinkingObjects("scb")
    val milkingPlaces: RealmResults<MilkingPlace>? = null

    @LinkingObjects("scb")
    val leafs: RealmResults<Leaf>? = null

    var parlour: Parlour? = null
    var name: String? = null
    var bleAddress: String? = null
    @Ignore var serializedLogicalNetworkIds: MutableList<Int>? = null
    /**
     * Random for each instance until importDataFromAnotherSCB takes the source's uuid.
     */
    var uuid: String = UUID.randomUUID().toString()
    var connected: Boolean? = null

    var productCode: String? = null
    var productionCode: String? = null
    var productVersion: String? = null

    var softwareVersion: String? = null
    var softwareProductionCode: String? = null

    var relayBox: Boolean? = null
    /**
     * Picks the toString label: 0 to 3 map to system names, and any other value prints Unknown.
     */
    var role: Int = 0

    override val iconResId: Int
        get() = R.drawable.group_482_blue

    override val swVersion: String get() { return softwareVersion ?: "" }

    override val positionNumber: Int get() { return number ?: 1 }

    override val description: String
        get() = name ?: "Unknown"

    override fun getName(c: Context) = name ?: ""

    override fun toString(): String {
        return when (role) {
            0 -> "Milk System"
            1 -> "ID System"
            2 -> "Feed System"
            3 -> "Gate System"
            else -> "Unknown"
        }
    }

    override fun getDetails(c: Context): String =
        "$name\n${this.toString()}\n$parlour\n$project\n$productCode\n$productionCode\n$softwareVersion"

    // setters
    override fun setModelId(id: Long) {
        this.id = id
    }

    /**
     * Index 2 gives CCM 2, but with relayBox true the name is Relay Box whatever the index. number
     * is set either way.
     */
    fun setName(index: Int) {
        number = index
        name = if (relayBox == true) "Relay Box" else "CCM $index"
    }

    /**
     * Runs only when the numbers match and the source has a bleAddress. Nullable fields are copied
     * only when non-null, while role and uuid are always copied.
     */
    fun importDataFromAnotherSCB(src: SCB)  {
        if (src.number == this.number && src.bleAddress != null) {
            src.name?.let { this.name = src.name }
            src.connected?.let { this.connected = src.connected }

            src.productCode?.let { this.productCode = src.productCode }
            src.productionCode?.let { this.productionCode = src.productionCode }
            src.productVersion?.let { this.productVersion = src.productVersion }

            src.softwareVersion?.let { this.softwareVersion = src.softwareVersion }
            src.softwareProductionCode?.let { this.softwareProductionCode = src.softwareProductionCode }

            src.bleAddress?.let { this.bleAddress = src.bleAddress }
            src.relayBox?.let { this.relayBox = src.relayBox }
            this.role = src.role
            this.uuid = src.uuid
        }
    }
}
