/*
 * Lets the user set a count and memo for a package dish and adds it to AppManager.bill. The intent
 * extra "type" chooses the mode. Create builds mPackageDish from AppManager.curEditDish and its
 * category; edit builds it from the package already in the bill. The +/- buttons change
 * mOrderCount, and confirm adds that many single-count copies, first removing the edited original
 * in edit mode.
 */
package com.rallevo.hnxc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevo.adapter.PackageOrderAdapter;
import com.rallevo.entry.PackageDish;
import com.rallevo.manager.AppManager;
import com.rallevo.util.DateUtil;
import com.rallevo.view.AmazingListView;
import com.rallevo.view.MyToast;

import java.util.Date;

public class PackageOrderActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key; any value other than TYPE_CREATE or TYPE_EDIT leaves mPackageDish null and
	 * the list empty.
	 */
	public static String FIELD_TYPE = "type";
	
	public static final int TYPE_CREATE = 1;
	public static final int TYPE_EDIT = 2;

	
	private PackageDish mPackageDish;
	private AmazingListView lvPackage;
	private PackageOrderAdapter mAdapter;
	
	private TextView tvCount;
	private Button btnSub;
	private Button btnAdd;
	private EditText etMemo;
	private Button btnConfirm;
	
	private int mType;
	/**
	 * Number of copies confirm will add: 1 when creating, the existing count when editing.
	 */
	private int mOrderCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_package);

		findView();
		setupListeners();
		initData();
	}
	
	@Override
	protected void findView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack.setVisibility(View.VISIBLE);
		txtTitle.setText(getResources().getString(R.string.title_package_dish));
		
		tvCount = (TextView) findViewById(R.id.tv_count);
		btnSub = (Button) findViewById(R.id.btn_sub);
		btnAdd = (Button) findViewById(R.id.btn_add);
		etMemo = (EditText) findViewById(R.id.et_memo);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		lvPackage = (AmazingListView) findViewById(R.id.lv_package);
	}

	@Override
	protected void setupListeners() {
		btnBack.setOnClickListener(this);
		btnSub.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mType = getIntent().getIntExtra(FIELD_TYPE, -1);
		if (TYPE_CREATE == mType) {
			mPackageDish = PackageDish.getPackageDishByDishInfo(AppManager.curEditDish,
					AppManager.curEditDishCategory);
			mOrderCount = 1;
		} else if (TYPE_EDIT == mType) {
			// In edit mode curEditDish holds the package from the bill, and editPackageDish later
			// removes it from the bill.
			mPackageDish = PackageDish.getPackageDishByPackageDish((PackageDish)AppManager.curEditDish);
			mOrderCount = mPackageDish.getCount();
			
			// The memo box is made visible only in edit mode, filled with any saved memo.
			etMemo.setVisibility(View.VISIBLE);
			if (mPackageDish.getMemo() != null) {
				etMemo.setText(mPackageDish.getMemo());
			}
		}
		if (mPackageDish != null) {
			setupAdapter();
			if (mPackageDish.getName() != null) {
				txtTitle.setText(mPackageDish.getName()); 
			}
		}
		
		// Shows 0 when the type is unknown.
		tvCount.setText("" + mOrderCount);
	}
	
	private void setupAdapter() {
		// The adapter is created once; later calls only refresh it.
		if (mAdapter == null) {
			mAdapter = new PackageOrderAdapter(this, mPackageDish);
			lvPackage.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_add:
			// No upper limit; re-enables minus after it was disabled at zero.
			mOrderCount ++;
			tvCount.setText("" + mOrderCount);
			if (mOrderCount > 0) {
				btnSub.setEnabled(true);
			}
			break;
		case R.id.btn_sub:
			// Stops at 0 and disables minus there, so the count never goes negative.
			if (mOrderCount > 0) {
				mOrderCount --;
				tvCount.setText("" + mOrderCount);
			}
			if (mOrderCount <= 0) {
				btnSub.setEnabled(false);
			}
			break;
		case R.id.btn_confirm:
			if (mType == TYPE_CREATE) {
				orderPackageDish();
			} else if (mType == TYPE_EDIT) {
				editPackageDish();
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
	
	private void editPackageDish() {
		// remove the package being edited before ordering it again
		if (mOrderCount <= 0 || mPackageDish.isPackageOrderComplete()) {
			AppManager.bill.processOrderPackageDish((PackageDish)AppManager.curEditDish,
					-1);
		}
		orderPackageDish();
	}
	
	
	
	private void orderPackageDish() {
		// A zero count adds nothing and just closes.
		if (mOrderCount <= 0) {
			this.finish();
			return;
		}
		
		String memo = etMemo.getText().toString();
		mPackageDish.setMemo(memo);
		if (mPackageDish.isPackageOrderComplete()) {
			String timeInfo = DateUtil.formatToHHMM(new Date());
			mPackageDish.setOrderTime(timeInfo);
			// Adds each copy separately with count 1, all stamped with the same HH:MM time. A
			// count of 3 makes three processOrderPackageDish(copy, 1) calls.
			for (int i = 0; i < mOrderCount; i++) {
				PackageDish pkgDish = PackageDish.getPackageDishByPackageDish(mPackageDish);
				pkgDish.setCount(1);
				AppManager.bill.processOrderPackageDish(pkgDish, 1);
			}
			
			this.finish();
		} else {
			MyToast.makeText(this, R.string.toast_package_uncomplete, Toast.LENGTH_SHORT).show();
		}
	}


	

}
