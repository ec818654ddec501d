/*
 * Feeds a fixed string array to a wheel widget, inflating wheel_item_layout for each item and
 * putting the text into tv_wheel_item_info.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rallevo.hnxc.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The simple Array wheel adapter
 *
 */
public class StringWheelAdapter extends AbstractWheelTextAdapter {
    
    // items
    private String datas[];
    
    /**
     * Constructor
     * @param context the current context
     * @param datas the items
     */
    public StringWheelAdapter(Context context, String[] datas) {
        // NO_RESOURCE is passed here, and the text view id is supplied afterwards through
        // setItemTextResource.
        super(context, R.layout.wheel_item_layout, NO_RESOURCE);
        setItemTextResource(R.id.tv_wheel_item_info);
        this.datas = datas;
    }
    
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }
    
    @Override
    public int getItemsCount() {
        // A null array counts as zero items.
        int res = 0;
        if (datas != null) {
            res = datas.length;
        }
        return res;
    }
    
    @Override
    protected CharSequence getItemText(int index) {
        // Returns null for a null array or for an index outside 0..length-1.
        CharSequence cs = null;
        if (datas != null && index >= 0 && index < datas.length) {
			cs = datas[index];
		}
        return cs;
    }
}
