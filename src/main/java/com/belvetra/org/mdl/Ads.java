package com.belvetra.org.mdl;

import json.JsonKey;

/**
 * Ad content read from the "Ads" key of AppData. With no initializers, strings stay null and
 * status stays false unless set.
 */
public class Ads {

    @JsonKey("status")
    private boolean status;

    @JsonKey("title")
    private String title;

    @JsonKey("target")
    private String target;

    @JsonKey("desc")
    private String desc;

    @JsonKey("action")
    private String action;

    @JsonKey("banner")
    private String banner;

    @JsonKey("button")
    private String button;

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
