/*
 * Contract for a store of string tables keyed by language, with a list of string identifiers that
 * can be looked up, added, renamed and deleted, then saved or reloaded, with isDirty reporting
 * pending changes. It also names the table, definition and hook files. SourcePosInfo carries the
 * file name and offset and line range where an entry was found.
 */
package com.evvelio.base.parser.oemselstr;

import java.util.ArrayList;
import java.util.Vector;

public interface IOemSelString {
	public  Vector<String> getLanguages();
    public  OemSelStringTable getStringTable(String lang);
    public  boolean	containsStringTable(String lang);
    public  ArrayList<OemStringID> getIdentifiers();
    public  OemStringID getID(String key);
    public  boolean	containsKey(String key);
    public  String	getStringTableFileName();
    public  String	getStringTableDefFileName();
    public  String  getHookFileName();
    public  boolean	isDirty();
    public  boolean	isSupport();
    public  OemStringID	add(String key);
    public  void	rename(OemStringID id,String newname);
    public  void	delete(OemStringID id);
    public  void	save();
    public  void	refresh();


    public class SourcePosInfo {
	  public boolean	isNew=false;
	  public String fileName;
	  /**
	   * Offsets and lines default to -1 until an entry is located in a file.
	   */
	  public Integer startOffset=-1;
	  public Integer endOffset=-1;
	  public Integer startLine=-1;
	  public Integer endLine=-1;

      /**
       * Returns itself, so any subclass can hand out its position block.
       */
      public SourcePosInfo getPosInfo(){
    	  return this;
      }
           	  
   }

}
