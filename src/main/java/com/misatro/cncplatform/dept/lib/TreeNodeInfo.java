package com.misatro.cncplatform.dept.lib;

/**
 * A snapshot of one node's state, made by the state manager when asked. Changing the tree later
 * does not change an info already handed out.
 */
public class TreeNodeInfo<T> {
	private final T id;
	private final int level;
	private final boolean withChildren;
	private final boolean visible;
	private final boolean expanded;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean visible, boolean expanded) {
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.visible = visible;
		this.expanded = expanded;
	}

	public T getId() {
		return id;
	}

	/** Top-level nodes are level 0. */
	public int getLevel() {
		return level;
	}

	public boolean isWithChildren() {
		return withChildren;
	}

	/** True when every ancestor is expanded, so the node has a row in the list. */
	public boolean isVisible() {
		return visible;
	}

	public boolean isExpanded() {
		return expanded;
	}
}
