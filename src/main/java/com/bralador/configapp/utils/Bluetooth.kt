/*
 * Decides whether Bluetooth scanning can proceed and runs a success or error action accordingly.
 * The check needs an enabled default adapter and enabled location services, and a failed check
 * also shows an error message.
 */
package com.bralador.configapp.utils

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.util.Log
import androidx.core.location.LocationManagerCompat
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R

val isBluetoothAvailable: Boolean
    get() {
        // This is true only when both conditions hold. A missing adapter, a missing location
        // service or a service of another type yields false.
        return (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true &&
                MaToolApplication.instance.getSystemService(Context.LOCATION_SERVICE)?.let {
                    (it as? LocationManager)?.let { LocationManagerCompat.isLocationEnabled(it) }
                } ?: false)
    }

fun doIfBtEnabledWithError(actionOnSuccess: (() -> Unit)? = null, actionOnError: (() -> Unit)? = null){
    val isAvailable = isBluetoothAvailable

    Log.d("BtConnection", "Bt is available: $isAvailable")

    if (isAvailable) {
        actionOnSuccess?.invoke()
    } else {

        // The error message is shown before actionOnError runs, even when no action is given.
        ErrorService.displayError(R.string.err_bluetooth_tile, R.string.err_bluetooth_text)

        actionOnError?.invoke()
    }


}
