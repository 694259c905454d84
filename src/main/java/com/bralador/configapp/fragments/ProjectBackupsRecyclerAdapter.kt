/*
 * Lists backup files in a RecyclerView, keeping the full list in backupfiles and the visible one
 * in filteredSoftware. A change through setData, a new filter text, or an outside removal followed
 * by refresh rebuilds filteredSoftware and redraws every row. Tapping a row opens a confirmation
 * dialog whose second callback restores the file's JSON into the given Realm project and leaves
 * the screen.
 */
package com.bralador.configapp.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.ProjectHelper
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.viewholders.ListItemViewHolder
import io.realm.Realm
import java.io.File

class ProjectBackupsRecyclerAdapter(
    val context: Context,
    val backupfiles: MutableList<File>,
    val project: Project,
    val navigationController: NavController,
    val realm: Realm
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Setting the filter text immediately refilters and redraws; the empty string shows every
     * file.
     */
    var filterTextOther: String = ""
        set(value) {
            field = value
            refresh()
        }

    private fun getFilteredItems() : List<File> {
        // Underscores become spaces before the case-insensitive match, so typing "farm a" finds
        // "farm_a…". Matches are then sorted by the raw file name.
        val backupfilesFilteredItems = backupfiles.filter { file ->
            val fileName = file.name.replace("_"," ")
            (filterTextOther.isEmpty() || fileName.contains(filterTextOther, ignoreCase = true))
        }.sortedBy {
            it.name
        }

        return backupfilesFilteredItems
    }

    fun setData(newfiles : List<File>){
        backupfiles.clear()
        backupfiles.addAll(newfiles)
        refresh()
    }
    /**
     * Initialised after filterTextOther and backupfiles in declaration order, so this first call
     * sees an empty filter.
     */
    var filteredSoftware : List<File> = getFilteredItems()

    fun refresh(){
        filteredSoftware = getFilteredItems()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ListItemViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return filteredSoftware.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val file = filteredSoftware[position]
        val fileName = file.name

        val listViewHolder = holder as ListItemViewHolder
        listViewHolder.leftIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.c6))

        // Automatic backups are marked with the validate icon
        listViewHolder.bind(
            if(fileName.contains(Project.AUTO_BACKUP_TEXT_PREFIX)) R.drawable.validate else null,
            fileName.replace("_"," ").replace(DomainFileHelper.FARM_PROFILE_EXTENSION,""),
            false,
            {
                AcceptDeclineDialog.show(context, R.string.restore_backup, R.string.restore_backup_question_title, {

                }, {
                    val projectJson = file.readText()
                    val projectObject = Project.fromJson(projectJson)

                    // A parsed project without a farm name counts as unreadable, and the current
                    // project is left untouched.
                    if(projectObject.farmName == null) {
                        ErrorService.displayError(R.string.error_while_parsing_project)
                    } else {
                        ProjectHelper.loadStoredProfileIntoRealmProject(project, projectObject, realm)
                        navigationController.navigateUp()
                    }
                })
            },
            R.drawable.chevron_right_black
        )
    }
}
