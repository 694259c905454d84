/*
 * Keeps one farm configuration as a Realm record, with its settings, milking parameters and the
 * devices that point back to it through inverse links. A backup leaves as JSON: serialize takes
 * detached copies of the project and its connected leafs and SCBs, and clears their back
 * references. The project is restored with fromJson, and importSerializedDataFromProject then
 * copies the saved device data onto the live devices. Milking parameters are exchanged with a
 * ThorApplicationParametersWrapper in both directions. Methods that change a managed project need
 * an open write transaction; only updateProjectMilkingParametersToParams and importBMLfileDevices
 * open one themselves.
 */
package com.bralador.configapp.domain.models.database

import android.app.Activity
import android.util.Log

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.bml.parseProjectFromBml
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.ClusterInitialPosition
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.FarmConfigurationType
import com.bralador.configapp.resString
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.utils.ListItem
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.Ignore
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

import java.io.File
import java.io.FileWriter

open class Project : RealmObject, Model, ListItem {
    companion object {
        /**
         * Builds an unmanaged Project from backup JSON; the date pattern only affects Date-typed
         * fields, and serializedLeafs and serializedSCBs are filled only if the JSON carries them.
         */
        fun fromJson(json: String): Project =
            GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create().fromJson(json, Project::class.java)

        /**
         * Passed as the file name prefix by saveProjectBackup when isAutoBackup is true; manual
         * backups pass an empty prefix.
         */
        val AUTO_BACKUP_TEXT_PREFIX = "auto"
    }
    /**
     * Assigned by takeId in the no-argument constructor, so every new Project has an id before it
     * is stored.
     */
    @PrimaryKey
    var id: Long = 0

    var enableCS: Boolean = false

    /**
     * Written once, in the no-argument constructor; lastUpdateTime starts with the same value.
     */
    var creationTime: Long = 0
        private set

    /**
     * A managed, valid project is replaced by the detached copy from serialize, so the JSON holds
     * device snapshots. An unmanaged project is written as it is.
     */
    fun toJson(realm: Realm): String {
        val prjToSerialize =
            if (this.isManaged && this.isValid)
                this.serialize(realm)
            else this
        // Drops the device links of every configuration error so those devices are left out of the
        // JSON; on an unmanaged project this changes the project's own error objects.
        prjToSerialize.configurationErrors.forEach { error ->
            error.leaf = null
            error.scb = null
        }
        return Gson().toJson(prjToSerialize)
    }

    var lastUpdateTime: Long = 0

    var isFirstCreationFromBML = false

    var notes: String = ""
    /**
     * List title, same as toString()
     */
    override fun getTitle(): String {
        return toString()
    }

    override fun getIconResId(): Int {
        return R.drawable.path_188
    }

    override fun getLabel(): String {
        // The label is the name of the derived configuration type, so it is either Parlour or
        // Rotary.
        return configurationType.toString()
    }

    var farmName: String? = null

    var configurationTypeNameId: Int = 0

    /**
     * Only the Parlour name id maps to Parlour; any other value, including the default 0, yields
     * Rotary.
     */
    val configurationType: FarmConfigurationType get() {
        return if (configurationTypeNameId == FarmConfigurationType.Parlour.nameId)
            FarmConfigurationType.Parlour
        else
            FarmConfigurationType.Rotary
    }

    override fun toString(): String {
        // Falls back to the localized unknown text when farmName is null; getTitle uses the same
        // value.
        return this.farmName ?: MaToolApplication.getString(R.string.unknown)
    }

    override fun setModelId(id: Long) {
        this.id = id
    }

    var logicalNetworkSchema: Int = 0

    var parlourNumber =  0

    var usesRealayBox = false

    var relayBox: SCB? = null

    var isRootProjectInCooperation = false

    /**
     * The setter accepts only 0 or 1; any other number, and also null, throws. The initial null
     * bypasses the setter.
     */
    var cooperationRole: Int? = null
        set(value){
            if(value != 0 && value != 1)
                throw IllegalArgumentException("Cooperation might be only used for IOM or BM devices")
            field = value
        }

    var nrMilkingPlaces = 0

    var automationPlateProductCode: String? = null

    /**
     * A stored milking parameter with the cluster position key takes precedence over the backing
     * field. The setter clamps the value into 0..2, so 5 becomes 2 and -1 becomes 0. It then
     * updates that parameter if one exists, but never adds one.
     */
    var clusterInitialPosition = 0
        get() = milkingParameters?.find { it.key == ClusterInitialPosition.PARAMETER_KEY }?.value ?: field
        set(value) {
            field = value.coerceIn(0, 2)
            val rPair = milkingParameters?.find { it.key == ClusterInitialPosition.PARAMETER_KEY }
            rPair?.apply { this.value = field }
        }

    val clusterInitialPositionEnum get() = ClusterInitialPosition.getByValue(clusterInitialPosition)




    /**
     * Drops every parameter whose key contains '&'; the full list stays in milkingParameters.
     */
    val configurationMilkingParameters get() = milkingParameters?.filter { !it.key.contains("&") }

    @LinkingObjects("project")
    val parlours: RealmResults<Parlour>? = null

    @LinkingObjects("project")
    val scbs: RealmResults<SCB>? = null

    // realm ignored serialization parameters
    @Ignore
    var serializedLeafs: MutableList<Leaf>? = null

    @Ignore
    var serializedSCBs: MutableList<SCB>? = null

    /**
     * Returns a detached copy that holds snapshots of the connected devices. The relay box and
     * every back reference are nulled, and SCBs flagged as relay boxes are skipped.
     */
    fun serialize(realm: Realm): Project {
        val toSerialize = realm.copyFromRealm(this)
        toSerialize.relayBox = null

        // serializedLeafs is always non-null afterwards; serializedSCBs is created only when at
        // least one connected, non-relay SCB exists.
        if(toSerialize.serializedLeafs == null)
            toSerialize.serializedLeafs = mutableListOf()
        // Reads the leafs of this managed project, because the inverse links of the detached copy
        // are not populated.
        leafs?.filter { it.connected == true }?.forEach {
            val leaf = realm.copyFromRealm(it)
            leaf.milkingPlace = null
            leaf.project = null
            leaf.instances.forEach { instance -> instance.network?.project = null  }
            leaf.scb = null
            toSerialize.serializedLeafs!!.add(leaf)
        }

        scbs?.filter { it.connected == true }?.forEach {
            if(it.relayBox != true) {
                if (toSerialize.serializedSCBs == null)
                    toSerialize.serializedSCBs = mutableListOf()
                val scb = realm.copyFromRealm(it)
                scb.project = null // don't serialize parent project
                scb.parlour?.project = null
                scb.parlour?.logicalNetwork?.project = null
                if (scb.serializedLogicalNetworkIds == null)
                    scb.serializedLogicalNetworkIds = mutableListOf()
                // Network ids come from the managed SCB's milking places, which the copy cannot
                // reach. Import uses them to link milking places and leafs to that SCB again.
                it.milkingPlaces?.forEach { mp ->
                    mp.network?.networkId?.let { id ->
                        scb.serializedLogicalNetworkIds!!.add(id)
                    }
                }

                toSerialize.serializedSCBs!!.add(scb)
            }
        }

        return toSerialize
    }

    /**
     * Both loops write to managed devices, so a managed project needs an open write transaction
     * here. Serialized devices that match no live device are ignored.
     */
    fun importSerializedDataFromProject(project: Project) {
        project.serializedLeafs?.forEach { lf ->
            leafs?.find { existingLeaf ->
                val savedLfInstance = existingLeaf.instances.firstOrNull()
                val currentLfInstance = lf.instances.firstOrNull()
                val savedInstanceNetworkId = savedLfInstance?.network?.networkId
                val currentInstanceNetworkId = currentLfInstance?.network?.networkId
                (savedLfInstance?.instanceId == currentLfInstance?.instanceId && savedInstanceNetworkId == currentInstanceNetworkId)
            }?.importDataFromAnotherLeaf(lf)
        }
        project.serializedSCBs?.forEachIndexed { index, scb ->
            scbs?.find {
                // A saved SCB without a number is matched by its position in the list, so the
                // third entry (index 2) pairs with live SCB number 2; live SCBs without a number
                // never match.
                it.number != null && it.number == (scb.number ?: index)
            }?.apply {
                this.importDataFromAnotherSCB(scb) // import data from the saved object
                scb.serializedLogicalNetworkIds?.forEach { id -> // link both MP and Leafs with scb object
                    this@Project.milkingPlaces?.filter { it.network?.networkId == id }?.forEach { mp -> mp.scb = this }
                    this@Project.leafs?.filter { it.instances.firstOrNull()?.network?.networkId == id }
                        ?.forEach { leaf -> leaf.scb = this }
                }
            }
        }
    }

    /**
     * Along with the button codes, compared by hasProjectSameSettings; loadProjectSettings copies
     * the buttons but not this code.
     */
    var threeTeatsRemindCode: Int? = null

    var airwashOption: Boolean = false

    var airwashReaction: Boolean = false

    var batchSize: Int? = null

    var batchDelay: Int? = null

    var automaticValidation: Boolean = false

    var manualValidation: Boolean = false

    var animalIdentification: Boolean = false

    var leftBtn: Int = 0
    var middleBtn: Int = 0
    var rightBtn: Int = 0



    @Required
    var parlourStateChangeMpNumbers: RealmList<Int> = RealmList()

    var configurationErrors = RealmList<ConfigurationError>()

    var skippedLeafs = RealmList<Leaf>()

    var skippedSCBs = RealmList<SCB>()
    /**
     * Null means that no parameters were ever stored; clusterInitialPosition then falls back to
     * its backing field, and updateMilkingParametersToProjectParams sends only that value.
     */
    var milkingParameters: RealmList<RealmPair>? = null

    var replacedDevicesLinBuses = RealmList<CongifuredLinBus>()

    /**
     * Sets the defaults for a new project: Rotary type, schema 1000, parlour 1 and the retracted
     * cluster position.
     */
    constructor() : super() {
        this.id = takeId(this)
        this.logicalNetworkSchema = 1000
        parlourNumber = 1
        // milkingParameters is still null at this point, so the setter only stores the clamped
        // ordinal.
        clusterInitialPosition = ClusterInitialPosition.RETRACTED.ordinal
        enableCS = true
        airwashOption = true
        airwashReaction = true
        skippedLeafs = RealmList()
        skippedSCBs = RealmList()
        configurationErrors = RealmList()
        isRootProjectInCooperation = true
        configurationTypeNameId = FarmConfigurationType.Rotary.nameId
        replacedDevicesLinBuses = RealmList()
        // A freshly built object has no inverse links, so this evaluates to 0.
        nrMilkingPlaces = milkingPlaces?.size ?: 0
        parlourStateChangeMpNumbers = RealmList<Int>()
        notes = ""
        creationTime = System.currentTimeMillis()
        lastUpdateTime = creationTime
        Log.d("MilkingPlaces","no "+ parlourStateChangeMpNumbers.size)
    }

    /**
     * Runs all the defaults of the no-argument constructor first, then records the product code.
     */
    constructor(automationPlateProductCode: String): this() {
        this.automationPlateProductCode = automationPlateProductCode
    }

    /**
     * Fill project milking parameters to App parameters wrapper
     */
    fun updateMilkingParametersToProjectParams(params: ThorApplicationParametersWrapper) {
        // Without stored parameters only the cluster position is sent. Otherwise every pair is
        // sent as it is, including keys that contain '&'.
        if (milkingParameters == null) {
            params.setParameter(
                ClusterInitialPosition.PARAMETER_KEY,
                clusterInitialPosition
            )
        }
        milkingParameters?.forEach { params.setParameter(it.key, it.value) }
    }

    /**
     * Get all iom devices of project
     */
    fun getIOMdevices() = leafs?.filter { it.role == 0 } ?: listOf()


    /**
     * Get all bm devices of project
     */
    fun getBMdevices() = leafs?.filter { it.role == 1 } ?: listOf()

    /**
     * Get all ccm devices of project
     */
    fun getCCMdevices() = scbs?: listOf()


    @LinkingObjects("project")
    val networks: RealmResults<LogicalNetwork>? = null

    @LinkingObjects("project")
    val leafs: RealmResults<Leaf>? = null

    @LinkingObjects("project")
    val milkingPlaces: RealmResults<MilkingPlace>? = null

    /**
     * Replace project milking parameters with the parameters from the wrapper
     */
    fun updateProjectMilkingParametersToParams(
        realm: Realm,
        params: ThorApplicationParametersWrapper
    ){
        // A transaction is opened only for a managed, valid project; an unmanaged one is edited
        // directly.
        val isValidProject = this.isManaged && this.isValid

        if(isValidProject)
            realm.beginTransaction()

        lastUpdateTime = System.currentTimeMillis()

        if (milkingParameters == null) {
            milkingParameters = RealmList()
        }
        // The list is rebuilt from scratch: first each wrapper parameter in iteration order, then
        // the marked parameters.
        milkingParameters!!.clear()

        for (parameter in params) {
            if(ClusterInitialPosition.PARAMETER_KEY == parameter.name()){
                // The list was just cleared, so the setter only stores the clamped value in the
                // backing field. The getter then returns the raw value of the pair added on the
                // next line.
                this.clusterInitialPosition = parameter.value()
            }
            milkingParameters!!.add(RealmPair(parameter.name(), parameter.value()))
        }
        val marked = params.markedParameters
        for ((key, value) in marked) {
            milkingParameters!!.add(RealmPair(key, value))
        }

        if(isValidProject)
            realm.commitTransaction()
    }

    val automationPlate: AutomationPanel get() = AutomationPanel.getByString(this.automationPlateProductCode)

    fun getBMconfigurationProgres(): Float {
        return getProgress(DeviceType.BM)
    }

    fun getCCMconfigurationProgres(): Float {
        return getProgress(DeviceType.CCM)
    }

    fun getIOMconfigurationProgres(): Float {
        return getProgress(DeviceType.IOM)
    }

    /**
     * Divides the number of connected devices by noDevice. For example, 3 connected IOM leafs out
     * of 4 gives 0.75. A missing relation gives 0 connected over a default of 1, so 0. If the
     * relation exists but has no devices of that role, the result is 0f/0, which is NaN.
     */
    fun getProgress(deviceType: DeviceType, noDevice: Int = getNoDevices(deviceType)): Float {
        return when(deviceType) {
            // The inner return skips the division, so the relay box progress is always exactly 0
            // or 1 whatever noDevice is.
            DeviceType.RelayBox -> return if (relayBox?.connected == true) 1f else 0f
            DeviceType.CCM -> {
                scbs?.count { it.connected == true }?.toFloat() ?: 0f
            }
            DeviceType.IOM -> {
                leafs?.count { it.connected == true && it.role == 0}?.toFloat() ?: 0f
            }
            DeviceType.BM -> {
                leafs?.count { it.connected == true && it.role == 1}?.toFloat() ?: 0f
            }
        }/noDevice
    }


    /**
     * Counts the devices each progress value is measured against: IOM leafs are role 0 and BM
     * leafs are role 1. A missing relation counts as 1, and the relay box counts as 0 or 1
     * depending on whether it is set.
     */
    fun getNoDevices(deviceType: DeviceType): Int {
        return when(deviceType) {
            DeviceType.RelayBox -> return if (relayBox == null) 0 else 1
            DeviceType.CCM -> {
                scbs?.size ?: 1
            }
            DeviceType.IOM -> {
                leafs?.count { it.role == 0} ?: 1
            }
            DeviceType.BM -> {
                leafs?.count { it.role == 1} ?: 1
            }
        }
    }

    /**
     * @param prjToCompare Project to compare
     *
     * @return True if current project has same BML settings as project to compare
     */
    fun hasProjectSameBmlSettings(prjToCompare: Project) = this.configurationType == prjToCompare.configurationType
    && this.logicalNetworkSchema == prjToCompare.logicalNetworkSchema
            && this.parlourNumber == prjToCompare.parlourNumber
            && this.nrMilkingPlaces == prjToCompare.nrMilkingPlaces
            && this.usesRealayBox == prjToCompare.usesRealayBox
            && this.relayBox?.bleAddress == prjToCompare.relayBox?.bleAddress

    /**
     * @param prjToCompare Project to compare
     *
     * @return True if current project has only different mp settings changed in BML, if other BML confs not changed
     */
    fun onlyMPSettingsHasChangedInBML(prjToCompare: Project) = !this.hasProjectSameBmlSettings(prjToCompare)
            && this.configurationType == prjToCompare.configurationType
            && this.logicalNetworkSchema == prjToCompare.logicalNetworkSchema
            && this.parlourNumber == prjToCompare.parlourNumber
            && this.usesRealayBox == prjToCompare.usesRealayBox
            && this.relayBox?.bleAddress == prjToCompare.relayBox?.bleAddress

    /**
     * @param prjToCompare Project to compare
     *
     * @return True if current project has the same settings as project to compare
     */
    fun hasProjectSameSettings(prjToCompare: Project) = this.configurationType == prjToCompare.configurationType
            && this.logicalNetworkSchema == prjToCompare.logicalNetworkSchema
            && this.parlourNumber == prjToCompare.parlourNumber
            && this.nrMilkingPlaces == prjToCompare.nrMilkingPlaces
            && this.automationPlate == prjToCompare.automationPlate
            && this.clusterInitialPosition == prjToCompare.clusterInitialPosition
            && this.usesRealayBox == prjToCompare.usesRealayBox
            && this.relayBox?.bleAddress == prjToCompare.relayBox?.bleAddress
            && this.enableCS == prjToCompare.enableCS
            && this.airwashOption == prjToCompare.airwashOption
            && this.airwashReaction == prjToCompare.airwashReaction
            && this.batchSize == prjToCompare.batchSize
            && this.batchDelay == prjToCompare.batchDelay
            && this.leftBtn == prjToCompare.leftBtn
            && this.middleBtn == prjToCompare.middleBtn
            && this.rightBtn == prjToCompare.rightBtn
            && this.threeTeatsRemindCode == prjToCompare.threeTeatsRemindCode

    /**
     * Copies most of the settings that hasProjectSameSettings compares. Parlour number, milking
     * place count, relay box and threeTeatsRemindCode are not copied.
     */
    fun loadProjectSettings(prjToCompare: Project) {
        configurationTypeNameId = prjToCompare.configurationTypeNameId
        this.logicalNetworkSchema = prjToCompare.logicalNetworkSchema
        this.automationPlateProductCode = prjToCompare.automationPlateProductCode
        // Reads the other project's getter, so its stored parameter wins; the setter then clamps
        // and updates this project's own parameter if it exists.
        this.clusterInitialPosition = prjToCompare.clusterInitialPosition
        this.enableCS = prjToCompare.enableCS
        this.airwashOption = prjToCompare.airwashOption
        this.airwashReaction = prjToCompare.airwashReaction
        this.batchSize = prjToCompare.batchSize
        this.batchDelay = prjToCompare.batchDelay
        this.configurationTypeNameId = prjToCompare.configurationTypeNameId
        this.leftBtn = prjToCompare.leftBtn
        this.middleBtn = prjToCompare.middleBtn
        this.rightBtn = prjToCompare.rightBtn
    }

    /**
     * Deletes every object linked to this project; the caller must hold a write transaction, as
     * importBMLfileDevices does.
     */
    fun clearProjectDevices() {
        scbs?.deleteAllFromRealm()
        leafs?.deleteAllFromRealm()
        parlours?.deleteAllFromRealm()
        scbs?.deleteAllFromRealm()
        // Network instances are deleted before the networks, because afterwards they could no
        // longer be reached through them.
        networks?.forEach { it.instances?.deleteAllFromRealm() }
        networks?.deleteAllFromRealm()
        milkingPlaces?.deleteAllFromRealm()
    }

    /**
     * Clears and re-imports inside one transaction; a null parse result cancels it, which also
     * undoes the deletions. The callback reports success or failure.
     */
    fun importBMLfileDevices(realm: Realm, bmlFile: File, finishedAction: (Boolean) -> Unit) {
        realm.beginTransaction()
        clearProjectDevices()
        parseProjectFromBml(bmlFile, { this }, realm, false, { project ->
            if(project == null) {
                realm.cancelTransaction()
                finishedAction(false)
            } else {
                realm.commitTransaction()
                finishedAction(true)
            }
        })
    }

    /**
     * Builds the JSON with the Realm this object belongs to and writes it into the new backup
     * file. The writer is closed even if writing fails, and a write exception then propagates
     * before any dialog is shown.
     */
    fun saveProjectBackup(activity: Activity, isAutoBackup: Boolean = false) {
        val outputFile = DomainFileHelper.createFarmProfileBackupFile(
            activity,
            this,
            backupPrefix = if (isAutoBackup) AUTO_BACKUP_TEXT_PREFIX else ""
        )
            ?.also {
                val json = toJson(realm)
                val fw = FileWriter(it)
                try {
                    fw.write(json)
                    fw.flush()
                } finally {
                    fw.close()
                }
            }
        // A null file means creation failed, so the error is shown instead of the confirmation.
        if(outputFile != null) {
            InformationDialog.show(
                activity,
                R.string.dialog_information_title.resString(),
                R.string.backup_done_msg.resString()
            )
        } else {
            ErrorService.displayError(R.string.file_creation_error)
        }
    }

    /**
     * Collects the BLE addresses of connected leafs, SCBs and the relay box, in that order. The
     * set removes duplicates and keeps the order in which addresses were first added.
     */
    fun getListOfAllConfiguredAddresses(): List<String> {
        val addrs = mutableSetOf<String>()
        leafs?.filter { it.connected == true }?.mapNotNull { it.bleAddress }?.also { addrs.addAll(it) }
        scbs?.filter { it.connected == true }?.mapNotNull { it.bleAddress }?.also { addrs.addAll(it) }
        relayBox?.also { if (it.connected == true) it.bleAddress?.also { addrs.add(it) } }
        return addrs.toList()
    }
}
