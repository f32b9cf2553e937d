/*
 * Shows the user's favorite clients in a drag-sortable list and saves a new order to the server.
 * setData builds the rows by joining the Globals favorite list with the Globals client list.
 * setModifyMode toggles drag handles, drop reorders rows and marks a pending change, and
 * setModifyComplete posts the new bookmark order. On a success reply it writes each row's position
 * back into the Globals favorites; on a session-expired reply it runs a session logout and
 * reloads. Tapping a row opens the client detail screen, and a result carrying deleteUserId
 * removes that row.
 */
package com.misatro.cncplatform.favorite;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientData;
import com.misatro.cncplatform.client.detail.ClientDetailActivity;
import com.misatro.cncplatform.favorite.lib.DragSortController;
import com.misatro.cncplatform.favorite.lib.DragSortListView;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.session.SessionLogout;
import com.misatro.cncplatform.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class FavoriteClientFragment extends Fragment implements DragSortListView.DropListener, AdapterView.OnItemClickListener {

    /**
     * Used as the request code, but onActivityResult checks it against resultCode, so the detail
     * screen must finish with this value as its result code.
     */
    private final int RESULTCODE_FAVORITE_CLIENT    	= 200;
    
    /**
     * Path on Const.CNC_HOST that receives the reordered bookmark list.
     */
    private final String FAVORITE_MODIFY_URL            = "/sys/bookmark/mobile/bookmarkSeqModify.do";
    
	private View 							mView;
	private DragSortListView 				dslv_favorite_client;
	private TextView 						tv_favorite_client_null;
	
	private Globals							mGlobals;
	
	/**
	 * Passed to the adapter by reference; every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<FavoriteClientData> 	mArrData;
	/**
	 * Null means no reorder is pending: drop creates it, setModifyComplete fills it with
	 * bookmarks, and a successful save sets it back to null.
	 */
	private ArrayList<String> 				mSortData;
	
	private FavoriteClientAdapter 			mAdapter;
	private DragSortController 				mController;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_favorite_client, null);

		mGlobals = Globals.getInstance();
		
		initView(mView);
		
		return mView;
	}

	private void initView(View view) {
		
		dslv_favorite_client 	= (DragSortListView) view.findViewById(R.id.dslv_favorite_client);
		tv_favorite_client_null = (TextView) view.findViewById(R.id.tv_favorite_client_null);
		
		mController = buildController(dslv_favorite_client);
		
		mArrData 	= new ArrayList<FavoriteClientData>(); 
		// Resource 0 is harmless because the adapter inflates its own row layout in getView.
		mAdapter 	= new FavoriteClientAdapter(getActivity(), 0, mArrData);
		
		dslv_favorite_client.setAdapter(mAdapter);
		dslv_favorite_client.setDropListener(this);
		dslv_favorite_client.setFloatViewManager(mController);
		dslv_favorite_client.setOnTouchListener(mController);
		dslv_favorite_client.setOnItemClickListener(this);
		
		// Rows start with mode off, so drag handles are hidden until setModifyMode(true).
		setData(false);
	}
	
	public DragSortController buildController(DragSortListView dslv) {
		
		DragSortController controller = new DragSortController(dslv);
		
		// Dragging can start only from the sort image, which the adapter shows only in modify
		// mode; ON_DOWN starts the drag as soon as the handle is touched.
		controller.setDragHandleId(R.id.iv_favorite_client_user_sort);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		
		return controller;
	}
	
	public void setModifyMode(boolean mode) {
        
        // The null check skips the loop when initView has not run yet.
        if(mArrData != null){
            for(int index = 0; index < mArrData.size(); index++){
                mArrData.get(index).setMode(mode);
            }
            
            mAdapter.notifyDataSetChanged();
        }
    }
	
	public void setModifyComplete(){
	    
	    // With no drop since the last save there is nothing to send, so the list only leaves
	    // modify mode.
	    if(mSortData != null){
	        mSortData.clear();
	        
	        for(int index = 0; index < mArrData.size(); index++){
                mSortData.add(mArrData.get(index).getBookmark());
            }
	        
	        // Turns the list into a comma list: ["3","7","1"] prints as "[3, 7, 1]", trimming the
	        // brackets gives "3, 7, 1", and replacing ", " gives "3,7,1".
	        String sort = mSortData.toString().substring(1, mSortData.toString().length() - 1).replace(", ", ",");
	        
	        try {
	                                                                                        
	            HashMap<String, String> param = new HashMap<String, String>();
	            param.put("arrBookmark", sort);
	            
	            HttpMultipartSender favoriteModifyData = new HttpMultipartSender(getActivity(), Const.CNC_HOST + FAVORITE_MODIFY_URL, param, null);
	            
	            // get() blocks until the request returns; if it throws, the exception is only
	            // printed and the list stays in modify mode with its reorder still pending.
	            String result = favoriteModifyData.execute(null, null, null).get();
	            
	            modifyJsonParser(result);
	        
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	    } else {
	        setModifyMode(false);
	    }
	}
	
    private void modifyJsonParser(final String result){
        
        // An empty or null reply does nothing, leaving modify mode on.
        if(!TextUtils.isEmpty(result)){
     
            try {

                new AsyncTask<Void, Void, Boolean>(){
                    // Fields carry the success state and server message to onPostExecute, because
                    // doInBackground returns only the session-logout flag.
                    boolean isSaved = false;
                    String resultMsg = null;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        
                        boolean sessionLogoutCheck = false;
                                
                        try {
                        
                            JSONObject resJson = new JSONObject(result);
                        
                            // resCd "2007" goes to the session-logout path, "0000" is success, and
                            // any other code keeps resMsg to be shown.
                            if(resJson.getString("resCd").equals("2007")){
                                sessionLogoutCheck = true;
                            } else if(resJson.getString("resCd").equals("0000")){
                                
                                // Writes each row's 1-based position into seqDsp of the Globals
                                // favorite whose memberId equals the row's seq; for example, the
                                // row at index 0 gets "1".
                                for(int index = 0; index < mArrData.size(); index++){
                                    for(int j = 0; j < mGlobals.getFavoriteClientList().size(); j++){
                                        if(mGlobals.getFavoriteClientList().get(j).getMemberId().equals(mArrData.get(index).getSeq())){
                                            mGlobals.getFavoriteClientList().get(j).setSeqDsp(String.valueOf(index + 1));
                                        }
                                    }
                                }
                                isSaved = true;
                            } else {
                                resultMsg = resJson.getString("resMsg");
                            }
                        
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        return sessionLogoutCheck;
                    }
                    
                    @Override
                    protected void onPostExecute(Boolean sessionLogoutCheck) {
                    
                        if(sessionLogoutCheck){
                            // 세션이 종료 되었다면 세션 재발급을 위해 세션 로그아웃 웹서비스를 태운다.
                            sessionLogout();
                        } else if(isSaved){
                            // Clearing and nulling ends the pending state, so the next complete
                            // without a drop will not post again.
                            mSortData.clear();
                            mSortData = null;
                            
                            // Re-sorts the shared Globals favorite list with
                            // SortUtil.favoriteComparator after its seqDsp values change.
                            Collections.sort(mGlobals.getFavoriteClientList(), SortUtil.favoriteComparator);
                            
                            HomeActivity.sFavoriteEdit = true;
                            setModifyMode(false);
    
                            Toast.makeText(getActivity(), "저장되었습니다.", Toast.LENGTH_SHORT).show();
                        } else if(resultMsg != null){
                            Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(null, null, null).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }  
    
    /**
     * Runs the session logout service and waits for it; reply "0000" reloads the list with modify
     * mode off, and any other code shows its resMsg.
     */
    private void sessionLogout(){
        
        try {
            
            SessionLogout sessionLogoutService = new SessionLogout(getActivity());
            
            String sessionLogoutResult = sessionLogoutService.execute(null, null, null).get();
            
            JSONObject resJson = new JSONObject(sessionLogoutResult);
            
            if(resJson.getString("resCd").equals("0000")){
                setData(false);
            } else {
                Toast.makeText(getActivity(), resJson.getString("resMsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Rebuilds the rows from scratch in Globals favorite order. For each favorite it finds clients
	 * whose member seq matches the favorite's memberId and adds a row using the client's display
	 * fields and the favorite's bookmark. Favorites with no matching client get no row, and a
	 * favorite matching two clients gets two rows.
	 */
	public void setData(boolean mode){
		
		mArrData.clear();

		for(int j = 0; j < mGlobals.getFavoriteClientList().size(); j++){
            for(int i = 0; i < mGlobals.getClientList().size(); i++){
                if(mGlobals.getFavoriteClientList().get(j).getMemberId().equals(mGlobals.getClientList().get(i).getClientMemberSeq())){
                    mArrData.add(
                            new FavoriteClientData(mode, mGlobals.getClientList().get(i).getFileUrl(),
                                    mGlobals.getClientList().get(i).getClientMemberName(),
                                    mGlobals.getClientList().get(i).getPosition(),
                                    mGlobals.getClientList().get(i).getCompanyName(),
                                    mGlobals.getClientList().get(i).getClientMemberSeq(),
                                    mGlobals.getFavoriteClientList().get(j).getBookmark()));
                }
            }
		}
		
		// Swaps between the empty-state text and the list depending on whether any rows were
		// found.
		if(mArrData.size() == 0){
			tv_favorite_client_null.setVisibility(View.VISIBLE);
			dslv_favorite_client.setVisibility(View.GONE);
		} else {
			tv_favorite_client_null.setVisibility(View.GONE);
			dslv_favorite_client.setVisibility(View.VISIBLE);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void drop(int from, int to) {
		// A drop back onto the same position changes nothing and does not mark a reorder as
		// pending.
		if(from != to){
		    
		    if(mSortData == null){
		        mSortData = new ArrayList<String>();
		    }
		    
			// Moves the row: for [A,B,C], drop(0,2) removes A to give [B,C], then inserts it at 2
			// to give [B,C,A].
			FavoriteClientData temp = mAdapter.getItem(from);
	
			mArrData.remove(temp);
			mArrData.add(to, temp);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    
	    ArrayList<String> seqList = new ArrayList<String>();
	    
	    for(int i = 0; i < mArrData.size(); i++){
	        seqList.add(mArrData.get(i).getSeq());
	    }
	    
		Intent intent = new Intent(getActivity(), ClientDetailActivity.class);
		// The detail screen gets only the tapped row's seq and the type "solo".
		intent.putExtra("choiceSeq", mArrData.get(position).getSeq());
		intent.putExtra("type", "solo");
		startActivityForResult(intent, RESULTCODE_FAVORITE_CLIENT);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if(resultCode == RESULTCODE_FAVORITE_CLIENT){
	        // When the detail screen reports a deleted favorite, rows whose seq equals
	        // deleteUserId are removed.
	        if(data.getStringExtra("deleteUserId") != null){
	            for(int i = 0; i < mArrData.size(); i++){
	                if(mArrData.get(i).getSeq().equals(data.getStringExtra("deleteUserId"))){
	                    mArrData.remove(i);
	                }
	            }
	            
	            mAdapter.notifyDataSetChanged();
	        }
	        
	        // The last favorite being removed switches the screen to the empty-state text.
	        if(mArrData.size() == 0){
	            tv_favorite_client_null.setVisibility(View.VISIBLE);
	            dslv_favorite_client.setVisibility(View.GONE);
	        }
	    }
	}
}
