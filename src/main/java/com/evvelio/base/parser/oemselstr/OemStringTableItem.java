/*
 * Table entry that links back to its identifier through refId.
 */
package com.evvelio.base.parser.oemselstr;

public class OemStringTableItem extends OemSelStringItem {

  public OemStringID	refId;

}
