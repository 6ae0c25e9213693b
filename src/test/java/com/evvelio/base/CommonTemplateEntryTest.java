/*
 * Checks how CommonTemplateEntry parses colon-separated field patterns: choice, hex, decimal,
 * boolean, float, array and string types, read-only and hidden title markers, the error text
 * returned by setPattern, ARRAY and ATTRS range blocks, and token keywords in titles. It also
 * checks that value changes reach both the entry's own listeners and the SsNode holding it. Each
 * test builds entries from literal patterns and asserts on their getters, so the expected strings
 * here document the pattern syntax.
 */
package com.evvelio.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.sharp.BaseDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Template field descriptors "type:range:default:title[:help[:group]]". */
public class CommonTemplateEntryTest {

	@BeforeClass
	public static void messages() {
		// Error results are compared with Message fields, so English messages are loaded once for
		// the class, before any pattern is parsed.
		Message.initMessage("en", true);
	}

	@Test
	public void choiceEntryTakesItsDefaultByIndex() {
		// The default part "1" is an index into the range A,B,C, which gives B; with no help part,
		// the help falls back to the title.
		CommonTemplateEntry entry = new CommonTemplateEntry("c:A,B,C:1:Pick");
		assertEquals("B", entry.getValue());
		assertArrayEquals(new String[] { "A", "B", "C" }, entry.getRange());
		assertEquals("Pick", entry.getTitle());
		assertEquals("Pick", entry.getHelp());
		assertEquals("C", new CommonTemplateEntry("c:A,B,C:C:Pick").getValue()); // or by the item itself
		// Sameness depends on range order: C,B,A differs from A,B,C even though the default and
		// title are equal, while a clone matches.
		assertFalse(entry.isSameTemplate(new CommonTemplateEntry("c:C,B,A:1:Pick")));
		assertTrue(entry.isSameTemplate(entry.clone()));
	}

	@Test
	public void typesWidthsFlagsAndValueNormalisation() {
		// "h8" is hex with width 8, so the default "1f" gains the 0x prefix; the underscores
		// around the title set read-only and hidden and are stripped from it.
		CommonTemplateEntry hex = new CommonTemplateEntry("h8::1f:_Hex_:Help:Grp");
		assertEquals("0x1f", hex.getValue());
		assertEquals(8, hex.getWidth());
		assertTrue(hex.isReadOnly()); // leading '_'
		assertTrue(hex.isHidden()); // trailing '_'
		assertEquals("Hex", hex.getTitle());
		assertEquals("Help", hex.getHelp());
		assertEquals("Grp", hex.getGroup());
		hex.setValue("2");
		assertEquals("0x2", hex.getValue());
		CommonTemplateEntry dec = new CommonTemplateEntry("d16::10:Dec");
		// A decimal entry accepts a hex value and stores it in decimal, so 0x10 becomes 16.
		dec.setValue("0x10");
		assertEquals("16", dec.getValue());
		CommonTemplateEntry bool = new CommonTemplateEntry("b:OFF,ON:1:Bool");
		assertEquals("ON", bool.getValue());
		// "yes" reads as true through GetBoolValue even though the range here is OFF,ON.
		bool.setValue("yes");
		assertTrue(bool.GetBoolValue());
		assertArrayEquals(new String[] { "FALSE", "TRUE" }, new CommonTemplateEntry("b::0:B").getRange());
		// A float with no width digits gets width 32, and type z4 with an empty default reads as
		// "0".
		assertEquals(32, new CommonTemplateEntry("f::1.5:F").getWidth());
		assertEquals("0", new CommonTemplateEntry("z4:::Z").getValue());
	}

	@Test
	public void patternErrorsAreReported() {
		// setPattern returns the message text instead of throwing, and null when the pattern is
		// accepted, as in the last case, whose brace blocks contain colons.
		assertEquals(Message.CommonTemplateEntry_wrong_num, new CommonTemplateEntry().setPattern("c:A:0"));
		assertEquals(Message.CommonTemplateEntry_text_not_option, new CommonTemplateEntry().setPattern("c:A:0:"));
		// The out-of-range message is built from two parts with the bad index 5 between them.
		assertEquals(Message.CommonTemplateEntry_def_idx + "5" + Message.CommonTemplateEntry_out_range,
				new CommonTemplateEntry().setPattern("c:A,B:5:T"));
		assertEquals(Message.CommonTemplateEntry_param_err_bool, new CommonTemplateEntry().setPattern("b:X:0:T"));
		assertEquals(Message.CommonTemplateEntry_inv_data_width, new CommonTemplateEntry().setPattern("d99::0:T"));
		assertEquals(Message.CommonTemplateEntry_def_val_not_match, new CommonTemplateEntry().setPattern("h8::xyz:T"));
		assertEquals(Message.CommonTemplateEntry_un_data_type, new CommonTemplateEntry().setPattern("q::0:T"));
		assertNull(new CommonTemplateEntry().setPattern("s::{a:b}:T:{x:y}"));
	}

	@Test
	public void featuresArrayAttrsAndTokens() {
		// ARRAY with fixed 3 gives three 0x00 bytes joined by spaces, and
		// retrieveRangeStringFromPattern returns the block unchanged.
		CommonTemplateEntry array = new CommonTemplateEntry("s:ARRAY{\"fixed\":3}::Arr");
		assertEquals("0x00 0x00 0x00", array.getValue());
		assertEquals("ARRAY{\"fixed\":3}", CommonTemplateEntry.retrieveRangeStringFromPattern(array.getPattern()));
		// ATTRS carries options: Optional sets isOptional and RangeString supplies the choice
		// list, so the default "y" is matched by item rather than by index.
		CommonTemplateEntry attrs = new CommonTemplateEntry("c:ATTRS{\"Optional\":true,\"RangeString\":\"x,y\"}:y:Opt");
		assertTrue(attrs.isOptional());
		assertArrayEquals(new String[] { "x", "y" }, attrs.getRange());
		assertEquals("y", attrs.getValue());
		// The $BUS$ token in the title is replaced by its name and marks the entry as a consumer
		// with keyword TOKEN_BUS; the empty default then reads as NULL_ID.
		CommonTemplateEntry consumer = new CommonTemplateEntry("c:%/x/%::Bus ($BUS$)");
		assertEquals("Bus Logical Bus", consumer.getTitle());
		assertEquals(Token.TOKEN_BUS, consumer.getKeyword());
		assertTrue(consumer.isConsumer());
		assertEquals("NULL_ID", consumer.getValue());
		// With the second constructor argument true, the entry is a provider and the token is
		// dropped from the title.
		CommonTemplateEntry provider = new CommonTemplateEntry("s::S1:$SIGID$", true);
		assertTrue(provider.isProvider());
		assertEquals("", provider.getTitle()); // eraseTarget drops the token instead of naming it
		// A token with an underscore suffix gives both the keyword and the key type NVME.
		CommonTemplateEntry typed = new CommonTemplateEntry("c:%/x/%:0:Class ($SDR-HSBP-CLASS_NVME$)");
		assertEquals(Token.TOKEN_SDR_HSBP_CLASS, typed.getKeyword());
		assertEquals("NVME", typed.getKeyType());
	}

	@Test
	public void valueChangesReachListenersAndTheOwnerNode() {
		CommonTemplateEntry entry = new CommonTemplateEntry("s::a:Name");
		BaseDictionary<String, String> mapping = new BaseDictionary<>();
		mapping.set("raw", "Shown");
		// The mapping pairs the raw value "raw" with the shown value "Shown".
		entry.setFieldValueMappings(mapping);
		SsNode owner = new SsNode(null, "o");
		owner.setData("name", entry);
		List<String> seen = new ArrayList<>();
		entry.onValueChanged().addDelegate((s, e) -> seen.add("value " + e.get_1()));
		owner.addDataChangedHandler((s, e) -> seen.add(e.get_1() + " " + e.get_2() + ">" + e.get_3()));
		entry.setValue("Shown"); // a shown value is stored as its raw one
		// The expected list shows this call raising the entry's own event but no node event, while
		// the node still reads "b" afterwards.
		entry.setValue("b", true);
		// For the first change, the node event comes after the entry's own and carries the key,
		// the old value a and the new raw value.
		assertEquals(Arrays.asList("value raw", "name a>raw", "value b"), seen);
		assertEquals("b", owner.getDataStringAuto("name"));
		entry.dispose();
		assertTrue(entry.isDisposed());
		// A plain string is not taken as an instance.
		assertFalse(CommonTemplateEntry.isInstanceOf("x"));
	}

	@Test
	public void builderMakesStringAndBooleanEntries() {
		// A "TRUE" default makes a boolean entry; the supplier gives the title, and the name
		// becomes both the help and the XML key, while the default "x" below gives a string entry.
		CommonTemplateEntry flag = CommonTemplateEntry.createStringCommonTemplate("Enabled", "TRUE", () -> "Enabled?");
		assertEquals('b', flag.getType());
		assertEquals("Enabled?", flag.getTitle());
		assertEquals("Enabled", flag.getHelp());
		assertEquals("Enabled", flag.getXmlKey());
		assertEquals('s', CommonTemplateEntry.createStringCommonTemplate("Name", "x").getType());
	}
}
