/*
 * Converts the JSON records of a successful login response into user, department and menu objects
 * and stores them in the shared Globals instance. Users go into a map keyed by user id,
 * departments are appended to a list, and menus are appended to a list after a filter. Each null
 * or absent text field becomes an empty string. Each menu id is looked up three times to attach a
 * home icon, a normal icon and a selected icon as drawable resource ids, with 0 when nothing
 * matches. A JSONException only drops the current record.
 */
package com.misatro.cncplatform.login;

import android.app.Activity;
import android.util.Log;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.DeptData;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.menu.MenuData;
import com.misatro.cncplatform.property.Globals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataSetter {

	private Activity mActivity;
	/**
	 * Shared store that receives every user, department and menu record parsed here.
	 */
	private Globals mGlobals;

	/**
	 * Menu ids compared with each record's MENU value; setArrMenu and the three icon lookups
	 * branch on them.
	 */
	public final String MENU_DEPT        = "202001";
	public final String MENU_NOTICE      = "201002";
	public final String MENU_NEWS        = "201005";
	public final String MENU_SNS         = "201001";
	public final String MENU_EMAIL       = "203001";
	public final String MENU_GMAIL       = "203005";
	public final String MENU_REFERENCE   = "201004";
	public final String MENU_SUGGEST     = "201003";
	public final String MENU_TALK        = "203002";
	public final String MENU_EXPN        = "204001";
	public final String MENU_SCHEDULE    = "203003";
	public final String MENU_RESERVATION = "203004";
	public final String MENU_ASSET       = "205001";
	public final String MENU_SUBMIT      = "206001";
	public final String MENU_CLIENT      = "207001";

	public LoginDataSetter(Activity context, Globals globals) {
		mActivity = context;
		mGlobals = globals;
	}

	public void setArrUser(JSONObject jObj) {
		try {
			// Every field is read through an isNull guard, which is also true for an absent key,
			// so a sparse record still yields a UserData with empty strings.
			UserData user = new UserData(
					jObj.isNull("MEMBER_SEQ") ? "" : jObj.getString("MEMBER_SEQ"), 
					jObj.isNull("DIVISION") ? "" : jObj.getString("DIVISION"), 
					jObj.isNull("NAME") ? "" : jObj.getString("NAME"), 
					jObj.isNull("LVL") ? "" : jObj.getString("LVL"), 
					jObj.isNull("DATE_C") ? "" : jObj.getString("DATE_C"), 
					jObj.isNull("DATE_E") ? "" : jObj.getString("DATE_E"), 
					jObj.isNull("PARENT_DIVISION") ? "" : jObj.getString("PARENT_DIVISION"), 
					jObj.isNull("USER_NM") ? "" : jObj.getString("USER_NM"), 
					jObj.isNull("EMAIL") ? "" : jObj.getString("EMAIL"), 
					jObj.isNull("PHONE") ? "" : jObj.getString("PHONE"), 
					jObj.isNull("TELEPHONE") ? "" : jObj.getString("TELEPHONE"), 
					jObj.isNull("KEYWORD") ? "" : jObj.getString("KEYWORD"), 
					jObj.isNull("JOB_GRADE") ? "" : jObj.getString("JOB_GRADE"), 
					jObj.isNull("JOB_POSITION") ? "" : jObj.getString("JOB_POSITION"), 
					jObj.isNull("FILE_URL") ? "" : jObj.getString("FILE_URL"),
					jObj.isNull("USER_ID") ? "" : jObj.getString("USER_ID"),
					jObj.isNull("CATEGORY") ? "" : jObj.getString("CATEGORY"),
					false
					);
			// The map key is whatever getUserId returns for this record.
			mGlobals.getUserDataMap().put(user.getUserId(), user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same null-to-empty rule as setArrUser. The list is not checked for an existing
	 * DIVISION, so a repeated record is added twice.
	 */
	public void setArrDept(JSONObject jObj) {
		try {
			ArrayList<DeptData> deptList = mGlobals.getDeptData();
			DeptData dept = new DeptData(
					jObj.isNull("DIVISION") ? "" : jObj.getString("DIVISION"),
					jObj.isNull("NAME") ? "" : jObj.getString("NAME"),
					jObj.isNull("LVL") ? "" : jObj.getString("LVL"),
					jObj.isNull("DATE_C") ? "" : jObj.getString("DATE_C"),
					jObj.isNull("DATE_E") ? "" : jObj.getString("DATE_E"),
					jObj.isNull("PARENT_DIVISION") ? "" : jObj.getString("PARENT_DIVISION"),
					jObj.isNull("CATEGORY") ? "" : jObj.getString("CATEGORY")
					);
			deptList.add(dept);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setArrMenu(JSONObject jObj) {
		// Logs the whole raw menu record at error level before it is parsed.
		Log.e("SONG", "MENU JSON = " + jObj.toString());
		try {
			// 문서관리, Gmail 메뉴 숨김 처리
			if(jObj.getString("MENU").equals(MENU_REFERENCE) || jObj.getString("MENU").equals(MENU_GMAIL)) {
				return;
			}
			MenuData menu = new MenuData(
					jObj.getString("MENU"),
					jObj.isNull("MENU_PATH") ? "" : jObj.getString("MENU_PATH"),
					getHomeMenuIcon(jObj.getString("MENU")),
					getMenuIconNor(jObj.getString("MENU")),
					getMenuIconSel(jObj.getString("MENU")),
					jObj.isNull("NAME") ? "" : jObj.getString("NAME"),
					jObj.isNull("SEQ_DSP") ? 0 : Integer.parseInt(jObj.getString("SEQ_DSP")),
					jObj.isNull("MENU_URL") ? "" : jObj.getString("MENU_URL"),
					"N",
					false
					);
			mGlobals.getMenuData().add(menu);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** menuId 값을 가져와 해당 아이콘을 설정한다. */
	public int getHomeMenuIcon(String menuId) {
		// Home-screen icon for a menu id. It covers all fifteen constants, including MENU_CLIENT
		// and MENU_GMAIL, and any other id leaves 0. menuId must not be null, since equals is
		// called on it.
		int icon = 0;
		if(menuId.equals(MENU_DEPT)) { //BoardType.ORGANIZATION
			icon = R.drawable.selector_btn_home_menu_dept;
		} else if(menuId.equals(MENU_NOTICE)) { //BoardType.NOTICE
			icon = R.drawable.selector_btn_home_menu_notice;
		} else if(menuId.equals(MENU_NEWS)) { //BoardType.NEWS
			icon = R.drawable.selector_btn_home_menu_news;
		} else if(menuId.equals(MENU_SNS)) { //BoardType.SNS
			icon = R.drawable.selector_btn_home_menu_sns;
		} else if(menuId.equals(MENU_EMAIL)) { //BoardType.EMAIL
			icon = R.drawable.selector_btn_home_menu_email;
		} else if(menuId.equals(MENU_REFERENCE)) { //BoardType.REFERENCE
			icon = R.drawable.google_drive_icon;
		} else if(menuId.equals(MENU_SUGGEST)) { //BoardType.SUGGEST
			icon = R.drawable.selector_btn_home_menu_suggest;
		} else if(menuId.equals(MENU_TALK)) { //BoardType.TALK
			icon = R.drawable.selector_btn_home_menu_talk;
		} else if(menuId.equals(MENU_EXPN)) { //BoardType.EXPN
			icon = R.drawable.selector_btn_home_menu_expn;
		} else if(menuId.equals(MENU_SCHEDULE)) { //BoardType.SCHEDULE
			icon = R.drawable.selector_btn_home_menu_schedule;
		} else if(menuId.equals(MENU_RESERVATION)) { //BoardType.RESERVATION
			icon = R.drawable.selector_btn_home_menu_reservation;
		} else if(menuId.equals(MENU_ASSET)) { //BoardType.ASSET
			icon = R.drawable.selector_btn_home_menu_asset;
		} else if(menuId.equals(MENU_SUBMIT)) { //BoardType.SUBMIT
			icon = R.drawable.selector_btn_home_menu_submit;
		} else if(menuId.equals(MENU_CLIENT)) { //BoardType.CLIENT
			icon = R.drawable.selector_btn_home_menu_client;
		} 
		else if(menuId.equals(MENU_GMAIL)) { //BoardType.GMAIL
			icon = R.drawable.gmail_icon;
		}
		return icon;
	}

	/** menuId 값을 가져와 해당 아이콘을 설정한다. */
	public int getMenuIconNor(String menuId) {
		// Normal-state menu icon. Only thirteen ids are mapped, so MENU_CLIENT, MENU_GMAIL and
		// unknown ids return 0. For example, a client menu record gets a home icon but 0 here and
		// in getMenuIconSel.
		int icon = 0;
		if(menuId.equals(MENU_DEPT)) { //BoardType.ORGANIZATION
			icon = R.drawable.selector_btn_menu_dept;
		} else if(menuId.equals(MENU_NOTICE)) { //BoardType.NOTICE
			icon = R.drawable.selector_btn_menu_notice;
		} else if(menuId.equals(MENU_NEWS)) { //BoardType.NEWS
			icon = R.drawable.selector_btn_menu_news;
		} else if(menuId.equals(MENU_SNS)) { //BoardType.SNS
			icon = R.drawable.selector_btn_menu_sns;
		} else if(menuId.equals(MENU_EMAIL)) { //BoardType.EMAIL
			icon = R.drawable.selector_btn_menu_email;
		} else if(menuId.equals(MENU_REFERENCE)) { //BoardType.REFERENCE
			icon = R.drawable.selector_btn_menu_reference;
		} else if(menuId.equals(MENU_SUGGEST)) { //BoardType.SUGGEST
			icon = R.drawable.selector_btn_menu_suggest;
		} else if(menuId.equals(MENU_TALK)) { //BoardType.TALK
			icon = R.drawable.selector_btn_menu_talk;
		} else if(menuId.equals(MENU_EXPN)) { //BoardType.EXPN
			icon = R.drawable.selector_btn_menu_expn;
		} else if(menuId.equals(MENU_SCHEDULE)) { //BoardType.SCHEDULE
			icon = R.drawable.selector_btn_menu_schedule;
		} else if(menuId.equals(MENU_RESERVATION)) { //BoardType.RESERVATION
			icon = R.drawable.selector_btn_menu_reservation;
		} else if(menuId.equals(MENU_ASSET)) { //BoardType.ASSET
			icon = R.drawable.selector_btn_menu_asset;
		} else if(menuId.equals(MENU_SUBMIT)) { //BoardType.SUBMIT
			icon = R.drawable.selector_btn_menu_submit;
		}
		return icon;
	}

	/** menuId 값을 가져와 해당 아이콘을 설정한다. */
	public int getMenuIconSel(String menuId) {
		// Selected-state icon for the same thirteen ids as getMenuIconNor; 0 means no match.
		int icon = 0;
		if(menuId.equals(MENU_DEPT)) { //BoardType.ORGANIZATION
			icon = R.drawable.dept_click; 
		} else if(menuId.equals(MENU_NOTICE)) { //BoardType.NOTICE
			icon = R.drawable.notice_click;
		} else if(menuId.equals(MENU_NEWS)) { //BoardType.NEWS
			icon = R.drawable.news_click;
		} else if (menuId.equals(MENU_SNS)) { //BoardType.SNS
			icon = R.drawable.sns_click;
		} else if(menuId.equals(MENU_EMAIL)) { //BoardType.EMAIL
			icon = R.drawable.email_click; 
		} else if(menuId.equals(MENU_REFERENCE)) { //BoardType.REFERENCE
			icon = R.drawable.reference_click;
		} else if(menuId.equals(MENU_SUGGEST)) { //BoardType.SUGGEST
			icon = R.drawable.suggest_click;
		} else if(menuId.equals(MENU_TALK)) { //BoardType.TALK
			icon = R.drawable.talk_click;
		} else if(menuId.equals(MENU_EXPN)) { //BoardType.EXPN
			icon = R.drawable.expn_click;
		} else if(menuId.equals(MENU_SCHEDULE)) { //BoardType.SCHEDULE
			icon = R.drawable.schedule_click;
		} else if(menuId.equals(MENU_RESERVATION)) { //BoardType.RESERVATION
			icon = R.drawable.reservation_click;
		} else if(menuId.equals(MENU_ASSET)) { //BoardType.ASSET
			icon = R.drawable.asset_click;
		} else if(menuId.equals(MENU_SUBMIT)) { //BoardType.SUBMIT
			icon = R.drawable.esign_click;
		} 
		return icon;
	}	
}
