/*
 * Holds one department or user entry: division code, name, level, two date strings, parent
 * division code and category, all as strings set once in the constructor. DeptFragment builds its
 * tree from entries whose category is "0" and parses the level as an int. It follows
 * parent_division to find child departments.
 */
package com.misatro.cncplatform.dept;

public class DeptData {
	private String mDivision = null;
	private String mName = null;
	private String mLvl = null;
	private String mDate_c = null;
	private String mDate_e = null;
	private String mParent_division = null;
	private String mCategory = null;
	
	public DeptData(String mDivision, String mName, String mLvl, String mDate_c, String mDate_e, String mParent_division, String mCategory) {
		this.mDivision = mDivision;
		this.mName = mName;
		this.mLvl = mLvl;
		this.mDate_c = mDate_c;
		this.mDate_e = mDate_e;
		this.mParent_division = mParent_division;
		this.mCategory = mCategory;
	}

	public String getDivision() {
		return mDivision;
	}

	public String getName() {
		return mName;
	}

	public String getLvl() {
		return mLvl;
	}

	public String getDate_c() {
		return mDate_c;
	}

	public String getDate_e() {
		return mDate_e;
	}

	public String getParent_division() {
		return mParent_division;
	}
	
	public String getCategory() {
		return mCategory;
	}

	/**
	 * The text form leaves out the category field.
	 */
	@Override
	public String toString() {
		return "DeptData [mDivision=" + mDivision + ", mName=" + mName
				+ ", mLvl=" + mLvl + ", mDate_c=" + mDate_c + ", mDate_e="
				+ mDate_e + ", mParent_division=" + mParent_division + "]";
	}
}
