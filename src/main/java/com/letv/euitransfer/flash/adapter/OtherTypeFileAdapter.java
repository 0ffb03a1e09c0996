/*
 * Lists the document, archive and apk categories, each row filling in its file count on a
 * background queue. The previous task on a recycled row is preempted before a new one starts. When
 * the task finishes it hides the spinner and stores the total on the item. It shows
 * "selected/total" from the application's per-type selection lists and dims rows whose total is
 * zero.
 */
package com.letv.euitransfer.flash.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.task.ProviderExecutor;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.shared.widget.LeCheckBox;

import java.lang.ref.WeakReference;
import java.util.List;

public class OtherTypeFileAdapter extends BaseAdapter {

	private String TAG = "OtherTypeFileAdapter";
	private Context mContext;
	private List<HolderItem> itemList;
	private LayoutInflater mLayoutInflater;
	private boolean isSelect = true;

	public OtherTypeFileAdapter(Context mContext) {
		this.mContext = mContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void swapResult(List<HolderItem> result) {
		this.itemList = result;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Falls back to 0 when no list has been swapped in yet.
		int count = 0;
		try {
			count = itemList.size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public HolderItem getItem(int i) {
		HolderItem item = null;
		try {
			item = itemList.get(i);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ItemHolder viewHolder;

		View result = convertView;

		if (convertView == null) {
			result = mLayoutInflater.inflate(R.layout.data_item_view, null);
			viewHolder = new ItemHolder();

			viewHolder.select_icon = (LeCheckBox) result.findViewById(R.id.data_item_checkbox);
			viewHolder.name_label = (TextView) result.findViewById(R.id.data_item_name);
			viewHolder.count_label = (TextView) result.findViewById(R.id.data_item_count);
			viewHolder.arrow_icon = (ImageView) result.findViewById(R.id.data_item_icon);
			viewHolder.icon_view = (ImageView) result.findViewById(R.id.data_item_imageview);
			viewHolder.divid_line = (TextView) result.findViewById(R.id.data_item_slide);
			viewHolder.pb_view = (ProgressBar) result.findViewById(R.id.send_rotate_pb);

			result.setTag(viewHolder);
		} else {
			viewHolder = (ItemHolder) result.getTag();
		}
		// Only happens if a recycled view carries no holder tag; the row is then not drawn.
		if (viewHolder == null) {
			return null;
		}
		try {
			// Hides the divider under the last row only; a null divider is swallowed by the catch.
			if (position == this.getCount() - 1) {
				viewHolder.divid_line.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.divid_line.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		HolderItem item = getItem(position);
		if (item == null) {
			return null;
		}

		// A recycled row may still have a running task for its old item.
		LoadDataAsyncTask oldTask = (LoadDataAsyncTask) viewHolder.count_label.getTag();
		if (oldTask != null) {
			// Cancelling means AsyncTask skips onPostExecute for the old task, so it cannot
			// overwrite the label with another item's count.
			oldTask.preempt();
			viewHolder.count_label.setTag(null);
		}
		viewHolder.name_label.setText(item.item_name);
		viewHolder.icon_view.setImageResource(item.icon_id);

		LoadDataAsyncTask dataLoadTask = new LoadDataAsyncTask(item.item_id, viewHolder.count_label, item.item_select, item,
				viewHolder, viewHolder.pb_view);
		viewHolder.count_label.setTag(dataLoadTask);

		// position % 3 spreads work over three queues, e.g. position 4 uses "1images".
		ProviderExecutor.forAuthority(position % 3 + "images").execute(dataLoadTask);

		return result;
	}

	static class ItemHolder {
		LeCheckBox select_icon;
		TextView name_label;
		TextView count_label;
		ImageView arrow_icon;
		ImageView icon_view;
		TextView divid_line;
		ProgressBar pb_view;
	}

	private static class LoadDataAsyncTask extends AsyncTask<Integer, Void, Long> implements ProviderExecutor.Preemptable {

		private final WeakReference<TextView> mCountText;
		private final CancellationSignal mSignal;
		private int ID;
		private long select_count;
		/**
		 * The item is held strongly so its item_total can be written even after the row is
		 * recycled.
		 */
		private HolderItem item;
		private WeakReference<ItemHolder> myItemHolder;
		private WeakReference<ProgressBar> mPbView;

		public LoadDataAsyncTask(int _id, TextView v, long select_count, HolderItem item, ItemHolder myItemHolder, ProgressBar pb) {

			ID = _id;
			mCountText = new WeakReference<>(v);
			this.select_count = select_count;
			this.item = item;
			this.myItemHolder = new WeakReference<>(myItemHolder);
			this.mPbView = new WeakReference<>(pb);
			mSignal = new CancellationSignal();
		}

		@Override
		protected Long doInBackground(Integer... params) {

			long size = 0;
			if (isCancelled()) {
				return size;
			}
			try {
				if (mCountText.get() == null)
					return 0L;

				Context context = mCountText.get().getContext();
				size = FilesHelper.getFileDataCount(context, ID);
			} catch (Exception e) {
			}

			// Stays 0 when cancelled or when the file query throws.
			return size;
		}

		@Override
		protected void onPostExecute(Long result) {
			if (mCountText.get() != null) {
				TextView label = mCountText.get();
				ItemHolder itemHolder = myItemHolder.get();
				mPbView.get().setVisibility(View.GONE);
				label.setVisibility(View.VISIBLE);
				itemHolder.arrow_icon.setVisibility(View.VISIBLE);
                // Records the total on the model so other code can read it without a new query.
                if (item != null)
                    item.item_total = result;
				if (itemHolder != null) {
					// A zero total dims icon, name and label to half opacity; any positive total
					// restores full opacity.
					if (result > 0) {
						itemHolder.icon_view.setAlpha(1.0f);
						itemHolder.name_label.setAlpha(1.0f);
						label.setAlpha(1.0f);
					} else {
						itemHolder.icon_view.setAlpha(0.5f);
						itemHolder.name_label.setAlpha(0.5f);
						label.setAlpha(0.5f);
					}
				}
				// Only document, zip and apk ids get text, e.g. 2 chosen documents of 10 gives
				// "2/10"; other ids leave the label empty.
				String selectText = "";
				if (ID == Constants.MY_DOCUMENT_ID) {
					selectText = TransferApplication.getInstance().getDocumentLists().size() + "/" + result;
				} else if (ID == Constants.MY_ZIP_ID) {
					selectText = TransferApplication.getInstance().getZipLists().size() + "/" + result;
				} else if (ID == Constants.MY_APK_ID) {
					selectText = TransferApplication.getInstance().getApkLists().size() + "/" + result;
				}
				label.setText(StringUtils.formatMatchWords("/", selectText, (mCountText.get()).getContext()));
			}
		}

		@Override
		public void preempt() {

			// cancel(false) lets a running query finish but prevents onPostExecute from being
			// called.
			cancel(false);
			mSignal.cancel();
		}
	}

}
