/*
 * String table for one language. addString keeps the first item for each name: a later item with
 * the same name is ignored, so identifiers keeps insertion order and idMap gives lookup by name.
 */
package com.evvelio.base.parser.oemselstr;

import com.evvelio.base.sharp.Dictionary;

import java.util.ArrayList;

public class OemSelStringTable extends IOemSelString.SourcePosInfo {

  public String		lang="";
  public String		raw="";
  public ArrayList<OemStringTableItem>  identifiers=new ArrayList<> ();
  public Dictionary<String,OemStringTableItem>  idMap=new Dictionary<>();
  public Dictionary<String,OemStringTableItem>  changed=new Dictionary<>();

  public void addString(OemStringTableItem item){
	  if(idMap.ContainsKey(item.name)) {
		  return;
	  }
	  this.idMap.set(item.name, item);
	  identifiers.add(item);
  }

}
