/*
 * Queues network requests on a shared pool of five threads; ActivteRequest is used only as a
 * Runnable, so its run() executes on a pool thread rather than as its own thread.
 */
package com.network.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nbd.glassactive.AppData;

public class TaskTool {
    private static ExecutorService fixedThreadPool= Executors.newFixedThreadPool(5);
    public static void requestCommands(){
        fixedThreadPool.execute(new RequestCommands(AppData.requestCommandsUrl));
    }
    public static void activeGlass(String command){
        fixedThreadPool.execute(new ActivteRequest(AppData.activeGlassUrl,command));
    }
}
