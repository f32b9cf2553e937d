package com.misatro.cncplatform.dept.lib;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misatro.cncplatform.R;

/**
 * Shows the visible nodes of a tree as list rows. Each row is R.layout.tree_list_item_wrapper:
 * an expand/collapse indicator, then the subclass's view as child 0 of fl_dept_treeview_frame.
 * The row is indented by its level and tagged with its node id. One view type per level, so
 * levels must stay below numberOfLevels.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private static final int INDENT_DP = 16;

	private final Fragment fragment;
	private final Activity activity;
	private final TreeStateManager<T> treeStateManager;
	private final int numberOfLevels;

	/** The fragment must be attached when rows are made; its activity is looked up then. */
	public AbstractTreeViewAdapter(Fragment fragment, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		this(fragment, null, treeStateManager, numberOfLevels);
	}

	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		this(null, activity, treeStateManager, numberOfLevels);
	}

	private AbstractTreeViewAdapter(Fragment fragment, Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		this.fragment = fragment;
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
		// expanding or collapsing changes the rows
		treeStateManager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public Activity getActivity() {
		return fragment != null ? fragment.getActivity() : activity;
	}

	protected TreeStateManager<T> getManager() {
		return treeStateManager;
	}

	/** A new view for a node's row content. */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	/** Fills a recycled row content view for another node. */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	public T getTreeId(int position) {
		return treeStateManager.getVisibleList().get(position);
	}

	@Override
	public int getCount() {
		return treeStateManager.getVisibleCount();
	}

	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	@Override
	public int getViewTypeCount() {
		return numberOfLevels;
	}

	@Override
	public int getItemViewType(int position) {
		return treeStateManager.getLevel(getTreeId(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
		View row = convertView;
		if (row == null) {
			row = getActivity().getLayoutInflater().inflate(R.layout.tree_list_item_wrapper, parent, false);
			((FrameLayout) row.findViewById(R.id.fl_dept_treeview_frame)).addView(getNewChildView(info));
		} else {
			updateView(((FrameLayout) row.findViewById(R.id.fl_dept_treeview_frame)).getChildAt(0), info);
		}
		row.setTag(info.getId());
		float density = row.getResources().getDisplayMetrics().density;
		row.setPadding((int) (info.getLevel() * INDENT_DP * density), 0, 0, 0);

		ImageView indicator = (ImageView) row.findViewById(R.id.treeview_list_item_image);
		indicator.setImageResource(info.isExpanded() ? R.drawable.ic_tree_expanded : R.drawable.ic_tree_collapsed);
		indicator.setVisibility(info.isWithChildren() ? View.VISIBLE : View.INVISIBLE);
		View indicatorLayout = row.findViewById(R.id.treeview_list_item_image_layout);
		// the indicator only opens or closes the node; the row click is left to handleItemClick
		indicatorLayout.setOnClickListener(!info.isWithChildren() ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(info.getId());
			}
		});
		indicatorLayout.setClickable(info.isWithChildren());
		return row;
	}

	private void toggle(T id) {
		if (treeStateManager.getNodeInfo(id).isExpanded()) {
			treeStateManager.collapseChildren(id);
		} else {
			treeStateManager.expandDirectChildren(id);
		}
	}

	/** Called by TreeViewList for a row click; a node with children opens or closes. */
	@SuppressWarnings("unchecked")
	public void handleItemClick(View rowView, Object id) {
		if (treeStateManager.getNodeInfo((T) id).isWithChildren()) {
			toggle((T) id);
		}
	}

	/**
	 * A click on a leaf, which has nothing to open or close. Subclasses mark the row themselves.
	 */
	public void handleLeafClick(View rowView, Object id) {
	}
}
