package com.evvelio.base.parser;

public interface ITestStep {
	void setStepNumber(String step_number);

	/**
	 * Convenience overload; the step number is read back only as a String.
	 */
	void setStepNumber(int step_number);

	String getStepNumber();

	void setActions(String actions);

	String getActions();

	void setExpectedResults(String expected_results);

	String getExpectedResults();

	/**
	 * create a deep copy of this test step
	 * @return a new object that is the deep copy of this instance
	 */
	ITestStep cloneInterface();
}
