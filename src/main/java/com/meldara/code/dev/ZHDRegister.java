/*
 * Reads and updates a device's registration record. getRegisterInfo first asks native read for a
 * string of four comma-separated fields. When that string is empty, it falls back to a 64-byte
 * block in an NVRAM item fetched over the NvRAMAgent binder service. register accepts only
 * all-digit codes: 24-digit codes go through ZHDEncrypt.compute and 21-digit codes through
 * ZHDEncrypt7.decrypt21Code. The result is stored through native write for chip storage, or by
 * patching the NVRAM block for ROM storage. Static fields set by configureForModel choose the
 * NVRAM item and offset for the device model.
 */
package com.meldara.code.dev;

import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class ZHDRegister {
	static {
		// Native read and write need these libraries, so they load when the class initialises.
		NativeLoader.loadLibraries();
	}
	/**
	 * 读取设备注册信息
	 */
	public static RegisterInfo getRegisterInfo() {
		
		// Sets the NVRAM item and offset for this model before the fallback read uses them.
		if (!initialized) {
			configureForModel();
		}
		String registerString = read();
        RegisterInfo info = null;
        if (!TextUtils.isEmpty(registerString)) {
        	// The expected fields are validity flag, device type, serial and date. Any other field
        	// count leaves info null.
        	String[] items = registerString.trim().split(",");
            if (items.length==4) {
                info = new RegisterInfo();
                // Only a first field of exactly 1 marks the record valid; a non-numeric first
                // field throws NumberFormatException.
                if (Integer.parseInt(items[0]) == 1) {
                    info.valid = true;
                }
                // Example: "001002003004" normalises to "01020304", and the leading zero is then
                // dropped, leaving "1020304".
                String serial = normalizeNumber(items[2]);               
                info.serial = serial;
                if (info.serial != null && info.serial.startsWith("0")) {
                    info.serial = info.serial.substring(1);
                }
                // Normalising turns each 3-character group into two digits, giving the
                // eight-character yyyyMMdd text the parser needs.
                info.date = parseYyyyMmDd(normalizeNumber(items[3]));
                info.deviceType = DeviceType.value(items[1]);
            }
        } else {
            // An empty native result means the record lives in NVRAM, read with the model's item,
            // offset and 64-byte length.
            info = readFromNvRam(nvRamItem, dataOffset, dataLength);
        }
        return info;
	}
	
	/**
	 * Returns null when the service call throws, including when no service is found and access is
	 * null. It also returns null when the item is too short. Otherwise it copies dataLength bytes
	 * starting at the offset and parses them.
	 */
	private static RegisterInfo readFromNvRam(int nvRamItem, int dataOffset, int dataLength) {
        RegisterInfo info = null;
        // 步骤1:通过ServiceManager类获得 远程服务的代理对象
        IBinder binder = ServiceManager.getService("NvRAMAgent");
        // 步骤2:通过代理对象获得访问接口NvRamAgent
        NvRamAgent access = NvRamAgentStub.asInterface(binder);
        // 步骤3:调用接口方法获取NVRAM中原始数据
        byte[] buffer = new byte[dataLength];
        try {
            // Kept in the static field that writeNvRam also fills.
            nvRamData = access.readData(nvRamItem);
        } catch (Exception e) {
            return info;
        }
        // With offset 200 and length 64, the item must hold at least 264 bytes.
        if (nvRamData.length >= dataOffset + dataLength) {
            for (int i = 0; i < dataLength; i++) {
                buffer[i] = nvRamData[dataOffset +i];
                System.out.println("-->[" + i + "] = " + buffer[i]);
            }
            info = parseNvRam(buffer);
        }
        return info;
    }

	/**
	 * Throws IllegalArgumentException for a bad code format, a null record, or a length other than
	 * 24 or 21. Otherwise it returns the helper's boolean.
	 */
	public static boolean register(String code) {
        if (!isValidFormat(code)) {
            throw new IllegalArgumentException();
        }
        RegisterInfo info = getRegisterInfo();
        if (info != null) {
            if (code.length() == 24) {
                return applyCode24(info, code);
            } else if (code.length() == 21) {
            	return applyCode21(info, code);
            }
        }
        throw new IllegalArgumentException();
    }
	
	/**
	 * compute must return three fields whose second field, once normalised, equals the stored
	 * serial; anything else throws. Chip storage writes the device type and the second and third
	 * fields. ROM storage rebuilds the NVRAM block from the type, the serial and the code. Any
	 * other storage type also throws.
	 */
	private static boolean applyCode24(RegisterInfo info, String code) {
        String result = ZHDEncrypt.compute(code);
        if (!TextUtils.isEmpty(result)) {
            String[] items = result.trim().split(",");
            if (items.length == 3) {
                if (items[1] == null ||
                        TextUtils.isEmpty(info.serial) || !info.serial.equals(normalizeNumber(items[1]))) {
                    throw new IllegalArgumentException();
                }
                StorageType type = info.deviceType.GetStorageType();
                
                if (type == StorageType.Chip) {
                    StringBuffer text = new StringBuffer(info.deviceType.toString());
                    text.append(",").append(items[1]).append(",").append(items[2]);
                    return write(text.toString());
                } else if (type == StorageType.ROM) {
                    return writeNvRam(buildPayload(info.deviceType.toString(), info.serial, code));
                }
            }
        }
        throw new IllegalArgumentException();
    }
			
	
	
	private static boolean applyCode21(RegisterInfo info, String code) {
        // 序列号必须为数字，否则抛出异常
        Long.valueOf(info.serial);
        // The serial feeds the decryption. Success needs three fields, a first field of "0" and
        // chip storage. Unlike the 24-digit path, failures here return false instead of throwing.
        String result = ZHDEncrypt7.decrypt21Code(code, info.serial);
        if (!TextUtils.isEmpty(result)) {
            String[] items = result.trim().split(",");
            if (items.length == 3) {
                if (items[0] == null || !items[0].equals("0")) {
                    return false;
                }
                if (info.deviceType.GetStorageType() == StorageType.Chip) {
                    StringBuffer text = new StringBuffer(info.deviceType.toString());
                    text.append(",").append(items[1]).append(",").append(items[2]);
                    return write(text.toString());
                }
                return false;
            }
        }
        return false;
    }

    private static Date parseYyyyMmDd(String date) {
        // The default lenient parser rolls out-of-range fields over rather than failing; only
        // unparsable text becomes IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the chip-stored record string; empty or null sends getRegisterInfo to NVRAM.
     */
    private static native String read();

    private static native boolean write(String registerString);

    /**
     * Read-modify-write: fetches the whole item, overlays at most dataLength payload bytes at
     * dataOffset, and writes the item back. It reports success only when writeData returns a
     * positive value.
     */
    private static boolean writeNvRam(byte[] buffer) {
        if (!initialized) {
            configureForModel();
        }
        // 步骤1:通过ServiceManager类获得 远程服务的代理对象
        IBinder binder = ServiceManager.getService("NvRAMAgent");
        // 步骤2:通过代理对象获得访问接口NvRamAgent
        NvRamAgent access = NvRamAgentStub.asInterface(binder);
        // 步骤3:调用接口方法更新NVRAM中原始数据
        try {
            nvRamData = access.readData(nvRamItem);
        } catch (Exception e) {
        	
            return false;
        }
        // The item must hold the offset plus the payload length, for example 200 + 64 = 264, or
        // nothing is written.
        if (nvRamData.length >= dataOffset + buffer.length) {
            for (int i = 0; i < dataLength && i < buffer.length; i++) {
                nvRamData[dataOffset + i] = buffer[i];
            }
            try {
                return access.writeData(nvRamItem, nvRamData) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the 64-byte layout that parseNvRam reads. Bytes 0-1 hold a marker that depends on
     * whether the serial has 7 or 8 characters. Bytes 2-9 hold the serial, 10-33 the code, and 37
     * onward the device type. Any other serial length returns null.
     */
    private static byte[] buildPayload(String deviceType, String psn, String code) {
        int serialLength = psn.length();
        byte[] typeBytes = deviceType.getBytes();
        byte[] psnBytes = psn.getBytes();
        byte[] codeBytes = code.getBytes();
        byte[] payload = new byte[dataLength];
        if (serialLength == 7) {
            payload[0] = 0x1d;
            payload[1] = 0x1d;
        } else if (serialLength == 8) {
            payload[0] = 0x1e;
            payload[1] = 0x1e;
        } else {
            return null;
        }
        for (int i = 0; i < psnBytes.length; i++) {
            payload[i + 2] = psnBytes[i];
        }
        for (int i = 0; i < codeBytes.length; i++) {
            payload[i + 10] = codeBytes[i];
        }
        for (int i = 0; i < typeBytes.length; i++) {
            payload[i + 37] = typeBytes[i];
        }
        return payload;
    }

    /**
     * Reads the serial from bytes 2-9 without trimming and the code from bytes 10-33 with
     * trimming. Validity, and the date for a non-empty code, come from compute's three-field
     * result. The device type comes from bytes 37-41.
     */
    private static RegisterInfo parseNvRam(byte[] buffer) {
        RegisterInfo info = new RegisterInfo();
        int start = 2, end = 10;
        byte[] psnBytes = new byte[end - start];
        for (int i = start; i < end; i++) {
            psnBytes[i - start] = buffer[i];
        }
        info.serial = new String(psnBytes);

        start = end;
        end = start + 24;
        byte[] codeBytes = new byte[end - start];
        for (int i = start; i < end; i++) {
            codeBytes[i - start] = buffer[i];
        }
        String code = new String(codeBytes).trim();
        String activate = ZHDEncrypt.compute(code);

        info.valid = isActivated(activate);        
        if (!code.equals("")) {
            info.date = parseDate(activate);
        }
        start = 37;
        end = 37 + 5;
        byte[] registerBytes = new byte[end - start];
        for (int i = start; i < end; i++) {
            registerBytes[i - start] = buffer[i];
        }
        info.deviceType = DeviceType.GetDeviceType(new String(registerBytes).trim());
        return info;
    }

    /**
     * True only when the result has three fields and the first field parses as 1.
     */
    private static boolean isActivated(String activate) {
        String[] items = activate.trim().split(",");
        return items.length == 3 && items[0] != null && Integer.parseInt(items[0]) == 1;
    }

    /**
     * Any failure while normalising or parsing the third field yields null rather than an
     * exception.
     */
    private static Date parseDate(String activate) {
        String[] items = activate.trim().split(",");
        if (items.length == 3 && items[2] != null) {
            try {
                String date = normalizeNumber(items[2]);
                return parseYyyyMmDd(date);
            } catch (Exception e) {
            }
        }
        return null;
    }

    private static boolean isValidFormat(String code) {
        if (!TextUtils.isEmpty(code)) {
            return serialPattern.matcher(code).matches();
        }
        return false;
    }

    /**
     * Needs at least 12 characters, and each 3-character group must parse as an int. Values are
     * padded to two digits but not cut, so "123" stays "123" and the result can exceed eight
     * characters.
     */
    public static String normalizeNumber(String number) {
        DecimalFormat df = new DecimalFormat("00");
        int i = 0;
        String result = null;
        while (i < 4) {
            String str = df.format(Integer.parseInt(number.substring(3 * i + 0, 3 * i + 3)));
            result = TextUtils.isEmpty(result) ? str : result + str;
            i++;
        }
        return result;
    }

    private static void configureForModel() {
        // QminiA3 and QminiA6 are tested before the broader Qmini match, so this order must stay.
        if (Build.MODEL.contains("QPad")) {
            modelType = 1;
        } else if (Build.MODEL.contains("QminiA3") || Build.MODEL.contains("iHand19")) {
            modelType = 3;
        } else if (Build.MODEL.contains("iHand20") || Build.MODEL.contains("EFT_H2")) {
            modelType = 4;
        } else if (Build.MODEL.contains("QminiA6")) {
            modelType = 5;
        } else if (Build.MODEL.contains("Qmini")) {
            modelType = 2;
        } else {
            modelType = 0;
        }
        // Only type 3 uses offset 500. Types 4 and 5 read item 35, and all others read item 25.
        switch (modelType) {
            case 0:
            default:
                dataOffset = 200;
                nvRamItem = nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID;
                break;
            case 1:
                dataOffset = 200;
                nvRamItem = nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID;
                break;
            case 2:
                dataOffset = 200;
                nvRamItem = nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID;
                break;
            case 3:
                dataOffset = 500;
                nvRamItem = nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID;
                break;
            case 4:
                dataOffset = 200;
                nvRamItem = nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID2;
                break;
            case 5:
                dataOffset = 200;
                nvRamItem = nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID2;
                break;
        }
    }
	
	/**
	 * Because matches() must cover the whole string, the code must be exactly 24 or exactly 21
	 * digits.
	 */
	private static final Pattern serialPattern = Pattern.compile("^\\d{24}$|\\d{21}$");
	private final static int nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID = 25;
	private final static int nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID2 = 35;
	private static int dataOffset = 200;
	/**
	 * Size of the register block in NVRAM and of every payload buildPayload returns.
	 */
	private static int dataLength = 64;
	private static int nvRamItem = nVRAM_EF_ZHD_EXTEND_CODE_TEST_DATA_LID2;
	/**
	 * Last item contents read; readFromNvRam and writeNvRam share it.
	 */
	private static byte[] nvRamData;
	private static int modelType = 0;
	private static boolean initialized = false;	

}
