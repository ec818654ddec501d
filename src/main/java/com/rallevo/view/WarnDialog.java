/*
 * Dialog that shows a warning text with one confirm button. The first constructor uses the
 * caller's listener for that button, which then decides whether the dialog closes. The second
 * constructor installs a listener that only dismisses. onCreate inflates the layout, fills in the
 * text, attaches the listener and sizes the window.
 */
package com.rallevo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallevo.hnxc.R;
import com.rallevo.util.DensityUtil;

/**
 * 警告对话框
 */
public class WarnDialog extends Dialog {

	private Button btnConfirm;

	private TextView tvWarnContent;
	private Context context;
	private View view;
	private String mWarnContent;
	private View.OnClickListener onClickListener;

	public WarnDialog(Context context, String warnContent, View.OnClickListener confirmClickListener) {
		super(context, R.style.myDialog);
		this.context = context;
		this.mWarnContent = warnContent;
		this.onClickListener = confirmClickListener;
	}

	public WarnDialog(Context context, String warnContent) {
		super(context, R.style.myDialog);
		this.context = context;
		this.mWarnContent = warnContent;
		this.onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = LayoutInflater.from(context).inflate(R.layout.warn_dialog_layout,
				null);
		findViews();
		setupListeners();
		// The window is sized after setContentView, using the values DensityUtil.dip2px returns
		// for 450 and 230.
		setContentView(view);
		getWindow().setLayout(DensityUtil.dip2px(context, 450), DensityUtil
				.dip2px(context, 230));
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		tvWarnContent = (TextView) view.findViewById(R.id.content);

		tvWarnContent.setText(mWarnContent);
	}

	/**
	 * 控件监听
	 */
	private void setupListeners() {
		// The listener is attached as given; a null listener from the first constructor leaves the
		// button with no click action.
		btnConfirm.setOnClickListener(onClickListener);
	}
}
