package com.bralador.bml;

import com.bralador.bml.datatypes.DataStoreBase;
import com.bralador.bml.generated.BmlTag;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A node in a BML tree: a tag, an ordered child list, and data stores created from the tag.
 * Passing a parent appends the node to that parent's children.
 */
public class BmlNode {
	private int nestlevel;	// Nesting level, valid only after this node has been added to tree structure
	BmlNodeList childList;
	private BmlTag type;
	private List<DataStoreBase> dataStorage;

	/**
	 * Parent may be null between calls to parser.getNodeList or writer.write methods
	 *
	 * Constructor for direct initialization, no validation of D-types
	 * @param parent tree structure parent
	 * @param type BmlTag for production code
	 */
	public BmlNode(BmlNode parent, BmlTag type) throws BmlException {
		// The nest level is fixed here (root 0) and is used only for toString indentation.
		this.nestlevel = parent==null ? 0 : parent.getNestLevel()+1;
		this.type = type;
		this.childList = new BmlNodeList();
		if(parent!=null)
			parent.addChild(this);
		// The store list fixes how setData splits the bytes and the order the writer emits them.
		this.dataStorage = BmlTag.createStorageForTag(this.type);
	}

	/**
	 * Parent may be null between calls to parser.getNodeList or writer.write methods
	 *
	 * Constructor for direct (unsafe) initialization, no validation of D-types
	 * @param parent tree structure parent
	 * @param tagId The BML tag number as in BML
	 */
	public BmlNode(BmlNode parent, int tagId) throws BmlException {
		this.nestlevel = parent==null ? 0 : parent.getNestLevel()+1;
		this.type = BmlTag.fromInt(tagId);
		// An unknown id throws before the node is attached, so a failed construction leaves the
		// parent unchanged.
		if(type == BmlTag.UNKNOWN)
			throw new BmlException(String.format("No BML tog for id: %d (0x%04x)", tagId, tagId));
		this.childList = new BmlNodeList();
		if(parent!=null)
			parent.addChild(this);
		this.dataStorage = BmlTag.createStorageForTag(this.type);
	}

	public BmlTag getTagId() {
		return type;
	}

	private void addChild(BmlNode childNode) {
		this.childList.add(childNode);
	}

	/**
	 * Uses dataStorage collection created from BmlTag enum
	 */
	private boolean hasData() {
		return !dataStorage.isEmpty();
	}

	public List<BmlNode> getChildList() {
		return childList.asList();
	}

	/**
	 * Parses a byte array intro BML data according to data storage fields for the current node
	 * @param data Byte array to get the BM:L data storage from, ie byte BML bytes without start and stop
	 * BML marks
	 * @return this BmlNode class, for daisy chaining
	 * @throws BmlException errors if there is a mismatch between data storage length in the BML tag data
	 */
	public BmlNode setData(byte[] data) throws BmlException {
		// Copies into a fresh buffer, so the caller's array is not shared.
		ByteBuffer buf = ByteBuffer.wrap(new byte[data.length]);
		buf.put(data);
		((Buffer) buf).flip();
		// Multi-byte values are read little-endian, e.g. bytes 0x34 0x12 as 0x1234.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		// Stores consume bytes in list order. A shortfall throws here and leftover bytes throw
		// below, so the data length must equal the total store width exactly.
		for(DataStoreBase dataStore : dataStorage) {
			try {
				dataStore.parse(this, buf);
			} catch(BufferUnderflowException e) {
				throw new BmlException(String.format("Data underflow when parsing data storage in BmlNode %s", getTagId().name()), e);
			}
		}
		if(buf.hasRemaining())
			throw new BmlException(String.format("Data store too small, remaining data bytes %d in BmlNode %s", buf.remaining(), getTagId().name()));
		return this;
	}

	/**
	 * Linear search. Returns the first store with that name, or null if none matches.
	 */
	public DataStoreBase getDataStore(String storeName) {
		for(DataStoreBase ds : dataStorage) {
			if(storeName.equals(ds.name()))
				return ds;
		}
		return null;
	}

	/**
	 * Iterate the dataStorage fields (factory created from BMLTag) and add the symbolic names
	 * to an ArrayList sorted in the order they are encountered in the dataStorage from the factory method.
	 *
	 * @return List&lt;String&gt; of the symbolic names of the the datastores
	 */
	public List<String> getDataStoreNames() {
		List<String> dsNames = new ArrayList<String>();
		for(DataStoreBase ds : dataStorage) {
			dsNames .add(ds.name());
		}
		return dsNames;
	}

	/**
	 * Returns the dataStorage fields (factory created from BmlTag) in index order
	 *
	 * @return List&lt;DataStoreBase&gt; of the datastores of this node
	 */
	public final List<DataStoreBase> getDataStoreList() {
		// Returns the node's own list, not a copy.
		return dataStorage;
	}

	/**
	 * Returns a String representation of the BmlNode, intended to print readable
	 * trees of the BML.
	 * @return String representation of BmlNode, should not be used for internal processing
	 */
	@Override
	public String toString() {
		// Each child is printed on its own line, indented by its nesting level.
		final int nestLevel = getNestLevel();
		// Four spaces per nest level, e.g. level 2 gives 8 spaces.
		final String pre = new String(new char[nestLevel * 4]).replace('\0', ' ');
		String res;
		if(this.hasData()) {
			res = pre + String.format("<BML TAG: %s, data: %s>", type.name(), dataToString());
		} else {
			res =  pre + String.format("<BML TAG: %s>", type.name());
		}
		for(BmlNode curNode : getChildList()) {
			res += "\n" + curNode.toString();
		}
		return res;
	}

	private String dataToString(){
		if(dataStorage.isEmpty())
			return new String("{}");

		StringBuilder builder = new StringBuilder("{");
		for(DataStoreBase ds : dataStorage) {
			try {
				builder.append(ds.name());
				builder.append(": ");
				builder.append(ds.valueAsString());
				builder.append(", ");
			} catch(BmlException e) {
				throw new RuntimeException(ds.type().toString(), e);
			}
		}
		// Drops the trailing ", ". The list is non-empty here because of the check above.
		builder.delete(builder.length()-2, builder.length()).append("}");
		return builder.toString();
	}

	// Nesting level
	private int getNestLevel() { return nestlevel; }
}
