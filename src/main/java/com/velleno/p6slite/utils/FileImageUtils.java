/*
 * Sets a select-all icon to pressed or unpressed depending on whether every item in a list is
 * selected. It handles video-file lists and image lists grouped with per-image state.
 */
package com.velleno.p6slite.utils;

import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;
import com.velleno.p6slite.model.VideoFileModel;

import java.util.List;

public class FileImageUtils {


    public static void checkAllDeviceSelected(List<VideoFileModel> multiDeviceLists, ImageView ivSelectAll) {
        boolean isAll = isAllDeviceSel(multiDeviceLists);
        setAllSel(ivSelectAll, isAll);
    }

    private static boolean isAllDeviceSel(List<VideoFileModel> multiDeviceLists) {
        // A null or empty list counts as not all selected, so the icon shows unpressed.
        if (multiDeviceLists == null || multiDeviceLists.size() == 0) {
            return false;
        }

        for (VideoFileModel multiDeviceList : multiDeviceLists) {
            if (!multiDeviceList.isSelected()) {
                return false;
            }
        }
        return true;
    }

    private static void setAllSel(ImageView ivSelectAll, boolean isAll) {
        if (isAll) {
            ivSelectAll.setBackgroundResource(R.drawable.multi_select_press);
        } else {
            ivSelectAll.setBackgroundResource(R.drawable.multi_select_unpress);
        }
    }


    public static void checkAllImageSelected(List<ImageBean> multiImageLists, ImageView ivSelectAll) {
        boolean isAll = isAllImageSel(multiImageLists);
        setAllSel(ivSelectAll, isAll);
    }

    /**
     * Groups whose state list is null or empty are skipped, so a non-empty list made only of such
     * groups counts as all selected; any single unselected image returns false at once.
     */
    private static boolean isAllImageSel(List<ImageBean> multiImageLists) {
        if (multiImageLists == null || multiImageLists.isEmpty()) {
            return false;
        }
        for (ImageBean multiImageList : multiImageLists) {
            List<ImageStateBean> imageStateBeanList = multiImageList.imageStateBeanLists;
            if (imageStateBeanList != null && !imageStateBeanList.isEmpty()) {
                for (ImageStateBean multiImageBean : imageStateBeanList) {
                    if (!multiImageBean.isSelected) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
