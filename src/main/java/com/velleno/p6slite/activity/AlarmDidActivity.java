/*
 * Shows the alarm messages stored in the app's Alarm.txt file for one device id, and lets the user
 * delete them either one at a time by long press or several at once through an edit mode. The
 * device id comes from the launching intent, where a notification's noti_did takes precedence, and
 * onNewIntent can switch it later. getListViewData loads the data: it clears the device's unread
 * counters, parses each line into an AlarmInfo, keeps the matching entries in the shared list and
 * reverses their order. Bulk delete, pull refresh and new intents all re-read the file and then
 * notify MyAdapter, which draws that list and keeps edit-mode selections in deleteMap, keyed by
 * list position.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DimensionConvert;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialog;
import com.velleno.p6slite.view.widget.XListView;
import com.velleno.p6slite.view.widget.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AlarmDidActivity extends BaseActivity implements OnClickListener,
		IXListViewListener {

	private XListView mLv;
	private MyAdapter adapter;
	private List<AlarmInfo> list = new ArrayList<AlarmInfo>();
	private TextView tvTitle, tvNoData;
	private ImageView ivRight, ivLeft;
	private LinearLayout layoutDelete, layoutNoData;
	private Button btnSelectAll, btnDelete;
	private static final int UPDATE_PULL_DOWN = 1004;
	/**
	 * Counts finished pull refreshes so the handler can swap the timestamp for a tip on every
	 * third one, then it is reset to 0.
	 */
	private int showTip = 0;
	public static int year = 2017, month = 9, day = 1, hour = 13, minute = 50,
			sec = 0, channel;
	/**
	 * Device whose alarms are listed; getListViewData keeps only lines whose fourth field equals
	 * it, so a null or empty value yields an empty list.
	 */
	public String did = "";// 当前显示的did
	private boolean isEdit = true;// true为编辑, false为取消, 底下按钮全选图片同理
	private boolean isEditAll = true;
	public static boolean isPush = false;
	private SharedPreferences session;

	private Map<String, List<String>> msgMap = new HashMap<String, List<String>>();
	private Set<String> didSet = new HashSet<String>();
	private List<String> didList = new ArrayList<String>();
	/**
	 * Device id from a notification intent; when non-empty it overrides did and the "noti_unread"
	 * preference is reset to 0.
	 */
	private String notiDid = "";

	@Override
	protected int getLayoutId() {
		return 0;
	}

	/**
	 * Sets the real layout and picks the device id; the getLayoutId override returns 0, so the
	 * layout is set here instead.
	 */
	public void setContentView(Bundle savedInstanceState) {
		Log.e("dev_", "onCreate..");
		setContentView(R.layout.fragment_alarm);

		did = getIntent().getStringExtra("did");
		notiDid = getIntent().getStringExtra("noti_did");
		if (notiDid != null && notiDid.length() > 0) {
			Log.e("dev_", "onCreate.." + notiDid);
			did = notiDid;
		}
	}

	@Override
	public void setUpView() {
		// Must run before the views are looked up below, since findViewById only finds views once
		// the layout is set.
		setContentView((Bundle) null);
		ivRight = (ImageView) findViewById(R.id.iv_right_back);
		ivRight.setBackgroundResource(R.drawable.images_edit);
		ivLeft = (ImageView) findViewById(R.id.iv_left_back);
		ivLeft.setBackgroundResource(R.drawable.top_back_left_selector);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		mLv = (XListView) findViewById(R.id.frag_push_xlv);
		layoutDelete = (LinearLayout) findViewById(R.id.frag_alarm_delete_layout);
		btnSelectAll = (Button) findViewById(R.id.frag_alarm_select_all);
		btnDelete = (Button) findViewById(R.id.frag_alarm_select_delete);
		layoutNoData = (LinearLayout) findViewById(R.id.alarm_no_data_layout);
		tvNoData = (TextView) findViewById(R.id.alarm_nodata_tv);
	}

	@Override
	public void setUpListeners() {
		// session is assigned before getListViewData runs, because clearRedMsg reads and writes it
		// on every load.
		session = PreferenceManager.getDefaultSharedPreferences(this);
		if (notiDid != null && notiDid.length() > 0) {
			session.edit().putInt("noti_unread", 0).commit();
		}

		ivRight.setOnClickListener(this);
		ivLeft.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		ivRight.setBackgroundResource(R.drawable.images_edit);
		tvTitle.setText(getString(R.string.main_message));
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(false);
		mLv.setAutoLoadEnable(false);
		mLv.setXListViewListener(this);
		// The first refresh label is the current time; later labels are set by the handler after
		// each pull refresh.
		mLv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		getListViewData();

		// getListViewData already showed the no-data layout; here its text is replaced with a
		// parameter error only when no device id was supplied.
		if (list.size() == 0) {
			layoutNoData.setVisibility(View.VISIBLE);
			if (did != null && did.length() != 0) {
			} else {
				tvNoData.setText(getString(R.string.param_error));
			}
		}

		adapter = new MyAdapter(this);
		mLv.setAdapter(adapter);
		// 设置长按删除
		mLv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				new AlertDialog.Builder(AlarmDidActivity.this)
						.setMessage(getText(R.string.confirm_delete))
						.setTitle(getText(R.string.tips_warning))
						.setPositiveButton(getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The list index is taken as position - 1, so adapter
										// position 1 removes list entry 0; the file line is
										// matched by its ID followed by the separator.
										FileOperation.delete2File2(
												AlarmDidActivity.this,
												"Alarm.txt", list
														.get(position - 1).ID
														+ "&");
										// The entry is removed from memory instead of re-reading
										// the file, so the list keeps its current order without
										// another load.
										list.remove(position - 1);
										// 更新界面
										adapter.notifyDataSetChanged();
										if (list.size() == 0) {
											layoutNoData
													.setVisibility(View.VISIBLE);
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				// Returning false leaves the long click unconsumed, so the list view may still
				// handle it as well.
				return false;
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The activity can be reused for a new notification; only a non-empty noti_did switches
		// the device and reloads.
		Bundle bd = intent.getExtras();
		Log.e("dev_", "onNewIntent..");
		if (bd != null) {
			notiDid = bd.getString("noti_did");
			if (notiDid != null && notiDid.length() > 0) {
				Log.e("dev_", "onNew" + notiDid);
				did = notiDid;
				getListViewData();
				// adapter is created in setUpListeners, so this path needs that method to have run
				// first.
				adapter.notifyDataSetChanged();

				session.edit().putInt("noti_unread", 0).commit();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_left_back:
			finish();
			break;
		case R.id.iv_right_back:
			// isEdit true means the list is in normal mode and the button offers editing; each
			// branch flips every row's editMode and the flag together.
			if (!isEdit) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).editMode = false;
				}
				adapter.notifyDataSetChanged();
				isEdit = true;
				// 取消编辑需要清空deleteMap
				adapter.deleteMap.clear();
				ivRight.setBackgroundResource(R.drawable.images_edit);
				// 隐藏取消按钮和全选按钮布局
				layoutDelete.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).editMode = true;
				}
				adapter.notifyDataSetChanged();
				isEdit = false;
				ivRight.setBackgroundResource(R.drawable.image_cancel);
				// 显示取消按钮和全选按钮布局
				layoutDelete.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.frag_alarm_select_all:
			// isEditAll alternates between selecting and clearing every index; the loop covers
			// positions 0 to list.size() - 1, matching the adapter's keys.
			if (isEditAll) {
				for (int i = 0; i < list.size(); i++) {
					adapter.deleteMap.put(i, true);
				}
				isEditAll = false;
			} else {
				for (int i = 0; i < list.size(); i++) {
					adapter.deleteMap.put(i, false);
				}
				isEditAll = true;
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.frag_alarm_select_delete:
			new AlertDialog.Builder(this)
					.setMessage(getText(R.string.confirm_delete))
					.setTitle(getText(R.string.tips_warning))
					.setPositiveButton(getText(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// deleteMap keys are positions in the current list, so each
									// selected ID is read from that list before getListViewData
									// replaces it.
									Set<Integer> keySet = adapter.deleteMap
											.keySet();
									Iterator<Integer> it = keySet.iterator();
									while (it.hasNext()) {
										Integer indexId = it.next();
										boolean state = adapter.deleteMap
												.get(indexId);
										if (state) {
											// 选中的在数组中要删除位置的ID，依次删除
											String ID = list.get(indexId).ID;
											FileOperation.delete2File2(
													AlarmDidActivity.this,
													"Alarm.txt", ID + "&");
										}
									}
									// Reloading from the file picks up every deletion at once;
									// rows rebuilt while isEdit is false start in edit mode,
									// because AlarmInfo copies that flag.
									getListViewData();
									adapter.deleteMap.clear();
									for (int i = 0; i < list.size(); i++) {
										adapter.deleteMap.put(i, false);
									}
									adapter.notifyDataSetChanged();
									if (list.size() == 0) {
										layoutNoData.setVisibility(View.VISIBLE);
									}
									dialog.dismiss();

									isEdit = false;
									// 此行代码可以不执行，因为上面已经执行过了
									adapter.notifyDataSetChanged();
									adapter.deleteMap.clear();
									ivRight.setBackgroundResource(R.drawable.images_edit);
									layoutDelete.setVisibility(View.GONE);
								}
							})
					.setNegativeButton(getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		}
	}

	// 用户向上拉
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

		// Positions change after a reload, so old selections are dropped before reading the file
		// again.
		adapter.deleteMap.clear();
		getListViewData();
		if (!isEdit) {
			// While editing, the select-all button is reset so its next press selects every row
			// again.
			isEditAll = true;
		}
		adapter.notifyDataSetChanged();
		// Ends the refresh animation after 1200 ms through the handler rather than right away.
		handler.sendEmptyMessageDelayed(UPDATE_PULL_DOWN, 1200);
	}

	private void getListViewData() {

		// Opening or reloading a device's alarms counts them as read, so its unread counters are
		// cleared first.
		clearRedMsg();

		list.clear();
		String data = FileOperation.readFromFile(this, "Alarm.txt");
		// Each line is one alarm in the form ID&show&time&did&channel.
		String[] dataList = data.split("\n");

		for (int i = 0; i < dataList.length; i++) {
			AlarmInfo info = new AlarmInfo(dataList[i]);
			// A line without exactly five fields leaves every field null and is skipped, for
			// example "7&motion&13:50&ABC&" splits into only four parts because String.split drops
			// trailing empty strings.
			if (info.ID == null || info.time == null || info.show == null
					|| info.did == null || info.channel == null) {
				continue;
			}
			if (did != null && did.equals(info.did)) {
				list.add(new AlarmInfo(dataList[i]));
			}
		}
		if (list.size() > 0) {
			// Reverses the file order, so the last line written shows at the top of the list.
			Collections.reverse(list);
			layoutNoData.setVisibility(View.GONE);
		} else {
			layoutNoData.setVisibility(View.VISIBLE);
		}
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Edit-mode selection keyed by list position; a missing key counts as unselected.
		 */
		private Map<Integer, Boolean> deleteMap = new HashMap<Integer, Boolean>();

		public MyAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {

			ViewHolder holder = null;
			final AlarmInfo alarm = list.get(position);
			// The device entry is looked up for each row; when it is not found, the title falls
			// back to the bare message and the icon keeps whatever the recycled view had.
			final DeviceInfo info = FList.getInstance().getDeviceInfoById(
					alarm.did);
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = mInflater.inflate(R.layout.item_listview_alarm,
						null);
				holder.tvTitle = (TextView) convertview
						.findViewById(R.id.item_alarm_title);
				holder.tvTime = (TextView) convertview
						.findViewById(R.id.item_alarm_time);
				holder.ivShow = (ImageView) convertview
						.findViewById(R.id.item_alarm_iv);
				holder.layoutControl = (LinearLayout) convertview
						.findViewById(R.id.item_alarm_control);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			if (info != null) {

				holder.tvTitle.setText("[" + info.getNickName() + "] "
						+ alarm.show);

				// Status 1 selects the highlighted recording icon and, in normal mode, enables the
				// live/playback dialog.
				if (info.getStatus() == 1) {
					holder.ivShow
							.setBackgroundResource(R.drawable.live_recording_sel);
				} else {
					holder.ivShow
							.setBackgroundResource(R.drawable.live_recording);
				}

			} else {
				holder.tvTitle.setText(alarm.show);
			}

			holder.tvTime.setText(alarm.time);
			// A final copy of the holder lets the click listener update the icon of the row it was
			// attached to.
			final ViewHolder viewHoler = holder;
			if (alarm.editMode) {
				holder.ivShow
						.setBackgroundResource(R.drawable.sub_selector);
				// Listeners are reattached on every getView call because views are recycled, so
				// each click must use this call's position.
				holder.ivShow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (deleteMap.get(position) != null
								&& deleteMap.get(position)) {
							viewHoler.ivShow.setSelected(false);
							deleteMap.put(position, false);
						} else {
							viewHoler.ivShow.setSelected(true);
							deleteMap.put(position, true);
						}
					}
				});
				// The selected state is restored from deleteMap, since a recycled view may still
				// show another row's state.
				if (deleteMap.get(position) != null
						&& deleteMap.get(position)) {
					holder.ivShow.setSelected(true);
				} else {
					holder.ivShow.setSelected(false);
				}
			} else {

				if (info != null) {
					if (info.getStatus() == 1) {
						holder.ivShow
								.setBackgroundResource(R.drawable.live_recording_sel);
					} else {
						holder.ivShow
								.setBackgroundResource(R.drawable.live_recording);
					}

				}

				holder.ivShow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a device with status 1 opens the dialog; any other status, or an
						// unknown device, shows the offline toast.
						if (info != null && info.getStatus() == 1) {
							// 点击图片，选择直播或者回放
							final CustomDialog dialog = new CustomDialog(
									AlarmDidActivity.this,
									R.style.CommonDialogStyle,
									R.layout.dialog_alarm);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setCancelable(true);
							dialog.show();
							WindowManager.LayoutParams params = dialog
									.getWindow().getAttributes();
							// The width is set after show() and then applied with setAttributes so
							// the dialog is 200 dp wide.
							params.width = DimensionConvert.dip2px(
									AlarmDidActivity.this, 200);
							TextView content = (TextView) dialog
									.findViewById(R.id.dialog_alarm_content);
							content.setText("[" + info.getNickName() + "] "
									+ list.get(position).show);
							dialog.getWindow().setAttributes(params);
							dialog.findViewById(R.id.dialog_alarm_cancel)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							dialog.findViewById(R.id.dialog_alarm_live)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// 直播
											Intent intent = new Intent(
													AlarmDidActivity.this,
													LiveOrBackActivity.class);
											intent.putExtra("did",
													info.getDid());
											startActivity(intent);
											dialog.dismiss();

										}
									});
							dialog.findViewById(R.id.dialog_alarm_playback)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// 回放
											Intent intent = new Intent(
													AlarmDidActivity.this,
													LiveOrBackActivity.class);
											intent.putExtra("did",
													info.getDid());
											intent.putExtra("isPlayBack", true);
											// Playback receives the alarm's time string so the
											// next screen can open at that moment.
											intent.putExtra("playback_data",
													alarm.time);
											startActivity(intent);
											dialog.dismiss();
										}
									});
						} else {
							ToastUtil.showToast(AlarmDidActivity.this,
									getString(R.string.device_offline));
						}
					}
				});
			}

			return convertview;
		}

		class ViewHolder {
			public TextView tvTitle;
			public TextView tvTime;
			public ImageView ivShow;
			private LinearLayout layoutControl;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_PULL_DOWN) {
				mLv.stopRefresh();
				mLv.stopLoadMore();
				showTip++;
				// Trace: showTip goes 1 and 2 (timestamp shown), then 3, which shows the
				// push_alarm_most text and resets it to 0.
				if (showTip % 3 == 0) {
					mLv.setRefreshTime(getString(R.string.push_alarm_most));
					showTip = 0;
				} else {
					mLv.setRefreshTime(new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.CHINA)
							.format(new Date()));
				}
			}
		}
	};

	/**
	 * One parsed line of Alarm.txt; fields stay null unless the line has exactly five
	 * "&"-separated parts.
	 */
	class AlarmInfo {
		public String ID;
		public String show;
		public String time;
		public String did;
		public String channel;
		public boolean editMode;

		public AlarmInfo(String data) {
			String[] list = data.split("&");

			if (list.length == 5) {
				ID = list[0];
				show = list[1];
				time = list[2];
				did = list[3];
				channel = list[4];
			}

			// Rows created while the activity is in edit mode start with their selectors shown.
			if (!isEdit) {
				editMode = true;
			}
		}
	}

	private void clearRedMsg() {
		// With no device id there is no counter to clear and nothing is broadcast.
		if (did == null || did.length() == 0) {
			return;
		}
		String id = session.getString("username", "");
		// Counters are stored per user name: one total and one per device, both prefixed with that
		// name.
		int total = session.getInt(id + "totalMsg", 0);
		int didNum = session.getInt(id + did, 0);
		session.edit().putInt(id + did, 0).commit();
		// Trace: total 10 and didNum 4 leave 6; total 3 and didNum 5 would go negative, so 0 is
		// stored.
		session.edit().putInt(id + "totalMsg", total - didNum < 0 ? 0 : total - didNum).commit();
		Intent intent = new Intent();
		intent.setAction("UPDATE_ALARM_MSG_BY_ALARM");
		// Listeners receive the number of messages just cleared as a string so they can lower
		// their own counts.
		intent.putExtra("msg", didNum + "");
		MyApplication.app.sendBroadcast(intent);
	}

}
