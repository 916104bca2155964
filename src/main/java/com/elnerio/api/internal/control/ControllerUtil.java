/*
 * Gathers device identity data for the request headers: a device id, a user agent, an account
 * name, and a quoted, comma-joined signature built from the CPU serial, build fields, memory info
 * and phone ids. When the phone id or CPU serial is missing, or matches a fixed list, it falls
 * back to a value derived from random UUIDs. That value is kept in a private properties file, so
 * later calls reuse it. getFileContent and saveToFile share that one file, with one key for each
 * generated value.
 */
package com.elnerio.api.internal.control;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * This class will provide functionality to {@link Controller}
 *
 */
public class ControllerUtil {

	/**
	 * Name of the private properties file that stores both generated values, under the two keys
	 * below.
	 */
	private static final String EMULATOR_FILENAME = "EMULATOR_FILENAME";
	private static final String EMULATOR_CPU = "EMULATOR_CPU";
	private static final String ANDROID_ID = "AndroidId";
	private static final String IMEI = "IMEI";
	private static final String EMULATOR_UDID = "EMULATOR_UDID";
	private static final String READ_PHONE_STATE_PERMISSION = "android.permission.READ_PHONE_STATE";
	
	/**
	 * This method will build the user agent this the following format:<br>
	 * 		ZoozEcommAndroidSDK/SdkVersion/packageName (modelName; Android/osVersion)
	 */
	public static String buildUserAgent(Context context){
		// SDK_INT is the API level number, so the text after "Android/" is, for example, 19 rather
		// than a release name.
		String userAgent = "ZoozEcommAndroidSDK/" + CommonParameters.ZOOZ_LIB_VERSION_NUMBER + "/" + context.getPackageName() + " (" + Build.MODEL + "; Android/" + Build.VERSION.SDK_INT + ")";
		return userAgent;
	}
	
	
	/**
	 * Returns the device IMEI, falling back to ANDROID_ID and then to a
	 * generated id when the value is missing or a known generic one.
	 * @throws SecurityException
	 * @return UDID of android device
	 */
	public static String getUDID(Context context)throws SecurityException{
		// Sources are tried in order: phone id, then ANDROID_ID, then the stored or generated
		// fallback. Each step runs only when the previous result is null, empty or in the generic
		// list.
		String deviceIMEI = getDeviceIMEI(context);
		if(isEmpty(deviceIMEI) || isUDIDGeneric(deviceIMEI)){
			deviceIMEI = getAndroidID(context);
		}
		if(isEmpty(deviceIMEI) || isUDIDGeneric(deviceIMEI)){
			deviceIMEI = generateUDID(context);
		}
		return deviceIMEI;
	}

	private static String getAndroidID(Context context){

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return androidId;
	}

	private static String getDeviceIMEI(Context context){
		String deviceImei = null;
		// Without the phone state permission the result stays null, which sends getUDID on to the
		// next source.
		if(checkIfPermissionIsGranted(READ_PHONE_STATE_PERMISSION, context)){
			TelephonyManager telephonyManager = getTelephonyManager(context);
			deviceImei = telephonyManager.getDeviceId();
		}

		return deviceImei;
	}

	public static boolean isEmpty(String value){
		// Only null and the empty string count as empty; a string of spaces does not.
		return value == null || "".equals(value);
	}

	private static boolean checkIfPermissionIsGranted(String permission, Context context){
		boolean result = false;
		int permissionState = context.checkCallingOrSelfPermission(permission);
		if(permissionState == PackageManager.PERMISSION_GRANTED){
			result = true;
		}
		return result;
	}

	public static TelephonyManager getTelephonyManager(Context context){
		TelephonyManager telephonyManager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager;
	}

	private static boolean isUDIDGeneric(String udid){
		boolean isGeneric = false;
		// An id equal to any of these fixed values is treated the same as a missing one.
		if(udid.equals("000000000000000") || udid.equals("9774d56d682e549c") || udid.equals("358673013795895")){
			isGeneric = true;
		}
		return isGeneric;
	}

	private static String generateUDID(Context context){
		// Reusing the stored id keeps the fallback the same across calls and restarts.
		String deviceId = getFileContent(context, EMULATOR_FILENAME, EMULATOR_UDID);
		if(deviceId != null){
			return deviceId;
		}
		StringBuilder sb = new StringBuilder();
		// Only digit characters are kept from each dash-free UUID. For example, if the first UUID
		// holds 12 digits, the next UUID supplies the remaining 3. The inner break then stops at
		// exactly 15 and the while condition ends the loop.
		while(sb.length() < 15){
			UUID uuId = UUID.randomUUID();

			String uuIdString = uuId.toString().replaceAll("\\-", "");
			for (int i = 0; i < uuIdString.length(); i++){
				char c = uuIdString.charAt(i);
				if(Character.isDigit(c)){
					sb.append(c);
					if(sb.length() == 15){
						break;
					}
				}
			}
		}
		deviceId = sb.toString();
		try {
			// A failed save is only logged; the id is still returned, but the next call will
			// generate a different one.
			saveToFile(context, EMULATOR_FILENAME, EMULATOR_UDID, deviceId);
		} catch (Exception e) {
			Log.i(ControllerUtil.class.getName(), e.getMessage(), e);
		}
		return deviceId;
	}
	
	public static String getFileContent(Context context, String fileName, String propertyName){
		FileInputStream fileInputStream = null;
		Properties p = new Properties();
		String property = null;
		try {
			// A missing file, or any read error, returns null, which callers treat as nothing
			// stored.
			File fileStreamPath = context.getFileStreamPath(fileName);
			if(!fileStreamPath.exists()){
				return null;
			}

			fileInputStream = context.openFileInput(fileName);
			p.load(fileInputStream);
			// getProperty gives null when the key is absent, for example when the file holds only
			// the CPU value.
			property = p.getProperty(propertyName);

		} catch(Exception e){
			return null;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.i(ControllerUtil.class.getName(), e.getMessage(), e);
				}
			}
		}
		return property;
	}
	
	public static void saveToFile(Context context, String filename, String propertyName, String value) throws Exception {
		InputStream in = null;
		FileOutputStream out = null;
		Properties p = new Properties();

		try {
			File fileStreamPath = context.getFileStreamPath(filename);
			if(!fileStreamPath.exists()){
				// Creating an empty file first lets the following open and load start from an
				// empty set instead of failing.
				fileStreamPath.createNewFile();
			}

			in = context.openFileInput(filename);

			// Loading the current contents first keeps the other stored key when a new one is
			// added.
			p.load(in);

			// A null or empty value is not set, but the loaded properties are still written back.
			if(value != null && !value.equals("")){
				p.setProperty(propertyName, value);
			}

			// MODE_APPEND writes the whole property set after the existing bytes. On reading back,
			// Properties.load keeps the last value seen for each key.
			out = context.openFileOutput(filename, Context.MODE_APPEND);
			p.store(out, null);

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.i(ControllerUtil.class.getName(), e.getMessage(), e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.i(ControllerUtil.class.getName(), e.getMessage(), e);
				}

			}
		}
	}

	public static String[] getDeviceSignature(Context context){
		// Entries are in a fixed order, and getDeviceSignaturesAsCsv treats the last one
		// differently from the rest. The CPU serial is upper-cased with an English locale, so the
		// result does not depend on the device locale.
		String[] signature = {
				getCPUSerial(context).toUpperCase(Locale.ENGLISH)
				,Build.DISPLAY
				,Build.DEVICE
				,Build.FINGERPRINT
				,Build.HARDWARE
				,Build.ID
				,getMemInfoAttr("MemTotal")
				,getMemInfoAttr("Slab")
				,System.getProperty("os.version")
				,getIMEIAndAndroidId(context)
		};
		return signature;
	}

	private static String getCPUSerial(Context context) {

		String line = "";

		InputStream inputStream = null;
		try {
			Process localProcess = new ProcessBuilder(new String[] { "/system/bin/cat", "/proc/cpuinfo" }).start();
			inputStream = localProcess.getInputStream();
			byte[] data = new byte[1024];
			int read;
			while ((read = inputStream.read(data)) != -1) {
				String content = new String(data, 0, read);
				line = line+content;
			}
			
		} catch (IOException ex) {
			// An IO error is only logged; with nothing read, no Serial line is found and a
			// generated serial is used instead.
			Log.i(ControllerUtil.class.getName(), ex.getMessage(), ex);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.i(ControllerUtil.class.getName(), e.getMessage(), e);					
				}
			}
		}
		String serial = null;
		// If several lines start with "Serial", the last one wins. For example, "Serial : 00ab12"
		// yields "00ab12" after splitting on the colon and trimming.
		String[] lines = line.split(System.getProperty("line.separator"));
		for (String l : lines) {
			if (l.startsWith("Serial")) {
				String[] split = l.split(":");
				if (split.length > 1) {
					serial = split[1].trim();
				} else {
					serial = split[0];
				}
			}
		}
		if (isEmpty(serial) || serial.equals("0000000000000000")) {
			serial = generateCPUSerial(context);
		}

		return serial;

	}
	
	private static String generateCPUSerial(Context context){
		String serial = getFileContent(context, EMULATOR_FILENAME, EMULATOR_CPU);
		if(serial != null){
			return serial;
		}
		UUID uuId = UUID.randomUUID();
		String uuIdString = uuId.toString().replaceAll("\\-", "");
		// Uses the first 16 hex characters of the dash-free UUID; getDeviceSignature upper-cases
		// them later.
		serial = uuIdString.substring(0, 16);
		try {
			saveToFile(context, EMULATOR_FILENAME, EMULATOR_CPU, serial);
		} catch (Exception e) {
			Log.i(ControllerUtil.class.getName(), e.getMessage(), e);
		}
		return serial;
	}

	private static String getMemInfoAttr(String string) {

		String line = "";

		InputStream inputStream = null;
		try {
			Process localProcess = new ProcessBuilder(new String[] { "/system/bin/cat", "/proc/meminfo" }).start();
			inputStream = localProcess.getInputStream();
			byte[] data = new byte[1024];
			int read;

			while ((read = inputStream.read(data)) != -1) {
				String content = new String(data, 0, read);
				line = line+content;
			}

		} catch (IOException ex) {
			Log.i(ControllerUtil.class.getName(), ex.getMessage(), ex);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.i(ControllerUtil.class.getName(), e.getMessage(), e);					
				}
			}
		}

		String[] lines = line.split(System.getProperty("line.separator"));

		for (String l : lines) {
			// The first matching line wins. For example, "MemTotal:  2048 kB" yields "2048 kB";
			// null comes back when no line matches.
			if (l.startsWith(string)) {
				String[] split = l.split(":");
				if (split.length > 1) {
					return split[1].trim();
				} else {
					return split[0];
				}

			}
		}

		return null;

	}
	
	public static String getDeviceSignaturesAsCsv(String[] deviceSignature){
		String deviceSignaturesCsv = "";
		int i;
		// Every entry except the last is added only when non-empty, quoted and followed by a
		// comma; the last is always added. For example, {"A", null, "B"} gives "A","B" with each
		// value in quotes.
		for (i = 0; i < deviceSignature.length - 1; i++) {
			if(!isEmpty(deviceSignature[i])){
				deviceSignaturesCsv += quoteString(deviceSignature[i]) + ",";
			}
		}
		deviceSignaturesCsv += quoteString(deviceSignature[i]);
		return deviceSignaturesCsv;
	}
	
	private static String quoteString(String s){
		return "\"" + s + "\"";
	}
	
	public static String getDevicePersonalizeName(Context context){
		String devicePersonalizedName = null;
		try {
			// Returns the name of the first "com.google" account. The result is null when there
			// are none, or when a SecurityException is thrown, which is only logged.
			Account[] accountsByType = AccountManager.get(context).getAccountsByType("com.google");
			if(accountsByType.length > 0){
				return accountsByType[0].name;
			}
		} catch (SecurityException e) {
			Log.i(ControllerUtil.class.getName(), e.getMessage(), e);
		}
		return devicePersonalizedName;
	}
	
	private static String getIMEIAndAndroidId(Context context){
		// Both parts are always present, even when a value is null, for example
		// "IMEI=null;AndroidId=abc" when the phone permission is missing.
		return IMEI + "=" + getDeviceIMEI(context) + ";" + ANDROID_ID + "=" + getAndroidID(context);
	}
}
