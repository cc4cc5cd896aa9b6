/*
 * Reports a design task's outcome: success with a result, cancellation, or failure.
 */
package com.pelviza.iomux.configtool.app.listeners;

public interface IDesignTaskListener<T> {

	void taskSucceed(T object);

	void taskCancelled();

	void taskFailed();

}
