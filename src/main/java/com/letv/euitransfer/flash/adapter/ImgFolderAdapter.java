/*
 * Shows one row per picture folder and mirrors the selection in the application's image list,
 * which this adapter changes in place. Every selection change also clears the application's
 * select-all flag and calls notifyDataSetChanged, so each row redraws its check box from that
 * list.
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
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.shared.widget.LeCheckBox;

import java.util.List;

/**
 * The picture folders (the items FilesHelper.getImgCount builds: name = folder, getMSize = image
 * count). The selection is the application's image list. Once the user changes it, select-all mode
 * is left, so that getImgCount stops refilling that list with every folder.
 */
public class ImgFolderAdapter extends BaseAdapter {
    private Context mContext;
    private List<FileItem> myList;

    public ImgFolderAdapter(Context context) {
        mContext = context;
    }

    public void swapResult(List<FileItem> result) {
        myList = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first swapResult the list is null and the adapter reports no rows.
        return myList == null ? 0 : myList.size();
    }

    @Override
    public FileItem getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The icon, the hidden description and the unclickable check box are the same for every
        // row, so they are set once at inflation. Name, count, check state and divider are set on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cursor, parent, false);
            ((ImageView) convertView.findViewById(R.id.data_item_imageview)).setImageResource(R.drawable.icon_img);
            convertView.findViewById(R.id.data_item_des).setVisibility(View.GONE);
            // The row click toggles the selection, so the check box only shows it.
            convertView.findViewById(R.id.data_item_checkbox).setClickable(false);
        }
        FileItem obj = getItem(position);
        ((TextView) convertView.findViewById(R.id.data_item_name)).setText(obj.getmName());
        ((TextView) convertView.findViewById(R.id.data_item_count)).setText(String.valueOf(obj.getMSize()));
        ((LeCheckBox) convertView.findViewById(R.id.data_item_checkbox)).setChecked(getSelectionLists().contains(obj), false);
        // The divider is hidden on the last row only: with 3 folders, only position 2 has none.
        convertView.findViewById(R.id.data_item_slide).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void toggleSelection(FileItem obj) {
        List<FileItem> selectItems = getSelectionLists();
        // Toggles by membership: a selected folder is removed, any other is added.
        if (selectItems.contains(obj)) {
            selectItems.remove(obj);
        } else {
            selectItems.add(obj);
        }
        ((TransferApplication) mContext.getApplicationContext()).setSelectAll(false);
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // containsAll means every shown folder is in the list; extra items there do not matter. An
        // empty or unloaded list is never all selected.
        return getCount() > 0 && getSelectionLists().containsAll(myList);
    }

    public void doSelectDeselectAllVisibleItems(boolean select) {
        List<FileItem> selectItems = getSelectionLists();
        // The list is cleared first, so selecting all leaves exactly the shown folders and
        // deselecting leaves it empty. Either way, any other items in the image list are dropped
        // too.
        selectItems.clear();
        if (select) {
            selectItems.addAll(myList);
        }
        ((TransferApplication) mContext.getApplicationContext()).setSelectAll(false);
        notifyDataSetChanged();
    }

    private List<FileItem> getSelectionLists() {
        return ((TransferApplication) mContext.getApplicationContext()).getImgLists();
    }
}
