package com.welteren.gcd10000.core.entity;

/**
 * 搜索码信息：addMode 为 false 表示连接时使用搜索码，timeMill 为最后更新时间
 */
public class SearchCodeInfo {
	public boolean addMode;
	public long timeMill;
}
