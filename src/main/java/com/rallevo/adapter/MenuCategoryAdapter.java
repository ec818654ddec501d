/*
 * Supplies the rows of a dish category list; each row shows the category name, a selected or
 * unselected style based on isSel, and a count badge. Selection and count live on the DishCategory
 * entries, so a caller changes those entries and then calls notifyDataSetChanged to restyle the
 * rows.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevo.entry.DishCategory;
import com.rallevo.hnxc.R;

import java.util.ArrayList;

/**
 * 菜品分类
 * 
 */
public class MenuCategoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list by reference; changes to the entries show up on the next redraw.
     */
    private ArrayList<DishCategory> dishCategories;

    public MenuCategoryAdapter(Context context, ArrayList<DishCategory> dishCategories) {
        this.context = context;
        this.dishCategories = dishCategories;
    }

    @Override
    public int getCount() {
        return dishCategories.size();
    }

    @Override
    public DishCategory getItem(int position) {
        // There is no range check, so an out-of-range position throws IndexOutOfBoundsException.
        return dishCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DishCategory category = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.menu_list_category_item, null);

            viewHolder = new ViewHolder();
            viewHolder.txtCategory = (TextView) convertView
                    .findViewById(R.id.txt_category);
            viewHolder.tvCount = (TextView) convertView
                    .findViewById(R.id.tv_cate_order_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txtCategory.setText(category.getName());

        // Both branches set the background and the text colour, so a recycled row never keeps the
        // previous category's style.
        if (category.isSel()) {
            convertView.setBackgroundResource(R.drawable.menu_category_item_hover);
            viewHolder.txtCategory.setTextColor(Color.BLACK);
        } else {
            viewHolder.txtCategory.setTextColor(Color.WHITE);
            convertView.setBackgroundResource(R.drawable.menu_category);
        }

        // Zero or negative counts hide the badge with INVISIBLE, so its space is kept; the badge
        // text is built by concatenating the count with an empty string.
        if (category.getCount() > 0) {
            viewHolder.tvCount.setText(""+category.getCount());
            viewHolder.tvCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvCount.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView txtCategory;
        TextView tvCount;
    }
}
