/*
 * Feeds a list with one row per data type being restored, showing a count against the total and a
 * state icon or spinner. The caller drives the progress: setCurrent_type names the type in
 * progress and resets its count, updateProgress sets that count, addCompleteType marks a type
 * done, and restoreFinish clears the current type. getView picks a row's look from this state:
 * finished if the type is not needed or already complete, denied if rejected, a spinner with
 * "count/total" for the current type, and a waiting icon with "0/total" otherwise. An apk row
 * shows a saved message instead of its count after setAutoApkOn(false). Dividers show between rows
 * with a 36dp left inset.
 */
package com.letv.euitransfer.receive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.receive.data.RestoreInfo;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.shared.widget.DividerFilter;

import java.util.ArrayList;

/**
 * The type Restore adapter.
 */
public class RestoreAdapter extends BaseAdapter implements DividerFilter{
    private static final String TAG = "RestoreAdapter";

    private Context mContext;
    private ArrayList<RestoreInfo> restoreInfos = new ArrayList<RestoreInfo>();
    /**
     * Types finished so far. getView treats them like types that are not needed and shows the
     * finish icon with the plain total.
     */
    private ArrayList<String> completeType = new ArrayList<String>();
    private String current_type = "";
    private String current_count = "";
    private LayoutInflater inflater;
    private Animation rotate;
    private boolean isAutoApkOn = true;

    /**
     * Instantiates a new Restore adapter.
     *
     * @param context the context
     */
    public RestoreAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Instantiates a new Restore adapter.
     *
     * @param context       the context
     * @param restoreInfos the restore infos
     */
    public RestoreAdapter(Context context, ArrayList<RestoreInfo> restoreInfos){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.restoreInfos = restoreInfos;
        initRotateAnim();
    }
    /**
     * Sets current type.
     *
     * @param current_type the current type
     */
    public void setCurrent_type(String current_type) {
        // The count resets only when the type changes. For example, with "calls" at count "12",
        // setCurrent_type("calls") keeps "12", while setCurrent_type("contact") resets it to "0"
        // and refreshes.
        if(!this.current_type.equals(current_type)){
            this.current_type = current_type;
            current_count = "0";
            notifyDataSetChanged();
        }
        LogUtils.i(TAG, " current type : " + current_type);
    }

    /**
     * Update progress.
     *
     * @param type  the type
     * @param count the count
     */
    public void updateProgress(String type,String count){
        // The type argument is not checked, so the count always applies to whichever row matches
        // current_type.
        current_count = count;
        notifyDataSetChanged();
    }

    /**
     * Update list.
     *
     * @param restoreInfos the restore infos
     */
    public void updateList(ArrayList<RestoreInfo> restoreInfos){
        // Swaps in the new list as given and redraws.
        this.restoreInfos = restoreInfos;
        notifyDataSetChanged();
    }

    /**
     * Sets auto apk on.
     *
     * @param autoApkOn the auto apk on
     */
    public void setAutoApkOn(boolean autoApkOn){
        isAutoApkOn = autoApkOn;
    }

    @Override
    public int getCount() {
        return restoreInfos.size();
    }

    @Override
    public long getItemId(int position) {
        // The id follows the item object rather than its position, so equal items share an id.
        return restoreInfos.get(position).hashCode();
    }

    @Override
    public RestoreInfo getItem(int position) {
        return restoreInfos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RestoreHolder holder;
        RestoreInfo restoreInfo = getItem(position);
        String type = restoreInfo.type;
        String total = restoreInfo.totalCount;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.restore_item, parent, false);
            holder = new RestoreHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.restore_type_icon);
            holder.type = (TextView) convertView.findViewById(R.id.restore_type);
            holder.percent = (TextView) convertView.findViewById(R.id.restore_percent);
            holder.rotate_pb = (ProgressBar) convertView.findViewById(R.id.restore_rotate_pb);
            holder.state = (ImageView)convertView.findViewById(R.id.restore_state_icon);
            convertView.setTag(holder);
        } else {
            holder = (RestoreHolder) convertView.getTag();
        }
        holder.icon.setImageResource(Utils.getIconIdFromType(type));
        holder.type.setText(Utils.getStringIdFromType(type));
        // Precedence: not needed or complete first, then rejected, then current, then waiting.
        if(restoreInfo.isNeed && !completeType.contains(type)){
            if(restoreInfo.isRejected){
                holder.percent.setText(mContext.getString(R.string.le_type_denied));
                holder.rotate_pb.setVisibility(View.GONE);
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setImageResource(R.drawable.icon_restore_denied);
            }else {
                if(type.equals(current_type)){
                    // Example: count "5" with total "20" shows "5/20".
                    holder.percent.setText(current_count.concat("/").concat(total));
                    holder.state.setImageResource(R.drawable.icon_restoring);
                    holder.rotate_pb.setVisibility(View.VISIBLE);
                    holder.state.setVisibility(View.GONE);
                    // An apk type shown as current displays the saved message instead of its count
                    // after setAutoApkOn(false).
                    if(Utils.isTypeApk(type)&&!isAutoApkOn){
                        holder.percent.setText(mContext.getString(R.string.le_apk_saved));
                    }
                }else{
                    holder.rotate_pb.setVisibility(View.GONE);
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setImageResource(R.drawable.icon_restore_waiting);
                    holder.percent.setText("0".concat("/").concat(total));
                }
            }
        }else{
            holder.percent.setText(total);
            holder.rotate_pb.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(R.drawable.icon_restore_finish);
        }

        return convertView;
    }
    private void initRotateAnim(){
        rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
    }
    /**
     * Restore finish.
     */
    public void restoreFinish(){
        // Clears the current type so no row matches it. This does not refresh the view, so the
        // caller must trigger a redraw.
        current_count = "";
        current_type = "";
    }

    /**
     * Add complete type.
     *
     * @param type the type
     */
    public void addCompleteType(String type){
        // The count resets to "0" so the next type does not briefly show this type's final count.
        // Duplicates can be added, which does not change how rows are shown.
        completeType.add(type);
        current_count = "0";
        notifyDataSetChanged();
    }

    class RestoreHolder {
        /**
         * The Type.
         */
        public TextView type;
        /**
         * The Icon.
         */
        public ImageView icon;
        /**
         * The Percent.
         */
        public TextView percent;
        /**
         * The Rotate pb.
         */
        public ProgressBar rotate_pb;
        /**
         * The State.
         */
        public ImageView state;
    }

    @Override
    public boolean topDividerEnabled() {
        return false;
    }

    @Override
    public boolean bottomDividerEnabled() {
        return false;
    }

    @Override
    public boolean dividerEnabled(int i) {
        return true;
    }

    @Override
    public int leftDividerMargin(int i) {
        // Every row gets a divider inset 36dp from the left, with none above the first row or
        // below the last.
        return Utils.dip2px(mContext,36);
    }

    @Override
    public int rightDividerMargin(int i) {
        return 0;
    }

    @Override
    public boolean forceDrawDivider(int i) {
        return false;
    }
}
