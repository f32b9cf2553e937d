/*
 * Shows client companies and their contact members side by side. Both lists are taken from the
 * shared Globals lists, keeping only entries whose client type is "2". A tap either opens a
 * member's detail screen or, in choice mode, returns the picked company to the calling activity.
 * initView builds the working lists and adapters once; a company tap refills the member list, the
 * toggle button switches between all members and those with permit "1", and typing swaps both
 * lists for a search list. The adapters share the working lists, so every change clears and
 * refills them in place and then notifies the adapters.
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

public class ClientCostomerFragment extends Fragment 
										implements AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener, ClientDeptAdapter.OnItemActiveHistoryListener
{
	
	/**
	 * Passed to setResult as the result code when a company is picked in choice mode.
	 */
	private final int RESULTCODE_CLIENT_CHOICE = 100;
	private Globals mGlobals;
	private boolean mIsAllMy = false; // true:담당자 , false:전체
	/**
	 * Read from the "choiceMode" argument; when true, a company tap ends the activity with a
	 * result instead of listing that company's members.
	 */
	private boolean mChoiceMode = false;
	
	private ImageButton ibtn_client_list_type; // 전체/담당자 목록 전환
	private ListView lv_client;
	private ListView lv_client_search;
	private ListView lv_client_user;
	private ClientAdapter mClientAdapter;
	private ClientDeptAdapter mClientDeptAdapter;
	/**
	 * Only one of the two search adapters is created, chosen by mChoiceMode in initView; the other
	 * stays null for the fragment's lifetime.
	 */
	private ClientSearchAdapter mClientSearchAdapter;
	private ClientDeptSearchAdapter mClientDeptSearchAdapter;
	
	private EditText et_client_search; // 거래처 검색
	/**
	 * Backs lv_client and holds the same objects as the Globals company list, so setSelected calls
	 * made through it are seen through Globals too.
	 */
	private ArrayList<ClientDeptData> clientDeptArrData;
	private ArrayList<ClientDeptData> searchClientDeptArrData;
	/**
	 * Backs lv_client_user and is also the pool that non-choice search filters, so after a company
	 * tap a search only finds that company's members.
	 */
	private ArrayList<ClientData> clientArrData;
	private ArrayList<ClientData> searchClientArrData;

	private LinearLayout ll_client;
	private RelativeLayout rl_client_name;

	/**
	 * Index in clientDeptArrData of the highlighted company, or -1 when none; the next tap uses it
	 * to clear the old highlight.
	 */
	private int mBeforeCompanySelectPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_client_list, null);

		// getArguments() returns null when no arguments were set; the NullPointerException is
		// caught and mChoiceMode stays false.
		try
		{
			mChoiceMode = getArguments().getBoolean("choiceMode", false);
		}
		catch(NullPointerException ne)
		{
			ne.printStackTrace();
		}
		
		mGlobals = Globals.getInstance();
		
		initView(v);
		
		return v;
	}
	
	private void initView(View v)
	{

		et_client_search = (EditText)v.findViewById(R.id.et_client_search);
		lv_client_search = (ListView)v.findViewById(R.id.lv_client_search);

		lv_client = (ListView)v.findViewById(R.id.lv_client);
		lv_client_user = (ListView)v.findViewById(R.id.lv_client_user);
		
		ll_client = (LinearLayout)v.findViewById(R.id.ll_client);

		rl_client_name = (RelativeLayout)v.findViewById(R.id.rl_client_name);
		
		ibtn_client_list_type = (ImageButton)v.findViewById(R.id.ibtn_client_list_type);
		
		// In choice mode the search matches company names only, so the name header is hidden and
		// the hint asks for a company name.
		if(mChoiceMode)
		{
			rl_client_name.setVisibility(LinearLayout.GONE);
			et_client_search.setHint("회사명");
		}
		else
		{
			rl_client_name.setVisibility(LinearLayout.VISIBLE);
		}

		clientDeptArrData = new ArrayList<ClientDeptData>();
		searchClientDeptArrData = new ArrayList<ClientDeptData>();
		clientArrData = new ArrayList<ClientData>();
		searchClientArrData = new ArrayList<ClientData>();

		// Only type "2" entries are copied from Globals; afterwards the member list is sorted with
		// SortUtil.clientComparator, while the company list keeps Globals order.
		for(int i=0; i<mGlobals.getClientDeptList().size(); i++)
		{
			if(mGlobals.getClientDeptList().get(i).getClientType().equals("2"))
				clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
		}

		for(int i=0; i<mGlobals.getClientList().size(); i++)
		{
			if(mGlobals.getClientList().get(i).getClientType().equals("2"))
				clientArrData.add(mGlobals.getClientList().get(i));
		}
		
		Collections.sort(clientArrData, SortUtil.clientComparator);

		mClientDeptAdapter = new ClientDeptAdapter(getActivity(), clientDeptArrData);
		mClientAdapter = new ClientAdapter(getActivity(), clientArrData);
		mClientDeptAdapter.setOnItemActiveHistoryListener(this);
		
		// The search list shows company rows in choice mode and member rows otherwise, matching
		// what onTextChanged puts into each search list.
		if(mChoiceMode)
		{
			mClientDeptSearchAdapter = new ClientDeptSearchAdapter(getActivity(), searchClientDeptArrData);
			lv_client_search.setAdapter(mClientDeptSearchAdapter);
		}
		else
		{
			mClientSearchAdapter = new ClientSearchAdapter(getActivity(), searchClientArrData);
			lv_client_search.setAdapter(mClientSearchAdapter);
		}
		
		lv_client.setAdapter(mClientDeptAdapter);
		lv_client_user.setAdapter(mClientAdapter);
		
		ibtn_client_list_type.setOnClickListener(this);
		lv_client.setOnItemClickListener(this);
		lv_client_user.setOnItemClickListener(this);
		lv_client_search.setOnItemClickListener(this);
		et_client_search.addTextChangedListener(this);
	}
	
	private void keypadHide()
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_client_search.getWindowToken(), 0);
	}
	
	/**
	 * Rebuilds both lists with every type "2" entry, as initView does, and forgets the remembered
	 * highlight position.
	 */
	public void refreshClientList()
	{
		int i;
		// Before the pager has made this page there is nothing to refresh; initView reads Globals.
		if(clientDeptArrData == null)
			return;
		clientDeptArrData.clear();
		clientArrData.clear();
		mBeforeCompanySelectPosition = -1;
		
		for(i=0; i<mGlobals.getClientDeptList().size(); i++)
		{
			if(mGlobals.getClientDeptList().get(i).getClientType().equals("2"))
				clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
		}

		for(i=0; i<mGlobals.getClientList().size(); i++)
		{
			if(mGlobals.getClientList().get(i).getClientType().equals("2"))
				clientArrData.add(mGlobals.getClientList().get(i));
		}
		
		Collections.sort(clientArrData, SortUtil.clientComparator);
		
		mClientDeptAdapter.notifyDataSetChanged();
		mClientAdapter.notifyDataSetChanged();
		
		// Only the search adapter created for the current mode exists, so this branch has to
		// follow mChoiceMode.
		if(mChoiceMode)
		{
			mClientDeptSearchAdapter.notifyDataSetChanged();
		}
		else
			mClientSearchAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		int i;
		keypadHide();
		
		if(parent.getId() == R.id.lv_client)
		{
			// The member list is emptied before either branch runs, so even in choice mode it is
			// cleared before the activity finishes.
			clientArrData.clear();
			if(mChoiceMode)
			{
				Intent returnIntent = new Intent();
				returnIntent.putExtra("clientCode", clientDeptArrData.get(position).getClientSeq());
				returnIntent.putExtra("clientName", clientDeptArrData.get(position).getCompanyName());
				getActivity().setResult(RESULTCODE_CLIENT_CHOICE, returnIntent);
				getActivity().finish();
			}
			else
			{
				// When mIsAllMy is true, the company's members are narrowed to those with permit
				// "1"; members are matched by clientSeq, so a company with no match leaves the
				// list empty.
				if(mIsAllMy)
				{
					for(i=0; i<mGlobals.getClientList().size(); i++)
					{
						if(mGlobals.getClientList().get(i).getClientSeq().equals(clientDeptArrData.get(position).getClientSeq()))
						{
							if(mGlobals.getClientList().get(i).getPermit().equals("1"))
								clientArrData.add(mGlobals.getClientList().get(i));
						}
					}
				}
				else
				{
					for(i=0; i<mGlobals.getClientList().size(); i++)
					{
						if(mGlobals.getClientList().get(i).getClientSeq().equals(clientDeptArrData.get(position).getClientSeq()))
						{
							clientArrData.add(mGlobals.getClientList().get(i));
						}
					}
				}

				// Clearing the previous highlight first keeps at most one company selected; for
				// example, tapping row 3 after row 1 unsets row 1, then sets row 3.
				if(mBeforeCompanySelectPosition > -1)
				{
					clientDeptArrData.get(mBeforeCompanySelectPosition).setSelected(false);
				}
				clientDeptArrData.get(position).setSelected(true);
				
				mBeforeCompanySelectPosition = position;
				
				Collections.sort(clientArrData, SortUtil.clientComparator);
				mClientDeptAdapter.notifyDataSetChanged();
				mClientAdapter.notifyDataSetChanged();
			}
		}
		else if(parent.getId() == R.id.lv_client_user)
		{
			// The detail screen gets every shown member's seq plus the tapped one; for example,
			// members [A,B,C] and a tap on row 1 send seqList [A,B,C] and choiceSeq B.
			ArrayList<String> clientMemberSeq = new ArrayList<String>();
			clientMemberSeq.clear();
			
			for(i=0; i<clientArrData.size(); i++)
			{
				clientMemberSeq.add(clientArrData.get(i).getClientMemberSeq());
			}
			
			// 거래처 상세화면으로 이동
			Intent i_GoClientDetail = new Intent(getActivity(), ClientDetailActivity.class);
			i_GoClientDetail.putStringArrayListExtra("seqList", clientMemberSeq);
			i_GoClientDetail.putExtra("choiceSeq", clientArrData.get(position).getClientMemberSeq());
			i_GoClientDetail.putExtra("type", "default");
			startActivity(i_GoClientDetail);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
		else if(parent.getId() == R.id.lv_client_search)
		{
			// Positions here index the search lists, not the main lists, because lv_client_search
			// is backed by them.
			if(mChoiceMode)
			{
				Intent i_CompanyChoice = new Intent();
				i_CompanyChoice.putExtra("clientCode", searchClientDeptArrData.get(position).getClientSeq());
				i_CompanyChoice.putExtra("clientName", searchClientDeptArrData.get(position).getCompanyName());
				getActivity().setResult(RESULTCODE_CLIENT_CHOICE, i_CompanyChoice);
				getActivity().finish();
			}
			else
			{
				ArrayList<String> clientMemberSeq = new ArrayList<String>();
				clientMemberSeq.clear();
				
				for(i=0; i<searchClientArrData.size(); i++)
				{
					clientMemberSeq.add(searchClientArrData.get(i).getClientMemberSeq());
				}
				
				Intent i_GoClientDetail = new Intent(getActivity(), ClientDetailActivity.class);
				i_GoClientDetail.putStringArrayListExtra("seqList", clientMemberSeq);
				i_GoClientDetail.putExtra("choiceSeq", searchClientArrData.get(position).getClientMemberSeq());
				i_GoClientDetail.putExtra("type", "default");
				startActivity(i_GoClientDetail);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		int i;
		
		// Whitespace-only input counts as empty and brings back the normal lists; the search lists
		// are left as they are then and are refilled on the next search.
		if(!TextUtils.isEmpty(s.toString().trim()))
		{
			// 검색을 하면 invisible처리하고 listview를 visible처리 해야한다.
			searchClientArrData.clear();
			searchClientDeptArrData.clear();
			ll_client.setVisibility(View.INVISIBLE);
			lv_client_search.setVisibility(View.VISIBLE);
			
			if(mChoiceMode)
			{
				for(i=0; i<clientDeptArrData.size(); i++)
				{
					// Both the name and the query are uppercased so Latin letters match in any
					// case; ChosungSearchUtil.matchString decides the match itself.
					if(ChosungSearchUtil.matchString(clientDeptArrData.get(i).getCompanyName().toUpperCase(), s.toString().toUpperCase()))
					{
						searchClientDeptArrData.add(clientDeptArrData.get(i));
					}
				}
				
				mClientDeptSearchAdapter.notifyDataSetChanged();
			}
			else
			{
				for(i=0; i<clientArrData.size(); i++)
				{
					if(ChosungSearchUtil.matchString(clientArrData.get(i).getClientMemberName().toUpperCase(), s.toString().toUpperCase()))
					{
						searchClientArrData.add(clientArrData.get(i));
					}
					else if(ChosungSearchUtil.matchString(clientArrData.get(i).getCompanyName().toUpperCase(), s.toString().toUpperCase()))
					{
						searchClientArrData.add(clientArrData.get(i));
					}
				}
				
				mClientSearchAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			// 검색을 지우면 visible처리하고 listview를 gone처리 해야한다.
			ll_client.setVisibility(View.VISIBLE);
			lv_client_search.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.ibtn_client_list_type:
				int i;
				clientDeptArrData.clear();
				clientArrData.clear();
				
				// mIsAllMy is flipped only at the end of this case, so false here means the list
				// is switching from all members to permit "1" members.
				if(!mIsAllMy)
				{
					ibtn_client_list_type.setImageResource(R.drawable.btn_client_list_my);

					try
					{
						for(i=0; i<mGlobals.getClientList().size(); i++)
						{

							if(mGlobals.getClientList().get(i).getClientType().equals("2"))
							{
								if(mGlobals.getClientList().get(i).getPermit().equals("1"))
								{
									clientArrData.add(mGlobals.getClientList().get(i));
								}
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// The company list is built in finally, so it runs on whatever members
						// were collected even if the loop threw. Each Globals company is added
						// once, when any collected member shares its clientSeq, and break stops at
						// the first match.
						for(i=0; i<mGlobals.getClientDeptList().size(); i++)
						{
							for(int j=0; j<clientArrData.size(); j++)
							{
								if(mGlobals.getClientDeptList().get(i).getClientSeq().equals(clientArrData.get(j).getClientSeq()))
								{
									clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
									break;
								}
							}
						}
					}
				}
				else
				{
					ibtn_client_list_type.setImageResource(R.drawable.btn_client_list_all);

					for(i=0; i<mGlobals.getClientList().size(); i++)
					{
						if(mGlobals.getClientList().get(i).getClientType().equals("2"))
								clientArrData.add(mGlobals.getClientList().get(i));
					}

					for(i=0; i<mGlobals.getClientDeptList().size(); i++)
					{
						if(mGlobals.getClientDeptList().get(i).getClientType().equals("2"))
							clientDeptArrData.add(mGlobals.getClientDeptList().get(i));
					}
				}

				// Highlights are cleared on every Globals company, not just the shown ones, and
				// the position is reset so no stale index is used later.
				for(i=0; i<mGlobals.getClientDeptList().size(); i++)
				{
					mGlobals.getClientDeptList().get(i).setSelected(false);
				}
				mBeforeCompanySelectPosition = -1;
				
				mClientDeptAdapter.notifyDataSetChanged();
				mClientAdapter.notifyDataSetChanged();
				
				if(mChoiceMode)
					mClientDeptSearchAdapter.notifyDataSetChanged();
				else
					mClientSearchAdapter.notifyDataSetChanged();
				
				mIsAllMy = !mIsAllMy;
				break;
		}
	}

	/**
	 * Shows one company's activity history in a dialog. It reuses the company choice layout with
	 * the search field hidden, and its close button dismisses it.
	 */
	public class ActiveHistoryDialog extends Dialog implements View.OnClickListener
	{
		private Activity mActivity;
		private TextView tv_dialog_title;
		private EditText et_client_company_search;
		private Button btn_client_company_list_close;
		private ListView lv_client_company_list;
		private ClientActiveHistoryAdapter mActiveHistoryAdapter;
		private ArrayList<ScheduleData> mActiveHistoryArr;

		
		/**
		 * Copies the entries into a list of its own, so the adapter's list is separate from the
		 * caller's.
		 */
		public ActiveHistoryDialog(Activity a, ArrayList<ScheduleData> arrData)
		{
			super(a);
			mActivity = a;
			mActiveHistoryArr = new ArrayList<ScheduleData>();
			for(int i=0; i<arrData.size(); i++)
			{
				mActiveHistoryArr.add(arrData.get(i));
			}
			initDialog();
		}
		
		private void initDialog()
		{
			// requestWindowFeature has to come before setContentView; Android throws if a feature
			// is requested after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Touches outside the dialog do not dismiss it; the close button calls dismiss().
			setCanceledOnTouchOutside(false);
			setContentView(R.layout.dialog_client_company_choice);
			
			tv_dialog_title = (TextView)findViewById(R.id.tv_dialog_title);
			et_client_company_search = (EditText)findViewById(R.id.et_client_company_search);
			btn_client_company_list_close = (Button)findViewById(R.id.btn_client_company_list_close);
			lv_client_company_list = (ListView)findViewById(R.id.lv_client_company_list);
			
			btn_client_company_list_close.setOnClickListener(this);
			
			et_client_company_search.setVisibility(View.GONE);
			tv_dialog_title.setText("활동이력");

			mActiveHistoryAdapter = new ClientActiveHistoryAdapter(mActivity, mActiveHistoryArr);
			lv_client_company_list.setAdapter(mActiveHistoryAdapter);
		}
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.btn_client_company_list_close:
					dismiss();
					break;
			}
		}
	}

	/**
	 * Called by ClientDeptAdapter with a row position in clientDeptArrData. It fetches the history
	 * for that company's clientSeq through ClientActiveHistoryRequest and opens the dialog only
	 * when at least one entry comes back; otherwise it shows a toast saying there is no history.
	 */
	@Override
	public void onActiveHistoryItem(int position) 
	{
		ClientActiveHistoryRequest historyRequest = new ClientActiveHistoryRequest(getActivity());
		ArrayList<ScheduleData> arrData = historyRequest.getClientActiveHistory(clientDeptArrData.get(position).getClientSeq());

		if(arrData.size() > 0)
		{
			ActiveHistoryDialog dialog = new ActiveHistoryDialog(getActivity(), arrData);
			Context context = getActivity().getApplicationContext();
			// Writes the screen width less 20 pixels into the dialog window's layout attributes
			// before show(); for example, a 1080-pixel-wide screen gives 1060.
			int width = context.getResources().getDisplayMetrics().widthPixels;
	        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	        params.copyFrom(dialog.getWindow().getAttributes());
	        params.width = width-20;
			dialog.show();
		}
		else
		{
			Toast.makeText(getActivity(), "활동이력이 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
}
