package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.bralador.configapp.R

/*
 * View accessors for res/layout/activity_main.xml in the form the Kotlin Android Extensions plugin
 * generated them: one extension property on Activity per view id that the importing code uses,
 * typed as the view in the layout. Each read looks the view up again; the plugin's view cache is
 * left out.
 */

val Activity.activity_main_drawer_layout: DrawerLayout
    get() = findViewById(R.id.activity_main_drawer_layout)

val Activity.view_toolbar_left_button: ImageView
    get() = findViewById(R.id.view_toolbar_left_button)

val Activity.view_toolbar_title: TextView
    get() = findViewById(R.id.view_toolbar_title)

val Activity.view_toolbar_right_info_button: ImageView
    get() = findViewById(R.id.view_toolbar_right_info_button)

val Activity.view_toolbar_right_button: ImageView
    get() = findViewById(R.id.view_toolbar_right_button)

val Activity.view_navigation_drawer_join: TextView
    get() = findViewById(R.id.view_navigation_drawer_join)

val Activity.view_navigation_drawer_training: TextView
    get() = findViewById(R.id.view_navigation_drawer_training)

val Activity.view_navigation_drawer_farm_profile: TextView
    get() = findViewById(R.id.view_navigation_drawer_farm_profile)

val Activity.view_navigation_drawer_service: TextView
    get() = findViewById(R.id.view_navigation_drawer_service)

val Activity.view_navigation_drawer_give_feedback: TextView
    get() = findViewById(R.id.view_navigation_drawer_give_feedback)

val Activity.view_navigation_drawer_troubleshooting: TextView
    get() = findViewById(R.id.view_navigation_drawer_troubleshooting)

val Activity.view_navigation_drawer_login_activity: TextView
    get() = findViewById(R.id.view_navigation_drawer_login_activity)

val Activity.view_navigation_import_export_db: TextView
    get() = findViewById(R.id.view_navigation_import_export_db)

val Activity.view_navigation_check_for_updates: TextView
    get() = findViewById(R.id.view_navigation_check_for_updates)

val Activity.view_navigation_drawer_about: TextView
    get() = findViewById(R.id.view_navigation_drawer_about)
