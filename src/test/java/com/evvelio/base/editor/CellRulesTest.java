/*
 * Exercises the cell classes' validation and conversion rules without editing any widget: numeric
 * range strings, limits derived from a bit width, hex, float and check cells, and the static IP,
 * MAC and port converters. Validators follow the JFace rule that null means valid and a message
 * means invalid.
 */
package com.evvelio.base.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evvelio.base.ui.UiKit;

import org.eclipse.jface.dialogs.IInputValidator;
import org.junit.BeforeClass;
import org.junit.Test;

/** The cells' validation and conversion rules. */
public class CellRulesTest {
	/**
	 * One shared column for every cell; the entry is built with a null argument.
	 */
	static final SsColumn COL = new SsColumn("Value", 100);
	final SsEntry entry = new SsEntry(null);

	@BeforeClass
	public static void start() {
		UiKit.start(); // messages and the dialog responder
	}

	@Test
	public void numericRangesAndWidths() {
		// The range list mixes "~" and "-", a reversed pair 30-20 and hex bounds: 25 lies within
		// 20..30, 70 is 0x46 within 0x40..0x4F, while 15, -1 and "1x" are refused.
		IInputValidator v = SsCellNumericBase.newValidator("d", "1~10,30-20,42,0x40~0x4F");
		assertEquals("null|null|null|null", v.isValid("5") + "|" + v.isValid("25") + "|" + v.isValid("42") + "|" + v.isValid("70"));
		assertNotNull(v.isValid("15"));
		assertNotNull(v.isValid("-1"));
		assertNotNull(v.isValid("1x"));

		SsCellDec dec = new SsCellDec(entry, "0", COL);
		// Width 8 unsigned allows 0..255; with signed set below it becomes -128..127.
		dec.setMinMaxWithWidth(8, false);
		assertNull(dec.isValid((Object) "255"));
		assertNotNull(dec.isValid((Object) "256"));
		dec.setMinMaxWithWidth(8, true);
		assertNull(dec.isValid((Object) "-128"));
		assertNotNull(dec.isValid((Object) "-129"));
		assertNotNull(dec.isValid((Object) "128"));
		// A maximum length of 2 refuses "100" even though 100 fits the signed 8-bit range.
		dec.setMaxLen(2);
		assertNotNull(dec.isValid((Object) "100"));
	}

	@Test
	public void hexFloatAndCheckCells() {
		SsCellHex hex = new SsCellHex(entry, "0", COL, "7-4,3-0");
		// The range 0x10~0x1F accepts "1a" (26) and refuses "20" (32).
		hex.setRange("0x10~0x1F");
		assertNull(hex.isValid((Object) "1a"));
		assertNotNull(hex.isValid((Object) "20"));
		assertEquals("Must be hex value", hex.isValid((Object) "1G"));
		// Stored as "1A" with the 0x prefix and leading zeros dropped; C style adds "0x" to the
		// label, which ends in "h".
		hex.setValue("0x001a");
		hex.setCStyle(true);
		assertEquals("1A|0x1Ah", hex.getValue() + "|" + hex.getLabelText());

		SsCellFloat f = new SsCellFloat(entry, "1.5", COL);
		f.setRange("0.5~2.5");
		assertNull(f.isValid((Object) "2"));
		assertNotNull(f.isValid((Object) "3"));
		assertNotNull(f.isValid((Object) "abc"));
		// Empty text is refused until the cell is marked optional.
		assertNotNull(f.isValid((Object) "")); // a required number
		f.setOptional(true);
		assertNull(f.isValid((Object) ""));
		// "-.5" is normalised to "-0.5".
		f.setValue("-.5");
		assertEquals("-0.5", f.getValue());

		// The last two arguments are the labels for false and true; "1" starts the cell checked,
		// so it reads "true" with label "on".
		SsCellCheck check = new SsCellCheck(entry, "1", COL, "off", "on");
		assertEquals("true|on|on", check.getValue() + "|" + check.getLabelText() + "|" + check.valueFromObject(true));
		check.setValue("off");
		assertEquals("false|off", check.getValue() + "|" + check.getLabelText());
	}

	@Test
	public void addressConverters() {
		// The hex bytes c0, a8, 01, 02 are 192, 168, 1, 2, and the conversion also runs the other
		// way.
		assertEquals("192.168.1.2|c0a80102", SsCellEditorIp.ipDecFromHex("c0a80102") + "|" + SsCellEditorIp.ipHexFromDec("192.168.1.2"));
		assertFalse(SsCellEditorIp.ipIsValid("1.2.3.256"));
		assertEquals("001A2B3C4D5E|00:1A:2B:3C:4D:5E", SsCellEditorMac.codeFromAddress("00:1A:2B:3C:4D:5E") + "|"
				+ SsCellEditorMac.addressFromCode("001A2B3C4D5E"));
		assertEquals("50|80", SsCellEditorPort.hexFromDec("80") + "|" + SsCellEditorPort.decFromHex("50"));
		// Non-hex input and 0x10000 (65536, beyond a 16-bit port) both give an empty string.
		assertEquals("|", SsCellEditorPort.decFromHex("1G") + "|" + SsCellEditorPort.decFromHex("10000"));
	}

	@Test
	public void longPortIsRefused() {
		// An eleven-digit number is turned into an empty string rather than a hex value.
		assertEquals("", SsCellEditorPort.hexFromDec("12345678901"));
	}
}
