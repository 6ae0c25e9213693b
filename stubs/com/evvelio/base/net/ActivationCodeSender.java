package com.evvelio.base.net;

/**
 * Stand-in for the vendor's activation-code service (mails a code to the user and checks it), which can't be had.
 * It always refuses: no code is sent and no code is valid.
 */
public class ActivationCodeSender {
	public static boolean SendActivationCode(String mail, boolean resend) {
		return false;
	}

	public static boolean IsValidActivationCode(String code) {
		return false;
	}
}
