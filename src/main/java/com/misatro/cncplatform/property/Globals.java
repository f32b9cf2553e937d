/*
 * Keeps app-wide session state in one lazily created object: menus, departments, users, schedules,
 * favourites, clients, photos, handlers and assorted strings and flags. Screens call getInstance()
 * and then either read the public fields directly or take a collection from a getter. Getters
 * return the stored collection itself, so everything a caller adds or removes is visible to every
 * other caller. clear() empties those collections in place and resets most fields, so the state
 * can be reused without creating a new object.
 */
package com.misatro.cncplatform.property;

import android.app.Activity;
import android.os.Handler;

import com.misatro.cncplatform.client.ClientData;
import com.misatro.cncplatform.client.ClientDeptData;
import com.misatro.cncplatform.client.share.ClientShareData;
import com.misatro.cncplatform.dept.DeptData;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.favorite.FavoriteListData;
import com.misatro.cncplatform.menu.MenuData;
import com.misatro.cncplatform.schedule.ScheduleData;
import com.misatro.cncplatform.schedule.purpose.ActivePurposeData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 전체 프로그램 전역변수(Menu, user, photo,..)
 */
public class Globals {
    /**
     * The single instance. It is created on the first getInstance() call and never replaced;
     * clear() empties it rather than swapping it out.
     */
    private static Globals sInstance = null;

    /**
     * Each collection is created once with the instance and never reassigned, so references handed
     * out earlier stay valid and simply become empty after clear().
     */
    private ArrayList<MenuData> sArrMenu = new ArrayList<MenuData>();
    private ArrayList<DeptData> sArrDept = new ArrayList<DeptData>();
    private ArrayList<UserData> sArrUser = new ArrayList<UserData>();
    private ArrayList<UserData> sArrSelectDeptUser = new ArrayList<UserData>();
    private ArrayList<UserData> sArrChoiceDeptUser = new ArrayList<UserData>();
    private ArrayList<UserData> sArrTimelineUser = new ArrayList<UserData>();
    private ArrayList<String> sArrGalleryPhoto = new ArrayList<String>();
    private ArrayList<File> sArrPhotoFile = new ArrayList<File>();
    private ArrayList<ScheduleData> sArrSchedule = new ArrayList<ScheduleData>();
    private ArrayList<ScheduleData> sArrScheduleTimeline = new ArrayList<ScheduleData>();
    private ArrayList<ScheduleData> sArrSelectSchedule = new ArrayList<ScheduleData>();
    private ArrayList<FavoriteListData> sFavoriteDeptList = new ArrayList<FavoriteListData>();
    private ArrayList<FavoriteListData> sFavoriteClientList = new ArrayList<FavoriteListData>();
    private ArrayList<ClientDeptData> sClientDeptList = new ArrayList<ClientDeptData>();
    private ArrayList<ClientData> sClientList = new ArrayList<ClientData>();
    private ArrayList<ClientShareData> sClientShareRequestList = new ArrayList<ClientShareData>();
    private ArrayList<ClientShareData> sClientShareSubmitList = new ArrayList<ClientShareData>();
    private ArrayList<ActivePurposeData> sActivePurposeList = new ArrayList<ActivePurposeData>();
    /**
     * Maps a String key chosen by callers to a user entry; duplicate keys replace the earlier
     * entry, as HashMap does.
     */
    private HashMap<String, UserData> sUserDataMap = new HashMap<String, UserData>();

    /**
     * Static, unlike the other collections, so it can be reached without getInstance(); clear()
     * still empties it.
     */
    public static ArrayList<Activity> mActivityList = new ArrayList<>();


    /**
     * Plain public fields that other classes set and read directly; clear() resets most of them to
     * 0 or null.
     */
    public int skinSize;
    public String hostUrl;

    /**
     * Handlers stored here stay referenced by the long-lived instance until clear() sets them to
     * null, and so does anything they reference.
     */
    public Handler pushHandler;
    public Handler loadHandler;
    public String writeVisible;
    public String writeUrl;
    public String companyName;
    public String detailUrl;
    public String detailTitle;
    public String pushId;
    public String pushMenuId;
    public String pushRoomName;
    public String startDay;
    public String calendarSeq;
    public String lockDay;

    public String fragment;
    /**
     * clear() does not reset these boolean flags, so they keep their values across it.
     */
    public boolean changeProfilePhoto = false;
    public boolean openGoogleFile = false;
    public boolean gDriveLogin = false;

    /**
     * Read by LockDetailDialog to decide whether the unlock button is shown. It starts false, so
     * that button stays hidden until something sets it.
     */
    public boolean isMasterMember = false;

    /**
     * Private, so the only instance is the one getInstance() creates.
     */
    private Globals() {
    }

    /**
     * Creates the instance without locking on the first call; every later call returns that same
     * object.
     */
    public static Globals getInstance() {
        if (sInstance == null) {
            sInstance = new Globals();
        }
        return sInstance;
    }

    /**
     * Like every getter below, this returns the stored collection rather than a copy, so callers
     * change the shared state directly.
     */
    public ArrayList<MenuData> getMenuData() {
        return sArrMenu;
    }

    public ArrayList<DeptData> getDeptData() {
        return sArrDept;
    }

    public ArrayList<UserData> getSelectDeptUser() {
        return sArrSelectDeptUser;
    }

    public ArrayList<UserData> getChoiceDeptUser() {
        return sArrChoiceDeptUser;
    }

    public ArrayList<UserData> getTimelineUser() {
        return sArrTimelineUser;
    }

    public ArrayList<String> getGalleryPhoto() {
        return sArrGalleryPhoto;
    }

    public ArrayList<File> getPhotoFile() {
        return sArrPhotoFile;
    }

    public ArrayList<ScheduleData> getSchedule() {
        return sArrSchedule;
    }

    public ArrayList<ScheduleData> getScheduleTimeline() {
        return sArrScheduleTimeline;
    }

    public ArrayList<ScheduleData> getSelectSchedule() {
        return sArrSelectSchedule;
    }

    public ArrayList<FavoriteListData> getFavoriteDeptList() {
        return sFavoriteDeptList;
    }

    public ArrayList<FavoriteListData> getFavoriteClientList() {
        return sFavoriteClientList;
    }

    public ArrayList<ClientDeptData> getClientDeptList() {
        return sClientDeptList;
    }

    public ArrayList<ClientData> getClientList() {
        return sClientList;
    }

    public ArrayList<ClientShareData> getClientShareRequestList() {
        return sClientShareRequestList;
    }

    public ArrayList<ClientShareData> getClientShareSubmitList() {
        return sClientShareSubmitList;
    }

    public HashMap<String, UserData> getUserDataMap() {
        return sUserDataMap;
    }

    public ArrayList<ActivePurposeData> getActivePurposeList() {
        return sActivePurposeList;
    }

    /**
     * Empties the collections in place and clears the handler and string fields. Screens holding a
     * reference from a getter then see an empty list, not stale data.
     */
    public void clear() {
        // Only removes the Activity references from the list; the activities themselves are not
        // finished here.
        mActivityList.clear();
        sArrMenu.clear();
        sArrDept.clear();
        sArrUser.clear();
        sArrSelectDeptUser.clear();
        sArrChoiceDeptUser.clear();
        sArrTimelineUser.clear();
        sArrGalleryPhoto.clear();
        sArrPhotoFile.clear();
        sArrSchedule.clear();
        sArrScheduleTimeline.clear();
        sArrSelectSchedule.clear();
        sFavoriteDeptList.clear();
        sFavoriteClientList.clear();
        sClientDeptList.clear();
        sClientList.clear();
        sClientShareRequestList.clear();
        sClientShareSubmitList.clear();
        sUserDataMap.clear();

        skinSize = 0;
        pushHandler = null;
        loadHandler = null;
        writeVisible = null;
        writeUrl = null;
        companyName = null;
        hostUrl = null;
        detailUrl = null;
        detailTitle = null;
        fragment = null;
        pushId = null;
        pushMenuId = null;
        pushRoomName = null;
        startDay = null;
        calendarSeq = null;
    }
}
