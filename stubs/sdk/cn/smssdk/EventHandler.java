// Stand-in for the SMSSDK verification service: what the app registers to be told of events.
package cn.smssdk;

public abstract class EventHandler {
	/** event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or RESULT_ERROR (data is then a Throwable). */
	public abstract void afterEvent(int event, int result, Object data);
}
