package com.bralador.bml;

import java.util.LinkedList;
import java.util.List;

/**
 * This class wraps a list of BmlNodes with children of the same parent.
 */
public class BmlNodeList {
	private LinkedList<BmlNode> nodes = new LinkedList<BmlNode>();


	public BmlNodeList() {
	}

	public void add(BmlNode node) {
		nodes.addLast(node);
	}

	/**
	 * getFirst and getLast throw NoSuchElementException on an empty list.
	 */
	public BmlNode getFirstNode() {
		return nodes.getFirst();
	}

	public BmlNode getLastNode() {
		return nodes.getLast();
	}

	/**
	 * Returns the backing list, not a copy, so changes made through it alter the tree.
	 */
	public List<BmlNode> asList() {
		return nodes;
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}
}
