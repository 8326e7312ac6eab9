/*
 * Holds the Ads object of the app data, with Gson mapping each JSON key named in the annotations
 * onto a field. It only stores values, and no accessor checks or converts them.
 */
package com.belvetra.org.mdl;

import com.google.gson.annotations.SerializedName;

public class Ads {

    /**
     * A missing status key leaves the flag false, and missing text keys leave the strings null.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("title")
    private String title;

    @SerializedName("target")
    private String target;

    @SerializedName("desc")
    private String desc;

    @SerializedName("action")
    private String action;

    @SerializedName("banner")
    private String banner;

    @SerializedName("button")
    private String button;

    /**
     * Gson reads and writes the fields directly, so these accessors serve only the other app code.
     */
    public boolean isStatus() {
        return status;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return banner;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getButton() {
        return button;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
