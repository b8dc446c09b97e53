/*
 * Fills a Yii's battery_level and battery_status. onDetect reads BatteryManager properties.
 * shellExec instead runs a command and parses "level:" and "status:" lines from its output.
 */
package com.zalretor.android.lib.analysis.analyzer;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.zalretor.android.lib.analysis.Detector;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class BatteryDetector implements Detector<YiAnalyzer.Yii> {

    @Override
    public void onDetect(YiAnalyzer.Yii yii) {
        try {
            // Below Lollipop nothing is set. The status property is read only on Oreo and later,
            // so on API 21 to 25 only the level is filled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager manager = (BatteryManager) AppContextHolder.getContext().getSystemService(Context.BATTERY_SERVICE);
                if (manager == null ) {
                    return;
                }
                yii.battery_level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    yii.battery_status = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void shellExec(String command, YiAnalyzer.Yii yii) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // Output is read only when the process exits with 0; any other exit code leaves yii
            // unchanged.
            if (process.waitFor() == 0) {
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(reader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    // Example: "  level: 85" trims to "level: 85", the text after the first ':'
                    // trims to "85", and 85 is stored. If several lines match, the last one wins.
                    if (line.startsWith("level") && line.contains(":")) {
                        String level = line.substring(line.indexOf(":") + 1).trim();
                        // isDigitsOnly rejects values such as "-1" or "85%", so those lines are
                        // ignored.
                        if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
                            yii.battery_level = Integer.valueOf(level);
                        }
                    }
                    else if (line.startsWith("status") && line.contains(":")) {
                        String status = line.substring(line.indexOf(":") + 1).trim();
                        if (!TextUtils.isEmpty(status) && TextUtils.isDigitsOnly(status)) {
                            yii.battery_status = Integer.valueOf(status);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 释放
            if (process != null) {
                try {
                    process.getErrorStream().close();
                    process.getInputStream().close();
                    process.getOutputStream().close();
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
