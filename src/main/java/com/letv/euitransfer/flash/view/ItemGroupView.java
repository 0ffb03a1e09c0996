/*
 * Builds one row per HolderItem, binds its name, icon and checkbox, and counts each category's
 * data in the background. The constructor inflates rows through getHolderView and loadView,
 * leaving them disabled. A later notifyData call runs loadData, which starts a FiledataAsyncTask
 * on ProviderExecutor and attaches the click handler. When a task finishes it enables rows that
 * have data, stores the total and may auto-select the category. It then asks the DataRefresh
 * listener to refresh counts. Selected categories live in a list held by TransferApplication, and
 * toggling a row writes that list back.
 */
package com.letv.euitransfer.flash.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.task.ProviderExecutor;
import com.letv.euitransfer.flash.utils.AppInfoHelper;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.ContactHelper;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.shared.widget.LeCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ItemGroupView extends ISubView {
    private  String TAG="ItemGroupView";

    private Context mContext;
    private List<HolderItem> itemList;
    public ItemListener mItemListener;
    private LayoutInflater mLayoutInflater;
    public DataRefresh dataRefresh;
    /**
     * Stays true until the first notifyData pass ends. It is copied into each task, so only tasks
     * started on that first pass auto-select categories.
     */
    private boolean isSelect = true;
    /**
     * Each entry's index matches the HolderItem position in itemList.
     */
    private ArrayList<View> myViewList = new ArrayList<View>();

    /**
     * The constructor replaces this with the object returned by getCategoryDataList, so adds and
     * removes here go to that list.
     */
    private List<HolderItem> mySelectList= new ArrayList<HolderItem>();

    public interface ItemListener {
        /**
         * When can_select is false the row shows a checkbox and a click toggles selection. When it
         * is true the checkbox is hidden and only the listener is told.
         */
        void onItemClickListener(View v,int category_id,boolean can_select);
    }
    public interface DataRefresh {
        void doCountRefresh();
    }
    public void setDataRefresh(DataRefresh listener){
        dataRefresh = listener;
    }

    public void setItemListener(ItemListener listener){
        mItemListener = listener;
    }
    public  ItemGroupView(Context context,List<HolderItem> items){
        super(context);
        mContext = context;
        itemList = items;
        mLayoutInflater = LayoutInflater.from(context);
        setBackground(context.getDrawable(R.color.le_white_color));
        //get the shared category selection list
        mySelectList = TransferApplication.getInstance().getCategoryDataList();
        // Null items skip row building, because getItemCount calls size() on itemList.
        if(items != null){
            int count = getItemCount();
            for(int i = 0; i< count; i++){
              View v = getHolderView(i,null,null);
                myViewList.add(v);
                addView(v);
            }
        }
    }

    /**
     * Inflates data_item_view when there is no convertView and caches its child views in an
     * ItemHolder stored as the view's tag. A reused view gets its holder back from the tag.
     */
    public View getHolderView(int position,View convertView,ViewGroup parent){
        ItemHolder holder = null;
        if(convertView == null){
        convertView = mLayoutInflater.inflate(R.layout.data_item_view,null);
        holder = new ItemHolder();
        holder.select_icon = (LeCheckBox)convertView.findViewById(R.id.data_item_checkbox);
        holder.name_label = (TextView)convertView.findViewById(R.id.data_item_name);
        holder.count_label = (TextView)convertView.findViewById(R.id.data_item_count);
            holder.arrow_icon = (ImageView)convertView.findViewById(R.id.data_item_icon);
        holder.icon_view = (ImageView)convertView.findViewById(R.id.data_item_imageview);
        holder.divid_line = (TextView) convertView.findViewById(R.id.data_item_slide);
        convertView.setTag(holder);
        }else {
            holder = (ItemHolder)convertView.getTag();
        }
        // The checkbox is made non-clickable so taps go to the row's click listener set in
        // loadData.
        holder.select_icon.setClickable(false);
        // Only the last row hides its divider line.
        if(position == getItemCount()-1){
            holder.divid_line.setVisibility(GONE);
        }else {
            holder.divid_line.setVisibility(VISIBLE);
        }

       loadView(convertView,position);
        return convertView;
    }
    /**
     * Rebinds every stored row through loadData, which starts a new count task for each one.
     */
    public void notifyData(){
        int cnt = myViewList.size();
        for(int i = 0; i< cnt; i++){
            View v = myViewList.get(i);
            if(v == null ){
                v  = getHolderView(i,null,null);
                }

            loadData(v,i);
        }
        //auto-select only on the first load
        isSelect = false;
    }
    /**
     * Binds name, icon and checkbox state without starting a count. The row stays disabled until a
     * task reports a count above zero.
     */
    public void loadView(View contentView,int position){
        ItemHolder holder = (ItemHolder)contentView.getTag();
        final HolderItem item = itemList.get(position);
        holder.name_label.setText(item.item_name);
        if(!item.can_select){
            holder.arrow_icon.setVisibility(GONE);
            boolean isSelect = mySelectList.contains(item);
            holder.select_icon.setChecked(isSelect,false);
        }else {
            holder.select_icon.setVisibility(GONE);
        }
        if(item.icon_id != 0)
            holder.icon_view.setImageDrawable(mContext.getDrawable(item.icon_id));

        contentView.setEnabled(false);
    }
    /**
     * Does the same binding as loadView, then starts the count task and sets the click handler.
     * Calling it again on a row starts a newer task that replaces the older one.
     */
    public void loadData(View contentView, int position) {

        ItemHolder holder = (ItemHolder) contentView.getTag();
        final HolderItem item = itemList.get(position);
        holder.name_label.setText(item.item_name);
        if (!item.can_select) {
            holder.arrow_icon.setVisibility(GONE);
            boolean isSelect = mySelectList.contains(item);
            holder.select_icon.setChecked(isSelect, false);
        } else {
            holder.select_icon.setVisibility(GONE);
        }
        if (item.icon_id != 0)
            holder.icon_view.setImageDrawable(mContext.getDrawable(item.icon_id));

        contentView.setEnabled(false);
        FiledataAsyncTask asyncTask = new FiledataAsyncTask(item.item_id, holder.count_label,item.item_select,item.can_select,item, contentView, holder.icon_view, holder.name_label, dataRefresh,isSelect);
        // Tagging the count label with its task lets onPostExecute write only when the label still
        // belongs to that task.
        holder.count_label.setTag(asyncTask);
        // The executor key depends on position % 6, so rows whose positions differ by six, such as
        // 0 and 6, share the key "0loaddata".
        ProviderExecutor.forAuthority(position%6+"loaddata").execute(asyncTask);

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with a checkbox toggle their selection before the listener hears of the
                // click.
                if(!item.can_select) {
                    toggleSelection(v, item);
                }
                if (mItemListener != null) {
                    mItemListener.onItemClickListener(v,item.item_id,item.can_select);
                }
            }
        });
    }

    public  int getItemCount(){
        return itemList.size();
    }

    static class ItemHolder{
        ImageView arrow_icon;
        LeCheckBox select_icon;
        TextView name_label;
        TextView count_label;
        TextView divid_line;
        ImageView icon_view;
    }

    /**
     * Counts one category off the main thread and updates its row. It holds the views through weak
     * references, so a running task does not keep a dropped row alive.
     */
    private static class FiledataAsyncTask extends AsyncTask<Integer, Void, Integer> implements ProviderExecutor.Preemptable {
        private int ID;
        private DataRefresh dataRefresh;
        private final WeakReference<TextView> mCountText;
        private final CancellationSignal mSignal;
        private WeakReference<View> contentView;
        private WeakReference<ImageView> iconView;
        private WeakReference<TextView> nameLabel;
        private boolean showSelect;
        private long select_count;
        private HolderItem item;
        private boolean isSelect;

        public FiledataAsyncTask(int id, TextView countText,long select_count,boolean showSelect,HolderItem itemBean,View contentView, ImageView iconView, TextView nameLabel, DataRefresh listener,boolean isSelect) {
            ID = id;
            dataRefresh = listener;
            mCountText = new WeakReference<TextView>(countText);
            mSignal = new CancellationSignal();
            item = itemBean;
            this.select_count = select_count;
            this.showSelect = showSelect;
            this.contentView = new WeakReference<View>(contentView);
            this.iconView = new WeakReference<ImageView>(iconView);
            this.nameLabel = new WeakReference<TextView>(nameLabel);
            this.isSelect = isSelect;
        }

        /**
         * Marks the task cancelled without interrupting it and cancels mSignal. doInBackground
         * checks cancellation only once, before it starts counting.
         */
        public void preempt() {
            cancel(false);
            mSignal.cancel();
        }

        /**
         * Returns 0 when the task is cancelled, the count label has been collected or anything
         * throws. A count outside the int range makes Integer.valueOf throw NumberFormatException,
         * which the catch turns into 0.
         */
        protected Integer doInBackground(Integer... params) {
            if (isCancelled()) {
                return 0;
            }
            try {
                if(mCountText.get() == null)
                    return 0;
                Context context = mCountText.get().getContext();
                long size = getDataSize(context,ID);
                return Integer.valueOf("" + size);
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * The branches are tested in order, so MY_PROVIDER_ID (fixed at 6) and MY_IMG_ID win over
         * the range check for ids 6 and 7. Ids below 4 are counted by ContactHelper, and any id
         * matching no branch gets the user app size.
         */
        private int getDataSize(Context context,int id){
            long size;
            if(id < 4){
                size = ContactHelper.getDataCount(context,id);
            }
            else  if(id == Constants.MY_PROVIDER_ID){
                size = 6;
            }
            else if(id == Constants.MY_IMG_ID){
                size = FilesHelper.getImgCount(context,id);
            }
            else if(id > 5 && id < 8){
                size = FilesHelper.getFileDataCount(context,id);
            }
            else{
                size = AppInfoHelper.getUserAppInfoSize(context);
            }
            return Integer.valueOf("" + size);
        }
        @Override
        protected void onPostExecute(Integer result) {
            if (mCountText.get() == null)
                return;

            final TextView view = mCountText.get();
            final ImageView icon = iconView.get();
            final TextView name = nameLabel.get();
            if(item != null){
                item.item_total = result.intValue();
            }
            if(contentView.get() != null) {
                View content = contentView.get();
                // Only a positive count enables the row and sets its label, icon and name to full
                // opacity, so empty categories stay disabled.
                if(result.intValue() > 0) {
                    // On the first load, categories with an id below 4 and data are auto-selected.
                    // The contains check keeps repeated tasks from adding the same item twice.
                    if(item.item_id < 4 && isSelect){
                        ItemHolder holder = (ItemHolder)content.getTag();
                        List<HolderItem> dataBeans = TransferApplication.getInstance().getCategoryDataList();
                        if(!dataBeans.contains(item)) {
                            TransferApplication.getInstance().getCategoryDataList().add(item);
                        }
                        if(holder != null)
                            holder.select_icon.setChecked(true,false);
                    }
                    if(content != null)
                        content.setEnabled(true);
                    if(view != null)
                        view.setAlpha(1.0f);
                    if(icon != null)
                        icon.setAlpha(1.0f);
                    if(name != null)
                        name.setAlpha(1.0f);
                }
            }
                // If loadData has since run on this row, the tag points to the newer task and this
                // older result is dropped. The tag is then cleared.
                if (view.getTag() == this && result != null) {
                    view.setTag(null);
                    // Shows "selected/total" with the selected part colored by formatMatchWords,
                    // for example 3 of 10 gives "3/10" with "3" colored. The selected count comes
                    // from the FilesHelper list for the id, using getImagesCount for images. If
                    // there is no list it falls back to item_select.
                    if (showSelect) {

                        List<FileItem> itemList = FilesHelper.getFileItemListByID(ID);
                        String selectText;
                        if (itemList != null) {
                            if (ID == Constants.MY_IMG_ID) {
                                selectText = FilesHelper.getImagesCount(itemList) + "/" + result;
                            } else {
                                selectText = itemList.size() + "/" + result;
                            }
                        } else {
                            selectText = item.item_select + "/" + result;
                        }
                        view.setText(StringUtils.formatMatchWords("/",selectText,mCountText.get().getContext()));
                    } else
                        view.setText("" + result);
                }
            // The listener is called after every finished task, even when the row's views have
            // been collected.
            if(dataRefresh != null){
                dataRefresh.doCountRefresh();
            }
            }
    }


    /**
     * Flips the item's membership in the shared list and updates the checkbox if the row has a
     * holder. It then hands the list back to TransferApplication.
     */
    public void toggleSelection(View v, HolderItem obj){
        boolean mSelected;
        if(!mySelectList.contains(obj)) {
            mSelected = true;
        }else {
            mSelected = false;
        }
        if (mSelected)
            mySelectList.add(obj);
        else
            mySelectList.remove(obj);
        if(v != null){
            ItemHolder holder = (ItemHolder)v.getTag();
            if(holder != null){
                holder.select_icon.setChecked(mySelectList.contains(obj),true);
            }
        }
            TransferApplication.getInstance().setCategoryDataList(mySelectList);
        }
    /**
     * Writes the current selection list back to TransferApplication without changing it.
     */
    public void saveSelectList(){
        TransferApplication.getInstance().setCategoryDataList(mySelectList);
    }
}
