package com.branetec.checkout;

/**
 * Provides an interface to communicate an event in a sequence of activity to
 * an external parent activity. This interface raises event by calling the
 * supplied call back implemented by the caller. The caller can execute user
 * interactive activities viz startActivityForResult(), wait for activity to
 * respond with a result code and trigger an event back to the child
 * application that launched the activity. This piece done by the return message
 * back from the parent.
 */
public class SFActivityCallbackBridge {

	/**
	 * Define the callback to raise an event from current activity to an external
	 * parent activity. External activity may be user interactive and might
	 * subsequently respond with a result code that the callee can use to
	 * continue processing.
	 */
	public interface SFActivityCallback {
		/**
		 * Returns a result code from the parent; the bridge treats 0 as the value when no callback
		 * is set.
		 */
		public int bindUser(String accountOidAsString);
	}

	private SFActivityCallback m_activityCallback;
	private static SFActivityCallbackBridge m_activityCallbackBridge = null;

	public void setCallback(SFActivityCallback activityCallback) {
		m_activityCallback = activityCallback;
	}

	// singleton pattern
	private SFActivityCallbackBridge() {
	}

	/**
	 * Lazy creation is not synchronized, so first calls from two threads can each create an
	 * instance.
	 */
	public static SFActivityCallbackBridge getInstance() {
		if (m_activityCallbackBridge == null) {
			m_activityCallbackBridge = new SFActivityCallbackBridge();
		}
		return m_activityCallbackBridge;
	}

	/**
	 * Returns 0 without calling anything when no callback has been set.
	 */
	public int bindNornevikUser(String accountOid) {
		int result = 0;
		if (m_activityCallback != null) {
			result = m_activityCallback.bindUser(accountOid);
		}

		return result;
	}
}
