/*
 * Fallback ITestCase that TestFactory.createTestCase returns when no tcGenImpl delegate is
 * registered. It keeps no state: setters discard their input so nothing set can be read back,
 * getters and cloneInterface return null, and every boolean query or step operation reports false.
 * Callers that may receive it must null-check results before using them.
 */
package com.evvelio.base.parser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * this class is a place holder for test case with no implementation
 * all functions do nothing and return a failure or null value
 * it is a implementation of the NULL or Nothing design pattern
 */
class NullTestCase implements ITestCase {

	@Override
	public void setFilePath(String path) {
	}

	@Override
	public String getFilePath() {
		return null;
	}

	/**
	 * The id and name arguments only match the factory call and are thrown away, so getTestCaseID
	 * and getName still return null.
	 */
	public NullTestCase(String testcase_id, String full_tc_external_id, String tc_name) {
	}

	@Override
	public void setTestCaseID(String testcase_id) {
	}

	@Override
	public String getTestCaseID() {
		return null;
	}

	@Override
	public void setFullTestCaseID(String full_tc_external_id) {
	}

	@Override
	public String getFullTestCaseID() {
		return null;
	}

	@Override
	public void setExecutionOrder(String execution_order) {
	}

	@Override
	public String getExecutionOrder() {
		return null;
	}

	@Override
	public void setPreconditions(String preconditions) {
	}

	@Override
	public String getPreconditions() {
		return null;
	}

	@Override
	public void setImportance(String importance) {
	}

	@Override
	public String getImportance() {
		return null;
	}

	@Override
	public void setExecutionType(String execution_type) {
	}

	@Override
	public String getExecutionType() {
		return null;
	}

	@Override
	public void setEstimatedExecDuration(String estimated_exec_duration) {
	}

	@Override
	public String getEstimatedExecDuration() {
		return null;
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDataSource() {
		return null;
	}

	@Override
	public boolean addStep(ITestStep step) {

		return false;
	}

	@Override
	public boolean addAllStep(Collection<? extends ITestStep> arg0) {

		return false;
	}

	@Override
	public void addStep(int index, ITestStep element) {

	}

	@Override
	public boolean hasStep() {
		return false;
	}

	@Override
	public boolean removeStep(ITestStep step) {

		return false;
	}

	@Override
	public ITestStep removeStep(int index) {

		return null;
	}

	/**
	 * Returns null rather than an empty list, so a caller looping over the steps gets a
	 * NullPointerException.
	 */
	@Override
	public ArrayList<ITestStep> getSteps() {

		return null;
	}

	@Override
	public void stepRefresh() {

	}

	/**
	 * Yields null instead of a copy, so the result cannot stand in for another NullTestCase.
	 */
	@Override
	public ITestCase cloneInterface() {
		return null;
	}

	@Override
	public void copy(ITestCase tc) {
	}

	@Override
	public void setData(Object data) {

	}

	@Override
	public Object getData() {
		return null;
	}
}
