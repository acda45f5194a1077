/*
 * An EventObject carrying only its source, raised to signal a Spark update.
 */
package org.jivesoftware.jbit.update;

import java.util.EventObject;

/**
 * spark更新事件.
 */
public class SparkUpdateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SparkUpdateEvent(Object source) {
		super(source);
	}

}
