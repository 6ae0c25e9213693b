/*
 * Tests EntityContainer as a directory tree: MkDir splits backslash paths, creates missing levels
 * and returns the existing container for a repeated path. Count holds direct entries and
 * TotalCount all entries below, so root counts a, b, c and d as 4 and the added leaf makes 5.
 * Removing a's image layer handle empties root's SequenceEntries.
 */
package com.evvelio.base.graphics.engine.controls;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class EntityContainerTest {

	@Test
	public void mkDirBuildsTheTreeAndCountsIt() {
		EntityContainer<String> root = new EntityContainer<>("root");
		EntityContainer<String> c = root.MkDir("a\\b\\c");
		EntityContainer<String> d = root.MkDir("a\\d");
		EntityContainer<String> a = (EntityContainer<String>) root.Entries.get().get(0);

		assertSame(c, root.MkDir("a\\b\\c"));
		assertSame(a, d.ParentDir.get());
		assertEquals(List.of("b", "d"), a.EntryNames.get());
		assertEquals(1, (int) root.Count.get());
		assertEquals(2, (int) a.Count.get());
		assertEquals(4, (int) root.TotalCount.get());
		d.EntriesDic.Add("leaf", new BaseEntity<>("leaf", "x"));
		assertEquals(5, (int) root.TotalCount.get());
		assertTrue(c.FullPath.get().endsWith("a\\b\\c"));
		assertTrue(c.IsDirectory());
		assertSame(c, c.AsVirtualDir());

		c.setAttribute("k", 7);
		assertTrue(c.hasAttribute("k"));
		assertEquals(Integer.valueOf(7), c.getAttribute("k"));
		assertNull(c.getAttribute("x"));

		assertSame(a, a.getImageLayerHandle().Value);
		a.getImageLayerHandle().Remove();
		assertTrue(root.SequenceEntries.isEmpty());
	}
}
