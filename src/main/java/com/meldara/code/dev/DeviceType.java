/*
 * Lists the known device models, each pairing a three-digit code with a display label. toString
 * returns the code, so GetDeviceType and value find a type by its code, not by its constant name.
 * GetDeviceType returns null when nothing matches, while value throws IllegalArgumentException.
 * GetStorageType sorts codes into Chip, ROM or None, and RootActivity displays getLabel.
 */
package com.meldara.code.dev;

import android.text.TextUtils;

public enum DeviceType
{
	/**
	 * Code 000 is in neither list in GetStorageType, so this constant maps to None.
	 */
	UnKnow("000", "未初始化"), 
	QpadX3("001", "Qpad X3"), 
	QpadX3R("002", "Qpad X3(R)"), 
	QpadX3I("003", "Qpad X3(I)"), 
	QpadX3T("004", "Qpad X3(T)"), 
	QpadX3T2D("005", "Qpad X3(T*2D)"), 
	QpadX3P("006", "Qpad X3(P)"), 
	QpadX3CM("007", "Qpad X3(CM)"), 
	QpadX3DM("008", "Qpad X3(DM)"), 
	QpadX3SM("009", "Qpad X3(SM)"), 
	QpadX5("010", "Qpad X5"), 
	QminiA3("011", "Qmini A3"), 
	QminiA3R("012", "Qmini A3(R)"), 
	QminiA3I("013", "Qmini A3(I)"), 
	QminiA3T("014", "Qmini A3(T)"), 
	QminiA3T2D("015", "Qmini A3(T*2D)"), 
	QminiA3P("016", "Qmini A3(P)"), 
	QminiA3CM("017", "Qmini A3(CM)"), 
	QminiA3DM("018", "Qmini A3(DM)"), 
	QminiA3SM("019", "Qmini A3(SM)"), 
	QminiA1("020", "Qmini A1"), 
	/**
	 * Codes are not declared in numeric order, but each code appears only once, so the lookups
	 * that scan values() find one match at most.
	 */
	QminiA6("040", "Qmini A6"), 
	iHand20("021", "iHand 20"), 
	iHand19("022", "iHand 19"), 
	QpadX3TD("051", "Qpad X3(TD)"), 
	QpadX3RTD("052", "Qpad X3(R)(TD)"), 
	QpadX3ITD("053", "Qpad X3(I)(TD)"), 
	QpadX3TTD("054", "Qpad X3(T)(TD)"), 
	QpadX3T2DTD("055", "Qpad X3(T*2D)(TD)"), 
	QpadX3CMTD("057", "Qpad X3(CM)(TD)"), 
	QpadX3DMTD("058", "Qpad X3(DM)(TD)"), 
	QpadX3RZKW("061", "Qpad X3(R)(ZKW)"), 
	QpadX3IZKW("062", "Qpad X3(I)(ZKW)"), 
	QpadX3TZKW("063", "Qpad X3(T)(ZKW)"), 
	QpadX3T2DZKW("064", "Qpad X3(T*2D)(ZKW)"), 
	QpadX3CMZKW("066", "Qpad X3(CM)(ZKW)"), 
	QpadX3DMZKW("067", "Qpad X3(DM)(ZKW)"),
	QpadX3RMTK("070", "Qpad X3(R)(MTK)"), 
	QpadX3IMTK("071", "Qpad X3(I)(MTK)"), 
	QpadX3TMTK("072", "Qpad X3(T)(MTK)"), 
	QpadX3T2DMTK("073", "Qpad X3(T*2D)(MTK)"), 
	QpadX3CMMTK("075", "Qpad X3(CM)(MTK)"), 
	QpadX3DMMTK("076", "Qpad X3(DM)(MTK)"), 
	QpadX3HRTD("056", "Qpad X3(HR)(TD)"), 
	QpadX3HITD("059", "Qpad X3(HI)(TD)"), 
	QpadX3HTTD("060", "Qpad X3(HT)(TD)"), 
	QpadX3HT2DTD("065", "Qpad X3(HT*2D)(TD)"),
	ZDN810WA("081", "ZDN810(WA)"),
	ZDN810CA("082", "ZDN810(CA)"),
	ZDT820WA("083", "ZDT820(WA)"),
	ZDT820CA("084", "ZDT820(CA)"),
	ZDT810WA("085", "ZDT810(WA)"),
	ZDT810CA("086", "ZDT810(CA)"),
	ZDH810WA("087", "ZDH810(WA)"),
	ZDH810CA("088", "ZDH810(CA)"),
	ZDU810WA("089", "ZDU810(WA)"),
	ZDU810CA("090", "ZDU810(CA)"),
	ZDC810WA("091", "ZDC810(WA)"),
	ZDC810CA("092", "ZDC810(CA)"),
	ZD800WA("093", "ZD800(WA)"),
	ZD800CA("094", "ZD800(CA)"),
	ZDN1210WA("095", "ZDN1210(WA)"),
	ZDN1210CA("096", "ZDN1210(CA)"),
	ZDT1220WA("097", "ZDT1220(WA)"),
	ZDT1220CA("098", "ZDT1220(CA)"),
	ZDU820WA("099", "ZDU820(WA)"),
	ZDU820CA("100", "ZDU820(CA)");	
	

	/**
	 * mSign holds the code that toString returns and the lookups match; mLabel holds the display
	 * name.
	 */
	String mSign;
	String mLabel;

	DeviceType(String sign, String label)
	{
		mSign = sign;
		mLabel = label;
	}

	/**
	 * Scans every constant for a matching code, so "021" returns iHand20. Null or empty input and
	 * unknown codes return null. A constant name such as "iHand20" finds nothing, because the
	 * match is against the code.
	 */
	public static DeviceType GetDeviceType(String deviceType)
	{
		if (!TextUtils.isEmpty(deviceType))
		{
			DeviceType[] deviceTypes = DeviceType.values();

			for (DeviceType type : deviceTypes)
			{
				if (deviceType.equals(type.toString()))
				{
					return type;
				}
			}
		}

		return null;
	}

	/**
	 * Same scan as GetDeviceType, but it throws IllegalArgumentException instead of returning
	 * null, including for null or empty input.
	 */
	public static DeviceType value(String deviceType)
	{
		if (!TextUtils.isEmpty(deviceType))
		{
			DeviceType[] deviceTypes = DeviceType.values();

			for (DeviceType type : deviceTypes)
			{
				if (deviceType.equals(type.toString()))
				{
					return type;
				}
			}
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Sorts by code. Chip covers 001–010, the Qpad codes from 051 to 076, and 081–102. ROM covers
	 * the Qmini and iHand codes 011–022 and 040. Any other code, such as 000, is None. A new
	 * constant needs its code added to one of these lists, or it falls into None.
	 */
	public StorageType GetStorageType()
	{
		if (mSign.equals("001") || mSign.equals("002") || mSign.equals("003")
				|| mSign.equals("004") || mSign.equals("005")
				|| mSign.equals("006") || mSign.equals("007")
				|| mSign.equals("008") || mSign.equals("009")
				|| mSign.equals("010") || mSign.equals("051")
				|| mSign.equals("052") || mSign.equals("053")
				|| mSign.equals("054") || mSign.equals("055")
				|| mSign.equals("056") || mSign.equals("057")
				|| mSign.equals("058") || mSign.equals("059")
				|| mSign.equals("060") || mSign.equals("061")
				|| mSign.equals("062") || mSign.equals("063")
				|| mSign.equals("064") || mSign.equals("065")
				|| mSign.equals("066") || mSign.equals("067")
				|| mSign.equals("070") || mSign.equals("071")
				|| mSign.equals("072") || mSign.equals("073")
				|| mSign.equals("075") || mSign.equals("076")
				|| mSign.equals("081") || mSign.equals("082")
				|| mSign.equals("083") || mSign.equals("084")
				|| mSign.equals("085") || mSign.equals("086")
				|| mSign.equals("087") || mSign.equals("088")
				|| mSign.equals("089") || mSign.equals("090")
				|| mSign.equals("091") || mSign.equals("092")
				|| mSign.equals("093") || mSign.equals("094")
				|| mSign.equals("095") || mSign.equals("096")
				|| mSign.equals("097") || mSign.equals("098")
				|| mSign.equals("099") || mSign.equals("100")
				|| mSign.equals("101") || mSign.equals("102"))
		{
			return StorageType.Chip;
		}
		else if (mSign.equals("011") || mSign.equals("012")
				|| mSign.equals("013") || mSign.equals("014")
				|| mSign.equals("015") || mSign.equals("016")
				|| mSign.equals("017") || mSign.equals("018")
				|| mSign.equals("019") || mSign.equals("020")
				|| mSign.equals("021") || mSign.equals("022")
				|| mSign.equals("040"))
		{
			return StorageType.ROM;
		}
		else
		{
			return StorageType.None;
		}
	}

	/**
	 * RootActivity compares this label with "iHand 20" to choose the displayed name.
	 */
	public String getLabel()
	{
		return mLabel;
	}

	/**
	 * Returns the code, not the constant name; both lookups depend on this, and name() still gives
	 * the constant name.
	 */
	@Override
	public String toString()
	{
		return mSign;
	}
}
