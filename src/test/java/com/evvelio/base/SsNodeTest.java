/*
 * Tests SsNode trees: parent links set by the constructor, data maps with change events, name
 * sorting of children, cancellable removal, case-insensitive merging and paths, cloning and text
 * dumps, plus SsNodeEx and SsNode.Filters queries. Each test builds its own nodes, so no state
 * carries between tests.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The SsNode tree model and the SsNodeEx filters. */
public class SsNodeTest {

	/**
	 * Collects toString of each item; for SsNode this is the node name, which the expected lists
	 * rely on.
	 */
	private static List<String> names(Iterable<?> nodes) {
		List<String> ret = new ArrayList<>();
		nodes.forEach(n -> ret.add(n.toString()));
		return ret;
	}

	@Test
	public void treeIsBuiltSearchedClonedAndDumped() {
		SsNode root = new SsNode(null, "root");
		SsNode b2 = new SsNode(root, "b2");
		SsNode b10 = new SsNode(root, "b10");
		new SsNode(root, "a");
		b2.setData("x", "1");
		b2.setData("y", "2");
		b10.setData("x", "3");
		// Children are sorted by name with numeric tails, so b2 comes before b10 here and in the
		// dump.
		assertEquals(Arrays.asList("b2", "b10"), names(root.findDataKey("x")));
		// The dump shows root first, then each descendant indented by two dots per level with its
		// path in parentheses and its data as key="value".
		assertEquals("root (root)\n..a (root/a)\n..b2 (root/b2) x=\"1\" y=\"2\"\n..b10 (root/b10) x=\"3\"\n",
				root.dumpToString(true));
		// Pre-order: the node itself, then its children in sorted order.
		assertEquals(Arrays.asList("root", "a", "b2", "b10"), names(root.foreachRecursive()));
		assertSame(b10, root.findDataKeyWithValue("x", "3"));
		assertSame(b2, root.findNodeByPath("root/B2")); // names match ignoring case
		// A deep clone compares equal until one of its data values changes, and that change leaves
		// b2's own value as it was.
		SsNode copy = root.clone(true, null);
		assertTrue(copy.compare(root, true));
		copy.findFirstChild("b2").setData("y", "9");
		assertFalse(copy.compare(root, true));
		assertEquals("2", b2.getDataStringAuto("y"));
	}

	@Test
	public void dataKeepsInsertionOrderAndRaisesChangeEvents() {
		SsNode node = new SsNode(null, "n");
		List<String> seen = new ArrayList<>();
		// The handler gets key, old value and new value; a first set reports the old value as
		// null.
		node.addDataChangedHandler((s, e) -> seen.add(e.get_1() + ":" + e.get_2() + ">" + e.get_3()));
		for (String k : new String[] { "z", "a", "m" })
			node.setData(k, k.toUpperCase());
		node.setData("a", "B");
		// Data keys stay in insertion order, not sorted.
		assertEquals(Arrays.asList("z", "a", "m"), names(node.getDataKeys()));
		assertEquals(Arrays.asList("z:null>Z", "a:null>A", "m:null>M", "a:A>B"), seen);
		CommonTemplateEntry entry = new CommonTemplateEntry("d8::1:Count");
		node.setData("count", entry);
		entry.setValue("7"); // a template entry reports its change through the owner node
		assertEquals("count:1>7", seen.get(seen.size() - 1));
		// With true, removing "A" finds the key "a", as the next check shows.
		assertTrue(node.removeData("A", true));
		assertFalse(node.doesDataContainsKey("a"));
	}

	@Test
	public void childrenAreSortedByNameWithTailNumbersAndEventsFireOncePerChild() {
		SsNode sorted = new SsNode(null, "s");
		int[] added = { 0 };
		sorted.onChildrenAdded().addDelegate((s, e) -> added[0]++);
		for (String n : new String[] { "item10", "item2", "abc" })
			new SsNode(sorted, n);
		// Tail numbers compare as numbers: item2 before item10, with abc first; the handler ran
		// once per added child.
		assertEquals(Arrays.asList("abc", "item2", "item10"), names(sorted.getChildrenList()));
		assertEquals(3, added[0]);
		SsNode plain = new SsNode(null, "p");
		plain.enableSort(false);
		for (String n : new String[] { "item10", "item2", "abc" })
			new SsNode(plain, n);
		// With sorting off, children stay in insertion order.
		assertEquals(Arrays.asList("item10", "item2", "abc"), names(plain.getChildrenList()));
		assertTrue(plain.insertChild(new SsNode(null, "first"), 0));
		assertEquals("first", plain.getFirstChild().getName());
		// A child of a parentless node reports level 1.
		assertEquals(1, plain.getFirstChild().getLevel());
	}

	@Test
	public void removingChildrenCanBeCancelled() {
		SsNode root = new SsNode(null, "r");
		SsNode keep = new SsNode(root, "keep");
		new SsNode(root, "drop");
		// Only the keep child is vetoed, so removeChildren takes out drop and leaves keep.
		root.onChildrenRemoving().addDelegate((s, e) -> e.cancelled = e.get_1() == keep);
		root.removeChildren();
		assertEquals(Arrays.asList("keep"), names(root.getChildrenList()));
		// Detaching through setParent(null) also removes the node from its parent's children.
		keep.setParent(null);
		assertFalse(root.hasChildren());
		assertNull(keep.getParent());
	}

	@Test
	public void mergeTakesValuesByKeyIgnoringCaseAndReportsMissingKeys() {
		SsNode from = new SsNode(null, "from");
		from.setData("Speed", "10");
		SsNode to = new SsNode(null, "to");
		to.setData("speed", "0");
		to.setData("extra", "x");
		// The result names keys of the target that the source lacks; Speed fills speed by ignoring
		// case.
		assertTrue(to.mergeDataWith(from, true).contains("extra"));
		assertEquals("10", to.getData("speed"));
		from.setData("Mode", "fast"); // added after the ignore-case key lookup was cached
		to.setData("mode", "slow");
		to.mergeDataWith(from, true);
		// A key added to the source after a merge is still found by the next merge.
		assertEquals("fast", to.getData("mode"));
	}

	@Test
	public void nodeExFiltersWalkTheTree() {
		SsNode root = new SsNode(null, "menu");
		SsNode a = new SsNode(root, "item");
		a.setData("id", "1");
		SsNode b = new SsNode(a, "item");
		b.setData("id", "2");
		new SsNode(root, "sep");
		SsNodeEx ex = new SsNodeEx(root);
		// getChildren searches the whole subtree by default, finding both items; with false only
		// direct children count.
		assertEquals(2, ex.getChildren(SsNodeEx.TagNameFilter("item")).size());
		assertEquals(1, ex.getChildren(SsNodeEx.TagNameFilter("item"), false).size());
		assertEquals(Arrays.asList(b), Arrays.asList(ex.getChildren(SsNodeEx.AND(SsNodeEx.TagNameFilter("item"),
				SsNodeEx.PropertyEqualFilter("id", "2"))).get(0).getNode()));
		assertEquals(2, ex.getChildren(SsNodeEx.OR(SsNodeEx.TagNameFilter("sep"),
				SsNodeEx.PropertyEqualFilter("id", "1"))).size());
		// The nested item fails the negated tag test even though it lives under a.
		assertEquals(Arrays.asList("sep"), names(ex.getChildren(SsNodeEx.NOT(SsNodeEx.TagNameFilter("item")))));
		List<String> visited = new ArrayList<>();
		ex.visit(x -> visited.add(x.Tag.get()));
		// Visit goes level by level: both children of root first, then the nested item.
		assertEquals(Arrays.asList("item", "sep", "item"), visited);
		assertEquals("menu", new SsNodeEx(b).parent.get().parent.get().Tag.get());
		assertEquals(Arrays.asList(b), root.findAllChildrenByFilter(SsNode.Filters.AND(
				SsNode.Filters.DataMatches("id", "2"), SsNode.Filters.NOT(SsNode.Filters.FALSE))));
		SsNode top = new SsNode(null, "top"), p1 = new SsNode(top, "p1"), p2 = new SsNode(top, "p2");
		new SsNode(p1, "x");
		SsNode y = new SsNode(p1, "y"), z = new SsNode(p2, "z");
		assertSame(z, new SsNodeEx(y).nextSibling.get().getNode()); // after the last child: the next parent's first child
	}
}
