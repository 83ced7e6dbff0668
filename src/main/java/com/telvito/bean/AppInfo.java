/*
 * Mutable holder of six String properties (app name, package name and image, file, app and video
 * addresses), each with a plain getter and setter that neither validates nor copies. No
 * constructor sets them, so every getter returns null until its matching setter runs. The accessor
 * names keep the fields' lowercase "url" spelling, for example getImgurl and setVideourl.
 */
package com.telvito.bean;

public class AppInfo {
    private String appName;
    private String imgurl;
    private String fileurl;
    private String appurl;
    private String videourl;
    private String packageName;


    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
