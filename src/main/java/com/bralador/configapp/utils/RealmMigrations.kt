/*
 * Upgrades the Realm schema of the Project class. Each block checks its own range of oldVersion,
 * so an old database passes through every later step in turn: from version 2, the blocks for 2 and
 * below, below 5 and below 6 all run. A missing Project class makes each step a no-op.
 */
package com.bralador.configapp.utils

import io.realm.DynamicRealm
import io.realm.RealmMigration

class RealmMigrations : RealmMigration {

  override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    val schema = realm.schema
    // Only an upgrade from exactly version 1 adds this boxed, nullable Integer field.
    if (oldVersion == 1L) {
      schema.get("Project")?.addField("threeTeatsRemindCode", Integer::class.java)
    }

    if (oldVersion <= 2L) {
      schema.get("Project")?.let { projectSchema ->
        if (!projectSchema.hasField("lastUpdateTime")) projectSchema.addField(
          "lastUpdateTime",
          Long::class.java
        )
        if (!projectSchema.hasField("creationTime")) projectSchema.addField(
          "creationTime",
          Long::class.java
        )
        if (projectSchema.hasField("addDate")) projectSchema.removeField("addDate")
      }
    }
    if (oldVersion < 5) {
      schema.get("Project")?.let { projectSchema ->
        if (!projectSchema.hasField("parlourStateChangeMpNumbers")) projectSchema.addRealmListField(
          "parlourStateChangeMpNumbers",
          Int::class.java
        )
      }
    }
    if (oldVersion < 6) {
      schema.get("Project")?.let { projectSchema ->
        if (projectSchema.hasField("parlourNumber")) projectSchema.removeField("parlourNumber")
        // Removing the field first means it is recreated empty, so stored parlourNumber values are
        // reset.
        projectSchema.addField("parlourNumber", Int::class.java)
      }
    }
  }
}
