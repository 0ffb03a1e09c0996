/*
 * Lists FileItems of one category, chosen by id, with thumbnails loaded in the background. The
 * selection is held in TransferApplication's list for that category. id picks the default icon,
 * the thumbnail loader and the selection list, so setID should come before rows are bound. getView
 * shows a thumbnail from the memory cache, or the default icon, and then always starts a
 * CursorImageAsyncTask. For videos the task uses a JPEG disk cache under cacheDir and fills the
 * memory cache; other categories get their icons from IconHelper. As in the apps list, a task
 * writes to its view only while it is still that view's tag.
 */
package com.letv.euitransfer.flash.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.letv.euitransfer.flash.cache.ThumbnailCache;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.task.ProviderExecutor;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.IconHelper;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.shared.widget.LeCheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class CursorAdapter extends BaseAdapter {
    /**
     * Fixed directory on external storage; saveCacheImage creates it on first write.
     */
    private String cacheDir = "/sdcard/.CacheOfEUI/image/";
    private List<FileItem> myItemList;
    private Context mContext;
    /**
     * Category id; stays 0 until setID is called.
     */
    private int id;

    public CursorAdapter(Context context) {
        mContext = context;
    }

    public void setID(int id) {
        this.id = id;
    }

    public void swapResult(List<FileItem> result) {
        myItemList = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        LogUtils.e("appAdapter","getCount");
        int i = 0;
        try {
            i = myItemList.size();
        } catch (Exception e) {
        }
        return i;
    }

    @Override
    public FileItem getItem(int position) {
        FileItem item = null;
        try {
            item = myItemList.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // The same size, 40, is also used in the memory-cache key and passed to the task.
        ThumbnailCache thumbs = TransferApplication.getThumbnailCache(context, 40);
        ItemHolder itemHolder;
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
            // The default icon is set when a row is inflated, and again on a bind that misses the
            // memory cache, until the task replaces it.
            try{
                // Exceptions from IconHelper are swallowed, leaving the inflated layout's image.
                itemHolder.img_icon.setImageDrawable(IconHelper.getDefaultDrawable(context, id));
            }catch (Exception e){
            }

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Without a list, null is returned in place of a row.
        if (myItemList == null) {
            convertView = null;
        } else {
            CursorImageAsyncTask oldTask = (CursorImageAsyncTask) itemHolder.img_icon.getTag();
            if (oldTask != null) {
                oldTask.preempt();
                itemHolder.img_icon.setTag(null);
            }
            final FileItem obj = getFileItemObject(position);
            // The memory-cache key is the path with the size appended as text; for example,
            // "/m/a.mp4" becomes "/m/a.mp440", the same key the video task stores under.
            Drawable cacheDrawable = thumbs.get(obj.getFullPath() + 40);
            if (cacheDrawable != null) {
                itemHolder.img_icon.setImageDrawable(cacheDrawable);
            } else {
                try {
                    itemHolder.img_icon.setImageDrawable(IconHelper.getDefaultDrawable(context, id));
                } catch (Exception e) {
                }
            }
            boolean isSelected = getSelectionLists().contains(obj);
            itemHolder.name_label.setText(obj.getmName() + "");
            itemHolder.des_label.setVisibility(View.GONE);
            itemHolder.count_label.setText("");
            // The disk cache file name is the sum of the item's id and date.
            String key = obj.getId() + obj.getDate() + "";
            // The task still starts on a memory-cache hit, so a cached thumbnail may be set again
            // when the task finishes.
            CursorImageAsyncTask task = new CursorImageAsyncTask(id, itemHolder.img_icon, obj.getFullPath(), 40, key, cacheDir, obj);
            itemHolder.img_icon.setTag(task);
            // position % 3 spreads rows over the keys "0images", "1images" and "2images"; for
            // example, position 7 uses "1images".
            ProviderExecutor.forAuthority(position % 3 + "images").execute(task);
            itemHolder.select_icon.setClickable(true);
            itemHolder.select_icon.setChecked(isSelected, true);
            // A new listener is set on every bind and captures this bind's obj, so a reused row
            // toggles its current item.
            itemHolder.select_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(view, obj);
                }
            });
            // The divider is hidden on the last row only and shown again when a view is reused for
            // another position.
            if (position == getCount() - 1) {
                itemHolder.divid_line.setVisibility(View.GONE);
            } else {
                itemHolder.divid_line.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }


    public FileItem getFileItemObject(int position) {
        return getItem(position);
    }

    static class ItemHolder {
        ImageView img_icon;
        TextView name_label;
        TextView des_label;
        TextView count_label;
        TextView divid_line;
        LeCheckBox select_icon;
    }

    private static class CursorImageAsyncTask
            extends AsyncTask<String, Void, Drawable> implements ProviderExecutor.Preemptable {
        private int id, size;
        private WeakReference<ImageView> mIconThumb;
        private String path, key, cacheDir;
        private FileItem obj;

        @Override
        public void preempt() {
            cancel(false);
        }

        public CursorImageAsyncTask(int id, ImageView iconView, String path, int size, String key, String cacheDir, FileItem obj) {
            this.id = id;
            mIconThumb = new WeakReference<ImageView>(iconView);
            this.path = path;
            this.size = size;
            this.key = key;
            this.cacheDir = cacheDir;
            this.obj = obj;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable drawable = null;
            // A task preempted before it starts, or whose view was collected, returns null, which
            // onPostExecute ignores.
            if (isCancelled() || mIconThumb.get() == null)
                return drawable;
            else {
                Context context = mIconThumb.get().getContext();
                // 7: videos, 25: apks, 23: documents, 24: zip
                if (id == Constants.MY_VIDEO_ID) {
                    // A disk hit returns without filling the memory cache. Only a fresh extraction
                    // is added to both caches.
                    Bitmap bm = getCacheImage(key);
                    if (bm != null) {
                        drawable = new BitmapDrawable(context.getResources(), bm);
                    } else {
                        bm = IconHelper.getVideoDrawable(context, path);
                        if (bm != null)
                            drawable = new BitmapDrawable(context.getResources(), bm);
                        if (drawable != null) {
                            TransferApplication.getThumbnailCache(context, size).put(path + size, drawable);
                            saveCacheImage(key, bm);
                        }
                    }
                } else if (id == Constants.MY_APK_ID) {
                    // For any id other than the video, apk, document and zip ids the drawable
                    // stays null, so the row keeps its default icon.
                    drawable = IconHelper.getAppDrawable(context,obj);
                } else if (id == Constants.MY_DOCUMENT_ID || id == Constants.MY_ZIP_ID) {
                    drawable = IconHelper.getFilesDrawable(context, id, obj.getFullPath());
                }
                return drawable;
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (mIconThumb.get() != null) {
                ImageView imgView = mIconThumb.get();
                if (imgView.getTag() == this && result != null) {
                    imgView.setTag(null);
                    imgView.setImageDrawable(result);
                }
            }
        }

        /**
         * Writes the bitmap as a JPEG at quality 60 under cacheDir/key. Write errors are
         * swallowed, so a failed save only means the next load extracts the frame again.
         */
        private void saveCacheImage(String key, Bitmap image) {

            //判断是否存在目录
            File imageFile = new File(cacheDir);
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
            //如果图片已经存在, 还要覆盖它, 所以不用判断是否存在
            File file = new File(imageFile, key);
            try (OutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
            } catch (Exception e) {
            }

        }

        /**
         * BitmapFactory.decodeFile returns null for an unreadable file; the caller then falls back
         * to extracting the frame again.
         */
        private Bitmap getCacheImage(String key) {
            String filePath = cacheDir + key;
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                return BitmapFactory.decodeFile(filePath);
            } else return null;
        }
    }

    /**
     * Flips obj's membership in this category's list. The checkbox is updated directly only if v's
     * tag is an ItemHolder.
     */
    public void toggleSelection(View v, FileItem obj) {
        List<FileItem> selectItems = getSelectionLists();
        boolean mSelected = !selectItems.contains(obj);
        if (v != null) {
            ItemHolder itemHolder = (ItemHolder) v.getTag();
            if (itemHolder != null) {
                itemHolder.select_icon.setChecked(mSelected, true);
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
     * Rebuilds the category list from every non-null item of this adapter, or leaves it empty when
     * select is false.
     */
    public void doSelectDeselectAllVisibleItems(boolean select) {
        List<FileItem> selectItems = getSelectionLists();
        selectItems.clear();
        if (select) {
            for (int i = 0; i < getCount(); i++) {
                FileItem obj = getFileItemObject(i);
                if (obj != null) {
                    selectItems.add(obj);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        // Compares counts only, not contents.
        return getSelectionLists().size() == getCount();
    }

    // 6: audios, 7: videos, 23: documents, 24: zip, otherwise apks
    private List<FileItem> getSelectionLists() {
        // Any id that matches none of the audio, video, document or zip constants uses the apk
        // list.
        TransferApplication app = (TransferApplication) mContext.getApplicationContext();
        return id == Constants.MY_AUDIO_ID ? app.getAudioLists() : id == Constants.MY_VIDEO_ID ? app.getVideoLists() : id == Constants.MY_DOCUMENT_ID ? app
                .getDocumentLists() : id == Constants.MY_ZIP_ID ? app.getZipLists() : app.getApkLists();
    }
}
