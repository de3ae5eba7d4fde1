/*
 * Callbacks for the left button, the right button and cancellation of the dialog that
 * AlertDialogUtils shows.
 */
package com.elrivia.yy.ui;

public interface AlertDialogUtilsListener {
	public void onLeft();
	public void onRight();
	public void onCancel();
}
