/*
 * Shows one row per category being sent, with a status icon or a spinner and a transferred/total
 * size. Callers push state in. notifyDataStatus replaces the status map and clears the failure
 * flag. notifyDataLen fills each item's total_size and turns size display on. notifyCompleteSize
 * sets the overall transferred bytes, and notifyFailedStatus marks the transfer failed. All of
 * them go through the throttled notifyDataSetChanged. getView works out each row's share of the
 * single completeSize by subtracting the totals of the rows before it.
 */
package com.letv.euitransfer.flash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.shared.widget.LeCheckBox;

import java.util.HashMap;
import java.util.List;

public class DataSendAdapter extends BaseAdapter
{


    /**
     * Held by reference; notifyDataLen writes total_size into these caller-owned items.
     */
    private List<HolderItem> itemLists;
    private Context context;

    private LayoutInflater mLayoutInflater;
    private boolean showSize=false;
    /**
     * Maps item_id to a status code; an item with no entry shows waiting, or denied once failed.
     */
    private HashMap<Integer,Integer> statusMap=new HashMap<>();
    private long completeSize;
/**
 * Stays true after notifyFailedStatus until the next notifyDataStatus clears it.
 */
private boolean isFailed=false;
    private long lastRefreshTime=0;

    public DataSendAdapter(Context context, List<HolderItem> lists)
    {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        itemLists=lists;
        isFailed=false;

    }

    public void notifyDataStatus(HashMap<Integer,Integer> hashMap){
        statusMap=hashMap;
        isFailed=false;
        notifyDataSetChanged();
    }


    public void notifyDataLen(HashMap<Integer,Long> hashMap){
        for(HolderItem item:itemLists){
            try{
                // An item missing from the map unboxes null and throws; the catch leaves that
                // item's total_size unchanged.
                long len=hashMap.get(item.item_id);
                item.total_size=len;
            }catch(Exception e){}
        }
        showSize=true;
        notifyDataSetChanged();
    }
    public void notifyCompleteSize(long size){
        completeSize=size;
        notifyDataSetChanged();
    }
    /**
     * Setting isFailed makes the next refresh bypass the 500 ms throttle.
     */
    public void notifyFailedStatus(long size){
        completeSize=size;
        isFailed=true;
        notifyDataSetChanged();
    }

    // Refreshes at most every 500 ms, except when a failure must be shown
    @Override
    public void notifyDataSetChanged() {

        // Calls inside the 500 ms window are dropped with no later retry; calls at 0, 300 and 600
        // ms refresh at 0 and 600. While isFailed stays true, every call refreshes.
        if (System.currentTimeMillis() - lastRefreshTime >= 500||isFailed) {
            lastRefreshTime = System.currentTimeMillis();
            super.notifyDataSetChanged();
        }
    }



    @Override
    public int getCount()
    {
        return itemLists!=null?itemLists.size():0;
    }

    @Override
    public HolderItem getItem(int position)
    {
        HolderItem item = null;
        try
        {
            item=itemLists.get(position);
        }catch(Exception e){

        }
        return item;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        ItemHolder viewHolder;
        if (contentView == null) {
            contentView = mLayoutInflater.inflate(R.layout.data_item_view, null);
            viewHolder=new ItemHolder();
            viewHolder.select_icon = (LeCheckBox) contentView.findViewById(R.id.data_item_checkbox);
            viewHolder.name_label = (TextView) contentView.findViewById(R.id.data_item_name);
            viewHolder.count_label = (TextView) contentView.findViewById(R.id.data_item_count);
            viewHolder.arrow_icon = (ImageView) contentView.findViewById(R.id.data_item_icon);
            viewHolder.icon_view = (ImageView) contentView.findViewById(R.id.data_item_imageview);
            viewHolder.size_label = (TextView) contentView.findViewById(R.id.data_item_size);
            viewHolder.state = (ImageView) contentView.findViewById(R.id.send_state_icon);
            viewHolder.progressBar=(ProgressBar)contentView.findViewById(R.id.send_rotate_pb);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ItemHolder) contentView.getTag();

        }
        // Arrow and checkbox are hidden on every bind, since this list only reports progress.
        viewHolder.arrow_icon.setVisibility(View.GONE);
        viewHolder.select_icon.setVisibility(View.GONE);

        viewHolder.icon_view.setAlpha(1.0f);
        viewHolder.name_label.setAlpha(1.0f);
        viewHolder.count_label.setAlpha(1.0f);

        HolderItem item=itemLists.get(position);
        // Resets to icon mode first, so a reused row does not keep an earlier spinner; only the
        // in-progress icon switches the spinner back on.
        dismissProgress(viewHolder);
        // A status entry takes precedence over the failure flag; for status 1 under failure,
        // getIconByStatus still returns the denied icon.
        if(statusMap.containsKey(item.item_id)){
            int status_num=statusMap.get(item.item_id);
            int status_res=getIconByStatus(context,status_num);
            viewHolder.state.setImageResource(status_res);
            if(status_res==R.drawable.icon_restoring) {
                showProgress(viewHolder);
            }
        }else if(isFailed){
            viewHolder.state.setImageResource(R.drawable.icon_restore_denied);
        }
        else{
            viewHolder.state.setImageResource(R.drawable.icon_restore_waiting);
        }

        // completeSize is spent across rows in list order, whatever the bind order. For example,
        // 150 done with totals 100 and 80 shows "100" on the first row, then 50 of 80 on the second.
        if(item.total_size>0&&showSize){
            String size_content="";
            long done=completeSize;
            for(int i=0;i<position;i++){
                done-=itemLists.get(i).total_size;
            }
            // Equality falls to the else branch; for example, done 100 of total 100 shows
            // "100/100" rather than "100".
            if(done>item.total_size){
                size_content= StringUtils.getReadableSize(item.total_size);
            }else{
                if(done>0){
                    size_content=StringUtils.getReadableSize(done) + "/" + StringUtils.getReadableSize(item.total_size);
                }else{
                    size_content="0/"+StringUtils.getReadableSize(item.total_size);
                }
            }
            viewHolder.size_label.setText(size_content);
        }else{
            viewHolder.size_label.setText("");
        }
        viewHolder.name_label.setText(item.item_name);
        // With icon_id 0 the icon is not set, so a reused view keeps whatever icon it showed last.
        if(item.icon_id!=0){
            viewHolder.icon_view.setImageDrawable(context.getDrawable(item.icon_id));
        }
        contentView.setBackground(context.getDrawable(R.color.le_white_color));
        return contentView;
    }

    public void showProgress(ItemHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.state.setVisibility(View.GONE);
    }

    public void dismissProgress(ItemHolder holder) {
        holder.state.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
    }
    // 1: in progress, 2: complete
    public int getIconByStatus(Context context,int status){
        // The context argument is not used.
        int iconId=0;
        // Any other status code returns 0.
        switch(status){
            case 2:
                iconId= R.drawable.icon_restore_finish;
                break;
            case 1:
                iconId=isFailed?R.drawable.icon_restore_denied: R.drawable.icon_restoring;
                break;
        }
        return iconId;
    }

    static class ItemHolder
    {
        ImageView icon_view;
        LeCheckBox select_icon;
        TextView name_label;
        TextView count_label;
        ImageView state;
        TextView size_label;
        TextView divid_line;
        ImageView arrow_icon;
        ProgressBar progressBar;
    }
}
