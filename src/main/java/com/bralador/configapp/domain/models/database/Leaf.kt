package com.bralador.configapp.domain.models.database

import android.content.Context
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

/**
 * Class that represents a leaf from the logical network.
 * @property id the unique id of the leaf
 * @property project the Project of the Leaf if it's in the project
 * @property connected whether the leaf is connected
 * @property scb the SCB of the Leaf
 * @property instances the LogicalNetworkInstances of the Leaf
 * @property milkingPlace the MilkingPlace of the Leaf
 * @property validatedManually if the user has validated the leaf
 * @property validatedAutomatically if the leaf has been validated automatically
 * @property productCode the product code of the leaf
 * @property productionCode the production code of the leaf
 * @property productVersion the product version of the leaf
 * @property softwareVersion the software version of the leaf
 * @property milkingPointInstance the leaf milking point instance ( distinct number among the IO Modules of the project )
 * @property bleAddress the BLE address of the leaf
 * @property uuid the unique uuid of the leaf
 */
open class Leaf : RealmObject(), Model, InfoElement, ProjectHolder, SubSectionItem, ConfigurableDevice {
    @PrimaryKey
    override var id: Long = takeId()
    override var project: Project? = null
        set(value) {
            field = value
            val originalRole = this.role
            val projectId = this.project?.id
            // Only IO Modules get the next free milking point instance of the project
            if (originalRole == 0 && projectId != null) {
                // Example: IO Modules of the project already hold instances 1, 2 and 3, so this
                // one gets 4. The first one in a project gets 1. A null project always resets the
                // instance to 0.
                Realm.getDefaultInstance().use { r ->
                    this.milkingPointInstance =
                            (r.where(javaClass)
                                    .equalTo("project.id", projectId)
                                    .max("milkingPointInstance")
                                    ?.toInt() ?: 0) + 1
                }
            } else {
                this.milkingPointInstance = 0
            }
        }

    var scb: SCB? = null


    var instances: RealmList<LogicalNetworkInstance> = RealmList()
    var milkingPlace: MilkingPlace? = null
    var role: Int? = null
    var linBus: Int? = null
    var linCo: Int? = null
    var connected: Boolean? = null
    var validatedManually: Boolean = false
    var validatedAutomatically: Boolean = false
    var productCode: String? = null
    var productionCode: String? = null
    var productVersion: String? = null
    var softwareVersion: String? = null
    var softwareProductionCode: String? = null
    var milkingPointInstance: Int? = null
    var bleAddress: String? = null
    var uuid: String = UUID.randomUUID().toString()


    /**
     * A null or unknown role, and role 2, map to IOM. Only role 1 is BM.
     */
    override val type: DeviceType get() {
        // Roles: 0 = IO Module, 1 = Button Module, 2 = Gateway IO Module
        return when (role) {
            1 -> {
                DeviceType.BM
            }
            else -> DeviceType.IOM
        }
    }


    override val swVersion: String get() {
        return softwareVersion ?: ""
    }

    /**
     * Falls back to 9 when linCo is unset.
     */
    override val address: Int get() {
        return linCo ?: 9
    }

    /**
     * Falls back to 1 when the leaf has no milking place.
     */
    override val positionNumber: Int get() {
        return milkingPlace?.number ?: 1
    }

    /**
     * Copies only when the source has a BLE address. Null source fields keep this leaf's values.
     * uuid and both validation flags are always overwritten. id, project, scb, milkingPlace and
     * instances are never copied.
     */
    fun importDataFromAnotherLeaf(srcLeaf: Leaf) {
        if (srcLeaf.bleAddress != null) {
            if (srcLeaf.role != null) this.role = srcLeaf.role
            if (srcLeaf.linBus != null) this.linBus = srcLeaf.linBus
            if (srcLeaf.linCo != null) this.linCo = srcLeaf.linCo
            if (srcLeaf.connected != null) this.connected = srcLeaf.connected
            if (srcLeaf.productCode != null) this.productCode = srcLeaf.productCode
            if (srcLeaf.productionCode != null) this.productionCode = srcLeaf.productionCode
            if (srcLeaf.productVersion != null) this.productVersion = srcLeaf.productVersion
            if (srcLeaf.softwareVersion != null) this.softwareVersion = srcLeaf.softwareVersion
            if (srcLeaf.softwareProductionCode != null) this.softwareProductionCode = srcLeaf.softwareProductionCode
            // A non-null source instance replaces the one assigned by the project setter.
            if (srcLeaf.milkingPointInstance != null) this.milkingPointInstance = srcLeaf.milkingPointInstance
            this.bleAddress = srcLeaf.bleAddress
            this.uuid = srcLeaf.uuid
            this.validatedManually = srcLeaf.validatedManually
            this.validatedAutomatically = srcLeaf.validatedAutomatically
        }
    }


    override fun toString(): String {
        val roleString = when (this.role) {
            0 -> "IO Module"
            1 -> "Button Module"
            2 -> "GIO Module"
            else -> "Unknown"
        }

        return roleString
    }

    override val iconResId: Int get() {
        return R.drawable.group_482_blue
    }

    /**
     * Returns the location of the leaf inside the milking room for the MilkingPlaceUI feature.
     * This is used in the MilkingPlaceUI activity to know which picto should be updated
     * - 1 for a Button Module
     * - 2 for a IO Module
     */
    fun getMilkingUserInterfaceLocation(): Int {
        // Role 2 and a null role also give 1, the Button Module location.
        return when (this.role) {
            0 -> 2
            else -> 1
        }
    }

    override fun setModelId(id: Long) {
        this.id = id
    }

    /**
     * Unset fields print as "null".
     */
    override fun getName(c: Context): String {
        return "$productCode / $productionCode / $softwareVersion"
    }

    override fun getDetails(c: Context): String {
        return "${c.getString(R.string.project)}: ${project}\n" +
                "$scb\n" +
                "$milkingPlace\n" +
                "$this\n" +
                "$productCode\n" +
                "$productionCode\n" +
                "$softwareVersion\n" +
                "linBus: $linBus\n" +
                "linCo: $linCo"
    }

    fun getShortDescription(): String {
        return "${toString()} Milking Place: ${milkingPlace?.number ?: ""}"
    }

    /**
     * Example: role 0 at milking place 3 gives "IOM_3". Without a milking place it gives "IOM_".
     */
    fun getSuffix(): String {
        return "${when (this.role) {
            0 -> "IOM"
            1 -> "BM"
            2 -> "GIOM"
            else -> "Unknown"
        }}_${milkingPlace?.number ?: ""}"
    }

    override val description: String get() {
        return "${when (this.role) {
            0 -> "IOM"
            1 -> "BM"
            2 -> "GIOM"
            else -> "Unknown"
        }
        } ${milkingPlace?.number ?: ""}"
    }
}
