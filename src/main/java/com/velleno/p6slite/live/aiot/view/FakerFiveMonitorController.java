/*
 * Lays out eight EasyMonitorView tiles for one device id inside a drag layout: tiles 0–3 sit in
 * the lower group and tiles 4–7 in an upper overlay, and three MonitorPosition modes resize, show
 * or hide them. init builds the tiles and enters portrait grid; setMonitorPosition stores the mode
 * and calls showMonitorView, whose layout routine first calls changeMonitorView to move stream
 * registrations between tiles. Each panoramic channel (1 and 2) feeds two tiles, one clipped right
 * under the real channel and one clipped left under id 10002 or 10003. curPos, set by
 * onClickMonitor, drives getCurRealChannel and getCurMonitor.
 */
package com.velleno.p6slite.live.aiot.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 球机画面加两个全景枪机画面，枪机画面各分左右两半
 */
public class FakerFiveMonitorController extends BaseMonitorController {

	public FakerFiveMonitorController(Context mContext, ViewGroup mParent, String mDid, boolean isShowMonitorName, OnMonitorListener listener) {
		super(mContext, mParent, mDid, isShowMonitorName, listener);
	}


	/**
	 * Holds tiles 0–3; it is sized to full width at 16:9 in portrait grid and fills the parent in
	 * both landscape modes.
	 */
	protected ViewGroup monitorViewGroupDown;
	protected ViewGroup monitorViewGroupUp;
	/**
	 * Container of the upper group; hiding it from imgClose and reshowing it in showMonitorView
	 * always goes together with toggling tiles 4–7.
	 */
	protected ViewGroup rlMonitorUp;
	/**
	 * At the end of every layout routine it is told whether the layout is landscape and then asked
	 * to restore its children's positions.
	 */
	protected DragEnabledLayout mDragLayout;
	private ImageView imgClose;

	@Override
	public void init() {
		// With attachToRoot true, inflate returns mParent itself, so the findViewById lookups
		// below search the whole parent.
		View monitorView = LayoutInflater.from(mContext).inflate(R.layout.layout_easy_aiot_player_view, mParent, true);
		mDragLayout = monitorView.findViewById(R.id.drag_layout);
		monitorViewGroupDown = monitorView.findViewById(R.id.flow_layout_down);
		monitorViewGroupUp = monitorView.findViewById(R.id.flow_layout_up);

		rlMonitorUp = monitorView.findViewById(R.id.rl_monitor_up);
		imgClose = monitorView.findViewById(R.id.img_close_monitor);
		// The close button hides the four overlay tiles and their Monitor surfaces, then the upper
		// container; it reads monitorViews.get(4..7), which init fills further down before any
		// click can arrive.
		imgClose.setOnClickListener(v -> {
			for (int i = 4; i < 8; i++) {
				EasyMonitorView easyMonitorView = monitorViews.get(i);
				UIUtils.setVisibility(easyMonitorView, false);
				UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
			}
			rlMonitorUp.setVisibility(View.GONE);
		});
		// Lower tiles: tile 0 starts as the ball camera and stays visible, while tiles 1–3 start
		// hidden and are shown only by the swapped landscape layout.
		for (int i = 0; i < 4; i++) {
			EasyMonitorView easyMonitorView = createMonitorView(i);
			easyMonitorView.getMonitor().setDID(mDid);
			if (i == 0) {
				setDefaultMonitorImage(easyMonitorView, 0);
				showMonitorViewName(easyMonitorView, mContext.getString(R.string.tracking_ball_machine));
			} else {
				showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
			}
			if (i != 0) {
				UIUtils.setVisibility(easyMonitorView, false);
			}
			monitorViewGroupDown.addView(easyMonitorView);
			monitorViews.add(easyMonitorView);
		}
		// Overlay tiles 4–7 put their Monitor surfaces in the media overlay layer so they stack
		// over the lower tiles; pairs (4,5) and (6,7) take the default images of channels 1 and 2,
		// the boolean choosing which half.
		for (int i = 0; i < 4; i++) {
			EasyMonitorView easyMonitorView = createMonitorView(i + 4);
			easyMonitorView.getMonitor().setDID(mDid);
			showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
			easyMonitorView.getMonitor().setZOrderMediaOverlay(true);
			monitorViewGroupUp.addView(easyMonitorView);
			monitorViews.add(easyMonitorView);
			if (i == 0) {
				setDefaultMonitorImage(easyMonitorView, 1, false);
			} else if (i == 1) {
				setDefaultMonitorImage(easyMonitorView, 1, true);
			} else if (i == 2) {
				setDefaultMonitorImage(easyMonitorView, 2, false);
			} else {
				setDefaultMonitorImage(easyMonitorView, 2, true);
			}
		}

		// Running the portrait layout here performs the first stream registration and notifies the
		// listener.
		setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
	}

	@Override
	public void showMonitorView() {
		// Reopens the upper group if the close button hid it, so each mode starts with tiles 4–7
		// visible before its layout routine adjusts them.
		if (rlMonitorUp.getVisibility() != View.VISIBLE) {
			rlMonitorUp.setVisibility(View.VISIBLE);
			for (int i = 4; i < 8; i++) {
				EasyMonitorView easyMonitorView = monitorViews.get(i);
				UIUtils.setVisibility(easyMonitorView, true);
				UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
			}
		}
		// Any mode other than portrait grid and land float falls through to the swapped layout.
		if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
			showPortraitGrid();
		} else if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT) {
			showLandscapeFloat();
		} else {
			showLandscapeFloatChange();
		}
	}

	private void showPortraitGrid() {
		// Streams go back to the default mapping (ball on tile 0, panoramic halves on 4–7) before
		// sizing. Example: with mWidth 1080 the lower group, the upper area and tile 0 get
		// 1080×607 (integer division of 1080·9/16), and each overlay tile 540×303.
		changeMonitorView(false);
		RelativeLayout.LayoutParams downLP = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
		downLP.width = mWidth;
		downLP.height = mWidth * 9 / 16;
		monitorViewGroupDown.setLayoutParams(downLP);

		RelativeLayout.LayoutParams upLp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
		upLp.width = mWidth;
		upLp.height = mWidth * 9 / 16;
		upLp.leftMargin = 0;
		upLp.topMargin = 0;
		// BELOW stacks the upper area under the lower group only in portrait; both landscape
		// routines remove the rule so leftMargin positions it instead.
		upLp.addRule(RelativeLayout.BELOW, R.id.flow_layout_down);
		rlMonitorUp.setLayoutParams(upLp);

		// Portrait uses a 20dp name margin on tile 0; land float uses 40dp.
		int monitorTopMargin = ScreenUtils.dip2px(mContext, 20);
		for (int i = 0; i < 8; i++) {
			EasyMonitorView easyMonitorView = monitorViews.get(i);
			ViewGroup.LayoutParams layoutParams = easyMonitorView.getLayoutParams();
			if (i == 0) {
				layoutParams.width = mWidth;
				layoutParams.height = mWidth * 9 / 16;
				easyMonitorView.setMonitorNameTopMargin(monitorTopMargin);
			} else if (i < 4) {
				UIUtils.setVisibility(easyMonitorView, false);
				UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
			} else {
				UIUtils.setVisibility(easyMonitorView, true);
				UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
				layoutParams.width = mWidth / 2;
				layoutParams.height = mWidth / 2 * 9 / 16;
			}
			easyMonitorView.setLayoutParams(layoutParams);
		}
		// The close button is hidden in portrait, so the overlay can only be dismissed in land
		// float.
		UIUtils.setVisibility(imgClose, false);
		mDragLayout.setLand(false);
		mDragLayout.restoreChildPosition();
	}


	/**
	 * Lower group fills the parent with the ball stream on tile 0, and the upper area becomes a
	 * box one third of mHeight wide placed at a left margin of two thirds. Example: mHeight 1080
	 * gives a 360×202 box at x 720 and overlay tiles of 180×101.
	 */
	private void showLandscapeFloat() {
		changeMonitorView(false);
		RelativeLayout.LayoutParams downLP = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
		downLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		downLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
		monitorViewGroupDown.setLayoutParams(downLP);

		RelativeLayout.LayoutParams upLp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
		upLp.width = mHeight / 3;
		upLp.height = mHeight / 3 * 9 / 16;
		upLp.leftMargin = mHeight / 3 * 2;
		upLp.topMargin = 0;
		upLp.removeRule(RelativeLayout.BELOW);
		rlMonitorUp.setLayoutParams(upLp);
		for (int i = 0; i < 8; i++) {
			EasyMonitorView easyMonitorView = monitorViews.get(i);
			ViewGroup.LayoutParams layoutParams = easyMonitorView.getLayoutParams();
			if (i < 4) {
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				easyMonitorView.setLayoutParams(layoutParams);
				if (i == 0) {
					easyMonitorView.setMonitorNameTopMargin(ScreenUtils.dip2px(mContext, 40));
				} else {
					UIUtils.setVisibility(easyMonitorView, false);
					UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
				}
			} else {
				layoutParams.width = mHeight / 3 / 2;
				layoutParams.height = mHeight / 3 / 2 * 9 / 16;
				easyMonitorView.setLayoutParams(layoutParams);
				UIUtils.setVisibility(easyMonitorView, true);
				UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
			}
		}
		// The swapped routine never touches imgClose, so it keeps whatever visibility the previous
		// mode left.
		UIUtils.setVisibility(imgClose, true);
		mDragLayout.setLand(true);
		mDragLayout.restoreChildPosition();
	}

	/**
	 * changeMonitorView(true) moves the panoramic halves onto tiles 0–3 and the ball stream onto
	 * tile 4; each lower tile is then sized mHeight/2 wide by mWidth/2 tall, and tile 4 fills the
	 * floating box.
	 */
	private void showLandscapeFloatChange() {

		changeMonitorView(true);

		RelativeLayout.LayoutParams downLP = (RelativeLayout.LayoutParams) monitorViewGroupDown.getLayoutParams();
		downLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		downLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
		monitorViewGroupDown.setLayoutParams(downLP);

		RelativeLayout.LayoutParams upLp = (RelativeLayout.LayoutParams) rlMonitorUp.getLayoutParams();
		upLp.width = mHeight / 3;
		upLp.height = mHeight / 3 * 9 / 16;
		upLp.leftMargin = mHeight / 3 * 2;
		upLp.topMargin = 0;
		upLp.removeRule(RelativeLayout.BELOW);
		rlMonitorUp.setLayoutParams(upLp);
		for (int i = 0; i < 8; i++) {
			EasyMonitorView easyMonitorView = monitorViews.get(i);
			ViewGroup.LayoutParams layoutParams = easyMonitorView.getLayoutParams();
			if (i < 4) {
				layoutParams.width = mHeight / 2;
				layoutParams.height = mWidth / 2;
				easyMonitorView.setLayoutParams(layoutParams);
				UIUtils.setVisibility(easyMonitorView, true);
				UIUtils.setVisibility(easyMonitorView.getMonitor(), true);
			} else {
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				easyMonitorView.setLayoutParams(layoutParams);
				// Only tile 4, now carrying the ball stream, stays visible in the box; tiles 5–7
				// hold no registration in this mapping and are hidden.
				if (i > 4) {
					UIUtils.setVisibility(easyMonitorView, false);
					UIUtils.setVisibility(easyMonitorView.getMonitor(), false);
				}
			}
		}
		mDragLayout.setLand(true);
		mDragLayout.restoreChildPosition();
	}

	@Override
	public void setMonitorPosition(EasyAiotMonitorView.MonitorPosition monitorPosition) {
		// Every mode change reruns the full layout, which re-registers streams, and only then
		// calls onMonitorDiff.
		mMonitorPosition = monitorPosition;
		showMonitorView();
		if (listener != null) {
			listener.onMonitorDiff();
		}
	}

	@Override
	public Map<Integer, EasyMonitorView> getRealMonitorMap() {
		// Maps each real channel (ball 0, panoramic 1 and 2) to the tile showing its right-clipped
		// stream: tiles 4, 0 and 2 in the swapped mode, otherwise 0, 4 and 6. A new map is built
		// on every call.
		Map<Integer, EasyMonitorView> realMonitorMap = new HashMap<>();
		if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
			realMonitorMap.put(0, monitorViews.get(4));
			realMonitorMap.put(1, monitorViews.get(0));
			realMonitorMap.put(2, monitorViews.get(2));
		} else {
			realMonitorMap.put(0, monitorViews.get(0));
			realMonitorMap.put(1, monitorViews.get(4));
			realMonitorMap.put(2, monitorViews.get(6));
		}
		return realMonitorMap;
	}

	/**
	 * Index into monitorViews of the last clicked tile; it starts at 0.
	 */
	protected int curPos;

	@Override
	public void onClickMonitor(int pos) {
		// curPos is stored for every click. In either landscape mode a click on an overlay tile
		// (pos 4 or above) toggles between land float and the swapped mode instead of the base
		// click handling; in portrait every click goes to the base class.
		curPos = pos;
		if ((mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT
				|| mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE)
				&& pos >= 4) {
			final EasyAiotMonitorView.MonitorPosition monitorPosition;
			if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT) {
				monitorPosition = EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE;
			} else {
				monitorPosition = EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT;
			}
			setMonitorPosition(monitorPosition);
		} else {
			super.onClickMonitor(pos);
		}
	}

	/**
	 * The listener learns the new swap state first. Each branch then unregisters the ids the other
	 * branch registers and only afterwards sets channel, fake channel and clip on each tile and
	 * registers it, so each tile's previous registration is removed before its new one.
	 */
	private void changeMonitorView(boolean isChange) {
		if (listener != null) {
			listener.onMonitorLandChanged(isChange);
		}
		if (isChange) {
			//主画面切换为枪机，球机移到小窗
			for (int i = 0; i < 8; i++) {
				EasyMonitorView easyMonitorView = monitorViews.get(i);
				if (i == 0) {
					DevicesManage.getInstance().unregAVListener(mDid, 0, easyMonitorView.getMonitor());
				} else if (i == 4) {
					DevicesManage.getInstance().unregAVListener(mDid, 1, easyMonitorView.getMonitor());
				} else if (i == 5) {
					DevicesManage.getInstance().unregAVListener(mDid, 10002, easyMonitorView.getMonitor());
				} else if (i == 6) {
					DevicesManage.getInstance().unregAVListener(mDid, 2, easyMonitorView.getMonitor());
				} else if (i == 7) {
					DevicesManage.getInstance().unregAVListener(mDid, 10003, easyMonitorView.getMonitor());
				}
			}
			// Swapped mapping: tiles 0/1 carry the right and left halves of channel 1, tiles 2/3
			// those of channel 2, and tile 4 the ball channel 0 with an empty clip; right halves
			// take fake channel -1 and left halves the panoramic channel number.
			for (int i = 0; i < 5; i++) {
				EasyMonitorView easyMonitorView = monitorViews.get(i);
				if (i == 0) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(1);
					easyMonitorView.getMonitor().setFakerChannel(-1);
					easyMonitorView.getMonitor().setClip("right");
					DevicesManage.getInstance().regAVListener(mDid, 1, easyMonitorView.getMonitor());
				} else if (i == 1) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(1);
					easyMonitorView.getMonitor().setFakerChannel(1);
					easyMonitorView.getMonitor().setClip("left");
					DevicesManage.getInstance().regAVListener(mDid, 10002, easyMonitorView.getMonitor());
				} else if (i == 2) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(2);
					easyMonitorView.getMonitor().setFakerChannel(-1);
					easyMonitorView.getMonitor().setClip("right");
					DevicesManage.getInstance().regAVListener(mDid, 2, easyMonitorView.getMonitor());
				} else if (i == 3) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(2);
					easyMonitorView.getMonitor().setFakerChannel(2);
					easyMonitorView.getMonitor().setClip("left");
					DevicesManage.getInstance().regAVListener(mDid, 10003, easyMonitorView.getMonitor());
				} else {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.tracking_ball_machine));
					easyMonitorView.getMonitor().setMchannel(0);
					easyMonitorView.getMonitor().setFakerChannel(-1);
					easyMonitorView.getMonitor().setClip("");
					DevicesManage.getInstance().regAVListener(mDid, 0, easyMonitorView.getMonitor());
				}
			}
		} else {
			//主画面为球机，枪机在小窗
			for (int i = 0; i < 5; i++) {
				EasyMonitorView easyMonitorView = monitorViews.get(i);
				if (i == 0) {
					DevicesManage.getInstance().unregAVListener(mDid, 1, easyMonitorView.getMonitor());
				} else if (i == 1) {
					DevicesManage.getInstance().unregAVListener(mDid, 10002, easyMonitorView.getMonitor());
				} else if (i == 2) {
					DevicesManage.getInstance().unregAVListener(mDid, 2, easyMonitorView.getMonitor());
				} else if (i == 3) {
					DevicesManage.getInstance().unregAVListener(mDid, 10003, easyMonitorView.getMonitor());
				} else {
					DevicesManage.getInstance().unregAVListener(mDid, 0, easyMonitorView.getMonitor());
				}
			}
			for (int i = 0; i < 8; i++) {
				EasyMonitorView easyMonitorView = monitorViews.get(i);
				if (i == 0) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.tracking_ball_machine));
					easyMonitorView.getMonitor().setMchannel(0);
					easyMonitorView.getMonitor().setFakerChannel(-1);
					easyMonitorView.getMonitor().setClip("");
					DevicesManage.getInstance().regAVListener(mDid, 0, easyMonitorView.getMonitor());
				} else if (i == 4) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(1);
					easyMonitorView.getMonitor().setFakerChannel(-1);
					easyMonitorView.getMonitor().setClip("right");
					DevicesManage.getInstance().regAVListener(mDid, 1, easyMonitorView.getMonitor());
				} else if (i == 5) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(1);
					easyMonitorView.getMonitor().setFakerChannel(1);
					easyMonitorView.getMonitor().setClip("left");
					DevicesManage.getInstance().regAVListener(mDid, 10002, easyMonitorView.getMonitor());
				} else if (i == 6) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(2);
					easyMonitorView.getMonitor().setFakerChannel(-1);
					easyMonitorView.getMonitor().setClip("right");
					DevicesManage.getInstance().regAVListener(mDid, 2, easyMonitorView.getMonitor());
				} else if (i == 7) {
					showMonitorViewName(easyMonitorView, mContext.getString(R.string.panoramic_gun_machine));
					easyMonitorView.getMonitor().setMchannel(2);
					easyMonitorView.getMonitor().setFakerChannel(2);
					easyMonitorView.getMonitor().setClip("left");
					DevicesManage.getInstance().regAVListener(mDid, 10003, easyMonitorView.getMonitor());
				}
			}
		}
	}

	@Override
	public void fakerMonitorStatus(int fakerChannel, EasyAiotMonitorView.FakerMonitorStatus fakerMonitorStatus, String code) {
		// Only fake channels 1 and 2 are handled, each routed to the tile holding that channel's
		// left half: tile 1 or 3 in the swapped mode, tile 5 or 7 otherwise. Any other channel
		// value is ignored.
		if (fakerChannel == 1 || fakerChannel == 2) {
			EasyMonitorView easyMonitorView;
			if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
				easyMonitorView = monitorViews.get(fakerChannel == 1 ? 1 : 3);
			} else {
				easyMonitorView = monitorViews.get(fakerChannel == 1 ? 5 : 7);
			}
			LogUtils.e("TAG", "channel  " + fakerChannel + "   status  " + fakerMonitorStatus + "  data  " + code);
			switch (fakerMonitorStatus) {
				case LOADING:
					easyMonitorView.showLoadingProgressBar(true);
					// LOADING re-registers the tile under 10002 or 10003 with mchannel equal to
					// the fake channel; no clip is set, so the clip from the last
					// changeMonitorView stays in place.
					easyMonitorView.getMonitor().setMchannel(fakerChannel);
					easyMonitorView.getMonitor().setFakerChannel(fakerChannel);
					DevicesManage.getInstance().regAVListener(mDid, fakerChannel == 1 ? 10002 : 10003, easyMonitorView.getMonitor());
					break;
				case OPEN_STEAM_SUCCESS:
					easyMonitorView.showLoadingProgressBar(false);
					easyMonitorView.showRefresh(false);
					break;
				case STREAM_TOO_MANY_ONLINE:
					easyMonitorView.showTooManyOnline();
					easyMonitorView.showLoadingProgressBar(false);
					break;
				case FAILED:
					easyMonitorView.showLoadingProgressBar(false);
					easyMonitorView.showDisconnect();
					break;
				case RELEASE:
					// Both release cases pass the same id that LOADING registered the tile under.
					clearMonitor(easyMonitorView, fakerChannel == 1 ? 10002 : 10003);
					break;
				case RELEASE_NOT_CLEAR:
					clearMonitorNotClearDraw(easyMonitorView, fakerChannel == 1 ? 10002 : 10003);
					break;
				case SHOW_CODE_RATE:
					// The code text acts as a flag: only "true" in any letter case shows the rate
					// and name; null or any other text hides both.
					easyMonitorView.showCodeRate("true".equalsIgnoreCase(code));
					easyMonitorView.showMonitorName("true".equalsIgnoreCase(code));
					break;
				case UPDATE_CODE_RATE:
					easyMonitorView.setCodeRate(code);
					break;
				case UPDATE_FAKER_OSD:
					easyMonitorView.setFakerOSD(code);
					break;
			}
		}
	}

	@Override
	public void refreshRealMonitor(int realChannel, EasyMonitorView monitorView) {
		// Registers the given tile under its real channel; channels 1 and 2 get the right clip,
		// matching how changeMonitorView feeds real channels, while channel 0 leaves the clip
		// unchanged. A null view does nothing.
		if (monitorView != null) {
			monitorView.getMonitor().setDID(mDid);
			monitorView.getMonitor().setMchannel(realChannel);
			if (realChannel == 1 || realChannel == 2) {
				monitorView.getMonitor().setClip("right");
			}
			DevicesManage.getInstance().regAVListener(mDid, realChannel, monitorView.getMonitor());
		}
	}

	@Override
	protected int getCurRealChannel() {
		// Turns curPos into the real channel behind the tile, both halves of a pair reporting that
		// pair's channel. Example: in the swapped mode curPos 3 gives 2; otherwise curPos 5 gives
		// 1, and any unlisted tile, such as the ball tile, gives 0.
		if (mMonitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
			switch (curPos) {
				case 0:
				case 1:
					return 1;
				case 2:
				case 3:
					return 2;
			}
		} else {
			switch (curPos) {
				case 4:
				case 5:
					return 1;
				case 6:
				case 7:
					return 2;
			}
		}
		return 0;
	}

	@Override
	public int getCurPos() {
		return curPos;
	}

	@Override
	protected Monitor getCurMonitor() {
		// Reads monitorViews by curPos, so curPos must be one of the indexes 0–7 that init filled.
		return monitorViews.get(curPos).getMonitor();
	}
}
