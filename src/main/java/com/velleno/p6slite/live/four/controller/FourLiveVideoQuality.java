/*
 * Applies and restores stream quality for the four-view live screen, where the current layout type
 * of EasyNvrMonitorView decides the target channel and whether a choice is sent. A user choice
 * goes through setVideoQuality, which may switch to the one-channel layout first.
 * setVideoQualityData sends the command and, on an ok reply, syncs the landscape, popup and
 * adapter selections. refresh reads the saved quality for channel 0 and the current account from
 * the local database, falling back to the app default.
 */
package com.velleno.p6slite.live.four.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveVideoQuality;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.UserUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FourLiveVideoQuality extends LiveVideoQuality {

    private EasyNvrMonitorView easyNvrMonitorView;

    /**
     * Set by a user choice and cleared after the first result toast, so changes sent without
     * setVideoQuality show no success or failure message except on timeout.
     */
    public boolean isSetQuality = false;

    public FourLiveVideoQuality(View rootView, LiveFuncAdapter adapter, EasyNvrMonitorView easyNvrMonitorView) {
        super(rootView, adapter);
        this.easyNvrMonitorView = easyNvrMonitorView;
    }

    @Override
    protected void setVideoQuality(int index, final int videoQuality) {
        isSetQuality = true;
        // Index 2 outside layout type 1 switches to the single-channel layout instead of sending a
        // command.
        if (index == 2 && easyNvrMonitorView.getCurType() != 1) {
            easyNvrMonitorView.showOneChannel();
        } else {
            setVideoQualityData(index, videoQuality);
        }
    }

    public void setVideoQualityData(int index, final int videoQuality) {
        showCommonDialog();
        int channel = getChannel();
        // In layout type 4 the command targets channel 0, while the callback still reports
        // getChannel().
        if (easyNvrMonitorView.getCurType() == 4) {
            channel = 0;
        }
        mCmdVideoQuality.setQuality(mDid, channel, videoQuality + "", new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String cmd, Intent intent) {
                dismissCommonDialog();
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    setLandSelect(index);
                    // The popup counts in the other direction: index 0 selects popup item 2 and
                    // index 2 selects item 0.
                    setPopupSelect(2 - index);
                    mAdapter.setVideoQualitySel("tag_video_quality", index);
                    setQuality(videoQuality);
                    if (isSetQuality) {
                        isSetQuality = false;
                        showToast(R.string.set_quality_success);
                    }
                    // mCallback hears only about ok replies.
                    if (mCallback != null) {
                        mCallback.onSuccess(getChannel());
                    }
                } else {
                    if (isSetQuality) {
                        isSetQuality = false;
                        showToast(R.string.set_quality_failed);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.set_quality_failed);
            }
        });
    }

    @Override
    public void refresh() {
        String user = UserUtil.getAccount(mContext);
        P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao()
                .queryQuality(mDid, 0, user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    private void init() {
                    }

                    @Override
                    public void onSuccess(QualityBean quality) {
                        // The default holds when no row is found; a stored row's _quality replaces
                        // it.
                        int q = CommonUtils.getDefaultQuality(mContext);
                        if (quality != null){
                            q = quality._quality;
                        }
                        // Layout type 1 always shows quality 6, whatever is stored.
                        if (easyNvrMonitorView != null && easyNvrMonitorView.getCurType() == 1) {
                            q = 6;
                        }
                        setQuality(q);
                        int index = getSelIndex();
                        mAdapter.setVideoQualitySel("tag_video_quality", index);
                        setLandSelect(index);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a query error the same selection runs from the app default, still
                        // forcing 6 in layout type 1.
                        int q = CommonUtils.getDefaultQuality(mContext);
                        if (easyNvrMonitorView != null && easyNvrMonitorView.getCurType() == 1) {
                            q = 6;
                        }
                        setQuality(q);
                        int index = getSelIndex();
                        mAdapter.setVideoQualitySel("tag_video_quality", index);
                        setLandSelect(index);
                    }
                });
    }
}
