/*
 * Builds, resizes and deletes a project's device tree in Realm: a parlour with its logical
 * network, SCBs of up to 15 milking places each, and for every milking place a logical network,
 * two network instances and two leaves. recreateProjectData runs clearProjectDevicesData and then
 * fillProjectDevicesData. resizeProjectData either deletes the highest-numbered milking places in
 * one transaction or resumes the fill from the old count. Each object is tied to its project by a
 * project or network.project field, and every query filters on it. fillProjectDevicesData always
 * opens its own transaction, so no transaction may be open on the thread when it is called.
 */
package com.bralador.configapp.domain

import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.LogicalNetwork
import com.bralador.configapp.domain.models.database.LogicalNetworkInstance
import com.bralador.configapp.domain.models.database.MilkingPlace
import com.bralador.configapp.domain.models.database.Parlour
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB

import io.realm.Realm
import io.realm.Sort

object DevicesHelper {

    /**
     * Equals the number of milking places per SCB that the fill loop counts with the literal 15.
     */
    const val NO_OF_MILKING_PACES_FOR_CCM = 15

    /**
     * diff is the new count minus the old one, and project.nrMilkingPlaces must already hold the
     * new count. For example, going from 20 to 17 milking places gives diff -3.
     */
    fun resizeProjectData(project: Project, realm: Realm, diff: Int) {
        if (diff < 0) {
            realm.executeTransaction {
                // remove the leaves of the highest-numbered milking places, together with their data
                val milkingPlace = project.nrMilkingPlaces + Math.abs(diff)
                for (i in 0 until Math.abs(diff)) {
                    realm.where(Leaf::class.java)
                        .equalTo("project.id", project.id)
                        .equalTo("milkingPlace.number", milkingPlace - i)
                        .findAll().forEach {
                            it.milkingPlace?.deleteFromRealm()
                            it.instances?.forEach { logicalInstance ->
                                logicalInstance.network?.deleteFromRealm()
                            }
                            it.instances?.deleteAllFromRealm()
                            it.deleteFromRealm()
                        }
                }

                // drop SCBs left without leaves
                realm.where(SCB::class.java)
                    .equalTo("project.id", project.id)
                    .findAll()
                    .filter {
                        // Matches SCBs whose leaves were all deleted by the loop above.
                        it.leafs?.size == 0
                    }
                    .forEach {
                        it.deleteFromRealm()
                    }

            }
        } else {
            // Old count, where the fill resumes. With diff 0 the fill loop runs no times.
            var milkingPlacesCount = project.nrMilkingPlaces - diff
            val scb = realm.where(SCB::class.java)
                .equalTo("project.id", project.id)
                .sort("number", Sort.DESCENDING)
                .findFirst()!!
            // Take a last SCB holding 5 milking places: it has 10 leaves, so linCo is 10 and
            // linBus is 1. These are the same counters a fresh fill has after its fifth place on
            // that SCB.
            val linCo = scb.leafs!!.size
            // number of full groups of six leaves: the bus the next leaf goes on, as in a fresh fill
            var linBus = linCo / 6
            // scbN is the SCB count plus one, so any new SCB continues the numbering.
            fillProjectDevicesData(project,
                realm,
                realm
                    .where(SCB::class.java)
                    .equalTo("project.id", project.id)
                    .count()
                    .toInt() + 1,
                linCo,
                linBus,
                milkingPlacesCount)
        }
    }

    fun recreateProjectData(project: Project, realm: Realm) {
        clearProjectDevicesData(project, realm)
        fillProjectDevicesData(project, realm)
    }

    fun clearProjectDevicesData(project: Project, realm: Realm) {
        // Joins a transaction the caller already has open, but still commits it at the end. That
        // commit is what lets recreateProjectData call the fill afterwards.
        if (!realm.isInTransaction) realm.beginTransaction()
        realm.where(Leaf::class.java)
            .equalTo("project.id", project.id)
            .findAll()
            .deleteAllFromRealm()
        realm.where(Parlour::class.java)
            .equalTo("project.id", project.id)
            .findAll()
            .deleteAllFromRealm()
        realm.where(SCB::class.java)
            .equalTo("project.id", project.id)
            .findAll()
            .deleteAllFromRealm()
        realm.where(LogicalNetworkInstance::class.java)
            .equalTo("network.project.id", project.id)
            .findAll()
            .deleteAllFromRealm()
        realm.where(LogicalNetwork::class.java)
            .equalTo("project.id", project.id)
            .findAll()
            .deleteAllFromRealm()
        realm.where(MilkingPlace::class.java)
            .equalTo("project.id", project.id)
            .findAll()
            .deleteAllFromRealm()
        realm.commitTransaction()
    }

    fun fillProjectDevicesData(
        project: Project,
        realm: Realm,
        scbN: Int = 1,
        linC: Int = 0,
        linB: Int = 0,
        position: Int = 0,
    ) {
        // This call is unconditional. Realm throws if this thread is already in a transaction.
        realm.beginTransaction()
        var nextLinCO = linC
        var nextLinBus = linB
        realm.insertOrUpdate(project)
        // A fresh fill (position 0) creates the parlour. A resumed fill reuses the project's
        // existing parlour, and the !! throws if there is none.
        val parlour =
            if (position == 0) Parlour() else
                realm.where(Parlour::class.java).equalTo("project.id", project.id)
                    .findFirst()!!
        if (position == 0) {
            val network = LogicalNetwork()
            network.project = project
            network.generateNetworkId()
            realm.insertOrUpdate(network)
            parlour.project = project
            parlour.logicalNetwork = network
            parlour.generateParlourNumber()
            realm.insertOrUpdate(parlour)
            // The relay box SCB gets no project field, so SCB queries filtered on project.id skip
            // it. It is written through project.relayBox when the project is inserted again.
            if (project.usesRealayBox) {
                val leafhub = SCB()
                leafhub.connected = false
                leafhub.relayBox = true
                leafhub.setName(0)
                leafhub.parlour = parlour
                project.relayBox = leafhub
                realm.insertOrUpdate(project)
            }
        }
        // A resumed fill goes on with the project's last SCB until it holds 15 milking places.
        var scb: SCB? = if (position % 15 == 0) null else
            realm.where(SCB::class.java).equalTo("project.id", project.id)
                .sort("number", Sort.DESCENDING).findFirst()
        var scbN1 = scbN
        // i is the zero-based index of the milking place. A resumed fill starts at the old count.
        for (i in position until project.nrMilkingPlaces) {
            // a new SCB every 15 milking places
            if (i % 15 == 0) {
                scb = SCB()
                scb.connected = false
                scb.setName(scbN1)
                scb.parlour = parlour
                scb.project = project
                realm.insertOrUpdate(scb)
                scbN1++
                nextLinCO = 0
                nextLinBus = 0
            }

            val logicalNetwork = LogicalNetwork()
            logicalNetwork.project = project
            logicalNetwork.generateNetworkId()
            realm.insertOrUpdate(logicalNetwork)
            val milkingPlace = MilkingPlace()
            milkingPlace.project = project
            milkingPlace.scb = scb
            milkingPlace.generateNumber()
            milkingPlace.network = logicalNetwork
            realm.insertOrUpdate(logicalNetwork)

            // each milking place gets two leaves: role 0 with instance 2, role 1 with instance 1
            val logicalNetworkInstance1 = LogicalNetworkInstance()
            logicalNetworkInstance1.instanceId = 2
            logicalNetworkInstance1.network = logicalNetwork
            realm.insertOrUpdate(logicalNetworkInstance1)

            val leaf1 = Leaf()
            leaf1.connected = false
            leaf1.milkingPlace = milkingPlace
            leaf1.instances.add(logicalNetworkInstance1)
            leaf1.scb = scb
            // nextLinCO advances once per leaf, so linCo cycles from 1 to 6. For example, the
            // third place on an SCB has counter values 4 and 5, which give linCo 5 and 6.
            leaf1.linCo = nextLinCO++ % 6 + 1
            leaf1.linBus = nextLinBus % 5
            leaf1.role = 0
            leaf1.project = project
            realm.insertOrUpdate(leaf1)

            val logicalNetworkInstance2 = LogicalNetworkInstance()
            logicalNetworkInstance2.instanceId = 1
            logicalNetworkInstance2.network = logicalNetwork
            realm.insertOrUpdate(logicalNetworkInstance2)

            val leaf6 = Leaf()
            leaf6.connected = false
            leaf6.milkingPlace = milkingPlace
            leaf6.instances.add(logicalNetworkInstance2)
            leaf6.scb = scb
            leaf6.linCo = nextLinCO++ % 6 + 1
            leaf6.linBus = nextLinBus % 5
            leaf6.role = 1
            leaf6.project = project
            realm.insertOrUpdate(leaf6)

            // The bus advances after every six leaves, that is, after every third milking place.
            // So the 15 places of one SCB use buses 0 to 4, and the % 5 never wraps before the
            // counters are reset for the next SCB.
            if (leaf6.linCo == 6) {
                nextLinBus++
            }
        }
        realm.commitTransaction()
    }


}
