/*
 * Runs a task's command as a child process and turns the process's stderr text into a VideoInfo
 * plus progress callbacks. execute hands the task to executeRequest, which builds the command,
 * splits it on spaces and calls runProcess. startProcess launches the program with FONTCONFIG_FILE
 * pointing at the font config path resolved in the constructor. Each stderr line then goes through
 * parseOutputLine to the duration, bitrate, resolution, rotation or frame-progress parser. The
 * returned Options carries success from the exit code and the filled VideoInfo; output, startTime,
 * process and currentRequest are instance fields that each run overwrites.
 */
package uhuh.ugc.shark.exec;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uhuh.ugc.shark.exec.model.VideoInfo;
import uhuh.ugc.shark.task.FontConfig;
import uhuh.ugc.shark.task.Options;
import uhuh.ugc.shark.task.Task;

public class FfmpegRunner implements CommandRunner {
    private Context appContext;
    private long startTime;
    private StringBuffer output;

    private Task<?> currentRequest;

    /**
     * The child most recently started by runProcess, which also destroys it in its finally block.
     */
    private Process process;

    private boolean cancelled = false;

    /**
     * Resolved once in the constructor and exported to every child process as FONTCONFIG_FILE.
     */
    private String fontConfigPath = "";

    public FfmpegRunner(Context context) {
        // Keeps the application context rather than the caller's context, since the runner
        // outlives a single call.
        appContext = context.getApplicationContext();
        output = new StringBuffer();

        // 创建字体路径
        fontConfigPath = FontConfig.getInstance().resolveConfigPath(context);
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Builds the "FONTCONFIG_FILE=<path>" entry in the "name=value" form that Runtime.exec expects
     * for environment arrays.
     */
    private String fontConfigEnv() {
        return String.format("%s=%s", "FONTCONFIG_FILE", fontConfigPath);
    }

    /**
     * An empty command gives "cmd error", a run whose cancelled flag is set gives "cancel", and an
     * exception while running gives "exception"; otherwise runProcess's Options are returned
     * unchanged.
     */
    private Options executeRequest(Task<?> request) {
        String cmd = request.buildCommand();
        if (TextUtils.isEmpty(cmd)) {
            return new Options(false, "cmd error");
        }

        // Splitting on single spaces means an argument that itself contains a space, such as a
        // path, becomes several arguments, and quotes are not treated specially.
        String[] cmdarray = cmd.split(" ");
        if (cmdarray.length > 0) {
            output = new StringBuffer();
            startTime = System.currentTimeMillis();
            try {
                Options ret = runProcess(cmdarray, request);
                if (isCancelled()) {
                    return new Options(false, "cancel");
                } else {
                    return ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new Options(false, "exception");
    }

    /**
     * Records the task in currentRequest and returns the Options from executeRequest, which always
     * produces a value.
     */
    @Override
    public Options execute(Task<?> request) {
        currentRequest = request;

        Options ret = executeRequest(request);
        if (ret != null) {
            return ret;
        }

        String cmd = request.buildCommand();
        if (TextUtils.isEmpty(cmd)) {
            return null;
        }

        String shellFilePath = writeShellScript(cmd);
        if (TextUtils.isEmpty(shellFilePath)) {
            return new Options(false, "cancel");
        }

        String[] cmdarray = cmd.split(" ");
        if (cmdarray.length > 0) {
            output = new StringBuffer();
            startTime = System.currentTimeMillis();
            try {
                Options result = runProcess(cmdarray, request);
                if (isCancelled()) {
                    return new Options(false, "cancel");
                } else {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (process != null) process.destroy();
                currentRequest = null;
            }
        }

        return new Options(false, "exception");
    }

    /**
     * Writes the command into shell/<hashCode>.sh under the external cache, deleting any earlier
     * file of that name first; the hash can be negative, which gives names such as "-42.sh".
     */
    private String writeShellScript(String cmd) {
        File shellDir = new File(appContext.getExternalCacheDir(), "shell");
        if (!shellDir.exists()) {
            shellDir.mkdirs();
        }

        File shellFile = null;
        try {
            shellFile = new File(shellDir, cmd.hashCode() + ".sh");
            if (shellFile.exists()) {
                shellFile.delete();
            }

            shellFile.createNewFile();
            FileWriter fileWriter = new FileWriter(shellFile, false);
            fileWriter.write(cmd);
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shellFile == null ? "" : shellFile.getAbsolutePath();
    }

    /**
     * Returns null when the program cannot be started; runProcess then skips reading output and
     * leaves the exit value null.
     */
    private Process startProcess(String[] cmd) {
        StringBuilder cmdLine = new StringBuilder();
        for (String arg : cmd) {
            cmdLine.append(arg + " ");
        }

        Process result = null;

        Log.i("shark", "exec cmd = " + cmdLine.toString());
        Log.i("shark", "exec cmd envp = " + fontConfigEnv());

        try {

            // Copies the current environment but leaves out any inherited FONTCONFIG_FILE, so the
            // child sees exactly one value for it: the one appended below.
            List<String> envp = new ArrayList<>();
            for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
                if (!"FONTCONFIG_FILE".equals(entry.getKey())) {
                    envp.add(entry.getKey() + "=" + entry.getValue());
                }
            }
            envp.add(fontConfigEnv());
            // Passing an argument array runs the program directly without a shell, so shell syntax
            // in the command is not interpreted.
            result = Runtime.getRuntime().exec(cmd, envp.toArray(new String[0]));

        } catch (IOException e) {
            Log.e("shark", "Exception while trying to run: " + cmdLine.toString(), e);
        }

        return result;
    }

    /**
     * Only stderr is read, because ffmpeg writes its banner, stream info and progress there; each
     * line is parsed, logged and collected before the exit code is awaited.
     */
    public Options runProcess(String[] cmd, Task<?> request) {
        VideoInfo videoInfo = new VideoInfo();

        process = startProcess(cmd);
        Integer exitValue = null;
        try {
            if (process != null) {
                try {
                    BufferedReader ir = new BufferedReader(new InputStreamReader(process.getErrorStream()));

                    String line;
                    StringBuilder buffer = new StringBuilder();
                    while ((line = ir.readLine()) != null) {
                        parseOutputLine(line, videoInfo, request.getListener());
                        buffer.append(line);
                        Log.i("shark", line);
                    }

                    // Rotated by 90 or 270 degrees: swap width and height
                    if (videoInfo.rotation % 180 != 0) {
                        int tmp = videoInfo.width;
                        videoInfo.width = videoInfo.height;
                        videoInfo.height = tmp;
                    }

                    ir.close();
                } catch (IOException e) {
                    Log.e("shark", "error converting input stream to string", e);
                }

                // Called after stderr reaches end of stream, so the exit code is read once all
                // output has been consumed.
                exitValue = process.waitFor();
            }
        } catch (Exception e) {
            Log.e("shark", "Interrupt exception", e);
        } finally {
            ProcessUtils.destroy(process);
        }

        // The message is "success" whichever way the run went; only the flag, derived from the
        // exit value (null if the process never started or waiting threw), tells success from
        // failure, and the VideoInfo is attached either way.
        Options ret = new Options(Options.isSuccessCode(exitValue), "success");
        ret.setResult(videoInfo);

        return ret;
    }

    /**
     * Tests are checked in order and the first match wins, so a line containing "Duration:" is
     * never treated as a stream line. Only the first stream's line ("Stream #0:0") sets the
     * resolution. An exception from any parser is caught here, so one malformed line does not stop
     * the reading loop.
     */
    private void parseOutputLine(String line, VideoInfo videoInfo, Task.ProgressListener listener) {
        try {
            if (line.contains("Duration:")) {
                String basicInfo = line.trim();
                videoInfo.duration = parseDuration(basicInfo);
                videoInfo.bitrate = parseBitrate(line);
            } else if (line.contains("Stream #0:0")){
                int[] widthAndHeight = parseResolution(line);
                if (widthAndHeight != null) {
                    videoInfo.width = widthAndHeight[0];
                    videoInfo.height = widthAndHeight[1];
                }
            } else if (line.trim().startsWith("frame=")) {
                parseFrameProgress(line, videoInfo, listener);

            } else if (line.trim().contains("rotate")) {
                videoInfo.rotation = parseRotation(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: "frame=  100 fps=25 time=00:00:04.50 bitrate=1048.6kbits/s" yields "00:00:04.50",
     * so 4 seconds plus 500 ms gives 4500 for the listener. Lowercasing makes the "time=" and
     * "bitrate=" searches case-insensitive. A line without "bitrate=" throws in substring, and the
     * caller catches it.
     */
    private void parseFrameProgress(String line, VideoInfo videoInfo, Task.ProgressListener listener) {
        line = line.trim();
        line = line.toLowerCase();
        if (line.contains("time=")) {
            int s = line.indexOf("time=") + "time=".length();
            int e = line.indexOf("bitrate=");
            String time = line.substring(s, e).trim();

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SS");
            try {
                Date date = formatter.parse(time);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int second = calendar.get(Calendar.SECOND);
                // The fraction is rebuilt from the text after the last dot because
                // SimpleDateFormat reads "SS" digits as a plain millisecond count: ".50" would
                // parse as 50 ms, while "0.50" × 1000 gives 500.
                int millisecond = Math.round(Float.parseFloat("0" + time.substring(time.lastIndexOf('.'))) * 1000);
                // Hours and minutes come from the Calendar fields, so "01:02:03.25" gives
                // ((1×60+2)×60+3)×1000+250 = 3723250.
                int totalMilliSecond = ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 + second) * 1000 + millisecond;
                if (listener != null) {
                    listener.onProgress(totalMilliSecond);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Takes the first comma-separated field after "Duration:". Example: "Duration: 00:01:02.50,
     * start: 0.000000, bitrate: 1200 kb/s" yields "00:01:02.50", which becomes (1×60+2)×1000+500 =
     * 62500. A value that fails to parse, such as "N/A", leaves the result at 0.
     */
    private long parseDuration(String basicInfo) {
        int s = basicInfo.indexOf("Duration:");
        int ms = "Duration:".length();

        String durationInfo = basicInfo.substring(s + ms);
        durationInfo = durationInfo.trim();
        String[] durationArgList = durationInfo.split(",");

        long totalMilliSecond = 0;

        if (durationArgList.length > 0) {
            String duration = durationArgList[0];

            duration = duration.trim();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SS");
            int second, millisecond;
            try {
                Date date = formatter.parse(duration);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                second = calendar.get(Calendar.SECOND);
                millisecond = Math.round(Float.parseFloat("0" + duration.substring(duration.lastIndexOf('.'))) * 1000);
                // 60L makes the arithmetic long, so the total is not computed in int.
                totalMilliSecond = ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60 + second) * 1000 + millisecond;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return totalMilliSecond;
    }

    /**
     * Reads the text after the first colon, so "rotate          : 90" gives 90; a value with a
     * sign, such as "-90", fails isDigitsOnly and gives 0.
     */
    private int parseRotation(String basicInfo) {
        basicInfo = basicInfo.trim();
        basicInfo = basicInfo.toLowerCase();
        int s = basicInfo.indexOf(":") + ":".length();

        String rotation = basicInfo.substring(s);
        rotation = rotation.trim();
        if (TextUtils.isDigitsOnly(rotation)) {
            return Integer.parseInt(rotation);
        }

        return 0;
    }

    /**
     * Reads the text between "bitrate:" and "kb/s", so "bitrate: 1200 kb/s" gives 1200 and
     * "bitrate: N/A" gives 0. The caller sets the duration before calling this, so a throw here
     * keeps the duration already parsed.
     */
    private int parseBitrate(String basicInfo) {
        basicInfo = basicInfo.toLowerCase();
        int s = basicInfo.indexOf("bitrate:") + "bitrate:".length();
        int e = basicInfo.indexOf("kb/s");
        String bitrate = basicInfo.substring(s, e).trim();
        if (!TextUtils.isDigitsOnly(bitrate)) {
            return 0;
        }

        return Integer.parseInt(bitrate);
    }

    /**
     * Splits the first "WxH" match at the x, so "1920x1080" gives {1920, 1080}; with no match it
     * returns null, and the caller keeps the earlier width and height.
     */
    private int[] parseResolution(String basicInfo) {
        int[] widthAndHeight = new int[2];

        basicInfo = basicInfo.toLowerCase();
        String resolution = findResolution(basicInfo);
        if (resolution != null) {
            String width = resolution.substring(0, resolution.indexOf("x"));
            String height = resolution.substring(resolution.indexOf("x") + 1);

            widthAndHeight[0] = Integer.parseInt(width);
            widthAndHeight[1] = Integer.parseInt(height);
        } else {
            return null;
        }

        return widthAndHeight;
    }

    //使用正则表达式来判断字符串是否含有分辨率
    private String findResolution(String basicInfo) {
        // Each side must have three or four digits, so sizes like 64x64 or widths of 10000 and
        // over are not matched; lowercasing first also lets "1920X1080" match.
        Pattern pattern = Pattern.compile("[0-9]{3,4}x[0-9]{3,4}");
        Matcher matcher = pattern.matcher(basicInfo);

        if(matcher.find())
        {
            return matcher.group();
        }

        return null;
    }
}
