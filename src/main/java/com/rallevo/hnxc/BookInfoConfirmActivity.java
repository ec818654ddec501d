/*
 * Shows the booking held in AppManager.curBook for confirmation and submits it to the server.
 * initData fills four text views from the shared AppManager group, branch and curBook state. The
 * confirm button runs submitBook, which checks login, group and branch, shows a progress dialog
 * and posts the values from curBook.getSubmitBookValues to Config.URL_POST_CREATE_BOOK with
 * mHandler as the reply target. mHandler's result cases put a message in the dialog, and a delayed
 * DISMISS_PROGRESS_DIALOG then closes it; once isBookSuccess is set, that message also opens the
 * booking list and finishes this screen.
 */
package com.rallevo.hnxc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevo.config.Config;
import com.rallevo.entry.Book;
import com.rallevo.entry.ResponseJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.net.PostProcessor;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class BookInfoConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvBookDate, tvBookCount, tvBookTable, tvBranchInfo;
	private Button btnConfirm;

	private MyProgressDialog progressDialog;
	/**
	 * Set only by the POST_DATA_SUCCESS case and read when the dismiss message arrives, to decide
	 * whether to leave for the booking list.
	 */
	private boolean isBookSuccess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_confirm);

		findView();
		setupListeners();
		initData();
		initTitleInBookInfoConfirm();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the reference means a later submit builds a new dialog; result messages that
		// arrive afterwards check for null first, and the delayed dismiss still navigates on
		// success.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void findView() {
		tvBookDate = (TextView) findViewById(R.id.tv_book_date);
		tvBookCount = (TextView) findViewById(R.id.tv_book_count);
		tvBookTable = (TextView) findViewById(R.id.tv_book_table);
		tvBranchInfo = (TextView) findViewById(R.id.tv_branchinfo);
		btnConfirm = (Button) findViewById(R.id.btn_confirm_book_info);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Reset so this screen does not navigate away until a new post succeeds.
		isBookSuccess = false;
		// Without a current booking the text views keep their layout defaults.
		if (AppManager.curBook != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(AppManager.groupInfo.getName())
				.append(AppManager.branchInfo.getName());
			tvBranchInfo.setText(sb.toString());
			
			Book curBook = AppManager.curBook;
			// One builder is reused for every line, so it is emptied before each label to keep
			// text from the previous line out.
			sb.delete(0, sb.length());
			sb.append("预订时间：").append(curBook.getBookDate())
					.append(" ").append(curBook.getArriveTime());
			tvBookDate.setText(sb.toString());

			sb.delete(0, sb.length());
			sb.append("预订人数：").append(curBook.getNumber() + " 人");
			tvBookCount.setText(sb.toString());

			sb.delete(0, sb.length());
			sb.append("预订客位：").append(curBook.getTableName())
				.append("    (可容纳").append(curBook.getBookTable().getSeats())
				.append("人)");
			tvBookTable.setText(sb.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_book_info:
			submitBook();
			break;
		case R.id.btn_back:
			processBack();
			break;
		default:
			break;
		}
	}

	private void submitBook() {
		// Checks run in order: login and user, then group, then branch; the three ids read here
		// are passed to getSubmitBookValues together.
		if (AppManager.isLogin() && AppManager.user != null) {
			int memberId = AppManager.user.getId();
			if (AppManager.groupInfo != null) {
				int groupId = AppManager.groupInfo.getId();
				if (AppManager.branchInfo != null) {
					int branchId = AppManager.branchInfo.getId();
					// Reuses an existing dialog; after onPause has nulled it, a new one is
					// created.
					if (progressDialog == null) {
						progressDialog = new MyProgressDialog(BookInfoConfirmActivity.this);
					}
					progressDialog.show("正在提交预订信息");
					ArrayList<NameValuePair> valuePairs = AppManager.curBook.getSubmitBookValues(memberId, branchId, groupId);
					// The callback forwards the raw JSON, together with the handler it receives,
					// to ResponseJson.processPostResponseResult; the cases in mHandler below are
					// the messages this screen reacts to.
					PostProcessor.getInstance(getApplicationContext())
		 					.startPost(mHandler, Config.URL_POST_CREATE_BOOK, valuePairs, new IResponseProcessor() {
		 				
		 						@Override
		 						public void processResponse(Handler handler, String jsonResult) {
		 							ResponseJson.processPostResponseResult(handler, jsonResult);
		 						}
		 					});
				} else {
					MyToast.makeText(BookInfoConfirmActivity.this, R.string.toast_select_branch_first, Toast.LENGTH_SHORT).show();
				}
			} 

		} else {
			MyToast.makeText(BookInfoConfirmActivity.this, R.string.toast_login_first, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void processBookSuccess() {
		Intent intent = new Intent(BookInfoConfirmActivity.this, MyBookListActivity.class);
    	startActivity(intent);
    	finish();
    	// Called after finish so the closing animation applies to leaving this screen.
    	overridePendingTransition(R.anim.translate_activity_close_enter, R.anim.translate_activity_close_exit);
	}

	private void processBack() {
		finish();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppManager.POST_DATA_FAILED: // post failed
				// When the message carries no text, the generic failure string is used; either way
				// it stays in the dialog for 1000 ms before the dismiss message closes it.
				String info = (String) msg.obj;
				if (info == null) {
					info = getResources().getString(R.string.toast_post_data_failed);
				}
				if (progressDialog != null) {
					progressDialog.show(info);
				}
				sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				break;
			case AppManager.POST_DATA_SUCCESS: // post succeeded
				if (progressDialog != null) {
					String tip = getResources().getString(R.string.toast_post_data_successed);
					progressDialog.show(tip);
				}
				sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
				// Set here so the dismiss message, due 1000 ms later, sees it and opens the
				// booking list.
				isBookSuccess = true;
				break;
			case AppManager.RESPONSE_NOT_LOGIN: // login required
				// The dismiss is queued rather than done inline, so it runs after the toast and
				// the jump to login.
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				MyToast.makeText(BookInfoConfirmActivity.this, R.string.toast_login_first, Toast.LENGTH_SHORT).show();
				jump2Login();
				break;
			// Ignored, so the dialog stays open.
			case AppManager.POST_DATA_RETRY:
				break;
			case AppManager.DISMISS_PROGRESS_DIALOG: // close the progress dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (isBookSuccess) {
					processBookSuccess();
				}
				break;
			default:
				// Any other message closes the dialog so it is not left showing.
				sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
				break;
			}
		}
	};

}
