/*
 * Shows a fixed-size dialog with a message and two buttons, built from confirm_dialog when it is
 * first created. Each button dismisses the dialog and then calls its own ConfirmProcess method.
 */
package com.rallevo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rallevo.hnxc.R;
import com.rallevo.util.DensityUtil;

/**
 * 确认对话框:显示提示内容,确定或取消后回调ConfirmProcess
 */
public class ConfirmDialog extends Dialog {

	private Context context;
	private String mContent;
	private ConfirmProcess mConfirmProcess;

	public ConfirmDialog(Context context, String content, ConfirmProcess confirmProcess) {
		super(context, R.style.myDialog);
		this.context = context;
		this.mContent = content;
		this.mConfirmProcess = confirmProcess;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Back presses and outside touches cannot close it, so the user can leave only through the
		// two buttons and their callbacks.
		setCancelable(false);

		View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
		((TextView) view.findViewById(R.id.content)).setText(mContent);

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mConfirmProcess.doConfirm();
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mConfirmProcess.doCancel();
			}
		});

		setContentView(view);
		// Sizes are in dp: at density 2.0, 280 x 180 dp becomes 560 x 360 px.
		getWindow().setLayout(DensityUtil.dip2px(context, 280), DensityUtil.dip2px(context, 180));
	}

	/**
	 * 确定、取消的回调
	 */
	public interface ConfirmProcess
	{
		public void doConfirm();
		public void doCancel();
	}
}
