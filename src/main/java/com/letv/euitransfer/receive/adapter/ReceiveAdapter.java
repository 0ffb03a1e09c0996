/*
 * Feeds a list with one row per data type being received, showing its name, icon, size progress
 * and state. Rows are keyed by the type string: setTypeInfos also builds a lookup map, and
 * addReceivedType marks a known type complete and refreshes the list. setCur_type and
 * setCur_type_reced name the type in flight and how much of it has arrived. getView derives each
 * row's state from these: complete if the type is in the received list, receiving if it is the
 * current type, waiting otherwise, with the stopped flag turning any unfinished row into
 * incomplete. Dividers show between rows with a 36dp left inset.
 */
package com.letv.euitransfer.receive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.receive.data.TypeInfo;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.shared.widget.DividerFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The type Receive adapter.
 */
public class ReceiveAdapter extends BaseAdapter implements DividerFilter{
    private static final String TAG = "ReceiveAdapter";

    /**
     * Type string to TypeInfo, rebuilt by each setTypeInfos call. addReceivedType uses it to
     * ignore types that are not in the list.
     */
    private HashMap<String,TypeInfo> typeMap = new HashMap<String, TypeInfo>();
    /**
     * Types already fully received. getView shows their total size and the complete state.
     */
    private ArrayList<String> reced = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TypeInfo> typeInfos = new ArrayList<TypeInfo>();
    /**
     * Empty until set, so no row shows as receiving before the first setCur_type call.
     */
    private String cur_type = "";
    private String cur_type_reced = "";
    private boolean isStopped = false;

    /**
     * Instantiates a new Receive adapter.
     *
     * @param c the c
     */
    public ReceiveAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
    }

    /**
     * Sets type infos.
     *
     * @param typeInfos the type infos
     */
    public void setTypeInfos(ArrayList<TypeInfo> typeInfos) {
        // The list is kept as given and the map is rebuilt from it. This method does not refresh
        // the view by itself.
        this.typeInfos = typeInfos;
        LogUtils.i(TAG, "typeInfos-->>" + typeInfos.size());
        this.typeMap = createTypeMap(typeInfos);
    }

    /**
     * Sets cur type.
     *
     * @param cur_type the cur type
     */
    public void setCur_type(String cur_type) {
        // setCur_type, setIsStopped and setCur_type_reced only store values; rows change on the
        // next refresh, such as notifyDataSetChanged or addReceivedType.
        this.cur_type = cur_type;
    }

    /**
     * Sets is stopped.
     *
     * @param isStopped the is stopped
     */
    public void setIsStopped(boolean isStopped) {
        this.isStopped = isStopped;
    }

    /**
     * Sets cur type reced.
     *
     * @param cur_type_reced the cur type reced
     */
    public void setCur_type_reced(String cur_type_reced) {
        this.cur_type_reced = cur_type_reced;
    }

    @Override
    public int getCount() {
        return typeInfos.size();
    }

    @Override
    public TypeInfo getItem(int position) {
        return typeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeInfo typeInfo = getItem(position);
        ViewHolder holder;
        String type = typeInfo.type;
        String total = typeInfo.total_length;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.receive_item, parent, false);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.rec_type);
            holder.size_perc = (TextView) convertView.findViewById(R.id.rec_percent);
            holder.icon = (ImageView) convertView.findViewById(R.id.type_icon);
            holder.state = (TextView) convertView.findViewById(R.id.rec_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.type.setText(typeInfo.name_res);
        holder.icon.setImageResource(typeInfo.icon_res);
        if (reced.contains(type)) {
            holder.size_perc.setText(Utils.totalMB(total));
            holder.state.setText(context.getString(R.string.rec_state_compelete));
        } else {
            if (cur_type.equals(type)) {
                holder.state.setText(context.getString(R.string.rec_state_receiving));
                holder.size_perc.setText(Utils.calcTypePrgrs(cur_type_reced, total));
            } else {
                holder.state.setText(context.getString(R.string.rec_state_waiting));
                holder.size_perc.setText(Utils.calcTypePrgrs("0", total));
            }
            // Once stopped, both the receiving row and the waiting rows show incomplete, while
            // their size text keeps its last value.
            if(isStopped){
                holder.state.setText(context.getString(R.string.rec_state_incomplete));
            }
        }
        return convertView;
    }

    /**
     * Sets reced.
     *
     * @param recvdTypes the recvd types
     */
    public void setReced(ArrayList<String> recvdTypes) {
        // The caller's list is kept, not copied, so later addReceivedType calls add to that same
        // list.
        reced = recvdTypes;
    }

    /**
     * Add received type.
     *
     * @param type the type
     */
    public void addReceivedType(String type) {
        // Empty types and types missing from the map are ignored. A duplicate is not added again,
        // but the list still refreshes.
        if (!TextUtils.isEmpty(type)) {
            TypeInfo t = getTypeInfo(type);
            if (t != null) {
                if (!reced.contains(type)) {
                    reced.add(type);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Gets type info.
     *
     * @param type the type
     * @return the type info
     */
    public TypeInfo getTypeInfo(String type) {
        return typeMap.get(type);
    }

    /**
     * Create type map hash map.
     *
     * @param typeInfos the type infos
     * @return the hash map
     */
    public static HashMap<String,TypeInfo> createTypeMap(ArrayList<TypeInfo> typeInfos){
        // Keys by TypeInfo.type, so if two entries share a type the later one wins.
        HashMap<String,TypeInfo> typeMap = new HashMap<String, TypeInfo>();
        for(TypeInfo t:typeInfos){
            typeMap.put(t.type,t);
        }
        return typeMap;
    }

    /**
     * The type View holder.
     */
    public final class ViewHolder {
        /**
         * The Type.
         */
        public TextView type;
        /**
         * The Size perc.
         */
        public TextView size_perc;
        /**
         * The State.
         */
        public TextView state;
        /**
         * The Icon.
         */
        public ImageView icon;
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
        return Utils.dip2px(context,36);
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
