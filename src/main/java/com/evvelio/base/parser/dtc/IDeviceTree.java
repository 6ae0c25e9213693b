/*
 * Read-side contract for one node of a parsed device tree, with standard properties such as
 * compatible, status, reg and ranges, subnodes, labels and a property list. Mutators cover
 * renaming, relinking parent, child and sibling, and adding properties. The default helpers read a
 * property's value as text. For SsNode implementations they use SsNode's own string lookup, and
 * for other implementations the property's IDTSData.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.Util;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.KeyValuePair;
import com.evvelio.base.sharp.SequentialDictionary;
import com.evvelio.base.sharp.Tuples;

import java.util.ArrayList;
import java.util.Vector;

public interface IDeviceTree {

   BaseDictionary<String, String>  getCompatible();

   String getModel();
   int getPHandle();
   String getStatus();
   int getAddressCells();
   int getSizeCells();
   boolean isOK();
   boolean isDisabled();
   boolean isReserved();
   boolean isFail();
   boolean isFailSSS();
   Vector<KeyValuePair<Integer, Integer>> getReg();
   String getVirtualReg();
   Vector<Tuples.Tuple3<Integer, Integer, Integer>> getRanges(); 
   Vector<Tuples.Tuple3<Integer, Integer, Integer>> getDMARanges();
   String             getName             ();
   String             getLabel            ();
   String             getDeviceType       ();
   Object             getData             (String key);
   BaseDictionary<String, IDeviceTree> getSubNodes        ();
   boolean                                 containsProperty    (String propName);
   IDTSProperty                            getProperty         (String propName);
   /**
    * Returns an empty string when the node has no property of that name. SsNode instances go
    * through getDataStringAuto, and any other implementation reads getStringValue from the
    * property's data.
    */
   default String                    getDataStringValue  (String propName) {
      IDTSProperty prop = getProperty(propName);
      if(prop == null)  return "";
      String str = "";
      if(this instanceof SsNode) str = ((SsNode)this).getDataStringAuto  (propName);
      else str = prop.getDTSData().getStringValue();
      return str;
      
   }
   /**
    * Strips the outer quotes, splits on the quote-comma-quote separator and trims any leftover
    * quotes from each piece, so a value written as "a","b" yields a and b. A missing property
    * leads to an empty string being tokenized.
    */
   default ArrayList<String>         getDataStringList   (String propName) {
      ArrayList<String> ret = new ArrayList<>();
      String str = Util.CString.Trim(getDataStringValue(propName), '"'); // clear the first and end "
      for (String token : Util.tokenize(str, "\",\"")) {
         ret.add(Util.CString.Trim(token, '"')); // clear the left "
      }
      return ret;
   }
   default BaseDictionary<String, String>            getPinctrls         (String propName) {
      String str = getDataStringValue(propName);
      return getPinctrlsFromString(str);
   }
   /**
    * Strips <, > and & from both ends, turns commas into spaces, splits on spaces and strips those
    * characters from each token again. For example, <&pa &pb> yields pa and pb.
    */
   static BaseDictionary<String, String>            getPinctrlsFromString         (String str) {
      String pinctrl = Util.CString.Trim(str, '<', '>', '&').replaceAll(",", " ");
      SequentialDictionary<String, String> ret = new SequentialDictionary<>();
      for (String str1 : Delegates.forall(Util.tokenize(pinctrl, " ")).translate(x -> Util.CString.Trim(x, '&','<','>')).toArrayList()) {
         // Each name is stored as both key and value, so a repeated name ends up as a single
         // entry.
         ret.set(str1, str1);
      }
      return ret;
   }
   default ISrcPos                            getSrcPos           () { return null; }
   default boolean                            isSsNode            () { return this instanceof SsNode; }
   /**
    * Cast without a check; use isSsNode first.
    */
   default SsNode                             asSsNode            () { return (SsNode)this; }

   IDTSProperty getPropList();
   IDTSLabel getDTSLabels();
   BaseDictionary<String, IDTSProperty>  getPropertyMap();
   BaseDictionary<String, IDeviceTree> getChildrenMap();
   void setName(String name);
   boolean removeData(String key);
   void setLabel(String string);
   IDeviceTree getNextSibling();
   IDeviceTree getDTSChild();
   void setPropList(IDTSProperty prop);
   boolean isDeleted();
   void setNextSibling(IDeviceTree node);
   void setDTSParent(IDeviceTree clonedNode);
   IDeviceTree getParentDTSNode();
   void setDTSChild(IDeviceTree clonedNode);
   void dispose();
   void setDeleted(boolean b);
   void setSrcPos(ISrcPos reg);
   void setDTSLabel(IDTSLabel reg);
   IDTSLabel addDTSLabels(IDTSLabel labelList, String label);
   IDeviceTree setDTSNodeName(String dstNodeName);
   void addDTSProperty(IDTSProperty dstProp);
   IDTSProperty               newDTSProperty  (String key, String value);
   IDeviceTree newSubTree(String key);
   boolean isNull();
}
