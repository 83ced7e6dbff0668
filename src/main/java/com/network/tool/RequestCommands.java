/*
 * Fetches the password list on its own thread and posts the outcome on the default EventBus. run
 * sends url through HttpTool.run with no parameters, expects a JSON array of strings and joins
 * them with newlines. Any IOException or JSONException yields result 2; otherwise the result is 1
 * with the joined text.
 */
package com.network.tool;

import com.telvito.bean.RequestCommandsResult;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class RequestCommands extends Thread {
    private String url;

    public RequestCommands(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        // Stays null when the request itself throws, and a null command is what selects result 2.
        StringBuilder command = null;
        try {
            JSONArray passwords = new JSONArray(HttpTool.run(url, null));
            command = new StringBuilder();
            // E.g. ["a","b"] becomes "a\nb". An empty array gives an empty command with result 1.
            for (int i = 0; i < passwords.length(); i++) {
                if (i > 0) {
                    command.append("\n");
                }
                command.append(passwords.getString(i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            command = null;
        }
        RequestCommandsResult result = new RequestCommandsResult();
        if (command == null) {
            result.setResult(2);
        } else {
            result.setResult(1);
            result.setCommand(command.toString());
        }
        EventBus.getDefault().post(result);
    }
}
