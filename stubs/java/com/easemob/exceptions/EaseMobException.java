/*
 * Stand-in for com.easemob.exceptions.EaseMobException of the Easemob chat SDK 2.x.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException() {
		super();
	}

	public EaseMobException(String message) {
		super(message);
	}
}
