package com.evvelio.base.parser;

/**
 * this class is a place holder for test step with no implementation
 * all functions do nothing and return a null value
 * it is a implementation of the NULL or Nothing design pattern
 */
class NullTestStep implements ITestStep {
	/**
	 * Arguments are discarded; all getters return null.
	 */
	public NullTestStep(String step_number, String actions, String expected_results) {	}

	@Override
	public void setStepNumber(String step_number) {	}

	@Override
	public void setStepNumber(int step_number) {	}

	@Override
	public String getStepNumber() {
		return null;
	}

	@Override
	public void setActions(String actions) {	}

	@Override
	public String getActions() {
		return null;
	}

	@Override
	public void setExpectedResults(String expected_results) {	}

	@Override
	public String getExpectedResults() {
		return null;
	}

	/**
	 * Returns null rather than a copy.
	 */
	@Override
	public ITestStep cloneInterface() {
		return null;
	}
}
