/*
 * Edits a device's electronic-fence (area intrusion) settings: the config object arrives as the
 * "Electronic" intent extra, its values are shown as labels and switches, and every user change
 * mutates it and sends it to the device as XML. Device capabilities are fetched first, then AI
 * capabilities, which decide whether the alert-frame and target-frame switches are visible. The
 * fence version in mAiCap picks the V2 or the legacy XML format and command for each save. The
 * same object, with all edits applied, is handed back to the caller through setBackResult.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;

public class AIManagerAreaAlarmActivity extends BaseAIManagerAreaActivity {

  /**
   * The one config instance shared by every handler here: read from the intent, changed in place,
   * serialized on each save and returned as the result.
   */
  private ElectronicDenceUIDesignCfgInfo electronicInfo;


  @Override
  protected void initOverlay() {
    // The two capability requests are chained, so the AI capability is only requested after the
    // device capability arrives; the device capability itself is kept in mCap.
    DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler,
        new DeviceCapCallback() {

          @Override
          public void onSuccess(DEV_CAP cap) {
            mCap=cap;
            DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler,
                new AiCapCallback() {
                  @Override
                  public void onSuccess(AiCap cap) {
                    // A null AI capability leaves both switches' visibility as they were and skips
                    // the second overlay refresh.
                    if (cap != null) {
                      /** 绘制区域告警按钮是否显示 */
                      UIUtils.setVisibility(svAlert,
                          cap.smartDetect.electronicFence.overlayArea == 1);
                      /** 目标框按钮是否显示 */
                      UIUtils.setVisibility(svTarget,
                          cap.smartDetect.electronicFence.overlayObject == 1);
                      // Runs the overlay setup a second time, after it has already run once from
                      // the outer callback, so switch states and listeners are re-applied from
                      // electronicInfo.
                      initAiOverlayInfo();
                    }
                  }
                });
            // Runs right after the AI capability is requested, without waiting for its answer.
            initAiOverlayInfo();
          }
        });
    //绘制按钮背景发生变化
    bgRoundCorner();
  }

  @Override
  protected void initOtherData() {
    setCommonTitle(getString(R.string.detect_area_setting));
    // May be null; initView then shows nothing, and later handlers guard on null only in some
    // places.
    electronicInfo = (ElectronicDenceUIDesignCfgInfo) getIntent()
        .getSerializableExtra("Electronic");
    initView();
  }

  private void initView() {
    if (electronicInfo != null) {
      /** 场景方式 */
      switch (electronicInfo.alarmMode) {
        case "ByDirection"://方向触发
          aiAreaInvasionDirection.setVisibility(View.VISIBLE);
          aiAreaInvasionTime.setVisibility(View.GONE);
          aiAreaSceneMode.setValue(getString(R.string.intrusion_direction));
          if (electronicInfo.intrusionDuration != 0) {
            electronicInfo.intrusionDuration = 0;
            updateData(false);
          }
          break;
        case "ByPosition"://位置触发
          aiAreaInvasionDirection.setVisibility(View.GONE);
          aiAreaInvasionTime.setVisibility(View.VISIBLE);
          aiAreaSceneMode.setValue(getString(R.string.intrusion_time));
          updateData(false);
          break;
        default:
          aiAreaInvasionDirection.setVisibility(View.VISIBLE);
          aiAreaInvasionTime.setVisibility(View.GONE);
          aiAreaSceneMode.setValue(getString(R.string.intrusion_direction));
          break;
      }
      /** 进入方式 */
      switch (electronicInfo.detectDirection) {
        case "outAndin":
          aiAreaInvasionDirection.setValue(getString(R.string.bidirectional_trigger));
          break;
        case "in":
          aiAreaInvasionDirection.setValue(getString(R.string.entry_trigger));
          break;
        case "out":
          aiAreaInvasionDirection.setValue(getString(R.string.leave_trigger));
          break;
        default:
          aiAreaInvasionDirection.setValue(getString(R.string.bidirectional_trigger));
          break;
      }
      /** 侵入时间 */
      aiAreaInvasionTime.setValue(electronicInfo.intrusionDuration + "s");
      /** 检测目标 */
      switch (electronicInfo.detectTarget) {
        case "humanAndcar":
          aiAreaDetectionTarget.setValue(getString(R.string.human_and_car_mode));
          break;
        case "human":
          aiAreaDetectionTarget.setValue(getString(R.string.record_mode_people));
          break;
        case "car":
          aiAreaDetectionTarget.setValue(getString(R.string.car_mode));
          break;
        default:
          aiAreaDetectionTarget.setValue(getString(R.string.record_mode_people));
          break;
      }

    }
  }


  /**
   * 初始化叠加信息
   */
  @Override
  protected void initAiOverlayInfo() {
    super.initAiOverlayInfo();
    tvTips.setText(getString(R.string.ai_qy_detect_area_tip1));
    /** 绘制区域告警框 */
    boolean isAlert = "true".equalsIgnoreCase(electronicInfo.warningFrame);
    svAlert.setChecked(isAlert);
    svAlert.setOnSwitchClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The new state is computed from the switch, but the switch itself only flips in
        // saveSwitch once the device reports success.
        boolean newIsChecked = !svAlert.isChecked();
        electronicInfo.warningFrame = newIsChecked + "";
        saveSwitch(svAlert, electronicInfo, newIsChecked);
      }
    });

    /**目标框 */
    boolean isTarget = "true".equalsIgnoreCase(electronicInfo.targetFrame);
    svTarget.setChecked(isTarget);
    svTarget.setOnSwitchClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean newIsChecked = !svTarget.isChecked();
        electronicInfo.targetFrame = newIsChecked + "";
        saveSwitch(svTarget, electronicInfo, newIsChecked);
      }
    });
  }

  /**
   * The caller has already written the new value into electronicInfo. The switch is set to
   * isChecked only when the response statusCode is "0"; any other code goes to saveFailed and
   * leaves the switch as it was.
   */
  protected void saveSwitch(SwitchView view, final ElectronicDenceUIDesignCfgInfo electronicInfo,
      final boolean isChecked) {
    if (electronicInfo == null) {
      return;
    }
    showCommonDialog();
    CmdSaveCallback o = new CmdSaveCallback(mCmdHandler) {
      @Override
      protected void onTimeOut() {
        super.onTimeOut();
        ToastUtil.showToast(getString(R.string.request_timeout));
      }

      @Override
      protected void onSaveSuccess(RESPONSESTATUS ostatus, Intent intent) {
        if (TextUtils.equals(ostatus.statusCode, "0")) {
          view.setChecked(isChecked);
          saveSuccess();
        } else {
          saveFailed();
        }
      }

      @Override
      protected void onSaveFailure(RESPONSESTATUS ostatus, Intent errIntent) {
        super.onSaveFailure(ostatus, errIntent);
        ToastUtil.showToast(getString(R.string.modify_fail));
      }
    };
    // Only a non-null chain ending in fence version 2 uses the V2 XML and command. A null anywhere
    // in the chain, or any other version, falls back to the legacy format.
    if ((mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null
        && mAiCap.smartDetect.electronicFence.version == 2)) {
      String string = PutXMLString.putElectronicInfoXMLV2(electronicInfo);
      CmdElectronicDenceUIDesignCfg cmdElectronicFence = new CmdElectronicDenceUIDesignCfg(
          mCmdManager);
      cmdElectronicFence.setElectronicDenceUIDesignCfgV2(mDid, string, o);
    } else {
      String string = PutXMLString.putElectronicInfoXML(electronicInfo);
      CmdElectronicDenceUIDesignCfg cmdElectronicFence = new CmdElectronicDenceUIDesignCfg(
          mCmdManager);
      cmdElectronicFence.setElectronicDenceUIDesignCfg(mDid, string, o);
    }
  }


  @Override
  protected void initArea() {
    // A stored polygon is drawn only if at least one point has a positive coordinate; for example,
    // four points all at (0,0) count as no area.
    if (electronicInfo != null && electronicInfo.polygon.point != null
        && !isNoPoint(electronicInfo.polygon.point)) {
      List<PolygonConfig.PointBean> pointBeans = new ArrayList<>();
      for (ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean point : electronicInfo.polygon.point) {
        PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
        pointBean.PosX = point.posX;
        pointBean.PosY = point.posY;
        pointBeans.add(pointBean);
      }
      polygonDragView.initPoints(pointBeans);
    }
  }

  /**
   * Returns true for an empty list and for lists where every posX and posY is zero or negative.
   */
  private boolean isNoPoint(List<ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean> pointList) {
    for (ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean point : pointList) {
      if (point.posX > 0 || point.posY > 0) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void clearArea() {
    // Clears both the drawn polygon and the stored points, then saves with a toast, so the device
    // receives a config with no points.
    polygonDragView.clear();
    if (electronicInfo != null && electronicInfo.polygon != null) {
      electronicInfo.polygon.point = null;
    }
    updateData();
  }

  @Override
  protected void saveArea() {
    List<Point> points = polygonDragView.getAllPoint();
    // A null point list from the view is reported as overlapping area edges.
    if (points == null) {
      showToast(R.string.area_overlap);
      return;
    }
    // Exactly four points are required, matching getMaxAreaPoint.
    if (points.size() != 4) {
      showToast(R.string.zone_arming_point_support_4);
      return;
    }
    if (electronicInfo != null && electronicInfo.polygon != null) {
      if (electronicInfo.polygon.point == null) {
        electronicInfo.polygon.point = new ArrayList<>();
      } else {
        // Reuses the existing list so old points are replaced rather than appended to.
        electronicInfo.polygon.point.clear();
      }
      for (int i = 0; i < points.size(); i++) {
        ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean point = new ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean();
        // View coordinates are truncated to ints, e.g. 12.9 becomes 12. Ids run "0" to "3" in the
        // view's point order.
        point.posX = (int) points.get(i).getX();
        point.posY = (int) points.get(i).getY();
        point.id = "" + i;
        electronicInfo.polygon.point.add(point);
      }
      updateData();
    }
  }

  private void updateData() {
    updateData(true);
  }

  /**
   * isShowToast is false only for the corrections made from initView. When it is true, success
   * shows a toast and reruns initView to refresh the labels. Unlike saveSwitch, success here does
   * not check statusCode.
   */
  private void updateData(final boolean isShowToast) {
    if (electronicInfo != null) {
      CmdSaveCallback o = new CmdSaveCallback(mCmdHandler) {
        @Override
        protected void onTimeOut() {
          super.onTimeOut();
          if (isShowToast) {
            ToastUtil.showToast(getString(R.string.request_timeout));
          }
        }

        @Override
        protected void onSaveSuccess(RESPONSESTATUS ostatus, Intent intent) {
          if (isShowToast) {
            ToastUtil.showToast(getString(R.string.ptz_set_success));
            initView();
          }
        }

        @Override
        protected void onSaveFailure(RESPONSESTATUS ostatus, Intent errIntent) {
          super.onSaveFailure(ostatus, errIntent);
          if (isShowToast) {
            ToastUtil.showToast(getString(R.string.ptz_set_failed));
          }
        }
      };
      if ((mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null
          && mAiCap.smartDetect.electronicFence.version == 2)) {
        String string = PutXMLString.putElectronicInfoXMLV2(electronicInfo);
        CmdElectronicDenceUIDesignCfg cmdElectronicFence = new CmdElectronicDenceUIDesignCfg(
            mCmdManager);
        cmdElectronicFence.setElectronicDenceUIDesignCfgV2(mDid, string, o);
      } else {
        String string = PutXMLString.putElectronicInfoXML(electronicInfo);
        CmdElectronicDenceUIDesignCfg cmdElectronicFence = new CmdElectronicDenceUIDesignCfg(
            mCmdManager);
        cmdElectronicFence.setElectronicDenceUIDesignCfg(mDid, string, o);
      }
    }
  }


  @Override
  protected void onSaveSceneMode(int pos) {
    // Index 0 is direction mode and resets the duration to 0. Any other index selects position
    // mode and keeps the current duration.
    if (pos == 0) {//方向触发
      electronicInfo.alarmMode = "ByDirection";
      /** 侵入时间 */
      electronicInfo.intrusionDuration = 0;
    } else {
      electronicInfo.alarmMode = "ByPosition";
    }
    updateData();
  }

  @Override
  protected void onInvasionDirection(int pos) {
    // Index 0 is two-way, 1 is entering, and any other index is leaving.
    if (pos == 0) {//双向触发
      electronicInfo.detectDirection = "outAndin";
    } else if (pos == 1) {//入内触发
      electronicInfo.detectDirection = "in";
    } else {//出外触发
      electronicInfo.detectDirection = "out";
    }
    updateData();
  }

  @Override
  protected void onInvasionTime(int pos) {
    // The popup index equals the seconds value, because item i of the list is labelled "i s".
    electronicInfo.intrusionDuration = pos;
    updateData();
  }

  @Override
  protected void showInvasionTimeDialog() {
    if (electronicInfo == null) {
      return;
    }
    List<SelectBean> mList = new ArrayList<>();
    // Builds 61 choices, from 0s to 60s inclusive, and marks the current one. A stored duration
    // outside 0 to 60 leaves no item marked.
    for (int i = 0; i <= 60; i++) {
      if (electronicInfo.intrusionDuration == i) {
        mList.add(new SelectBean(i + "s", true));
      } else {
        mList.add(new SelectBean(i + "s", false));
      }
    }
    // The popup is anchored to the scene-mode row.
    final SelectPopupWindow dialog = new SelectPopupWindow(mContext, aiAreaSceneMode);
    dialog.setTitle(getString(R.string.choose_intrusion_time));
    dialog.setList(true, mList);
    dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
      @Override
      public void onSelect(int pos) {
        // Closes the popup before the save starts.
        dialog.dismissPopupWindow();
        onInvasionTime(pos);
      }
    });

    dialog.show();
  }

  @Override
  protected void onDetection(String detectTarget) {
    // initView maps the values "humanAndcar", "human" and "car" to labels. Any other value is
    // shown as the people label but is still saved as given.
    electronicInfo.detectTarget = detectTarget;
    updateData();
  }

  @Override
  protected void setBackResult() {
    // Uses the same "Electronic" key the config was read from, so the caller receives the edited
    // instance.
    Intent intent = new Intent();
    intent.putExtra("Electronic", electronicInfo);
    setResult(RESULT_OK, intent);
  }

  @Override
  protected int getMaxAreaPoint() {
    // Must stay equal to the point count that saveArea requires.
    return 4;
  }
}
