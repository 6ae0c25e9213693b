package com.evvelio.base.editor;

/**
 * Decimal number cell (type "DecNumber"); width, sign and ranges are those of {@link SsCellNumericBase}.
 */
public class SsCellDec extends SsCellNumericBase {

	public SsCellDec(SsEntry parent, String value, SsColumn column) {
		super(parent, "DecNumber", value, column);
	}
}
