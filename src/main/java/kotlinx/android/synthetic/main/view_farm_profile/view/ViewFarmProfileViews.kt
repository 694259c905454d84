package kotlinx.android.synthetic.main.view_farm_profile.view

import android.view.View
import android.widget.TextView
import com.bralador.configapp.R

/*
 * View accessors for res/layout/view_farm_profile.xml in the form the Kotlin Android Extensions
 * plugin generated them: one extension property on View per view id that the importing code uses,
 * typed as the view in the layout. Each read looks the view up again; the plugin's view cache is
 * left out.
 */

val View.view_farm_profile_title: TextView
    get() = findViewById(R.id.view_farm_profile_title)

val View.view_farm_profile_subtitle: TextView
    get() = findViewById(R.id.view_farm_profile_subtitle)

val View.view_farm_profile_date_update: TextView
    get() = findViewById(R.id.view_farm_profile_date_update)

val View.view_farm_profile_date: TextView
    get() = findViewById(R.id.view_farm_profile_date)

val View.view_farm_profile_number: TextView
    get() = findViewById(R.id.view_farm_profile_number)

val View.view_farm_profile_divider: View
    get() = findViewById(R.id.view_farm_profile_divider)
