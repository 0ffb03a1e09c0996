package com.letv.euitransfer.receive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.letv.euitransfer.receive.data.RestoreInfo;

import java.util.ArrayList;

/**
 * RecyclerView form of RestoreAdapter: the rows and their states come from RestoreAdapter.getView.
 */
public class RestoreAdapter2 extends RecyclerView.Adapter<RestoreAdapter2.Holder> {

    private RestoreAdapter rows;

    public RestoreAdapter2(Context context, ArrayList<RestoreInfo> restoreInfos) {
        rows = new RestoreAdapter(context, restoreInfos);
    }

    public void setCurrent_type(String type) {
        rows.setCurrent_type(type);
        notifyDataSetChanged();
    }

    public void setAutoApkOn(boolean autoApkOn) {
        rows.setAutoApkOn(autoApkOn);
        notifyDataSetChanged();
    }

    public void addCompleteType(String type) {
        rows.addCompleteType(type);
        notifyDataSetChanged();
    }

    public void updateProgress(String type, String count) {
        rows.updateProgress(type, count);
        notifyDataSetChanged();
    }

    public void restoreFinish() {
        rows.restoreFinish();
        notifyDataSetChanged();
    }

    public void updateList(ArrayList<RestoreInfo> restoreInfos) {
        rows.updateList(restoreInfos);
        notifyDataSetChanged();
    }

    /**
     * A type whose restore was aborted (sms without the default-SMS role, apks not installed) is
     * shown like a refused one.
     */
    public void setTypeAborted(String type) {
        for (int i = 0; i < rows.getCount(); i++) {
            RestoreInfo info = rows.getItem(i);
            if (info.type.equals(type)) {
                info.isRejected = true;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getView inflates restore_item and tags it with its view holder; the row is bound to its
        // own position in onBindViewHolder.
        return new Holder(rows.getView(0, null, parent));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        rows.getView(position, holder.itemView, (ViewGroup) holder.itemView.getParent());
    }

    @Override
    public int getItemCount() {
        return rows.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
