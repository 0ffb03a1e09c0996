/*
 * Lists AppInfo entries and loads each row's label and icon off the UI thread. The selection state
 * is kept in the application's shared apps list. swapResult replaces the backing list and
 * refreshes the view. getView reuses row holders, preempts any task still tagged on a reused view,
 * and starts a new name task and icon task. Each task stores itself as its view's tag.
 * onPostExecute writes only while that tag still points to the same task, so a reused row never
 * shows a late result from its earlier item. toggleSelection and the select-all calls change the
 * application-wide list, not state private to this adapter.
 */
package com.letv.euitransfer.flash.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.AppInfo;
import com.letv.euitransfer.flash.task.ProviderExecutor;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.shared.widget.LeCheckBox;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppsAdapter extends BaseAdapter
{
    /**
     * Stays null until swapResult is first called.
     */
    private List<AppInfo> myList;
    private String TAG="appsAdapter";
    private Context mContext;
    public AppsAdapter(Context context)
    {
        mContext=context;
    }

    public void swapResult(List<AppInfo> result)
    {
        LogUtils.e(TAG,"swapresult");
        myList = result;
        notifyDataSetChanged();
    }
    public void notifyDataSetChanged()
    {
        LogUtils.e(TAG,"notify");
        super.notifyDataSetChanged();
    }
    @Override
    public int getCount()
    {
        // Before swapResult the null list throws inside the try, so the count stays 0 and the list
        // shows empty.
        int i=0;
        try{
            i=myList.size();
        }catch (Exception e){

        }
        return i;
    }

    @Override
    public AppInfo getItem(int position)
    {
        LogUtils.e(TAG,"position"+position);
        // Returns null both for a null list and for an out-of-range position, because the
        // exception is swallowed.
        AppInfo info=null;
        try
        {
            info=myList.get(position);
        }catch(Exception e)
        {
        }
        return info;
    }
    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids are not stable across swapResult.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemHolder itemHolder;
        final Context context = parent.getContext();
        // Inflates and caches child views only once per row view; reused rows take their holder
        // back from the tag.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.adapter_cursor, parent, false);
            itemHolder.img_icon = (ImageView) convertView.findViewById(R.id.data_item_imageview);
            itemHolder.name_label = (TextView) convertView.findViewById(R.id.data_item_name);
            itemHolder.des_label = (TextView) convertView.findViewById(R.id.data_item_des);
            itemHolder.count_label = (TextView) convertView.findViewById(R.id.data_item_count);
            itemHolder.select_icon = (LeCheckBox) convertView.findViewById(R.id.data_item_checkbox);
            itemHolder.divid_line = (TextView) convertView.findViewById(R.id.data_item_slide);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        final AppInfo info = getItem(position);
        // When no item exists at this position, null is returned in place of a row.
        if (info == null) {
            convertView = null;
        } else {
            // A reused row may still have tasks queued for its old item; preempting and untagging
            // them keeps their results off this row.
            AppImageAsyncTask oldTask = (AppImageAsyncTask) itemHolder.img_icon.getTag();
            if (oldTask != null) {
                oldTask.preempt();
                itemHolder.img_icon.setTag(null);
            }
            AppNameAsyncTask oldNameTask = (AppNameAsyncTask) itemHolder.name_label.getTag();
            if (oldNameTask != null) {
                oldNameTask.preempt();
                itemHolder.name_label.setTag(null);
            }

            // The match uses List.contains, so it depends on AppInfo equality.
            boolean isSelected = getSelectionLists().contains(info);
            itemHolder.des_label.setVisibility(View.GONE);
            AppNameAsyncTask nameAsyncTask = new AppNameAsyncTask(itemHolder.name_label, info);
            itemHolder.name_label.setTag(nameAsyncTask);
            // position%2 gives the key "0app" or "1app", so even and odd rows alternate between
            // two keys; for example, position 5 uses "1app".
            ProviderExecutor.forAuthority(position%2+"app").execute(nameAsyncTask);

            AppImageAsyncTask task = new AppImageAsyncTask( itemHolder.img_icon, info);
            itemHolder.img_icon.setTag(task);
            ProviderExecutor.forAuthority(position%2+"app").execute(task);

            // The checkbox only displays state here; the row itself cannot toggle it, so selection
            // changes come through toggleSelection.
            itemHolder.select_icon.setClickable(false);
            itemHolder.select_icon.setChecked(isSelected, false);
        }
        return convertView;
    }

    static class ItemHolder {
        ImageView img_icon;
        TextView name_label;
        TextView des_label;
        TextView count_label;
        TextView divid_line;
        LeCheckBox select_icon;
    }


    private static class AppImageAsyncTask
            extends AsyncTask<Void, Void,Drawable> implements ProviderExecutor.Preemptable
    {
        /**
         * The weak reference lets a reused or detached view be garbage-collected while the task
         * waits.
         */
        private WeakReference<ImageView> mIconThumb;
        private AppInfo info;

        public AppImageAsyncTask(ImageView iconView, AppInfo info)
        {
            mIconThumb = new WeakReference<ImageView>(iconView);
            this.info = info;
        }
        @Override   protected Drawable doInBackground(Void... params)
        {
            Drawable drawable = null;
            // Skips the PackageManager lookup when the task was preempted before it ran, or when
            // its view is gone.
            if (!isCancelled() && mIconThumb.get() != null)
            {
                Context context = mIconThumb.get().getContext();
                drawable = info.loadIcon(context.getPackageManager());
            }
            return drawable;
        }
        @Override
        protected void onPostExecute(Drawable result)
        {
            if (mIconThumb.get() != null)
            {
                ImageView  imageView = mIconThumb.get();

                // The tag check drops the result if the view has since been handed to a newer
                // task.
                if (imageView.getTag() == this && result != null) {
                    imageView.setTag(null);
                    imageView.setImageDrawable(result);
                }
            }
        }
        @Override
        public void preempt()
        {
            // cancel(false) does not interrupt a load that is already running. Once cancelled,
            // AsyncTask calls onCancelled in place of onPostExecute.
            cancel(false);
        }
    }
    private static class AppNameAsyncTask
            extends AsyncTask<Void, Void, String> implements ProviderExecutor.Preemptable
    {
        /**
         * Works like the icon task, but for the row's text label.
         */
        private WeakReference<TextView> mIconLabel;
        private AppInfo info;

        public AppNameAsyncTask(TextView iconLabel, AppInfo info)
        {
            mIconLabel = new WeakReference<TextView>(iconLabel);
            this.info=info;
        }
        @Override   protected String doInBackground(Void... voids)
        {
            String s = null;
            if (!isCancelled() && mIconLabel.get() != null)
            {
                Context context = mIconLabel.get().getContext();
                s = String.valueOf(info.loadLabel(context.getPackageManager()));
            }
            return s;
        }
        @Override
        protected void onPostExecute(String result)
        {
            if (mIconLabel.get() != null)
            {
                TextView textView = mIconLabel.get();
                // Same tag check as the icon task, so a stale label is never written.
                if (textView.getTag() == this && result != null)
                {
                    textView.setTag( null);
                    textView.setText(result);
                }
            }
        }
        @Override
        public void preempt()
        {
            cancel(false);
        }
    }


    /**
     * Flips whether obj is in the shared selection. If v carries an ItemHolder tag, its checkbox
     * is updated right away, before the full refresh.
     */
    public void toggleSelection(View v, AppInfo obj)
    {
        List<AppInfo> selectItems = getSelectionLists();
        boolean mSelected = !selectItems.contains(obj);
        if (v != null)
        {
            ItemHolder itemHolder = (ItemHolder) v.getTag();
            if (itemHolder != null)
            {
                itemHolder.select_icon.setChecked(mSelected,true);
            }
        }
        if (mSelected) {
            selectItems.add(obj);
        } else {
            selectItems.remove(obj);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the shared selection, then when select is true copies every item of myList into it.
     * With select false the selection ends up empty.
     */
    public void doSelectDeselectAllVisibleItems(boolean select)
    {
        List<AppInfo> selectItems = getSelectionLists();
        selectItems.clear();
        if (select) {
            selectItems.addAll(myList);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares sizes only; for example, 3 shown apps and 3 selected entries count as all selected,
     * even if the entries differ.
     */
    public boolean isSelectAll()
    {
        return myList.size() == getSelectionLists().size();
    }

    /**
     * Fetched from the application on each call, so every adapter using this context sees the same
     * list.
     */
    private List<AppInfo> getSelectionLists()
    {
        TransferApplication app = (TransferApplication) mContext.getApplicationContext();
        return app.getAppsLists();
    }
}
