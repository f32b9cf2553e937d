package com.misatro.cncplatform.dept.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over an AbstractTreeViewAdapter: a row click goes to the adapter's handleItemClick
 * with the row's node id (the row's tag).
 */
public class TreeViewList extends ListView {

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AbstractTreeViewAdapter<?>) adapter).handleItemClick(view, view.getTag());
			}
		});
	}
}
