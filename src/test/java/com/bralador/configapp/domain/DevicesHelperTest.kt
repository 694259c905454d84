/*
 * Tests how DevicesHelper lays out a project's devices. recreateProjectData builds them for a
 * stored project, and resizeProjectData adjusts them after the milking place count changes. layout
 * reduces a project to sorted strings describing each leaf, plus its sorted CCM names, so two
 * projects compare as plain lists regardless of storage order. The resize test holds a resized
 * project to the layout of a fresh build of the target size.
 */
package com.bralador.configapp.domain

import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.LogicalNetworkInstance
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A project's devices as DevicesHelper builds them, and as it resizes them when the size changes. */
@RunWith(RobolectricTestRunner::class)
class DevicesHelperTest {

    private val realm = Realm.getDefaultInstance()

    private fun build(size: Int): Project {
        // The project is stored before recreateProjectData runs, so the devices are built for a
        // project that already exists in Realm.
        val project = Project().apply { nrMilkingPlaces = size }
        realm.executeTransaction { it.insertOrUpdate(project) }
        DevicesHelper.recreateProjectData(project, realm)
        return project
    }

    /** As the form does: the profile written with its new size, then its devices resized. */
    private fun resize(project: Project, size: Int) {
        // The difference is taken before the edit: 4 to 17 gives 13, and 17 to 5 gives -12.
        val diff = size - project.nrMilkingPlaces
        // The unmanaged copy can be changed outside a transaction, and insertOrUpdate then writes
        // it over the stored project.
        val edited = realm.copyFromRealm(project).apply { nrMilkingPlaces = size }
        realm.executeTransaction { it.insertOrUpdate(edited) }
        DevicesHelper.resizeProjectData(edited, realm, diff)
    }

    /** Each leaf as "place role CCM bus address", and the project's CCM names. */
    private fun layout(project: Project) = realm.where(Leaf::class.java).equalTo("project.id", project.id).findAll()
        .map { "${it.milkingPlace?.number} ${it.role} ${it.scb?.name} ${it.linBus} ${it.linCo}" }.sorted() to
        realm.where(SCB::class.java).equalTo("project.id", project.id).findAll().mapNotNull { it.name }.sorted()

    @Test
    fun twoLeavesAPlaceOnSixAddressBusesAndACcmEvery15Places() {
        val (leaves, ccms) = layout(build(17))
        assertEquals(34, leaves.size)
        assertEquals(listOf("CCM 1", "CCM 2"), ccms)
        // Three places share a bus (two leaves over six addresses), and five buses fill one CCM.
        // Place 15 therefore lands on bus (15-1)/3 = 4, as the third place there with role 1, at
        // address 6. Place 16 starts CCM 2 on bus 0 at address 1.
        assertEquals(listOf("1 0 CCM 1 0 1", "1 1 CCM 1 0 2", "4 0 CCM 1 1 1", "4 1 CCM 1 1 2", "15 1 CCM 1 4 6", "16 0 CCM 2 0 1"),
            listOf("1 0", "1 1", "4 0", "4 1", "15 1", "16 0").map { p -> leaves.single { it.startsWith("$p ") } })
    }

    @Test
    fun growingAndShrinkingGiveWhatAFreshBuildGives() {
        for ((from, to) in listOf(4 to 17, 8 to 12, 17 to 5)) {
            val project = build(from)
            resize(project, to)
            // The label names the failing pair. Each from and to build is a separate project, so
            // layouts are filtered by project id.
            assertEquals("$from -> $to", layout(build(to)), layout(project))
        }
    }

    @Test
    fun recreatingLeavesNoInstancesOfTheOldNetworks() {
        val project = build(3)
        // The count covers every project in Realm, so it stays the same only if recreating drops
        // exactly the instances it replaces.
        val instances = realm.where(LogicalNetworkInstance::class.java).count()
        DevicesHelper.recreateProjectData(project, realm)
        assertEquals(instances, realm.where(LogicalNetworkInstance::class.java).count())
    }
}
