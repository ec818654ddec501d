/*
 * Checks the server for a newer APK for the current group, asks the user, downloads the file with
 * a progress dialog and opens the system installer. checkAPKVersion stores the caller's context
 * and handler, then runs the version check on AsyncExecuter. Background work reports only by
 * sending messages to mHandler, which shows the dialogs and starts each next step on its own
 * thread. Paths that end without installing send APK_UPDATE_STEP_END to the caller's handler. The
 * worker and the handler share context, mApkInfo, pd and interceptFlag, so checkAPKVersion must
 * run before any other step.
 */
package com.rallevo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.rallevo.config.Config;
import com.rallevo.entry.APKInfo;
import com.rallevo.exception.ApkEmptyException;
import com.rallevo.exception.ServerResponseException;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;
import com.rallevo.view.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;

public class UpdateApkUtil {
	protected Context context;
	protected Handler outHandler;
	protected AsyncExecuter asyncExecuter;
	private static volatile UpdateApkUtil updateApkUtil = null;
	private static Object INSTANCE_LOCK = new Object();
	/**
	 * Set by the progress dialog's cancel button on the UI thread and polled by the download loop;
	 * reset at the start of every download.
	 */
	private boolean interceptFlag = false;
	private ProgressDialog pd;
	private APKInfo mApkInfo;
	/**
	 * Content length reported by the server; compared with the bytes written to decide success.
	 */
	private long fileSize;
	private Config config = Config.getInstance();

	public static UpdateApkUtil getInstance() {
		if (updateApkUtil == null) {
			synchronized (INSTANCE_LOCK) {
				if (updateApkUtil == null) {
					updateApkUtil = new UpdateApkUtil();
				}
			}
		}
		return updateApkUtil;
	}

	private UpdateApkUtil() {
		asyncExecuter = AsyncExecuter.getInstance();
	}

	/**
	 * Each call overwrites the stored context and handler used by all later steps.
	 */
	public void checkAPKVersion(Context context, Handler outHandler) {
		this.context = context;
		this.outHandler = outHandler;
		asyncExecuter.execute(new checkVersion());
	}

	private class checkVersion implements Runnable {

		@Override
		public void run() {
			InputStream in = null;
			HttpConnect httpConnect = HttpConnect.getInstance(context
					.getApplicationContext());
			// Without group info there is nothing to query, so the step is treated as needing no
			// update.
			if (AppManager.groupInfo == null) {
				mHandler.sendEmptyMessage(AppManager.APK_NOT_NEED_UPDATE);
				return;
			}
			int groupId = AppManager.groupInfo.getId();
			try {
				in = httpConnect.get(Config.URL_GET_APK_INFO + groupId);

				// The stream is closed and nulled right away, so the finally block only closes it
				// when an exception came earlier.
				String jsonTextResponse = ConvertStream.toJSONString(in);
				in.close();
				in = null;
				if (jsonTextResponse == null || jsonTextResponse.equals("")) {
					mHandler.sendEmptyMessage(AppManager.APK_NOT_NEED_UPDATE);
					return;
				}
				mApkInfo = JSON.parseObject(jsonTextResponse, APKInfo.class);
				String localVersion = context.getResources().getString(
						R.string.version_name);
				// An update is offered only when the server's version string differs from the
				// local version_name resource and a download URL is given; server 2.1 against
				// local 2.0 with a URL leads to APK_NEED_UPDATE.
				if (mApkInfo.getVersion().equals(localVersion)
						|| mApkInfo.getUrl().equals("")) {
					mHandler.sendEmptyMessage(AppManager.APK_NOT_NEED_UPDATE);
					return;
				}
				mHandler.sendEmptyMessage(AppManager.APK_NEED_UPDATE);
			} catch (Exception e) {
				// Any failure, including a non-200 response or a parse error, counts as no update
				// so the caller's flow still continues.
				mHandler.sendEmptyMessage(AppManager.APK_NOT_NEED_UPDATE);
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Created during the constructor, so this no-argument Handler binds to the looper of the
	 * thread that first calls getInstance; that thread must have a looper, and every case below
	 * runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// UPDATE_APK_PROGRESS carries a 0 to 100 percentage in arg1.
			switch (msg.what) {
			case AppManager.UPDATE_APK_PROGRESS:
				if (pd != null) {
					pd.setProgress(msg.arg1);
				}
				break;
			case AppManager.UPDATE_APK_SUCCESS:
				install();
				break;
			case AppManager.UPDATE_APK_FAIL:
				showRetryConfirmDialog();
				break;
			case AppManager.APK_NEED_UPDATE:
				showNewVersionDialog();
				break;
			case AppManager.APK_NOT_NEED_UPDATE:
				updateFinish();
				break;
			}
		}
	};

	private void updateFinish() {
		outHandler.sendEmptyMessage(AppManager.APK_UPDATE_STEP_END);
	}

	/**
	 * Confirm starts the download; cancel ends the update step.
	 */
	private void showNewVersionDialog() {
		String confirmContent = "检查到有新版本。现在更新？";
		ConfirmDialog confirmDialog = new ConfirmDialog(context,
				confirmContent, new ConfirmDialog.ConfirmProcess() {
					@Override
					public void doConfirm() {
						startUpdate();
					}

					@Override
					public void doCancel() {
						updateFinish();
					}
				});
		confirmDialog.show();
	}

	private void startUpdate() {
		// The dialog is shown before the worker starts so progress messages have a target.
		showProgressDialog();
		asyncExecuter.execute(new UpdateApk());
	}

	private class UpdateApk implements Runnable {

		@Override
		public void run() {
			// Cleared so a cancel from an earlier attempt does not stop a retry at once.
			interceptFlag = false;
			try {
				updateAPK();
			} catch (Exception e) {
				// Network, file and empty-APK errors all lead to the retry dialog.
				mHandler.sendEmptyMessage(AppManager.UPDATE_APK_FAIL);
				return;
			} finally {
				// The dialog is dismissed on every outcome, including success and cancel.
				if (pd != null) {
					pd.dismiss();
				}
			}
		}

	}

	private void showProgressDialog() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Max of 100 matches the percentage computed in updateAPK.
		pd.setMax(100);
		pd.setProgress(0);
		pd.setIndeterminate(false);
		// Back cannot close it; only the button can, and it also raises interceptFlag to stop the
		// download.
		pd.setCancelable(false);
		pd.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		pd.setTitle("更新版本");
		pd.setMessage("正在下载...");
		pd.show();
	}

	private void updateAPK() throws ClientProtocolException, IOException,
			ServerResponseException, ApkEmptyException {

		HttpConnect httpConnect = HttpConnect.getInstance(context
				.getApplicationContext());
		// step 1:创建一个ROOT目录新的文件
		File rootDir = new File(config.sAppDataPath);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		File file = new File(config.sApkFilePath);
		// 如果目录中有apk文件先删除
		if (file.exists()) {
			file.delete();
		}
		// step 2: 获取entity
		HttpEntity entity = httpConnect.getFile(mApkInfo.getUrl());
		InputStream in = entity.getContent();
		fileSize = entity.getContentLength();
		// A zero length means nothing to install; the stream is closed before the exception leads
		// to the retry dialog.
		if (fileSize == 0L) {
			in.close();
			throw new ApkEmptyException("apk为空");
		}
		int downLoadSize = 0;

		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				// Checked after each read and before writing, so a cancel leaves a partial file
				// and falls through to the size check.
				if (interceptFlag) {
					break;
				}
				fos.write(buffer, 0, len);
				downLoadSize += len;
				// Float division avoids integer truncation; 40960 of 163840 bytes gives 25.
				int progress = (int) ((float) downLoadSize / fileSize * 100);
				Message msg = mHandler.obtainMessage();
				msg.what = AppManager.UPDATE_APK_PROGRESS;
				msg.arg1 = progress;
				mHandler.sendMessage(msg);
			}
			fos.flush();
		} finally {
			// Both streams are closed even if a read or write fails.
			in.close();
			fos.close();
		}
		// Success needs the bytes written to equal the reported length; a cancelled or short
		// download sends UPDATE_APK_FAIL and offers a retry.
		if (downLoadSize == fileSize) {
			mHandler.sendEmptyMessage(AppManager.UPDATE_APK_SUCCESS);
		} else {
			mHandler.sendEmptyMessage(AppManager.UPDATE_APK_FAIL);
		}
	}

	/**
	 * Confirm restarts the download with a fresh progress dialog; cancel ends the update step.
	 */
	private void showRetryConfirmDialog() {
		String confirmContent = "";
		ConfirmDialog confirmDialog = new ConfirmDialog(context,
				confirmContent, new ConfirmDialog.ConfirmProcess() {
					@Override
					public void doConfirm() {
						startUpdate();
					}

					@Override
					public void doCancel() {
						updateFinish();
					}
				});
		confirmDialog.show();
	}

	private void install() {
		File file = new File(config.sApkFilePath);
		Intent intent = new Intent();
		// NEW_TASK is needed because the stored context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type on the file URI lets the system installer open the
		// downloaded APK.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
