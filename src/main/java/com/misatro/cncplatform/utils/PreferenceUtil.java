/*
 * A single shared store of app settings and login values, built on BasePreferenceUtil's put and
 * get, with each value under a fixed string key. String values are read through the one-argument
 * get. Badge counts, per-menu badges and the favorite category use the int get with a second
 * argument. Every caller shares the one instance that getInstance creates.
 */
package com.misatro.cncplatform.utils;

import android.content.Context;

/*
  공통 프리퍼런스를 가져 오는 클래스
 */
public class PreferenceUtil extends BasePreferenceUtil {
    private static final String PROPERTY_USER_ID = "user_id";
    private static final String PROPERTY_MAIL_ID = "mailId";
    private static final String PROPERTY_MAIL_PWD = "mailPwd";
    private static final String PROPERTY_COMPANY_CODE = "company_code";
    private static final String PROPERTY_UPDATE_TIME = "update_time";
    private static final String PROPERTY_GCM_PUSH_ID = "push_id";
    private static final String PROPERTY_LOCK_PASSWORD = "lock_pw";
    private static final String PROPERTY_USER_PW = "user_pw";
    private static final String PROPERTY_BADGE_COUNT = "bedge_count";
    private static final String PROPERTY_FAVORITE_CATEGORY = "favorite_category";
    private static final String PROPERTY_REG_ID = "regId";

    private static PreferenceUtil mInstance;

    /**
     * Synchronized so that concurrent first calls build only one instance. After that the context
     * argument is ignored, and the first caller's context stays in use for the life of the
     * process.
     */
    public static synchronized PreferenceUtil getInstance(Context appContext) {
        if (mInstance == null) {
            mInstance = new PreferenceUtil(appContext);
        }
        return mInstance;
    }

    /**
     * Protected, so code outside the package and its subclasses must go through getInstance.
     */
    protected PreferenceUtil(Context context) {
        super(context);
    }

    public void putUpdateTime(String updateTime) {
        put(PROPERTY_UPDATE_TIME, updateTime);
    }

    public String getUpdateTime() {
        return get(PROPERTY_UPDATE_TIME);
    }

    public void putUserId(String userId) {
        put(PROPERTY_USER_ID, userId);
    }

    public void putUserMailId(String userMailId) {
        put(PROPERTY_MAIL_ID, userMailId);
    }

    public void putUserMailPwd(String userMailPwd) {
        put(PROPERTY_MAIL_PWD, userMailPwd);
    }

    public String getUserId() {
        return get(PROPERTY_USER_ID);
    }

    public void putUserPw(String userPw) {
        put(PROPERTY_USER_PW, userPw);
    }

    public String getUserPw() {
        return get(PROPERTY_USER_PW);
    }

    public void putCompanyCode(String companyCode) {
        put(PROPERTY_COMPANY_CODE, companyCode);
    }

    public String getCompanyCode() {
        return get(PROPERTY_COMPANY_CODE);
    }

    public void putPushId(String pushId) {
        put(PROPERTY_GCM_PUSH_ID, pushId);
    }

    public String getPushId() {
        return get(PROPERTY_GCM_PUSH_ID);
    }

    public void putLockPw(String lockPw) {
        put(PROPERTY_LOCK_PASSWORD, lockPw);
    }

    public String getLockPw() {
        return get(PROPERTY_LOCK_PASSWORD);
    }

    public String getMailId() {
        return get(PROPERTY_MAIL_ID);
    }

    public String getMailPwd() {
        return get(PROPERTY_MAIL_PWD);
    }

    public void putBadgeCount(int badgeCount) {
        put(PROPERTY_BADGE_COUNT, badgeCount);
    }

    public int getBadgeCount() {
        // Passes 0 as the int get's second argument. getBadgeMenu does the same, while
        // getFavoriteCategory passes 1.
        return get(PROPERTY_BADGE_COUNT, 0);
    }

    public void putBadgeMenu(String menuGroupCode, int badgeCount) {
        // The menu group code is used as the key itself, so a code equal to one of the fixed keys
        // above would read and write that same entry.
        put(menuGroupCode, badgeCount);
    }

    public int getBadgeMenu(String menuGroupCode) {
        return get(menuGroupCode, 0);
    }

    public void putFavoriteCategory(int favoriteCategory) {
        put(PROPERTY_FAVORITE_CATEGORY, favoriteCategory);
    }

    public int getFavoriteCategory() {
        return get(PROPERTY_FAVORITE_CATEGORY, 1);
    }

    public void putRegId(String regId) {
        put(PROPERTY_REG_ID, regId);
    }

    public String getRegId() {
        return get(PROPERTY_REG_ID);
    }
}
