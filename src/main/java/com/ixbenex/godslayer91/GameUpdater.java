/*
 * Init must run first, because every step posts through the handler it creates and reads files
 * through its context. DoGameUpdate clears the stop flag and runs checkUpdate on a new thread. An
 * accepted prompt starts update on another thread, and both threads report only through fire.
 * CallSafeDestroy sets the volatile flag that makes download and unzip abort with an IOException
 * and makes fire drop pending events. The applied resource version is kept in the updater
 * preferences, while the apk version is compared with Common.verApkCode, which stays 0 until
 * Common.getVerCode runs.
 */
package com.ixbenex.godslayer91;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.brivalio.common.util.AppInfoUtil;
import cn.brivalio.common.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the update info at Common.UPDATE_URL and, once the player agrees, downloads a newer apk (then
 * opens the package installer) or a newer resource zip (unzipped into the app's files). Work runs in
 * the background; listener events arrive on the main thread.
 */
public class GameUpdater {
	private static final String PREFS = "updater";

	private Context m_context;
	private Handler m_handler;
	/**
	 * fire iterates this list on the main thread, in the order listeners were added.
	 */
	private final List<GameUpdaterListener> m_listeners = new ArrayList<GameUpdaterListener>();
	/**
	 * volatile because worker threads read it in checkDestroyed while another thread sets it.
	 */
	private volatile boolean m_destroyed = false;
	/**
	 * Filled by checkUpdate from the update info; a non-empty notice ends the check with FINISHED
	 * and offers no update.
	 */
	private String m_closeNotice = "";

	public void Init(Context context) {
		m_context = context;
		m_handler = new Handler(Looper.getMainLooper());
	}

	public void addMyListener(GameUpdaterListener listener) {
		m_listeners.add(listener);
	}

	public String GetCloseNotice() {
		return m_closeNotice;
	}

	public void DoGameUpdate() {
		// Reset so that an updater stopped earlier can run again.
		m_destroyed = false;
		new Thread(new Runnable() {
			public void run() {
				checkUpdate();
			}
		}).start();
	}

	public void CallSafeDestroy() {
		m_destroyed = true;
	}

	public void ClearTempFiles() {
		// Removes the update.apk or update.zip left in the cache update folder by earlier runs.
		File[] files = tempDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private void checkUpdate() {
		try {
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			// Progress is off here: the info download is not reported to listeners.
			download(Common.UPDATE_URL, info, false);
			String xml = info.toString("UTF-8");
			// A non-numeric version raises NumberFormatException, which is reported below as
			// FAILED.
			final int apkVersion = Integer.parseInt(AppInfoUtil.getXmlValue(xml, "apkVersion"));
			final int resVersion = Integer.parseInt(AppInfoUtil.getXmlValue(xml, "resVersion"));
			m_closeNotice = AppInfoUtil.getXmlValue(xml, "closeNotice");
			// Order matters: a close notice wins over any update, and an apk update wins over a
			// resource update. For example, apkVersion 5 with verApkCode 4 prompts for the apk
			// even when resVersion is also newer.
			if (m_closeNotice.length() > 0) {
				fire(Event.FINISHED, null);
			} else if (apkVersion > Common.verApkCode) {
				// 0 marks the url as an apk for confirm and update.
				confirm(AppInfoUtil.getXmlValue(xml, "apkUrl"), 0);
			} else if (resVersion > prefs().getInt("resVersion", 0)) {
				// resVersion here is above the stored value, which starts at 0, so it is at least
				// 1 and never collides with the apk marker 0.
				confirm(AppInfoUtil.getXmlValue(xml, "resUrl"), resVersion);
			} else {
				fire(Event.FINISHED, null);
			}
		} catch (IOException e) {
			fire(Event.FAILED, e.toString());
		} catch (NumberFormatException e) {
			fire(Event.FAILED, "bad update info: " + e.getMessage());
		}
	}

	/** Asks the player; resVersion 0 means the url is an apk. */
	private void confirm(final String url, final int resVersion) {
		// checkUpdate runs on a worker thread, so the dialog is built on the main thread.
		m_handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(m_context)
						.setTitle(R.string.ui_tip)
						.setMessage(R.string.ui_update_confrim)
						.setCancelable(false)
						.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The accepted download must not run on the main thread, so it
								// moves to a new worker.
								new Thread(new Runnable() {
									public void run() {
										update(url, resVersion);
									}
								}).start();
							}
						})
						.setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								fire(Event.CANCEL, null);
							}
						}).show();
			}
		});
	}

	private void update(String url, int resVersion) {
		boolean apk = resVersion == 0;
		// Fixed names in the cache update folder, so each download overwrites the previous one.
		File file = new File(tempDir(), apk ? "update.apk" : "update.zip");
		try {
			fire(Event.DOWNLOAD_START, apk ? "apk" : "res");
			OutputStream out = new FileOutputStream(file);
			try {
				download(url, out, true);
			} finally {
				out.close();
			}
			fire(Event.DOWNLOAD_END, null);
			// An apk ends at the installer: no FINISHED event fires and the stored resource
			// version stays unchanged.
			if (apk) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Required when m_context is not an Activity, since such contexts can only start
				// activities in a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				m_context.startActivity(install);
				return;
			}
			fire(Event.UNZIP_START, null);
			unzip(file, m_context.getFilesDir());
			fire(Event.UNZIP_END, null);
			// Saved only after a full unzip, so a failed or stopped resource update is offered
			// again on the next check.
			prefs().edit().putInt("resVersion", resVersion).commit();
			fire(Event.FINISHED, null);
		} catch (IOException e) {
			// Also reached when CallSafeDestroy stops the work, but fire then drops the event.
			fire(Event.FAILED, e.toString());
		}
	}

	private void download(String url, OutputStream out, boolean progress) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		// getContentLength gives -1 when the server sends no length, and then no progress is
		// reported.
		long total = conn.getContentLength();
		long done = 0;
		int percent = -1;
		InputStream in = conn.getInputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked once per buffer, so a stop takes effect within one read.
				checkDestroyed();
				out.write(buf, 0, n);
				done += n;
				// Fires only when the whole percent changes. percent starts at -1, so a
				// 10,000,000-byte file gives at most 101 events, 0 through 100.
				if (progress && total > 0 && done * 100 / total != percent) {
					percent = (int) (done * 100 / total);
					fire(Event.DOWNLOAD_PROGRESS, String.valueOf(percent));
				}
			}
		} finally {
			in.close();
		}
	}

	private void unzip(File zip, File dir) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			List<? extends ZipEntry> entries = Collections.list(zipFile.entries());
			for (int i = 0; i < entries.size(); i++) {
				checkDestroyed();
				ZipEntry entry = entries.get(i);
				// Entry paths are kept as given, so folders inside the zip become folders under
				// the files directory.
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parents are created because a zip may list files without separate directory
					// entries.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						// copy closes the entry stream; out is closed separately by the finally
						// block.
						HttpUtil.copy(zipFile.getInputStream(entry), out);
					} finally {
						out.close();
					}
				}
				// Progress counts entries, not bytes: entry 3 of 8 reports 37.
				fire(Event.UNZIP_PROGRESS, String.valueOf((i + 1) * 100 / entries.size()));
			}
		} finally {
			zipFile.close();
		}
	}

	private void checkDestroyed() throws IOException {
		if (m_destroyed) {
			throw new IOException("update stopped");
		}
	}

	private SharedPreferences prefs() {
		// Named updater, separate from the SDK's brivalio preferences file.
		return m_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private File tempDir() {
		// mkdirs runs on every call, so the folder is recreated if it was removed.
		File dir = new File(m_context.getCacheDir(), "update");
		dir.mkdirs();
		return dir;
	}

	private enum Event { CANCEL, FAILED, FINISHED, DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_PROGRESS, UNZIP_START, UNZIP_END, UNZIP_PROGRESS }

	/** Hands an event to the listeners on the main thread, unless the update was stopped. */
	private void fire(final Event event, final String value) {
		m_handler.post(new Runnable() {
			public void run() {
				// Checked when the event runs, not when it is posted, so events queued before
				// CallSafeDestroy are dropped too.
				if (m_destroyed) {
					return;
				}
				for (GameUpdaterListener l : m_listeners) {
					switch (event) {
					case CANCEL: l.onUpdateCancel(); break;
					case FAILED: l.onUpdateFailed(value); break;
					case FINISHED: l.onUpdateFinished(); break;
					case DOWNLOAD_START: l.onDownloadStart(value); break;
					case DOWNLOAD_END: l.onDownloadEnd(); break;
					case DOWNLOAD_PROGRESS: l.onDownloadProgressValue(value); break;
					case UNZIP_START: l.onUnzipStart(); break;
					case UNZIP_END: l.onUnzipEnd(); break;
					case UNZIP_PROGRESS: l.onUnzipProgressValue(value); break;
					}
				}
			}
		});
	}
}
