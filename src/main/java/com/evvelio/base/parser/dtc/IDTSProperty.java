/*
 * Contract for one device-tree property, linked to the next property through IChainable. It
 * carries a name, an IDTSData value with an optional original value, labels, a source position and
 * a deleted flag.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;

public interface IDTSProperty extends IChainable<IDTSProperty> {

    String      getName            ();
    IDTSData    getDTSData         ();
    void        setValue           (String str);

    default ISrcPos  getSrcPos            () { return null; }
    default void     setOrigData          (String str) { }
    default IDTSData getOrigDTSData       () { return null; }
    default void     setOrigDTSData       (IDTSData oDTSData) {  }
    /**
     * The check is a plain instanceof test, and asSsNode casts without checking, so it throws
     * ClassCastException when isSsNode is false.
     */
    default boolean  isSsNode             () { return this instanceof SsNode; }
    default SsNode   asSsNode             () { return (SsNode)this; }
    /**
     * Walks the same chain as getNext.
     */
    default IDTSProperty getNextProperty  () { return getNext(); }
    
    void dispose();
    boolean isDeleted();
    void setDeleted(boolean deleted);
	IDTSLabel getLabels();
	void setLabels(IDTSLabel dtsLabels);
	IDTSLabel addDTSLabels(IDTSLabel labelList, String label);
    void setDTSData(IDTSData dtsData);
	void setSrcPos(ISrcPos srcPos);
}
