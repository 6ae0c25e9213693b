/*
 * Records where reading stands in one source file: its stream, name, directory, line, column and
 * offset, a link to the previous file's state, and the scanner's buffer and position fields.
 * States form a chain through prev, which SrcFileStateManager pushes and pops. Transient fields
 * are left out by Java serialization.
 */
package com.evvelio.base.parser.dtc;

import java.io.IOException;
import java.io.InputStream;

public class SrcFileState {

    public transient java.io.InputStream f;              /* Input file */

    public String name;               /* File name */
    public String dir;                /* Directory of the file */
    public int lineno;
    public int colno;

    public int storedState = 0;

    public transient int zzState;
    public transient int  zzLexicalState;

    public transient char [] zzBuffer;
    public transient int zzMarkedPos;
    public transient int zzCurrentPos;

    public transient int  zzStartRead;
    public transient int  zzEndRead;
    public transient int  yyline;
    public transient int  yychar;
    public transient int  yycolumn;
    public transient boolean zzAtBOL = true;
    public transient boolean zzAtEOF;
    public transient boolean zzEOFDone;
    public transient int zzFinalHighSurrogate = 0;
    SrcFileState prev;
    public int offset;

    public transient SrcPos position;

    /**
     * Copies only the file identity, line, column, offset and prev link; scanner fields,
     * storedState and position stay at their defaults. The stream is shared, not reopened, so
     * disposing either state closes it for both.
     */
    public static SrcFileState copy(final SrcFileState state){
        SrcFileState ret = new SrcFileState();
        ret.f = state.f;
        ret.name = state.name;
        ret.dir = state.dir;
        ret.lineno = state.lineno;
        ret.colno = state.colno;
        ret.prev = state.prev;
        ret.offset = state.offset;
        return ret;
    }

    /**
     * Backslashes are used only when the path has no '/'. Examples: "inc/a.dtsi" gives "inc",
     * "dir\\x.dts" gives "dir", "x.dts" gives "" and "/x" gives "".
     */
    public static String getDirName(String path) {
        int slashIdx = path.lastIndexOf('/');
        if (slashIdx < 0) {
            slashIdx = path.lastIndexOf('\\');
        }
        if (slashIdx >= 0) {
            return path.substring(0, slashIdx);
        } else {
            return "";
        }
    }

	/**
	 * Closes the stream, reporting an IOException only by printing it, then drops the stream,
	 * position, previous link and buffer so nothing more can be read through this state.
	 */
	public void dispose(){
		if( this.f != null ){
	        try {
				this.f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if( this.position != null ){
	        this.position.dispose();
		}

		this.position = null;
		this.f = null;
		this.prev = null;
		this.zzBuffer = null;
	}
}
