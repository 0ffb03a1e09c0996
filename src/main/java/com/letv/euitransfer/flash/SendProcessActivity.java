/*
 * Shows the progress and outcome of sending the selected data to another device. onCreate builds
 * the views, starts a TcpClient thread that is given myHandler, and then builds the per-category
 * list. The client reports back through messages on myHandler, which update the progress bar, the
 * speed and remaining-time labels, and the per-category states and sizes. The same messages switch
 * the screen to its success, failure or reconnect panel. currentTotal accumulates the amounts
 * reported so far and feeds the progress, failure and adapter updates; the status field decides
 * whether back opens the cancel dialog or closes the screen.
 */
package com.letv.euitransfer.flash;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.euitransfer.MainActivity;
import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.LeBSheet.ConcelDialog;
import com.letv.euitransfer.flash.adapter.DataSendAdapter;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.model.StatusModel;
import com.letv.euitransfer.flash.tcp.TcpClient;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.euitransfer.receive.ScreenOnActivity;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.record.DeviceInfoHelper;
import com.letv.tracker2.enums.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendProcessActivity extends ScreenOnActivity {
	private static final String TAG = SendProcessActivity.class
			.getSimpleName();
	private LinearLayout send_fail_mc;
	private LinearLayout send_success_mc;
	private LinearLayout send_connect_mc;
	private TextView send_success_des;
	private TextView send_fail_label;
	private TextView send_fail_percent;
	private TextView send_connect_label;
	private TextView send_connect_reset;
	private ListView myListView;
	ProgressBar myProgressBar;
	private Button cancel;
	private Button commit;
	private TextView process_label;
	/**
	 * Set in initViews before the client thread starts, so the speed and the elapsed time shown on
	 * success include connecting.
	 */
	private long start_time = 0L;
	private TextView speed_label;
	private TextView time_label;
	/**
	 * Starts at 3, the same value SOCKET_CONNECTING sets; every outcome message overwrites it, and
	 * onKeyDown and onBackPressed treat 3 differently from any other value.
	 */
	private int status = 3;
	private ConcelDialog myDialog;
	private TcpClient tcpClient;
	/**
	 * Set only in dosuccess; the commit button reads it to decide between returning to
	 * MainActivity and simply finishing.
	 */
	private boolean isSuccess;
	private DataSendAdapter mAdapter;
	// 为了记录当前进行了多少数据的传输
	private long currentTotal;
	private DeviceInfoHelper helper = null;
	private final static int ISLANDING = 2;

	/**
	 * Holds the latest status per item type from message 4; the whole map is passed to the adapter
	 * on each update.
	 */
	private HashMap<Integer, Integer> statusMap = new HashMap<Integer, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_data);
		actionBar.setDisplayHomeAsUpEnabled(false);
		initViews();
		// The client gets myHandler, a Handler built on the main thread, so its reports are
		// handled there and may touch the views.
		tcpClient = new TcpClient(this, myHandler);
		tcpClient.getThread().start();
		// The adapter is created after the client thread has started. Its messages are handled on
		// this thread only after onCreate returns, so mAdapter is set by then.
		initHolderItems();
		
	}

	private void initViews() {
		actionBar.setTitle(getString(R.string.send_data_title));
		myListView = (ListView) this.findViewById(R.id.listview);
		send_fail_mc = (LinearLayout) this.findViewById(R.id.send_fail_mc);
		send_success_mc = (LinearLayout) this
				.findViewById(R.id.send_success_mc);
		send_success_des = (TextView) this
				.findViewById(R.id.send_success_des);
		send_fail_label = (TextView) this.findViewById(R.id.send_fail_label);
		send_fail_percent = (TextView) this
				.findViewById(R.id.send_fail_percent);

		send_connect_mc = (LinearLayout) this
				.findViewById(R.id.send_connect_mc);
		send_connect_label = (TextView) this
				.findViewById(R.id.send_connect_label);
		send_connect_reset = (TextView) this
				.findViewById(R.id.send_connect_reset);
		myProgressBar = (ProgressBar) this.findViewById(R.id.send_processbar);
		process_label = (TextView) this
				.findViewById(R.id.send_process_label);
		cancel = (Button) this.findViewById(R.id.btn_concel);

		commit = (Button) this.findViewById(R.id.btn_commit);
		speed_label = (TextView) this.findViewById(R.id.send_speed);
		time_label = (TextView) this.findViewById(R.id.send_time);
		start_time = System.currentTimeMillis();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSuccess) {
					Intent intent = new Intent(SendProcessActivity.this, MainActivity.class);
					// CLEAR_TOP finishes the activities stacked above an existing MainActivity
					// instead of adding another on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				SendProcessActivity.this.finish();
			}
		});

		send_connect_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the field, so a later Concel from the cancel dialog or oversize acts on
				// the newest client, not the failed one.
				tcpClient = new TcpClient(SendProcessActivity.this,
						myHandler);
				tcpClient.getThread().start();// 尝试重连
			}
		});
	}

	private void uploadDeviceInfo() {
		helper = new DeviceInfoHelper(SendProcessActivity.this);
		helper.upLoadDevice("3", EventType.Click, SendProcessActivity.this);
	}

	private void showCancelDialog() {
		myDialog = new ConcelDialog(SendProcessActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After confirming, the client is stopped and commit is shown so the user
						// has a way to leave the screen.
						tcpClient.Concel();
						isCancel = true;
						myDialog.doClose();
						SendProcessActivity.this.commit.setVisibility(View.VISIBLE);
					}
				});
		myDialog.appear();
	}

	// 重要！初始化数据项，便于adapter进行显示
	private void initHolderItems() {
		// The list holds the category items first, then one entry each for images, video, audio
		// and apps, each added only when its list is non-empty.
		List<HolderItem> list = new ArrayList<HolderItem>();
		// 将contacts图片等item设置进去
		TransferApplication.getInstance().convertToHolderItems();
		list.addAll(TransferApplication.getInstance().getCategoryDataList());
		if (TransferApplication.getInstance().getImgLists().size() > 0) {
			list.add(new HolderItem(Constants.MY_IMG_ID,
					getString(R.string.img_label), null, true,
					R.drawable.icon_img));
		}
		if (TransferApplication.getInstance().getVideoLists().size() > 0) {
			list.add(new HolderItem(Constants.MY_VIDEO_ID,
					getString(R.string.video_label), null, true,
					R.drawable.icon_video));
		}
		if (TransferApplication.getInstance().getAudioLists().size() > 0) {
			list.add(new HolderItem(Constants.MY_AUDIO_ID,
					getString(R.string.audio_label), null, true,
					R.drawable.icon_audio));
		}
		if (TransferApplication.getInstance().getAppsLists().size() > 0) {
			list.add(new HolderItem(Constants.MY_APPS_ID,
					getString(R.string.apps_label), null, true,
					R.drawable.icon_apps));
		}
		// Documents, archives and APKs share a single file entry, shown if any one of the three
		// lists has items.
		if (TransferApplication.getInstance().getDocumentLists().size() > 0
				|| TransferApplication.getInstance().getZipLists().size() > 0
				|| TransferApplication.getInstance().getApkLists().size() > 0) {
			list.add(new HolderItem(Constants.MY_FILE_ID, getString(
					R.string.le_file_label), null, true, R.drawable.icon_file));
		}
		mAdapter = new DataSendAdapter(this, list);
		myListView.setAdapter(mAdapter);
		View view = View.inflate(this, R.layout.top_place_holder, null);
		myListView.addFooterView(view);
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Outcome messages record their code in status and swap the visible panel; progress
			// (3), per-type status (4) and data-length messages only update labels and the
			// adapter.
			switch (msg.what) {
			case Constants.SOCKET_SUCCESS:
				status = msg.what;
				dosuccess();// 成功的处理函数
				break;
			case Constants.SOCKET_OVERSIZE:
				send_connect_mc.setVisibility(View.GONE);
				status = msg.what;
				oversize();
				break;
			case Constants.SOCKET_EXCEPTION:
				send_connect_mc.setVisibility(View.GONE);
				status = msg.what;
				dofail();
				break;
			case Constants.SOCKET_CONNECT_FAIL:
				send_connect_label.setVisibility(View.GONE);
				send_connect_reset.setVisibility(View.VISIBLE);
				status = msg.what;
				// With no connection, commit replaces cancel and the title bar turns into a back
				// bar; the reset link starts a new client.
				commit.setVisibility(View.VISIBLE);//提交按钮显示出来！
				cancel.setVisibility(View.INVISIBLE);
				changeTitleBar();
				break;
			case 3:
				doTempNotify((Long) msg.obj);
				break;
			case Constants.SOCKET_CONNECT_SUCESS:
				send_connect_mc.setVisibility(View.GONE);
				break;
			case Constants.SOCKET_CONNECTING:
				// Restores status to 3 so back once again leads to the cancel dialog during a
				// retry.
				status = 3;
				send_connect_reset.setVisibility(View.GONE);
				send_connect_label.setVisibility(View.VISIBLE);
				commit.setVisibility(View.INVISIBLE);
				cancel.setVisibility(View.VISIBLE);
				break;
			case 4:
				StatusModel model = (StatusModel) msg.obj;
				statusMap.put(model.getType(), model.getStatus());
				if(mAdapter != null) mAdapter.notifyDataStatus(statusMap);
				break;
			case Constants.SOCKET_LOADDATA_OVER:
				// The map sent with this message is keyed by item type and holds a length per
				// type, which the adapter displays.
				HashMap<Integer,Long> hashMap = (HashMap<Integer,Long>)msg.obj;
				if(mAdapter != null){
					mAdapter.notifyDataLen(hashMap);
				}
				break;
			}
		}
	};
	private boolean isCancel = false;

	private void doTempNotify(long temp) {
		try {
			// Each progress message carries only the new amount, so it is added to the running
			// total. Example: total 20,000,000, currentTotal 5,000,000 after 10,000 ms gives a
			// speed of 500,000 per second, 25 percent, and (15,000,000 / 500,000) = 30 seconds
			// left.
			currentTotal += temp;
			long total = TransferApplication.getInstance()
					.getTotalSize();
			long speed = getSpeed(currentTotal);
			// An ArithmeticException from a zero divisor here or below is caught by the empty
			// handler, leaving the labels as they were.
			int percent = (int) (currentTotal * 100 / total);
			long time = (total - currentTotal) / speed;// 剩余时间
			time_label.setText(getString(R.string.le_surplus_time)
					+ StringUtils.getLastTime(time));
			process_label.setText(StringUtils.getPercentLabel(currentTotal,
					total)
					+ "%");
			myProgressBar.setProgress(percent);
			mAdapter.notifyCompleteSize(currentTotal);
		} catch (Exception e) {
		}
	}

	private void dosuccess() {
		// Posting to the same handler defers the panel change until after the current message has
		// been handled on the main thread.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					send_success_mc.setVisibility(View.VISIBLE);
					 String size = StringUtils.getReadableSize(TransferApplication
					 .getInstance().getTotalSize());
					 String time = StringUtils.getLastTime((System
					 .currentTimeMillis() - start_time) / 1000);
					 String label = String.format(
					 getString(R.string.le_send_sucess_des), size, time);
					 send_success_des.setText(label);
					isSuccess = true;
					commit.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.INVISIBLE);
					changeTitleBar();
					//发送成功以后清除屏幕常亮
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					uploadDeviceInfo();
					LogUtils.i(TAG, "第四次记录设备型号完成");
				} catch (Exception e) {
				}
			}
		});
	}

	// 文件大小超限
	private void oversize() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// The client is stopped first, so no further progress reaches the screen after the
				// failure panel appears.
				tcpClient.Concel();
				mAdapter.notifyFailedStatus(currentTotal);
				send_fail_label.setText(getString(R.string.le_oversize));
				long total = TransferApplication.getInstance().getTotalSize();
				// With a zero total the sent/total line would be meaningless, so a not-received
				// message is shown instead.
				if (total == 0) {
					send_fail_percent
							.setText(getString(R.string.le_net_not_receiver));
				} else {
					send_fail_percent.setText(getString(R.string.le_sended)
							+ StringUtils.getReadableSize(currentTotal) + "/"
							+ StringUtils.getReadableSize(total));
				}

				send_fail_mc.setVisibility(View.VISIBLE);
				commit.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.INVISIBLE);
				changeTitleBar();
			}
		});
	}

	private void dofail() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike oversize, this path does not call Concel on the client; it only reports
				// the failure and the amount already sent.
				mAdapter.notifyFailedStatus(currentTotal);
				send_fail_label.setText(getString(R.string.le_connect_fail));
				long total = TransferApplication.getInstance().getTotalSize();
				if (total == 0) {
					send_fail_percent
							.setText(getString(R.string.le_net_not_receiver));
				} else {
					send_fail_percent.setText(getString(R.string.le_sended)
							+ StringUtils.getReadableSize(currentTotal) + "/"
							+ StringUtils.getReadableSize(total));
				}
				send_fail_mc.setVisibility(View.VISIBLE);
				commit.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.INVISIBLE);
				changeTitleBar();
			}
		});
	}

	// 改变标题栏为返回模式
	private void changeTitleBar() {
		// Uses getActionBar() and shows a back indicator, so after an outcome the home button
		// appears as a way out.
		getActionBar().setTitle(R.string.app_name);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		getActionBar().setHomeAsUpIndicator(R.drawable.ic_back_icon);
	}

	private long getSpeed(long temp) {
		// Clamping to 1 keeps the speed at least 1 whenever the elapsed time is at most 1000 ms,
		// so the remaining-time division in doTempNotify gets a non-zero divisor.
		temp = (temp == 0) ? 1 : temp;// 防止temp为0报错
		long now_time = System.currentTimeMillis();
		long time = now_time - start_time;
		// Converts amount per millisecond to amount per second; e.g. 5,000,000 over 10,000 ms
		// gives 500,000, which is also written to speed_label.
		long speed = (temp * 1000) / time;
		String readSize = StringUtils.getSpeedSize(speed);
		speed_label.setText(readSize + "/s");
		return speed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While status is 3 the back key returns false without reaching super; for any other
			// status it calls onBackPressed and then passes the key on to super as well.
			if (status == 3) {
				return false;
			} else {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// While status is 3, pressing back asks for confirmation through the cancel dialog; after
		// any outcome it just closes the screen.
		if (status == 3) {
			showCancelDialog();
		} else {
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
