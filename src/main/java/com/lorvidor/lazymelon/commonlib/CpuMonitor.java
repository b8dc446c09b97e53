package com.lorvidor.lazymelon.commonlib;

import java.io.RandomAccessFile;

public class CpuMonitor {
    // Busy share of CPU time over two samples of /proc/stat, as a whole percent (0 to 100); -2 on error
    public synchronized static int getCpuUsage() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            //这里为了获取两次的CPU时间，让程序停顿360ms
            String load = reader.readLine();
            // toks[0] is the "cpu" label. Column 4 is taken as idle, and the busy sum uses columns
            // 1 to 3 and 5 to 8.
            String[] toks = load.split(" +");
            long idle1 = Long.parseLong(toks[4]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);
            try {
                Thread.sleep(360);
            } catch (Exception e) {
            }
            // Rewinds and reads again to get the second sample from the same file handle.
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" +");
            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            return (int) (100 * (float) (cpu2 - cpu1) / (cpu2 + idle2 - (cpu1 + idle1)));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -2;
    }
}
