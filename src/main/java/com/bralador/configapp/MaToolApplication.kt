/*
 * Application entry point that stores itself as a global instance, sets up the Realm database and
 * enables Firebase analytics and crash reporting.
 */
package com.bralador.configapp

import android.app.Application

import com.bralador.configapp.utils.RealmMigrations
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.realm.Realm
import io.realm.RealmConfiguration

class MaToolApplication : Application() {
	
	companion object {
		/**
		 * Null until onCreate has run.
		 */
		var REALM_PATH: String? = null
		
		lateinit var instance: MaToolApplication
			private set
		
		/**
		 * Falls back to the ID's decimal text when the instance is not set yet or the resource
		 * lookup fails.
		 */
		fun getString(resID: Int): String {
			return try {
				instance.getString(resID)
			} catch (e: Exception) {
				e.printStackTrace()
				resID.toString()
			}
		}
	}

	private val BASE_VERSION: Long = 6

	override fun onCreate() {
		super.onCreate()

		instance = this

		// Realm.init must run before the configuration below is built.
		Realm.init(this)
		val realmConfiguration = realmConfiguration
		REALM_PATH = realmConfiguration.path

		Realm.setDefaultConfiguration(realmConfiguration)
		// Configure firebase
		FirebaseApp.initializeApp(applicationContext)
		FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
	}

	/**
	 * Builds a fresh configuration on every access and sets it as the default as a side effect;
	 * stored data with an older schema version is migrated by RealmMigrations.
	 */
	val realmConfiguration: RealmConfiguration
		get() {
			val config = RealmConfiguration.Builder()
				.name("delthor.realm")
				.schemaVersion(BASE_VERSION)
				.migration(RealmMigrations())
				.build()

			Realm.setDefaultConfiguration(config)

			return config
		}

}
