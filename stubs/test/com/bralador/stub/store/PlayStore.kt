// Stand-in for the Play Store as Play Core sees it (Robolectric's phone has none). Not the store:
// Play Core's own FakeAppUpdateManager answers for it.
package com.bralador.stub.store

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static

/**
 * The update manager factory's shadow: with -Dplay.update=<version code> the store offers that
 * version, through Play Core's FakeAppUpdateManager; without it Play Core's own manager answers
 * (no store here: no update is found). A host names it among Robolectric's shadows and
 * instruments AppUpdateManagerFactory (AppRunner).
 */
@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {

    @ForType(AppUpdateManagerFactory::class)
    interface Factory {
        @Static
        @Direct
        fun create(context: Context): AppUpdateManager
    }

    companion object {
        const val UPDATE_PROPERTY = "play.update"

        /** The manager that offered the update last: what the user was shown of the update flow. */
        var offered: FakeAppUpdateManager? = null

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager {
            val version = System.getProperty(UPDATE_PROPERTY)?.toInt() ?: return reflector(Factory::class.java).create(context)
            return FakeAppUpdateManager(context).apply { setUpdateAvailable(version) }.also { offered = it }
        }
    }
}
