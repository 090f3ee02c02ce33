/*
 * Same bit-rate meter as CodeRate, but its methods are not synchronized, so calls from several
 * threads need outside locking.
 */
package com.welteren.gcd10000.core.entity;

public class CodeRateNoSync
{
	private long lastLong = 0;
	private int sumSize = 0;
	public CodeRateNoSync()
	{
		lastLong = System.currentTimeMillis();
	}
	public int getAndSetRate()
	{
		int rate = 0;
		long currentTime = System.currentTimeMillis();
		
		if(currentTime == lastLong)
		{
			return rate;
		}
		// Example: 64000 bytes over 500 ms gives 64000*8*1000/1024/500 = 1000.
		rate = (int) (sumSize * 8L * 1000/1024 /(currentTime-lastLong));
		sumSize = 0;
		lastLong = currentTime;
		return rate;
	}
	public long getLastLong()
	{
		return lastLong;
	}
	public int getSumSize()
	{
		return sumSize;
	}
	public void setLastLong(long lastLong)
	{
		this.lastLong = lastLong;
	}
	public void setSumSize(int sumSize)
	{
		// Adds to the running total instead of replacing it.
		this.sumSize += sumSize;
	}
}
