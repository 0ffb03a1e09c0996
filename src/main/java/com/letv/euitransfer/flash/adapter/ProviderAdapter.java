/*
 * Lists system-setting entries with an icon, a name and a check box, and keeps the chosen ones in
 * selectItems, which lives only as long as this adapter. Each row caches its views in an
 * ItemHolder tag. toggleSelection sets the tapped row's check box directly, then redraws all rows.
 */
package com.letv.euitransfer.flash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.flash.model.ProviderObj;
import com.letv.shared.widget.LeCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The system-settings rows of ProviderFragment. No transfer list takes these items, so the
 * selection is kept here, for as long as the list is shown.
 */
public class ProviderAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProviderObj> myList;
    /**
     * Membership uses ProviderObj.equals. swapResult does not clear it, so entries stay selected
     * when equal objects come back in a new list.
     */
    private List<ProviderObj> selectItems = new ArrayList<ProviderObj>();

    public ProviderAdapter(Context context) {
        mContext = context;
    }

    public void swapResult(List<ProviderObj> result) {
        myList = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myList == null ? 0 : myList.size();
    }

    @Override
    public ProviderObj getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        // Views are looked up once and kept in the tag, so a recycled row skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cursor, parent, false);
            itemHolder = new ItemHolder();
            itemHolder.img_icon = (ImageView) convertView.findViewById(R.id.data_item_imageview);
            itemHolder.name_label = (TextView) convertView.findViewById(R.id.data_item_name);
            itemHolder.select_icon = (LeCheckBox) convertView.findViewById(R.id.data_item_checkbox);
            itemHolder.divid_line = (TextView) convertView.findViewById(R.id.data_item_slide);
            convertView.findViewById(R.id.data_item_des).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.data_item_count)).setText("");
            // The row click toggles the selection, so the check box only shows it.
            itemHolder.select_icon.setClickable(false);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        ProviderObj obj = getItem(position);
        itemHolder.img_icon.setImageResource(obj.iconId);
        itemHolder.name_label.setText(obj.name);
        // The check state is read from selectItems on every bind, so a recycled row shows its own
        // item's state.
        itemHolder.select_icon.setChecked(selectItems.contains(obj), false);
        // The divider is hidden on the last row only: with 4 entries, only position 3 has none.
        itemHolder.divid_line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ItemHolder {
        ImageView img_icon;
        TextView name_label;
        TextView divid_line;
        LeCheckBox select_icon;
    }

    public void toggleSelection(View v, ProviderObj obj) {
        // The new state is the opposite of the item's current membership.
        boolean mSelected = !selectItems.contains(obj);
        // The tapped row's check box is set with true as the second argument, unlike the false in
        // getView, before the data changes. A view without an ItemHolder tag is skipped, and
        // notifyDataSetChanged still redraws it.
        if (v != null && v.getTag() instanceof ItemHolder) {
            ((ItemHolder) v.getTag()).select_icon.setChecked(mSelected, true);
        }
        if (mSelected) {
            selectItems.add(obj);
        } else {
            selectItems.remove(obj);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // An empty or unloaded list never counts as all selected.
        return getCount() > 0 && selectItems.containsAll(myList);
    }

    public void doSelectDeselectAllVisibleItems(boolean select) {
        selectItems.clear();
        // Checks for a null list, so selecting all before any data arrives only clears the
        // selection.
        if (select && myList != null) {
            selectItems.addAll(myList);
        }
        notifyDataSetChanged();
    }
}
