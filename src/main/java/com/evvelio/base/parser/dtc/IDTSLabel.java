/*
 * A device tree label that can chain to further labels and be marked as deleted.
 */
package com.evvelio.base.parser.dtc;

public interface IDTSLabel extends IChainable<IDTSLabel> {

	boolean isDeleted();
	
	String getLabel();

	void dispose();

	void setDeleted(boolean b);

	void setLabel(String value);

}
