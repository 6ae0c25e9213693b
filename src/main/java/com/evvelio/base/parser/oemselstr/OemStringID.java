/*
 * Identifier that can be flagged deleted or renamed. rename only records newname and marks the
 * item updated; getName then reports newname whenever it is non-empty and differs from name.
 */
package com.evvelio.base.parser.oemselstr;

import com.evvelio.base.Util;

public class OemStringID extends OemSelStringItem {

  public String newname="";
  boolean	deleted;

  public void markDelete(boolean isdel){
	  deleted=isdel;
  }
  public boolean isDeleted(){
	  return deleted;
  }

  public void	rename(String newname){
	  this.newname=newname;
	  this.markUpdated(true);
  }
  @Override
  public  String getName() {
	  if(!Util.CString.IsNullOrEmpty(newname)&&!newname.equals(name)) {
		  return newname;
	  }
	  return name;
  }


}
