package com.evvelio.base.parser.dtc;

import com.evvelio.base.sharp.Delegates;

public class DTSParserFactory {

	/**
	 * Global and static; it must be assigned before getDTSParser can return anything but the
	 * null-object parser.
	 */
	public static Delegates.Func<IDTSParser> DTSParserImpl;
	/**
	 * Calls the supplier on each use, so whether instances are shared depends on the supplier.
	 */
	public static IDTSParser getDTSParser() {
		if(DTSParserImpl == null) {
			return new NullDTSParser();
		}
		
		IDTSParser ret = DTSParserImpl.Invoke();
		if(ret == null) {
			ret = new NullDTSParser();
		}
		
		return ret;
	}
	
	public static IDTS Null(IDTS dts) {
		if(dts != null) {
			return dts;
		}
		
		return new NullDTS(dts);
	}
	
	public static IDTSParser Null(IDTSParser parser) {
		if(parser != null) {
			return parser;
		}
		
		return new NullDTSParser(parser);
	}
	
	public static IDeviceTree Null(IDeviceTree tree) {
		if(tree != null) {
			return tree;
		}
		
		return new NullDeviceTree(tree);
	}

	public static IDTSWriter Null(IDTSWriter writer) {
		if(writer != null) {
			return writer;
		}
		
		return new NullDTSWriter(writer);
	}
}
