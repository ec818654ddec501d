/*
 * Creates one calendar grid page per pager position, each backed by its own CalendarAdapter. Each
 * adapter is registered in a map shared with all the page adapters, so a click on one page can
 * redraw its neighbours; destroyItem removes the entry. Integer.MAX_VALUE as the page count lets
 * paging run almost without end, with each page's dates derived from its position.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.rallevo.hnxc.BookActivity;
import com.rallevo.hnxc.R;

import java.util.HashMap;

public class CalendarPageAdapter extends PagerAdapter {
    private Context context;
    private BookActivity.ISetSelectDate setSelectDate;
    private HashMap<Integer,CalendarAdapter> map;

    public CalendarPageAdapter(Context context,BookActivity.ISetSelectDate setSelectDate){
        this.context = context;
        this.setSelectDate = setSelectDate;
        map = new HashMap<>();
    }
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.calendar_pager,null);
        viewHolder.calendarView = (GridView)view.findViewById(R.id.grid_calendar);
        CalendarAdapter adapter = new CalendarAdapter(context,position,map,setSelectDate);
        viewHolder.calendarView.setAdapter(adapter);
        // The key is the pager position, which matches the position±1 lookups that CalendarAdapter
        // uses for neighbours.
        map.put(position,adapter);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Removing the entry keeps the map limited to pages the ViewPager still holds.
        if(map.containsKey(position)){
            map.remove(position);
        }
        ((ViewPager) container).removeView((View)object);
    }

    static class ViewHolder{
        GridView calendarView;
    }
}
