/*
 * Holds a set of boolean switches from the Dt object of the app data, each read by Gson from its
 * snake_case key. Absent keys read as false. There is no logic, and every method is a plain getter
 * or setter.
 */
package com.belvetra.org.mdl;

import com.google.gson.annotations.SerializedName;

public class Dt {

    @SerializedName("dc_status")
    private boolean dcStatus;

    @SerializedName("ac_status")
    private boolean acStatus;

    @SerializedName("bc_status")
    private boolean bcStatus;

    @SerializedName("rewarded_status")
    private boolean rewardedStatus;

    @SerializedName("banner_status")
    private boolean bannerStatus;


    /**
     * The is_active key is stored in status and read through getStatus, not under its JSON name.
     */
    @SerializedName("is_active")
    private boolean status;


    /**
     * The getters use a get prefix instead of is, and getDcStatus and the rest return the raw
     * flags unchanged.
     */
    public boolean getDcStatus() {
        return dcStatus;
    }


    public boolean getAcStatus() {
        return acStatus;
    }

    public boolean getRewardedStatus() {
        return rewardedStatus;
    }

    public boolean getBcStatus() {
        return bcStatus;
    }

    public boolean getBannerStatus() {
        return bannerStatus;
    }

    public boolean getStatus() {
        return status;
    }

    public void setAcStatus(boolean acStatus) {
        this.acStatus = acStatus;
    }

    public void setBannerStatus(boolean bannerStatus) {
        this.bannerStatus = bannerStatus;
    }

    public void setBcStatus(boolean bcStatus) {
        this.bcStatus = bcStatus;
    }

    public void setDcStatus(boolean dcStatus) {
        this.dcStatus = dcStatus;
    }

    public void setRewardedStatus(boolean rewardedStatus) {
        this.rewardedStatus = rewardedStatus;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
