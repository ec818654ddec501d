/*
 * Screen showing the app name and version, whose only interaction is a back button. onCreate runs
 * the BaseActivity hooks in order: findView runs first because setupListeners and initData use the
 * fields it fills.
 */
package com.rallevo.hnxc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 关于页面：显示应用名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findView();
		setupListeners();
		initTitleInAbout();
		initData();
	}

	@Override
	protected void findView() {
		// btnBack and txtTitle are not declared in this class and are inherited from BaseActivity.
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtVersion = (TextView) findViewById(R.id.txt_version);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Shows the app_name and version_name string resources joined by one space.
		txtVersion.setText(getResources().getString(R.string.app_name) + " "
				+ getResources().getString(R.string.version_name));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
