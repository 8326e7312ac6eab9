/*
 * Carries the data part of the server reply, which UpdateDialog reads for its button layout and
 * force flag. It holds update settings, ad settings with nested Ads and Dt objects, and a list of
 * app configs. Gson fills the fields from the keys in the annotations, so renaming a field is
 * harmless but changing a key string breaks parsing.
 */
package com.belvetra.org.mdl;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppData {
    @SerializedName("Priority")
    private String priority;
    @SerializedName("Update")
    private int update;
    @SerializedName("UpdateMarketUrl")
    private String updateMarketUrl;
    @SerializedName("UpdateDirectUrl")
    private String updateDirectUrl;
    /**
     * UpdateDialog treats 1, 2 and 3 as store-only, direct-only and both sets of buttons.
     */
    @SerializedName("UpdateButton")
    private int updateButton;
    /**
     * When true, UpdateDialog hides its cancel button and ignores back presses.
     */
    @SerializedName("isForce")
    private boolean isForce;
    @SerializedName("DtID")
    private String dtId;

    @SerializedName("Admob")
    private boolean admob;

    @SerializedName("AdmobId")
    private String admobId;

    /**
     * Nested objects are parsed into Ads and Dt by the same annotation mapping, and a missing key
     * leaves them null.
     */
    @SerializedName("Ads")
    private Ads ads;

    @SerializedName("Dt")
    private Dt dt;

    public String getAdmobId() {
        return admobId;
    }

    public Ads getAds() {
        return ads;
    }

    public boolean isAdmob() {
        return admob;
    }

    public Dt getDt() {
        return dt;
    }

    public String getDtId() {
        return dtId;
    }

    public boolean isForce() {
        return isForce;
    }

    public int getUpdate() {
        return update;
    }

    public int getUpdateButton() {
        return updateButton;
    }

    public String getPriority() {
        return priority;
    }

    public String getUpdateDirectUrl() {
        return updateDirectUrl;
    }

    public String getUpdateMarketUrl() {
        return updateMarketUrl;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

    /**
     * The setter drops the is prefix, while the getter keeps the field name isForce.
     */
    public void setForce(boolean force) {
        isForce = force;
    }

    public void setAdmob(boolean admob) {
        this.admob = admob;
    }

    public void setAdmobId(String admobId) {
        this.admobId = admobId;
    }

    public void setDt(Dt dt) {
        this.dt = dt;
    }

    public void setDtId(String dtId) {
        this.dtId = dtId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setUpdateButton(int updateButton) {
        this.updateButton = updateButton;
    }

    public void setUpdateDirectUrl(String updateDirectUrl) {
        this.updateDirectUrl = updateDirectUrl;
    }

    public void setUpdateMarketUrl(String updateMarketUrl) {
        this.updateMarketUrl = updateMarketUrl;
    }

    /**
     * A reply without the Configs_app key leaves this null rather than an empty list.
     */
    @SerializedName("Configs_app")
    private List<ConfigAppItems> configsApp;

    public List<ConfigAppItems> getConfigsApp() {
        return configsApp;
    }

    public void setConfigsApp(List<ConfigAppItems> configsApp) {
        this.configsApp = configsApp;
    }

}
