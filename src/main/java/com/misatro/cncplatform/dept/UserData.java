/*
 * Holds one user's directory record: department fields, name and contact details, a photo path, an
 * id, a category and a selection flag. Every value is set through the constructor. Afterwards only
 * email, phone, business call, keyword, file URL and the choice flag can be changed through
 * setters. Implementing Serializable lets instances be written and read with Java serialization.
 */
package com.misatro.cncplatform.dept;

import java.io.Serializable;

public class UserData implements Serializable {

    /**
     * These start as null, but the constructor assigns every field, so a null value means null was
     * passed in.
     */
    String mMember_seq = null;
    String mDivision = null;
    String mName = null;
    String mLvl = null;
    String mDate_c = null;
    String mDate_e = null;
    String mParent_division = null;

    String mUser_Nm = null;
    String mEmail = null;
    String mPhone = null;
    String mBizCall = null;
    String mKeyword = null;
    String mJob_grade = null;
    String mJob_position = null;

    String mFile_url = null;
    String mUser_Id = null;
    String mCategory = null;
    /**
     * UserAdapter reads this selection flag to choose between the checked and unchecked checkbox
     * images.
     */
    boolean mChoice = false;

    /**
     * Parameters map one to one, in order, onto the fields above; because most of them are
     * Strings, the compiler will not catch two swapped arguments.
     */
    public UserData(String member_seq, String division, String name, String lvl, String date_c, String date_e, String parent_division,
                    String user_nm, String email, String phone, String bizCall, String keyword,
                    String job_grade, String job_position,
                    String file_url, String user_id, String category, boolean choice) {
        this.mMember_seq = member_seq;

        this.mDivision = division;
        this.mName = name;
        this.mLvl = lvl;
        this.mDate_c = date_c;
        this.mDate_e = date_e;
        this.mParent_division = parent_division;

        this.mUser_Nm = user_nm;
        this.mEmail = email;
        this.mPhone = phone;
        this.mBizCall = bizCall;
        this.mKeyword = keyword;
        this.mJob_grade = job_grade;
        this.mJob_position = job_position;

        this.mFile_url = file_url;
        this.mUser_Id = user_id;
        this.mCategory = category;
        this.mChoice = choice;
    }

    public String getMember_seq() {
        return mMember_seq;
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

    public String getUserNm() {
        return mUser_Nm;
    }

    public String getEmail() {
        return mEmail;
    }


    /**
     * The parameter has the same name as the field, so "this." is required; without it the
     * assignment would only change the parameter.
     */
    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getBizCall() {
        return mBizCall;
    }

    public void setBizCall(String bizCall) {
        this.mBizCall = bizCall;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    public String getJob_grade() {
        return mJob_grade;
    }

    public String getJob_position() {
        return mJob_position;
    }

    public String getFile_url() {
        return mFile_url;
    }

    public void setFile_url(String file_url) {
        this.mFile_url = file_url;
    }

    public String getUserId() {
        return mUser_Id;
    }

    public String getCategory() {
        return mCategory;
    }

    public boolean getChoice() {
        return mChoice;
    }

    /**
     * Setting the flag does not redraw a list by itself; the adapter shows the new value the next
     * time it binds this record's row.
     */
    public void setChoice(boolean choice) {
        this.mChoice = choice;
    }


    @Override
    public String toString() {
        // Member sequence, category and the choice flag are not printed, so two records that
        // differ only in those fields produce the same text.
        return "UserData [mDivision=" + mDivision + ", mName=" + mName
                + ", mLvl=" + mLvl + ", mDate_c=" + mDate_c + ", mDate_e="
                + mDate_e + ", mParent_division=" + mParent_division + ", mUser_Nm=" + mUser_Nm
                + ", mEmail=" + mEmail + ", mPhone=" + mPhone + ", mBizCall=" + mBizCall + ", mKeyword=" + mKeyword +
                ", mJob_grade=" + mJob_grade + ", mJob_position=" + mJob_position + ", mFile_url=" + mFile_url + ", mUser_Id=" + mUser_Id + "]";
    }

}
