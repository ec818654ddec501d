/*
 * Fills one calendar page with 14 day cells, dating each cell from the page's base date, which
 * CalendarUtil derives from the pager position. A cell is styled by comparing it with today and
 * with the shared AppManager.selectDate. Tapping a cell passes its date to the ISetSelectDate
 * callback, stores it in AppManager.selectDate, and then redraws this page and any adjacent pages
 * found in the shared map, so the old highlight clears. One Calendar instance is reused to read
 * both the cell's date and the selected date, so the order of steps in getView matters.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevo.hnxc.BookActivity;
import com.rallevo.hnxc.R;
import com.rallevo.manager.AppManager;
import com.rallevo.util.CalendarUtil;
import com.rallevo.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 日历页中的日期格子适配器
 */
public class CalendarAdapter extends BaseAdapter {

    private Context context;
    /**
     * Reused in getView: first set to the cell's date to fill the select* fields, then reset to
     * the selected date. The select* fields must be read before that second setTime call.
     */
    private Calendar calendar;
    /**
     * Today's year, month and day are captured once at construction; a page that stays alive past
     * midnight keeps comparing against the earlier day.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Scratch values for the cell being bound, overwritten on each getView call; they do not hold
     * the user's selection.
     */
    private int selectYear;
    private int selectMonth;
    private int selectDay;

    private MonthDisplayHelper displayHelper;
    private Date date;

    private BookActivity.ISetSelectDate setSelectDate;

    private int mPosition;
    /**
     * Shared with CalendarPageAdapter and keyed by pager position; it lets a click here reach the
     * adapters of adjacent pages.
     */
    private HashMap<Integer, CalendarAdapter> map;
    public CalendarAdapter(Context context,int position, HashMap<Integer, CalendarAdapter> map,BookActivity.ISetSelectDate setSelectDate){
        this.context = context;
        this.mPosition = position;
        this.setSelectDate = setSelectDate;
        this.map = map;
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        date = CalendarUtil.getDateByPosition(position);
    }

    @Override
    public int getCount() {
        // Each page always shows exactly 14 cells.
        return 14;
    }

    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item,null);
            viewHolder.item = (TextView)convertView.findViewById(R.id.calendar_item);
            viewHolder.today = (TextView)convertView.findViewById(R.id.calendar_festival);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Declared final so the click listener captures this cell's date instead of a later
        // cell's.
        final Date mDate = CalendarUtil.getDayByPosition(date,position);
        calendar.setTime(mDate);
        selectYear = calendar.get(Calendar.YEAR);
        selectMonth = calendar.get(Calendar.MONTH);
        selectDay = calendar.get(Calendar.DAY_OF_MONTH);
        // grey out days before today
        if(selectYear<year||(selectYear==year&&(selectMonth<month||(selectMonth==month&&selectDay<day)))){
            viewHolder.item.setTextColor(Color.parseColor("#D8D8D8"));
        }
        if(selectYear==year&&selectMonth==month&&selectDay==day){
            viewHolder.item.setBackgroundColor(Color.parseColor("#FEFAFC"));
        }
        // If nothing has been selected yet, the selection defaults to now, so today is highlighted
        // on first display.
        if(AppManager.selectDate==null){
            AppManager.selectDate = new Date();
        }
        calendar.setTime(AppManager.selectDate);
        // The selection highlight wins over today's tint; every other cell is reset to white,
        // which clears old colours on recycled cells.
        if(selectYear==calendar.get(Calendar.YEAR)&&selectMonth==calendar.get(Calendar.MONTH)&&selectDay==calendar.get(Calendar.DAY_OF_MONTH)){
            viewHolder.item.setBackgroundColor(Color.parseColor("#FEAA43"));
        }else if(selectYear==year&&selectMonth==month&&selectDay==day){
            viewHolder.item.setBackgroundColor(Color.parseColor("#FEFAFC"));
        }else{
            viewHolder.item.setBackgroundColor(Color.WHITE);
        }
        viewHolder.item.setText(DateUtil.formatToDD(mDate));
        // A new listener is set on each bind and replaces the previous one, so a recycled cell
        // always reports its current date.
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectDate.setDate(mDate);
                AppManager.selectDate = mDate;
                notifyDataSetChanged();
                // Only pages at position ±1 that are still in the map are redrawn; pages not in
                // the map have been destroyed and will restyle themselves when they are
                // instantiated again.
                if(map.containsKey(mPosition-1)){
                    map.get(mPosition-1).notifyDataSetChanged();
                }
                if(map.containsKey(mPosition+1)){
                    map.get(mPosition+1).notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    static class ViewHolder{
        TextView item;
        TextView today;
    }
}
