package com.bralador.configapp.domain.models.database

import io.realm.Realm
import io.realm.RealmObject

/**
 * returns max id + 1, or 1 if no records in db for this model
 */
fun RealmObject.takeId() = Realm.getDefaultInstance().use { (it.where(this::class.java).max("id")?.toLong() ?: 0L) + 1 }

@JvmName("takeIdOf")
fun takeId(obj: RealmObject) = obj.takeId()
