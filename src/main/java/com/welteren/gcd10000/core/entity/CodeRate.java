/*
 * Thread-safe bit-rate meter. Callers add byte counts with setSumSize and call getAndSetRate from
 * time to time, which turns the bytes counted since the last reading into a rate and starts a new
 * interval.
 */
package com.welteren.gcd10000.core.entity;

public class CodeRate
{
	private long lastLong = 0;
	private int sumSize = 0;
	public CodeRate()
	{
		lastLong = System.currentTimeMillis();
	}
	public synchronized int getAndSetRate()
	{
		int rate = 0;
		long currentTime = System.currentTimeMillis();
		
		// Within the same millisecond it returns 0 to avoid dividing by zero, and keeps the bytes
		// for the next reading.
		if(currentTime == lastLong)
		{
			return rate;
		}
		// Kilobits per second from bytes and elapsed milliseconds; 8L keeps the math in long.
		// Example: 128000 bytes over 1000 ms gives 128000*8*1000/1024/1000 = 1000.
		rate = (int) (sumSize * 8L * 1000/1024 /(currentTime-lastLong));
		sumSize = 0;
		lastLong = currentTime;
		return rate;
	}
	public synchronized long getLastLong()
	{
		return lastLong;
	}
	public synchronized int getSumSize()
	{
		return sumSize;
	}
	public synchronized void setLastLong(long lastLong)
	{
		this.lastLong = lastLong;
	}
	/**
	 * Adds to the running total instead of replacing it.
	 */
	public synchronized void setSumSize(int sumSize)
	{
		this.sumSize += sumSize;
	}
}
