/*
 * Checks TopologySort ordering: each item comes before whatever it depends on, with one dependency
 * per item and with a list of them, and items caught in a cycle are still returned.
 */
package com.evvelio.base.algorithms;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TopologySortTest {

	@Test
	public void dependentsComeBeforeTheirDependencies() {
		Map<String, String> dependsOn = Map.of("a", "b", "b", "c");
		// The input order is scrambled on purpose; the chain a, b, c must still come out with each
		// dependent first.
		List<String> order = new ArrayList<>(TopologySort.topologySort(Arrays.asList("c", "a", "b"), dependsOn::get));
		assertEquals(Arrays.asList("a", "b", "c"), order);
	}

	@Test
	public void severalDependenciesAndCycleLeftoversAreKept() {
		Map<String, List<String>> deps = Map.of("app", Arrays.asList("ui", "core"), "ui", Arrays.asList("core"),
				"x", Arrays.asList("y"), "y", Arrays.asList("x"));
		List<String> order = new ArrayList<>(TopologySort.topologySortMulti(Arrays.asList("core", "ui", "app", "x", "y"),
				k -> deps.getOrDefault(k, Collections.emptyList())));
		// The x and y cycle has no valid order, so only the first three places are fixed; the size
		// of 5 shows both cycle members are kept.
		assertEquals(Arrays.asList("app", "ui", "core"), order.subList(0, 3));
		assertEquals(5, order.size());
	}
}
