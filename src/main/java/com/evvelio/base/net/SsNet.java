package com.evvelio.base.net;

import java.net.NetworkInterface;
import java.util.Collections;

public class SsNet {

	// True when this machine has a network interface, other than loopback, that is up and has an address
	public static boolean isNetworkAvailable() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback() && !ni.getInterfaceAddresses().isEmpty()) return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
