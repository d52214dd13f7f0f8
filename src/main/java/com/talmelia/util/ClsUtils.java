package com.talmelia.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙配对的隐藏方法，通过反射调用
 */
public class ClsUtils {

	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		return invoke(btClass, btDevice, "createBond");
	}

	public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		return invoke(btClass, btDevice, "removeBond");
	}

	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		return invoke(btClass, btDevice, "cancelPairingUserInput");
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		Method setPinMethod = btClass.getDeclaredMethod("setPin", new Class[] { byte[].class });
		Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[] { str.getBytes() });
		return returnValue.booleanValue();
	}

	private static boolean invoke(Class<?> btClass, BluetoothDevice btDevice, String name) throws Exception {
		Method method = btClass.getMethod(name);
		Boolean returnValue = (Boolean) method.invoke(btDevice);
		return returnValue.booleanValue();
	}
}
