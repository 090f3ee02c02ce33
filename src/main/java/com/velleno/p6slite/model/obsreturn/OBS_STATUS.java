/*
 * Holds three status strings, each starting empty rather than null; toString prints all three.
 */
package com.velleno.p6slite.model.obsreturn;

public class OBS_STATUS {

	public String NetworkStatus = "";
	public String StorageStatus = "";
	public String ErrorCode = "";

	@Override
	public String toString() {
		return "OBS_STATUS{" +
				"NetworkStatus='" + NetworkStatus + '\'' +
				", StorageStatus='" + StorageStatus + '\'' +
				", ErrorCode='" + ErrorCode + '\'' +
				'}';
	}
}
