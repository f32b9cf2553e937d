/*
 * Holds the four string fields of one purpose entry. When built by ActivePurposeImport, JSON nulls
 * and missing keys arrive as "", so the getters return non-null values.
 */
package com.misatro.cncplatform.schedule.purpose;

public class ActivePurposeData {
    private String mPurpose = null;
    private String mName = null;
    private String mTree = null;
    private String mDepth = null;

    public ActivePurposeData(String purpose, String name, String tree, String depth) {
        this.mPurpose = purpose;
        this.mName = name;
        this.mTree = tree;
        this.mDepth = depth;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public String getName() {
        return mName;
    }

    public String getTree() {
        return mTree;
    }

    public String getDepth() {
        return mDepth;
    }
}
