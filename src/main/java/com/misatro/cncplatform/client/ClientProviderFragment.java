/*
 * Shows a two-pane list of companies and their members, built from the shared Globals lists and
 * keeping only entries whose client type is "1". A search box swaps the panes for a filtered
 * result list. Tapping a company fills the member pane with that company's members. Tapping a
 * member or a search result opens ClientDetailActivity. In choice mode, a company tap returns that
 * company's seq and name to the host activity through setResult and finishes it. A toggle button
 * switches to a permitted-only view, and a per-company history action fetches schedules and shows
 * them in ActiveHistoryDialog.
 */
package com.misatro.cncplatform.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.detail.ClientDetailActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleData;
import com.misatro.cncplatform.utils.ChosungSearchUtil;
import com.misatro.cncplatform.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ClientProviderFragment extends Fragment implements AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener, ClientDeptAdapter.OnItemActiveHistoryListener{

    /**
     * Result code handed to setResult when a company is picked in choice mode; the returned intent
     * carries the clientCode and clientName extras.
     */
    private final int RESULTCODE_CLIENT_CHOICE = 100;

    private Globals mGlobals;
    /**
     * Index in clientDeptArrData of the company last marked selected, or -1 when none; the next
     * company tap uses it to clear that row's flag.
     */
    private int mBeforeCompanySelectPosition = -1;

    private EditText et_client_search;
    private ListView lv_client_search, lv_client, lv_client_user;
    /**
     * Company rows for lv_client; this list and the three below are only cleared and refilled in
     * place, never reassigned, and the matching adapter is notified after each refill.
     */
    private ArrayList<ClientDeptData> clientDeptArrData;
    private ArrayList<ClientDeptData> searchClientDeptArrData;
    /**
     * Member rows for lv_client_user; after initView or a refresh it holds every type "1" member,
     * and after a company tap only that company's members.
     */
    private ArrayList<ClientData> clientArrData;
    private ArrayList<ClientData> searchClientArrData;
    private ClientDeptAdapter mClientDeptAdapter;
    private ClientDeptSearchAdapter mClientDeptSearchAdapter;
    private ClientAdapter mClientAdapter;
    private ClientSearchAdapter mClientSearchAdapter;
    private ImageButton ibtn_client_list_type;
    private LinearLayout ll_client;
    private RelativeLayout rl_client_name;
    /**
     * False while the full lists are shown; onClick flips it after rebuilding, so true means only
     * members with permit "1" and their companies are listed.
     */
    private boolean mIsAllMy = false;
    private boolean mChoiceMode = false; // 클라이언트 선택모드

    public ClientProviderFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_list, null);

        try {
            // getArguments() is null when the fragment was created without a bundle; the
            // NullPointerException is caught, so choice mode stays false.
            mChoiceMode = getArguments().getBoolean("choiceMode", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mGlobals = Globals.getInstance();
        initView(view);
        return view;
    }

    private void initView(View v) {
        et_client_search = (EditText) v.findViewById(R.id.et_client_search);
        lv_client_search = (ListView) v.findViewById(R.id.lv_client_search);
        lv_client = (ListView) v.findViewById(R.id.lv_client);
        lv_client_user = (ListView) v.findViewById(R.id.lv_client_user);
        ll_client = (LinearLayout) v.findViewById(R.id.ll_client);
        rl_client_name = (RelativeLayout) v.findViewById(R.id.rl_client_name);
        ibtn_client_list_type = (ImageButton) v.findViewById(R.id.ibtn_client_list_type);

        // 거래처 선택모드일 때 회사명 타이틀 레이아웃 gone
        if(mChoiceMode) {
            rl_client_name.setVisibility(View.GONE);
            et_client_search.setHint("회사명");
        } else {
            rl_client_name.setVisibility(View.VISIBLE);
        }

        clientDeptArrData = new ArrayList<>();
        searchClientDeptArrData = new ArrayList<>();
        clientArrData = new ArrayList<>();
        searchClientArrData = new ArrayList<>();

        // Only client type "1" entries are copied from Globals; refreshClientList and the
        // full-list branch of onClick repeat this filter, so a change here must be made in all
        // three.
        for(int i=0; i<mGlobals.getClientDeptList().size(); i++) {
            if(mGlobals.getClientDeptList().get(i).getClientType().equals("1")) {
                clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
            }
        }

        for(int i=0; i<mGlobals.getClientList().size(); i++) {
            if(mGlobals.getClientList().get(i).getClientType().equals("1")) {
                clientArrData.add(mGlobals.getClientList().get(i));
            }
        }

        /**
         * Sort clientArrData.
         */
        Collections.sort(clientArrData, SortUtil.clientComparator);

        // Companies keep their Globals order, while members were sorted by
        // SortUtil.clientComparator just above.
        mClientDeptAdapter = new ClientDeptAdapter(getActivity(), clientDeptArrData);
        mClientAdapter = new ClientAdapter(getActivity(), clientArrData);

        // The dept adapter reports the history action with a row position that indexes
        // clientDeptArrData.
        mClientDeptAdapter.setOnItemActiveHistoryListener(this);

        // Only one of the two search adapters is created, depending on mode; every later use of
        // them checks mChoiceMode first, so the other one is never touched.
        if(mChoiceMode) {
            mClientDeptSearchAdapter = new ClientDeptSearchAdapter(getActivity(), searchClientDeptArrData);
            lv_client_search.setAdapter(mClientDeptSearchAdapter);
        } else {
            mClientSearchAdapter = new ClientSearchAdapter(getActivity(), searchClientArrData);
            lv_client_search.setAdapter(mClientSearchAdapter);
        }

        lv_client.setAdapter(mClientDeptAdapter);
        lv_client_user.setAdapter(mClientAdapter);

        // One listener serves all three lists, so onItemClick tells them apart by the parent's id.
        ibtn_client_list_type.setOnClickListener(this);
        lv_client.setOnItemClickListener(this);
        lv_client_user.setOnItemClickListener(this);
        lv_client_search.setOnItemClickListener(this);
        et_client_search.addTextChangedListener(this);
    }

    /**
     * Hides the soft keyboard opened by the search box before any list tap is handled.
     */
    private void keypadHide() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_client_search.getWindowToken(), 0);
    }

    /**
     * Rebuilds both lists from Globals with the same type "1" filter as initView, then notifies
     * every adapter in use; the search result lists are not rebuilt until the text changes again.
     */
    public void refreshClientList() {
        // Before the pager has made this page there is nothing to refresh; initView reads Globals.
        if(clientDeptArrData == null) return;
        clientDeptArrData.clear();
        clientArrData.clear();
        // old indexes no longer match the rebuilt company list
        mBeforeCompanySelectPosition = -1;

        for(int i=0; i<mGlobals.getClientDeptList().size(); i++) {
            if(mGlobals.getClientDeptList().get(i).getClientType().equals("1")) {
                clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
            }
        }

        for(int i=0; i<mGlobals.getClientList().size(); i++) {
            if(mGlobals.getClientList().get(i).getClientType().equals("1")) {
                clientArrData.add(mGlobals.getClientList().get(i));
            }
        }

        /**
         * Sort clientArrData.
         */
        Collections.sort(clientArrData, SortUtil.clientComparator);

        mClientDeptAdapter.notifyDataSetChanged();
        mClientAdapter.notifyDataSetChanged();
        if(mChoiceMode) mClientDeptSearchAdapter.notifyDataSetChanged();
        else mClientSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        keypadHide();
        // Company tap: in choice mode it returns the company; otherwise it replaces the member
        // pane with the members whose clientSeq equals the company's.
        if(parent.getId() == R.id.lv_client) {
            clientArrData.clear();

            if(mChoiceMode) {
                Intent intent = new Intent();
                intent.putExtra("clientCode", clientDeptArrData.get(position).getClientSeq());
                intent.putExtra("clientName", clientDeptArrData.get(position).getCompanyName());
                getActivity().setResult(RESULTCODE_CLIENT_CHOICE, intent);
                getActivity().finish();
            } else {
                // In the permitted-only view, members must also have permit "1"; for example, a
                // company with three matching members, one of them permitted, shows one row here
                // and three in the full view.
                if(mIsAllMy) {
                    for (int i = 0; i < mGlobals.getClientList().size(); i++) {
                        if (mGlobals.getClientList().get(i).getClientSeq().equals(clientDeptArrData.get(position).getClientSeq())
                                && mGlobals.getClientList().get(i).getPermit().equals("1")) {
                            clientArrData.add(mGlobals.getClientList().get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < mGlobals.getClientList().size(); i++) {
                        if (mGlobals.getClientList().get(i).getClientSeq().equals(clientDeptArrData.get(position).getClientSeq())) {
                            clientArrData.add(mGlobals.getClientList().get(i));
                        }
                    }
                }

                // the company list may have shrunk since the previous selection
                if(mBeforeCompanySelectPosition > -1 && mBeforeCompanySelectPosition < clientDeptArrData.size()) clientDeptArrData.get(mBeforeCompanySelectPosition).setSelected(false);

                // The previous index was cleared just above, so exactly one company carries the
                // selected flag for the dept adapter to show.
                clientDeptArrData.get(position).setSelected(true);

                mBeforeCompanySelectPosition = position;

                /**
                 * Sort clientArrData.
                 */
                Collections.sort(clientArrData, SortUtil.clientComparator);

                mClientDeptAdapter.notifyDataSetChanged();
                mClientAdapter.notifyDataSetChanged();
            }
        } else if(parent.getId() == R.id.lv_client_user) {
            // Member tap: the seqs of every member now in the pane go out as seqList, with the
            // tapped member's seq as choiceSeq.
            ArrayList<String> arr = new ArrayList<>();
            arr.clear();
            for(int i=0; i<clientArrData.size(); i++) {
                arr.add(clientArrData.get(i).getClientMemberSeq());
            }
            Intent intent = new Intent(getActivity(), ClientDetailActivity.class);
            intent.putStringArrayListExtra("seqList", arr);
            intent.putExtra("choiceSeq", clientArrData.get(position).getClientMemberSeq());
            intent.putExtra("type", "default");
            startActivity(intent);
            // The slide animation is set right after startActivity so it replaces the default
            // transition.
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if(parent.getId() == R.id.lv_client_search) {
            // Same two outcomes as the taps above, but positions index the filtered search lists,
            // not the full lists.
            if(mChoiceMode) {
                Intent intent = new Intent();
                intent.putExtra("clientCode", searchClientDeptArrData.get(position).getClientSeq());
                intent.putExtra("clientName", searchClientDeptArrData.get(position).getCompanyName());
                getActivity().setResult(RESULTCODE_CLIENT_CHOICE, intent);
                getActivity().finish();
            } else {
                ArrayList<String> arr = new ArrayList<>();
                arr.clear();
                for (int i = 0; i < searchClientArrData.size(); i++) {
                    arr.add(searchClientArrData.get(i).getClientMemberSeq());
                }
                Intent intent = new Intent(getActivity(), ClientDetailActivity.class);
                intent.putStringArrayListExtra("seqList", arr);
                intent.putExtra("choiceSeq", searchClientArrData.get(position).getClientMemberSeq());
                intent.putExtra("type", "default");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text that is only whitespace counts as empty and restores the two panes; the old results
        // stay in the search lists, hidden.
        if(!TextUtils.isEmpty(s.toString().trim())) {
            searchClientArrData.clear();
            searchClientDeptArrData.clear();

            ll_client.setVisibility(View.INVISIBLE);
            lv_client_search.setVisibility(View.VISIBLE);

            // 클라이언트 선택모드일 시 회사명 검색
            if(mChoiceMode) {
                // Choice mode searches company names in clientDeptArrData, so the results follow
                // whichever view (all or permitted) is active.
                for(int i=0; i<clientDeptArrData.size(); i++) {
                    // Both sides are upper-cased so Latin letters match regardless of case;
                    // ChosungSearchUtil.matchString decides the match itself.
                    if(ChosungSearchUtil.matchString(clientDeptArrData.get(i).getCompanyName().toUpperCase(), s.toString().toUpperCase())) {
                        searchClientDeptArrData.add(clientDeptArrData.get(i));
                    }
                }
                mClientDeptSearchAdapter.notifyDataSetChanged();
            } else {
                // A member matches on its own name or, failing that, its company name; the else-if
                // keeps it from being added twice. Because clientArrData is searched, after a
                // company tap only that company's members can match.
                for(int i=0; i<clientArrData.size(); i++) {
                    if(ChosungSearchUtil.matchString(clientArrData.get(i).getClientMemberName().toUpperCase(), s.toString().toUpperCase())) {
                        searchClientArrData.add(clientArrData.get(i));
                    } else if(ChosungSearchUtil.matchString(clientArrData.get(i).getCompanyName().toUpperCase(), s.toString().toUpperCase())) {
                        searchClientArrData.add(clientArrData.get(i));
                    }
                }
                mClientSearchAdapter.notifyDataSetChanged();
            }
        } else {
            ll_client.setVisibility(View.VISIBLE);
            lv_client_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Toggle: both lists are rebuilt from Globals for the view being switched to, chosen from
        // the old value of mIsAllMy.
        if(v.getId() == R.id.ibtn_client_list_type) {
            clientDeptArrData.clear();
            clientArrData.clear();

            if(!mIsAllMy) {
                ibtn_client_list_type.setImageResource(R.drawable.btn_client_list_my);

                // Keeps members of type "1" with permit "1"; if scanning throws, the error is
                // logged and finally still builds the companies from whatever members were
                // collected.
                try {
                    for (int i = 0; i < mGlobals.getClientList().size(); i++) {
                        if (mGlobals.getClientList().get(i).getClientType().equals("1")) {
                            if(mGlobals.getClientList().get(i).getPermit().equals("1")) {
                                clientArrData.add(mGlobals.getClientList().get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A company is listed only if some collected member shares its clientSeq, and
                    // break adds it once. For example, members with seqs A, A, B give companies A
                    // and B, even when Globals also holds a company C.
                    for (int i = 0; i < mGlobals.getClientDeptList().size(); i++) {
                        for (int j = 0; j < clientArrData.size(); j++) {
                            if (mGlobals.getClientDeptList().get(i).getClientSeq().equals(clientArrData.get(j).getClientSeq())) {
                                clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
                                break;
                            }
                        }
                    }
                }
            } else {
                ibtn_client_list_type.setImageResource(R.drawable.btn_client_list_all);

                for(int i=0; i<mGlobals.getClientList().size(); i++) {
                    if(mGlobals.getClientList().get(i).getClientType().equals("1")) {
                        clientArrData.add(mGlobals.getClientList().get(i));
                    }
                }

                for(int i=0; i<mGlobals.getClientDeptList().size(); i++) {
                    if(mGlobals.getClientDeptList().get(i).getClientType().equals("1")) {
                        clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
                    }
                }
            }

            // Clears the flag on every entry of the Globals company list, which the visible rows
            // were taken from, so no highlight survives the view switch.
            for(int i=0; i<mGlobals.getClientDeptList().size(); i++) {
                mGlobals.getClientDeptList().get(i).setSelected(false);
            }

            mClientDeptAdapter.notifyDataSetChanged();
            mClientAdapter.notifyDataSetChanged();
            if(mChoiceMode) mClientDeptSearchAdapter.notifyDataSetChanged();
            else mClientSearchAdapter.notifyDataSetChanged();

            // Flipped last, so the branches above read the old value to pick the new view.
            mIsAllMy = !mIsAllMy;
        }
    }

    @Override
    public void onActiveHistoryItem(int position) {

        // Fetches the tapped company's activity history by its clientSeq; getClientActiveHistory
        // returns the list directly, so it is complete before the dialog or the toast is chosen.
        Log.e("ACTIVE_HISTORY", "공급사 : " + clientDeptArrData.get(position).getCompanyName());

        ClientActiveHistoryRequest historyRequest = new ClientActiveHistoryRequest(getActivity());
        ArrayList<ScheduleData> activeHistoryArr = historyRequest.getClientActiveHistory(clientDeptArrData.get(position).getClientSeq());

        for(int i=0; i<activeHistoryArr.size(); i++) {
            Log.e("ACTIVE_HISTORY", activeHistoryArr.get(i).getTitle());
        }

        if(activeHistoryArr.size() > 0) {
            ActiveHistoryDialog dialog = new ActiveHistoryDialog(getActivity(), activeHistoryArr);

            // get Screen Width...
            int realScreenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;

            // modify Dialog Width...
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = realScreenWidth - 20;

            dialog.show();
        } else {
            Toast.makeText(getActivity(), "활동이력이 없습니다.", Toast.LENGTH_SHORT).show();
        }

    }

    // 공급사-활동이력 커스텀다이얼로그
    public class ActiveHistoryDialog extends Dialog implements View.OnClickListener {

        private Activity mActivity;
        private TextView tv_dialog_title;
        private Button btn_client_company_list_close;
        private EditText et_client_company_search;
        private ListView lv_client_company_list;
        private ClientActiveHistoryAdapter mActiveHistoryAdapter;

        private ArrayList<ScheduleData> mActiveHistoryArr;

        /**
         * Copies the entries into a list of its own, so later changes to the caller's list do not
         * reach the dialog's adapter.
         */
        public ActiveHistoryDialog(Activity activity, ArrayList<ScheduleData> arr) {
            super(activity);
            this.mActivity = activity;

            mActiveHistoryArr = new ArrayList<>();
            for(int i=0; i<arr.size(); i++) {
                mActiveHistoryArr.add(arr.get(i));
            }

            initDialog();
        }

        private void initDialog() {
            // requestWindowFeature has to run before setContentView, which is why the window setup
            // comes first.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);

            setContentView(R.layout.dialog_client_company_choice);

            tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
            et_client_company_search = (EditText) findViewById(R.id.et_client_company_search);
            btn_client_company_list_close = (Button) findViewById(R.id.btn_client_company_list_close);
            lv_client_company_list = (ListView) findViewById(R.id.lv_client_company_list);

            btn_client_company_list_close.setOnClickListener(this);
            // The layout also has a search field, hidden here because the history list is not
            // filtered.
            et_client_company_search.setVisibility(View.GONE);

            tv_dialog_title.setText("활동이력");

            mActiveHistoryAdapter = new ClientActiveHistoryAdapter(mActivity, mActiveHistoryArr);
            lv_client_company_list.setAdapter(mActiveHistoryAdapter);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_client_company_list_close) {
                dismiss();
            }
        }
    }

}
