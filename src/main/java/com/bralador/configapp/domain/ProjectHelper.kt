/*
 * Reconciles a locally stored Realm project with a synced copy of it. mergeProjectsWithDialogs
 * compares a fixed set of settings field by field. If any differ, it shows a three-column
 * accept/decline dialog listing them; accepting hands off to loadStoredProfileIntoRealmProject,
 * and declining leaves the local project as it is. Each branch ends by calling the caller's
 * mergeEndedAction. Every write to the local project happens inside a transaction on the supplied
 * realm.
 */
package com.bralador.configapp.domain

import android.content.Context
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.ThreeColumnListAcceptDeclineDialog
import com.bralador.configapp.domain.models.ButtonConfiguration
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.toAirwashReactionString
import com.bralador.configapp.toOnOffString
import io.realm.Realm

object ProjectHelper {
    /**
     * When a conflict dialog is shown, mergeEndedAction runs only from the dialog's accept or
     * decline handler, not before this returns, so follow-up work belongs in that callback.
     */
    fun mergeProjectsWithDialogs(
        context: Context,
        realm: Realm,
        localProject: Project,
        syncedProject: Project,
        mergeEndedAction: () -> Unit,
    ) {
        // Shorthand for string resources, used for the dialog title and the enum display names.
        fun s(resId: Int) = context.getString(resId)

        // The three lists are parallel columns whose first element is a header. Every conflict
        // branch below appends to all three together, so row i lines up across them.
        val conflictingAttributes = mutableListOf<String>(context.getString(R.string.item))
        val localValues = mutableListOf<String>(context.getString(R.string.current))
        val sharedValues = mutableListOf<String>(context.getString(R.string.shared))

        // Set by any branch that finds a mismatch; it decides between showing the dialog and
        // merging without asking.
        var differingSettingsFound = false

        if (localProject.configurationType != syncedProject.configurationType) {
            conflictingAttributes.add(context.getString(R.string.size))
            localValues.add(localProject.configurationType.toString())
            sharedValues.add(syncedProject.configurationType.toString())
            differingSettingsFound = true
        }

        if (localProject.logicalNetworkSchema != syncedProject.logicalNetworkSchema) {
            conflictingAttributes.add(context.getString(R.string.size))
            // Both sides are shown divided by 1000 rather than as the stored value, while the
            // comparison above uses the stored values.
            localValues.add((localProject.logicalNetworkSchema/1000).toString())
            sharedValues.add((syncedProject.logicalNetworkSchema/1000).toString())
            differingSettingsFound = true
        }

        if (localProject.nrMilkingPlaces != syncedProject.nrMilkingPlaces) {
            conflictingAttributes.add(context.getString(R.string.size))
            localValues.add(localProject.nrMilkingPlaces.toString())
            sharedValues.add(syncedProject.nrMilkingPlaces.toString())
            differingSettingsFound = true
        }

        if (localProject.automationPlate != syncedProject.automationPlate) {
            conflictingAttributes.add(context.getString(R.string.size))
            localValues.add(localProject.automationPlate.description)
            sharedValues.add(syncedProject.automationPlate.description)
            differingSettingsFound = true
        }

        if (localProject.clusterInitialPosition != syncedProject.clusterInitialPosition) {
            conflictingAttributes.add(context.getString(R.string.cluster_initial_position))
            localValues.add(s(localProject.clusterInitialPositionEnum.nameResId))
            sharedValues.add(s(syncedProject.clusterInitialPositionEnum.nameResId))
            differingSettingsFound = true
        }

        // Compared by the relay box's BLE address through safe calls, so two projects without a
        // relay box count as equal, while a missing box or address on one side is shown as "-".
        if (localProject.relayBox?.bleAddress != syncedProject.relayBox?.bleAddress) {
            conflictingAttributes.add(context.getString(R.string.relay_box))
            localValues.add(localProject.relayBox?.bleAddress ?: "-")
            sharedValues.add(syncedProject.relayBox?.bleAddress ?: "-")
            differingSettingsFound = true
        }

        if (localProject.enableCS != syncedProject.enableCS) {
            conflictingAttributes.add(context.getString(R.string.disable_enable_cs))
            localValues.add(localProject.enableCS.toOnOffString(context))
            sharedValues.add(syncedProject.enableCS.toOnOffString(context))
            differingSettingsFound = true
        }

        if (localProject.airwashOption != syncedProject.airwashOption) {
            conflictingAttributes.add(context.getString(R.string.airwash_enable))
            localValues.add(localProject.airwashOption.toOnOffString(context))
            sharedValues.add(syncedProject.airwashOption.toOnOffString(context))
            differingSettingsFound = true
        }

        if (localProject.airwashReaction != syncedProject.airwashReaction) {
            conflictingAttributes.add(context.getString(R.string.airwash_enable))
            localValues.add(localProject.airwashReaction.toAirwashReactionString(context))
            sharedValues.add(syncedProject.airwashReaction.toAirwashReactionString(context))
            differingSettingsFound = true
        }

        if (localProject.batchSize != syncedProject.batchSize) {
            conflictingAttributes.add(context.getString(R.string.batch_size))
            // A null batch size is rendered as "-", so null against a set value still produces a
            // row.
            localValues.add(localProject.batchSize?.toString() ?: "-")
            sharedValues.add(syncedProject.batchSize?.toString() ?: "-")
            differingSettingsFound = true
        }

        if (localProject.batchDelay != syncedProject.batchDelay) {
            conflictingAttributes.add(context.getString(R.string.delay_between_batches))
            localValues.add(localProject.batchDelay?.toString() ?: "-")
            sharedValues.add(syncedProject.batchDelay?.toString() ?: "-")
            differingSettingsFound = true
        }

        if (localProject.leftBtn != syncedProject.leftBtn) {
            conflictingAttributes.add(context.getString(R.string.left_button))
            // The stored button value is mapped through ButtonConfiguration.getByValue, so the
            // dialog shows that result's string form rather than the raw value.
            localValues.add(ButtonConfiguration.getByValue(localProject.leftBtn).toString())
            sharedValues.add(ButtonConfiguration.getByValue(syncedProject.leftBtn).toString())
            differingSettingsFound = true
        }

        if (localProject.middleBtn != syncedProject.middleBtn) {
            conflictingAttributes.add(context.getString(R.string.middle_button))
            localValues.add(ButtonConfiguration.getByValue(localProject.middleBtn).toString())
            sharedValues.add(ButtonConfiguration.getByValue(syncedProject.middleBtn).toString())
            differingSettingsFound = true
        }

        if (localProject.rightBtn != syncedProject.rightBtn) {
            conflictingAttributes.add(context.getString(R.string.right_button))
            localValues.add(ButtonConfiguration.getByValue(localProject.rightBtn).toString())
            sharedValues.add(ButtonConfiguration.getByValue(syncedProject.rightBtn).toString())
            differingSettingsFound = true
        }

        if (differingSettingsFound) {
            ThreeColumnListAcceptDeclineDialog.show(
                context,
                s(R.string.Syncing_projects_merge_conflict),
                conflictingAttributes,
                localValues,
                sharedValues,
                {
                    // Accepting takes the shared side: the place count is resized if needed, then
                    // settings and serialized data are copied from the synced project before the
                    // end is signalled.
                    loadStoredProfileIntoRealmProject(localProject, syncedProject, realm)
                    mergeEndedAction()
                },
                {
                    // Declining writes nothing, so the local project keeps all its current
                    // settings.
                    mergeEndedAction()
                })
        } else {
            // None of the listed settings differ here, so only the serialized data is imported and
            // loadProjectSettings is not called.
            realm.executeTransaction {
                localProject.importSerializedDataFromProject(syncedProject)
            }
            mergeEndedAction()
        }
    }

    /**
     * Overwrites the local project with the synced one. For example, local has 8 milking places
     * and synced has 12, so placesDifference is 4: the count is set to 12 in its own transaction,
     * resizeProjectData gets 4, and only then are settings and data loaded. Going from 12 to 8
     * gives -4 and takes the same path.
     */
    fun loadStoredProfileIntoRealmProject(localProject: Project, syncedProject: Project, realm: Realm) {
        val placesDifference = syncedProject.nrMilkingPlaces - localProject.nrMilkingPlaces

        if (placesDifference != 0) {
            // resizeProjectData works from the new count, as the form calls it.
            realm.executeTransaction {
                localProject.nrMilkingPlaces = syncedProject.nrMilkingPlaces
            }
            // Called outside any transaction here, after the new count has been committed.
            DevicesHelper.resizeProjectData(localProject, realm, placesDifference)
        }

        // Settings and serialized data are copied in one transaction, so both are applied together
        // or, if the block throws, neither is.
        realm.executeTransaction {
            localProject.loadProjectSettings(syncedProject)
            localProject.importSerializedDataFromProject(syncedProject)
        }
    }
}
