package kotlinx.android.synthetic.main.fragment_farm_profiles.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.SearchView

/*
 * View accessors for res/layout/fragment_farm_profiles.xml in the form the Kotlin Android
 * Extensions plugin generated them: one extension property on View per view id that the importing
 * code uses, typed as the view in the layout. Each read looks the view up again; the plugin's view
 * cache is left out.
 */

val View.fragment_farm_profiles_searchview: SearchView
    get() = findViewById(R.id.fragment_farm_profiles_searchview)

val View.fragment_farm_profiles_recycler: RecyclerView
    get() = findViewById(R.id.fragment_farm_profiles_recycler)

val View.fragment_farm_profiles_create_new_farm: CustomButton
    get() = findViewById(R.id.fragment_farm_profiles_create_new_farm)

val View.fragment_farm_profiles_create_from_ccm: CustomButton
    get() = findViewById(R.id.fragment_farm_profiles_create_from_ccm)

val View.fragment_farm_profiles_create_from_config_file: CustomButton
    get() = findViewById(R.id.fragment_farm_profiles_create_from_config_file)

val View.fragment_farm_profiles_import_shared: CustomButton
    get() = findViewById(R.id.fragment_farm_profiles_import_shared)

val View.fragment_farm_profiles_empty_wrapper: LinearLayout
    get() = findViewById(R.id.fragment_farm_profiles_empty_wrapper)

val View.fragment_farm_profiles_card: FrameLayout
    get() = findViewById(R.id.fragment_farm_profiles_card)
