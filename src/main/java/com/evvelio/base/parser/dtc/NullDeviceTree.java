/*
 * Stands in for a device tree node: it is an SsNode and implements IDeviceTree by forwarding to an
 * optional inner node. When the inner node is set, each call is passed straight through and its
 * result returned. When it is null, setters and dispose do nothing and getters return empty
 * values: fresh empty dictionaries and vectors, empty strings, zero for numbers, false for most
 * flags and null for single related objects. isNull and isDeleted are the exceptions and answer
 * true, so code can tell such an empty node from a real one.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.KeyValuePair;
import com.evvelio.base.sharp.Tuples;

import java.util.Vector;

/**
 * Because it extends SsNode, an instance can be placed wherever an SsNode is expected, but the
 * inherited part is built from two nulls whatever node is wrapped.
 */
class NullDeviceTree extends SsNode implements IDeviceTree {

    /**
     * The wrapped node; when null every method uses its default. It is package visible and not
     * final, so it may be set after construction and later calls follow it.
     */
    IDeviceTree that;

    public NullDeviceTree()
    {
        // Both constructors pass null for the two SsNode arguments, independent of the wrapped
        // node.
        super(null, null);
    }

    public NullDeviceTree(IDeviceTree that)
    {
        super(null, null);
        this.that = that;
    }


    /**
     * Without a target a new empty dictionary is built per call, so entries a caller adds to it
     * are lost on the next call.
     */
    @Override
    public BaseDictionary<String, String> getCompatible() {
        if (that != null)
        {
            return that.getCompatible();
        }
        return new BaseDictionary<String, String>();
    }


    @Override
    public String getModel() {
        if (that != null)
        {
            return that.getModel();
        }
        return "";
    }


    /**
     * Zero without a target, as for the address and size cell counts below, so callers get a
     * number rather than an error.
     */
    @Override
    public int getPHandle() {
        if (that != null)
        {
            return that.getPHandle();
        }
        return 0;
    }


    @Override
    public String getStatus() {
        if (that != null)
        {
            return that.getStatus();
        }
        return "";
    }


    @Override
    public int getAddressCells() {
        if (that != null)
        {
            return that.getAddressCells();
        }
        return 0;
    }


    @Override
    public int getSizeCells() {
        if (that != null)
        {
            return that.getSizeCells();
        }
        return 0;
    }


    /**
     * All status flags here and below (isOK, isDisabled, isReserved, isFail, isFailSSS) are false
     * without a target, so an empty node counts as neither enabled nor disabled.
     */
    @Override
    public boolean isOK() {
        if (that != null)
        {
            return that.isOK();
        }
        return false;
    }


    @Override
    public boolean isDisabled() {
        if (that != null)
        {
            return that.isDisabled();
        }
        return false;
    }


    @Override
    public boolean isReserved() {
        if (that != null)
        {
            return that.isReserved();
        }
        return false;
    }


    @Override
    public boolean isFail() {
        if (that != null)
        {
            return that.isFail();
        }
        return false;
    }


    @Override
    public boolean isFailSSS() {
        if (that != null)
        {
            return that.isFailSSS();
        }
        return false;
    }


    /**
     * Returns a new empty Vector per call when there is no target; reg, ranges and DMA ranges all
     * follow this, so loops over them run zero times.
     */
    @Override
    public Vector<KeyValuePair<Integer, Integer>> getReg() {
        if (that != null)
        {
            return that.getReg();
        }
        return new Vector<KeyValuePair<Integer, Integer>>();
    }


    @Override
    public String getVirtualReg() {
        if (that != null)
        {
            return that.getVirtualReg();
        }
        return "";
    }


    @Override
    public Vector<Tuples.Tuple3<Integer, Integer, Integer>> getRanges() {
        if (that != null)
        {
            return that.getRanges();
        }
        return new Vector<Tuples.Tuple3<Integer, Integer, Integer>>();
    }


    @Override
    public Vector<Tuples.Tuple3<Integer, Integer, Integer>> getDMARanges() {
        if (that != null)
        {
            return that.getDMARanges();
        }
        return new Vector<Tuples.Tuple3<Integer, Integer, Integer>>();
    }


    /**
     * Empty string rather than null when there is no target, as getModel, getStatus,
     * getVirtualReg, getDeviceType and getLabel also give.
     */
    @Override
    public String getName() {
        if (that != null)
        {
            return that.getName();
        }
        return "";
    }


    @Override
    public String getDeviceType() {
        if (that != null)
        {
            return that.getDeviceType();
        }
        return "";
    }


    /**
     * Null without a target, since there is no keyed data to look up; removeData likewise answers
     * false.
     */
    @Override
    public Object getData(String key) {
        if (that != null)
        {
            return that.getData(key);
        }
        return null;
    }


    @Override
    public BaseDictionary<String, IDeviceTree> getSubNodes() {
        if (that != null)
        {
            return that.getSubNodes();
        }
        return new BaseDictionary<String, IDeviceTree>();
    }


    @Override
    public boolean containsProperty(String property) {
        if (that != null)
        {
            return that.containsProperty(property);
        }
        return false;
    }


    /**
     * Null without a target, which agrees with containsProperty answering false.
     */
    @Override
    public IDTSProperty getProperty(String property) {
        if (that != null)
        {
            return that.getProperty(property);
        }
        return null;
    }


    @Override
    public IDeviceTree getParentDTSNode() {
        if (that != null)
        {
            return that.getParentDTSNode();
        }
        return null;
    }


    @Override
    public String getLabel() {
        if (that != null)
        {
            return that.getLabel();
        }
        return "";
    }


    /**
     * True only when there is no target; with a target the inner node decides, so a wrapper around
     * a real node does not read as null.
     */
    @Override
    public boolean isNull() {
        if (that != null)
        {
            return that.isNull();
        }
        return true;
    }


    /**
     * Null without a target, unlike getPropertyMap which gives an empty dictionary; code walking
     * the property list must stop on null.
     */
    @Override
    public IDTSProperty getPropList() {
        if (that != null)
        {
            return that.getPropList();
        }
        return null;
    }


    @Override
    public IDTSLabel getDTSLabels() {
        if (that != null)
        {
            return that.getDTSLabels();
        }
        return null;
    }


    @Override
    public BaseDictionary<String, IDTSProperty> getPropertyMap() {
        if (that != null)
        {
            return that.getPropertyMap();
        }
        return new BaseDictionary<String, IDTSProperty>();
    }


    @Override
    public void setName(String name) {
        if (that != null)
        {
            that.setName(name);
        }
    }


    @Override
    public boolean removeData(String key) {
        if (that != null)
        {
            return that.removeData(key);
        }
        return false;
    }


    @Override
    public void setLabel(String label) {
        if (that != null)
        {
            that.setLabel(label);
        }
    }


    @Override
    public IDeviceTree getNextSibling() {
        if (that != null)
        {
            return that.getNextSibling();
        }
        return null;
    }


    @Override
    public IDeviceTree getDTSChild() {
        if (that != null)
        {
            return that.getDTSChild();
        }
        return null;
    }


    @Override
    public void setPropList(IDTSProperty next) {
        if (that != null)
        {
            that.setPropList(next);
        }
    }


    /**
     * Reports true without a target, so code that skips deleted nodes also skips an empty wrapper;
     * setDeleted cannot change this while no target is set because it only forwards.
     */
    @Override
    public boolean isDeleted() {
        if (that != null)
        {
            return that.isDeleted();
        }
        return true;
    }


    @Override
    public void setNextSibling(IDeviceTree next) {
        if (that != null)
        {
            that.setNextSibling(next);
        }
    }


    @Override
    public void setDTSParent(IDeviceTree parent) {
        if (that != null)
        {
            that.setDTSParent(parent);
        }
    }


    @Override
    public void setDTSChild(IDeviceTree child) {
        if (that != null)
        {
            that.setDTSChild(child);
        }
    }


    /**
     * Disposes the inner node, not the wrapper; the target field is kept, so later calls still
     * reach the disposed node.
     */
    @Override
    public void dispose() {
        if (that != null)
        {
            that.dispose();
        }
    }


    @Override
    public void setDeleted(boolean b) {
        if (that != null)
        {
            that.setDeleted(b);
        }
    }


    @Override
    public BaseDictionary<String, IDeviceTree> getChildrenMap() {
        if (that != null)
        {
            return that.getChildrenMap();
        }
        return new BaseDictionary<String, IDeviceTree>();
    }


    @Override
    public void setSrcPos(ISrcPos extend) {
        if (that != null)
        {
            that.setSrcPos(extend);
        }
    }


    @Override
    public void setDTSLabel(IDTSLabel add_label) {
        if (that != null)
        {
            that.setDTSLabel(add_label);
        }
    }


    /**
     * Without a target no label is attached and null is returned; the passed label object is left
     * as it is.
     */
    @Override
    public IDTSLabel addDTSLabels(IDTSLabel add_label, String txtLabel) {
        if (that != null)
        {
            return that.addDTSLabels(add_label, txtLabel);
        }
        return null;
    }


    /**
     * Null without a target; callers that use the returned node must check for it.
     */
    @Override
    public IDeviceTree setDTSNodeName(String name) {
        if (that != null)
        {
            return that.setDTSNodeName(name);
        }
        return null;
    }


    @Override
    public void addDTSProperty(IDTSProperty prop) {
        if (that != null)
        {
            that.addDTSProperty(prop);
        }
    }


    /**
     * Here and in newSubTree, no target means no object is built, nothing is added to any tree and
     * null is returned.
     */
    @Override
    public IDTSProperty newDTSProperty(String propName, String rawData) {
        if (that != null)
        {
            return that.newDTSProperty(propName, rawData);
        }
        return null;
    }


    @Override
    public IDeviceTree newSubTree(String name) {
        if (that != null)
        {
            return that.newSubTree(name);
        }
        return null;
    }
    
}
