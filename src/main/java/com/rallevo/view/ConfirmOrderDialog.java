/*
 * Modal dialog that asks for a customer count before an order is placed for a table. onCreate
 * builds the view, sets the table name in bold italic, wires both buttons to the ConfirmProcess
 * callback, and then posts a message that opens the soft keyboard. Confirm checks the text, passes
 * the parsed number to doConfirm, hides the keyboard and dismisses. Cancel calls doCancel and
 * dismisses.
 */
package com.rallevo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevo.hnxc.R;
import com.rallevo.util.DensityUtil;

/**
 * 提示点餐确认Dialog
 */
public class ConfirmOrderDialog extends Dialog {
	/**
	 * Message code that the handler below handles by opening the soft keyboard on the customer
	 * count field.
	 */
	private static final int SHOW_SOFT_INPUT = 10;                 //显示软键盘
	private Button btnConfirm;
	private Button btnCancel;
	private EditText etCustomerNum;
	private TextView tvTableInfo;
	private boolean isDissmiss;

	private ConfirmProcess mConfirmProcess;
	private Context context;
	private View view;
	private String mTableInfo;

	public ConfirmOrderDialog(Context context, String tableName, ConfirmProcess confirmProcess) {
		super(context, R.style.myDialog);
		this.context = context;
		mTableInfo = tableName;
		mConfirmProcess = confirmProcess;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Back key and outside taps cannot close the dialog, so the user leaves it through one of
		// the two buttons, and each button fires its own callback.
		setCancelable(false);

		view = LayoutInflater.from(context).inflate(R.layout.confirm_order_dialog, null);
		btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		tvTableInfo = (TextView) view.findViewById(R.id.tv_table_info);
		etCustomerNum = (EditText) view.findViewById(R.id.et_customer_count);
		etCustomerNum.requestFocus();

		StringBuilder sb = new StringBuilder("当前桌台   ");
		// Only the table name, from startIndex to the end of the text, gets the bold italic span;
		// the label prefix stays plain.
		int startIndex = sb.length();
		sb.append(mTableInfo);
		int endIndex = sb.length();

		SpannableString ss = new SpannableString(sb.toString());
		ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex, endIndex,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		tvTableInfo.setText(ss);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String strNum = etCustomerNum.getText().toString();
				// The regex alone already limits input to one or two digits, so 0 to 99 pass,
				// including "0" and "00". For example, "07" parses to 7, while "123" or an empty
				// field shows the toast and leaves the dialog open.
				if (strNum.length() == 0 || strNum.length() > 2 || ! strNum.matches("[0-9]{1,2}")) {

					MyToast.makeText(context,R.string.toast_order_input_customer_count, Toast.LENGTH_SHORT).show();
					return;
				}

			    int count = Integer.parseInt(etCustomerNum.getText().toString());

				// The callback runs before the keyboard is hidden and the dialog is dismissed, so
				// the receiver gets the count while the dialog is still showing.
				mConfirmProcess.doConfirm(count);
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mConfirmProcess.doCancel();
				dismiss();
			}
		});

		setContentView(view);
		getWindow().setLayout(DensityUtil.dip2px(context, 280), DensityUtil.dip2px(context, 180));

		// Sent through the handler instead of being called directly, so the keyboard request runs
		// from the message queue after onCreate has set the content view and window size.
		handler.sendEmptyMessage(SHOW_SOFT_INPUT);

	}

	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Built with the no-argument Handler constructor while the dialog is being constructed, so
	 * messages run on the looper of the thread that created the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_SOFT_INPUT:
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etCustomerNum, InputMethodManager.HIDE_NOT_ALWAYS);
				inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
				break;

			default:
				break;
			}
		}
	};

	public interface ConfirmProcess
	{
		public void doConfirm(int customerCount);
		public void doCancel();
	}
}
