/*
 * Serializable status that carries error codes per channel; Gson maps each field from the key
 * named in its annotation.
 */
package com.velleno.p6slite.model.obsreturn;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.gson.ListJsonDeserializer;

import java.io.Serializable;
import java.util.List;

public class OBS_STATUSV2 implements Serializable {

	@SerializedName("NetworkStatus")
	public String NetworkStatus = "";
	@SerializedName("StorageStatus")
	public String StorageStatus = "";
	/**
	 * Null when the key is absent, unlike the two strings, which start empty.
	 */
	@SerializedName("ErrorCodeList")
	public ErrorCodeList errorCodeList;

	public static class ErrorCodeList implements Serializable{
		/**
		 * This list is built by ListJsonDeserializer instead of Gson's default list handling.
		 */
		@SerializedName("ErrorCodeInfo")
		@JsonAdapter(ListJsonDeserializer.class)
		public List<ErrorCodeInfo> errorCodeInfoList;
	}
	public static class ErrorCodeInfo implements Serializable{
		@SerializedName("Channel")
		public String Channel = "";
		@SerializedName("ErrorCode")
		public String ErrorCode = "";
	}
}
