package com.belvetra.org.mdl;

import json.JsonKey;

import java.util.List;

/**
 * The "data" payload of AppModel, holding update settings, ad flags and the server list.
 */
public class AppData {
    @JsonKey("Priority")
    private String priority;
    @JsonKey("Update")
    private int update;
    /**
     * Both update URLs are opened with ACTION_VIEW from UpdateDialog.
     */
    @JsonKey("UpdateMarketUrl")
    private String updateMarketUrl;
    @JsonKey("UpdateDirectUrl")
    private String updateDirectUrl;
    /**
     * Values 1, 2 and 3 choose which buttons UpdateDialog shows; other values change nothing
     * there.
     */
    @JsonKey("UpdateButton")
    private int updateButton;
    /**
     * When true, UpdateDialog hides cancel and ignores the back button.
     */
    @JsonKey("isForce")
    private boolean isForce;
    @JsonKey("DtID")
    private String dtId;

    @JsonKey("Admob")
    private boolean admob;

    @JsonKey("AdmobId")
    private String admobId;

    @JsonKey("Ads")
    private Ads ads;

    @JsonKey("Dt")
    private Dt dt;

    public String getAdmobId() {
        return admobId;
    }

    public Ads getAds() {
        return ads;
    }

    /**
     * Returns the value read from the "Admob" key even though the getter's name differs, so keep
     * both in mind when renaming.
     */
    public boolean isAppodeal() {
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
     * Server entries. This stays null when the key is absent.
     */
    @JsonKey("Configs_app")
    private List<ConfigAppItems> configsApp;

    public List<ConfigAppItems> getConfigsApp() {
        return configsApp;
    }

    public void setConfigsApp(List<ConfigAppItems> configsApp) {
        this.configsApp = configsApp;
    }

}
