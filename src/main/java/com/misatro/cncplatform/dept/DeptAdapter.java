/*
 * Binds the department tree to rows. Each node id is an index into Globals' department list, and
 * the row shows that entry's name. Clicking a node highlights its name and resets the previously
 * highlighted one. The click then goes to the base class as a branch or leaf click, and the
 * registered listener receives the node's index so the user list can be rebuilt. The listener is
 * called directly, so setOnUserListChangedListener is expected to run before the first click.
 */
package com.misatro.cncplatform.dept;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.dept.lib.AbstractTreeViewAdapter;
import com.misatro.cncplatform.dept.lib.TreeNodeInfo;
import com.misatro.cncplatform.dept.lib.TreeStateManager;
import com.misatro.cncplatform.property.Globals;

public class DeptAdapter extends AbstractTreeViewAdapter<Long> {

	private OnUserListChangedListener onUserListChangedListener = null;

	private TextView tv_treeview_item_dept_name;
	/**
	 * The name view highlighted last, kept so the next click can restore its normal white
	 * background and dark text.
	 */
	private TextView beforeSelectView = null;

	public DeptAdapter(DeptFragment fragment,
			TreeStateManager<Long> treeStateManager, int numberOfLevels) {
		super(fragment, treeStateManager, numberOfLevels);
	}

	public DeptAdapter(DeptChoiceActivity activity,
			TreeStateManager<Long> treeStateManager, int numberOfLevels) {
		super(activity, treeStateManager, numberOfLevels);
	}

	public interface OnUserListChangedListener {

		void onUserListChange(int position);

	}

	public void setOnUserListChangedListener(
			OnUserListChangedListener onUserListChangedListener) {
		this.onUserListChangedListener = onUserListChangedListener;
	}

	@Override
	public long getItemId(int position) {
		// Uses the row's tree id as its item id.
		return getTreeId(position);
	}

	@Override
	public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
		LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dept_treeview_item, null);
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public LinearLayout updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
		LinearLayout viewLayout = (LinearLayout) view;
		Globals globals = Globals.getInstance();
		
		tv_treeview_item_dept_name = (TextView) viewLayout.findViewById(R.id.tv_treeview_item_dept_name);
		
		// The Long node id is turned into an int through its string form and used as an index into
		// getDeptData(); for example, node 5 shows the name of the sixth department entry.
		tv_treeview_item_dept_name.setText(globals.getDeptData().get(Integer.parseInt(String.valueOf(treeNodeInfo.getId()))).getName());

		return viewLayout;
	}

	@Override
	public void handleItemClick(View view, Object id) {
		setDeptSelect(view, id);
	}

	private void setDeptSelect(View view, Object id) {
		Long longId = (Long) id;
		TreeNodeInfo<Long> info = getManager().getNodeInfo(longId);
		FrameLayout fl_dept_treeview_frame = (FrameLayout) view.findViewById(R.id.fl_dept_treeview_frame);
		View viewLayout = fl_dept_treeview_frame.getChildAt(0);
		TextView tv_treeview_item_dept_name = (TextView) viewLayout.findViewById(R.id.tv_treeview_item_dept_name);

		// Only one name stays highlighted: the old view is reset before the new view gets the
		// highlight background and white text.
		if (beforeSelectView != null) {
			beforeSelectView.setBackgroundColor(Color.parseColor("#ffffff"));
			beforeSelectView.setTextColor(Color.parseColor("#1b1b1b"));
		}
		beforeSelectView = tv_treeview_item_dept_name;
		beforeSelectView.setBackgroundColor(Color.parseColor("#fb6e52"));
		beforeSelectView.setTextColor(Color.parseColor("#ffffff"));

		// Nodes with children go to the base click handling. Leaves go to handleLeafClick instead.
		if (info.isWithChildren()) {
			super.handleItemClick(view, id);
		}else {
			super.handleLeafClick(view, id);
		}

		// The node id is converted back to an int and passed to the listener as the department
		// index.
		onUserListChangedListener.onUserListChange(Integer.parseInt(String.valueOf(longId)));
	}
}
