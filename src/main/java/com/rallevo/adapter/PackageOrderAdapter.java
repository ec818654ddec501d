/*
 * Lists the items of one package dish in a sectioned list, one section per package category. In
 * categories marked custom, the user sets how many of each item to take. Amounts live on the
 * PackageDishItem objects, so the plus and minus clicks change the package in place and call
 * notifyDataSetChanged to rebind rows and headers. A category's total is the sum of its item
 * amounts and is capped by its max number: the add click checks the cap, setButtonState hides
 * buttons at the limits, and the header shows how many are still missing.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallevo.entry.PackageDish;
import com.rallevo.entry.PackageDishCategory;
import com.rallevo.entry.PackageDishItem;
import com.rallevo.hnxc.R;

import java.util.ArrayList;
import java.util.List;

public class PackageOrderAdapter extends AmazingAdapter {

	private Context context;
	/**
	 * The adapter keeps the caller's reference and changes item amounts on it directly.
	 */
	private PackageDish mPkgDish;//套餐画面的套餐


	public PackageOrderAdapter(Context context, PackageDish pkgDish) {
		this.context = context;
		this.mPkgDish = pkgDish;
	}


	@Override
	public int getCount() {
		// Null categories and null dish lists count as zero rows.
		int r = 0;
		ArrayList<PackageDishCategory> pdcList = mPkgDish.getPackageContent();
		if(pdcList!=null){
			for (int i = 0; i < pdcList.size(); i++) {
				if(pdcList.get(i)!=null && pdcList.get(i).getDishes()!=null ){
					r += pdcList.get(i).getDishes().size();
				}
			}
		}
		return r;
	}

	@Override
	public PackageDishItem getItem(int position) {
		// Null or empty dish lists are skipped, but the package content and each category in it
		// must be non-null here.
		int c = 0;
		for (int i = 0; i < mPkgDish.getPackageContent().size(); i++) {
			List<PackageDishItem> cateDishList = mPkgDish.getPackageContent().get(i).getDishes();
			if(cateDishList == null || cateDishList.size()==0){
				continue;
			}
			if (position >= c && position < c + cateDishList.size()) {
				return cateDishList.get(position - c);
			}
			c += cateDishList.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {

	}
	
	/**
	 * Uses the same skipping walk as getItem, so a row's item and category always come from the
	 * same section; null past the end.
	 */
	private PackageDishCategory getPkgCategoryByPosition(int position){
		PackageDishCategory pkgDishCategory = null;
		if( mPkgDish.getPackageContent()!=null){
			int c = 0;
			for (int i = 0; i < mPkgDish.getPackageContent().size(); i++) {
				pkgDishCategory = mPkgDish.getPackageContent().get(i);
				if(pkgDishCategory == null){
					continue;
				}
				
				List<PackageDishItem> cateDishList = pkgDishCategory.getDishes();
				if(cateDishList == null || cateDishList.size()==0){
					continue;
				}
				if (position >= c && position < c + cateDishList.size()) {
					return pkgDishCategory;
				}
				c += cateDishList.size();
			}
		}
		return null;
	}
	
	/**
	 * Sums the item amounts, e.g. 1, 0 and 2 give 3; a null category or dish list gives 0.
	 */
	private int getPackageCategoryOrderCount(PackageDishCategory pkgDishCategory){
		int count = 0;
		if(pkgDishCategory != null && pkgDishCategory.getDishes() != null ){
			for (PackageDishItem pkgDishItem : pkgDishCategory.getDishes()) {
				count += pkgDishItem.getAmount();
			}
		}
		return count;
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.ll_package_list_item_head).setVisibility(
					View.VISIBLE);

			TextView tvDishCategory = (TextView) view
					.findViewById(R.id.tv_cate_name);
			TextView tvSelTip = (TextView) view.findViewById(R.id.tv_sel_tip);
			TextView tvDiffCount = (TextView) view.findViewById(R.id.tv_diff_count);
			
			PackageDishCategory pkgCategory = getPkgCategoryByPosition(position);
			if(pkgCategory != null){
				// With a max of 3 and 1 ordered, the tip reads "还差  2"; once the total reaches the
				// max, the text is emptied.
				int catMaxCount = pkgCategory.getMaxNumber();
				int orderedCount = getPackageCategoryOrderCount(pkgCategory);
				int diffCount = catMaxCount - orderedCount;
				tvDishCategory.setText( pkgCategory.getName() );
				if(pkgCategory.isCustom() ){
					tvDiffCount.setVisibility(View.VISIBLE);
					if(diffCount != 0){
						tvDiffCount.setText("还差  " + diffCount);
					}else{
						tvDiffCount.setText("");
					}
					tvSelTip.setVisibility(View.VISIBLE);
					tvSelTip.setText("(任选"+pkgCategory.getMaxNumber()+"件)" );
				}else{
					tvSelTip.setVisibility(View.GONE);
					tvDiffCount.setVisibility(View.GONE);
				}
			}

		} else {
			view.findViewById(R.id.ll_package_list_item_head).setVisibility(
					View.GONE);
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		final PackageDishCategory packageDishCategory = getPkgCategoryByPosition(position);
		final PackageDishItem packageDishItem = getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.package_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tvDishName = (TextView) convertView
					.findViewById(R.id.tv_dish_name);
			viewHolder.tvDishCount = (TextView) convertView
					.findViewById(R.id.tv_count);
			viewHolder.btnAdd = (Button) convertView
					.findViewById(R.id.btn_add);
			viewHolder.btnSub = (Button) convertView
					.findViewById(R.id.btn_sub);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Button states come from the current amounts; each click calls notifyDataSetChanged, so
		// they are recomputed on the next bind.
		setButtonState(packageDishCategory,packageDishItem,viewHolder.btnAdd,viewHolder.btnSub);
		
		viewHolder.tvDishName.setText(packageDishItem.getName());
		viewHolder.tvDishCount.setText(packageDishItem.getAmount()+"");
	
		viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cap is checked against the whole category's total, not this item's amount.
				// With a max of 2 and amounts 1 and 1, no item in that category can be raised.
				int cateOrderCount = getPackageCategoryOrderCount(packageDishCategory);
				if(cateOrderCount < packageDishCategory.getMaxNumber()){
					int itemCount = packageDishItem.getAmount();
					itemCount++;
					packageDishItem.setAmount(itemCount);
					notifyDataSetChanged();
				}
			}
		});
		viewHolder.btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int itemCount = packageDishItem.getAmount();
				// Amounts never drop below zero.
				if(itemCount > 0){
					itemCount--;
					packageDishItem.setAmount(itemCount);
					notifyDataSetChanged();
				}
			}
		});
		
		return convertView;
	}
	
	private void setButtonState(PackageDishCategory pdc,PackageDishItem pdi,
			Button btnAdd,Button btnSub){
		// INVISIBLE keeps the buttons' space, so rows in fixed and custom categories keep the same
		// layout.
		if(!pdc.isCustom()){
			btnAdd.setVisibility(View.INVISIBLE);
			btnSub.setVisibility(View.INVISIBLE);
		}  else{
			btnSub.setVisibility(View.VISIBLE);
			btnAdd.setVisibility(View.VISIBLE);
			// At zero the minus button is both disabled and hidden.
			if(pdi.getAmount() <= 0){
				btnSub.setEnabled(false);
				btnSub.setVisibility(View.INVISIBLE);
			}else{
				btnSub.setEnabled(true);
			}
			
			int cateOrderCount = getPackageCategoryOrderCount(pdc);
			// Once the category total reaches its max, plus is hidden on every row of that
			// category, not just the row that reached it.
			if(cateOrderCount >= pdc.getMaxNumber()){
				btnAdd.setEnabled(false);
				btnAdd.setVisibility(View.INVISIBLE);
			}else{
				btnAdd.setEnabled(true);
			}
		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	public int getPositionForSection(int section) {
		// Negative sections count as 0. Sections past the end give 0. Every category before the
		// requested one needs a non-null dish list.
		if (section < 0)
			section = 0;
		
		if(mPkgDish.getPackageContent()!=null){
			int c = 0;
			for (int i = 0; i < mPkgDish.getPackageContent().size(); i++) {
				if (section == i) {
					return c;
				}
				c += mPkgDish.getPackageContent().get(i).getDishes().size();
			}
			return 0;
		}else{
			return 0;
		}
		
	}

	@Override
	public int getSectionForPosition(int position) {
		// Unlike getItem, this walk does not skip empty categories: an empty one has a zero-width
		// range and never matches. Every category and its dish list must be non-null, and
		// positions past the end give 0.
		int c = 0;
		for (int i = 0; i < mPkgDish.getPackageContent().size(); i++) {
			if (position >= c && position < c +  mPkgDish.getPackageContent().get(i).getDishes().size()) {
				return i;
			}
			c +=  mPkgDish.getPackageContent().get(i).getDishes().size();
		}
		return 0;
	}

	@Override
	public <T> ArrayList<T> getSections() {
		return null;
	}

	/**
	 * Caches the row's child views so a recycled view skips the findViewById lookups.
	 */
	public static class ViewHolder {
		TextView tvDishName;
		Button btnAdd;
		Button btnSub;
		TextView tvDishCount;
	}
}
