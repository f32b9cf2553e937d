/*
 * Shows a department tree beside a member list and a search box. On creation, it copies every user
 * from Globals' user map into a sorted list. It fills the shared selected-user list with every
 * user-category entry. It then builds the tree from department-category entries in list order,
 * using their levels. Clicking a tree node rebuilds the selected-user list from that department,
 * descending into child departments when it has no direct users. Typing in the search box swaps
 * the tree panel for a filtered result list. Clicking a member in either list opens the detail
 * screen with that member's member_seq.
 */
package com.misatro.cncplatform.dept;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.dept.lib.InMemoryTreeStateManager;
import com.misatro.cncplatform.dept.lib.TreeBuilder;
import com.misatro.cncplatform.dept.lib.TreeStateManager;
import com.misatro.cncplatform.dept.lib.TreeViewList;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.ChosungSearchUtil;
import com.misatro.cncplatform.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;

public class DeptFragment extends Fragment implements AdapterView.OnItemClickListener, DeptAdapter.OnUserListChangedListener, TextWatcher{
	private TreeViewList tvl_dept = null;
	private ListView lv_dept_user = null;
	private EditText et_user_search = null;
	private ListView lv_user_search = null;
	private LinearLayout ll_dept = null;
	
	private Globals mGlobals;
	private DeptAdapter mDeptAdapter;
	private UserAdapter mUserAdapter;
	private SearchAdapter mSearchAdapter;
	private TreeStateManager<Long> mManager = null;
	private ArrayList<UserData> userArrData;
	private ArrayList<UserData> searchUserArrData;
	
	/**
	 * Type code passed to both user adapters; SearchAdapter compares it against the Const choice
	 * types to decide whether to show a checkbox.
	 */
	private final int CHOICE_TYPE = 0;
	/**
	 * Number of levels given to the tree adapter.
	 */
	private static final int LEVEL_NUMBER = 4;
	/**
	 * Category values shared by department and user entries: department rows build the tree, and
	 * user rows fill the lists and search results.
	 */
	private final String DEPT_CATEGORY = "0";
	private final String USER_CATEGORY = "1";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dept, null);

		initView(view);
		
		return view;
	}

	
	private void initView(View view) {
		MainActivity.setMainTitle(getResources().getString(R.string.dept_title));
		
		mGlobals = Globals.getInstance();
		
		// Cleared first because the list is a shared Globals object that can still hold an earlier
		// selection.
		mGlobals.getSelectDeptUser().clear();
		
		userArrData = new ArrayList<UserData>();
		searchUserArrData = new ArrayList<UserData>();
		
		for (String key : mGlobals.getUserDataMap().keySet()) {
			userArrData.add(mGlobals.getUserDataMap().get(key));
		}
		
		// Sorted once here; lists filled later from userArrData keep this order unless sorted
		// again.
		Collections.sort(userArrData, SortUtil.userComparator);
		
		for(int i = 0; i < userArrData.size(); i++) {
			if(userArrData.get(i).getCategory().equals(USER_CATEGORY)) {
				mGlobals.getSelectDeptUser().add(userArrData.get(i));
			}
		}
		
		ll_dept = (LinearLayout) view.findViewById(R.id.ll_dept);
		tvl_dept = (TreeViewList) view.findViewById(R.id.tvl_dept);
		lv_dept_user = (ListView) view.findViewById(R.id.lv_dept_user);
		et_user_search = (EditText) view.findViewById(R.id.et_user_search);
		lv_user_search = (ListView) view.findViewById(R.id.lv_user_search);
		
		et_user_search.addTextChangedListener(this);
		
		mManager = new InMemoryTreeStateManager<Long>();
		final TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(mManager);

		// Node ids are indexes into getDeptData(); for example, the third entry becomes node 2 at
		// its parsed level. Only department entries are added, so ids skip the positions held by
		// other entries.
		for(int i = 0; i < mGlobals.getDeptData().size(); i++) {
			if(mGlobals.getDeptData().get(i).getCategory().equals(DEPT_CATEGORY)) {
				int lvl = Integer.parseInt(mGlobals.getDeptData().get(i).getLvl());
				treeBuilder.sequentiallyAddNextNode((long)i, lvl);
			}
		}
		
		mDeptAdapter = new DeptAdapter(this, mManager, LEVEL_NUMBER);
		mUserAdapter = new UserAdapter(getActivity(), R.layout.user_listview_item, mGlobals.getSelectDeptUser(), CHOICE_TYPE);
		mSearchAdapter = new SearchAdapter(getActivity(), R.layout.user_search_listview_item, searchUserArrData, CHOICE_TYPE);
		mDeptAdapter.setOnUserListChangedListener(this);
		tvl_dept.setAdapter(mDeptAdapter);
		lv_dept_user.setAdapter(mUserAdapter);
		lv_user_search.setAdapter(mSearchAdapter);
		
		mManager.collapseChildren(null);
		
		registerForContextMenu(tvl_dept);
		lv_dept_user.setOnItemClickListener(this);
		lv_user_search.setOnItemClickListener(this);
		}

	/**
	 * For each department whose parent_division equals data, user() adds that child's users or, if
	 * it has none, goes one level deeper. For example, a division with two child divisions that
	 * both hold users adds both sets.
	 */
	private void dept(String data) {
		for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
			if(data.equals(mGlobals.getDeptData().get(i).getParent_division())) {
				user(mGlobals.getDeptData().get(i).getDivision());
			}
		}
	}
	
	/**
	 * Collects the users whose division equals data. If there are none, the search continues in
	 * child departments through dept(). When no child matches, the recursion ends with nothing
	 * added.
	 */
	private void user(String data) {
		ArrayList<UserData> userArrDatas = new ArrayList<UserData>();
		
		for(int i = 0; i < userArrData.size(); i++) {
			if(data.equals(userArrData.get(i).getDivision())) {
				userArrDatas.add(userArrData.get(i));
			}
		}
		
		if(userArrDatas.size() > 0) {
			for (int i = 0; i < userArrDatas.size(); i++) {
				mGlobals.getSelectDeptUser().add(userArrDatas.get(i));
			}
		}else {
			dept(data);
		}
	}
	
	@Override
	public void onUserListChange(int position) {
		keypadHide();
		// The shared list is cleared, refilled from the chosen department and its subdepartments,
		// then sorted, because child departments add users in tree order.
		mGlobals.getSelectDeptUser().clear();
		
		user(mGlobals.getDeptData().get(position).getDivision());
		
		if(mGlobals.getSelectDeptUser().size() == 0) {
			dept(mGlobals.getDeptData().get(position).getDivision());
		}
		
		Collections.sort(mGlobals.getSelectDeptUser(), SortUtil.userComparator);
		
		mUserAdapter.notifyDataSetChanged();
	}
	
	private void keypadHide() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_user_search.getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		keypadHide();
		Intent intent = new Intent(getActivity(), UserDetailActivity.class);
		
		// The parent list's id picks the source list, and the position indexes the list that
		// list's adapter shows. search_flag tells the detail screen which list the click came
		// from.
		switch (parent.getId()) {
		case R.id.lv_dept_user:
			intent.putExtra("member_seq", mGlobals.getSelectDeptUser().get(position).getMember_seq());
			intent.putExtra("search_flag", "depart");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case R.id.lv_user_search:
			intent.putExtra("member_seq", searchUserArrData.get(position).getMember_seq());
			intent.putExtra("search_flag", "all");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
	}

	/**************************************	Search Edittext	************************************/
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only input counts as empty and brings back the tree panel; the old results
		// stay in searchUserArrData but are hidden.
		if(!TextUtils.isEmpty(s.toString().trim())) {
			searchUserArrData.clear();
			ll_dept.setVisibility(View.INVISIBLE);
			lv_user_search.setVisibility(View.VISIBLE);
			for(int i = 0; i < userArrData.size(); i++) {
				if(userArrData.get(i).getCategory().equals(USER_CATEGORY)) {
					String userNm = userArrData.get(i).getUserNm();
					String phone = userArrData.get(i).getPhone();
					String userDept = userArrData.get(i).getName();
					String userGrade = userArrData.get(i).getJob_grade();
					
					// A user is added on the first match among name, phone, department name (both
					// sides uppercased) and job grade (only the input uppercased). The else-if
					// chain adds each user at most once.
					if (ChosungSearchUtil.matchString(userNm, s.toString())) {
						searchUserArrData.add(userArrData.get(i));
					}else if(ChosungSearchUtil.matchString(phone, s.toString())) {
						searchUserArrData.add(userArrData.get(i));
					}else if(ChosungSearchUtil.matchString(userDept.toUpperCase(), s.toString().toUpperCase())) {
						searchUserArrData.add(userArrData.get(i));
					}else if(ChosungSearchUtil.matchString(userGrade, s.toString().toUpperCase())){
						searchUserArrData.add(userArrData.get(i));
					}
				}
			}
			mSearchAdapter.notifyDataSetChanged();
		}else {
			ll_dept.setVisibility(View.VISIBLE);
			lv_user_search.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
