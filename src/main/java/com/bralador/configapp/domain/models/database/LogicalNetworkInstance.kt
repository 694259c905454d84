package com.bralador.configapp.domain.models.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * An instance is an object that composes the logical network.
 * The instance contains a logical instance id and a domain id.
 * @property id the unique id of the logical network instance
 * @property instanceId the number of the instance
 * @property network the LogicalNetwork holding the Instance
 * @property domain the domain of the Instance (used to match the domain of the package)
 */
open class LogicalNetworkInstance : RealmObject(), Model {
    @PrimaryKey
    var id: Long = takeId()
    var instanceId: Int? = null
    /**
     * Defaults to 1 when no domain is set.
     */
    var domain: Int = 1
    var network: LogicalNetwork? = null

    /**
     * Example: "Logical Network 4, domain: 1". Without a network it prints ", domain: 1".
     */
    override fun toString(): String = "${network ?: ""}, domain: $domain"

    override fun setModelId(id: Long) {
        this.id = id
    }
}
