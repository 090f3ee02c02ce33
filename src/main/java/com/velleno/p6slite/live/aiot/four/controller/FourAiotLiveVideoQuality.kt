/*
 * Sets up quality selection for the LinearAndGrid-based selector. For devices that match isW84,
 * isG84 or isXF5HDevice, the stored quality for mDid, 0 and the account is queried off the main
 * thread. Whatever that query returns, success or error, the code then sets quality 1 and
 * initialises the portrait and landscape views on the main thread. Other devices defer to
 * LinearAndGridAiotLiveVideoQuality.initData, and updateQuality later keeps both orientations on
 * the same selected index.
 */
package com.velleno.p6slite.live.aiot.four.controller

import android.annotation.SuppressLint
import android.view.View
import com.velleno.p6slite.database.P6sLiteDatabase
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveVideoQuality
import com.velleno.p6slite.model.QualityBean
import com.velleno.p6slite.utils.DeviceUtils
import com.velleno.p6slite.utils.UserUtil
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class FourAiotLiveVideoQuality(rootView: View) : LinearAndGridAiotLiveVideoQuality(rootView) {
    override fun initData() {
        if (DeviceUtils.isW84(mDeviceInfo) || DeviceUtils.isG84(mDeviceInfo) || DeviceUtils.isXF5HDevice(mDeviceInfo)) {
            val account = UserUtil.getAccount(mContext)
            // The query only decides when init runs, not what it sets: neither callback reads its
            // outcome.
            P6sLiteDatabase.getDatabaseInstance(mContext).qualityDao
                .queryQuality(mDid, 0, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<QualityBean> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onSuccess(qualityBean: QualityBean) {
                        init()
                    }

                    override fun onError(e: Throwable) {
                        init()
                    }

                    // Runs on the main thread because of observeOn, so the view setup calls happen
                    // there.
                    private fun init() {
                        val fluency = 1
                        setQuality(fluency)
                        initPortrait()
                        initLand()
                    }
                })
        } else {
            super.initData()
        }
    }

    /**
     * Only acts for the three matched devices and pushes one getSelIndex value to both views so
     * they agree.
     */
    fun updateQuality() {
        if (DeviceUtils.isW84(mDeviceInfo) || DeviceUtils.isG84(mDeviceInfo) || DeviceUtils.isXF5HDevice(mDeviceInfo)) {
            val selIndex = getSelIndex()
            setPortraitSelect(selIndex)
            setLandSelect(selIndex)
        }
    }
}
