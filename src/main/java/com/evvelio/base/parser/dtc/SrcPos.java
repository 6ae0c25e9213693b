/*
 * SrcPos records a source span (first and last line, column and character offset), the file state
 * it came from, and an optional chain of further positions through next. srcpos_update fills a
 * span by reading and advancing the line, column and offset counters of the manager's
 * current_srcfile. Because those counters are shared, tokens must be passed to it in source order.
 * Static helpers render spans as text, shorten a file name relative to the manager's initial_path,
 * and open input files through a provider, the current directory or that directory's entries.
 */
package com.evvelio.base.parser.dtc;

import com.evvelio.base.SsNode;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;

public   class		SrcPos extends SsNode implements Serializable,ISrcPos   {
	private static final long serialVersionUID = 3401204617028622759L;
	public static final int	MAX_SRCFILE_DEPTH  =100 ;
	public int first_line;
	public int first_column;
	public int last_line;
	public int last_column;
	public int first_offset;
	public int last_offset;
	public SrcFileState file;
	public ISrcPos next;
	/**
	 * Transient, so a deserialized position comes back with man null; man must be set again before
	 * srcpos_update or getShortenToInitialPath is called.
	 */
	protected  transient boolean disposed=false;
	public  transient  SrcFileStateManager man;
    @Override
    public SrcFileState getFile(){
    	return file;
    }
    @Override
    public void  setFile(SrcFileState file){
      this.file=file;	
    }	
    @Override
    public void  setNext(ISrcPos next){
    	this.next=next;
    }
    @Override
    public ISrcPos getNext(){
       return this.next;	
    }
    @Override
    public void setFirstLine(int val){
    	this.first_line=val;
    }
    @Override
    public void setFirstColumn(int val){
    	 this.first_column=val;
    }
    @Override
    public void setLastLine(int val){
    	this.last_line=val;
    }
    @Override
    public void setLastColumn(int val){
    	this.last_column=val;
    }
    @Override
    public void setFirstOffset(int val){
    	this.first_offset=val;
    }
    @Override
    public void setLastOffset(int val){
    	this.last_offset=val;
    }
    @Override
    public int getFirstLine(){
     return this.first_line;	
    }
    @Override
    public int getFirstColumn(){
     return this.first_column;	
    }
    @Override
    public int getLastLine(){
     return this.last_line;	
    }
   @Override
   public int getLastColumn(){
     return this.last_column;	
    }
   @Override
   public int getFirstOffset(){
     return this.first_offset;	
    }
   @Override
   public int getLastOffset(){
     return this.last_offset;	
    }
   @Override
   public boolean hasFile(){
	   if(this.file!=null)
		   return true;
	   return false;
   }
   @Override
   public String getFileName() {
	   // Dereferences file, so callers check hasFile first, as srcpos_string_comment does.
	   return this.file.name;
   }
   @Override
   public void dispose() {
		// Makes dispose idempotent; a second call changes nothing.
		if (disposed) {
			return;
		}
	    disposed = true;
	    this.next = null;
		this.file = null; // the lexer's file state, shared with its include stack: not this position's to close
	}
	@Override
	public Object getData(String key) {
		switch (key) {
		case "first_line":
			return first_line;
		case "first_column":
			return first_column;
		case "last_line":
			return last_line;
		case "last_column":
			return last_column;
		case "first_offset":
			return first_offset;
		case "last_offset":
			return last_offset;
		case "next":
			return next;
		default:
			break;
		}
		// Keys not listed here, including "file", are answered by SsNode.
		return super.getData(key);
	}
   
   public  void srcpos_update( String text, int len)
	{
	  SrcPos pos=this;

	  pos.file= man.current_srcfile;

	  pos.first_line = man.current_srcfile.lineno;
	  pos.first_column = man.current_srcfile.colno;
	  pos.first_offset = man.current_srcfile.offset;

	  for (int i=0; i<len; i++) {
		if (text.charAt(i)== '\n') {
		  man.current_srcfile.lineno++;
		  man.current_srcfile.colno = 1;
		} else {
		  man.current_srcfile.colno++;
		}
	  }

	  // The offset advances by len whatever the newlines were.
	  man.current_srcfile.offset += len;

	  pos.last_offset = man.current_srcfile.offset;
	  pos.last_line = man.current_srcfile.lineno;
	  pos.last_column = man.current_srcfile.colno;
	}
	public SrcPos(SrcFileStateManager man){
		super(null,"SrcPos");
		this.man=man;
	}
	public SrcPos(){
		super(null,"SrcPos");
	}
	/**
	 * next and man are shared with the source position, not copied; file is copied only when
	 * present.
	 */
	public static SrcPos copy(final SrcPos pos)
	{
	  SrcPos pos_new;
	  if(pos==null)
		  return null;
	  pos_new=new SrcPos(pos.man);
	  pos_new.next    = pos.next;
	  pos_new.first_column = pos.first_column;
	  pos_new.first_line   = pos.first_line;
	  pos_new.last_column  = pos.last_column;
	  pos_new.last_line    = pos.last_line;
	  if(pos.hasFile())
	  pos_new.file = SrcFileState.copy(pos.file);
	  pos_new.first_offset = pos.first_offset;
	  pos_new.last_offset  = pos.last_offset;

	  return pos_new;
	}
	@Override
	public String getShortenToInitialPath(){
	  return shorten_to_initial_path(this, getFileName());
	}
	/**
	 * Walks the common prefix of fname and initial_path, remembering the last shared slash and how
	 * many slashes were shared. The result is "../" repeated initial_pathlen minus that count,
	 * followed by fname after the slash. Example: "/a/c/x.dts" against "/a/b/" shares "/a/", so
	 * slashes is 2 and the rest is "c/x.dts"; if initial_pathlen is 3, the result is "../c/x.dts".
	 */
	public static String shorten_to_initial_path(SrcPos pos,String fname){
		StringPointer	p1=new StringPointer(fname);
		StringPointer	p2=new StringPointer(pos.man.initial_path);
		StringPointer	prevslash1=new StringPointer();
		int		slashes = 0;

		while (p1.toBool() && p2.toBool() && (p1.toChar() == p2.toChar())) {

		  if (p1.toChar()== '/') {
			prevslash1 = new StringPointer(p1);
			slashes++;
		  }
		  p1.offset++;
		  p2.offset++;
		}

		p1.assign(prevslash1,1);
		// When no slash was shared, prevslash1 keeps its null string and the method returns an
		// empty string.
		if (prevslash1.toBool()) {
			int diff = pos.man.initial_pathlen - slashes;
			int restlen =fname.length() -p1.offset;

			// Three characters for each "../" plus the remainder; the returned string uses only j
			// + restlen of them.
			char[] res = new char[3 * diff + restlen + 1];

			int	j = 0;
			for (int i = 0; i != diff; i++) {
			  res[j++] = '.';
			  res[j++] = '.';
			  res[j++] = '/';
			}
			fname.getChars(p1.offset, fname.length(), res, j);
			return new String(res, 0, j + restlen);
		}
		return "";
	}
	/**
	 * Models a C-style pointer as a string plus an index; a default-constructed one has a null
	 * string and offset -1.
	 */
	public static class StringPointer{
		public String string=null;
		public int offset=-1;
		public   String getString() {
            return string.substring(offset);
		}
		public StringPointer()
		{

		}
		public StringPointer(StringPointer s,int offset)
		{
		  assign(s,offset);
		}

		public StringPointer(String s,int offset)
		{
		  assign(s,offset);
		}

		public StringPointer(StringPointer s)
		{
		  assign(s);
		}

		public StringPointer(String s)
		{
		  assign(s);
		}
		public StringPointer assign(StringPointer s,int offset)
		{
		  this.string = s.string;
		  // The new offset is relative to the source pointer's offset, not to the start of the
		  // string.
		  this.offset = s.offset + offset;
		  return this;
		}


		public StringPointer assign(StringPointer s)
		{
		  return assign(s,0);
		}

		public StringPointer assign(String s,int offset)
		{
		  this.string = s;
		  this.offset = offset;
		  return this;
		}

		public StringPointer assign(String s)
		{
		  return assign(s,0);
		}
		public char toChar() // for pointer in string
		{
		  return this.string.charAt(this.offset);
		}

		/**
		 * True while the index is still inside a non-null string; it stands in for a non-NUL check
		 * on a C pointer.
		 */
		public boolean toBool() // for pointer in string
		{
          if(this.string==null)
        	  return false;
		  if (this.offset<this.string.length())
			return true;
		  else
			return false;
		}
		@Override
		public String toString(){
			if(this.string==null)
				return "";
            return getString();

		}


	}
	 /**
	  * Above level 1 it gives the full name and full span, such as "a.dts:3:5-4:2". At level 1 or
	  * below it gives the shortened name and one line, chosen by first_line. Chained positions are
	  * rendered recursively and joined with ", ".
	  */
	 public static String srcpos_string_comment( ISrcPos pos, boolean first_line, int level)
		{

		  String pos_str;

		  if (pos == null) {
			// no pos, no opts
			if (level > 1) {
			  // A null position yields this placeholder only above level 1; otherwise it yields
			  // null.
			  pos_str = "<no-file>:<no-line>";
			} else {
			  pos_str	=null;
			}
			return pos_str;
		  }

		  String fname ;
		  if (!pos.hasFile()) {
			fname = "<no-file>";
		  } else if (pos.getFileName() == null) {
			fname = "<no-filename>";
		  } else if (level > 1) {
			fname = pos.getFileName();
		  } else /* level <= 1 && pos.file && pos.file.name */ {
			fname = pos.getShortenToInitialPath();
			if (fname == null)
			  fname = pos.getFileName();
		  }

		  String first;

		  if (level > 1) {
			first  = String.format("%s:%d:%d-%d:%d", fname,
						  pos.getFirstLine(), pos.getFirstColumn(),pos.getLastLine(),
						  pos.getLastColumn());
		  } else /* level <= 1 */ {
			first = String.format("%s:%d", fname,
						  first_line ? pos.getFirstLine() : pos.getLastLine());
		  }

		  if (pos.getNext()!=null) {
		/* append the chained positions */
			String rest =srcpos_string_comment(pos.getNext(), first_line, level);

			pos_str =String.format("%s, %s", first, rest);
		  } else {
			pos_str = first;
		  }

		  return pos_str;
		}

	 @Override
	 public String toString() {
		 String 	fname = "<no-file>";
		 String pos_str="";
			SrcPos	pos = this;
			if (pos.file!=null && pos.file.name!=null)
			  fname = pos.file.name;
			if (pos.first_line != pos.last_line) {
			  pos_str = String.format(
				  "%s:%d.%d-%d.%d",
				  fname,
				  pos.first_line,
				  pos.first_column,
				  pos.last_line,
				  pos.last_column);
			} else {
			  if (pos.first_column != pos.last_column) {
				pos_str = String.format(
					"%s:%d.%d-%d",
					fname,
					pos.first_line,
					pos.first_column,
					pos.last_column);
			  } else {
				pos_str = String.format(
					"%s:%d.%d",
					fname,
					pos.first_line,
					pos.first_column);
			  }
			}
		 return pos_str;
	 }
	 /**
	  * Writes to standard error; pos must not be null.
	  */
	 public static void error(ISrcPos pos,String prefix,String fmt,Object ...va)
	 {
		  String srcstr = pos.toString();
		  System.err.printf("%s: %s %s\n", prefix,srcstr, String.format(fmt, va));

	 }
	 /**
	  * With a fileProvider set, only the provider is asked. Otherwise it tries cur_dir/fname
	  * first, then each entry of cur_dir used as a directory, stopping at the first success. fp[0]
	  * receives the stream, and an empty returned name means nothing was opened.
	  */
	 public static  String	fopen_any_on_path(SrcFileStateManager man, String fname,InputStream[] fp)
		{
			 String cur_dir=null;
		   String fullname = "";
		   if(man.fileProvider!=null) {
			    InputStream	file=man.fileProvider.Invoke(fname);
				   if(file!=null){
					   fullname = fname;
					   fp[0] = file;
				   }
		   }else {


		  if (man.current_srcfile  !=null)
			cur_dir = man.current_srcfile .dir;
			fullname = try_open(cur_dir, fname,fp);
			    File f=new File(cur_dir != null ? cur_dir : "");
	            String[] filenames=f.list();
	            for(int i=0;filenames!=null && i<filenames.length &&fp[0]==null;i++) {
	            	fullname=try_open(String.join("/", cur_dir, filenames[i]), fname,fp);
	            }

		   }
		  return fullname;
		}
	 public static   String try_open(String dir, String fname,InputStream[] fp)
		{
		 // The name is used as given when there is no directory or when fname is absolute.
		 String  fullName =(dir == null || dir.isEmpty() || fname.startsWith("/")) ? fname : String.join("/", dir,fname);
		 try {
            InputStream file=new FileInputStream(fullName);
			fp[0]		= file;
            return fullName;
            	 
		 }catch (Exception ee) {
			 return "";
		 }
			 
		}
	 public static InputStream srcfile_relative_open(SrcFileStateManager man, String fname,String[] fullnamep)
		{

		  InputStream f=null;
		  String fullname = "";

		  // "-" stands for standard input and is reported as "<stdin>".
		  if (fname.contentEquals("-")) {
			f = System.in;
			fullname = "<stdin>";
		  } else {
			  InputStream[] outputFile=new InputStream[1];
		    fullname =fopen_any_on_path(man, fname,outputFile);
		    if(!Util.CString.IsNullOrEmpty(fullname)) {
		      f=outputFile[0];
		    }

		  if (f==null) {
			Tracer.D("Couldn't open \"%s\"\n", fname);
		  }
		  }

		  // fullnamep[0] receives an empty name when nothing was opened.
		  if (fullnamep!=null){
			fullnamep[0] = fullname;
		  } 

		  return f;
		}
	 /* Returns the directory part of the given path, or an empty string if it has none. */
     public static String get_dirname( String path)
	{
  	  // Example: "a/b/c.dts" gives "a/b"; "c.dts" and "/x" both give "".
  	  int slash = path.lastIndexOf('/');
	  if (slash > -1){
          return path.substring(0,slash);
	  }
		return "";

	}

}
