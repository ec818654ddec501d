/*
 * Edits the quantity and memo of one dish taken from AppManager.curEditDish and its category. The
 * plus and minus buttons change the count shown in a text view. Confirm passes the change in count
 * to AppManager.bill.processOrderDish, writes the memo onto the dish, updates the bill's timestamp
 * and closes the screen. The taste and cooking grids are hidden because their lists start empty.
 * Touches that reach the activity hide the soft keyboard.
 */
package com.rallevo.hnxc;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallevo.adapter.TasteOrCookGridAdapter;
import com.rallevo.entry.Dish;
import com.rallevo.entry.DishCategory;
import com.rallevo.manager.AppManager;

import java.util.ArrayList;

public class DishEditActivity extends BaseActivity implements View.OnClickListener {

	private DishCategory mDishCategory;
	private Dish 			mDish;

	private TextView 		txtDishName, txtDishPrice, txtDishUnit, txtTaste,txtCookMethod;
	private TextView 		txtDishCount;
	private Button 			btnSub, btnPlus, btnConfirmEdit;

	private GridView 		gridTaste,gridCookMethod;
	private EditText 		editRemark;
	private TasteOrCookGridAdapter 	tasteAdapter,cookAdapter;

	/**
	 * Filled nowhere in this class, so the size checks in initData always hide both grids.
	 */
	private ArrayList<String> tasteList;//默认口味集合
	private ArrayList<String> cookList;//默认烹饪方式集合
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_edit);

		// Must be created before initData runs, because initData reads their sizes.
		tasteList=new ArrayList<String>();
		cookList=new ArrayList<String>();
		
		findView();
		setupListeners();
		initData();

		initTitleInDishEdit();
	}

	@Override
	protected void findView() {
		txtDishName = (TextView) findViewById(R.id.txt_dish_name);
		txtDishPrice = (TextView) findViewById(R.id.txt_dish_price);
		txtDishUnit = (TextView) findViewById(R.id.txt_dish_uint);
		txtDishCount = (TextView) findViewById(R.id.txt_dish_count);
		btnSub = (Button) findViewById(R.id.btn_sub);
		btnPlus = (Button) findViewById(R.id.btn_plus);

		editRemark = (EditText) findViewById(R.id.edit_remark);

		txtTaste = (TextView) findViewById(R.id.txt_taste);
		txtCookMethod = (TextView) findViewById(R.id.txt_cook_method);
		
		gridCookMethod = (GridView) findViewById(R.id.grid_cook_method);
		gridTaste = (GridView) findViewById(R.id.grid_taste);

		btnConfirmEdit = (Button) findViewById(R.id.btn_confrim_edit);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
	}

	@Override
	protected void setupListeners() {
		btnSub.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnConfirmEdit.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		// Both must be set before this screen starts. A null dish fails at the first getter.
		mDishCategory = AppManager.curEditDishCategory;
		mDish = AppManager.curEditDish;

		// 显示
		txtDishName.setText(mDish.getName());
		txtDishUnit.setText("/" + mDish.getUnit());
		txtDishPrice.setText(mDish.getPrice() + "");
		// From here on, the text view holds the working count, and the click handlers parse it
		// back.
		txtDishCount.setText(mDish.getCount() + "");

		if (mDish.getMemo() != null) {
			editRemark.setText(mDish.getMemo());
		}

		if (tasteList.size() <= 0) {
			gridTaste.setVisibility(View.GONE);
			txtTaste.setVisibility(View.GONE);
		} else {
			gridTaste.setVisibility(View.VISIBLE);
			txtTaste.setVisibility(View.VISIBLE);
		}
		
		if (cookList.size() <= 0) {
			gridCookMethod.setVisibility(View.GONE);
			txtCookMethod.setVisibility(View.GONE);
		} else {
			gridCookMethod.setVisibility(View.VISIBLE);
			txtCookMethod.setVisibility(View.VISIBLE);
		}
		
		tasteAdapter = new TasteOrCookGridAdapter(this, new ArrayList<String>());
		gridTaste.setAdapter(tasteAdapter);
		
		cookAdapter = new TasteOrCookGridAdapter(this,new ArrayList<String>());
		gridCookMethod.setAdapter(cookAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sub:
			int count = Integer.parseInt(txtDishCount.getText().toString()
					.trim());
			// Stops at zero, so the count never goes negative. Plus has no upper bound.
			if (count > 0) {
				count--;
				txtDishCount.setText(count + "");
			}
			break;
		case R.id.btn_plus:
			int count1 = Integer.parseInt(txtDishCount.getText().toString()
					.trim());
			count1++;
			txtDishCount.setText(count1 + "");
			break;
		case R.id.btn_confrim_edit:
			// 确定 保存数据
			processConfirm();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void processConfirm() {
		// 保存数量
		int count = Integer.parseInt(txtDishCount.getText().toString().trim());
		// Only the difference is sent. For example, a saved count of 2 and a displayed count of 5
		// sends +3, while a displayed 0 sends -2.
		if(count != mDish.getCount()) {
			AppManager.bill.processOrderDish(mDishCategory, mDish, count-mDish.getCount());
		}

		// 保存备注
		String memo = editRemark.getText().toString().trim();
		// The trimmed text is never null. It is written when non-empty, or when the dish already
		// has a memo, which clears that memo to "". Empty input on a dish with no memo leaves the
		// memo null and the timestamp unchanged.
		if (memo != null && (memo.length()!=0 || mDish.getMemo() != null)) {
			mDish.setMemo(memo);
			AppManager.bill.setTimeStamp();
		}

		this.finish();
	}
	
	/**
	 * Receives only touches that no child view consumed, such as taps on empty space.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// 隐藏软键盘
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); 
		mInputMethodManager.hideSoftInputFromWindow(editRemark.getWindowToken(),0);
		return super.onTouchEvent(event);
	}

}
