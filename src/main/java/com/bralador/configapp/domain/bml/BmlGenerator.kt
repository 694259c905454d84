/*
 * Converts between a Project stored in Realm and the BML device configuration format. generateBml
 * reads a project, builds a ThorConfiguration from its parlours, its connected SCBs with their
 * leaf nodes and milking places, and its relay box. It can then check the configuration with
 * validateBml, and it hands the result to saveBml, which writes a text dump and a binary BML file.
 * bmlToString turns a BML file back into an indented text tree. parseProjectFromBml and
 * parseAndSaveProject run a file through ConfiguratorBMLParser and report the resulting Project
 * through a callback. Parlours must be added before SCBs and the relay box, because both look up
 * their parlour in conf.parlours by number.
 */
package com.bralador.configapp.domain.bml

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bralador.bml.BmlLexer
import com.bralador.bml.BmlNode
import com.bralador.bml.BmlParser
import com.bralador.bml.BmlWriter
import com.bralador.bml.datatypes.DataStoreBase
import com.bralador.bml.generated.BmlTag
import com.bralador.configapp.R
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.takeId
import com.bralador.configapp.utils.ErrorService
import com.bralador.javacomm.bml.exception.ThorBmlException
import com.bralador.javacomm.bml.model.ThorConfiguration
import com.bralador.javacomm.bml.model.ThorConnectionBox
import com.bralador.javacomm.bml.model.ThorHardwareDevice
import com.bralador.javacomm.bml.model.ThorLeafNode
import com.bralador.javacomm.bt.BleAddress
import io.realm.Realm
import io.realm.kotlin.where
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.PrintWriter

/**
 * Request code passed to requestPermissions when write access is missing, so the activity's
 * permission-result callback can tell which request it is receiving.
 */
const val WRITE_PERMISSION_REQUEST = 1

/**
 * Renders a BML file as an indented, human-readable tree of tags and data stores.
 */
fun bmlToString(bmlFile: File): StringBuilder {
    val name = StringBuilder()
    val fileInputStream = FileInputStream(bmlFile)

    // Starts at -1 so top-level nodes get no tabs. walk raises it to 0 before a first-level child,
    // which then gets one tab because 0..0 holds one element. A node two levels down sees 1 and
    // gets two tabs.
    var tabCounter = -1 // tab is used as indentation

    fun parseNodeItem(node: BmlNode) {
        name.append("\n")
        // The range 0..tabCounter is inclusive, so the number of tabs written is tabCounter + 1.
        if (tabCounter >= 0) {
            for (tab in 0..tabCounter) {
                name.append("\t")
            }
        }
        name.append(node.tagId.name)

        // Each data store goes on its own line, at the same indentation as its tag, in the form
        // "name: value".
        node.dataStoreList.forEach { dataStore ->
            name.append("\n")
            if (tabCounter >= 0) {
                for (tab in 0..tabCounter) {
                    name.append("\t")
                }
            }
            name.append(dataStore.name()).append(": ").append(dataStore.valueAsString())
        }
    }

    // Depth-first pre-order: a node is printed before its children. The counter is raised around
    // each recursive call and lowered afterwards, so siblings share one indentation level.
    fun walk(node: BmlNode) {
        parseNodeItem(node)
        node.childList.forEach {
            tabCounter++
            walk(it) //recursive call
            tabCounter--
        }
    }

    // The stream is closed in finally even when lexing or parsing throws; the exception still
    // reaches the caller.
    try {
        val parser = BmlParser(BmlLexer(fileInputStream))
        // A null node list leaves the builder empty instead of failing.
        parser.nodeList?.asList()?.forEach { node ->
            walk(node)
        }
    } finally {
        fileInputStream.close()
    }

    return name
}
/**
 * Returns the built configuration and the written BML file. If write permission is missing, it
 * only requests it and returns both as null, so the caller has to call again once permission is
 * granted. When validate is true, a rule violation throws ThorBmlException before any file is
 * written.
 */
fun generateBml(
    projectId: Long,
    activity: Activity,
    validate: Boolean = true,
    targetFile: File? = null
): BmlFileSaveResult {
    val realm = Realm.getDefaultInstance()

    // findFirst yields null for an unknown id, and the later project!! then throws.
    val project = realm.where<Project>()
        .equalTo("id", projectId)
        .findFirst()

    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            WRITE_PERMISSION_REQUEST
        )
        // The Realm instance is closed on both branches before returning.
        realm.close()
        return BmlFileSaveResult(null, null)

    } else {
        /** Creates a Thor configuration */
        val conf = ThorConfiguration()

        /** Add parlour to ThorConfiguration */
        project!!.parlours?.let { parlours ->
            for (parlour in parlours) {
                // Each parlour is registered with its uuid, number, network id, SCB count and
                // milking place count. The number is the key SCBs and the relay box match on
                // later.
                conf.addParlour(
                    parlour.uuid,
                    parlour.parlourNumber!!,
                    parlour.logicalNetwork!!.networkId!!,
                    parlour.scb!!.size,
                    parlour.countMilkingPlaces()
                )
            }
        }

        /** Add SCB to ThorConfiguration */
        project.scbs?.let { scbs ->
            for (i in scbs.indices) {
                val scb = scbs[i]

                // Only SCBs flagged connected enter the configuration; a null flag counts as not
                // connected.
                if (scb.connected == true) {
                    val connectionBox =
                        ThorConnectionBox(
                            scb.uuid,
                            scb.name?.replace(" ", "_")
                        )

                    connectionBox.productionCode = scb.productionCode
                    connectionBox.productCode = scb.productCode
                    // A missing product version is written as "0".
                    connectionBox.productVersion = scb.productVersion ?: "0"
                    connectionBox.setSoftwareVersion(
                        scb.softwareVersion
                    )

                    // Set the BLEAdress of the SCB
                    connectionBox.addr = BleAddress(scb.bleAddress)

                    // Set the Parlour of the SCB
                    val parlour = conf.parlours.first {
                        // The parlour is matched by number, and a null parlourNumber falls back to
                        // 1. If no parlour with that number was added above, first throws
                        // NoSuchElementException.
                        it.nr == (scb.parlour!!.parlourNumber ?: 1)
                    }
                    connectionBox.setParlour(parlour)

                    scb.leafs?.let { leafs ->
                        for (leaf in leafs.filter { it.connected == true && it.scb?.connected == true }) {
                            // The description joins the leaf's string form and its milking place
                            // number, with spaces turned into underscores. For example, "Pulsator"
                            // with place 3 becomes "Pulsator_3".
                            val leafNode = ThorLeafNode(
                                leaf.uuid,
                                leaf.role!!,
                                leaf.linBus!!,
                                leaf.linCo!!,
                                "${leaf.toString()} ${leaf.milkingPlace!!.number}".replace(" ", "_")
                            )
                            leafNode.productionCode = leaf.productionCode
                            leafNode.productCode = leaf.productCode
                            leafNode.productVersion = leaf.productVersion
                            leafNode.setSoftwareVersion(leaf.softwareVersion)
                            // A null leaf BLE address is replaced by an empty string.
                            leafNode.addr = BleAddress(leaf.bleAddress.orEmpty())

                            // The leaf is attached to the box first; its logical network instances
                            // are then added to the same leafNode object.
                            connectionBox.addLeafNode(leafNode)

                            // Add logical network instances
                            leaf.instances.forEach { networkInstance ->
                                leafNode.addLogicalNetwork(
                                    networkInstance.network!!.networkId!!,
                                    networkInstance.instanceId!!,
                                    networkInstance.domain
                                )
                            }
                        }
                    }

                    scb.milkingPlaces?.let { milkingPlaces ->
                        for (milkingPlace in milkingPlaces) {
                            // Registers each milking place of this SCB with its number, row, gang
                            // and logical network id.
                            connectionBox.addMilkingPlace(
                                milkingPlace.number!!,
                                milkingPlace.rowNumber,
                                milkingPlace.gangNumber,
                                milkingPlace.network!!.networkId!!
                            )
                        }
                    }

                    // add scb to configuration
                    conf.addScb(connectionBox)
                }
            }
        }
        /** Add relay box to ThorConfiguration */
        project.relayBox?.let {
            // The relay box is built like an SCB but without leaves or milking places. It is added
            // through addScb, so validation treats it as one more top-level box.
            val connectionBox =
                ThorConnectionBox(
                    it.uuid,
                    it.name?.replace(" ", "_")
                )
            connectionBox.productionCode = it.productionCode
            connectionBox.productCode = it.productCode
            connectionBox.productVersion = it.productVersion ?: "0"
            connectionBox.setSoftwareVersion(it.softwareVersion)
            connectionBox.addr = BleAddress(it.bleAddress)

            // Set the Parlour of the Relay Box
            val parlour = conf.parlours.first {parlour ->
                parlour.nr == (it.parlour!!.parlourNumber ?: 1)
            }
            connectionBox.setParlour(parlour)
            conf.addScb(connectionBox)
        }
        // Realm is closed once every value has been read into the configuration.
        realm.close()

        // validateBml throws on the first broken rule, so nothing reaches saveBml in that case.
        if (validate)  validateBml(conf)
        return BmlFileSaveResult(
            conf,
            saveBml(conf, targetFile)
        )
    }
}

/**
 * Turns the configuration into a BML tree and checks rules in a fixed order. First, production
 * codes and UUIDs must be unique across the top-level boxes. Next, within each box it checks
 * milking place numbers and network ids, then LIN bus and comm ids. Finally, across the leaf nodes
 * of all boxes it checks production codes, uniqueness, role counts and logical network instances.
 * The first failing rule throws ThorBmlException.
 */
private fun validateBml(conf: ThorConfiguration) {


    fun BmlNode.hardwareDevice(): BmlNode? {
        return this.childList.firstOrNull { it.tagId == BmlTag.BML_THOR_HARDWARE_DEVICE }
    }
    // The key is the pair of codes, so two boxes collide only when both codes match. A missing
    // device or store gives null, so boxes lacking codes also collide with each other.
    fun BmlNode.hardwareDeviceProd() : Pair<Long?, Long?> {
        val h = this.hardwareDevice()
        return Pair(
            h?.getDataStore("productionCode")?.uint32,
            h?.getDataStore("productCode")?.uint32
        )
    }
    // compared by content, so equal UUIDs of different devices fall into one group
    fun BmlNode.hardwareDeviceUUID() : List<Int>? {
        val h = this.hardwareDevice()
        return h?.getDataStore("deviceUuid")?.uint8Array?.toList()
    }

    fun DataStoreBase.prodCodeToStr() : String {
        return ThorHardwareDevice.parseProductionCode(this.uint32!!)
    }
    val bmlRepresentation = conf.toBml()
    val scbs = bmlRepresentation.childList
    // groupBy yields fewer keys than items exactly when a key repeats. For example, three SCBs
    // where two share both codes give 2 keys against 3 items.
    val mapProduction = scbs.groupBy { it.hardwareDeviceProd() }
    val mapScbUUID = scbs.groupBy { it.hardwareDeviceUUID() }
    if (mapProduction.size != scbs.size) {
        val out = StringBuilder()
        // The message lists each repeated code pair, then the comma-separated descriptions of the
        // boxes sharing it.
        mapProduction.filter { it.value.size > 1 }
            .forEach { (prod, ccmList) ->
                out.append("\n")
                    .append(if (prod.first != null) ThorHardwareDevice.parseProductionCode(prod.first!!) else "Unknown")
                    .append(' ')
                    .append(prod.second ?: "Unknown")
                out.append("\n- ")
                ccmList.forEachIndexed { index, ccm ->
                    ccm.getDataStore("description")?.let {
                        if (index > 0) out.append(",")
                        out.append(it.string)
                    }
                }
            }
        throw ThorBmlException("Duplicated CCM Production Codes\n$out")
    } else if (mapScbUUID.size != scbs.size) {
        throw ThorBmlException("Duplicated CCM UUID")
    } else {
        // Collects the leaf nodes of every box for the cross-box checks that follow the loop.
        var nodes = arrayListOf<BmlNode>()
        scbs.forEach {scb ->
            val milking = scb.childList.firstOrNull { it.tagId == BmlTag.BML_THOR_LOGICAL_CONFIGURATION_MILKING }
            if (milking != null) {
                val ms = milking.childList?.firstOrNull { it.tagId == BmlTag.BML_THOR_MILKING_PLACE_LIST }
                val milkingPlaces = ms?.childList
                if (milkingPlaces != null) {
                    // Milking places are grouped by number; !! throws NullPointerException if a
                    // place lacks that store.
                    var mpMap = milkingPlaces.groupBy { mp ->
                        mp.getDataStore("milkingPlaceNumber")!!.uint8
                    }
                    // Fewer keys than places means a repeated number, and each repeated number is
                    // listed once, e.g. "2, 5".
                    if (mpMap.size < milkingPlaces.size) {
                        val mpValues = StringBuilder()
                        mpMap.filter { it.value.size > 1 }
                            .forEach {
                                if (!mpValues.isBlank()) mpValues.append(", ")
                                mpValues.append(it.key!!.toInt())
                            }
                        throw ThorBmlException("Duplicated Milking Place Number:\n$mpValues")
                    } else if (mpMap.size > milkingPlaces.size) {
                        throw ThorBmlException("Too many Milking Places")
                    }
                    // The same grouping is reused for logical network ids, so every milking place
                    // in a box needs its own network id.
                    mpMap = milkingPlaces.groupBy { mp ->
                        mp.getDataStore("logicalNetworkId")!!.uint16
                    }
                    if (mpMap.size < milkingPlaces.size) {
                        val mpValues = StringBuilder()
                        mpMap.filter { it.value.size > 1 }
                            .forEach {
                                if (!mpValues.isBlank()) mpValues.append(", ")
                                mpValues.append(it.key!!.toInt())
                            }
                        throw ThorBmlException("Duplicated Logical Network Id for Milking Place:\n$mpValues")
                    }
                }
            }
            val n = scb.childList.firstOrNull { it.tagId == BmlTag.BML_THOR_LEAF_NODE_LIST }
            if (n != null) {
                nodes.addAll(n.childList)
                // Leaves are grouped by LIN bus id. Leaves lacking the LIN address tag or the
                // linBusId store fall into the null key.
                var mapLinBus =
                    n.childList.groupBy {
                        it.childList.firstOrNull { it.tagId == BmlTag.BML_THOR_LIN_ADDRESS }
                            ?.getDataStore("linBusId")?.uint8
                        }

                // Rejects a missing bus id, a negative one, or more than six leaves on one bus.
                // For example, seven leaves on bus 2 give "Too many leafs on one linBus 2".
                mapLinBus.forEach { (linBusId, leafList) ->
                    if (linBusId == null) {
                        throw ThorBmlException("Missing linBusId value")
                    } else if (linBusId < 0) {
                        throw ThorBmlException("Wrong linBusId value")
                    } else if (leafList.size > 6) {
                        throw ThorBmlException("Too many leafs on one linBus $linBusId")
                    }
                }
                // Leaves are grouped by comm id, which must lie between 0 and 6 inclusive.
                val mapLinComm = n.childList.groupBy { leaf ->
                    leaf.childList.firstOrNull {
                        it.tagId == BmlTag.BML_THOR_LIN_ADDRESS
                    }?.getDataStore("linCommId")?.uint8
                }
                mapLinComm.forEach { (linComId, leaflist) ->
                    if (linComId == null) {
                        throw ThorBmlException("Missing linCommId value")
                    } else if (linComId < 0) {
                        throw ThorBmlException("Too small linCommId value")
                    } else if (linComId > 6) {
                        throw ThorBmlException("To big linCommId value")
                    } else if (leaflist.groupBy { leaf -> leaf.childList.firstOrNull { it.tagId == BmlTag.BML_THOR_LIN_ADDRESS }?.getDataStore("linBusId")?.uint8 }.any { it.value.size > 1 }) {
                        throw ThorBmlException("Duplicated linCommId value")
                    }
                }

            }
        }

        // A leaf without a productionCode store throws at once. A code whose parsed string form is
        // empty is rejected by the following line with the same message.
        val prodWrong = nodes.map {
            val d = it.hardwareDevice()?.getDataStore("productionCode")
                ?: throw ThorBmlException("Some of devices haven't production code")
            d.prodCodeToStr()
        }
        if (prodWrong.count { it == "" } > 0) throw ThorBmlException("Some of devices haven't production code")

        // Leaves across all boxes are keyed by both codes, using the same size comparison as for
        // the boxes.
        var mapProdCode = nodes.groupBy {
            val h = it.hardwareDevice()!!
            Pair(h.getDataStore("productionCode")!!.uint32, h.getDataStore("productCode")!!.uint32)
        }
        // Each duplicate group is reported as product code and parsed production code, then a line
        // with the descriptions of the leaves sharing them.
        if (mapProdCode.size != nodes.size) {
            val out = StringBuilder()
            mapProdCode.values.filter { it.size > 1 }
                .forEach {
                    it.forEachIndexed { index, scb ->
                        if (index == 0) {
                            out.append("\n")
                                .append(scb.hardwareDevice()?.getDataStore("productCode")?.uint32 ?: "Unknown")
                                .append(", ")
                                .append(scb.hardwareDevice()?.getDataStore("productionCode")?.uint32?.let {
                                    ThorHardwareDevice.parseProductionCode(it)
                                } ?: "Unknown")
                            out.append("\n").append("-")
                        }
                        if (index > 0) {out.append(", ")
                        }
                        out.append(
                            scb.hardwareDevice()?.getDataStore("description")?.string
                                ?: "Unknown"
                        )
                    }
                }
            throw ThorBmlException("Duplicated Leafs with the same Production Code" + out)

        } else {
            val mapUUID = nodes.groupBy { it.hardwareDeviceUUID() }
            if (mapUUID.size != nodes.size) {
                throw ThorBmlException("Duplicated Leafs with the same UUID")
            } else {

                // Leaves are grouped by role, and fewer than two distinct roles is rejected.
                val mapRoles = nodes.groupBy { it.getDataStore("leafRole")!!.uint8 }
                if (mapRoles.values.isEmpty()) {
                    throw ThorBmlException("There is no devices added")
                } else if (mapRoles.values.size == 1) {
                    throw ThorBmlException("There is only one type of Leafs added")
                }

                // Every role must occur as often as the first role. For example, four leaves of
                // one role and three of another give "Missing device of certain type".
                val firstRole = mapRoles.values.first()
                mapRoles.forEach { role ->
                    if (role.value.size != firstRole.size) {
                        throw ThorBmlException("Missing device of certain type")
                    }
                }
                // Gathers the logical network entries of all leaves, keeping encounter order.
                val logNetInst = LinkedHashSet<BmlNode>()
                nodes.forEach { leaf ->
                    val l = leaf.childList.firstOrNull { child -> child.tagId == BmlTag.BML_THOR_LOGICAL_NETWORK_NODE_LIST }
                    l?.childList?.let {
                        logNetInst.addAll(it)
                    }
                }
                // Within each network id, the instance ids must all differ. Network 5 with
                // instances 1 and 1 gives 1 key against 2 entries and throws.
                var mapLogicalNetwork = logNetInst.groupBy { it.getDataStore("logicalNetworkId").uint16 }
                mapLogicalNetwork.forEach { (networkId, networkIdList) ->
                    val networkInstanceId = networkIdList.groupBy { networkInstance ->
                        networkInstance.getDataStore("logicalNetworkInstance").uint16
                    }
                    if (networkIdList.size != networkInstanceId.size) throw ThorBmlException("Duplicated Logical Network Instance")

                }
            }
        }
    }
}

/**
 * Without targetFile, it writes two timestamped files in the app folder, a text file ending
 * "_conf_app_bml.txt" and a BML file ending "_thorconfig.bml". With targetFile, the text file sits
 * next to the target. It returns the BML file.
 */
private fun saveBml(conf: ThorConfiguration, targetFile: File? = null) : File? {
    val fileIO : File?
    val bmlFile:File?
    var absolutePath : String
    if (targetFile == null) {
        val appFolder = DomainFileHelper.getAppFolder()
        if(appFolder != null) {
            fileIO = File(
                appFolder, "${DomainFileHelper.defaultFileDateTimeFormat.format(
                    System.currentTimeMillis())}_conf_app_bml.txt")
            bmlFile = File(
                appFolder, "${DomainFileHelper.defaultFileDateTimeFormat.format(
                    System.currentTimeMillis())}_thorconfig.bml")
        } else {
            fileIO = null
            bmlFile = fileIO
        }
    } else {
        absolutePath = targetFile.absolutePath
        // "/a/conf.bml" loses "bml" and gains "txt", giving "/a/conf.txt"; "/a/conf" simply
        // becomes "/a/conf.txt".
        absolutePath = if (absolutePath.endsWith(".bml")) absolutePath.removeSuffix("bml") + "txt" else absolutePath + ".txt"
        fileIO = File(absolutePath)
        bmlFile = targetFile
    }
    // append is false, so an existing text file is overwritten.
    val out = FileOutputStream(fileIO, false)
    var outStream: FileOutputStream? = null
    var writer: PrintWriter? = null
    // print configuration to txt file
    try {
        outStream = FileOutputStream(bmlFile)
        writer = PrintWriter(out)
        // The text file receives conf.toString(), while the BML file receives BmlWriter's encoding
        // of conf.toBml().
        writer.print(conf.toString())
        writer.flush()
        writer.close()
        bmlFile?.createNewFile()
        // deleteOnExit marks the BML file for removal when the JVM terminates normally.
        bmlFile?.deleteOnExit()
        val bmlWriter = BmlWriter(outStream)
        bmlWriter.write(conf.toBml())
    } finally {
        // The streams are closed whether or not writing fails, and any exception still propagates.
        out.close()
        outStream?.close()
        writer?.flush()
        writer?.close()
    }
    return bmlFile
}
/**
 * The default project for parsing: it gets a fresh id from takeId and an empty farm name.
 */
private fun createNewEmptyProject() = Project().apply {
    id = takeId(this)
    farmName = ""
}

/**
 * Parses the Project from a BML file.
 *
 * @param onFinished is a functional interface - a lambda expression. project as a argument.
 */
fun parseProjectFromBml(
    file: File,
    getProject: () -> Project = { createNewEmptyProject() },
    realm: Realm = Realm.getDefaultInstance(),
    autoManageDbTransactions: Boolean = true,
    onFinished: (Project?) -> Unit
) {

    // On any failure onFinished gets null before the error is shown. If onFinished itself throws
    // after a successful parse, the exception reaches the caller.
    val parser = ConfiguratorBMLParser(file, getProject(), realm, autoManageDbTransactions)
    var parsed = false
    try {
        parser.parseFile()
        parsed = true
    } catch (e: FileNotFoundException) {
        onFinished(null)
        e.printStackTrace()
        // Missing-file, illegal-state and null-pointer failures show the generic parsing message;
        // any other exception is shown itself below.
        ErrorService.displayError(R.string.problem_with_parsing)
    } catch (e: IllegalStateException) {
        onFinished(null)
        e.printStackTrace()
        ErrorService.displayError(R.string.problem_with_parsing)
    } catch (e: NullPointerException) {
        onFinished(null)
        e.printStackTrace()
        ErrorService.displayError(R.string.problem_with_parsing)
    } catch (e: Exception) {
        onFinished(null)
        e.printStackTrace()
        ErrorService.displayError(e)
    }
    // parser.project is the object the parser filled, which starts as the one supplied by
    // getProject.
    if (parsed) onFinished(parser.project)
}

/**
 * Parses and saves new Project from BML file
 */
fun parseAndSaveProject(file: File, onFinished: (Project?) -> Unit) {
    // Wraps the callback. After a successful parse, it reloads the project by id from the default
    // Realm inside a transaction, stores its milking place count in nrMilkingPlaces, and passes
    // that stored object on. If no stored project matches, the parsed object is passed as is, and
    // null stays null.
    parseProjectFromBml(file, onFinished = { parsedProject ->
        var result = parsedProject
        parsedProject?.apply {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                val project = realm.where<Project>().equalTo("id", id).findFirst()
                if (project != null) {
                    // A null milking place list counts as 0.
                    project.nrMilkingPlaces = project.milkingPlaces?.size ?: 0
                    result = project
                }
            }
            realm.close()
        }
        onFinished(result)
    })
}
