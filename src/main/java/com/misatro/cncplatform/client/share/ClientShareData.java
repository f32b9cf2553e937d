/*
 * Holds one share request: its share seq plus the name, grade and photo path of the person on each
 * side of the row. Values are set only in the constructor, and only getters read them.
 */
package com.misatro.cncplatform.client.share;

public class ClientShareData {
	private String mShareSeq = null;
	
	private String mLeftName = null;
	private String mLeftGrade = null;
	private String mLeftPhotoUrl = null;

	private String mRightName = null;
	private String mRightGrade = null;
	private String mRightPhotoUrl = null;

	public ClientShareData(String shareSeq, String leftName, String leftGrade, String leftPhotoUrl, String rightName, String rightGrade, String rightPhotoUrl) {
		this.mShareSeq = shareSeq;
		
		this.mLeftName = leftName;
		this.mLeftGrade = leftGrade;
		this.mLeftPhotoUrl = leftPhotoUrl;
		this.mRightName = rightName;
		this.mRightGrade = rightGrade;
		this.mRightPhotoUrl = rightPhotoUrl;
	}
	
	/**
	 * Sent as share_seq when the request is approved or rejected.
	 */
	public String getShareSeq() {
		return mShareSeq;
	}
	
	public String getLeftName() {
		return mLeftName;
	}

	public String getLeftGrade() {
		return mLeftGrade;
	}

	public String getLeftPhotoUrl() {
		return mLeftPhotoUrl;
	}

	public String getRightName() {
		return mRightName;
	}

	public String getRightGrade() {
		return mRightGrade;
	}

	public String getRightPhotoUrl() {
		return mRightPhotoUrl;
	}

	@Override
	public String toString() {
		return "ClientShareData [mShareSeq=" + mShareSeq + ", mLeftName=" + mLeftName + ", mLeftGrade="
				+ mLeftGrade + ", mLeftPhotoUrl=" + mLeftPhotoUrl + ", mRightName=" + mRightName + ", mRightGrade="
				+ mRightGrade + ", mRightPhotoUrl=" + mRightPhotoUrl + "]";
	}

}
