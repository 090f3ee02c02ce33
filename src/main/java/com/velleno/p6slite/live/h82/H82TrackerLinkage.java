/*
 * Reads the intelligent-track settings of one channel and reflects their enable flag as the
 * selection of the tag_tracker_linkage item on the live controller. A click flips the local flag
 * and writes the whole settings object back with the new flag. On success the item selection
 * follows the new flag; on failure the local flag is restored.
 */
package com.velleno.p6slite.live.h82;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class H82TrackerLinkage extends BaseAiotLiveController {

	private AiotLiveController mLiveFunc;
	private IntelligentTrackInfo mTrackInfo;
	private boolean isOpen;
	/**
	 * Channel used for both reading and writing the tracking settings.
	 */
	private int mChannel = 2;

	public H82TrackerLinkage(View root, AiotLiveController liveFunc) {
		super(root);
		this.mLiveFunc = liveFunc;
	}

	@Override
	public void initData() {
		getTrackInfo();
	}

	private void getTrackInfo() {
		new CmdIntelligentTrack(mCmdManager).getIntelligentTrackV1(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
			@Override
			protected boolean onResult(String result, Intent intent) {
				dismissCommonDialog();
				// The parsed object is kept and later edited and resent, so every field other than
				// enable goes back to the device as it was read.
				mTrackInfo = ModelConverter.convertXml(result, IntelligentTrackInfo.class);
				if (mTrackInfo != null) {
					isOpen = mTrackInfo.enable;
					showTrack(mTrackInfo.enable);
				}
				return true;
			}
		});
	}

	private void showTrack(boolean show) {
		mLiveFunc.setItemSel("tag_tracker_linkage", show);
	}

	/**
	 * Needs mTrackInfo from a successful read, because setTrackInfo writes into that object. The
	 * dialog opened here is closed by either save callback.
	 */
	public void click(ImageView iv) {
		showCommonDialog();
		isOpen = !isOpen;
		setTrackInfo(isOpen);
	}

	private void setTrackInfo(boolean isOpen) {
		// The same object is serialized to XML and sent, so its enable flag changes before the
		// device confirms.
		mTrackInfo.enable = isOpen;
		String putXML = PutXMLString.putIntelligentTrackXML(mTrackInfo);
		new CmdIntelligentTrack(mCmdManager).setIntelligentTrackV1(mDid, mChannel, putXML, new CmdSaveCallback(mCmdHandler) {
			@Override
			protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
				dismissCommonDialog();
				showTrack(isOpen);
				showToast(R.string.ptz_set_success);
			}

			@Override
			protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
				super.onSaveFailure(responseStatus, intent);
				dismissCommonDialog();
				showToast(R.string.ptz_set_failed);
				// The parameter shadows the field here. The field is set to the opposite of the
				// requested value, which restores its state before the click; the item selection
				// was never changed on this path.
				H82TrackerLinkage.this.isOpen = !isOpen;
			}
		});
	}
}
