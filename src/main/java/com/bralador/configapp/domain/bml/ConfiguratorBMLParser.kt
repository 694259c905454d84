/*
 * Reads a BML file into SCB, Parlour, Leaf, MilkingPlace and LogicalNetwork objects for one
 * project, writing each to Realm as it is built and keeping it in this parser's lists. The
 * constructor upserts the project and checks that the file exists. parseFile parses the node tree
 * and walks it depth first, parents before children. State carried from node to node (connection
 * box role, SCB counter, currentScb) ties each parlour, leaf and milking place to the hardware
 * device read before it. After the walk, setReferencesInObjects links leaves to milking places by
 * logical network id.
 */
package com.bralador.configapp.domain.bml

import android.util.Log
import com.bralador.bml.BmlLexer
import com.bralador.bml.BmlNode
import com.bralador.bml.BmlParser
import com.bralador.bml.generated.BmlTag
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.LogicalNetwork
import com.bralador.configapp.domain.models.database.LogicalNetworkInstance
import com.bralador.configapp.domain.models.database.MilkingPlace
import com.bralador.configapp.domain.models.database.Parlour
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.utils.ErrorService
import com.bralador.javacomm.bml.model.ThorConfigEntity
import com.bralador.javacomm.bml.model.ThorHardwareDevice
import com.bralador.javacomm.bt.BleAddress
import io.realm.Realm
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * A null realm writes nothing but still fills the lists. With autoManageDbTransactions false,
 * execTransaction neither begins, commits nor cancels, so the caller must hold a Realm write
 * transaction open around construction and parseFile.
 */
class ConfiguratorBMLParser(val bmlFile: File, val project: Project, val realm: Realm? = Realm.getDefaultInstance(), val autoManageDbTransactions: Boolean = true) {
    var nodes: List<BmlNode> = ArrayList()
    val scbs = mutableListOf<SCB>()
    val parlours: MutableList<Parlour> = mutableListOf()
    val leafs: MutableList<Leaf> = mutableListOf()
    val networks: MutableList<LogicalNetwork> = mutableListOf()
    /**
     * Taken from the last connection box node read and copied into every SCB created after it;
     * stays 0 if no connection box node comes first.
     */
    private var thorConnectionBoxRole: Int = 0
    /**
     * One-based counter for SCB numbers in the order hardware devices are read; parseFile resets
     * it to 1.
     */
    var scbNumber: Int
    /**
     * Set by addSCB; addParlour, addLeaf and addMilkinPlace read it. A parlour, leaf or milking
     * place node read before any hardware device throws on access here, and readNodeData or the
     * adder's own handler reports it.
     */
    lateinit var currentScb: SCB
    var currentParlour: Parlour? = null
    val milkingPlaces: MutableList<MilkingPlace> = mutableListOf()

    init {
        try {
            // This transaction has committed before the file check, so the project stays saved
            // even when the file is missing.
            execTransaction {
                realm?.insertOrUpdate(project)
            }

            if (!bmlFile.exists()) {
                throw FileNotFoundException("BML file not existing, or no access to file.")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            ErrorService.displayError(e)
        }

        // Assigned after the try so the property is initialised even when the block above failed.
        scbNumber = 1
    }

    /**
     * Begins a transaction only if none is open, but after the action it commits whatever
     * transaction is open, including one the caller began. If the action throws, the commit is
     * skipped and the open transaction is cancelled.
     */
    fun execTransaction(action: () -> Unit) {
        dbManage {
            // Comparing against false rather than negating means a null realm skips the begin
            // instead of failing.
            if (realm?.isInTransaction == false) {
                realm?.beginTransaction()
            }
        }

        try {
            action()
        } catch (e: Exception) {
            dbManage {
                if (realm?.isInTransaction == true) {
                    realm?.cancelTransaction()
                }
            }
            // Rethrown after cancelling so the caller's handler reports the failure.
            throw e
        }

        dbManage {
            if (realm?.isInTransaction == true) {
                realm?.commitTransaction()
            }
        }
    }

    /**
     * Runs the action only when this parser owns the transaction.
     */
    fun dbManage(action: () -> Unit) {
        if (autoManageDbTransactions) {
            action()
        }
    }

    /**
     * Parses the connected BML file to configuration objects.
     */
    fun parseFile(): Unit {


        // A missing file does nothing here; the constructor has already reported it.
        if (bmlFile.exists()) {

            try {
                // Only the counter is reset; scbs, parlours, leafs, milkingPlaces and the networks
                // cache are not cleared, so a second call appends to them and reuses cached
                // networks.
                scbNumber = 1

                execTransaction {

                    var stream = FileInputStream(bmlFile)
                    try {
                        var parser = BmlParser(BmlLexer(stream))
                        // If the parser yields no list, nodes keeps its previous value, which is
                        // empty on the first call and triggers the check below.
                        parser.nodeList?.asList()?.let { nodes = it }
                    } finally {
                        stream.close()
                    }
                    // Throwing inside execTransaction cancels the transaction, so nothing from
                    // this call is committed.
                    if (nodes.isEmpty()) {
                        throw IllegalStateException("BmlParser did not find any nodes")
                    }


                    // References are set only after the whole tree is read, because a leaf and the
                    // milking place that shares its network can appear in either order.
                    parseNodeList(nodes)
                    setReferencesInObjects()
                }


            } catch (e: Exception) {
                e.printStackTrace()
                ErrorService.displayError(e)
            }
        }

    }

    private fun parseNodeList(nodeList: List<BmlNode>?, areNodesLeafs: Boolean = false) {
        try {
            if (nodeList != null) {
                for (currentNode in nodeList) {
                    // Read data from the current node
                    parseNode(currentNode, areNodesLeafs)
                }
            }
        } catch (e: Exception) {
            // parseNode catches its own failures, so one bad node does not stop the loop over its
            // siblings.
            e.printStackTrace()
            ErrorService.displayError(e)
        }
    }

    private fun parseNode(node: BmlNode?, isNodeLeaf: Boolean = false) {
        try {
            if (node != null) {
                when (node.tagId) {
                    // A leaf's subtree is handled by addLeaf; returning keeps the generic walk
                    // from treating hardware device nodes inside a leaf as new SCBs.
                    BmlTag.BML_THOR_LEAF_NODE -> {
                        readNodeData(node, true)
                        return
                    }
                    else -> {
                    }
                }
                readNodeData(node, isNodeLeaf)
                // Children are parsed after their parent's data, so an SCB is current before its
                // nested parlour, leaves and milking places are read.
                parseNodeList(node.childList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorService.displayError(e)
        }
    }

    private fun readNodeData(currentNode: BmlNode, isNodeLeaf: Boolean = false) {
        try {
            when (currentNode.tagId) {
                // Only records the role; the box's children are reached through parseNode's
                // recursion.
                BmlTag.BML_THOR_CONNECTION_BOX -> {
                    for (data in currentNode.dataStoreList) {

                        if ("connectionBoxRole" == data.name()) {
                            thorConnectionBoxRole = data.uint8
                        }
                    }
                }
                BmlTag.BML_THOR_HARDWARE_DEVICE -> addSCB(currentNode)
                BmlTag.BML_THOR_PARLOUR -> {
                    currentParlour = addParlour(currentNode)
                }
                BmlTag.BML_THOR_LEAF_NODE -> addLeaf(currentNode)
                BmlTag.BML_THOR_MILKING_PLACE -> {
                    addMilkinPlace(currentNode)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorService.displayError(e)
        }
    }

    fun addSCB(node: BmlNode): Unit {
        try {
            // Each hardware device outside a leaf starts a new SCB and becomes currentScb; the
            // number is assigned before data is read, so the third device gets 3.
            currentScb = SCB()
            currentScb.project = project
            currentScb.role = thorConnectionBoxRole
            currentScb.number = scbNumber
            scbNumber++
            currentScb.connected = true

            for (data in node.dataStoreList) {
                when (data.name()) {
                    "btAddress" -> {
                        var addressBytes: MutableList<Int> = mutableListOf()
                        for (value in data.uint8Array) {
                            // Keeps the low eight bits, so a value of -1 becomes 255.
                            addressBytes.add(value and 0xFF)
                        }
                        var address: BleAddress = BleAddress(addressBytes.toTypedArray())
                        currentScb.bleAddress = address.toString()
                    }
                    "deviceUuid" -> {
                        currentScb.uuid = (ThorConfigEntity.intArrayToUUID(data.uint8Array).toString())
                    }
                    "description" -> {
                        currentScb.name = data.valueAsString()
                    }
                    "productionCode" -> {
                        currentScb.productionCode = ThorHardwareDevice.parseProductionCode(data.uint32)
                        Log.d("Configuration", "scb: " + currentScb.productionCode)
                    }
                    "productVersion" -> {
                        // Stored as major << 8 | minor; kept as "major.minor", the form BmlGenerator writes back.
                        currentScb.productVersion = data.uint16.let { "${it shr 8}.${it and 0xFF}" }
                    }
                    "productCode" -> {
                        currentScb.productCode = data.valueAsString()
                    }
                }
            }

            // Upserted even if no data entry matched; addParlour upserts it again once the parlour
            // link is set.
            realm?.insertOrUpdate(currentScb)
            scbs.add(currentScb)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorService.displayError(e)
        }
    }

    fun addParlour(node: BmlNode): Parlour {

        // This local shadows the property of the same name; readNodeData stores the returned value
        // in the property.
        var currentParlour: Parlour = Parlour()
        currentParlour.project = project

        // The inner catch reports Exceptions; the outer one drops any other Throwable silently.
        // Either way the code below still runs with whatever fields were set.
        try {
            try {

                for (data in node.dataStoreList) {

                    when (data.name()) {
                        "parlourNumber" -> {
                            currentParlour.parlourNumber = data.uint8
                        }
                        "parlourUuid" -> {
                            currentParlour.uuid = ThorConfigEntity.intArrayToUUID(data.uint8Array).toString()
                        }
                        "logicalNetworkId" -> {
                            // Creates and upserts the network the first time its id is seen.
                            currentParlour.logicalNetwork = getLogicalNetworkById(data.uint16)
                        }
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorService.displayError(e)
            }
        } catch (ignored: Throwable) {
        }

        // Parlours are merged on parlour number plus network id: if two devices both list parlour
        // 1 on network 5, the second SCB points to the first Parlour and no new one is stored.
        var existingParlour: Parlour? = null
        for (parlour in parlours) {
            if (parlour.parlourNumber == currentParlour.parlourNumber
                    && parlour.logicalNetwork!!.networkId == currentParlour.logicalNetwork!!.networkId) {
                existingParlour = parlour
                break
            }

        }
        if (existingParlour == null) {
            realm?.insertOrUpdate(currentParlour)
            // The SCB is upserted again so its new parlour link is written.
            currentScb.parlour = currentParlour
            realm?.insertOrUpdate(currentScb)
            parlours.add(currentParlour)
        } else {
            currentScb.parlour = existingParlour
            realm?.insertOrUpdate(currentScb)
            currentParlour = existingParlour!!
        }
        return currentParlour

    }

    fun addLeaf(node: BmlNode): Unit {
        try {
            var currentLeaf: Leaf = Leaf()
            currentLeaf.project = project
            // A leaf belongs to the most recently read SCB.
            currentLeaf.scb = currentScb
            currentLeaf.connected = true

            for (data in node.dataStoreList) {
                when (data.name()) {
                    "leafRole" -> {
                        currentLeaf.role = data.uint8
                    }
                }
            }

            // Children are parsed before the upsert so the address, LIN ids and network instances
            // are stored with the leaf.
            parseLeafNodeChildNodes(currentLeaf, node.childList)
            realm?.insertOrUpdate(currentLeaf)
            leafs.add(currentLeaf)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorService.displayError(e)
        }
    }

    /**
     * Parses the child nodes of a leaf node into the given leaf. Only nodes that are not
     * hardware device, LIN address or logical network nodes are searched further down.
     *
     * @param nodeList The list of bmlnodes to parse.
     */
    fun parseLeafNodeChildNodes(leaf: Leaf, nodeList: List<BmlNode>?) {
        try {
            if (nodeList != null) {
                for (currentNode in nodeList) {
                    when (currentNode.tagId) {
                        // A hardware device inside a leaf fills the leaf itself, not a new SCB,
                        // and leaves scbNumber unchanged.
                        BmlTag.BML_THOR_HARDWARE_DEVICE -> {
                            for (data in currentNode.dataStoreList) {
                                when (data.name()) {
                                    "btAddress" -> {
                                        var addressBytes: MutableList<Int> = mutableListOf()
                                        for (value in data.uint8Array) {
                                            addressBytes.add(value and 0xFF)
                                        }
                                        var address: BleAddress = BleAddress(addressBytes.toTypedArray())
                                        leaf.bleAddress = address.toString()
                                    }
                                    "deviceUuid" -> leaf.uuid = ThorConfigEntity.intArrayToUUID(data.uint8Array).toString()
                                    "description" -> data.valueAsString()
                                    "productCode" -> leaf.productCode = data.valueAsString()
                                    "productionCode" -> leaf.productionCode = ThorHardwareDevice.parseProductionCode(data.uint32)
                                    "productVersion" -> leaf.productVersion = data.uint16.let { "${it shr 8}.${it and 0xFF}" }
                                }
                            }
                        }
                        // Later LIN address nodes overwrite the values of earlier ones.
                        BmlTag.BML_THOR_LIN_ADDRESS -> {
                            var myLinAddress = currentNode


                            for (data in myLinAddress.dataStoreList) {
                                when (data.name()) {
                                    "linBusId" -> {
                                        leaf.linBus = data.uint8
                                    }
                                    "linCommId" -> {
                                        leaf.linCo = data.uint8
                                    }
                                }
                            }


                        }
                        // Each logical network node adds one instance, even if some of its entries
                        // are absent.
                        BmlTag.BML_THOR_LOGICAL_NETWORK_NODE -> {
                            var instance: LogicalNetworkInstance = LogicalNetworkInstance()
                            currentNode.dataStoreNames
                            for (data in currentNode.dataStoreList) {
                                when (data.name()) {
                                    "logicalNetworkInstance" -> {
                                        instance.instanceId = data.uint16
                                    }
                                    "logicalNetworkId" -> {
                                        instance.network = getLogicalNetworkById(data.uint16)
                                    }
                                    "logicalNetworkDomain" -> {
                                        instance.domain = data.uint8
                                    }
                                }
                            }
                            leaf.instances.add(instance)
                        }
                        else -> parseLeafNodeChildNodes(leaf, currentNode.childList)
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            ErrorService.displayError(e)
        }

    }

    /**
     * Attaches the place to currentScb and records the place's network id on that SCB.
     */
    fun addMilkinPlace(node: BmlNode): Unit {
        try {

            var milkingPlace = MilkingPlace()
            milkingPlace.project = project
            milkingPlace.scb = currentScb
            for (data in node.dataStoreList) {
                when (data.name()) {
                    "gangNumber" -> milkingPlace.gangNumber = data.uint8
                    "logicalNetworkId" -> milkingPlace.network = getLogicalNetworkById(data.uint16)
                    "milkingPlaceNumber" -> milkingPlace.number = data.uint8
                    "rowNumber" -> milkingPlace.rowNumber = data.uint8
                }
            }
            // The id list is created on first use.
            if (currentScb.serializedLogicalNetworkIds == null) {
                currentScb.serializedLogicalNetworkIds = ArrayList()
            }
            val networkId = milkingPlace.network?.networkId
            if (networkId != null) {
                // Ids are not de-duplicated: two places on network 5 add 5 twice.
                currentScb.serializedLogicalNetworkIds!!.add(networkId)
            }

            realm?.insertOrUpdate(milkingPlace)
            milkingPlaces.add(milkingPlace)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorService.displayError(e)
        }
    }


    /**
     * Linear search in a per-parser cache, so every parlour, milking place and instance with the
     * same id shares one LogicalNetwork, inserted only once. It writes to Realm, so it runs inside
     * parseFile's transaction.
     */
    private fun getLogicalNetworkById(networkId: Int): LogicalNetwork {
        val existingNetwork = networks.firstOrNull { it.networkId == networkId }

        if (existingNetwork != null)
            return existingNetwork

        var newNetwork = LogicalNetwork()
        newNetwork.project = project
        newNetwork.networkId = networkId
        realm?.insertOrUpdate(newNetwork)
        networks.add(newNetwork)
        return newNetwork
    }

    private fun setReferencesInObjects() {
        if (milkingPlaces.count() > 0) {
            milkingPlaces.forEach { milkingPlace ->
                val leafsFOrMilkingPlace = leafs.filter { it.instances.map { it.network?.networkId }.contains(milkingPlace.network?.networkId) }
                leafsFOrMilkingPlace.forEach { leaf ->
                    leaf.milkingPlace = milkingPlace
                    // Each relinked leaf is upserted again so the milking place link is written.
                    realm?.insertOrUpdate(leaf)
                }
            }
        }
    }
}
