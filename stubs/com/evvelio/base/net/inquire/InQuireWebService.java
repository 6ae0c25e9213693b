package com.evvelio.base.net.inquire;

/**
 * Stand-in for the vendor's InQuire licence web service (customer lookup by mail), which can't be had.
 * It always refuses: no mail is a known customer.
 */
public class InQuireWebService {
	public static boolean isCustomerAvailable(String mail) throws Exception {
		return false;
	}
}
