/*
 * Full-screen popup that shows a phone number on a button and places a call to it when tapped; a
 * cancel button closes it. The constructor inflates the layout, creates the window and wires both
 * buttons. show centres the popup; dismiss hides it and clears the window reference.
 */
package com.rallevo.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rallevo.hnxc.R;

/**
 * 呼叫电话phonePopWindow
 */
public class PopPhone implements View.OnClickListener {
	private Context context;

	private View popupView;
	private PopupWindow popupWindow;

	private Button btnPhone;
	private Button btnCancel;

	private String mPhone;

	public PopPhone(Context context, String phone) {
		this.context = context;
		mPhone = phone;
		findView();
		initView();
	}

	public void findView() {

		popupView = LayoutInflater.from(context).inflate(
				R.layout.popup_bottom, null);

		if (popupWindow == null) {
			// Both dimensions fill the parent, and the last argument makes the window focusable
			// from creation.
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT,
					true);
		}

		btnPhone = (Button) popupView.findViewById(R.id.btn_phone);
		btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);

	}

	public void initView() {

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true); // 设置是否触摸的有效
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setClippingEnabled(false);
		popupWindow.update();
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		btnCancel.setOnClickListener(this);
		btnPhone.setOnClickListener(this);

		// The number itself is the button label, and the same string is dialed.
		btnPhone.setText(mPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_phone:
			
			// The popup stays open after dialing; only the cancel button dismisses it.
			processDialNum(mPhone);
			break;

		case R.id.btn_cancel:
			dismiss();
			break;
		}

	}

	public void show() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			// 显示窗口，popupView是这个窗口的根布局
			popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// With the reference cleared, show does nothing on this instance afterwards, so a new
			// PopPhone is needed to display the popup again.
			popupWindow = null;
		}
	}

	public void focus() {
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	public void cancelFocus() {

		popupWindow.setFocusable(false);
		popupWindow.update();
	}

	
	/**
	 *  拨打电话
	 * @param phone
	 */
	private void processDialNum(String phone) {
		// A null number shows an error toast instead of building a "tel:" URI from it.
		if(phone == null) {
			MyToast.makeText(context, R.string.toast_phone_num_error,Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// ACTION_CALL asks the system to place the call directly rather than open the dialer;
			// if no activity handles the intent, the dial error toast is shown.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			MyToast.makeText(context, R.string.toast_dial_error,Toast.LENGTH_SHORT).show();
		}
	}
}
