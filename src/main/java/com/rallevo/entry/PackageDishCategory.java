package com.rallevo.entry;

import java.util.ArrayList;

/**
 * One category inside a package. maxNumber is the total amount the user must pick when the
 * category is custom.
 */
public class PackageDishCategory {
	private int id;
	private String name;
	private int maxNumber;
	public boolean isCustom;			/* 为TRUE时，表明此类是可以客虑的 */
	private ArrayList<PackageDishItem> dishes;
	
	public PackageDishCategory(){
		
	}
	
	public PackageDishCategory(PackageDishCategory pkgDC){
		this.id = pkgDC.getId();
		this.name = pkgDC.getName();
		this.maxNumber = pkgDC.getMaxNumber();
		this.isCustom = pkgDC.isCustom;
		// A null item list in the source stays null in the copy.
		if(pkgDC.getDishes() != null){
			this.dishes = new ArrayList<PackageDishItem>();
			// Each item goes through the PackageDishItem copy constructor, so the new list does
			// not share the source list.
			for(PackageDishItem pkgDI : pkgDC.getDishes()){
				PackageDishItem packageDishItem = new PackageDishItem(pkgDI);
				this.dishes.add(packageDishItem);
			}
		}
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the maxNumber
	 */
	public int getMaxNumber() {
		return maxNumber;
	}

	/**
	 * @param maxNumber the maxNumber to set
	 */
	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	/**
	 * @return the isCustom
	 */
	public boolean isCustom() {
		return isCustom;
	}

	/**
	 * @param isCustom the isCustom to set
	 */
	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}

	/**
	 * @return the dishes
	 */
	public ArrayList<PackageDishItem> getDishes() {
		return dishes;
	}

	/**
	 * @param dishes the dishes to set
	 */
	public void setDishes(ArrayList<PackageDishItem> dishes) {
		this.dishes = dishes;
	}
	
	public boolean isOrderCompleted(){
		// A custom category needs a non-null dishes list here.
		if(isCustom){
			int count = 0;
			for(PackageDishItem pdi : dishes){
				count += pdi.getAmount();
			}
			// Complete once the summed amounts reach maxNumber. For example, maxNumber 3 with
			// amounts 1 and 2 is complete, but amounts 1 and 1 are not. Fixed categories are
			// always complete.
			return count >= maxNumber;
		}
		else{
			return true;
		}
	}
}
