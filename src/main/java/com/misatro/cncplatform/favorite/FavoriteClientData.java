/*
 * Holds one favorite client row: display fields, the client's seq, its bookmark value, and a mode
 * flag that is the only field that can change after construction. The adapter reads the display
 * fields and mode, and the fragment matches rows by seq and sends bookmark values when saving a
 * new order.
 */
package com.misatro.cncplatform.favorite;

public class FavoriteClientData {
    
    /**
     * True while the list is in modify mode; the adapter then shows this row's drag handle.
     */
    private boolean mMode = false;
	private String mLogo = null;
	private String mName = null;
	private String mGrade = null;
	private String mCompany = null;
	/**
	 * Client member seq, compared with favorite memberIds and sent as choiceSeq to the detail
	 * screen.
	 */
	private String mSeq = null;
	/**
	 * Taken from the favorite entry and joined into the arrBookmark parameter when a new order is
	 * saved.
	 */
	private String mBookmark = null;

	public FavoriteClientData(boolean mode, String logo, String name, String grade, String company, String seq, String bookmark){
	    
	    mMode = mode;
	    mLogo = logo;
	    mName = name;
	    mGrade = grade;
	    mCompany = company;
	    mSeq = seq;
	    mBookmark = bookmark;
	}
	
	public boolean getMode(){
	    return mMode;
	}
	
	public void setMode(boolean mode){
	    mMode = mode;
	}
	
	public String getLogo(){
		return mLogo;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getGrade() {
		return mGrade;
	}
	
	public String getCompany() {
		return mCompany;
	}
	
	public String getSeq() {
		return mSeq;
	}
	
	public String getBookmark() {
		return mBookmark;
	}
}
