/*
 * Pairs an integer status with a RegisterInfo and has no behaviour of its own.
 */
package com.meldara.code.dev;

public class RegisterState {
	public int status;
	public RegisterInfo info;
}
