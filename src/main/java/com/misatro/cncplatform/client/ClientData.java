/*
 * Holds one client contact person: its type, member and company keys, contact details, company
 * name, file URL, permit and share seq. Every field is set once in the constructor except permit,
 * which has a setter. ClientCostomerFragment filters these objects by type "2" and permit "1" and
 * groups them under companies by clientSeq.
 */
package com.misatro.cncplatform.client;

public class ClientData 
{
	private String mClientType = null; // 2:거래처
	/**
	 * The member's own key; the fragment sends it to the detail screen in seqList and as
	 * choiceSeq.
	 */
	private String mClientMemberSeq = null;
	/**
	 * Key of the company this member belongs to; the fragment compares it with
	 * ClientDeptData.getClientSeq to list a company's members.
	 */
	private String mClientSeq = null;
	private String mClientMemberName = null;
	private String mPosition = null;
	private String mEmail = null;
	private String mBizPhone = null;
	private String mPhone = null;
	private String mClientCreateId = null;
	private String mClientMemberWork = null;
	private String mCompanyName = null;
	private String mFileUrl = null;
	/**
	 * The fragment compares this with "1" to pick the members shown in the narrowed list; it is
	 * the only field that can change after construction.
	 */
	private String mPermit = null;
	private String mShareSeq = null;

	/**
	 * Each argument is stored as given, with nothing checked, so any field may be null.
	 */
	public ClientData(String type, String clientMemberSeq, String clientSeq, String clientMemberName, String position,
						String email, String bizPhone, String phone, String clientCreateId, String clientMemberWork,
							String companyName, String fileUrl, String permit, String shareSeq)
	{
		this.mClientType = type;
		this.mClientMemberSeq = clientMemberSeq;
		this.mClientSeq = clientSeq;
		this.mClientMemberName = clientMemberName;
		this.mPosition = position;
		this.mEmail = email;
		this.mBizPhone = bizPhone;
		this.mPhone = phone;
		this.mClientCreateId = clientCreateId;
		this.mClientMemberWork = clientMemberWork;
		this.mCompanyName = companyName;
		this.mFileUrl = fileUrl;
		this.mPermit = permit;
		this.mShareSeq = shareSeq;
	}


	public String getClientType() {
		return mClientType;
	}

	public String getClientMemberSeq() {
		return mClientMemberSeq;
	}

	public String getClientSeq() {
		return mClientSeq;
	}

	public String getClientMemberName() {
		return mClientMemberName;
	}

	public String getPosition() {
		return mPosition;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getBizPhone() {
		return mBizPhone;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getClientCreateId() {
		return mClientCreateId;
	}

	public String getClientMemberWork() {
		return mClientMemberWork;
	}

	public String getCompanyName() {
		return mCompanyName;
	}


	public String getFileUrl() {
		return mFileUrl;
	}

	public String getPermit() {
		return mPermit;
	}

	public void setPermit(String mPermit) {
		this.mPermit = mPermit;
	}

	public String getShareSeq() {
		return mShareSeq;
	}


	@Override
	public String toString() {
		return "ClientData [mClientMemberSeq=" + mClientMemberSeq
				+ ", mClientSeq=" + mClientSeq + ", mClientMemberName="
				+ mClientMemberName + ", mPosition=" + mPosition + ", mEmail="
				+ mEmail + ", mBizPhone=" + mBizPhone + ", mPhone=" + mPhone
				+ ", mClientCreateId=" + mClientCreateId
				+ ", mClientMemberWork=" + mClientMemberWork
				+ ", mCompanyName=" + mCompanyName + ", mFileUrl=" + mFileUrl
				+ ", mPermit=" + mPermit + "]";
	}



}
