/*
 * Sends a spoken activation password to the server, turns the JSON reply into a list of AppInfo
 * entries and reports the outcome as an ActiveGlassResult on the EventBus. run() executes on a
 * pool thread, so the blocking HTTP call stays off the UI thread, and subscribers only ever see
 * the posted event. The static parser is also reused to rebuild the list from a previously saved
 * reply.
 */
package com.network.tool;

import com.telvito.bean.ActiveGlassResult;
import com.telvito.bean.AppInfo;
import com.telvito.tool.UtilApp;
import com.telvito.tool.UtilFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import nbd.glassactive.AppData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivteRequest extends Thread {
    private String url;
    private String command;

    public ActivteRequest(String url, String command) {
        this.url = url;
        this.command = command;
    }

    @Override
    public void run() {
        String response = null;
        ArrayList<AppInfo> listApp = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("password", this.command);
            response = HttpTool.run(url, params);
            // Written before parsing, so a body that later fails to parse is still saved; never
            // reached when the request itself throws.
            UtilFile.saveStrToFile(response, AppData.saveConfigPath);
            listApp = pareseActiveGlassResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActiveGlassResult result = new ActiveGlassResult();
        // listApp stays null only when an exception was caught; an empty JSON array "[]" gives an
        // empty list and still counts as result 1.
        if (listApp == null) {
            result.setResult(2);
        } else {
            result.setResult(1);
            result.setResponse(response);
            result.setListApp(listApp);
        }
        EventBus.getDefault().post(result);

    }

    /**
     * Every element must carry "appname" or getString throws and the whole parse fails; the urlMap
     * object and each of its four entries are optional. AppData.context must already be set for
     * the package lookup.
     */
    public static ArrayList<AppInfo> pareseActiveGlassResponse(String response) throws JSONException {
        ArrayList<AppInfo> listAppInfo = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            AppInfo appInfo = new AppInfo();
            JSONObject appObj = jsonArray.getJSONObject(i);
            appInfo.setAppName(appObj.getString("appname"));
            if (appObj.has("urlMap")) {
                JSONObject urlMap = appObj.getJSONObject("urlMap");
                if (urlMap.has("appurl")) {
                    appInfo.setAppurl(urlMap.getString("appurl"));
                }
                if (urlMap.has("videourl")) {
                    appInfo.setVideourl(urlMap.getString("videourl"));
                }
                if (urlMap.has("fileurl")) {
                    appInfo.setFileurl(urlMap.getString("fileurl"));
                }
                if (urlMap.has("imgurl")) {
                    appInfo.setImgurl(urlMap.getString("imgurl"));
                }
            }
            appInfo.setPackageName(UtilApp.queryPackageName(AppData.context, appInfo.getAppName()));
            listAppInfo.add(appInfo);
        }
        return listAppInfo;
    }

}
