package com.fendanix.hiibook.model.request;

/**
 * One opened colour egg of the wallet history: the egg, the amount it held and when it was
 * opened. The history list marks its day headers with caidId -1.
 */
public class DiscoveryCaidRecord {
	private int caidId;
	private double amount;
	private long time;

	public int getCaidId() {
		return caidId;
	}

	public void setCaidId(int caidId) {
		this.caidId = caidId;
	}

	public double getAmount() {
		return amount;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
