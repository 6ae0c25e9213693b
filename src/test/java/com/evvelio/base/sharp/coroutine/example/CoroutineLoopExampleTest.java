/*
 * Checks that CoroutineLoopExample.integerCreator yields, in nested-loop order, 1000 × 100 × 10
 * sums, which toArrayList collects.
 */
package com.evvelio.base.sharp.coroutine.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class CoroutineLoopExampleTest {

	@Test
	public void nestedLoopsYieldEverySumInOrder() {
		ArrayList<Integer> values = CoroutineLoopExample.integerCreator().toArrayList();
		assertEquals(1000 * 100 * 10, values.size());
		// The innermost loop gives 10 values stepping by 10, so index 10 starts the next middle
		// step at 100. The last value is the sum of each loop's final step, 999000 + 9900 + 90.
		assertArrayEquals(new Integer[] { 0, 10, 20, 30, 40 }, values.subList(0, 5).toArray(new Integer[0]));
		assertEquals(Integer.valueOf(100), values.get(10));
		assertEquals(Integer.valueOf(999000 + 9900 + 90), values.get(values.size() - 1));
	}
}
