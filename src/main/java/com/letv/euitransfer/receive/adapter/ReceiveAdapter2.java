package com.letv.euitransfer.receive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.letv.euitransfer.receive.data.TypeInfo;

import java.util.ArrayList;

/**
 * RecyclerView form of ReceiveAdapter: the rows and their states come from ReceiveAdapter.getView.
 */
public class ReceiveAdapter2 extends RecyclerView.Adapter<ReceiveAdapter2.Holder> {

    private ReceiveAdapter rows;
    private String cur_type = "";

    public ReceiveAdapter2(Context context) {
        rows = new ReceiveAdapter(context);
    }

    public void setTypeInfos(ArrayList<TypeInfo> typeInfos) {
        rows.setTypeInfos(typeInfos);
    }

    public void addReceivedType(String type) {
        rows.addReceivedType(type);
        notifyDataSetChanged();
    }

    public void setCur_type(String cur_type) {
        this.cur_type = cur_type;
        rows.setCur_type(cur_type);
    }

    public void setCur_type_reced(String cur_type_reced) {
        rows.setCur_type_reced(cur_type_reced);
    }

    public void setIsStopped(boolean isStopped) {
        rows.setIsStopped(isStopped);
    }

    public TypeInfo getTypeInfo(String type) {
        return rows.getTypeInfo(type);
    }

    /**
     * Refreshes only the row of the type being received, as progress updates come often.
     */
    public void notifyDataChange() {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i).type.equals(cur_type)) {
                notifyItemChanged(i);
                return;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getView inflates receive_item and tags it with its view holder; the row is bound to its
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
