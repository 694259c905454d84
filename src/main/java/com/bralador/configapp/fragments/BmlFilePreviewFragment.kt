/*
 * Parses a BML file into a temporary Realm project, shows what it found, and passes that project
 * to generateBml when the user accepts. onCreate stores a fresh Project in Realm, and
 * onViewCreated parses the navigation-argument file into it. Each SCB then becomes a list section
 * whose rows are milking places that have both an IOM and a BM leaf on their network. Accepting
 * runs generateBml with validation, and after a ThorBmlException it can retry without validation.
 * A successful accept deletes the temporary project, and onDestroy deletes whatever is still
 * there, so onCreate has to run before the other steps.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.LeafEditionDialog
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.domain.bml.ConfiguratorBMLParser
import com.bralador.configapp.domain.bml.generateBml
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.MilkingPlace
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.sectionedrecyclerview.SectionViewHolder
import com.bralador.configapp.sectionedrecyclerview.SectionsRecyclerAdapter
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import com.bralador.configapp.viewholders.ListItemViewHolder
import com.bralador.configapp.views.CustomButton
import com.bralador.javacomm.bml.exception.ThorBmlException
import io.realm.Realm
import java.io.File

class BmlFilePreviewFragment : BaseFragment() {

    override val titleStringResID: Int? = null

    private val args: BmlFilePreviewFragmentArgs by navArgs()

    private lateinit var adapter: SectionsRecyclerAdapter

    var file: File? = null
    var tmpProject: Project? = null
    var bmlParser: ConfiguratorBMLParser? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_bml_file_preview, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts as an unmanaged Project so the field is never null, and is replaced by the
        // managed copy if the reload below finds it.
        tmpProject = Project()
        realm.executeTransaction { realm ->
            val project = Project()
            realm.insertOrUpdate(project)
            // Reads the row back by id so the parser and the later deletes work on the
            // Realm-managed object rather than the detached instance.
            val p = realm.where(Project::class.java).equalTo("id", project.id).findFirst()
            if (p != null) {
                tmpProject = p
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        file = args.bmlFile
        // With no file argument, the list stays empty, but the accept button below is still wired.
        file?.run {
            bmlParser = ConfiguratorBMLParser(this, tmpProject!!, realm, true)

            bmlParser?.apply {
                parseFile()

                // Read from tmpProject only after parseFile() has run on it. An SCB with null
                // milkingPlaces is dropped, while one whose places all fail the filter stays as a
                // section with no rows.
                val items: MutableList<SectionsRecyclerAdapter.SectionItem> = tmpProject
                        ?.scbs
                        ?.mapNotNull { scb ->
                            scb.milkingPlaces?.mapNotNull { mp ->
                                // leaves of the SCB that sit on the milking place's logical network
                                val leafs = scb.leafs?.filter { leaf ->
                                    val networkId = mp.network?.networkId
                                    // Both ids must match and be non-null, so a milking place
                                    // without a network gets no leaves. For example, place network
                                    // 4 picks leaves with any instance on network 4.
                                    leaf.instances.any { it.network?.networkId == networkId && networkId != null }
                                }
                                val iom = leafs?.firstOrNull { it.type == DeviceType.IOM }
                                val bm = leafs?.firstOrNull { it.type == DeviceType.BM }
                                // The first IOM and first BM found are used. A place missing
                                // either type is left out of its section.
                                if (iom != null && bm != null) MilkingPlaceData(mp, iom, bm) else null
                            }?.let { mps -> Pair(scb, mps) }
                        }
                        ?.map { SectionsRecyclerAdapter.SectionItem(1, -1, it) }
                        ?.toMutableList()
                        ?: mutableListOf()

                // The unchecked cast depends on each item being the Pair<SCB,
                // List<MilkingPlaceData>> built above. The header click handlers do nothing, and
                // its title is the SCB description.
                val adapter = SectionsRecyclerAdapter(true, items,
                        { holder, _, _, item ->
                            val (scb, mps) = item as Pair<SCB, List<SubSectionItem>>
                            (holder as SectionViewHolder).apply {
                                bind(SectionViewHolder.BindingData(
                                        null,
                                        R.drawable.group_482_blue,
                                        R.drawable.group_482_blue,
                                        R.string.fragment_replacement_start_item_bm,
                                        { _, _ -> },
                                        { _, _ -> },
                                        scb.description))
                                setSubSectionItems(mps.toMutableList())
                            }
                        })
                // Kept in the field because the RecyclerView setup below reads it from there, not
                // from the local.
                this@BmlFilePreviewFragment.adapter = adapter
                adapter.apply {
                    setSubSectionLayoutResID(R.layout.view_mp_preview_list_item)
                    // Each row holds two sub-views that share one title id. Tapping either opens a
                    // LeafEditionDialog on that leaf.
                    setOnSubSectionItemBindListener { holder, subSectionItem ->
                        val data = subSectionItem as MilkingPlaceData
                        val listItemHolder = holder as ListItemViewHolder

                        val bmLayout = listItemHolder.itemView.findViewById<View>(R.id.mpPreviewBm)
                        bmLayout.findViewById<TextView>(R.id.view_second_level_title).text = data.bm.description
                        bmLayout.setOnClickListener { LeafEditionDialog(it.context, data.bm).show() }

                        val iomLayout = listItemHolder.itemView.findViewById<View>(R.id.mpPreviewIom)
                        iomLayout.findViewById<TextView>(R.id.view_second_level_title).text = data.iom.description
                        iomLayout.setOnClickListener { LeafEditionDialog(it.context, data.iom).show() }
                    }
                }

                // The view exists here, so requireView() does not throw inside onViewCreated.
                requireView()
                        .findViewById<RecyclerView>(R.id.fragment_bml_preview_recycler)
                        .apply {
                            layoutManager = LinearLayoutManager(requireContext())
                            this.adapter = this@BmlFilePreviewFragment.adapter
                        }
            }
        }

        requireView().findViewById<CustomButton>(R.id.fragment_bml_preview_accept).setOnClickListener {
            acceptPreview(true)
        }
    }

    /**
     * The validate flag is true on the first attempt and false only when retried from the
     * invalid-file dialog.
     */
    private fun acceptPreview(validate: Boolean) {
        try {
            // If tmpProject or file is null, nothing is generated, but the project lookup, delete
            // and navigation still run.
            tmpProject?.let { project ->
                file?.let { bmlFile -> generateBml(project.id, requireActivity(), validate, bmlFile) }
            }
            // This line is reached only if generateBml did not throw. After a ThorBmlException the
            // temporary project stays and the screen remains open.
            realm.executeTransaction { r: Realm ->
                r.where(Project::class.java).equalTo("id", tmpProject?.id).findFirst()?.deleteFromRealm()
                tmpProject = null
            }
            navigateUp()
        } catch (e: ThorBmlException) {
            e.printStackTrace()
            context?.let {
                // Shows the exception message, or "Unknown reason" when it has none. Accepting
                // calls acceptPreview(false), so a second failure can show the dialog again.
                // Nothing is shown if the fragment has no context.
                AcceptDeclineDialog.show(it, MaToolApplication.getString(R.string.invalid_bml_file), "${e.message
                        ?: "Unknown reason"}\n\n${MaToolApplication.getString(R.string.confirm_saving_invalid_bml)}") {
                    acceptPreview(false)
                }
            }
        }
    }

    override fun onDestroy() {
        // This also runs after a successful accept, when tmpProject is already null; the -1L
        // fallback keeps the query from comparing against null. It runs before super.onDestroy(),
        // which closes the realm.
        realm.executeTransaction { r: Realm ->
            r.where(Project::class.java).equalTo("id", tmpProject?.id
                    ?: -1L).findFirst()?.deleteFromRealm()
            tmpProject = null
        }
        super.onDestroy()
    }

    /**
     * A row item that ties a milking place to its chosen IOM and BM leaves. The row's description
     * is the milking place's own description.
     */
    class MilkingPlaceData(
            val mp: MilkingPlace,
            val iom: Leaf,
            val bm: Leaf
    ) : SubSectionItem {
        override val description: String
            get() = mp.description
    }

}
