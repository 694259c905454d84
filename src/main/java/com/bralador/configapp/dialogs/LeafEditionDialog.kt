/*
 * Shows a dialog that fills six text fields from a Leaf and, on accept, copies the non-empty
 * entries back onto it. A Realm instance is opened in onStart and closed in onStop. The accept
 * handler uses that Realm only when the leaf is managed, because changes to a managed Realm object
 * must happen inside a write transaction. An unmanaged leaf is written directly.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig
import com.bralador.configapp.views.CustomEditTextView

import io.realm.Realm

/**
 * The leaf's description becomes the dialog title, and the single bottom button carries the id
 * R.id.dialog_leaf_edition_accept that onCreate attaches the save handler to.
 */
class LeafEditionDialog(context : Context, val leaf : Leaf): CustomDialog(context, CustomDialogConfig(
    mainView = LayoutInflater.from(context).inflate(R.layout.dialog_leaf_edition, null),
    title = leaf.description,
    closeIcon = context.getDrawable(R.drawable.close),
    bottomButtons = listOf(
        ButtonConfig(
            context.getDrawable(R.drawable.ic_check),
            ContextCompat.getColor(context, R.color.white),
            context.getString(R.string.fragment_validation_button),
            CustomButtonBackground.BLUE,
            R.id.dialog_leaf_edition_accept
        )
    )

)) {

    /**
     * Set in onStart and released in onStop, so it is only expected to be open while the dialog is
     * started.
     */
    var realm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null leaf fields show as empty text, and saveDialogDataToLeaf skips empty input, so such
        // fields stay null unless the user types a value.
        findViewById<CustomEditTextView>(R.id.dialogProductCode).setText(leaf.productCode ?: "")
        findViewById<CustomEditTextView>(R.id.dialogProductionCode).setText(leaf.productionCode ?: "")
        findViewById<CustomEditTextView>(R.id.dialogProductVersion).setText(leaf.productVersion ?: "")
        findViewById<CustomEditTextView>(R.id.dialogSoftwareVersion).setText(leaf.softwareVersion ?: "")
        findViewById<CustomEditTextView>(R.id.dialogSoftwareProdctionCode).setText(leaf.softwareProductionCode ?: "")
        findViewById<CustomEditTextView>(R.id.dialogLeafEdition).setText(leaf.bleAddress ?: "")

        findViewById<View>(R.id.dialog_leaf_edition_accept).setOnClickListener {
            // A managed leaf is changed inside a transaction on the dialog's Realm. An unmanaged
            // one is modified in place with no Realm involved.
            if (leaf.isManaged) {
                realm?.executeTransaction {
                    saveDialogDataToLeaf()
                }
            } else {
                saveDialogDataToLeaf()
            }
            // Dismissal follows the write in both branches, so the dialog closes only after the
            // leaf has been updated.
            dismiss()
        }
    }

    /**
     * Each field is written only when its text is non-empty, so an emptied box keeps the leaf's
     * previous value instead of blanking it. For example, clearing the product code box leaves
     * productCode unchanged.
     */
    fun saveDialogDataToLeaf() {
        findViewById<CustomEditTextView>(R.id.dialogProductCode).getText().let {
            if (it.isNotEmpty()) {
                leaf.productCode = it.toString()
            }
        }
        findViewById<CustomEditTextView>(R.id.dialogProductionCode).getText().let {
            if (it.isNotEmpty()) {
                leaf.productionCode = it.toString()
            }
        }
        findViewById<CustomEditTextView>(R.id.dialogProductVersion).getText().let {
            if (it.isNotEmpty()) {
                leaf.productVersion = it.toString()
            }
        }
        findViewById<CustomEditTextView>(R.id.dialogSoftwareVersion).getText().let {
            if (it.isNotEmpty()) {
                leaf.softwareVersion = it.toString()
            }
        }
        findViewById<CustomEditTextView>(R.id.dialogSoftwareProdctionCode ).getText().let {
            if (it.isNotEmpty()) {
                leaf.softwareProductionCode = it.toString()
            }
        }
        findViewById<CustomEditTextView>(R.id.dialogLeafEdition).getText().let {
            if (it.isNotEmpty()) {
                leaf.bleAddress = it.toString()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        realm = Realm.getDefaultInstance()
    }

    override fun onStop() {
        super.onStop()
        // Only an open instance is closed, so a repeated onStop does not close it twice; the next
        // onStart fetches a fresh instance.
        if (realm?.isClosed == false) {
            realm?.close()
        }
    }

}
