/*
 * Plain holder for parsed registration data: validity flag, date, serial and device type.
 */
package com.meldara.code.dev;

import java.util.Date;

public class RegisterInfo {
	public boolean valid;
	public Date date;
	public String serial;
	public DeviceType deviceType;
}
