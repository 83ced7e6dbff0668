/*
 * Reports the free space on a file system path and the device RAM above the low-memory threshold.
 */
package com.telvito.tool;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

public class UtilMemory {
	
	/**
	 * Free bytes are the block size times the available blocks; for example, 4096 × 1000 =
	 * 4,096,000.
	 */
	public static long getFreeSize(String fileDirection) {
		StatFs statf = new StatFs(fileDirection);
		long blocSize    = statf.getBlockSize();  
		long avaiBlock    = statf.getAvailableBlocks();
		long goalSize = blocSize * avaiBlock;
		return goalSize;
	}
	
	/**
	 * totalMem needs API 16. The result is total RAM minus the low-memory threshold, not the
	 * memory currently free.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static long getTotalRemainsMemoryCount(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		long thres = memoryInfo.threshold;
		long totalMem = memoryInfo.totalMem;
		return totalMem - thres;
	}
}
