/*
 * Checks TestFactory's pluggable creation of test cases and steps, its JSON write and read-back,
 * and the OEM SEL string table classes. TestFactory holds static hooks (tcGenImpl, tsGenImpl,
 * itcImpl, itsImpl, itcArrImpl) that a caller sets to supply its own case and step types and the
 * classes used when reading JSON. With no hooks set it makes NullTestCase objects. Because the
 * hooks and the index_build_in counter are static, unregister clears the hooks after every test,
 * and the round-trip test resets the counter before counting on generated ids.
 */
package com.evvelio.base.parser;

import static org.junit.Assert.*;

import com.evvelio.base.parser.oemselstr.OemSelStringTable;
import com.evvelio.base.parser.oemselstr.OemStringID;
import com.evvelio.base.parser.oemselstr.OemStringTableItem;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import java.util.List;

public class TestFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The caller's own small test case and step types. */
	static class Case extends NullTestCase {
		/**
		 * Copies of the constructor arguments kept in this subclass; getName and getFullTestCaseID
		 * answer from them.
		 */
		String id, externalId, name;
		/**
		 * A nested step, used to check that a step inside a case survives writing and reading
		 * JSON.
		 */
		ITestStep first;

		Case(String id, String externalId, String name) {
			super(id, externalId, name);
			this.id = id;
			this.externalId = externalId;
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getFullTestCaseID() {
			return externalId;
		}
	}

	static class Step extends NullTestStep {
		String actions;

		Step(String number, String actions, String expected) {
			super(number, actions, expected);
			this.actions = actions;
		}
	}

	@After
	public void unregister() {
		// The static hooks would outlive the test, so they are cleared to let later tests start
		// unregistered.
		TestFactory.tcGenImpl = null;
		TestFactory.tsGenImpl = null;
		TestFactory.itcImpl = TestFactory.itsImpl = TestFactory.itcArrImpl = null;
	}

	/** Test cases made through the caller's hooks, written to JSON and read back. */
	@Test
	public void caseModelAndJsonRoundTrip() throws Exception {
		// Resets the static counter so the generated ids below are predictable.
		TestFactory.index_build_in = 0;
		assertTrue(TestFactory.createTestCase("unregistered") instanceof NullTestCase);
		TestFactory.tcGenImpl = Case::new;
		TestFactory.tsGenImpl = Step::new;
		TestFactory.itcImpl = () -> Case.class;
		TestFactory.itsImpl = () -> Step.class;
		TestFactory.itcArrImpl = () -> Case[].class;

		Case tc = (Case) TestFactory.createTestCase("boot");
		assertEquals("0000002", tc.id); // the unregistered call above took id 1
		// The generated external id carries the same number, 2, zero-padded to five digits.
		assertEquals("KR2301-00002", tc.getFullTestCaseID());
		assertEquals("press", ((Step) TestFactory.createTestStep(3, "press", "on")).actions);

		String path = new File(tmp.getRoot(), "cases.json").getPath();
		ArrayList<ITestCase> list = new ArrayList<>();
		list.add(tc);
		// The three-argument form takes the id, external id and name as given instead of
		// generating them.
		list.add(TestFactory.createTestCase("9", "KR2301-00009", "power"));
		assertTrue(TestFactory.createJsonFile(path, list));
		ITestCase[] back = TestFactory.readJsonFile(path);
		assertEquals(2, back.length);
		assertEquals("boot", back[0].getName());
		assertEquals("KR2301-00009", back[1].getFullTestCaseID());
	}

	/** OEM SEL string tables keep one entry per identifier; renamed IDs answer the new name. */
	@Test
	public void oemSelStringTable() {
		OemSelStringTable table = new OemSelStringTable();
		OemStringTableItem item = new OemStringTableItem();
		item.name = "SEL_FAN";
		OemStringTableItem dup = new OemStringTableItem();
		dup.name = "SEL_FAN";
		table.addString(item);
		table.addString(dup);
		// A second item with a name already present is not added, and idMap keeps the first item.
		assertEquals(1, table.identifiers.size());
		assertSame(item, table.idMap.get("SEL_FAN"));

		OemStringID id = new OemStringID();
		id.name = "SEL_FAN";
		// Renaming to the current name leaves getName unchanged. A different name is then reported
		// by getName and sets isUpdated.
		id.rename("SEL_FAN");
		assertEquals("SEL_FAN", id.getName());
		id.rename("SEL_FAN2");
		assertEquals("SEL_FAN2", id.getName());
		assertTrue(id.isUpdated());
	}

	@Test
	public void stepsInsideCasesReadBack() {
		TestFactory.itcImpl = () -> Case.class;
		TestFactory.itsImpl = () -> Step.class;
		TestFactory.itcArrImpl = () -> ITestCase[].class; // each case read through the ITestCase mapping
		Case tc = new Case("1", "KR2301-00001", "boot");
		tc.first = new Step("1", "press", "on");
		String path = new File(tmp.getRoot(), "steps.json").getPath();
		// List.of gives an immutable list, so it is copied into the ArrayList form that
		// createJsonFile takes.
		assertTrue(TestFactory.createJsonFile(path, new ArrayList<>(List.of(tc))));
		assertEquals("press", ((Step) ((Case) TestFactory.readJsonFile(path)[0]).first).actions);
	}
}
