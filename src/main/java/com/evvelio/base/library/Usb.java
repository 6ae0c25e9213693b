/*
 * Initializes a libusb context, reads the device list and joins the dump of each readable device
 * descriptor with commas. Returns "" when init fails or no descriptor can be read. After a
 * successful init, the list is freed with its devices unreferenced and the context is exited.
 */
package com.evvelio.base.library;

import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;

public class Usb {
	
	private static final String EMPTY = "";
	private static final String COMMA = ",";
	
	public static String getUsb() {
		
		String result = EMPTY;
		
		Context context = new Context();
		
		if (LibUsb.init(context) == LibUsb.SUCCESS) {
		
			DeviceList list = new DeviceList();
			
			if (LibUsb.getDeviceList(context, list) >= LibUsb.SUCCESS) {
		
				for (Device device : list) {
		
					DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
					if (LibUsb.getDeviceDescriptor(device, deviceDescriptor) == LibUsb.SUCCESS) {
		
						// The comma goes before every entry except the first.
						if (result.equals(EMPTY) == false) {
							
							result = result + COMMA;
						}
						result = result + deviceDescriptor.dump();
					}
				}
			}
			
			LibUsb.freeDeviceList(list, true);
			LibUsb.exit(context);
		}
		
		return result;
	}	
}
