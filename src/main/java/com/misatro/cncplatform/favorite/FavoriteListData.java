/*
 * Holds one favorite entry: its type, display sequence, bookmark and member id, all as strings.
 * The adapter uses the member id to find the user or client shown in a row.
 */
package com.misatro.cncplatform.favorite;

public class FavoriteListData {
	private String mType;
	private String mSeqDsp;
	private String mBookmark;
	private String mMemberId;
	
	public FavoriteListData(String type, String seqDsp, String bookmark, String memberId) {
		mType = type;
		mSeqDsp = seqDsp;
		mBookmark = bookmark;
		mMemberId = memberId;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getSeqDsp() {
		return mSeqDsp;
	}
	
	/**
	 * Only the display sequence can change; the other fields are fixed at construction.
	 */
	public void setSeqDsp(String seqDsp) {
		this.mSeqDsp = seqDsp;
	}
	
	public String getBookmark() {
		return mBookmark;
	}
	
	public String getMemberId() {
		return mMemberId;
	}
	
	@Override
	public String toString() {
		return "FavoriteListData [mType=" + mType + ", mSeqDsp=" + mSeqDsp + ", mBookmark=" + mBookmark + ", mMemberId=" + mMemberId + "]";
	}
	
	
	
}
