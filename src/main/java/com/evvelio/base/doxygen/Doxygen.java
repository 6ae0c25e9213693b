/*
 * Builds a Doxygen configuration as text and runs the doxygen command with that text on its
 * standard input, either blocking or as a Future. Setters append "KEY=value" or "KEY+=value" lines
 * to one string, so calls add up and a later assignment to the same key overrides an earlier one.
 * The output settings are appended last, inside start and startAsync. Task state (process, Future,
 * exit code) is cleared at every start, while the configuration persists until reset. Results are
 * read back through getReturnCodeNonBlocking, getOutput and getError.
 */
package com.evvelio.base.doxygen;

import com.evvelio.base.Def;
import com.evvelio.base.SsExec;
import com.evvelio.base.ui.ReqPkg;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class Doxygen {
    public enum OutputType {
        XML, HTML
    }
    
    public enum Language {
        C, Java, Python, defaultType
    }

    public final static String GENERATE_HTML = "GENERATE_HTML";
    public final static String GENERATE_LATEX = "GENERATE_LATEX";
    public final static String GENERATE_XML = "GENERATE_XML";
    public final static String HTML_OUTPUT = "HTML_OUTPUT";
    public final static String LATEX_OUTPUT = "LATEX_OUTPUT";
    public final static String XML_OUTPUT = "XML_OUTPUT";
    public final static String OUTPUT_DIRECTORY = "OUTPUT_DIRECTORY";
    
    public final static String OPTIMIZE_OUTPUT_FOR_C = "OPTIMIZE_OUTPUT_FOR_C";
    public final static String OPTIMIZE_OUTPUT_JAVA = "OPTIMIZE_OUTPUT_JAVA";
    public final static String RECURSIVE = "RECURSIVE";
    public final static String SEARCH_INCLUDES = "SEARCH_INCLUDES";
    public final static String INCLUDE_PATH = "INCLUDE_PATH";
    public final static String INPUT = "INPUT";
    
    public final static String YES = "YES";
    public final static String NO = "NO";

    private static final String EMPTY = "";
    private static final String ASSIGN = "=";
    private static final String APPEND = "+=";
    private static final String OS_LINEFEED = Def.OS_LINEFEED;
    private static final String DOXYGEN_CMD = "doxygen - ";
    
    /**
     * The running or last command; null before any start and after resetTaskState, which makes the
     * completion checks return false and the output getters return null.
     */
    private SsExec process;
    /**
     * Set only by startAsync; start leaves it null and stores exitCode directly.
     */
    private Future<Integer> asyncTask;
    private Integer exitCode;

    /**
     * Accumulated configuration lines, each ending with the platform line separator.
     */
    private String configurationContentString = EMPTY;
    private OutputType docOutputType = OutputType.XML;
    private String outputDirString = EMPTY;

    /**
     * Cancels any pending asynchronous run with interruption, so a new start does not leave the
     * old one running; the configuration is kept.
     */
    public void resetTaskState() {
        process = null;
        if(asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }

        exitCode = null;
    }

    /**
     * Clears both run state and configuration, returning to XML output and an empty output
     * directory.
     */
    public void reset(){
        resetTaskState();

        configurationContentString = EMPTY;
        docOutputType = OutputType.XML;
        outputDirString = EMPTY;
    }

    public Doxygen() {
        reset();
    }

    public void setOption(String option, String value){
        configurationContentString
        += option + ASSIGN + value + OS_LINEFEED;
    }

    /**
     * Uses "+=" so Doxygen adds the value to the key's list instead of replacing it.
     */
    public void addToOptionList(String option, String value){
        configurationContentString
        += option + APPEND + value + OS_LINEFEED;
    }

    public void setOutputType(OutputType type) {
        docOutputType = type;
    }
    
    public void setOutputDirectory(String outputFolder) {
        outputDirString = outputFolder;
    }

    // C, Java / Python, or anything else for doxygen's default
    public void setOptimizeLanguage(Language programmingLanguage) {
        if(programmingLanguage == Language.C){
            setOption(OPTIMIZE_OUTPUT_FOR_C, YES);
            setOption(OPTIMIZE_OUTPUT_JAVA, NO);
        }
        else if (programmingLanguage == Language.Java || programmingLanguage == Language.Python) {
            setOption(OPTIMIZE_OUTPUT_FOR_C, NO);
            setOption(OPTIMIZE_OUTPUT_JAVA, YES);
        } else {
            setOption(OPTIMIZE_OUTPUT_FOR_C, NO);
            setOption(OPTIMIZE_OUTPUT_JAVA, NO);
        }
    }
    
    /**
     * Uses "=", which replaces any include paths added earlier.
     */
    public void setIncludePath(String path) {
        setOption(SEARCH_INCLUDES, YES);
        setOption(INCLUDE_PATH, path);
    }
    
    /**
     * Appends each non-null path; a null or empty array leaves the configuration untouched,
     * SEARCH_INCLUDES included.
     */
    public void setIncludePath(String []pathArray) {
        if(pathArray == null || pathArray.length <= 0) return;
        
        setOption(SEARCH_INCLUDES, YES);
        for(String path : pathArray) {
            if(path == null) continue;
            addToOptionList(INCLUDE_PATH, path);
        }
    }
    
    public void addIncludePath(String path) {
        setOption(SEARCH_INCLUDES, YES);
        addToOptionList(INCLUDE_PATH, path);
    }
    
    public void setInput(String src) {
        setOption(INPUT, src);
    }
    
    /**
     * Unlike setInput(String), this only appends, so inputs set before are kept.
     */
    public void setInput(String[] srcArray) {
        if(srcArray == null || srcArray.length <= 0) return;
        for(String src : srcArray) {
            if(src == null) continue;
            addToOptionList(INPUT, src);
        }
    }
    
    public void addInput(String src) {
        addToOptionList(INPUT, src);
    }
    
    // Will be executed in startAsync() and start()
    private void setOutput() {
        // For XML with directory "out" this appends GENERATE_XML=YES, GENERATE_HTML=NO,
        // GENERATE_LATEX=NO, XML_OUTPUT=out and then OUTPUT_DIRECTORY=out; any other type turns on
        // both HTML and LaTeX.
        if(docOutputType == OutputType.XML) {
            
            setOption(GENERATE_XML, YES);
            setOption(GENERATE_HTML, NO);
            setOption(GENERATE_LATEX, NO);
            setOption(XML_OUTPUT, outputDirString);
            
        } else {
            
            setOption(GENERATE_XML, NO);
            setOption(GENERATE_HTML, YES);
            setOption(GENERATE_LATEX, YES);
            setOption(HTML_OUTPUT, outputDirString);
            
        }
        // Repeated starts append these lines again; since the newest lines win, the current output
        // settings still take effect.
        setOption(OUTPUT_DIRECTORY, outputDirString);
    }
    
    public void start() {
        
        // Returns without running anything when ReqPkg.chkInstall reports false, leaving the
        // previous run state in place.
        if(!ReqPkg.chkInstall("KEY_DOXYGEN")) return;
        
        // Reset to initial state
        resetTaskState();

        // Keep configured output in the end stage
        setOutput();    
        
        // stdin will redirect to configurationContentString
        process = new SsExec(DOXYGEN_CMD, true);
        process.setInputStreamInput(configurationContentString);
        
        // Blocks until the command ends, so the exit code is known before the error check below.
        exitCode = process.execute();

        String errorString = getError();
        // getError returns null until the error stream is complete, hence the null check.
        if (errorString != null && errorString.isEmpty() == false) {
            System.err.println("[Doxygen] - Generated errors and warnings.");
            System.err.println(getError());
        }
    }

    public Future<Integer> startAsync() {
        
        // Returns null instead of a Future when the check fails, so callers must test the result.
        if(!ReqPkg.chkInstall("KEY_DOXYGEN")) return null;
        
        // Reset to initial state
        resetTaskState();
        
        // Keep configured output in the end stage
        setOutput();
        
        // stdin will redirect to configurationContentString
        process = new SsExec(DOXYGEN_CMD, false);
        process.setInputStreamInput(configurationContentString);
       
        asyncTask = process.asyncExec();
        return asyncTask;
    }

    public Integer getReturnCodeNonBlocking() {

        // Calls get only once the task has finished, so it never waits; the first result is cached
        // in exitCode. While the task runs, or before any start, it returns null.
        if(exitCode == null && asyncTask != null && (asyncTask.isDone() || asyncTask.isCancelled())) {
            try {
                exitCode = asyncTask.get(); // Does not block since the task is already finished.
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                e.printStackTrace();
            }
        }

        return exitCode;
    }

    public boolean isOutputCompleted() {
        return  (process != null) ? process.isOutputCompleted() : false;
    }

    public boolean isErrorCompleted() {
        return (process != null) ? process.isErrorCompleted() : false;
    }

    public String getOutput() {
        return (isOutputCompleted()) ? process.getOutput() : null;
    }

    public String getError() {
        return (isErrorCompleted()) ? process.getError() : null;
    }

    @Deprecated
    public static void test(){
        Doxygen doxygen = new Doxygen();
        
        //configuring output
        doxygen.setOutputType(OutputType.XML);
        doxygen.setOptimizeLanguage(Language.Java);
        
        // configuring input or output of the command
        doxygen.setOption(RECURSIVE, YES);
    }
}
