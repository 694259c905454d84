/*
 * Logs the settings the BLE advertiser actually applied once advertising starts, then defers to
 * the base AdvertiseCallback.
 */
package com.bralador.androidcomm

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.util.Log

class BtAdvertisingCallback : AdvertiseCallback() {
	override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
		Log.i("BtAdvertisement", "Started advertising with: $settingsInEffect")
		super.onStartSuccess(settingsInEffect)
	}
}
