package com.misatro.cncplatform.dept.lib;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds the tree's structure and which nodes are expanded. Every change of the visible rows is
 * reported to the registered observers, so an adapter over the tree redraws.
 */
public interface TreeStateManager<T> {

	/** Adds newChild as the last child of parent; a null parent adds a top-level node. */
	void addChild(T parent, T newChild);

	/** Null for a top-level node. */
	T getParent(T id);

	int getLevel(T id);

	TreeNodeInfo<T> getNodeInfo(T id);

	/** Shows the node's direct children; their own children stay as they were. */
	void expandDirectChildren(T id);

	/** Hides the node's descendants and collapses them all; null collapses the whole tree. */
	void collapseChildren(T id);

	/** The ids of the visible nodes, in the order they are shown. */
	List<T> getVisibleList();

	int getVisibleCount();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
