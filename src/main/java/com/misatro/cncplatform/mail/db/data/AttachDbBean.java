package com.misatro.cncplatform.mail.db.data;

/**
 * One row of the Attach table. Field names match the AttachDb column names, and the size is kept
 * as text because that column is TEXT.
 */
public class AttachDbBean {
	
	/**
	 * Links the attachment to its mail. Several rows may share the same id.
	 */
	private String attachMessageId;
	private String attachFileName;
	private String attachFileSize;
	private String attachFilePath;
	
	public AttachDbBean() {
	}
	
	/**
	 * 메일 첨부파일 메일 아이디를 가져옴
	 * @return
	 */
	public String getAttachMessageId() {
		return attachMessageId;
	}
	
	/**
	 * 메일 첨부파일 메일 아이디 설정
	 * @param attachMessageId
	 */
	public void setAttachMessageId(String attachMessageId) {
		this.attachMessageId = attachMessageId;
	}
	
	/**
	 * 메일 첨부파일 이름
	 * @return
	 */
	public String getAttachFileName() {
		return attachFileName;
	}
	
	/**
	 * 메일 첨부파일 이름 설정
	 * @param attachFileName
	 */
	public void setAttachFileName(String attachFileName) {
		this.attachFileName = attachFileName;
	}
	
	/**
	 * 메일 첨부파일 크기
	 * @return
	 */
	public String getAttachFileSize() {
		return attachFileSize;
	}
	
	/**
	 * 메일 첨부파일 크기 설정
	 * @param attachFileSize
	 */
	public void setAttachFileSize(String attachFileSize) {
		this.attachFileSize = attachFileSize;
	}
	
	/**
	 * 메일 첨부파일 경로 
	 * @return
	 */
	public String getAttachFilePath() {
		return attachFilePath;
	}
	
	/**
	 * 메일 첨부파일 경로 설정
	 * @param attachFilePath
	 */
	public void setAttachFilePath(String attachFilePath) {
		this.attachFilePath = attachFilePath;
	}
	
	
}
