/*
 * Source position of a parsed element: first and last line, column and offset, the owning file,
 * and a next link. The next link lets one element span several positions, and extend appends one
 * chain to another.
 */
package com.evvelio.base.parser.dtc;

public interface ISrcPos {
    SrcFileState getFile();
    void setFile(SrcFileState file);
    ISrcPos getNext();
    int getFirstLine();
    int getFirstColumn();
    int getLastLine();
    int getLastColumn();
    int getFirstOffset();
    int getLastOffset();
    boolean hasFile();
    String getFileName();
    Object getData(String key);
    void dispose();
    void setNext(ISrcPos extend);
	String getShortenToInitialPath();
	void setFirstLine(int firstLine);
	void setFirstColumn(int firstColumn);
	void setLastLine(int lastLine);
	void setLastColumn(int lastColumn);
	void setFirstOffset(int firstOffset);
	void setLastOffset(int lastOffset);
	/**
	 * Returns newtail when pos is null. Otherwise it walks getNext to the tail, attaches newtail
	 * there and returns the original head, so the chain must end in null.
	 */
	static ISrcPos extend(ISrcPos pos, ISrcPos newtail) {
		if (pos == null) {
			return newtail;
		}
		ISrcPos p = pos;
		while (p.getNext() != null) {
			p = p.getNext();
		}
		p.setNext(newtail);
		return pos;
	}
}
