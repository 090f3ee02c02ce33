/*
 * Lets the user turn people, face and area overlays on or off, and reports the choices when Save
 * is pressed. Three boolean flags hold the selection and outlive the views. initOverlay may set
 * the flags before the check views exist, and initData later applies them to the views and keeps
 * them in step through change listeners. initOverlaySupport hides overlays the caller marks as
 * unsupported, but only after the views have been found.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.CheckView;

public class OverlayPopupWindow extends BasePopupWindow {
    private CheckView peopleOverlay;
    private CheckView faceOverlay;
    private CheckView areaOverlay;
    private boolean isPeopleSel;
    private boolean isFaceSel;
    private boolean isAreaSel;
    private OverlayPopupWindow.OnSaveClickListener mOnSaveClickListener;

    public OverlayPopupWindow(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.overlay_setting));
        showSaveBtn();

        peopleOverlay = (CheckView) findViewById(R.id.people_overlay_setting);
        faceOverlay = (CheckView) findViewById(R.id.face_overlay_setting);
        areaOverlay = (CheckView) findViewById(R.id.area_overlay_setting);

        // Each view takes its checked state from its flag before its listener is attached, so this
        // initial state is not written back through the listener.
        peopleOverlay.setChecked(isPeopleSel);
        peopleOverlay.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPeopleSel = isChecked;
            }
        });

        faceOverlay.setChecked(isFaceSel);
        faceOverlay.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFaceSel = isChecked;
            }
        });

        areaOverlay.setChecked(isAreaSel);
        areaOverlay.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAreaSel = isChecked;
            }
        });
    }

    /**
     * Changes only visibility, not the flags. If it is called before initData has found the views,
     * it does nothing and keeps nothing for later.
     */
    public void initOverlaySupport(boolean people, boolean face, boolean area) {
        if (peopleOverlay != null) {
            UIUtils.setVisibility(peopleOverlay, people);
        }
        if (faceOverlay != null) {
            UIUtils.setVisibility(faceOverlay, face);
        }
        if (areaOverlay != null) {
            UIUtils.setVisibility(areaOverlay, area);
        }
    }

    public void initOverlay(boolean people, boolean face, boolean area) {
        // The flags are stored first so that initData applies them later if the views do not exist
        // yet. If the views do exist, they are updated right away.
        isPeopleSel = people;
        isFaceSel = face;
        isAreaSel = area;

        if (peopleOverlay != null) {
            peopleOverlay.setChecked(people);
        }
        if (faceOverlay != null) {
            faceOverlay.setChecked(isFaceSel);
        }
        if (areaOverlay != null) {
            areaOverlay.setChecked(isAreaSel);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onSaveClicked() {
        // The base save handling runs first. The listener then receives the flags as they stand,
        // which reflect every check change since initData.
        super.onSaveClicked();
        if (mOnSaveClickListener != null) {
            mOnSaveClickListener.onSave(isPeopleSel, isFaceSel, isAreaSel);
        }
    }

    public void setOnSaveClickListener(OverlayPopupWindow.OnSaveClickListener listener) {
        this.mOnSaveClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_overlay_setting;
    }

    public interface OnSaveClickListener {
        void onSave(boolean peopleSel, boolean faceSel, boolean areaSel);
    }
}
