package com.rallevo.entry;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A package dish as placed in an order. It copies the menu dish's fields and holds its own
 * category list, so choices made here are kept apart from the menu dish in oriDish.
 */
public class PackageDish extends Dish {
	/**
	 * Shared by all instances and incremented before it is assigned, so the first package dish
	 * gets identify 2, the next 3, and so on.
	 */
	private static int init_count = 1;
	private int packageDishIdentify;
	private ArrayList<PackageDishCategory> packageContent;
	private Dish oriDish;
	private DishCategory oriCategory;
	
	
	private String orderTime;
	
	public PackageDish(){
		super();
		init_count++;
		this.packageDishIdentify = init_count;
		this.setPackage(true);
	}
	
	/**
	 * @return the packageDishIdentify
	 */
	public int getPackageDishIdentify() {
		return packageDishIdentify;
	}
	/**
	 * @param packageDishIdentify the packageDishIdentify to set
	 */
	public void setPackageDishIdentify(int packageDishIdentify) {
		this.packageDishIdentify = packageDishIdentify;
	}
	/**
	 * @return the packageContent
	 */
	public ArrayList<PackageDishCategory> getPackageContent() {
		return packageContent;
	}
	/**
	 * @param packageContent the packageContent to set
	 */
	public void setPackageContent(ArrayList<PackageDishCategory> packageContent) {
		this.packageContent = packageContent;
	}
	public Dish getOriDish() {
		return oriDish;
	}
	public void setOriDish(Dish oriDish) {
		this.oriDish = oriDish;
	}
	public DishCategory getOriCategory() {
		return oriCategory;
	}
	public void setOriCategory(DishCategory oriCategory) {
		this.oriCategory = oriCategory;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setNormalDishInfo(Dish dish){
		// isPackage is taken from the source dish, so it replaces the true set by the constructor.
		this.isNew = dish.isNew;
		this.isRecommended = dish.isRecommended;
		this.isPackage = dish.isPackage;
		
		this.setId(dish.getId());
		this.setName(dish.getName());
		this.setPrice(dish.getPrice());
		this.setImage(dish.getImage());
		this.setUnit(dish.getUnit());
		this.setCategoryId(dish.getCategoryId());
		this.setCode(dish.getCode());
		this.setPinyin(dish.getPinyin());
		this.setMemo(dish.getMemo());
	}
	
	/**
	 * Whether any category of this package can be chosen by the user.
	 */
	public boolean isCustomable(){
		// A null content list has no categories, so nothing can be chosen.
		if(this.packageContent == null)
			return false;
		for(PackageDishCategory pdc : packageContent){
			if(pdc.isCustom){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A package with no custom category is always complete. Otherwise every category must report
	 * itself complete.
	 */
	public boolean isPackageOrderComplete(){
		if(isCustomable()){
			for(PackageDishCategory pdc : packageContent){
				if(!pdc.isOrderCompleted()){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds a signature from the dish ids and amounts of the custom categories.
	 */
	public String getSignature(){
		// packageContent must be non-null here. Fixed categories are skipped, so packages that
		// differ only in fixed items get the same signature. For example, items (dishId 5, amount
		// 1) and (7, 2) give "5172".
		StringBuilder sb = new StringBuilder();
		for(PackageDishCategory pdc : packageContent){
			if(pdc.isCustom()){
				for(PackageDishItem pdi : pdc.getDishes()){
					sb.append(pdi.getDishId()).append(pdi.getAmount());
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Creates a package dish from a menu dish, with the amounts of custom categories reset.
	 * @param dish :the menu dish
	 * @param dishCategory :the category of the menu dish
	 * @return null if the dish is not a package or has no package content
	 */
	public static PackageDish getPackageDishByDishInfo(Dish dish, DishCategory dishCategory){
		PackageDish pkgDish = new PackageDish();
		// A non-package dish returns null.
		if(!dish.isPackage()){
			return null;
		}
		else{
			pkgDish.setNormalDishInfo(dish);
			pkgDish.setOriDish(dish);
			pkgDish.setOriCategory(dishCategory);
			// A package dish with no package object also returns null.
			if(dish.getPackageObj( )!= null){
				ArrayList<PackageDishCategory> pkgDishCategoryList = new ArrayList<PackageDishCategory>();
				for(PackageDishCategory pdc : dish.getPackageObj()){
					PackageDishCategory pdCategory = new PackageDishCategory(pdc);
					// Custom amounts start at 0 so the user's picks count up from nothing. Fixed
					// categories keep the menu amounts.
					setCustomableCategoryAmount(pdCategory);
					pkgDishCategoryList.add(pdCategory);
				}
				pkgDish.setPackageContent(pkgDishCategoryList);
				return pkgDish;
			}
			else
				return null;
		}
	}
	
	private static void setCustomableCategoryAmount(PackageDishCategory pdCategory){
		if(pdCategory.isCustom){
			for(PackageDishItem item : pdCategory.getDishes()){
				item.setAmount(0);
			}
		}
	}
	
	/**
	 * Copies a package dish.
	 * @param pkgDish
	 * @return
	 */
	public static PackageDish getPackageDishByPackageDish(PackageDish pkgDish){
		PackageDish nPkgDish = new PackageDish();
		nPkgDish.setNormalDishInfo(pkgDish);
		// Count and the origin dish and category are carried over as the same references.
		nPkgDish.setCount(pkgDish.getCount());
		nPkgDish.setOriCategory(pkgDish.getOriCategory());
		nPkgDish.setOriDish(pkgDish.getOriDish());
		
		ArrayList<PackageDishCategory> pkgDishCategoryList = new ArrayList<PackageDishCategory>();
		// The source's package content must be non-null. Categories are rebuilt with the copy
		// constructor rather than sharing the source list.
		for(PackageDishCategory pdc : pkgDish.getPackageContent()){
			pkgDishCategoryList.add(new PackageDishCategory(pdc));
		}
		nPkgDish.setPackageContent(pkgDishCategoryList);
		return nPkgDish;
	}
	
	/**
	 * Whether the given packages differ in their custom choices, so the one to remove has to be selected.
	 * @param pdList
	 * @return
	 */
	public static boolean isDelPkgNeedSel(ArrayList<PackageDish> pdList){
		if(pdList == null || pdList.size() <= 0)
			return false;
		// Only the first package's customability is checked. If it has no custom category, all
		// packages are treated as alike.
		if(pdList.get(0).isCustomable()){
			String signature = pdList.get(0).getSignature();
			// Starts at 1 because each signature is compared with the first one.
			for(int i=1; i<pdList.size(); i++){
				if(!pdList.get(i).getSignature().equals(signature)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
}
