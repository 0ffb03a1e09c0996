/*
 * Backs a list of transfer data categories with one row per HolderItem. Each bind starts a
 * background count for the row, and the count label's tag holds the newest task so only that task
 * writes the result. Rows whose item has can_select false show a checkbox tied to the
 * application-wide category list, which toggleSelection edits in place. Rows with can_select true
 * show an arrow. Count tasks are spread over six named executor queues by row position.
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
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.task.ProviderExecutor;
import com.letv.euitransfer.flash.utils.AppInfoHelper;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.ContactHelper;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.shared.widget.LeCheckBox;

import java.lang.ref.WeakReference;
import java.util.List;

public class HolderItemAdapter extends BaseAdapter {

	/**
	 * Set only through swapResult; it may be null before the first swap.
	 */
	private List<HolderItem> itemList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public HolderItemAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	public void swapResult(List<HolderItem> result) {
		this.itemList = result;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (itemList != null) ? itemList.size() : 0;
	}

	@Override
	public HolderItem getItem(int position) {
		HolderItem item = null;
		try {
			item = itemList.get(position);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is swapped.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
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

			result.setTag(viewHolder);
		} else {
			viewHolder = (ItemHolder) result.getTag();
		}

		// Unlike getItem, this throws if the position is outside the current list.
		HolderItem item = itemList.get(position);
		viewHolder.name_label.setText(item.item_name);

		if (!item.can_select) {
			viewHolder.arrow_icon.setVisibility(View.GONE);
			viewHolder.select_icon.setVisibility(View.VISIBLE);
			List<HolderItem> list = getCategoryList();
			// Selection is membership in the shared category list, so a row stays checked across
			// rebinds and adapter instances until toggleSelection removes it.
			boolean select = list.contains(item);
			viewHolder.select_icon.setChecked(select, false);
		} else {
			viewHolder.select_icon.setVisibility(View.GONE);
			viewHolder.arrow_icon.setVisibility(View.VISIBLE);
		}

		// When icon_id is 0 the image view keeps whatever drawable a recycled row already had.
		if (item.icon_id != 0)
			viewHolder.icon_view.setImageDrawable(mContext.getDrawable(item.icon_id));

        // spread the count loading over several executor queues
        FiledataAsyncTask task = new FiledataAsyncTask(item.item_id, viewHolder.count_label, item.item_select, item.can_select);
        // The label's tag marks the newest task for this label, and onPostExecute compares against
        // it so a recycled row ignores stale results.
        viewHolder.count_label.setTag(task);
        // position % 6 picks one of six queue names, e.g. position 7 goes to "1loaddata".
        ProviderExecutor.forAuthority(position % 6 + "loaddata").execute(task);

		return result;
	}

	static class ItemHolder {
		LeCheckBox select_icon;
		TextView name_label;
		TextView count_label;
		ImageView arrow_icon;
		ImageView icon_view;
		TextView divid_line;
	}

	private static class FiledataAsyncTask extends AsyncTask<Integer, Void, Integer> implements ProviderExecutor.Preemptable {

		/**
		 * Weak so a finished or recycled row is not kept reachable by a pending task; a cleared
		 * reference makes both background and post steps do nothing.
		 */
		private final WeakReference<TextView> mCountText;
		private final CancellationSignal mSignal;
		private int ID;
		private long select_count;
		private boolean showSelect;

		public FiledataAsyncTask(int _id, TextView v, long select_count, boolean showSelect) {
			ID = _id;
			mCountText = new WeakReference<TextView>(v);
			mSignal = new CancellationSignal();
			this.select_count = select_count;
			this.showSelect = showSelect;
		}

		@Override
		public void preempt() {

			cancel(false);
			mSignal.cancel();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			if (isCancelled()) {
				// A preempted task reports 0 without querying.
				return 0;
			}

			try {
				if (mCountText.get() == null)
					return 0;
				
				Context context = mCountText.get().getContext();
                return getDataSize(context, ID);
			} catch (Exception e) {
			}
			// Reached when the query throws, including when the long count does not fit in an int.
			return 0;
		}

		private int getDataSize(Context context, int id) {
			long size = 0;
			// Ids below 4 go to the contact helper, MY_PROVIDER_ID reports a fixed 6, ids 5 to 7
			// go to the file helper, and anything else counts user apps.
			if (id < 4)
				size = ContactHelper.getDataCount(context, id);
			else if (id == Constants.MY_PROVIDER_ID)
				size = 6;
			else if (id > 4 && id < 8)
				size = FilesHelper.getFileDataCount(context, id);
			else
				size = AppInfoHelper.getUserAppInfoSize(context);

			// Converts through a string, so a count above Integer.MAX_VALUE throws
			// NumberFormatException, which doInBackground turns into 0.
			return Integer.valueOf(size + "");
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCountText.get() != null) {
				TextView label = mCountText.get();
				// Skips the update when the label has since been given a newer task.
				if (label.getTag() == this) {
					if (result != null) {
						// Clearing the tag means a later task for the same label is needed before
						// any further write.
						label.setTag(null);
						if (showSelect) {
							// With showSelect (can_select) the label reads total/selected, e.g. 12
							// found and 3 selected gives "12/3".
							label.setText(result + "/" + select_count);
						} else {
							label.setText(result + "");
						}
					}
				}
			}
		}
	}

	public void toggleSelection(View v, HolderItem obj) {
		List<HolderItem> selectItems = getCategoryList();
		// New state is the inverse of current membership, so calling twice restores the original
		// selection.
		boolean mSelected = !selectItems.contains(obj);

		if (mSelected)
			selectItems.add(obj);
		else
			selectItems.remove(obj);

		if (v != null) {
			// v must be a row built by getView, whose tag is its ItemHolder; otherwise only the
			// list changes.
			ItemHolder itemHolder = (ItemHolder) v.getTag();
			if (itemHolder != null) {
				itemHolder.select_icon.setChecked(selectItems.contains(obj), true);
			}
		}
	}

	private List<HolderItem> getCategoryList() {

		// Returns the application's own list, so additions and removals here are seen by every
		// reader of it.
		TransferApplication app = TransferApplication.getInstance();
		return app.getCategoryDataList();
	}

}
