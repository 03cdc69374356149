/*
 * Replaces the default uncaught-exception handler for the process; on a crash it dumps logcat to a
 * file, passes that file to ObvifenReportLogger.reportCrash, then forwards the exception to the
 * handler that was installed before. init must run first, because it stores the context, the
 * earlier handler and the log path, and deletes any old log file so each start begins empty. A
 * crash-reported flag and a platform user name are kept in shared preferences.
 */
package com.obvifen.commonsdk.util.report;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obvifen.commonsdk.util.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class QdCrashHandler implements Thread.UncaughtExceptionHandler {

	/** Debug Log tag */
	public static final String TAG = "CrashHandler";
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/** 使用Context来获取一些系统信息 */
	private Context mContext;

	private String logcatPath;
	private File file;
	private Process logcatProcess;

	/** 保证只有一个CrashHandler实例 */
	private QdCrashHandler() {

	}

	/**
	 * 单例模式
	 */
	public static QdCrashHandler getInstance() {
		return holder.instance;
	}

	/**
	 * @Description 单例实例化。
	 */
	private static class holder {
		/**
		 * The holder class is initialised on the first getInstance call, and class initialisation
		 * creates the instance exactly once.
		 */
		private static final QdCrashHandler instance = new QdCrashHandler();
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;

		// The earlier handler is saved before replacing it, so crashes can still be forwarded to
		// it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		logcatPath = ObvifenReportLogger.GetSdcardRootPath(context)
				+ "common_logcat.log";

		file = new File(logcatPath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		if (!file.exists()) {
			// Creating the parent folders lets the later FileOutputStream open the file.
			File parent = new File(file.getParent());
			parent.mkdirs();
		}

	}

	private void SaveCrashLogcat(Throwable e) {

		// "-d" dumps the current log buffer and exits, "-f" writes it to logcatPath, and "-v time"
		// adds timestamps.
		ArrayList<String> cmdLine = new ArrayList<String>(Arrays.asList(
				"logcat", "-v", "time", "-d", "-f", logcatPath));

		FileOutputStream fos = null;
		try {

			// Append mode keeps the separator header written here ahead of the logcat dump sent to
			// the same path.
			fos = new FileOutputStream(file, true);
			// write head msg
			fos.write("\n\n--------------------------------------------------------------------------- logcat -----------------------------------------------------------------\n\n"
					.getBytes());

			fos.flush();

			logcatProcess = RuntimeHelper.exec(cmdLine);
			// Waiting until the dump ends means the file is complete before reportCrash gets its
			// path.
			logcatProcess.waitFor();
		} catch (Exception ex) {
			Log.e(TAG, "SaveCrashLogcat: " + ex.getMessage());

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			processDestroy(logcatProcess);
			logcatProcess = null;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		e.printStackTrace();
		SaveCrashLogcat(e);

		ObvifenReportLogger.reportCrash(mContext, logcatPath,new QdLogReportCallback() {
			@Override
			public void reportFinish() {
				// The flag is set only when the report callback fires.
				setIsReport(true);
			}
		});

		// A toast needs a looper: a thread without one would throw here and never hand on.
		if (Looper.myLooper() != null) {
			Toast.makeText(mContext, "崩溃了", Toast.LENGTH_LONG).show();
		}

		// Forwarding lets the earlier handler finish the crash as it would have without this one.
		if (mDefaultHandler != null) {
			// 交给系统默认的异常处理器继续处理
			mDefaultHandler.uncaughtException(thread, e);
		}
	}

	public boolean getIsReport() {
		// Returns false when the flag was never stored.
		return (Boolean) SharedPreferencesUtils.get(mContext,
				"crash_is_report", false);
	}

	public void setIsReport(boolean isReport) {
		SharedPreferencesUtils.put(mContext, "crash_is_report", isReport);
	}

	public String getLogcatPath() {
		return this.logcatPath;
	}

	public void savePlatUserName(String platUserName) {
		SharedPreferencesUtils.put(mContext, "crash_plat_user_name",
				platUserName);
	}

	public String getPlatUserName() {
		return (String) SharedPreferencesUtils.get(mContext,
				"crash_plat_user_name", "");
	}

	private static int getProcessId(Process p) {
		String str = p.toString();
		try {
			// Takes the text between the first "=" and the first "]"; for example
			// "Process[pid=1234]" gives 1234, and any other shape fails the parse and returns 0.
			int start = str.indexOf("=") + 1;
			int end = str.indexOf("]");
			str = str.substring(start, end);
			return Integer.parseInt(str);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void killProcess(Process p) {
		int pid = getProcessId(p);
		// A pid of 0 skips the kill, and p.destroy is not tried either.
		if (pid != 0) {
			try {
				android.os.Process.killProcess(pid);
			} catch (Exception e) {
				try {
					p.destroy();
				} catch (Exception err) {
				}
			}
		}
	}

	private void destroy() {
		if (logcatProcess != null)
			RuntimeHelper.destroy(logcatProcess);
	}

	private static void processDestroy(Process p) {
		try {
			if (p != null) {
				// exitValue throws IllegalThreadStateException while the process still runs, so a
				// running process is killed in the catch, as is one that exited nonzero.
				if (p.exitValue() != 0) {
					killProcess(p);
				}
			}

		} catch (IllegalThreadStateException ite) {
			killProcess(p);
		}

	}
}
