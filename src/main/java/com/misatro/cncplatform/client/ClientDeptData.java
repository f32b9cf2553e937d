/*
 * Holds one company record from the client list response: twelve strings fixed at construction
 * plus a selection flag that can change. ClientListRequest builds one for each entry of the
 * response's clientList array, passing empty strings for JSON nulls and false for the flag, and
 * adds them to the shared global department list. ClientDeptAdapter reads the company name, logo
 * path and flag to draw and shade each row.
 */
package com.misatro.cncplatform.client;

public class ClientDeptData {
	// 말머리
	private String mClientType = null;
	// client_seq
	private String mClientSeq = null;
	// 회사명
	private String mCompanyName = null;
	// 업태
	private String mType1 = null;
	// 종목
	private String mType2 = null;
	// 대표
	private String mCeo = null;
	// 회사주소
	private String mAddress = null;
	// 내용(메모)
	private String mMemo = null;
	// 회사 이미지
	private String mFileUrl = null;
	// 홈페이지
	private String mHomepage = null;
	// 파트너십
	private String mCooperationId = null;
	// 등록자ID, 담당본부
	private String mCreateUserId = null;
	// 선택상태
	private boolean mSelected = false;
	
	/**
	 * Values are stored exactly as passed, with no null checks. ClientListRequest fills
	 * createUserId from the response's member key and clientSeq from its client key.
	 */
	public ClientDeptData(String clientType, String clientSeq, String companyName, String type1, String type2, String ceo, String address,
			String memo,  String fileUrl, String homepage, String cooperationId, String createUserId, boolean selected) {
		mClientType = clientType;
		mClientSeq = clientSeq;
		mCompanyName = companyName;
		mType1 = type1;
		mType2 = type2;
		mCeo = ceo;
		mAddress = address;
		mMemo = memo;
		mFileUrl = fileUrl;
		mHomepage = homepage;
		mCooperationId = cooperationId;
		mCreateUserId = createUserId;
		mSelected = selected;
	}
	
	public String getClientType() {
		return mClientType;
	}
	
	public String getClientSeq() {
		return mClientSeq;
	}
	
	public String getCompanyName() {
		return mCompanyName;
	}
	
	public String getType1() {
		return mType1;
	}
	
	public String getType2() {
		return mType2;
	}
	
	public String getCeo() {
		return mCeo;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public String getMemo() {
		return mMemo;
	}
	
	public String getFileUrl() {
		return mFileUrl;
	}
	
	public String getHomepage() {
		return mHomepage;
	}
	
	public String getCooperationId() {
		return mCooperationId;
	}
	
	public String getCreateUserId() {
		return mCreateUserId;
	}
	
	/**
	 * The only field with a setter; ClientFragment.onDestroyView resets it to false for every
	 * entry of the global list.
	 */
	public boolean getSelected() {
		return mSelected;
	}
	
	public void setSelected(boolean selected) {
		mSelected = selected;
	}
	
	/**
	 * Leaves out mClientType and mSelected.
	 */
	@Override
	public String toString() {
		return "ClientDeptData [mClientSeq=" + mClientSeq + ", mCompanyName=" + mCompanyName + ", mType1=" + mType1
				+ ", mType2=" + mType2 + ", mCeo=" + mCeo + ", mAddress=" + mAddress + ", mMemo=" + mMemo
				+ ", mFileUrl=" + mFileUrl + ", mHomepage=" + mHomepage + ", mCooperationId=" + mCooperationId
				+ ", mCreateUserId=" + mCreateUserId + "]";
	}
}
