package com.evvelio.base.parser.dtc;

import com.evvelio.base.Tracer;
import com.evvelio.base.sharp.Delegates;

import java.io.InputStream;

public class SrcFileStateManager {

    public int srcfile_depth = 0;
    public final static int MAX_SRCFILE_DEPTH = 100;

    public SrcFileState current_srcfile;
    public Delegates.Func1<String, InputStream> fileProvider;
    public Delegates.Func1<String, String> fileNameProvider;
    String initial_path;
    int initial_pathlen;
    boolean initial_cpp = true;


    /**
     * Counts only '/' characters, so "a/b/c.dts" gives 2 and a path using only backslashes gives
     * 0.
     */
    void set_initial_path(String fname) {
        int len = fname.length();

        initial_path = fname;
        // counts the slashes in the path
        initial_pathlen = 0;
        int i =0;
        while(i != len){
            char c = initial_path.charAt(i);
            if ((c) == '/')
                initial_pathlen++;
            i++;
        }
    }


    /**
     * Pops only when a previous state exists, so the bottom state stays current and false comes
     * back with the depth unchanged.
     */
    public boolean srcfile_pop() {
        /* leave one base SrcFileState around */
        if (current_srcfile!=null && current_srcfile.prev != null) {
            current_srcfile = current_srcfile.prev;
            srcfile_depth--;
            return true;
        }
        return false;
    }


    public void srcfile_push(String fname) {
        SrcFileState srcfile = new SrcFileState();

        // The post-increment tests the old depth: pushes succeed while it is below 100; at 100 the
        // depth is restored and the push throws, leaving current_srcfile unchanged.
        if (srcfile_depth++ >= MAX_SRCFILE_DEPTH) {
            Tracer.D("Includes nested too deeply");
            srcfile_depth--;
            throw new IllegalStateException("Includes nested too deeply");
        }

        String outputSrcFileName[] = new  String[]{fname};
        srcfile.name = outputSrcFileName[0];

        // When set, the provider maps the requested name to the one stored; otherwise fname is
        // kept as given.
        if(fileNameProvider != null){
                srcfile.name = fileNameProvider.Invoke(outputSrcFileName[0]);
        }
        srcfile.dir = SrcPos.get_dirname(srcfile.name);

        srcfile.prev = current_srcfile;
        srcfile.lineno = 1;
        srcfile.colno = 1;

        current_srcfile = srcfile;

        // A depth of 1 means this is the first file on an empty stack, so its name becomes the
        // initial path.
        if (srcfile_depth == 1)
            set_initial_path(srcfile.name);
    }
}
