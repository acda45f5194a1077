package org.jivesoftware.jbit.update;

import java.util.EventListener;

/**
 * spark更新事件监听器.
 */
public interface SparkUpdateListener extends EventListener {
	
	/**
	 * 触发更新事件.
	 * @param sparkUpdateEvent ：更新事件.
	 */
	public void performed(SparkUpdateEvent sparkUpdateEvent);
}
