/*
 * Lets the user pick people from the organization tree, either as a set of chosen users or, in the
 * schedule-other mode, as one user returned at once. The intent's type decides which buttons show,
 * whether the tree holds every department or only category "0" ones, and whether the chosen strip
 * and select-all are available. Tapping a department calls onUserListChange, which fills
 * selectUserArrData with that department's members, or for an empty department with its
 * descendants' members; typing in the search box fills searchUserArrData instead. Choice is kept
 * both as a flag on each UserData and as membership in choiceUserArrData, and each click path
 * updates both before refreshing the list adapters. The finish buttons return ids under
 * "userList", with the type as the result code.
 */
package com.misatro.cncplatform.dept.choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.DeptAdapter;
import com.misatro.cncplatform.dept.SearchAdapter;
import com.misatro.cncplatform.dept.UserAdapter;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.lib.InMemoryTreeStateManager;
import com.misatro.cncplatform.dept.lib.TreeBuilder;
import com.misatro.cncplatform.dept.lib.TreeStateManager;
import com.misatro.cncplatform.dept.lib.TreeViewList;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.ChosungSearchUtil;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 대화상대 선택, 메일상대 선택
 *
 * @PreferenceUtil mPreference  사용자 정보 가져오기위해
 * @ListView lv_dept_user 부서 조직도에서 유저들 목록 리스트뷰
 * @ListView lv_user_search 부서 조직도에서 유저 검색 목록 리스트뷰
 * @EditText et_user_search 부서 조직도에서 유저 검색 에딧 텍스트
 * @DeptAdapter mDeptAdapter 부서 어댑터
 * @UserAdapter mUserAdapter 유저 어댑터
 * @SearchAdapter mSearchAdapter 부서 조직도에서 유저 검색 어댑터
 * @DeptChoiceAdapter mDeptChoiceAdapter 부서 조직도에서 선택된 유저 어댑터
 * @TreeViewList tvl_dept 부서 목록 리스트뷰
 * @ArrayList<UserData> userArrData 전체 유저
 * @ArrayList<UserData> searchUserArrData 유저 검색 리스트 배열
 * @ArrayList<UserData> selectUserArrData 가져온 유저 리스트 배열
 * @ArrayList<UserData> choiceUserArrData 선택된 유저 리스트 배열
 * @ArrayList<String> mUserList 미리 선택된 유저 아이디 리스트
 * @RelativeLayout rl_dept_title 액션바
 * @RelativeLayout rl_all_choice 전체선택
 * @HorizontalListView hlv_choice_user_list 선택된 유저리스트
 * @TextView rl_dept_title_txt 액션바 타이틀
 * @Button btn_choice_complet 선택완료
 * @Button startChatBtn 그룹대화 시작
 * @Button mail_receiver_complete 메일 대상 지정
 * @LinearLayout ll_all_choice 전체선택
 * @LinearLayout ll_dept 부서조직도
 * @final String DEPT_CATEGORY 상위부서확인
 * @int mChoiceType = 0; 액티비티타입
 * @String roomName; 대화방 이름
 * @String mOther 기존에 있는 멤버. 비교해야함
 *
 */
public class DeptChoiceActivity extends Activity implements AdapterView.OnItemClickListener, DeptAdapter.OnUserListChangedListener, TextWatcher, View.OnClickListener {
    // constants
    private static final int LEVEL_NUMBER = 4;

    private Context context;
    private ListView lv_dept_user, lv_user_search;
    private EditText et_user_search;
    private DeptAdapter mDeptAdapter;
    private UserAdapter mUserAdapter;
    private SearchAdapter mSearchAdapter;
    private DeptChoiceAdapter mDeptChoiceAdapter;
    private TreeViewList tvl_dept;
    /**
     * userArrData holds every user, sorted; selectUserArrData and searchUserArrData hold
     * references to those same objects, so a choice flag set through one list shows in the others.
     */
    private ArrayList<UserData> userArrData, searchUserArrData, selectUserArrData, choiceUserArrData;
    /**
     * Ids chosen before this screen opened; the same list object is handed to DeptChoiceAdapter
     * and is overwritten with the result when a finish button is pressed.
     */
    private ArrayList<String> mUserList;
    private RelativeLayout rl_dept_title;
    private RelativeLayout rl_all_choice;
    private HorizontalListView hlv_choice_user_list;
    private TextView rl_dept_title_txt;
    private Button btn_choice_complet;
    private Button startChatBtn;
    private Button mail_receiver_complete;
    private LinearLayout ll_all_choice, ll_dept;
    private TextView tv_all_choice;
    /**
     * Category value a department must have to enter the tree in messenger mode.
     */
    private final String DEPT_CATEGORY = "0";
    private Globals mGlobals;
    private TreeStateManager<Long> mManager = null;
    private int mChoiceType = 0; // 액티비티타입
    private String roomName; // 방이름
    private PreferenceUtil mPreference; // 사용자 정보

    // 기존에 있는 멤버. 선택 해제 불가
    private String mOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_dept);
        // Registers this screen in the global activity list; onDestroy takes it out again.
        Globals.mActivityList.add(this);
        context = this;
        mGlobals = Globals.getInstance();
        mPreference = PreferenceUtil.getInstance(this);

        // The caller must supply the userList extra, because initView calls size() on it without a
        // null check.
        mUserList = getIntent().getStringArrayListExtra("userList");
        mChoiceType = getIntent().getIntExtra("type", 0);
        // Id of a member that can never be deselected; may be null, in which case only the
        // signed-in user is protected.
        mOther = getIntent().getStringExtra("other");

        initView();
    }

    private void initView() {
        userArrData = new ArrayList<UserData>();
        searchUserArrData = new ArrayList<UserData>();
        selectUserArrData = new ArrayList<UserData>();
        choiceUserArrData = new ArrayList<UserData>();

        // 부서 추가 시, 미리 선택되어있는 항목 추가.
        // 유저 정보가 없는 아이디는 아이디값으로 임시 유저 데이터를 만든다.
        if (mUserList.size() > 0) {
            for (int i = 0; i < mUserList.size(); i++) {
                if (mGlobals.getUserDataMap().get(mUserList.get(i)) != null) {
                    choiceUserArrData.add(mGlobals.getUserDataMap().get(mUserList.get(i)));
                } else {
                    UserData user = new UserData(null, null, mUserList.get(i), null, null, null, null, mUserList.get(i), mUserList.get(i), null, null, null, null, null, null, null, null, false);
                    choiceUserArrData.add(user);
                }
            }
        }

        // 전체 유저 어레이리스트 복사
        for (String key : mGlobals.getUserDataMap().keySet()) {
            userArrData.add(mGlobals.getUserDataMap().get(key));
        }

        // Sorting here fixes the order of search results, since onTextChanged fills them by
        // scanning userArrData from front to back.
        Collections.sort(userArrData, SortUtil.userComparator);
        // 정렬한 리스트에서 다시 선택정보 지워줌
        // true 로 돼있으면 체크한 표시로 보여지기때문에
        // false로 새로 만들어줌
        for (int i = 0; i < userArrData.size(); i++) {
            userArrData.get(i).setChoice(false);
            // Until a department is tapped, the user list shows every user.
            selectUserArrData.add(userArrData.get(i));

            // 선택된 데이터 리스트와 실제 데이터 리스트가 다른것을 대비해서 체크해주는 부분
            for (int j = 0; j < mUserList.size(); j++) {
                // The nested scan compares each user with each preselected id, e.g. 200 users and
                // 3 ids give 600 comparisons; a match flags the entry just appended, which is the
                // same object as userArrData.get(i).
                if (userArrData.get(i).getUserId().equals(mUserList.get(j))) {
                    selectUserArrData.get(selectUserArrData.size() - 1).setChoice(true);
                }
            }
        }


        // 액션바, 레이아웃 인플레이팅
        rl_dept_title = (RelativeLayout) findViewById(R.id.rl_dept_title);
        hlv_choice_user_list = (HorizontalListView) findViewById(R.id.hlv_choice_user_list);
        btn_choice_complet = (Button) findViewById(R.id.btn_choice_complet);
        startChatBtn = (Button) findViewById(R.id.startChatBtn);
        mail_receiver_complete = (Button) findViewById(R.id.mail_receiver_complete);
        ll_all_choice = (LinearLayout) findViewById(R.id.ll_all_choice);
        rl_all_choice = (RelativeLayout) findViewById(R.id.rl_all_choice);
        ll_dept = (LinearLayout) findViewById(R.id.ll_dept);
        tvl_dept = (TreeViewList) findViewById(R.id.tvl_dept);
        lv_dept_user = (ListView) findViewById(R.id.lv_dept_user);
        et_user_search = (EditText) findViewById(R.id.et_user_search);
        lv_user_search = (ListView) findViewById(R.id.lv_user_search);

        rl_dept_title.setVisibility(View.VISIBLE);
        ll_all_choice.setVisibility(View.VISIBLE);
        // Schedule-other mode picks one user and returns at once, so the chosen strip stays hidden
        // there.
        if (mChoiceType != Const.CHOICE_TYPE_SCHEDULE_OTHER) {
            hlv_choice_user_list.setVisibility(View.VISIBLE);
        }

        // Width 0 with weight 4 makes the tree take its share of the row by weight rather than by
        // its own measured width.
        LinearLayout.LayoutParams treeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4f);
        tvl_dept.setLayoutParams(treeParams);


        mail_receiver_complete.setOnClickListener(this);
        btn_choice_complet.setOnClickListener(this);
        startChatBtn.setOnClickListener(this);
        rl_all_choice.setOnClickListener(this);

        et_user_search.addTextChangedListener(this);

        //tree
        mManager = new InMemoryTreeStateManager<Long>();

        // Nodes are added in display order together with their depth, and each node id is the
        // department's index in the global department list.
        final TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(mManager);

        // Messenger mode builds the tree only from departments whose category equals
        // DEPT_CATEGORY; the other modes use every department. getLvl must parse as an integer, or
        // parseInt throws.
        if (mChoiceType == Const.CHOICE_TYPE_MESSENGER) {
            for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
                if (mGlobals.getDeptData().get(i).getCategory().equals(DEPT_CATEGORY)) {
                    treeBuilder.sequentiallyAddNextNode((long) i, Integer.parseInt(mGlobals.getDeptData().get(i).getLvl()));
                }
            }
        } else {
            for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
                treeBuilder.sequentiallyAddNextNode((long) i, Integer.parseInt(mGlobals.getDeptData().get(i).getLvl()));
            }
        }

        mDeptAdapter = new DeptAdapter(this, mManager, LEVEL_NUMBER);

        mUserAdapter = new UserAdapter(this, R.layout.user_listview_item, selectUserArrData, mChoiceType);
        mSearchAdapter = new SearchAdapter(this, R.layout.user_search_listview_item, searchUserArrData, mChoiceType);
        // choiceUserArrData and mUserList are passed by reference, so changes made here appear in
        // the strip after notifyDataSetChanged.
        mDeptChoiceAdapter = new DeptChoiceAdapter(this, choiceUserArrData, mUserList, mChoiceType, mOther);

        // Registering this activity as listener routes department taps to onUserListChange.
        mDeptAdapter.setOnUserListChangedListener(this);
        tvl_dept.setAdapter(mDeptAdapter);
        lv_dept_user.setAdapter(mUserAdapter);
        lv_user_search.setAdapter(mSearchAdapter);
        hlv_choice_user_list.setAdapter(mDeptChoiceAdapter);

        //tree
        mManager.collapseChildren(null);

        registerForContextMenu(tvl_dept);

        lv_dept_user.setOnItemClickListener(this);
        lv_user_search.setOnItemClickListener(this);
        // All three lists share onItemClick, which tells them apart by the parent view id.
        hlv_choice_user_list.setOnItemClickListener(this);

        // 액션바 타입  타이틀
        rl_dept_title_txt = (TextView) findViewById(R.id.rl_dept_title_txt);

        // 메일상대 선택
        // next view : 메일 대상 지정 버튼
        if (mChoiceType == Const.CHOICE_TYPE_MAIL) {
            // Mail mode shows only the mail-receiver button and uses its own title text.
            rl_dept_title_txt.setText("\uba54\uc77c\uc0c1\ub300 \uc120\ud0dd");
            startChatBtn.setVisibility(View.GONE);
            btn_choice_complet.setVisibility(View.GONE);
            mail_receiver_complete.setVisibility(View.VISIBLE);
        }
        // 한 명만 선택하는 경우
        // next view : 완료 버튼, 전체선택 없음
        else if (mChoiceType == Const.CHOICE_TYPE_SCHEDULE_OTHER) {
            // Schedule-other mode hides both finish buttons and the select-all label; a tap on a
            // user ends the screen instead.
            btn_choice_complet.setVisibility(View.GONE);
            startChatBtn.setVisibility(View.GONE);
            tv_all_choice = (TextView) findViewById(R.id.tv_all_choice);
            tv_all_choice.setVisibility(View.GONE);
        } else {
            // Every other type finishes through btn_choice_complet; startChatBtn ends up hidden in
            // all three branches.
            btn_choice_complet.setVisibility(View.VISIBLE);
            startChatBtn.setVisibility(View.GONE);
            mail_receiver_complete.setVisibility(View.GONE);
        }
    }

    // 부서 데이터 리스트뷰에 나타나지 않아서 하위 부서가 있는지 확인작업 필요
    private void dept(String division) {
        // Calls user() for each direct child of division, so the two methods walk down the tree
        // and stop at children that have members. Example: A has no members, and its children are
        // B with 2 members and C with none; C's child D has 1. user(A) finds nothing, dept(A) adds
        // B's 2, then user(C) descends to D and adds 1.
        for (int i = 0; i < mGlobals.getDeptData().size(); i++) {
            if (division.equals(mGlobals.getDeptData().get(i).getParent_division())) {
                // 하위부서의 구성원 확인
                user(mGlobals.getDeptData().get(i).getDivision());
            }
        }
    }

    // 해당부서의 구성원 리스트 만드는 함수
    // 사람이 없는 부서는 하위 부서의 구성원을 찾는다.
    private void user(String division) {
        // Matching members are appended to selectUserArrData in userArrData order, not put in its
        // place; the caller clears that list first.
        ArrayList<UserData> deptUsers;
        deptUsers = new ArrayList<UserData>();
        for (int j = 0; j < userArrData.size(); j++) {
            if (division.equals(userArrData.get(j).getDivision())) {
                deptUsers.add(userArrData.get(j));
            }
        }

        if (deptUsers.size() > 0) {
            for (int j = 0; j < deptUsers.size(); j++) {
                selectUserArrData.add(deptUsers.get(j));
            }
        } else {
            dept(division);
        }
    }

    @Override
    public void onUserListChange(int position) {
        // position is used directly as an index into the global department list.
        keypadHide();
        // group 의 position
        selectUserArrData.clear();

        user(mGlobals.getDeptData().get(position).getDivision());

        if (selectUserArrData.size() == 0) {
            dept(mGlobals.getDeptData().get(position).getDivision());
        }

        // 정렬
        Collections.sort(selectUserArrData, SortUtil.userComparator);

        // Only mUserAdapter is refreshed; choice flags need no work because the listed objects
        // keep their own state.
        mUserAdapter.notifyDataSetChanged();
    }

    private void keypadHide() {
        // Hides the soft keyboard using the search box's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_user_search.getWindowToken(), 0);
    }

    // 본인을 확인
    private boolean userCheck(UserData userData) {
        // Returns true, after a toast, when the change must be blocked: the signed-in user cannot
        // be toggled except in mail mode, and mOther cannot be toggled in any mode.
        if (mChoiceType != Const.CHOICE_TYPE_MAIL) {
            if (mPreference.getUserId().equals(userData.getUserId())) {
                Toast.makeText(this, "\ubcf8\uc778\uc740 \uc120\ud0dd \ud574\uc81c\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        // A null mOther adds no protection beyond the check on the signed-in user.
        if (mOther == null) {
        } else if (mOther.equals(userData.getUserId())) {
            Toast.makeText(this, "\ud544\uc218 \uc120\ud0dd\uc0ac\ud56d\uc73c\ub85c \ud574\uc81c\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    private void userChoice(UserData userData) {
        // Toggles one user: the flag flips, and the user is appended to choiceUserArrData or
        // removed from it by matching id, so the flag and the strip stay in step.
        if (userData.getChoice()) {
            userData.setChoice(false);
            for (int j = 0; j < choiceUserArrData.size(); j++) {
                if (userData.getUserId().equals(choiceUserArrData.get(j).getUserId())) {
                    choiceUserArrData.remove(j);
                }
            }
        } else {
            userData.setChoice(true);
            choiceUserArrData.add(userData);
        }
    }

    // 전체 선택 / 해제. 전체 해제 시 본인과 필수 멤버는 선택 상태로 남긴다.
    private void userAllChoice() {
        // Works on the search results when there are any, otherwise on the department list shown.
        // If every entry is already chosen, it deselects all but the signed-in user and mOther;
        // otherwise it chooses each unchosen entry. Example: 3 listed with 2 chosen gives result
        // 2, not 3, so the third is chosen and appended.
        int result = 0;

        // searchUserArrData is cleared on every text change, so once the query is erased this
        // falls back to the department list.
        if (searchUserArrData.size() > 0) {
            for (int j = 0; j < searchUserArrData.size(); j++) {
                if (searchUserArrData.get(j).getChoice()) {
                    result = result + 1;
                }
            }
            if (searchUserArrData.size() == result) {
                for (int j = 0; j < searchUserArrData.size(); j++) {
                    // myUserId와 같으면 선택해제가 안되게 설정
                    if (mPreference.getUserId().equals(searchUserArrData.get(j).getUserId()) || searchUserArrData.get(j).getUserId().equals(mOther)) {
                    }else {
                        searchUserArrData.get(j).setChoice(false);
                        for (int index = 0; index < choiceUserArrData.size(); index++) {
                            if (choiceUserArrData.get(index).getUserId().equals(searchUserArrData.get(j).getUserId())) {
                                choiceUserArrData.remove(index);
                            }
                        }
                    }
                }
            } else {
                // 검색어가 있을 경우
                for (int j = 0; j < searchUserArrData.size(); j++) {
                    if (!searchUserArrData.get(j).getChoice()) {
                        searchUserArrData.get(j).setChoice(true);
                        choiceUserArrData.add(searchUserArrData.get(j));
                    }
                }
            }
        } else {
            for (int j = 0; j < selectUserArrData.size(); j++) {
                if (selectUserArrData.get(j).getChoice()) {
                    result = result + 1;
                }
            }
            // An empty list gives 0 == 0 and takes the deselect branch, which then has nothing to
            // do. Unlike userCheck, this branch keeps the signed-in user chosen in every mode,
            // mail included.
            if (selectUserArrData.size() == result) {
                // 전체선택되었을 때
                for (int j = 0; j < selectUserArrData.size(); j++) {
                    // myUserId와 같으면 선택해제가 안되게 설정
                    if (mPreference.getUserId().equals(selectUserArrData.get(j).getUserId()) || selectUserArrData.get(j).getUserId().equals(mOther)) {
                    } else {
                        // 본인 아이디가 아닐때
                        selectUserArrData.get(j).setChoice(false);
                        for (int index = 0; index < choiceUserArrData.size(); index++) {
                            if (choiceUserArrData.get(index).getUserId().equals(selectUserArrData.get(j).getUserId())) {
                                choiceUserArrData.remove(index);
                            }
                        }
                    }
                }
            } else {
                // 전체선택 되지 않었을 때
                for (int j = 0; j < selectUserArrData.size(); j++) {
                    if (!selectUserArrData.get(j).getChoice()) {
                        selectUserArrData.get(j).setChoice(true);
                        choiceUserArrData.add(selectUserArrData.get(j));
                    }
                }
            }
        }
        // All three adapters are refreshed because the same UserData objects can appear in the
        // search list, the department list and the strip.
        mSearchAdapter.notifyDataSetChanged();
        mDeptChoiceAdapter.notifyDataSetChanged();
        mUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back sets no result and clears the flag on each chosen user, so those objects
        // do not stay marked.
        for (int i = 0; i < choiceUserArrData.size(); i++) {
            choiceUserArrData.get(i).setChoice(false);
        }

        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Results are rebuilt from scratch on every keystroke.
        searchUserArrData.clear();

        // Using trim(), we can check whether user enters multiple space or not
        // If the input text has only space, it is treated as empty
        if (!TextUtils.isEmpty(s.toString().trim())) {
            // A non-blank query swaps the department panel for the result list.
            ll_dept.setVisibility(View.INVISIBLE);
            lv_user_search.setVisibility(View.VISIBLE);
            for (int i = 0; i < userArrData.size(); i++) {
                // The else-if chain adds a user at most once, on the first match among name,
                // phone, upper-cased name and job grade; the name check upper-cases both sides,
                // the job-grade check only the query.
                if (ChosungSearchUtil.matchString(userArrData.get(i).getUserNm(), s.toString())) {
                    searchUserArrData.add(userArrData.get(i));
                } else if (ChosungSearchUtil.matchString(userArrData.get(i).getPhone(), s.toString())) {
                    searchUserArrData.add(userArrData.get(i));
                } else if (ChosungSearchUtil.matchString((userArrData.get(i).getName()).toUpperCase(), s.toString().toUpperCase())) {
                    searchUserArrData.add(userArrData.get(i));
                } else if(ChosungSearchUtil.matchString((userArrData.get(i).getJob_grade()), s.toString().toUpperCase())) {
                    searchUserArrData.add(userArrData.get(i));
                }
            }
            mSearchAdapter.notifyDataSetChanged();
        } else {
            // Blank or whitespace-only text brings the tree back; the cleared result list is
            // hidden rather than refreshed.
            ll_dept.setVisibility(View.VISIBLE);
            lv_user_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each branch indexes the list that belongs to the clicked view, so position is only valid
        // for that list.
        keypadHide();
        switch (parent.getId()) {
            case R.id.lv_dept_user:
                Log.e("SONG", "\uc720\uc800 \uc120\ud0dd = " + selectUserArrData.get(position).getUserNm());

                // Single-pick mode: picking someone else returns their id under selectUser with
                // the type as result code; picking oneself closes with no result set.
                if (mChoiceType == Const.CHOICE_TYPE_SCHEDULE_OTHER) {
                    if (mPreference.getUserId().equals(selectUserArrData.get(position).getUserId())) {
                        finish();
                    } else {
                        setResult(mChoiceType, new Intent().putExtra("selectUser", selectUserArrData.get(position).getUserId()));
                        finish();
                    }
                } else {
                    if (!userCheck(selectUserArrData.get(position))) {
                        userChoice(selectUserArrData.get(position));
                    }

                }
                break;

            case R.id.lv_user_search:
                Log.e("SONG", "\uc720\uc800 \uac80\uc0c9 \uc120\ud0dd = " + searchUserArrData.get(position).getUserNm());
                if (mChoiceType == Const.CHOICE_TYPE_SCHEDULE_OTHER) {
                    if (mPreference.getUserId().equals(searchUserArrData.get(position).getUserId())) {
                        finish();
                    } else {
                        setResult(mChoiceType, new Intent().putExtra("selectUser", searchUserArrData.get(position).getUserId()));
                        finish();
                    }
                } else {
                    if (!userCheck(searchUserArrData.get(position))) {
                        userChoice(searchUserArrData.get(position));
                    }
                }
                break;

            case R.id.hlv_choice_user_list:
                // Removal from the strip clears the flag on the matching department-list entry,
                // then drops from choiceUserArrData each entry whose id matches, along with any
                // entry whose id is null.
                if (!userCheck(choiceUserArrData.get(position))) {
                    for (int i = 0; i < selectUserArrData.size(); i++) {
                        if (selectUserArrData.get(i).getUserId().equals(choiceUserArrData.get(position).getUserId())) {
                            selectUserArrData.get(i).setChoice(false);
                        }
                    }

                    // 선택 해제
                    for (int i = 0; i < choiceUserArrData.size(); i++) {
                        if (choiceUserArrData.get(i).getUserId() != null) {
                            if (choiceUserArrData.get(position).getUserId().equals(choiceUserArrData.get(i).getUserId())) {
                                choiceUserArrData.remove(i);
                            }

                        } else {
                            choiceUserArrData.remove(i);
                        }
                    }
                }
                break;
        }

        // Refreshes all three lists after any click so the flags and the strip agree.
        mSearchAdapter.notifyDataSetChanged();
        mDeptChoiceAdapter.notifyDataSetChanged();
        mUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choice_complet:
                // Overwrites the caller's id list in place with the chosen ids, in choice order,
                // and returns it as userList.
                mUserList.clear();
                for (int i = 0; i < choiceUserArrData.size(); i++) {
                    mUserList.add(choiceUserArrData.get(i).getUserId());
                }

                setResult(mChoiceType, new Intent().putStringArrayListExtra("userList", mUserList));
                finish();
                break;

            // 메일상대 완료 하는 부분
            case R.id.mail_receiver_complete:
                // Falls back to the user's name when the id is null, so each chosen entry yields
                // one string.
                mUserList.clear();

                for (int i = 0; i < choiceUserArrData.size(); i++) {
                    if (choiceUserArrData.get(i).getUserId() != null) {
                        mUserList.add(choiceUserArrData.get(i).getUserId());
                    } else {
                        mUserList.add(choiceUserArrData.get(i).getUserNm());
                    }
                }

                setResult(mChoiceType, new Intent().putStringArrayListExtra("userList", mUserList));
                finish();
                break;

            // 전체선택
            case R.id.rl_all_choice:
                // Select-all does nothing in single-pick mode.
                if (mChoiceType != Const.CHOICE_TYPE_SCHEDULE_OTHER) {
                    userAllChoice();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
    }
}
