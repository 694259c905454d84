/*
 * Shows a scrolling list of twenty fixed labels, a four-tab bar and an accept button that opens a
 * dialog. The adapter is created together with the fragment. onViewCreated wires the list, tabs
 * and button only after onCreateView has inflated the layout, so its requireView lookups find
 * those views. The dialog is built again on every click, from a content layout, two icons, a title
 * and two bottom buttons.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig
import com.bralador.configapp.views.TabbarView

class ReplacementSelectionFragment: BaseFragment() {
    /**
     * The range 1..20 gives labels BM1 through BM20. Holding the adapter in a property ties it to
     * this fragment instance.
     */
    val adapter = ReplacementSelectionRecyclerAdapter(replacements = (1..20).map { "BM$it" })
    override val titleStringResID: Int?
        get() = R.string.fragment_replacement_selection_title

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_replacement_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView succeeds here because onCreateView returned a non-null view.
        val recycler = requireView().findViewById<RecyclerView>(R.id.fragment_replacement_selection_recycler)

        // Define layout manager and adapter
        recycler.layoutManager = LinearLayoutManager(activity)

        recycler.adapter = adapter

        // Each pair links a tab label string resource to the lambda handed to TabbarView for that
        // tab. List order sets tab order, so index 0 below is the BM tab.
        val tabs = listOf(
                Pair<Int, ()->Unit>(R.string.fragment_replacement_selection_tab_bm){},
                Pair<Int, ()->Unit>(R.string.fragment_replacement_selection_tab_ccm){},
                Pair<Int, ()->Unit>(R.string.fragment_replacement_selection_tab_iom){},
                Pair<Int, ()->Unit>(R.string.fragment_replacement_selection_tab_summary){}
        )

        requireView().findViewById<TabbarView>(R.id.fragment_replacement_selection_tabbar)
                .updateTabs(tabs)

        // selectTab runs after updateTabs so that the tab at index 0 already exists when it is
        // selected.
        requireView().findViewById<TabbarView>(R.id.fragment_replacement_selection_tabbar)
                .selectTab(0)

        requireView().findViewById<CustomButton>(R.id.fragment_replacement_selection_accept)
                .setOnClickListener {

                    // The layout is inflated with a null parent because the dialog hosts it, so
                    // layout_ attributes on its root element are not applied.
                    val dialogContentView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.dialog_content_configure_searching, null)

                    val iconLeft = resources.getDrawable(R.drawable.close)
                    val iconRight = resources.getDrawable(R.drawable.information_outline)
                    val title = resources.getString(R.string.dialog_configure_searching_title)

                    // A gray Refresh button and a blue Show all button share the same chevron icon
                    // and c1 tint. They are passed to the dialog in this order.
                    val buttons: List<ButtonConfig> = listOf(
                        ButtonConfig(icon = resources.getDrawable(R.drawable.chevron_right),
                            tint = resources.getColor(R.color.c1),
                            text = "Refresh",
                            type = CustomButtonBackground.GRAY
                        ),
                        ButtonConfig(icon = resources.getDrawable(R.drawable.chevron_right),
                            tint = resources.getColor(R.color.c1),
                            text = "Show all",
                            type = CustomButtonBackground.BLUE
                        )
                    )
                    // Show dialog
                    CustomDialog.show(
                        requireContext(), CustomDialogConfig(
                            mainView = dialogContentView,
                            title = title,
                            leftIcon = iconLeft,
                            infoIcon = iconRight,
                            bottomButtons = buttons
                        )
                    )
        }
    }

}
