/*
 * Holds one menu entry: its id, path, URL, display name, sequence number, three drawable resource
 * ids (home grid, slide normal and slide selected), the main-menu marker and the badge flag. Every
 * field is set in the constructor; only the badge flag and the main-menu marker can change
 * afterwards, through their setters.
 */
package com.misatro.cncplatform.menu;

public class MenuData {
	private String mMenuId;
	private String mMenuPath;
	private int mHomeMenuIcon;
	private int mMenuNormalIcon;
	private int mMenuClickIcon;
	private String mMenuName;
	private int mMenuSeq;
	private String mMenuUrl;
	/**
	 * MenuAdapter compares this with "Y" to pick the highlighted entry.
	 */
	private String mMainMenu;
	/**
	 * When true, HomeMenuAdapter shows a badge whose count comes from preferences under mMenuId.
	 */
	private boolean mBadge;

	public MenuData(String mMenuId, String mMenuPath, int mHomeMenuIcon, int mMenuNormalIcon, int mMenuClickIcon, String mMenuName, int mMenuSeq, String mMenuUrl, String mMainMenu, boolean mBadge) {
		this.mMenuId = mMenuId;
		this.mMenuPath = mMenuPath;
		// The constructor argument mHomeMenuIcon is stored as the home menu icon.
		this.mHomeMenuIcon = mHomeMenuIcon;
		this.mMenuNormalIcon = mMenuNormalIcon;
		this.mMenuClickIcon = mMenuClickIcon;
		this.mMenuName = mMenuName;
		this.mMenuSeq = mMenuSeq;
		this.mMenuUrl = mMenuUrl;
		this.mMainMenu = mMainMenu;
		this.mBadge = mBadge;
	}
	
	public boolean getBadge() {
		return mBadge;
	}

	public void setBadge(boolean mBadge) {
		this.mBadge = mBadge;
	}

	public String getMenuId() {
		return mMenuId;
	}

	public String getMenuPath() {
		return mMenuPath;
	}

	public int getHomeMenuIcon() {
		return mHomeMenuIcon;
	}

	public int getMenuNormalIcon() {
		return mMenuNormalIcon;
	}
	
	public int getMenuClickIcon() {
		return mMenuClickIcon;
	}

	public String getMenuName() {
		return mMenuName;
	}

	public int getMenuSeq() {
		return mMenuSeq;
	}

	public String getMenuUrl() {
		return mMenuUrl;
	}

	public String getMainMenu() {
		return mMainMenu;
	}

	public void setMainMenu(String mMainMenu) {
		this.mMainMenu = mMainMenu;
	}

	@Override
	public String toString() {
		// Leaves out the home icon and the badge flag.
		return "MenuData [mMenuId=" + mMenuId + ", mMenuPath=" + mMenuPath
				+ ", mMenuNormalIcon=" + mMenuNormalIcon
				+ ", mMenuClickIcon=" + mMenuClickIcon + ", mMenuName="
				+ mMenuName + ", mMenuSeq=" + mMenuSeq + ", mMenuUrl="
				+ mMenuUrl + ", mMainMenu=" + mMainMenu + "]";
	}
}
