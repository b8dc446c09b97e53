/*
 * Captures this process's logcat output into a dated text file. getInstance lazily creates one
 * shared writer that picks a log directory and records the process id, start launches a background
 * thread that runs logcat and writes matching lines, and stop asks that thread to finish.
 */
package com.zalretor.live.log;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatWriter {

	private int pid; 

	private static LogcatWriter instance;
	private static String logDir;
	private LogcatThread logcatThread = null;

	private LogcatWriter(Context context) {
		// init log file directory
		initLogDir(context);

		// get current process id
        pid = android.os.Process.myPid();
    }

	public void initLogDir(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// make sure you have external storage permission
			logDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "uhuh_log";
		} else {
			logDir = context.getFilesDir().getAbsolutePath() + File.separator + "uhuh_log";
		}

		File dir = new File(LogcatWriter.logDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Lazily builds one shared instance; the context matters only on the first call, and later
	 * calls return the existing writer.
	 */
	public static LogcatWriter getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatWriter(context);
		}
		return instance;
	}

	public void start() {
		if (logcatThread == null) {
			// The thread opens its output file in its constructor; stop drops the reference, so
			// the next start builds a new thread and file stream.
			logcatThread = new LogcatThread(String.valueOf(pid), logDir);
			
		}
		logcatThread.start();
	}

	public void stop() {
		if (logcatThread != null) {
			logcatThread.stopRunning();
			logcatThread = null;
		}
	}

	public static String dateString() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date(System.currentTimeMillis()));
	}

	public static String timestamp() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(System.currentTimeMillis()));
	}
	
	private class LogcatThread extends Thread {
		private BufferedReader reader = null;
		private Process process;
		private boolean running = true;
		private String pid;
		String command = null; 
		private FileOutputStream output = null;
		

		public LogcatThread(String pid, String logDir) {
			this.pid = pid;
			try {
				// One file per day, named from dateString; opening it without append mode replaces
				// an existing file of the same day.
				output = new FileOutputStream(new File(logDir, "Log-" + dateString() + ".txt"));
			} catch (FileNotFoundException e){
				e.printStackTrace();
			} 
			
			String logLevel = "*:e *:i";
			command = "logcat " + logLevel + " | grep " + '"' + "(" + this.pid + ")" + '"';
		}
		
		public void stopRunning() {
			this.running = false;
		}

		@Override
		public void run() {
			try { 
				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				String line = null;
				// running is read before each blocking readLine and again after it, so stopRunning
				// ends the loop at the next line received or when the stream ends.
				while (running && (line = reader.readLine()) != null) {
					if (!running) {
						break;
					} 
					if (line.length() == 0) {
						continue;
					}
					
					// write log to file
					if (output != null) {
						// Only lines containing the pid string are written, each prefixed with a
						// timestamp and two spaces.
						if (line.contains(pid)) {
							output.write((LogcatWriter.timestamp() + "  " + line + "\n").getBytes());
						}
					}
				}
			} catch (IOException e) { 
				e.printStackTrace();
			} finally {
				// The finally block destroys the logcat process and closes the reader and file
				// whether the loop ended normally or by IOException.
				if (process != null) {
					process.destroy();
					process = null;
				}

				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
					output = null;
				}
			}
		}
	}

}
