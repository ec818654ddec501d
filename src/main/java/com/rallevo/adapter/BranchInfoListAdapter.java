/*
 * Supplies the rows of a branch list, where each row shows a summary line, the branch name, an
 * availability badge and an address. The type given at construction picks one of three builders
 * for the summary line: booking, queue or bill. Each builder appends text to a StringBuilder and
 * records where each number starts and ends, then turns those ranges into style spans on a
 * SpannableString. Each inflated row stores a ViewHolder in its tag, so a recycled row skips the
 * view lookups.
 */
package com.rallevo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevo.entry.BranchInfo;
import com.rallevo.entry.QueueStatus;
import com.rallevo.hnxc.BranchInfoActivity;
import com.rallevo.hnxc.R;

import java.util.ArrayList;

/**
 * 餐厅列表适配器
 */
public class BranchInfoListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, not a copy, and getCount reads its size directly, so
     * the list must be non-null.
     */
    private ArrayList<BranchInfo> branchInfos;
    private Context context;
    /**
     * Matched in getView against BOOK_TYPE, QUEUE_TYPE and MENU_TYPE from BranchInfoActivity; the
     * value is fixed for the adapter's lifetime.
     */
    private int type;

    public BranchInfoListAdapter(Context context, ArrayList<BranchInfo> branches, int type) {
        this.context = context;
        this.branchInfos = branches;
        this.type = type;
    }

    @Override
    public int getCount() {
        return branchInfos.size();
    }

    /**
     * Returns null instead of throwing when the position is out of range.
     */
    public BranchInfo getItem(int position) {
        BranchInfo branchInfo = null;
        if (position >= 0 && position < branchInfos.size()) {
            branchInfo = branchInfos.get(position);
        }
        return branchInfo;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BranchInfo branchInfo = getItem(position);

        ViewHolder viewHolder;
        // The holder is built only when a new row is inflated and is stored as the row's tag; a
        // recycled row gets it back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.restaurant_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.txtBranchInfo = (TextView)convertView.findViewById(R.id.txt_branch_info);
            viewHolder.txtName= (TextView)convertView.findViewById(R.id.txt_restaurant_name);
            viewHolder.tvBranchState = (TextView)convertView.findViewById(R.id.tv_branch_state);
            viewHolder.tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // These defaults stay in place when type matches none of the three constants.
        SpannableString ss = null;
        int availableFlag = 0;
        int infoResId = -1;
        // type: 1 = book, 2 = queue, 3 = bill
        if(type== BranchInfoActivity.BOOK_TYPE){
            ss = getBookInfo(branchInfo);
            availableFlag = branchInfo.getIsBook();
            infoResId = R.string.unable_book;
        }else if(type== BranchInfoActivity.QUEUE_TYPE){
            ss = getQueueInfo(branchInfo);
            availableFlag = branchInfo.getIsQueue();
            infoResId = R.string.unable_queue;
        }else if(type== BranchInfoActivity.MENU_TYPE){
            ss = getBillInfo(branchInfo);
            availableFlag = branchInfo.getIsBill();
            infoResId = R.string.unable_bill;
        }
        // The booking and queue builders return null when their status list is absent; in that
        // case the summary TextView is not set here.
        if(ss!=null){
            viewHolder.txtBranchInfo.setText(ss);
        }

        viewHolder.txtName.setText(branchInfo.getName());

        // An availability flag of 0 shows the type-specific "unable" text, and -1 shows the
        // generic not-available text with a second background. Any other value hides the badge
        // with INVISIBLE, so it still takes up space.
        if (0==availableFlag) {
            viewHolder.tvBranchState.setBackgroundResource(R.drawable.bg_branch_state);
            viewHolder.tvBranchState.setText(infoResId);
            viewHolder.tvBranchState.setVisibility(View.VISIBLE);
        } else if (-1==availableFlag) {
            viewHolder.tvBranchState.setBackgroundResource(R.drawable.bg_branch_state2);
            viewHolder.tvBranchState.setText(R.string.branch_not_avaliable);
            viewHolder.tvBranchState.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvBranchState.setVisibility(View.INVISIBLE);
        }
        String address = branchInfo.getAddress();
        // Trimming means an address of only whitespace counts as empty; GONE then removes the
        // address line from the layout.
        if (address != null && address.trim().length() > 0) {
            viewHolder.tvAddress.setVisibility(View.VISIBLE);
            viewHolder.tvAddress.setText(address);
        } else {
            viewHolder.tvAddress.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Slot 0 of the index arrays holds the recent count and slots 1..size hold each idle status
     * count, which is why the arrays have size+1 entries. Example: if the recent count prints as 5
     * and there is one status named A with count 2, the 6-character label gives start[0]=6 and
     * end[0]=7, the 8-character separator brings the length to 15, and "A" plus the 2-character
     * label gives start[1]=18 and end[1]=19.
     */
    private SpannableString getBookInfo(BranchInfo branchInfo){
        if(branchInfo.getIdelInfo()!=null){
            int size = branchInfo.getIdelInfo().size();
            int[] startIndex = new int[size+1];
            int[] endIndex = new int[size+1];
            StringBuilder sb = new StringBuilder("最近预订  ");
            startIndex[0] = sb.length();
            sb.append(branchInfo.getRecentCount());
            endIndex[0] = sb.length();
            sb.append("  笔     ");
            for(int i=0;i<branchInfo.getIdelInfo().size();i++){
                QueueStatus status = branchInfo.getIdelInfo().get(i);
                sb.append(status.getName()).append("空闲");
                startIndex[i+1] = sb.length();
                sb.append(status.getCount());
                endIndex[i+1] = sb.length();
                sb.append("    ");
            }
            SpannableString ss = new SpannableString(sb.toString());
            for(int i=0;i<size+1;i++){
                // Every recorded number becomes bold italic; only the recent count at slot 0 also
                // gets the colour span below.
                ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex[i], endIndex[i], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            ForegroundColorSpan fcspan = new ForegroundColorSpan(context.getResources().getColor(R.color.font_color_input));
            ss.setSpan(fcspan,startIndex[0],endIndex[0],Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return ss;
        }
        return null;
    }
    /**
     * Uses the same offset recording as getBookInfo but has no header, so the arrays need exactly
     * size entries. An empty status list gives an empty SpannableString, not null.
     */
    private SpannableString getQueueInfo(BranchInfo branchInfo){
        if(branchInfo.getQueueInfo()!=null){
            int size = branchInfo.getQueueInfo().size();
            int[] startIndex = new int[size];
            int[] endIndex = new int[size];
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<branchInfo.getQueueInfo().size();i++){
                QueueStatus status = branchInfo.getQueueInfo().get(i);
                sb.append(status.getName()).append("排队");
                startIndex[i] = sb.length();
                sb.append(status.getCount());
                endIndex[i] = sb.length();
                sb.append("  ");
            }
            SpannableString ss = new SpannableString(sb.toString());
            for(int i=0;i<size;i++){
                ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex[i], endIndex[i], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return ss;
        }
        return null;
    }
    /**
     * Never returns null. The average is appended only when it is non-null and is not the string
     * "0"; otherwise avgStart and avgEnd stay at -1 and avgFlag stays false, so the span that
     * would use those indexes is skipped. Example: a recent count of 12 gives recentStart=6 and
     * recentEnd=8.
     */
    private SpannableString getBillInfo(BranchInfo branchInfo){
        boolean avgFlag = false;
        int avgStart = -1;
        int avgEnd = -1;
        StringBuilder sb = new StringBuilder("最近点餐  ");
        int recentStart = sb.length();
        sb.append(branchInfo.getRecentCount());
        int recentEnd = sb.length();
        sb.append("  笔");
        if(branchInfo.getAverage()!=null&&!"0".equals(branchInfo.getAverage())){
            sb.append("     人均消费：");
            avgStart = sb.length();
            sb.append(branchInfo.getAverage());
            avgEnd = sb.length();
            sb.append("元");
            avgFlag = true;
        }


        SpannableString ss = new SpannableString(sb.toString());
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), recentStart, recentEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // In bill mode the recent count is coloured with a different colour resource than in
        // booking mode.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font_color_yellow)),recentStart,recentEnd,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if(avgFlag){
            ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), avgStart, avgEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    static class ViewHolder{
        TextView txtBranchInfo;
        TextView txtName;
        TextView tvBranchState;
        TextView tvAddress;
    }

}
