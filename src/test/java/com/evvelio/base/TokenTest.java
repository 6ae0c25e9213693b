/*
 * Checks the token registry and the input validators. A provider registered for several token keys
 * supplies the sorted item lists, the defaults and its own check for $SIGID$. A consumer exposes
 * nodes whose template entries are renamed, or reset to NULL_ID, when the provider's values
 * change. Static helpers find token keys in texts, and SsValidator checks typed input.
 */
package com.evvelio.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.sharp.GenericDataSet;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The token registry for providers and consumers, and the input validators. */
public class TokenTest {

	/** A provider as a plugin registers it: its bus names, the object behind each, and its own $SIGID$ check. */
	static class Provider implements Token.ITokenProvider {
		public String getObjectName() {
			return "drv";
		}

		public String getProviderName() {
			return "drv";
		}

		/**
		 * The items come back out of order, so the sorted list asserted below shows that the
		 * registry sorts them and adds DUMMY itself.
		 */
		public ArrayList<String> getTokenItems(String key, String keyType) {
			return new ArrayList<>(Arrays.asList("BUS_B", "BUS_A", "NULL_ID"));
		}

		public String getDefaultTokenName(String key, Object keyType) {
			return "BUS_A";
		}

		public Object getDataModel() {
			return null;
		}

		/**
		 * Only BUS_A has an object behind it, which is why the Provider-side check reports a
		 * conflict for BUS_A while BUS_NEW passes.
		 */
		public Object getTokenObject(String key, String value) {
			return "BUS_A".equals(value) ? "bus A object" : null;
		}

		/**
		 * Only $SIGID$ uses the provider's own check; $BUS$ values are checked against the item
		 * list instead.
		 */
		public boolean isSupportValidate(String key) {
			return Token.TOKEN_SIGNAL_ID.equals(key);
		}

		/**
		 * The message is passed back through Reason.ErrorMessage in the data set, and every value
		 * is rejected, so "S1" yields "bad S1".
		 */
		public boolean isValidTokenValue(GenericDataSet ds) {
			ds.set("Reason.ErrorMessage", "bad " + ds.get("Value"));
			return false;
		}
	}

	@BeforeClass
	public static void messages() {
		// Loads the English texts once, before any assertion compares results with Message fields.
		Message.initMessage("en", true);
	}

	@Test
	public void providersSupplyItemsAndConsumersFollowRenames() {
		Token token = new Token();
		token.registerProvider(new Provider(), Token.TOKEN_BUS, Token.TOKEN_OFFSET, Token.TOKEN_SIGNAL_ID);
		// The manager is stored under the plugin id through a supplier and is looked up by that id
		// until leaveToken removes it.
		Token.enterToken("my.plugin", () -> token);
		assertSame(token, Token.getTokenManagerByPlugin("my.plugin"));
		assertArrayEquals(new String[] { "BUS_A", "BUS_B", "DUMMY", "NULL_ID" }, token.getTokenItems(Token.TOKEN_BUS));
		assertEquals(36, token.getTokenItems(Token.TOKEN_OFFSET).length); // NULL_ID, DUMMY, 0..31 and the two buses
		// The regular expression keeps only the two buses and drops DUMMY and NULL_ID.
		assertEquals(Arrays.asList("BUS_A", "BUS_B"), token.getFilteredTokenItems(Token.TOKEN_BUS, null, "BUS_.*"));
		assertEquals("BUS_A", token.getTokenDefault(Token.TOKEN_BUS, null));

		SsNode node = new SsNode(null, "sensor");
		// The entry's value is BUS_A, so the consumer's node counts as using that bus.
		CommonTemplateEntry bus = new CommonTemplateEntry("c:%/x/%:BUS_A:Bus ($BUS$)");
		node.setData("bus", bus);
		token.registerConsumer(new Token.ITokenConsumer() {
			public String getObjectName() {
				return "sensors";
			}

			public SsNode[] getTokenNodes() {
				return new SsNode[] { node };
			}
		});
		assertEquals("sensors", token.consumerInUse(Token.TOKEN_BUS, "BUS_A"));
		// The return value is the number of entries changed: the one node here.
		assertEquals(1, token.consumerUpdate(Token.TOKEN_BUS, "BUS_A", "BUS_B"));
		assertEquals("BUS_B", bus.getValue());
		// Removing the value the entry now holds resets the entry to NULL_ID rather than leaving a
		// dangling name.
		token.providerRemove(Token.TOKEN_BUS, "BUS_B");
		assertEquals("NULL_ID", bus.getValue());
		Token.leaveToken("my.plugin");
		assertNull(Token.getTokenManagerByPlugin("my.plugin"));
	}

	@Test
	public void valuesAreCheckedAgainstTheItemsOrTheProvidersOwnCheck() {
		Token token = new Token();
		token.registerProvider(new Provider(), Token.TOKEN_BUS, Token.TOKEN_SIGNAL_ID);
		// A Consumer-prefixed key accepts only values in the provider's item list.
		assertNull(token.isValid("Consumer:$BUS$", "BUS_A", true, true));
		assertEquals(Util.quote("BUS_X") + Message.Token_not_inc + "Logical Bus" + Message.Token_list,
				token.isValid("Consumer:$BUS$", "BUS_X", true, true));
		// A Provider-prefixed key rejects a value that already has an object behind it, naming
		// that object.
		assertEquals(String.format(Message.Token_confli_with, "Logical Bus", "BUS_A", "bus A object"),
				token.isValid("Provider:$BUS$", "BUS_A", true, true));
		assertNull(token.isValid("Provider:$BUS$", "BUS_A", true, false)); // silent without the error
		assertNull(token.isValid("Provider:$BUS$", "BUS_NEW", true, true));
		assertEquals("bad S1", token.isValid("Consumer:$SIGID$", "S1", true, true));
		// A null key skips all checks.
		assertNull(token.isValid(null, "x", true, true));
		assertEquals("drv", token.searchTokenObjectFromProviders(Token.TOKEN_BUS, "BUS_B"));
	}

	@Test
	public void tokenKeysInTexts() {
		assertEquals(Token.TOKEN_BUS, Token.checkTokenKey("x($BUS$)"));
		// Keys may contain hyphens and underscores between the dollar signs.
		assertEquals("$SDR-HSBP-CLASS_NVME$", Token.checkTokenKey("Class ($SDR-HSBP-CLASS_NVME$)"));
		assertNull(Token.checkTokenKey("$NONE$"));
		assertEquals("Offset", Token.getReplacementText(Token.TOKEN_OFFSET));
		assertEquals("signal_id", Token.getXmlAttributeName(Token.TOKEN_SIGNAL_ID));
		assertTrue(Token.isTokenKey("a $GPIOTASK$"));
		assertEquals(18, Token.getTokenKeys().length);
	}

	@Test
	public void inputValidators() {
		// null means accepted; the empty validator rejects an empty input with an empty message.
		assertEquals("", SsValidator.emptyValidator.isValid(""));
		assertNull(SsValidator.emptyValidator.isValid("a"));
		SsValidator.NumberValidator number = new SsValidator.NumberValidator(1, 10);
		assertNull(number.isValid("10"));
		assertEquals(Message.SsValidator_must_num + 1 + Message.SsValidator_to + 10, number.isValid("11"));
		assertEquals(Message.SsValidator_num_between, number.isValid("x"));
		assertEquals(Message.SsValidator_not_empty, number.isValid(""));
		SsValidator.HexValidator hex = new SsValidator.HexValidator(2);
		assertNull(hex.isValid("fF"));
		// A limit of 2 hex digits rejects the three digits of "100".
		assertEquals(Message.SsValidator_many_dig, hex.isValid("100"));
		assertEquals(Message.SsValidator_hex_format, hex.isValid("g"));
		SsValidator.PortTypeValidator port = new SsValidator.PortTypeValidator();
		assertNull(port.isValid("COM,LAN"));
		assertEquals(Message.SsValidator_upper_case, port.isValid("Com"));
		assertEquals(Message.SsValidator_no_empty, port.isValid("COM,"));
		assertEquals(Message.SsValidator_space_not_allow, port.isValid("A B"));
		assertEquals(Message.SsValidator_least_one_val, port.isValid(""));
	}
}
