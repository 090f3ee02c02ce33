/*
 * Parses a JSON array of server groups into a static list, then picks a device's wakeup servers by
 * the longest matching DID prefix and passes them to P2PLink.wakeup. initServerInfo and getServers
 * synchronize on the class, so a reload cannot interleave with a lookup. wakeup works on a copy of
 * the address list and returns either ERR_NO_SERVER or the transport's own result unchanged.
 */
package com.welteren.core;

import android.text.TextUtils;

import com.welteren.gcd10000.core.utils.LogUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.camera.P2PLink;

/**
 * 低功耗设备唤醒：按服务器下发的唤醒服务器信息（JSON数组，每项含 DIDPrefix、DIDKey 与 servers[ip,port]）
 * 为设备选择唤醒服务器，并经P2P传输层发出唤醒请求
 */
public class WakeupAndQuery {
	private static final String TAG = "wakeup_";

	public static final int WAKEUP_OK = 0;
	public static final int ERR_NO_SERVER = -2;

	/**
	 * Replaced in full by each initServerInfo call and read only by getServers, both under the
	 * class lock.
	 */
	private static final List<ServerGroup> groups = new ArrayList<>();

	private static class ServerGroup {
		String prefix;
		String didKey;
		final List<String> addresses = new ArrayList<>();
	}

	/**
	 * 保存唤醒服务器信息；为空或格式错误时清空
	 */
	public static synchronized void initServerInfo(String serverInfo) {
		// Cleared first, so empty input leaves no groups, and a parse failure clears them again in
		// the catch block.
		groups.clear();
		if (TextUtils.isEmpty(serverInfo)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(serverInfo);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Non-object entries are skipped instead of failing the whole parse.
				if (item == null) continue;
				ServerGroup group = new ServerGroup();
				group.prefix = item.optString("DIDPrefix");
				group.didKey = item.optString("DIDKey");
				JSONArray servers = item.optJSONArray("servers");
				if (servers != null) {
					for (int j = 0; j < servers.length(); j++) {
						JSONObject s = servers.optJSONObject(j);
						if (s != null && !TextUtils.isEmpty(s.optString("ip"))) {
							// Entries without an ip are skipped. A missing port becomes 0 through
							// optInt, giving an address like "host:0".
							group.addresses.add(s.optString("ip") + ":" + s.optInt("port"));
						}
					}
				}
				// Groups are kept even with no addresses; such a group can still win the match and
				// yield an empty list.
				groups.add(group);
			}
		} catch (Exception e) {
			LogUtils2.logError(TAG, "initServerInfo " + e);
			groups.clear();
		}
	}

	/**
	 * 设备对应的唤醒服务器（ip:port），前缀最长匹配优先
	 */
	public static synchronized List<String> getServers(String did) {
		if (TextUtils.isEmpty(did)) return Collections.emptyList();
		ServerGroup best = null;
		for (ServerGroup group : groups) {
			// Groups with an empty prefix never match. Example: with prefixes "AB" and "ABC", the
			// DID "ABCD12" picks "ABC".
			if (!TextUtils.isEmpty(group.prefix) && did.startsWith(group.prefix)
					&& (best == null || group.prefix.length() > best.prefix.length())) {
				best = group;
			}
		}
		// Returns a copy, so a later initServerInfo cannot change a list a caller already holds.
		return best == null ? Collections.<String>emptyList() : new ArrayList<>(best.addresses);
	}

	/**
	 * 发送唤醒请求，返回 0 表示设备已应答唤醒
	 */
	public static int wakeup(String did) {
		List<String> servers = getServers(did);
		if (servers.isEmpty()) {
			LogUtils2.logError(TAG, "no wakeup server for " + did);
			return ERR_NO_SERVER;
		}
		int ret = P2PLink.wakeup(did, servers.toArray(new String[0]));
		// Logged at error level whatever the result.
		LogUtils2.logError(TAG, "wakeup " + did + " ret:" + ret);
		return ret;
	}
}
