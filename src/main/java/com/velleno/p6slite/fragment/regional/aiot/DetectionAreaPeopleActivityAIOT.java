/*
 * Edits rectangular person-detection regions and saves them back to the device. initArea takes a
 * PEOPLE object from the intent and keeps a copy of its region list for rollback. Once the view
 * has a size, it scales each region from a 703 by 575 coordinate space into view pixels for
 * CustomRectView. saveArea scales the drawn rectangles back into that space, replaces the region
 * list, and sends it with CmdPeopleDetect. Success refreshes the rollback copy and returns the
 * updated object as the result, while failure restores the list from the copy.
 */
package com.velleno.p6slite.fragment.regional.aiot;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.CustomRectView;

import java.util.ArrayList;
import java.util.List;

public class DetectionAreaPeopleActivityAIOT extends BaseAreaActivityAIOT {

    private List<CustomRectView.MyRect> mRectList = new ArrayList<CustomRectView.MyRect>();
    /**
     * Snapshot of the last region list known to be on the device. It undoes the in-place edits
     * made by getDataByList when a save fails.
     */
    private ArrayList<PEOPLE.Region> mTempRegionList;
    private CustomRectView mPeopleView;
    private PEOPLE mPeople;

    @Override
    protected View getAreaView() {
        mPeopleView = new CustomRectView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPeopleView.setLayoutParams(layoutParams);
        return mPeopleView;
    }

    @Override
    protected void initArea() {
        mPeople = (PEOPLE) getIntent().getSerializableExtra("people");
        if (mPeople != null && mPeople.regionList != null) {
            mTempRegionList = new ArrayList<>(mPeople.regionList);
        }
        // Deferred with post so that getWidth and getHeight are read after initArea returns, once
        // layout can have given the view a size. At zero size, every rectangle would collapse to
        // the origin.
        mPeopleView.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPeople.regionList && mPeople.regionList.size() > 0) {
                    mRectList.clear();
                    for (int i = 0; i < mPeople.regionList.size(); i++) {
                        PEOPLE.Region region = mPeople.regionList.get(i);
                        CustomRectView.MyRect rect = new CustomRectView.MyRect();

                        // Example: TopLeftX "351" in a view 1000 pixels wide gives 351 / 703 *
                        // 1000 = 499.28, truncated to 499. A non-numeric string makes parseInt
                        // throw.
                        rect.x0 = (int) ((float) Integer.parseInt(region.TopLeftX) / 703f * mPeopleView.getWidth());
                        rect.y0 = (int) ((float) Integer.parseInt(region.TopLeftY) / 575f * mPeopleView.getHeight());
                        rect.x1 = (int) ((float) Integer.parseInt(region.BottomRightX) / 703f * mPeopleView.getWidth());
                        rect.y1 = (int) ((float) Integer.parseInt(region.BottomRightY) / 575f * mPeopleView.getHeight());

                        mRectList.add(rect);
                    }
                    mPeopleView.setList(mRectList);
                }
            }
        });
    }

    @Override
    protected void clearArea() {
        mPeopleView.clearList();
    }

    @Override
    protected void saveArea() {
        mRectList.clear();
        mRectList.addAll(mPeopleView.getList());
        getDataByList(mPeopleView.getWidth(), mPeopleView.getHeight());
        savePeopleRect(mPeople);
    }

    private void getDataByList(int parentWidth, int parentHeight) {
        // Clears the list held by mPeople itself, which is why the rollback copy is needed.
        mPeople.regionList.clear();
        if (null != mRectList && mRectList.size() > 0) {
            for (int i = 0; i < mRectList.size(); i++) {
                CustomRectView.MyRect rect = mRectList.get(i);
                PEOPLE.Region region = new PEOPLE.Region();
                // Region IDs are renumbered from 1 in list order on every save, whatever IDs the
                // regions had before.
                int j = i + 1;
                region.ID = "" + j;
                // Inverse of the scaling in initArea, also truncated. For example, 499 in a
                // 1000-pixel view gives 350.8, saved as 350, so a round trip can shift a
                // coordinate by one unit.
                region.TopLeftX = String.valueOf((int) ((float) rect.x0 / (float) mPeopleView.getWidth() * 703f));
                region.TopLeftY = String.valueOf((int) ((float) rect.y0 / (float) mPeopleView.getHeight() * 575f));
                region.BottomRightX = String.valueOf((int) ((float) rect.x1 / (float) mPeopleView.getWidth() * 703f));
                region.BottomRightY = String.valueOf((int) ((float) rect.y1 / (float) mPeopleView.getHeight() * 575f));
                mPeople.regionList.add(region);
            }
        }
    }


    private void savePeopleRect(PEOPLE mPeople) {
        CmdSaveCallback cmdSaveCallback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                // Snapshots the saved list so that a later failed save rolls back to this state
                // rather than to the one loaded at start.
                if (mPeople.regionList == null) {
                    mTempRegionList = new ArrayList<>();
                } else {
                    mTempRegionList = new ArrayList<>(mPeople.regionList);
                }
                saveSuccess();
                Intent intent1 = new Intent();
                intent1.putExtra("people", mPeople);
                setResult(RESULT_OK, intent1);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                mPeople.regionList = mTempRegionList == null ? null : new ArrayList<>(mTempRegionList);
                saveFailed();
            }
        };

        // The capability flag picks the V1 XML builder and command. Both paths send to mDid with
        // id 1 and share the same callback.
        if (mCap.HumanSensitivity) {
            String internalRoiXml = PutXMLString.getPeopleXmlV1(mPeople);
            CmdPeopleDetect cPeopleDetect = new CmdPeopleDetect(mCmdManager);
            cPeopleDetect.putPeopleDetectV1ByCmdId(mDid, 1, internalRoiXml, cmdSaveCallback);
        } else {
            String internalRoiXml = PutXMLString.getPeopleXml(mPeople);
            CmdPeopleDetect cPeopleDetect = new CmdPeopleDetect(mCmdManager);
            cPeopleDetect.putPeopleDetectByCmdId(mDid, 1, internalRoiXml, cmdSaveCallback);
        }

    }

}
