package com.bralador.configapp.domain.models.database

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

/**
 * A logical network stores configurations for linbus/domains (networkId and domain) in the project.
 * @property id the unique id of the logical network
 * @property project the Project of the Logical Network
 * @property networkId the id of the logical network. It follows the highest network id of the project
 * @property instances the logical network instances of the configuration
 */
open class LogicalNetwork : RealmObject(), Model, ProjectHolder {
    @PrimaryKey
    var id: Long = takeId()
    override var project: Project? = null
    var networkId: Int? = null

    @LinkingObjects("network")
    val instances: RealmResults<LogicalNetworkInstance>? = null

    /**
     * Without a project the id becomes null. The first network of a project gets
     * logicalNetworkSchema + 1. Later ones get the project's highest id + 1, so a max of 5 gives
     * 6.
     */
    fun generateNetworkId() {
        var newId: Int? = null
        project?.let {
            val max = Realm.getDefaultInstance().use { realm ->
                realm.where(LogicalNetwork::class.java)
                        .equalTo("project.id", it.id)
                        .max("networkId")
            }
            newId = (max?.toInt() ?: it.logicalNetworkSchema) + 1
        }
        networkId = newId
    }

    override fun toString(): String = "Logical Network $networkId"

    override fun setModelId(id: Long) {
        this.id = id
    }
}
