/*
 * Drives a RecyclerView of SendItem categories on the send-preparation screen. Each bind preempts
 * the row's old count task and starts a new one on one of three named queues. The task writes
 * count and choose_count back onto the SendItem, dims empty rows and makes only non-empty rows
 * clickable. Items with id below 4 use a checkbox backed by the application's restoreList, and
 * other items show "chosen/total" with an arrow. Row clicks and each finished count are reported
 * through OnItemClickListener.
 */
package com.letv.euitransfer.flash.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.SendItem;
import com.letv.euitransfer.flash.task.ProviderExecutor;
import com.letv.euitransfer.flash.utils.AppInfoHelper;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.ContactHelper;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.shared.widget.LeCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PrepareAdapter extends RecyclerView.Adapter<PrepareAdapter.PrepareHolder> {

	private OnItemClickListener onItemClickListener;

	private ArrayList<SendItem> sendItems = new ArrayList<>();
    private Context context;
    /**
     * Copied into each task at bind time; while true, a bound non-empty item with id below 4 is
     * added to restoreList automatically.
     */
    private boolean isFirstLoad = true;

	public PrepareAdapter() {
	}

    public PrepareAdapter(Context context) {
        this.context = context;
    }

    public void setIsFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }

	public void setSendItems(ArrayList<SendItem> sendItems) {
		// Replaces the list without any change notification, so rows update only after a notify
		// call.
		this.sendItems = sendItems;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public PrepareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send, parent, false);
		PrepareHolder holder = new PrepareHolder(view);
		// Taps land on the root, whose listener forwards them through OnItemClickListener.
		holder.checkBox.setClickable(false);
		return holder;
	}

	@Override
	public void onBindViewHolder(final PrepareHolder holder, int position) {
		SendItem sendItem = sendItems.get(position);
		// Starts unclickable; the count task makes it clickable only once it finds at least one
		// entry.
		holder.root.setClickable(false);
		holder.type.setText(sendItem.name);
		holder.icon.setImageResource(sendItem.iconId);

		// Ids below 4 are selected directly with the checkbox; the rest open further choices via
		// the arrow.
		if (sendItem.id < 4) {
			holder.arrow_icon.setVisibility(View.INVISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
			boolean select = TransferApplication.getInstance().restoreList.contains(sendItem);
			if (select) {
				holder.checkBox.setChecked(true);
			} else {
                holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.arrow_icon.setVisibility(View.VISIBLE);
		}
        FileDataAsyncTask oldTask = (FileDataAsyncTask) holder.percent.getTag();
        if (oldTask != null) {
            // The cancelled task will not run onPostExecute, so it cannot update this holder with
            // stale data.
            oldTask.preempt();
        }
        FileDataAsyncTask task = new FileDataAsyncTask(sendItem, holder.percent, onItemClickListener, holder, isFirstLoad);
        holder.percent.setTag(task);
        // Queue name is position % 3 plus "loaddata", e.g. position 5 uses "2loaddata".
        ProviderExecutor.forAuthority(position % 3 + "loaddata").execute(task);
	}

	public void setViewGray(PrepareHolder holder, int count) {
		// An empty category is disabled and shown at half opacity.
		if (count == 0) {
			holder.root.setEnabled(false);
			holder.root.setAlpha(0.5f);
		} else {
			holder.root.setEnabled(true);
			holder.root.setAlpha(1.0f);
		}
	}

	/**
	 * Returns 0 for null or non-numeric input, e.g. "12" gives 12 and "abc" gives 0.
	 */
	public static int stringToInteger(String str_num) {
		int num = 0;
		try {
			num = Integer.valueOf(str_num);
		} catch (Exception e) {
		}
		return num;
	}

	public boolean restoreIsChecked(SendItem sendItem) {
		return TransferApplication.getInstance().restoreList.contains(sendItem);
	}

	/**
	 * Flips membership in the shared restoreList and rebinds the row, which redraws the checkbox
	 * and starts a fresh count task.
	 */
	public void toggleSelection(SendItem sendItem, int position) {

		TransferApplication app = TransferApplication.getInstance();

		if (app.restoreList.contains(sendItem)) {
			app.restoreList.remove(sendItem);
		} else {
			app.restoreList.add(sendItem);
		}
		notifyItemChanged(position);
	}

	/**
	 * Returns the index of the first item with this id, or 0 when none matches, which cannot be
	 * told apart from the first row.
	 */
	public int getPositionById(int id) {

		for (SendItem si : sendItems) {
			if (si.id == id) {
				return sendItems.indexOf(si);
			}
		}
		return 0;
	}

	@Override
	public int getItemCount() {
		return sendItems.size();
	}

    public class PrepareHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView type;
        TextView percent;
        ImageView arrow_icon;
        LeCheckBox checkBox;
        RelativeLayout root;

        public PrepareHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.send_type_ic);
            type = (TextView) itemView.findViewById(R.id.send_type_name);
            percent = (TextView) itemView.findViewById(R.id.send_percent);
            arrow_icon = (ImageView) itemView.findViewById(R.id.data_item_icon);
            checkBox = (LeCheckBox) itemView.findViewById(R.id.data_item_checkbox);
            root = (RelativeLayout) itemView.findViewById(R.id.prepare_root);
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may be RecyclerView.NO_POSITION (-1) if the holder is not bound;
            // it is passed on unchecked.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Throws for a position outside the list.
     */
    public SendItem getItem(int position) {
        return sendItems.get(position);
    }

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
		/**
		 * Called after every finished count so the host can react to updated totals.
		 */
		void onRefreshLength();
	}

	private static class FileDataAsyncTask extends AsyncTask<Integer, Void, Integer> implements ProviderExecutor.Preemptable {
		private WeakReference<TextView> mCountText;
		private WeakReference<SendItem> mSendItem;
		private CancellationSignal mSignal;
		private OnItemClickListener onItemClickListener;
		/**
		 * Held strongly, unlike the label and item, and not checked against the label's tag, so
		 * only preemption keeps a recycled holder from stale writes.
		 */
		private PrepareHolder prepareHolder;
		private boolean isFirst = true;

		public FileDataAsyncTask(SendItem sendItem, TextView v, OnItemClickListener onItemClickListener, PrepareHolder holder, boolean isFirst) {
			mCountText = new WeakReference<>(v);
			mSendItem = new WeakReference<>(sendItem);
			mSignal = new CancellationSignal();
			this.onItemClickListener = onItemClickListener;
			prepareHolder = holder;
			this.isFirst = isFirst;
		}

		@Override
		public void preempt() {
			cancel(false);
			mSignal.cancel();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int size;
			if (isCancelled()) {
				size = 0;
			} else {
				try {
					if (mCountText.get() == null) {
						size = 0;
					} else {
						Context context = mCountText.get().getContext();
						// A collected SendItem makes this throw, which the catch turns into 0.
						size = getDataCount(context, mSendItem.get().id);
					}
				} catch (Exception e) {
					size = 0;
				}
			}
			return size;
		}

		private int getDataCount(Context context, int id) {
			long size;
			// Ids below 4 use the contact helper, MY_IMG_ID the image count, ids 6 and 7 the file
			// count, MY_FILE_ID the sum of documents, zips and apks, and anything else the user
			// app count.
			if (id < 4) {
				size = ContactHelper.getDataCount(context, id);
			} else if (id == Constants.MY_IMG_ID) {
				size = FilesHelper.getImgCount(context, id);
			} else if (id > 5 && id < 8) {
				size = FilesHelper.getFileDataCount(context, id);
			} else if (id == Constants.MY_FILE_ID) {
				// documents, archives and apk files together
				size = FilesHelper.getFileDataCount(context, Constants.MY_DOCUMENT_ID) + FilesHelper.getFileDataCount(context, Constants.MY_ZIP_ID) + FilesHelper.getFileDataCount(context, Constants.MY_APK_ID);
			} else {
				size = AppInfoHelper.getUserAppInfoSize(context);
			}
			// A total above Integer.MAX_VALUE throws here and becomes 0 in doInBackground.
			return Integer.valueOf("" + size);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCountText.get() != null) {
				if (result > 0 && prepareHolder != null) {
					prepareHolder.root.setClickable(true);
				}
				SendItem sendItem = mSendItem.get();
				if (sendItem != null) {
					// Stored as a string so the model keeps the latest total after the row is
					// recycled.
					sendItem.count = result + "";
				}
				if (result > 0) {
					if (prepareHolder != null) {
						prepareHolder.icon.setAlpha(1.0f);
						prepareHolder.percent.setAlpha(1.0f);
						prepareHolder.type.setAlpha(1.0f);
					}
				} else {
					if (prepareHolder != null) {
						prepareHolder.icon.setAlpha(0.5f);
						prepareHolder.percent.setAlpha(0.5f);
						prepareHolder.type.setAlpha(0.5f);
					}
				}

				TextView textView = mCountText.get();
				if (sendItem != null) {
					// The selected count comes from the application's per-type lists, keyed by the
					// item's type string.
					long selectedCount = getSelectedCountByType(mCountText.get().getContext(), sendItem.type);
					sendItem.choose_count = String.valueOf(selectedCount);
					if (sendItem.id < 4) {
						textView.setText(result + "");
						// Auto-selection happens only on first load and only for non-empty
						// categories, so later binds keep the user's own choice.
						if (prepareHolder.checkBox != null && result > 0) {
							if (isFirst) {
								addToRestoreList(sendItem);
								prepareHolder.checkBox.setChecked(TransferApplication.getInstance().restoreList.contains(sendItem));
							}
						}
					} else {
						if (sendItem.id == Constants.MY_FILE_ID) {
							String selectText = sendItem.choose_count + "/" + result;
							// Both branches format chosen/total, e.g. 3 chosen of 40 gives "3/40".
							textView.setText(StringUtils.formatMatchWords("/", selectText, (mCountText.get()).getContext()));
						} else {
							String selectText = sendItem.choose_count + "/" + result;
							textView.setText(StringUtils.formatMatchWords("/", selectText, (mCountText.get()).getContext()));
						}
					}
				}
				if (onItemClickListener != null) {
					onItemClickListener.onRefreshLength();
				}
				super.onPostExecute(result);
			}
		}

		public void addToRestoreList(SendItem sendItem) {
			TransferApplication app = TransferApplication.getInstance();
			// The contains check keeps repeated binds from adding the same item twice.
			if (!app.restoreList.contains(sendItem)) {
				app.restoreList.add(sendItem);
			}
		}

		public long getSelectedCountByType(Context context, String type) {
			// Assumes the application context is a TransferApplication.
			TransferApplication application = (TransferApplication) context.getApplicationContext();
			long count = 0;
			// Pictures are counted through FilesHelper over the image lists; the other types use
			// list sizes, "file" sums three lists, and an unknown type gives 0.
			if (type.equals("picture")) {
				count = FilesHelper.getImagesCount(application.getImgLists());
			} else if (type.equals("music")) {
				count = application.getAudioLists().size();
			} else if (type.equals("video")) {
				count = application.getVideoLists().size();
			} else if (type.equals("apk")) {
				count = application.getAppsLists().size();
			} else if (type.equals("file")) {
				count = application.getDocumentLists().size() + application.getZipLists().size() + application.getApkLists().size();
			}
			return count;
		}
	}
}
