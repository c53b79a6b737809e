package com.iflytek.uvoice.helper;

/**
 * How many sample works the user has stored.
 */
public class SampleHelper {
	private static final SampleHelper INSTANCE = new SampleHelper();
	public int storedCount;

	public static SampleHelper getInstance() {
		return INSTANCE;
	}

	public void decreaseStoredCount() {
		if (storedCount > 0)
			storedCount--;
	}
}
