/*
 * Event value for the activation request: a result code, the raw server response and the parsed
 * app list.
 */
package com.telvito.bean;

import java.util.ArrayList;

/**
 * Outcome of an activation request: result 1 on success (response and listApp set), 2 on failure.
 */
public class ActiveGlassResult {
    /**
     * Stays 0 until setResult is called; only 1 and 2 have a stated meaning.
     */
    private int result;
    private String response;
    /**
     * Null until setListApp is called, so it can be null whenever result is not 1.
     */
    private ArrayList<AppInfo> listApp;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public ArrayList<AppInfo> getListApp() {
        return listApp;
    }

    public void setListApp(ArrayList<AppInfo> listApp) {
        this.listApp = listApp;
    }
}
