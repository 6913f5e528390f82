/*
 * Callback pair marking when an operation starts and when it finishes.
 */
package com.ixvevo;

public interface OperationListener {

	public void onStart();

	public void onFinish();
}
