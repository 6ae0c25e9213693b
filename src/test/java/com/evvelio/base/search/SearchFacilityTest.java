/*
 * Fixes the order produced by the natural-order comparator and the case rule of exact substring
 * search.
 */
package com.evvelio.base.search;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SearchFacilityTest {

	/** Natural-order sort and substring search. */
	@Test
	public void naturalOrderAndSearch() {
		// The names mix upper and lower case, leading zeros, and letter suffixes after a number.
		ArrayList<String> names = new ArrayList<>(Arrays.asList("item10", "item1b", "Item1", "item2", "item1a", "item02"));
		names.sort(SearchFacility.NATURAL_ORDER_COMPARATOR);
		assertEquals(Arrays.asList("Item1", "item02", "item1a", "item1b", "item2", "item10"), names);
		assertTrue(SearchFacility.stringNatCmp("a1b", "a1c") < 0);
		assertTrue(SearchFacility.stringNatCmp("a10", "a9") > 0);
		assertTrue(SearchFacility.stringNatCmp("01a", "012") < 0); // the shorter number first, as in "01" < "012"
		assertTrue(SearchFacility.stringNatCmp("012", "01a") > 0);
		// Identical strings containing spaces and digits compare equal.
		assertEquals(0, SearchFacility.stringNatCmp("x 12y", "x 12y"));
		// With true, "1B" matches item1b regardless of case; with false, case counts and nothing
		// matches.
		assertEquals(Arrays.asList("item1b"), SearchFacility.exactSearch(names, "1B", true));
		assertTrue(SearchFacility.exactSearch(names, "1B", false).isEmpty());
	}
}
