package com.evvelio.base.parser;

import java.util.ArrayList;
import java.util.Collection;

public interface ITestCase {

	/**
	 * Execution type and importance are string codes, not numbers, so compare them with equals.
	 */
	public static final String TYPE_MANUAL = "1";
	public static final String TYPE_AUTOMATED = "2";
	// begin of definition for importance level
	public static final String LEVEL_LOW = "1";
	public static final String LEVEL_MEDIUM = "2";
	public static final String LEVEL_HIGH = "3";
	public static final String LEVEL_CRITICAL = "4";

	void setFilePath(String path);

	String getFilePath();

	// begin standard interface for all kind of test case
	void setTestCaseID(String testcase_id);

	String getTestCaseID();

	void setFullTestCaseID(String full_tc_external_id);

	String getFullTestCaseID();

	void setExecutionOrder(String execution_order);

	String getExecutionOrder();

	void setPreconditions(String preconditions);

	String getPreconditions();

	void setImportance(String importance);

	String getImportance();

	void setExecutionType(String execution_type);

	String getExecutionType();

	void setEstimatedExecDuration(String estimated_exec_duration);

	String getEstimatedExecDuration();

	// end standard interface for all kind of test case
	void setName(String name);

	String getName();

	String getDataSource();

	boolean addStep(ITestStep step);

	boolean addAllStep(Collection<? extends ITestStep> c);

	void addStep(int index, ITestStep element);

	boolean removeStep(ITestStep step);

	ITestStep removeStep(int index);

	/**
	 * May return null (NullTestCase does), so callers should check before iterating.
	 */
	ArrayList<ITestStep> getSteps();

	boolean hasStep();

	void stepRefresh();

	/**
	 * create a deep copy of this test case
	 * @return a new object that is the deep copy of this instance
	 */
	ITestCase cloneInterface();

	void copy(ITestCase tc);

	void setData(Object data);

	Object getData();
}
