package com.misatro.cncplatform.mail.db.data;

/**
 * One row of the Mail table. Field names match the MailDb column names; mailIndex is an int
 * because that column is INTEGER.
 */
public class MailDbBean {

	/** 메일 종류: "0" 받은메일, "1" 보낸메일, "2" 임시보관 */
	private String mailType;
	/** 메일 구분: "0" 사내, "1" 협력사, "2" 기타 */
	private String mailPart;
	/** Message-ID (보낸메일은 UUID) */
	private String mailId;
	/** IMAP UID 또는 POP3 UIDL (보낸메일은 "") */
	private String mailUid;
	/** IMAP 순번 또는 POP3 메시지 번호 (보낸메일은 0) */
	private int mailIndex;
	/** 보낸사람 메일주소 */
	private String mailSender;
	/** 보낸사람 이름 (없으면 null) */
	private String mailSenderName;
	/** 받는사람 */
	private String mailReceiver;
	/** 받는사람 이름 */
	private String mailReceiverName;
	/** 참조 */
	private String mailRelationMember;
	/** 제목 */
	private String mailTitle;
	/** 내용 */
	private String mailContent;
	/** 시간 */
	private String mailTime;
	/** 보낸사람 사진 경로 */
	private String mailPhotoUrl;
	/** 확인 여부: "0" 안읽음, "1" 읽음 */
	private String mailChecked;

	public MailDbBean() {
	}

	public String getMailType() {
		return mailType;
	}

	public void setMailType(String mailType) {
		this.mailType = mailType;
	}

	public String getMailPart() {
		return mailPart;
	}

	public void setMailPart(String mailPart) {
		this.mailPart = mailPart;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getMailUid() {
		return mailUid;
	}

	public void setMailUid(String mailUid) {
		this.mailUid = mailUid;
	}

	public int getMailIndex() {
		return mailIndex;
	}

	public void setMailIndex(int mailIndex) {
		this.mailIndex = mailIndex;
	}

	public String getMailSender() {
		return mailSender;
	}

	public void setMailSender(String mailSender) {
		this.mailSender = mailSender;
	}

	public String getMailSenderName() {
		return mailSenderName;
	}

	public void setMailSenderName(String mailSenderName) {
		this.mailSenderName = mailSenderName;
	}

	public String getMailReceiver() {
		return mailReceiver;
	}

	public void setMailReceiver(String mailReceiver) {
		this.mailReceiver = mailReceiver;
	}

	public String getMailReceiverName() {
		return mailReceiverName;
	}

	public void setMailReceiverName(String mailReceiverName) {
		this.mailReceiverName = mailReceiverName;
	}

	public String getMailRelationMember() {
		return mailRelationMember;
	}

	public void setMailRelationMember(String mailRelationMember) {
		this.mailRelationMember = mailRelationMember;
	}

	public String getMailTitle() {
		return mailTitle;
	}

	public void setMailTitle(String mailTitle) {
		this.mailTitle = mailTitle;
	}

	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}

	public String getMailTime() {
		return mailTime;
	}

	public void setMailTime(String mailTime) {
		this.mailTime = mailTime;
	}

	public String getMailPhotoUrl() {
		return mailPhotoUrl;
	}

	public void setMailPhotoUrl(String mailPhotoUrl) {
		this.mailPhotoUrl = mailPhotoUrl;
	}

	public String getMailChecked() {
		return mailChecked;
	}

	public void setMailChecked(String mailChecked) {
		this.mailChecked = mailChecked;
	}
}
