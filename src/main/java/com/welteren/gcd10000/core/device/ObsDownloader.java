package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.OBS_FILE;

import java.util.List;

/**
 * 云存储录像下载
 */
public class ObsDownloader {

	/**
	 * 按顺序分段下载录像文件并交给解析器，实现见 playback.ObsDownloadThread
	 */
	public static class ObsDownloadThread extends playback.ObsDownloadThread {
		public ObsDownloadThread(List<OBS_FILE> files, int obsStreamParseIndex, OBS_FILE desFile, long seekLong) {
			super(files, obsStreamParseIndex, desFile, seekLong);
		}
	}
}
