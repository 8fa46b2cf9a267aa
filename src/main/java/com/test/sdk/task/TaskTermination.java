/*
 * Callback that receives the result map produced by a finished background task.
 */
package com.test.sdk.task;

import java.util.Map;

public interface TaskTermination {
	public void callBack(Map<String, String> response);
}
