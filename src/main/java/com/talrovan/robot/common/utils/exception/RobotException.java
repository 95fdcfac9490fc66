/*
 * Checked exception type with a no-argument form and a detail-message form.
 */
package com.talrovan.robot.common.utils.exception;

public class RobotException extends Exception {

	public RobotException() {
		super();
	}

	public RobotException(String detailMessage) {
		super(detailMessage);
	}

}
