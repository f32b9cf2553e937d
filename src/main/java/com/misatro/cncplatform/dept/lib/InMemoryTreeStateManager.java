/*
 * Holds each node both in a map by id and in its parent's child list, or the top-level list, so
 * lookups go by id and order comes from the lists. Expanding and collapsing only change a node's
 * expanded flag. The visible rows are worked out on demand by walking from the top-level list into
 * expanded nodes. Each change that can alter the rows notifies the registered observers.
 */
package com.misatro.cncplatform.dept.lib;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the tree in memory. A node's children are shown while the node is expanded, so a node
 * is visible when all of its ancestors are expanded.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private static class Node<T> {
		final T id;
		final Node<T> parent;
		final int level;
		final List<Node<T>> children = new ArrayList<Node<T>>();
		/**
		 * New nodes start collapsed, so a freshly built tree shows only its top level.
		 */
		boolean expanded = false;

		Node(T id, Node<T> parent) {
			this.id = id;
			this.parent = parent;
			// Level counts ancestors: a top-level node is 0 and its children are 1.
			this.level = parent == null ? 0 : parent.level + 1;
		}
	}

	private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
	private final List<Node<T>> topNodes = new ArrayList<Node<T>>();
	private final DataSetObservable observable = new DataSetObservable();

	private Node<T> node(T id) {
		Node<T> node = nodes.get(id);
		if (node == null) {
			throw new IllegalArgumentException("Unknown tree node: " + id);
		}
		return node;
	}

	@Override
	public void addChild(T parent, T newChild) {
		// Ids are map keys, so each id may occur once in the whole tree, not just once per parent.
		if (nodes.containsKey(newChild)) {
			throw new IllegalArgumentException("Tree node added twice: " + newChild);
		}
		Node<T> parentNode = parent == null ? null : node(parent);
		Node<T> child = new Node<T>(newChild, parentNode);
		nodes.put(newChild, child);
		(parentNode == null ? topNodes : parentNode.children).add(child);
		observable.notifyChanged();
	}

	@Override
	public T getParent(T id) {
		Node<T> parent = node(id).parent;
		return parent == null ? null : parent.id;
	}

	@Override
	public int getLevel(T id) {
		return node(id).level;
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id) {
		Node<T> node = node(id);
		boolean visible = true;
		for (Node<T> p = node.parent; p != null; p = p.parent) {
			// A node is visible only if every ancestor is expanded; a top-level node has no
			// ancestors and is always visible.
			visible &= p.expanded;
		}
		return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), visible, node.expanded);
	}

	@Override
	public void expandDirectChildren(T id) {
		node(id).expanded = true;
		observable.notifyChanged();
	}

	@Override
	public void collapseChildren(T id) {
		if (id == null) {
			// A null id collapses every node in the map, not only the top-level ones.
			for (Node<T> node : nodes.values()) {
				node.expanded = false;
			}
		} else {
			// Collapses the node and all its descendants, so reopening it shows only its direct
			// children.
			collapse(node(id));
		}
		observable.notifyChanged();
	}

	private void collapse(Node<T> node) {
		node.expanded = false;
		for (Node<T> child : node.children) {
			collapse(child);
		}
	}

	@Override
	public List<T> getVisibleList() {
		// Built fresh on each call; getVisibleCount also walks the whole visible tree to get its
		// size.
		List<T> list = new ArrayList<T>();
		addVisible(topNodes, list);
		return list;
	}

	private void addVisible(List<Node<T>> level, List<T> list) {
		for (Node<T> node : level) {
			// Pre-order: each node comes before its children, which is the display order.
			list.add(node.id);
			if (node.expanded) {
				addVisible(node.children, list);
			}
		}
	}

	@Override
	public int getVisibleCount() {
		return getVisibleList().size();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
