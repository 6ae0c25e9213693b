/*
 * Static factory for test cases and steps. Other code plugs in implementations by assigning the
 * public delegates; createTestCase and createTestStep call them when set and fall back to
 * NullTestCase or NullTestStep otherwise. readJsonFile lazily builds one cached Gson whose
 * TypeAdapters map ITestCase and ITestStep to the classes the delegates name, so itcImpl, itsImpl
 * and itcArrImpl must all be set before a read can succeed. createJsonFile writes a list through a
 * JSON typed serializer. Failures in either file method are shown via Ui.showException and
 * reported through the return value instead of thrown.
 */
package com.evvelio.base.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvelio.base.JSON;
import com.evvelio.base.Ui;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Property;
import com.evvelio.base.sharp.Tuples;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;

public class TestFactory {

	/**
	 * create json file to store a list of test case
	 */
	public static boolean createJsonFile(String path, ArrayList<ITestCase> lst_tc) {
		boolean result = true;
		Writer writer = null;
		try {
			writer = new FileWriter(path);
			// The Property getter creates and configures the serializer on first access and keeps
			// it in value; being a local, it is rebuilt on each call.
			Property<JSON.ITypedSerializer<ArrayList<ITestCase>>> serializer =
					new Property<JSON.ITypedSerializer<ArrayList<ITestCase>>>() {
						@Override
						public JSON.ITypedSerializer<ArrayList<ITestCase>> get() {
							if (value == null) {
								value = JSON.getTypedDeserializer();
								value.setGenericType(ArrayList.class, ITestCase.class);
							}
							return value;
						}
					};
			serializer.get().serialize(lst_tc, writer);
			writer.close();
		} catch (Exception e) {
		    Ui.showException(e);
			result = false;
		}
		return result;
	}

	/**
	 * gson instance that reads test cases with their runtime implementation types
	 */
	private static Gson gson = null;

	/**
	 * Delegate arguments follow createTestCase and createTestStep: (testcase_id,
	 * full_tc_external_id, tc_name) and (step_number, actions, expected_results).
	 */
	public static Delegates.Func3<String, String, String, com.evvelio.base.parser.ITestCase> tcGenImpl = null;
	public static Delegates.Func3<String, String, String, com.evvelio.base.parser.ITestStep> tsGenImpl = null;
	public static Delegates.Func<java.lang.Class<?>> itcArrImpl = null;
	public static Delegates.Func<java.lang.Class<?>> itcImpl = null;
	public static Delegates.Func<java.lang.Class<?>> itsImpl = null;

	/**
	 * read a collection of test case from a json file
	 */
	public static ITestCase[] readJsonFile(String path) {
		ITestCase[] lst_tc = null;
		try {
			// gson stays null until both itcImpl and itsImpl are set, so building is retried on
			// every read; once built it is kept, and later changes to those delegates are not
			// seen.
			if (gson == null) {
				gson = genGsonForTestCase();
			}
			if (gson != null && itcArrImpl != null) {
				try (FileReader reader = new FileReader(path)) {
					// itcArrImpl must name an array class of ITestCase implementations, or the
					// cast throws, the exception is shown, and null is returned.
					lst_tc = (ITestCase[]) gson.fromJson(reader, itcArrImpl.Invoke());
				}
			}
		} catch (Exception e) {
		    Ui.showException(e);
		}
		return lst_tc;
	}

	private static Gson genGsonForTestCase() {

		if (itcImpl != null && itsImpl != null) {
			GsonBuilder builder = new GsonBuilder();
			// map the interfaces to their implementation types
			builder.registerTypeAdapter(ITestCase.class, new TypeAdapter<>(itcImpl.Invoke()));
			builder.registerTypeAdapter(ITestStep.class, new TypeAdapter<>(itsImpl.Invoke()));
			return builder.create();
		}

		return null;
	}

	public static int index_build_in = 0;
	
	public static Tuples.Tuple2<String, String> genTestCaseID() {
		// build-in test case, so use special id range
		index_build_in++;
		// The counter is shared and starts at 0, so the first call gives "0000001" and
		// "KR2301-00001".
		String testcase_id = String.format("%07d", index_build_in);
		String full_tc_external_id = String.format("KR2301-%05d", index_build_in);
		return Tuples.tuple(testcase_id, full_tc_external_id);
		
	}
	public static ITestCase createTestCase(String testcase_id, String full_tc_external_id, String tc_name) {
		if (tcGenImpl != null) {
			return tcGenImpl.Invoke(testcase_id, full_tc_external_id, tc_name);
		}
		return new NullTestCase(testcase_id, full_tc_external_id, tc_name);
		
	}
	
	public static ITestCase createTestCase(String tc_name) {		
		// build-in test case, so use special id range
		Tuples.Tuple2<String, String> id = genTestCaseID();
		String testcase_id = id.item1;
		String full_tc_external_id = id.item2;
		return createTestCase(testcase_id, full_tc_external_id, tc_name);
	}

	public static ITestStep createTestStep(String step_number, String actions, String expected_results) {
		if (tsGenImpl != null) {
			return tsGenImpl.Invoke(step_number, actions, expected_results);
		}
		return new NullTestStep(step_number, actions, expected_results);
		
	}
	
	public static ITestStep createTestStep(int step_number, String actions, String expected_results) {
		return createTestStep(String.valueOf(step_number), actions, expected_results);
	}
	
}
