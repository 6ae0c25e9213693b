/*
 * Defines the operations a layout model offers over a list of SsNode sections: adding, deleting,
 * cloning, replacing, dragging and resizing them, reading and setting each section's address and
 * size, and asking which sections or properties are movable, resizable, mandatory, read-only or in
 * error. The same model also supplies JSON templates, saving to its own file or to a named one, a
 * temporary save, and options for changing the flash size and choosing a dual-image index.
 */
package com.evvelio.base.parser;

import com.evvelio.base.SsNode;

import org.json.JSONObject;

public interface IFlashLayoutDataModel {

    public String addressToLocate(int newAddress);

    public String sizeToAlloc(int sizeNeeded);

    public Object getScript();

    public int getTotalSize();

    void refresh();

    boolean resize(SsNode section, int size);

    int drag(SsNode source, SsNode target);

    SsNode add(SsNode block, String name, String address, String size);

    int getEmptySize(int address);

    void delete(SsNode section);

    int getEmptySize();

    void save();

    void save(String file);

    void saveTemporaryFile();

    JSONObject getTemplate();

    JSONObject geterrorTemplate();

    SsNode getSection(String name);

    SsNode getGlobalSection();

    void setGlobalSection(SsNode value);

    boolean hasErrorOnSection(SsNode section);

    boolean hasErrorOnSectionProperty(SsNode section, String pp);

    String getSectionErrorMessage(SsNode section);

    String getPropertyErrorMessage(SsNode section, String pp);

    String[] getSectionProperties(String Sectionkey);

    Object createCacheSectionData(String sectionKey);

    void copyData(Object source, Object dest);

    SsNode[] getSections();

    String getErrorMessage();

    void replaceSection(SsNode oldSection, SsNode newSection);

    int getSectionIndex(SsNode sssSection);

    boolean isMovable(SsNode n);

    boolean isResizable(SsNode n);

    boolean isPropertyReadOnly(SsNode section, String key);

    String getPropertyTooltip(String key);

    boolean isPropertyBoolean(String key);

    boolean isSectionMandatory(SsNode n);

    void setSectionAddress(SsNode section, String addr);

    void setSectionSize(SsNode section, String size);

    String getAddressPropertyName();

    String getSizePropertyName();

    /**
     * Int forms of a section's address and size; getSectionAddress and getSectionSize below return
     * String forms, under the property names given by getAddressPropertyName and
     * getSizePropertyName.
     */
    int getSectionAddressByBytes(SsNode section);

    int getSectionSizeByBytes(SsNode section);
    
    String getSectionAddress(SsNode section);
    
    String getSectionSize(SsNode section);

    SsNode clone(SsNode n);

    boolean isSupportToolBar();

    String[] getSizeOptions();

    boolean setFlashSize(String size);

    boolean isSupportFlashSizeChange();

    String getFileName();

    boolean isDualImage();

    String[] getDualOptions();

    boolean selectDualIndex(int dual);
}
