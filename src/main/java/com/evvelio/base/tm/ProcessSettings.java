package com.evvelio.base.tm;

/** What {@link ProcessConnector} starts: the program and whether it gets this process's environment. */
public class ProcessSettings {
	String image;
	boolean mergeWithNativeEnvironment;

	public void setImage(String image) {
		this.image = image;
	}

	public void setMergeWithNativeEnvironment(boolean value) {
		this.mergeWithNativeEnvironment = value;
	}
}
