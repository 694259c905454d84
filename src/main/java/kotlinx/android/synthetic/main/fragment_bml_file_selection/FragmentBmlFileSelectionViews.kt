package kotlinx.android.synthetic.main.fragment_bml_file_selection

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.views.SearchView

/*
 * View accessors for res/layout/fragment_bml_file_selection.xml in the form the Kotlin Android
 * Extensions plugin generated them: one extension property on Fragment per view id that the
 * importing code uses, typed as the view in the layout. Each read looks the view up again; the
 * plugin's view cache is left out.
 */

val Fragment.fragment_bml_selection_recycler: RecyclerView
    get() = view!!.findViewById(R.id.fragment_bml_selection_recycler)

val Fragment.fragment_farm_profiles_searchview: SearchView
    get() = view!!.findViewById(R.id.fragment_farm_profiles_searchview)
