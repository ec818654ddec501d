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
 * 确认对话框:显示提示内容,确定或取消后回调ConfirmProcess
 */
public class ConfirmDialog extends Dialog {

	private Button btnConfirm;
	private Button btnCancel;
	private TextView tvContent;

	private Context context;
	private View view;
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

		setCancelable(false);

		view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
		btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		tvContent = (TextView) view.findViewById(R.id.content);

		tvContent.setText(mContent);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mConfirmProcess.doConfirm();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mConfirmProcess.doCancel();
			}
		});

		setContentView(view);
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
