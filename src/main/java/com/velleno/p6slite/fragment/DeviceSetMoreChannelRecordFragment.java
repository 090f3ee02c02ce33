/*
 * Edits a device's weekly recording schedule, shown as a grid of 24 hour rows by 8 columns (an
 * hour label, then seven day cells), where each day cell holds a recording mode tag. initData
 * requests the schedule, and the registered receiver decodes the reply into
 * WeekRecordAdapter.recordmap. callback() encodes recordmap through map2Json and list2String and
 * sends it with the current channel and stream type. Each request shows a non-cancelable dialog
 * and posts a 10-second check that sends TIME_OUT to the handler if that dialog is still showing.
 * setPosition must be called before initData, because position picks the device out of FList.
 */
package com.velleno.p6slite.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both save callbacks from DeviceConfigActivity are implemented: the no-argument one saves the
 * schedule, and the int one reloads it for another channel.
 */
public class DeviceSetMoreChannelRecordFragment extends
        BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener , DeviceConfigActivity.OnSaveIVClickListener2 {
    private GridView gvRecord;
    private GridView gvWeek;
    private LinearLayout layoutIpcSmooth;
    private Button btn_frag_record_quality_HD;
    private Button btn_frag_record_quality_SD;
    private ImageView iv_frag_record_timer;
    private ImageView iv_frag_record_active;
    private ImageView iv_frag_record_disable;
    private ImageView iv_frag_record_people;
	private LinearLayout ll_pepole;
    private Button btn_apply;
    private WeekRecordAdapter adapter;
    private ArrayAdapter<String> textAdapter;
    private List<String> weekList = new ArrayList<String>();
    /**
     * Replaced by the "schedule" extra of each get reply; its keys are day indexes that
     * getString2Map turns into grid columns key+1.
     */
    private Map<Integer, String> getMap = new HashMap<Integer, String>();
    private DeviceInfo dev;
    /**
     * The only message code the handler acts on; the delayed runnables send it when their dialog
     * is still up after 10 seconds.
     */
    private static final int TIME_OUT = 0x000;
    /**
     * Mode applied by cell taps, hour-label taps and weekday-header taps; starts as disable to
     * match the icon initData highlights.
     */
    private String curTag = RECORD_DISABLE;
    /**
     * Stream type sent on save; while it matches neither quality constant, resetIvQulity
     * highlights no button.
     */
    private String curQuality = "";
    /**
     * Filled from the get reply and sent back unchanged by callback(), so a save targets the
     * channel last loaded.
     */
    private String channel = "";
    private Dialog exitDialog;
    private Dialog setDialog;
    private List<RecordInfo> list;
    /**
     * Index into FList used by initData to look up dev.
     */
    private int position;
    private String peopleDetect = "";
    /**
     * Mode tags stored as recordmap values; list2String encodes them as "11" timer, "33" active,
     * "44" people and "00" disable, and getString2Map decodes '1', '3', '4' and '0' back.
     */
    public static final String RECORD_TIME = "timer";
    /**
     * Quality values are sent as the stream type and compared with the "streamtype" extra of the
     * get reply.
     */
    public static final String QUALITY_HD = "mainstream";
    public static final String QUALITY_SD = "firstsubstream";
    public static final String RECORD_ACTIVE = "active";
    public static final String RECORD_DISABLE = "disable";
    public static final String RECORD_PEOPLE = "people";
    /**
     * Compared with the "result" extra of both reply broadcasts.
     */
    public static final String RESULT_OK = "ok";
    @Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view =inflater.inflate(R.layout.fragment_set_more_channel_record, container, false);
		 gvRecord    = (GridView) view.findViewById(R.id.frag_record_gv);
	     gvWeek      = (GridView) view.findViewById(R.id.frag_record_gv_week);
		layoutIpcSmooth = (LinearLayout)view.findViewById(R.id.layoutIpcSmooth);
    	 btn_frag_record_quality_HD   = (Button)view.findViewById(R.id.btn_frag_record_quality_HD);
		 btn_frag_record_quality_SD   = (Button)view.findViewById(R.id.btn_frag_record_quality_SD);
		 iv_frag_record_timer 		= (ImageView) view.findViewById(R.id.iv_frag_record_timer);
		 iv_frag_record_active		= (ImageView) view.findViewById(R.id.iv_frag_record_active);
		 iv_frag_record_disable      = (ImageView) view.findViewById(R.id.iv_frag_record_disable);
		 iv_frag_record_people		= (ImageView) view.findViewById(R.id.iv_frag_record_people);
		 ll_pepole					= (LinearLayout) view.findViewById(R.id.ll_pepole);
		 btn_apply      = (Button) view.findViewById(R.id.btn_apply);
		 return view;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in initData through regFilter.
		if(receiver!=null){
	        getActivity().unregisterReceiver(receiver);

		}
	}

	@Override
    public void onClick(View v) {
        // Quality clicks only change curQuality and repaint the two buttons, and mode clicks only
        // change curTag and the icons. Cells already painted keep their mode; only later taps use
        // the new curTag.
        switch (v.getId()) {
	        case R.id.btn_frag_record_quality_HD: // 主码流
	        	curQuality = QUALITY_HD;
	        	resetIvQulity();
	        	break;
	        case R.id.btn_frag_record_quality_SD: // 子码流
	        	curQuality = QUALITY_SD;
	        	resetIvQulity();
	        	break;
        	case R.id.btn_apply: // 点击保存按钮
	        	callback();
	        	break;
        	case R.id.iv_frag_record_timer: //时间
        		curTag = RECORD_TIME;
        		resetIvByClick();
        		break;
        	case R.id.iv_frag_record_active: //移动侦测
        		curTag = RECORD_ACTIVE;
        		resetIvByClick();
        		break;
        	case R.id.iv_frag_record_disable: //关闭
        		curTag = RECORD_DISABLE;
        		resetIvByClick();
        		break;
        	case R.id.iv_frag_record_people: //有人检测
        		curTag = RECORD_PEOPLE;
        		resetIvByClick();
        		break;
				default:
					break;
        }
    }


	/**
	 * Covers both replies handled by receiver; it must be registered before the first request in
	 * initData so that the reply is not missed.
	 */
	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");
		filter.addAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");
		BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
	}

	@Override
	protected void initData() {
        // weekList must be filled before textAdapter wraps it.
        initWeekList();
        adapter = new WeekRecordAdapter(getActivity());
		gvRecord.setAdapter(adapter);
		textAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_grid_record_week,R.id.item_gv_record_week_tv,
				weekList);
		gvWeek.setAdapter(textAdapter);
		regFilter();
        btn_frag_record_quality_HD.setOnClickListener(this);
        btn_frag_record_quality_SD.setOnClickListener(this);
        iv_frag_record_timer.setOnClickListener(this);
        iv_frag_record_active.setOnClickListener(this);
        iv_frag_record_disable.setOnClickListener(this);
        iv_frag_record_people.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);
		// Header position 0 is the "all" entry and positions 1 to 7 are the day columns, matching
		// the grid's columns 1 to 7.
		gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(0 == position) {
					// Fills all 192 keys except the label column (i%8 == 0) with curTag.
					for(int i = 0; i < 24*8; i++){
						if(i%8 != 0) {
							adapter.recordmap.put(i, curTag);
						}
					}
				} else {
					// Fills one day column over 24 rows; for header position 2 the keys are 2, 10,
					// 18 up to 186.
					for(int i = 0; i < 24; i++){
						adapter.recordmap.put(8*i+position, curTag);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		dev = FList.getInstance().get(position);
		// The people-detection mode row is shown only for an "nvr" device type or a device flagged
		// peopleDetectAble.
		if(dev!=null&&("nvr".equalsIgnoreCase(dev.getDtype()) || dev.peopleDetectAble)){
			ll_pepole.setVisibility(View.VISIBLE);
	    }
        if(DeviceUtils.isIPC(dev)){
			layoutIpcSmooth.setVisibility(View.VISIBLE);
		}
		// First load asks for channel "0"; the reply arrives through receiver, which then records
		// the channel for later saves.
		DevicesManage.getInstance().getRecordSchedule(dev.getDid(), "0");
		if (exitDialog == null) {
			exitDialog = new Dialog(mActivity,
			        R.style.CommonDialogStyle);
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(false);
		}
		exitDialog.show();
		// Because no save has created setDialog yet, a timeout here makes the handler dismiss
		// exitDialog and finish the activity.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(exitDialog.isShowing()){
					handler.sendEmptyMessage(TIME_OUT);
				}
			}
		}, 10000);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE":
					// The load dialog closes on any get reply, but the grid and quality are
					// updated only when result is "ok".
					exitDialog.dismiss();
					if(RESULT_OK.equals(intent.getStringExtra("result"))){
                        channel = intent.getStringExtra("channel");
                        curQuality = intent.getStringExtra("streamtype");
						resetIvQulity();
						// Each entry is decoded into recordmap cell by cell; recordmap is not
						// cleared first, so cells the reply leaves out keep their previous mode.
						getMap =(HashMap<Integer, String>) intent.getSerializableExtra("schedule");
						Iterator iter = getMap.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							Integer key = (Integer) entry.getKey();
							String val = (String) entry.getValue();
							getString2Map(key, val);
						}
						adapter.notifyDataSetChanged();
					}
					break;
				case "com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE":
					// Only an "ok" result dismisses setDialog; any other result leaves it showing
					// until the 10-second check sends TIME_OUT.
					if(RESULT_OK.equals(intent.getStringExtra("result"))){
						setDialog.dismiss();
						ToastUtil.showToast(getActivity(), getString(R.string.modify_suc));
					}
					break;
				default:
					break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// While setDialog is null (no save attempted) a timeout closes the screen. Once a save
			// has created setDialog, every timeout only dismisses setDialog, whichever request it
			// belongs to.
			case TIME_OUT:
                ToastUtil.showToast(mActivity,
                        getString(R.string.request_timeout));
				if(setDialog==null){
				    exitDialog.dismiss();
					mActivity.finish();
				}else{
				    setDialog.dismiss();
				}
				 break;
			default:
				break;
			}
		}
	};


	@Override
	public void callback() {
		// setDialog is created once and reused; its existence also switches how the handler treats
		// TIME_OUT.
		if (setDialog == null) {
			setDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
			setDialog.setContentView(R.layout.dialog_layout);
			setDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			setDialog.setCancelable(false);
		}
		setDialog.show();
		// The schedule payload is the JSON day array from map2Json.
		DevicesManage.getInstance().setRecordSchedule(dev.getDid(), channel, curQuality, map2Json());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(setDialog.isShowing()){
					handler.sendEmptyMessage(TIME_OUT);
				}
			}
		}, 10000);
	}

	public void setPeopleDetect(String peopleDetect) {
		this.peopleDetect = peopleDetect;
	}

	@Override
	public void callback(int channel) {
		// Requests a reload only when the channel actually changes. exitRuna is a single shared
		// Runnable, so removeCallbacks cancels a pending check from an earlier switch before a
		// fresh 10-second check is posted.
		if(curChannel != channel){
			curChannel = channel;
			DevicesManage.getInstance().getRecordSchedule(dev.getDid(), ""+curChannel);
			exitDialog.show();
			handler.removeCallbacks(exitRuna);
			handler.postDelayed(exitRuna, 10000);
		}
	}

	/**
	 * Same timeout check as in initData, kept in a field so callback(int) can cancel and re-post
	 * it.
	 */
	private Runnable exitRuna = new Runnable() {

		@Override
		public void run() {
			if(exitDialog.isShowing()){
				handler.sendEmptyMessage(TIME_OUT);
			}
		}
	};

	/**
	 * Order matters: index 0 is the "all" entry, and Sun to Sat take indexes 1 to 7, the grid
	 * columns filled when that header cell is clicked.
	 */
	private void initWeekList(){
		weekList.add(getString(R.string.record_all));
		weekList.add(getString(R.string.Sun));
		weekList.add(getString(R.string.Mon));
		weekList.add(getString(R.string.Tue));
		weekList.add(getString(R.string.Wed));
		weekList.add(getString(R.string.Thu));
		weekList.add(getString(R.string.Fri));
		weekList.add(getString(R.string.Sat));
	}

	/**
	 * Day key d maps to column k = d+1. The string is read in two-character pairs, pair i giving
	 * hour row i and its first character the mode, so key 0 with "1133" sets cell 1 to timer and
	 * cell 9 to active. An odd trailing character is dropped by length/2, and unknown codes become
	 * disable.
	 */
	private void getString2Map(int key, String val) {
		int k = key+1;
		if(val!=null){
			for(int i = 0; i < val.length()/2; i++){
				char tag = val.substring(i*2, i*2+1).charAt(0);
				if('0' == tag){
					adapter.recordmap.put(i*8+k, RECORD_DISABLE);
				} else if('1' == tag){
					adapter.recordmap.put(i*8+k, RECORD_TIME);
				} else if('3' == tag){
					adapter.recordmap.put(i*8+k, RECORD_ACTIVE);
				} else if('4' == tag){
					adapter.recordmap.put(i*8+k, RECORD_PEOPLE);
				} else {
					adapter.recordmap.put(i*8+k, RECORD_DISABLE);
				}
			}
		}
	}

	/**
	 * Exactly one of the four mode icons is highlighted, the one matching curTag.
	 */
	private void resetIvByClick(){
		if(RECORD_TIME.equals(curTag)){
			iv_frag_record_timer.setBackgroundResource(R.drawable.image_choose);
			iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
		} else if(RECORD_ACTIVE.equals(curTag)){
			iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_active.setBackgroundResource(R.drawable.image_choose);
			iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
		} else if(RECORD_DISABLE.equals(curTag)){
			iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_disable.setBackgroundResource(R.drawable.image_choose);
			iv_frag_record_people.setBackgroundResource(R.drawable.image_not_chose);
		} else if(RECORD_PEOPLE.equals(curTag)){
			iv_frag_record_timer.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_active.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_disable.setBackgroundResource(R.drawable.image_not_chose);
			iv_frag_record_people.setBackgroundResource(R.drawable.image_choose);
		}
	}
	/**
	 * Swaps the background and text colors so the selected stream type is filled; other values
	 * leave both buttons unchanged.
	 */
	private void resetIvQulity(){
		if(QUALITY_HD.equals(curQuality)){
			btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.white));
			btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.white));
			btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.colorPrimary));
		} else if(QUALITY_SD.equals(curQuality)){
			btn_frag_record_quality_SD.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
			btn_frag_record_quality_HD.setBackgroundColor(getResources().getColor(R.color.white));
			btn_frag_record_quality_SD.setTextColor(getResources().getColor(R.color.white));
			btn_frag_record_quality_HD.setTextColor(getResources().getColor(R.color.colorPrimary));
		}
	}
	/**
	 * Groups recordmap entries by column (key%8 from 1 to 7 into l0 to l6, days 0 to 6) and skips
	 * label keys. It sorts each group by key so pairs come out in hour order, then encodes them
	 * with list2String.
	 */
	private String map2Json(){
		List<RecordInfo> l0 = new ArrayList<RecordInfo>();
		List<RecordInfo> l1 = new ArrayList<RecordInfo>();
		List<RecordInfo> l2 = new ArrayList<RecordInfo>();
		List<RecordInfo> l3 = new ArrayList<RecordInfo>();
		List<RecordInfo> l4 = new ArrayList<RecordInfo>();
		List<RecordInfo> l5 = new ArrayList<RecordInfo>();
		List<RecordInfo> l6 = new ArrayList<RecordInfo>();
		Iterator iter = adapter.recordmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Integer key = (Integer) entry.getKey();
			int m = key%8;
			String val = (String) entry.getValue();
			if(m == 1){
				RecordInfo info = new RecordInfo();
				info.position = key;
				info.type = val;
				l0.add(info);
			} else if(m == 2){
				RecordInfo info = new RecordInfo();
				info.position = key;
				info.type = val;
				l1.add(info);
			} else if(m == 3){
				RecordInfo info = new RecordInfo();
				info.position = key;
				info.type = val;
				l2.add(info);
			} else if(m == 4){
				RecordInfo info = new RecordInfo();
				info.position = key;
				info.type = val;
				l3.add(info);
			} else if(m == 5){
				RecordInfo info = new RecordInfo();
				info.position = key;
				info.type = val;
				l4.add(info);
			} else if(m == 6){
				RecordInfo info = new RecordInfo();
				info.position = key;
				info.type = val;
				l5.add(info);
			} else if(m == 7){
				RecordInfo info = new RecordInfo();
				info.position = key;
				info.type = val;
				l6.add(info);
			}
		}
		// HashMap iteration order is unspecified, so sorting by grid key is what puts row 0 first
		// in each day string.
		Collections.sort(l0);
		Collections.sort(l1);
		Collections.sort(l2);
		Collections.sort(l3);
		Collections.sort(l4);
		Collections.sort(l5);
		Collections.sort(l6);
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < l0.size(); i++){
			Log.e("TAG,,",l0.get(i).toString());
			sb.append(l0.get(i).type+l0.get(i).type);
		}
		// Each string holds one pair per stored cell of that day; a column with 24 stored cells
		// yields 48 characters, and cells never stored add nothing.
		String s0 = list2String(l0);
		String s1 = list2String(l1);
		String s2 = list2String(l2);
		String s3 = list2String(l3);
		String s4 = list2String(l4);
		String s5 = list2String(l5);
		String s6 = list2String(l6);
		JSONArray array = new JSONArray();
		JSONObject o0 = new JSONObject();
		JSONObject o1 = new JSONObject();
		JSONObject o2 = new JSONObject();
		JSONObject o3 = new JSONObject();
		JSONObject o4 = new JSONObject();
		JSONObject o5 = new JSONObject();
		JSONObject o6 = new JSONObject();
		// Builds seven objects of the form {"day": "0".."6", "time": code string}, in day order.
		try {
			o0.put("day", "0");
			o0.put("time", s0);
			o1.put("day", "1");
			o1.put("time", s1);
			o2.put("day", "2");
			o2.put("time", s2);
			o3.put("day", "3");
			o3.put("time", s3);
			o4.put("day", "4");
			o4.put("time", s4);
			o5.put("day", "5");
			o5.put("time", s5);
			o6.put("day", "6");
			o6.put("time", s6);
			array.put(o0);
			array.put(o1);
			array.put(o2);
			array.put(o3);
			array.put(o4);
			array.put(o5);
			array.put(o6);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * For example, a list holding timer then active gives "1133"; a type matching none of the four
	 * tags adds nothing.
	 */
	private String list2String(List<RecordInfo> list){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < list.size(); i++) {
			String val = list.get(i).type;
			if(RECORD_TIME.equals(val)){
				sb.append("11");
			} else if(RECORD_ACTIVE.equals(val)){
				sb.append("33");
			} else if(RECORD_PEOPLE.equals(val)){
				sb.append("44");
			} else if(RECORD_DISABLE.equals(val)){
				sb.append("00");
			}
		}
		return sb.toString();
	}

	/**
	 * Pairs a grid key with its mode so map2Json can sort cells by position.
	 */
	class RecordInfo implements Comparable<RecordInfo>{
		public int position;
		public String type;

		@Override
		public int compareTo(RecordInfo another) {
			// Ordering uses only the grid key; type plays no part.
			if(position < another.position){
				return -1;
			} else if(position > another.position) {
				return 1;
			} else {
				return 0;
			}
		}
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("position:"+position+"/type:"+type);
			return sb.toString();
		}
	}

	/**
	 * Grid cell n is row n/8 (hour) and column n%8; recordmap maps cell keys to mode tags and is
	 * shared with the fragment's decoding, header and encoding code.
	 */
	private class WeekRecordAdapter extends BaseAdapter {
		public Map<Integer, String> recordmap = new HashMap<Integer, String>();
		private LayoutInflater mInflater;

		public WeekRecordAdapter(Context context) {
		    this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
		    // 24 hours times 8 columns gives 192 cells.
		    return 24 * 8;
		}
		@Override
		public Object getItem(int position) {
		    return position;
		}
		@Override
		public long getItemId(int position) {
		    return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHoler holer = null;
		    if (convertView == null) {
		    	holer = new ViewHoler();
		        convertView = mInflater.inflate(R.layout.item_grid_record, null);
		        holer.tvTime = (TextView) convertView.findViewById(R.id.item_gv_record_tv);
		        holer.ivRecord = (ImageView) convertView.findViewById(R.id.item_gv_record_iv);
		        convertView.setTag(holer);
		    }else{
		        holer = (ViewHoler) convertView.getTag();
		    }
		    // Column 0 shows the hour label and never reads recordmap; position 72 gives hour 9
		    // and "09:00", and position 80 gives "10:00".
		    if(position%8 == 0){
		        holer.tvTime.setVisibility(View.VISIBLE);
		        holer.ivRecord.setVisibility(View.GONE);
		        int i = position/8;
		       if(i > 9){
		          holer.tvTime.setText(i+":00");
		        }else{
		           holer.tvTime.setText("0"+i+":00");
		        }
		        // A label tap writes curTag to keys position+1 through position+8 and redraws the
		        // whole grid.
		        holer.tvTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i= position+1;i<position+9;i++){
							recordmap.put(i, curTag);
						}
						notifyDataSetChanged();
					}
				});
		       }else{
		            holer.tvTime.setVisibility(View.GONE);
			        holer.ivRecord.setVisibility(View.VISIBLE);
			        // Recycled views keep their old background, so it is reset to white first; a
			        // cell with no entry shows white.
			        holer.ivRecord.setBackgroundResource(R.color.white);
			        if(recordmap.get(position)!=null){
			            String tag = recordmap.get(position);
			            if(RECORD_TIME.equals(tag)){
			            	holer.ivRecord.setBackgroundResource(R.color.colorPrimary);
			            }else if(RECORD_ACTIVE.equals(tag)){
			            	holer.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
			            }else if(RECORD_DISABLE.equals(tag)){
			            	holer.ivRecord.setBackgroundResource(R.color.white);
			            }else if(RECORD_PEOPLE.equals(tag)){
			            	holer.ivRecord.setBackgroundResource(R.color.purple);
			            }
		        	}
		           final ViewHoler viewHoler = holer;
		           // A cell tap paints the view at once and stores curTag without
		           // notifyDataSetChanged, so only that cell is redrawn.
		           holer.ivRecord.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(RECORD_TIME.equals(curTag)){
								viewHoler.ivRecord.setBackgroundResource(R.color.colorPrimary);
							}else if(RECORD_ACTIVE.equals(curTag)){
								viewHoler.ivRecord.setBackgroundResource(R.color.window_frame_selected_color);
							}else if(RECORD_DISABLE.equals(curTag)){
								viewHoler.ivRecord.setBackgroundResource(R.color.white);
							}else if(RECORD_PEOPLE.equals(curTag)){
								viewHoler.ivRecord.setBackgroundResource(R.color.purple);
							}
					    recordmap.put(position, curTag);
					}
				});
			}
		    return convertView;
		}

		/**
		 * Caches the two child views of a grid item so recycled views skip findViewById.
		 */
		class ViewHoler {
		    public TextView tvTime;
		    public ImageView ivRecord;
		}
	}
}
