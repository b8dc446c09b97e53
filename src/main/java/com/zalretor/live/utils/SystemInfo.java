/*
 * Builds short text readings of memory use, battery level and CPU load for display or logging.
 * Memory use combines /proc/meminfo with ActivityManager, battery comes from BatteryManager, and
 * CPU parses one run of the top command. Each method is static and falls back to a fixed string
 * when reading fails.
 */
package com.zalretor.live.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;

import com.zalretor.android.lib.AppManger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemInfo {
	
	public static String getMemoryUsage() {
		try {
			FileReader localFileReader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 2048);
			// Only the first line is read, and the total is taken as every digit it contains, in
			// kB.
			String firstLine = localBufferedReader.readLine();
			String memTotalLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
			localBufferedReader.close();
			long totalKb = Integer.parseInt(memTotalLine.replaceAll("\\D+", ""));
			// availMem is in bytes, so dividing by 1024 gives kB to match the total. For example,
			// a total of 4000000 kB with 1000000 kB available gives 75%.
			long availableKb = getAvailableMemory()/1024;
			int usedPercent = (int) ((float)(totalKb-availableKb)/totalKb*100.0F);
			
			return usedPercent+"%";
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any IOException returns "none" instead of a percentage.
		return "none";
	}

	private static long getAvailableMemory() {
		ActivityManager localActivityManager = (ActivityManager) AppManger.getInstance().getApp()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
		localActivityManager.getMemoryInfo(localMemoryInfo);
		return localMemoryInfo.availMem;
	}

	@TargetApi(21)
	public static String getBatteryInfo(){
		BatteryManager manager = (BatteryManager) AppManger.getInstance().getApp().getSystemService(Context.BATTERY_SERVICE);
		// BATTERY_PROPERTY_CAPACITY is the remaining charge in percent and needs API 21, hence the
		// annotation.
		int currentCapacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		
		return "电量:"+currentCapacity;
	}
	
	/**
	 * Sums the User and System percentages from the first non-blank line of top. For "User 7%,
	 * System 1%, ...", splitting on "%" gives "User 7" and ", System 1", which yields 7 and 1, so
	 * the result is "cpu:8%". A first line in any other shape ends the loop and returns "cpu:0%",
	 * and any exception, including a parse failure, returns "未知".
	 */
	public static String getCpuUsage(){
		int usage = 0;
		try {
			String command = "top -n 1";
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
			String line;
			while ((line=reader.readLine())!=null) {
				if (line.trim().length()<1) {
					continue;
				}
				String[] split = line.split("%");
				if (split!=null&&split.length>1) {
					String[] cpuRate = split[0].split("User");
					split = split[1].split("System");
					if (cpuRate!=null&&cpuRate.length>1&&split!=null&&split.length>1) {
						int userPercent = Integer.parseInt(cpuRate[1].trim());
						int systemPercent = Integer.parseInt(split[1].trim());
						//User 7%, System 1%, IOW 0%, IRQ 0%
						return "cpu:"+(userPercent+systemPercent)+"%" ;
					}else{
						break;
					}
				}else{
					break;
				}
			}
			} finally {
				// The reader is closed and the process destroyed on every exit, including the
				// early return inside the loop.
				try { reader.close(); } catch (IOException ignored) { }
				process.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "未知";
		}
		return "cpu:"+usage+"%" ;
	}

}
