package com.evsanix.xclxx.bean;

/**
 * The game's saved progress, as its script sends it with saveUserData.
 */
public class UserLevelBean {
    private int curLvProg;
    private long timeStamp;

    public int getCurLvProg() {
        return curLvProg;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
