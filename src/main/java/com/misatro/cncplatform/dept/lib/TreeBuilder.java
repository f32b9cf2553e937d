package com.misatro.cncplatform.dept.lib;

/**
 * Builds a tree from nodes given in display order (depth first), each with its level: a node is
 * the child of the nearest earlier node one level up.
 */
public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	private T lastId = null;
	private int lastLevel = -1;

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	/**
	 * The first node must be level 0, and each next node at most one level deeper than the one
	 * before it; anything else throws IllegalArgumentException.
	 */
	public void sequentiallyAddNextNode(T id, int level) {
		if (level < 0 || level > lastLevel + 1) {
			throw new IllegalArgumentException("Tree node " + id + " has level " + level + " after a node of level " + lastLevel);
		}
		T parent = lastId;
		for (int l = lastLevel; l >= level; l--) {
			parent = manager.getParent(parent);
		}
		manager.addChild(parent, id);
		lastId = id;
		lastLevel = level;
	}
}
