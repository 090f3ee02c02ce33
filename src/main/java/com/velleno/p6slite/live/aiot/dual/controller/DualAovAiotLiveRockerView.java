/*
 * Drives the PTZ joystick for a two-channel live view. It binds both the portrait and landscape
 * rocker views to one shake listener, turns drag gestures into start/stop PTZ commands and taps
 * into single steps, and opens a speed dialog on a center tap. The active video channel picks
 * which capMap entry sets the rocker center and which cached speed getPtzSpeed returns.
 * DualAovPtzSpeedRepository holds the per-channel configs and speeds. refreshRockView has to run
 * when capabilities arrive so that the direction mode and the listener binding follow the device.
 */
package com.velleno.p6slite.live.aiot.dual.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLiveRockerView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.view.RockerView;

public class DualAovAiotLiveRockerView extends AiotLiveRockerView {
    private final DualAovPtzSpeedRepository mPtzSpeedRepository;
    private RockerView mPortraitRockerView;
    private RockerView mLandscapeRockerView;
    /**
     * This default four-direction mode stays in place when a capability supports neither pan axis,
     * because updateDirectionMode only assigns a mode when an axis is supported.
     */
    private RockerView.DirectionMode mDirectionMode = RockerView.DirectionMode.DIRECTION_4_ROTATE_45;
    private int mActiveVideoChannel;
    /**
     * At most one of these four flags is true at a time, because each start in handleDirection
     * first stops and clears whatever direction was running.
     */
    private boolean mIsPtzLeft;
    private boolean mIsPtzRight;
    private boolean mIsPtzUp;
    private boolean mIsPtzDown;

    public DualAovAiotLiveRockerView(View rootView, DualAovPtzSpeedRepository ptzSpeedRepository) {
        super(rootView);
        this.mPtzSpeedRepository = ptzSpeedRepository;
        // Seeded from the repository, whose setter accepts only 0 or 1, so the channel starts in
        // range.
        this.mActiveVideoChannel = ptzSpeedRepository.getActiveVideoChannel();
    }

    @Override
    protected void initView() {
        super.initView();
        this.mPortraitRockerView = (RockerView) this.findViewById(R.id.live_ptz_rocker);
        this.mLandscapeRockerView = (RockerView) this.findViewById(R.id.land_rocker_view);
    }

    @Override
    public void initData() {
        super.initData();
        // Binding here uses the default direction mode until refreshRockView has seen a
        // capability.
        this.bindDualRockerListener();
    }

    @Override
    public void refreshRockView(PTZDevCap ptzDevCap, boolean isShowRockerCenter) {
        // The center flag passed to the superclass is this channel's pan-or-tilt support, not the
        // caller's isShowRockerCenter argument. It is also stored in capMap under the active
        // channel, so later center updates and the speed dialog can check it.
        boolean isChannelPtzSupport = PtzHelper.isLeftRight(ptzDevCap) || PtzHelper.isUpDown(ptzDevCap);
        capMap.put(mActiveVideoChannel, isChannelPtzSupport);
        super.refreshRockView(ptzDevCap, isChannelPtzSupport);
        this.updateDirectionMode(ptzDevCap);
        // Rebinds after the mode may have changed, because setOnShakeListener takes the mode
        // together with the listener.
        this.bindDualRockerListener();
    }

    public void setActiveVideoChannel(int videoChannel) {
        // Negative channels are ignored, which also ends the fallback call made from
        // updateRockerViewCenter.
        if (videoChannel < 0) {
            return;
        }
        this.mActiveVideoChannel = videoChannel;
        this.updateRockerViewCenter(videoChannel);
    }

    @Override
    public void updateRockerViewCenter(int videoChannel) {
        // With no valid active channel, the given channel is adopted; setActiveVideoChannel then
        // calls back here with a non-negative value.
        if (this.mActiveVideoChannel < 0) {
            this.setActiveVideoChannel(videoChannel);
            return;
        }
        this.ptzChannel = this.mActiveVideoChannel;
        // A channel with no capMap entry yet counts as unsupported, since null does not equal
        // Boolean.TRUE.
        boolean isChannelPtzSupport = Boolean.TRUE.equals(this.capMap.get(this.mActiveVideoChannel));
        this.rockerView.setCenterView(isChannelPtzSupport);
        if (this.mLandscapeRockerView != null) {
            this.mLandscapeRockerView.setCenterView(isChannelPtzSupport);
        }
    }

    @Override
    public int getPtzSpeed() {
        // A per-channel speed chosen in the dialog or loaded from the device wins; otherwise the
        // superclass speed is the default.
        return this.mPtzSpeedRepository.getPtzSpeed(this.mActiveVideoChannel, super.getPtzSpeed());
    }

    private void bindDualRockerListener() {
        if (this.mPortraitRockerView != null) {
            this.mPortraitRockerView.setOnShakeListener(this.mDirectionMode, mDualRockerListener);
        }
        if (this.mLandscapeRockerView != null) {
            this.mLandscapeRockerView.setOnShakeListener(this.mDirectionMode, mDualRockerListener);
        }
    }

    private void updateDirectionMode(PTZDevCap ptzDevCap) {
        boolean isUpDownSupport = ptzDevCap != null
                && ptzDevCap.PanTile != null
                && ptzDevCap.PanTile.UpDown != null
                && ptzDevCap.PanTile.UpDown.Support;
        boolean isLeftRightSupport = ptzDevCap != null
                && ptzDevCap.PanTile != null
                && ptzDevCap.PanTile.LeftRight != null
                && ptzDevCap.PanTile.LeftRight.Support;
        // Example: tilt only gives DIRECTION_2_VERTICAL, pan only gives DIRECTION_2_HORIZONTAL,
        // and both give the rotated four-way mode. A null capability changes nothing.
        if (isUpDownSupport && isLeftRightSupport) {
            this.mDirectionMode = RockerView.DirectionMode.DIRECTION_4_ROTATE_45;
        } else if (isUpDownSupport) {
            this.mDirectionMode = RockerView.DirectionMode.DIRECTION_2_VERTICAL;
        } else if (isLeftRightSupport) {
            this.mDirectionMode = RockerView.DirectionMode.DIRECTION_2_HORIZONTAL;
        }
    }

    private void handleDirection(RockerView.Direction direction) {
        // Diagonals fold onto one axis: down-left becomes left, up-right becomes right, up-left
        // becomes up and down-right becomes down. The flag check means repeated events for the
        // same direction send nothing, so a held drag issues one start until the direction
        // changes.
        switch (direction) {
            case DIRECTION_LEFT:
            case DIRECTION_DOWN_LEFT:
                if (!mIsPtzLeft) {
                    this.stopDirectionAction();
                    this.start(CMD_PTZ_LEFT);
                    mIsPtzLeft = true;
                }
                break;
            case DIRECTION_RIGHT:
            case DIRECTION_UP_RIGHT:
                if (!mIsPtzRight) {
                    this.stopDirectionAction();
                    this.start(CMD_PTZ_RIGHT);
                    mIsPtzRight = true;
                }
                break;
            case DIRECTION_UP:
            case DIRECTION_UP_LEFT:
                if (!mIsPtzUp) {
                    this.stopDirectionAction();
                    this.start(CMD_PTZ_UP);
                    mIsPtzUp = true;
                }
                break;
            case DIRECTION_DOWN:
            case DIRECTION_DOWN_RIGHT:
                if (!mIsPtzDown) {
                    this.stopDirectionAction();
                    this.start(CMD_PTZ_DOWN);
                    mIsPtzDown = true;
                }
                break;
        }
    }

    /**
     * Sends a stop only for the direction marked as running, so calling it while idle, as onFinish
     * may, sends no command.
     */
    private void stopDirectionAction() {
        if (mIsPtzLeft) {
            this.stop(CMD_PTZ_LEFT);
            mIsPtzLeft = false;
        }
        if (mIsPtzRight) {
            this.stop(CMD_PTZ_RIGHT);
            mIsPtzRight = false;
        }
        if (mIsPtzUp) {
            this.stop(CMD_PTZ_UP);
            mIsPtzUp = false;
        }
        if (mIsPtzDown) {
            this.stop(CMD_PTZ_DOWN);
            mIsPtzDown = false;
        }
    }

    private void showCurrentChannelPtzSpeed() {
        // No dialog opens for a channel without pan or tilt support, or whose support is not known
        // yet.
        if (!Boolean.TRUE.equals(this.capMap.get(this.mActiveVideoChannel))) {
            return;
        }
        // Captured so that a late network reply opens the dialog and saves the speed for the
        // channel that was tapped, even if the active channel changes in the meantime.
        int videoChannel = this.mActiveVideoChannel;

        PTZCFG ptzcfg = this.mPtzSpeedRepository.getPtzConfigFromCache(videoChannel);
        if (ptzcfg != null) {
            this.showPtzSpeedDialog(videoChannel, ptzcfg);
            return;
        }
        // On a cache miss the wait dialog shows while the config is fetched. Both outcomes dismiss
        // it, and a failure just closes it without opening a speed dialog.
        this.showCommonDialog();
        this.mPtzSpeedRepository.reloadPtzConfig(videoChannel, new DualAovPtzSpeedRepository.PtzConfigCallback() {
            @Override
            public void onSuccess(PTZCFG ptzcfg) {
                DualAovAiotLiveRockerView.this.dismissCommonDialog();
                DualAovAiotLiveRockerView.this.showPtzSpeedDialog(videoChannel, ptzcfg);
            }

            @Override
            public void onFailed() {
                DualAovAiotLiveRockerView.this.dismissCommonDialog();
            }
        });
    }

    private void showPtzSpeedDialog(int videoChannel, PTZCFG ptzcfg) {
        // The chosen speed goes back to the repository under the video channel, while the dialog
        // gets the 1-based config channel; for example, video 1 becomes config 2.
        DualAovAiotLivePtzSpeed ptzSpeed = new DualAovAiotLivePtzSpeed(
                this.mRootView,
                speed -> this.mPtzSpeedRepository.updatePtzSpeed(videoChannel, speed)
        );
        ptzSpeed.showPtzSpeedDialog(ptzcfg, this.mPtzSpeedRepository.toConfigChannel(videoChannel));
    }

    private final RockerView.OnShakeListener mDualRockerListener = new RockerView.OnShakeListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void direction(RockerView.Direction direction) {
            DualAovAiotLiveRockerView.this.handleDirection(direction);
        }

        @Override
        public void onFinish() {
            DualAovAiotLiveRockerView.this.stopDirectionAction();
        }

        @Override
        public void onSingleClick(RockerView.Direction direction) {
            // A tap sends one step through action instead of start/stop, with the same diagonal
            // folding as handleDirection; a center tap opens the speed dialog.
            switch (direction) {
                case DIRECTION_LEFT:
                case DIRECTION_DOWN_LEFT:
                    DualAovAiotLiveRockerView.this.action(CMD_PTZ_LEFT, null);
                    break;
                case DIRECTION_RIGHT:
                case DIRECTION_UP_RIGHT:
                    DualAovAiotLiveRockerView.this.action(CMD_PTZ_RIGHT, null);
                    break;
                case DIRECTION_UP:
                case DIRECTION_UP_LEFT:
                    DualAovAiotLiveRockerView.this.action(CMD_PTZ_UP, null);
                    break;
                case DIRECTION_DOWN:
                case DIRECTION_DOWN_RIGHT:
                    DualAovAiotLiveRockerView.this.action(CMD_PTZ_DOWN, null);
                    break;
                case DIRECTION_CENTER:
                    DualAovAiotLiveRockerView.this.showCurrentChannelPtzSpeed();
                    break;
            }
        }
    };

}
