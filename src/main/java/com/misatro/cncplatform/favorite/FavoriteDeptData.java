/*
 * Holds one favorite-department row: the display fields, the user id used to match global
 * favorites, the bookmark value sent when the order is saved, and a mode flag that is the only
 * field changed after construction.
 */
package com.misatro.cncplatform.favorite;

public class FavoriteDeptData {
    private boolean mMode = false;
    private String mPhoto = null;
    private String mName = null;
    private String mGrade = null;
    private String mTeam = null;
    private String mId = null;
    private String mBookmark = null;

    public FavoriteDeptData(boolean mode, String photo, String name, String grade, String team, String id, String bookmark){
        mMode = mode;
        mPhoto = photo;
        mName = name;
        mGrade = grade;
        mTeam = team;
        mId = id;
        mBookmark = bookmark;
    }

    /* GETTER */
    public boolean getMode(){
        return mMode;
    }

    public String getPhoto(){
        return mPhoto;
    }

    public String getName(){
        return mName;
    }

    public String getGrade(){
        return mGrade;
    }

    public String getTeam(){
        return mTeam;
    }

    public String getId(){
        return mId;
    }

    public String getBookmark(){
        return mBookmark;
    }

    /* SETTER */
    public void setMode(boolean mode){
        // Set for every row at once when reorder mode starts or ends.
        mMode = mode;
    }
}
