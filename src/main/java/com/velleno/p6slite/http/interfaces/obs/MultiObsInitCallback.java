/*
 * Cloud playback outcome callback: int status constants sit beside a normal path that carries a
 * show-tip flag and an error path that carries a status.
 */
package com.velleno.p6slite.http.interfaces.obs;

public interface MultiObsInitCallback {

  int MULTI_OBS_DEFALUT = 0;
  int MULTI_OBS_NOT_OPEN = 1; // 服务没开通
  int MULTI_OBS_DUE = 2; // 服务到期
  int MULTI_OBS_NET_ERROR = 3;

  void cloudPlaybackNormal(boolean needShowTip);
  void cloudPlaybackError(int status);
}
