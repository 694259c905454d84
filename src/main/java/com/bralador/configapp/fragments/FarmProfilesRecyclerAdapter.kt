/*
 * Shows Project records as rows inflated from view_farm_profile, each filled in by
 * FarmProfileViewHolder with title, label, dated update and creation lines and parlour number. The
 * caller assigns projectsList and the row count follows it, with null counting as no rows.
 * onBindViewHolder passes a last-row flag that hides the divider, and tapping a row navigates to
 * the details screen with that project's id.
 */
package com.bralador.configapp.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.utils.DateUtils
import kotlinx.android.synthetic.main.view_farm_profile.view.*

class FarmProfilesRecyclerAdapter(private val navigator: NavController) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // A plain var, so assigning a new list does not redraw rows by itself; null yields zero items.
    var projectsList: List<Project>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_farm_profile, parent, false)
        return FarmProfileViewHolder(
            view
        )
    }

    override fun getItemCount(): Int = projectsList?.size ?: 0

    // The last-row flag compares position with lastIndex: with 3 projects, position 2 equals
    // lastIndex 2, so only that row loses its divider.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FarmProfileViewHolder).bind(
            navigator,
            projectsList!![position]!!,
            projectsList != null && position == projectsList!!.lastIndex)
    }

    class FarmProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * These are read once per holder from the context and reused each time the holder is
         * rebound to another project.
         */
        private val dateFormatter = DateUtils.getFarmUpdateCreateDateFormatter()
        val updateDateString = itemView.context.getString(R.string.date_updated_label)
        val createDateString = itemView.context.getString(R.string.date_created_label)

        fun bind(navigator: NavController, project: Project, hideDivider: Boolean) {
            with(itemView) {
                view_farm_profile_title.text = project.getTitle()
                view_farm_profile_subtitle.text = project.getLabel()
                view_farm_profile_date_update.text =
                    "$updateDateString ${dateFormatter.format(project.lastUpdateTime)}"
                view_farm_profile_date.text =
                    "$createDateString ${dateFormatter.format(project.creationTime)}"
                view_farm_profile_number.text = project.parlourNumber.toString()
                view_farm_profile_divider.visibility = if (hideDivider) View.GONE else View.VISIBLE

                // The listener is set again on every bind, so a recycled row navigates with the id
                // of the project it now shows.
                setOnClickListener {
                    navigator.navigate(
                        FarmProfilesFragmentDirections.actionFarmProfilesFragmentToFarmProfileDetailsFragment(
                            project.id
                        )
                    )
                }

            }
        }
    }

}
