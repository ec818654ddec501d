/*
 * Shows one reservation passed in through the launching Intent's "book" extra, lets the user phone
 * the branch, and cancels the reservation with a GET request. onCreate binds the views, fills them
 * from the extra and wires one click handler for back, phone and cancel. Cancel asks for
 * confirmation, then processCancelBook builds the request URL, shows the progress dialog and
 * starts the request with mHandler as its handler. The response text goes to
 * ResponseJson.processGetResponseResult with that handler, and mHandler turns the result codes it
 * receives into messages, the dialog's dismissal, a jump to login, or finishing the screen.
 */
package com.rallevo.hnxc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevo.config.Config;
import com.rallevo.entry.ResponseJson;
import com.rallevo.entry.ResponseMyBookJson;
import com.rallevo.manager.AppManager;
import com.rallevo.net.GetProcessor;
import com.rallevo.net.IResponseProcessor;
import com.rallevo.view.ConfirmDialog;
import com.rallevo.view.MyProgressDialog;
import com.rallevo.view.MyToast;

public class MyBookActivity extends BaseActivity implements View.OnClickListener {
		private TextView tvBranchInfo;
		private TextView tvCreateDate;
		private TextView tvBookDate;
		private TextView tvBookTable;
		private TextView tvBookCount;
		private TextView tvState;
		
		private Button btnCancel;
		private Button btnPhone;
		private ResponseMyBookJson myBookJson;
		private MyProgressDialog progressDialog;
	
		/**
		 * Created with no Looper, so it handles messages on the thread that built the activity,
		 * where touching views is allowed. Each handled code ends in DISMISS_PROGRESS_DIALOG;
		 * GET_DATA_FAILED delays it by 1000 ms so the error text stays readable in the dialog.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case AppManager.NET_EXCEPTION :
					MyToast.makeText(MyBookActivity.this, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
					sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
					break;
				case AppManager.GET_DATA_SUCCESS :
					sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
					cancelBookSuccess();
					break;
				case AppManager.GET_DATA_FAILED :
					// A failure without server text falls back to the generic cancel-failed
					// string.
					String info = (String)msg.obj;
					if (info == null) {
						info = getResources().getString(R.string.toast_cancel_book_failed);
					}
					// progressDialog is set here, because processCancelBook creates it before it
					// starts the only request this screen sends.
					progressDialog.show(info);
					sendEmptyMessageDelayed(AppManager.DISMISS_PROGRESS_DIALOG, 1000);
					break;
				case AppManager.GET_DATA_RETRY :
					break;
				case AppManager.RESPONSE_NOT_LOGIN:
					sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
					MyToast.makeText(MyBookActivity.this, R.string.toast_login_first, Toast.LENGTH_SHORT).show();
					jump2Login();
					break;
				case AppManager.DISMISS_PROGRESS_DIALOG:
					// Guarded because dismissal is also posted by the default branch, which could
					// run before any request created the dialog.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				default:
					sendEmptyMessage(AppManager.DISMISS_PROGRESS_DIALOG);
					break;
				}
			}
		};
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_book);
			findView();
			initMyBook();
			setupListeners();
			initData();
		}

		@Override
		protected void findView() {
			txtTitle = (TextView)findViewById(R.id.txt_title);
			tvBranchInfo = (TextView)findViewById(R.id.tv_branch_info);
			tvCreateDate = (TextView)findViewById(R.id.tv_create_date);
			tvBookDate = (TextView)findViewById(R.id.tv_book_date);
			tvBookTable = (TextView)findViewById(R.id.tv_book_table);
			tvBookCount = (TextView)findViewById(R.id.tv_book_count);
			tvState = (TextView)findViewById(R.id.tv_state);
			
			btnBack = (ImageButton)findViewById(R.id.btn_back);
			btnCancel = (Button)findViewById(R.id.btn_cancel);
			btnPhone = (Button)findViewById(R.id.btn_phone);
		}

		@Override
		protected void setupListeners() {
			btnBack.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			btnPhone.setOnClickListener(this);
		}

		@Override
		protected void initData() {
			// With no "book" extra, every view keeps its layout content and myBookJson stays null.
			myBookJson = (ResponseMyBookJson)getIntent().getSerializableExtra("book");
			if (myBookJson != null) {
				tvBranchInfo.setText(myBookJson.getBranchName());
				
				StringBuilder sb = new StringBuilder("创建时间：");
				sb.append(myBookJson.getBookDate()).append(" ").append(myBookJson.getArriveDate());
				tvCreateDate.setText(sb.toString());
				
				// One builder is reused for all labels; clearing it first keeps each label from
				// carrying the previous text.
				sb.delete(0, sb.length());
				sb.append("预订时间：");
				sb.append(myBookJson.getBookDate()).append(" ").append(myBookJson.getArriveDate());
				tvBookDate.setText(sb.toString());
				
				sb.delete(0, sb.length());
				sb.append("预订客位：");
				sb.append(myBookJson.getTableName());
				tvBookTable.setText(sb.toString());
				
				sb.delete(0, sb.length());
				sb.append("预订人数：");
				sb.append(myBookJson.getNumber());
				tvBookCount.setText(sb.toString());
				
				sb.delete(0, sb.length());
				sb.append("预订状态：");
				sb.append(AppManager.getBookLabel(myBookJson.getState()));
				tvState.setText(sb.toString());
				
				// A missing number hides the phone button, so dialing is offered only when a
				// number exists.
				if (myBookJson.getTel() != null) {
					btnPhone.setText(myBookJson.getTel());
				} else {
					btnPhone.setVisibility(View.GONE);
				}
				
				// Nothing here hides the cancel button, so its visibility in any other state comes
				// from the layout.
				if (myBookJson.getState() == AppManager.BOOK_STATE_BOOKED) {
					btnCancel.setVisibility(View.VISIBLE);
				}
			}
		}
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back :
				finish();
				break;
			case R.id.btn_phone:
				processDialNum();
				break;
			case R.id.btn_cancel:
				new ConfirmDialog(MyBookActivity.this, "取消预订？", 
					new ConfirmDialog.ConfirmProcess() {
						@Override
						public void doConfirm() {
							// Uses the field loaded in initData; processCancelBook returns without
							// a request if it is null.
							processCancelBook(myBookJson);
						}
						@Override
						public void doCancel() {}
					}).show();
				break;
			default:
				break;
			}
		}
	
		private void processDialNum() {
			String phoneNum = myBookJson.getTel();
			if (phoneNum == null) {
				MyToast.makeText(this, R.string.toast_phone_num_error, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phoneNum));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				MyToast.makeText(this, R.string.toast_dial_error, Toast.LENGTH_SHORT).show();
			}
		}
	
		private void processCancelBook(ResponseMyBookJson myBookJson) {
			if (myBookJson == null) {
				return;
			}
			
			// Assumes AppManager.user holds the signed-in member.
			int memberId = AppManager.user.getId();
			// The base URL must already end where parameters start; for member 7 and booking 42
			// the suffix is "memberId=7&bookId=42".
			StringBuilder sb = new StringBuilder(Config.URL_GET_CANCEL_BOOK);
			sb.append("memberId=").append(memberId);
			sb.append("&bookId=").append(myBookJson.getId());
			String url = sb.toString();
			// Created lazily once and reused by later cancel attempts.
			if (progressDialog == null) {
				progressDialog = new MyProgressDialog(this);
			}
			progressDialog.show("开始提交信息");
			GetProcessor.getInstance(this.getApplicationContext()).startGet(
					mHandler, url, new IResponseProcessor() {
						
						@Override
						public void processResponse(Handler handler,
								String jsonResult) {
							ResponseJson.processGetResponseResult(handler, jsonResult);
						}
					});
		}
		
		private void cancelBookSuccess() {
			// Closing returns to the list screen, whose onResume reloads from page 1 when the
			// network is up, so the cancelled booking shows its new state.
			finish();
		}
	}
