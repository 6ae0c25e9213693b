/*
 * Shows PDF files in an SWT composite through an embedded browser that loads a PDF.js viewer from
 * a local python3 http.server on PORT, one server shared by all instances. The static side starts
 * the server: it unpacks the bundled viewer into a random temp folder, launches the server with
 * that folder as its root and records the pid. cleanPdfProcess kills leftover servers found
 * through those pid files. Each instance symlinks the file into the served folder and loads
 * viewer.html. A pagesLoaded callback then runs a script that reports values back into attributes,
 * and the arrival of the "done" key sets loadReady. Actions wait until loadReady turns true, and
 * getters read and cache values from attributes.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Plugin;
import com.evvelio.base.SsExec;
import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.UtilFile;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.ValueChangedEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.sharp.Dictionary;

import java.io.File;
import java.util.concurrent.Future;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class PDFViewerComposite extends Composite {
    
    public static final String PORT = Def.WebPorts.PDFJSViewer;
    private static final String BASEURL = "http://localhost:" + PORT;
    static String folderPath;
    protected Browser browser;
    private static long seriesID = 0;
    /**
     * Unique per instance in creation order; createLink puts it in the symlink name so that
     * instances do not share a link.
     */
    final long id = seriesID++;
    /**
     * Cached page values, filled on first read after loading and reset by openFile so that a new
     * document is read afresh.
     */
    Var<Boolean> outlineAvailable = new Var<>(false);
    Var<Integer> outlineCount = new Var<>(0);
    Var<Integer> pageCount = new Var<>(0);
    Dictionary<Integer, String> outlineTitles = new Dictionary<>();
    
    /**
     * A handler added after loading has finished is called at once with a false-to-true change, so
     * late subscribers are still notified.
     */
    public void addReadyHandler(INotification<ValueChangedEventArgs<Boolean>> onLoad) {
        loadReady.onValueChanged.addDelegate(onLoad);
        if (loadReady.hasValue && loadReady.get()) {
            onLoad.perform(loadReady , new ValueChangedEventArgs<Boolean>(false, true));
        }
    }
    /**
     * Cached geometry that the resize and move listeners and computeSize keep current; the getters
     * below return these values instead of asking the widget.
     */
    private Point size = new Point(0, 0);
    private Point position = new Point(0,0);
    private Rectangle clientArea = new Rectangle(0, 0, 0,0);
    
    /**
     * Count of live composites; creating the first one starts the shared server.
     */
    private static final Var<Integer> instanceCount = new Var<Integer>(0);
    private static Future<Integer> serviceProcess;

    /**
     * For each temp subfolder holding a "pid" file, reads /proc/<pid>/cmdline and kills the
     * process and deletes the folder when the command line ends with the server command for PORT.
     * Folders without a pid file or a running process are skipped. Any exception is printed and
     * ends the scan.
     */
    public static void cleanPdfProcess() {
        try {
            java.util.List<String> dirArr = UtilFile.dirListDirectory(UtilFile.getTemporarilyFolder());
            for (String dir : dirArr) {
                String fullPath = UtilFile.dirPathJoin(UtilFile.getTemporarilyFolder(), dir);
                String pidfile = UtilFile.dirPathJoin(fullPath, "pid");
                if (!UtilFile.fileExist(pidfile))
                    continue;
                String pid = UtilFile.fileReadToString(pidfile);
                if (Util.CString.IsNullOrEmpty(pid))
                    continue;
                pid = Util.CString.Trim(pid);

                String cmdFile = UtilFile.dirPathJoin("/proc", pid, "cmdline");
                if (!UtilFile.fileExist(cmdFile))
                    continue;
                String cmdLine = UtilFile.fileReadToString(cmdFile);
                byte[] cmdLineList = UtilFile.fileReadToBytes(cmdFile);
                // Arguments in cmdline are NUL-separated, so "python3\0-m\0http.server\0<PORT>\0"
                // becomes "python3 -m http.server <PORT>" after the trim.
                for (int i = 0; i < cmdLineList.length; ++i) {
                    if (cmdLineList[i] == 0) {
                        cmdLineList[i] = ' ';
                    }
                }
                cmdLine = Util.CString.Trim(new String(cmdLineList));
                // Strips a bash wrapper, so the endsWith check compares only the command it ran.
                if (cmdLine.startsWith("/bin/bash -c")) {
                    cmdLine = Util.CString.Trim(cmdLine.substring("/bin/bash -c".length()));
                }
                String cmd = String.format("python3 -m http.server %1$s", PORT);
                if (cmdLine.endsWith(cmd)) {
                    Util.linuxCommand("kill -9 " + pid, Def.USER_HOME, null, true);
                    UtilFile.dirDelete(fullPath);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Returns true at once when the folder exists and the server future is still running.
     * Otherwise it queues the startup as a progress task and returns true without waiting, so the
     * result does not tell whether the server came up.
     */
    public static synchronized boolean startPdfViewerService() {
        if (!Util.CString.IsNullOrEmpty(folderPath) && UtilFile.dirExist(folderPath)) {
            if (serviceProcess != null && !serviceProcess.isDone() && !serviceProcess.isCancelled()) {
                return true;
            }
        }

        UtilSwt.runAsyncProgressiveNoReturn((monitor) -> {
            monitor.beginTask("Start Web service for PDFViewer", 2);
            // Each start gets its own folder under the temp directory; cleanPdfProcess later finds
            // these folders by their pid file.
            String path = UtilFile.dirPathJoin(UtilFile.getTemporarilyFolder(),
                    "pdfjs_" + Util.hexString((int) Math.abs(Math.random() * 0xFFFF), 5));
            if (!UtilFile.dirExist(path)) {
                UtilFile.dirCreate(path);
            }

            monitor.subTask("Export Bundles");
            // The archive is unpacked in place, and its pdfjs directory becomes folderPath, the
            // server root, so BASEURL/web/viewer.html maps to pdfjs/web/viewer.html.
            Plugin.exportSingleBundleFile(Def.PLUGIN_ID_SIDE, "resource", path, "pdfjs.tar.gz");
            Util.linuxCommand("tar zxf pdfjs.tar.gz", path, null, true);
            folderPath = UtilFile.dirPathJoin(path, "pdfjs");
            monitor.worked(1);
            monitor.subTask("Start Service");
            // With exec, bash replaces itself with python3, so the recorded pid belongs to the
            // server process that cleanPdfProcess checks and kills.
            String cmd = String.format("exec python3 -m http.server %1$s > /dev/null ", PORT);
            SsExec pb = new SsExec(new String[] { "/bin/bash", "-c", cmd },false);
            try {
                serviceProcess = pb.asyncExec(null, new File(folderPath));

                if (serviceProcess != null) {
                    // The pid file is written only when the future exposes a pid; if launching
                    // throws, no pid file is written and cleanPdfProcess skips that folder.
                    if (serviceProcess instanceof SsExec.IProcessFuture) {
                        SsExec.IProcessFuture<Integer> proc = (SsExec.IProcessFuture) serviceProcess;
                        long pid = proc.getPid();
                        String pidFile = UtilFile.dirPathJoin(path, "pid");
                        UtilFile.fileWriteFromString(pidFile, Long.toString(pid));
                    }
                }
            } catch (Exception e) {
            }

            // The task ends only after a one-second pause, so the server has a moment to bind the
            // port before the progress finishes.
            cmd = "sleep 1";
            Util.linuxCommandReturnError(cmd, folderPath, true);
        }, false);

        // On JVM exit the hook cancels the server future; one hook is added on each call that gets
        // past the early return.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    PDFViewerComposite.stopPdfViewerService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Clears the future after cancelling, so the next startPdfViewerService call launches the
     * server again.
     */
    public static void stopPdfViewerService() {
        if (serviceProcess != null) {
            try {
                serviceProcess.cancel(true);
                serviceProcess = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that concurrent constructors and dispose calls update the count
     * consistently; returns the new count.
     */
    private static synchronized int increaseInstance() {
        instanceCount.set(instanceCount.get() + 1);
        return instanceCount.get();
    }

    private static synchronized int decreaseInstance() {
        instanceCount.set(instanceCount.get() - 1);
        return instanceCount.get();
    }

    /**
     * Builds a symlink named from the instance id and the current time, e.g. id 3 gives
     * link_3_<now>.url. ln runs in the parent of folderPath, so the relative "pdfjs/web/..."
     * target lands beside viewer.html. The short name is returned for use as viewer.html's file
     * parameter.
     */
    private static String createLink(String filePath, long id) {
        String now = Tracer.now();
        String shortName = String.format( "link_%d_%s.url", id, now);
        String opath = String.format( "pdfjs/web/link_%d_%s.url", id, now);
        if (UtilFile.fileExist(opath)) {
            UtilFile.fileDelete(opath, true);
        }
        String cmd = "ln -s  " + Util.quote(filePath, "\"") + " " + Util.quote(opath, "\"");
        Util.linuxCommand(cmd, UtilFile.dirGetPath(folderPath), null, true);
        return shortName;
    }

    Var<Boolean> loadReady = new Var<>(false);
    String linkPath;

    /**
     * Posts each viewer value through webkitResponseResult under the exact keys the getters look
     * up, and posts "done" last. Its arrival is what marks loading as complete. JavaScript numbers
     * come back as Double, which is why the getters cast to Double.
     */
    private void updateAttributes() {
        UtilSys.runOnUi( () ->browser.evaluate("(function(){webkitResponseResult('getPageCount',PDFViewerApplication.pagesCount);\n" + 
                "webkitResponseResult('isOutlineAvailable',(PDFViewerApplication.pdfOutlineViewer._outline!=null?true:false));\n" + 
                "webkitResponseResult('getOutlineCount',PDFViewerApplication.pdfOutlineViewer._outline.length);\n" + 
                " for(var i=0;i<PDFViewerApplication.pdfOutlineViewer._outline.length; ++i){\n" + 
                "   webkitResponseResult('getOutlineTitle('+i+')',PDFViewerApplication.pdfOutlineViewer._outline[i].title);\n" + 
                "}\n" + 
                "webkitResponseResult('done',true);})()"));
    }
    /**
     * Key-to-value map filled from the page through webkitResponseResult; openFile replaces it for
     * each document.
     */
    Dictionary<String, Object> attributes = new Dictionary<>();
    
    /**
     * The layout is null, so the browser is sized by hand in onClientAreaChanged. The server
     * starts for the first instance, or when folderPath is set but no longer exists.
     */
    public PDFViewerComposite(Composite parent, int style) {
        super(parent, style);
        addListener(SWT.Resize, e-> onSizeChanged(e));
        addListener(SWT.Move, e-> onPositionMoved(e));
        setLayout(null);
        if (1 == increaseInstance() || (!Util.CString.IsNullOrEmpty(folderPath) && !UtilFile.fileExist(folderPath))) {
            startPdfViewerService();
        }
        browser = new Browser(this, style);
        browser.setJavascriptEnabled(true);
        // Stores each two-argument call as a key/value pair in attributes; calls with any other
        // number of arguments go to the base implementation.
        new BrowserFunctionEx(browser, "webkitResponseResult") {
            public Object function(Object[] arguments) {
                if (arguments.length == 2) {
                    PDFViewerComposite.this.attributes.set(arguments[0].toString(), arguments[1]);
                    return arguments[1];
                } else {
                    return super.function(arguments);
                }
            }
        };
        // After a one-second timer on the UI thread, subscribes to additions on the current
        // attributes map and then runs the query script. Once any addition finds "done" present,
        // the content is marked ready.
        new BrowserFunctionEx(browser, "pagesLoaded") {
            public Object function(Object[] arguments) {
                //waiting for the last value has been set.
                Display.getCurrent().timerExec(1000, ()->{
                    PDFViewerComposite.this.attributes.onAdded().addDelegate((s, e)->{
                        // the idea is to catch whether is the last value has been set
                        if (PDFViewerComposite.this.attributes.ContainsKey("done")) {
                            UtilSys.runOnUi(()->{PDFViewerComposite.this.onContentReady();});
                        }
                    });
                    PDFViewerComposite.this.updateAttributes();
                });
                return super.function(arguments);
            }
        };
    }

    /**
     * Until loading is ready, it registers a listener on loadReady that calls doPrint again, then
     * returns; once ready, it runs the viewer's print action.
     */
    public void doPrint(){
        if(!loadReady.get()){
            loadReady.onValueChanged.addDelegate( (s, e)->{
                doPrint();
            }, true);
            return;
        }
        String cmd ;
        cmd = "PDFViewerApplication.triggerPrinting()";
        browser.evaluate(cmd);
    }

    /**
     * Returns 0 before loading is ready. On the first call after that, the reported Double is
     * converted to int and cached until openFile resets it; if the key has not arrived yet, it
     * returns 0 without caching.
     */
    public int getPageCount(){
        if (!loadReady.get()){
            return 0;
        } else if(pageCount.hasValue){
            return pageCount.get();
        } else if (attributes.ContainsKey("getPageCount")) {
            Double val = (Double)attributes.get("getPageCount");
            pageCount.set(val.intValue());
        }
        return pageCount.hasValue? pageCount.get(): 0;
    }
    /**
     * Waits for loading like doPrint, then sets the viewer's page property to idx unchanged.
     */
    public void gotoPage(int idx){
        if (!loadReady.get()) {
            loadReady.onValueChanged.addDelegate( (s, e)->{
                gotoPage(idx);
            }, true);
            return;
        }
        
        String cmd ;
        cmd = "PDFViewerApplication.page="+Integer.toString(idx);
        browser.evaluate(cmd);
    }
 
    /**
     * Same lazy caching as getPageCount, returning false before loading is ready or while the key
     * is absent.
     */
    public boolean isOutlineAvailable(){
        if(!loadReady.get()){
            return false;
        } else if(outlineAvailable.hasValue){
            return outlineAvailable.get();
        } else if (attributes.ContainsKey("isOutlineAvailable")) {
            Boolean val = (Boolean)attributes.get("isOutlineAvailable");
            outlineAvailable.set(val);
        }
        return outlineAvailable.hasValue? outlineAvailable.get(): false;
    }
    
    /**
     * Same lazy caching as getPageCount, using the "getOutlineCount" key.
     */
    public int getOutlineCount(){
        if (!loadReady.get()){
            return 0;
        } else if(outlineCount.hasValue){
            return outlineCount.get();
        } else if (attributes.ContainsKey("getOutlineCount")) {
            Double val = (Double)attributes.get("getOutlineCount");
            outlineCount.set(val.intValue());
        }
        return outlineCount.hasValue? outlineCount.get(): 0;
    }
    
    /**
     * Returns "" before loading is ready. Once ready, it returns null when the title for idx has
     * not been reported; a title that is found is cached per index. The key must match the script,
     * e.g. idx 2 gives "getOutlineTitle(2)".
     */
    public String getOutlineTitle(int idx){
        if (!loadReady.get()){
            return "";
        } else if(outlineTitles.ContainsKey(idx)){
            return outlineTitles.get(idx);
        } 
        String title = null;
        String key = String.format("getOutlineTitle(%d)", idx);
        if (attributes.ContainsKey(key)) {
            title = (String)attributes.get(key);
        }
        if(title != null){
            outlineTitles.set(idx, title);
        }
        return title;
    }
    
    public void doSearchAndGoto(String keyword) {
        if (!loadReady.get()) {
            loadReady.onValueChanged.addDelegate((s1, e) -> {
                doSearchAndGoto(keyword);
            }, true);
            return;
        }

        Debug.showDebugInfo("DEBUG [PDFViewerComposite.doSearchAndGoto]", true);
    }
    
    public void gotoOutline(int idx) {
        if (!loadReady.get()) {
            loadReady.onValueChanged.addDelegate((s, e) -> {
                gotoOutline(idx);
            }, true);
            return;
        }

        // Calls a page-level gotoOutline function with the index as a literal, e.g.
        // "gotoOutline(4)".
        String cmd = String.format("gotoOutline(%d)", idx);
        browser.evaluate(cmd);
    }

    private void onContentReady() {
        loadReady.set(true);
    }

    /**
     * Loads e.g. BASEURL/web/viewer.html?file=link_3_<now>.url. The caches are replaced with empty
     * holders so the getters read again, and loadReady is cleared so that actions wait for the new
     * document. The attributes map is also replaced, dropping the previous document's "done" key.
     */
    public void openFile(String path) {
        linkPath = createLink(path, id);
        String url = String.format("%1$s/web/viewer.html?file=%2$s", BASEURL, linkPath);
        if(outlineAvailable.hasValue){
            outlineAvailable.dispose();
            outlineAvailable = new Var<>();
        }
        if(outlineCount.hasValue){
            outlineCount.dispose();
            outlineCount = new Var<>();
        }
        if(pageCount.hasValue){
            pageCount.dispose();
            pageCount = new Var<>();
        }
        if(!outlineTitles.IsEmpty.get()){
            outlineTitles.dispose();
            outlineTitles = new Dictionary<>();
        }
        if (loadReady.get()) {
            loadReady.set(false);
        }
        attributes.dispose();
        attributes = new Dictionary<>();
        browser.setUrl(url);
    }
    
    /**
     * Return the cached geometry, asking the base widget only when the cache is null.
     */
    public Point getLocation(){
        if(position == null){
            position = super.getLocation();
        }
        return position;
    }
    
    public Point getSize(){
        if(size == null){
            size = super.getSize();
        }
        return size;
    }
    
    public Rectangle getClientArea(){
        if(clientArea == null){
            clientArea = super.getClientArea();
        }
        return clientArea;
    }
    /**
     * Because the layout is null, the browser is placed at the origin with the cached size to fill
     * the composite.
     */
    protected void onClientAreaChanged(){
        browser.setBounds(0, 0, size.x, size.y);
    }
    
    /**
     * Records the computed size as the current size; if it changed, e.g. from 0x0 to 500x400,
     * clientArea becomes 500x400 and the browser bounds become 0,0,500,400.
     */
    public Point computeSize(int wHint, int hHint){
        Point orig = size;
        Point ret = super.computeSize(wHint, hHint);
        size = ret;
        updateSize(orig, size);
        return ret;
    }
    /**
     * Only a real change in width or height resizes clientArea and the browser.
     */
    private void updateSize(Point orig, Point newSize){
        if(orig.x != newSize.x || orig.y != newSize.y){
            clientArea.width = size.x;
            clientArea.height = size.y;
            onClientAreaChanged();
        }
    }
    /**
     * Same bookkeeping as the two-argument overload, passing the changed flag on to the base
     * class.
     */
    public Point computeSize(int wHint, int hHint, boolean changed){
        Point orig = size;
        Point ret = super.computeSize(wHint, hHint, changed);
        size = ret;
        updateSize(orig, size);
        return ret;
    }
    
    /**
     * A move updates the cached position and the origin of clientArea, then reapplies the browser
     * bounds.
     */
    protected void onPositionMoved(Event e){
        position = super.getLocation();
        clientArea.x = position.x;
        clientArea.y = position.y;
        onClientAreaChanged();
    }
    /**
     * Reads the actual size after a resize; the browser is reset only when it differs from the
     * previous cached size.
     */
    protected void onSizeChanged(Event e){
        Point orig = size;
        size = super.getSize();
        clientArea.width = size.x;
        clientArea.height = size.y;
        updateSize(orig, size);
    }

    /**
     * Deletes the link named by linkPath when that file exists and lowers the instance count
     * before disposing the widget.
     */
    public void dispose() {
        if (!Util.CString.IsNullOrEmpty(linkPath) && UtilFile.fileExist(linkPath)) {
            UtilFile.fileDelete(linkPath, true);
        }
        decreaseInstance();
        super.dispose();
    }

    /**
     * Disposes the widget if it has not been disposed yet when it is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!isDisposed()) {
            dispose();
        }
        super.finalize();
    }


    /**
     * Standalone demo that starts the plugin runtime and shows a sample PDF in a dialog with a
     * minimum size of 500x400.
     */
    public static void main(String[] argv) {

        Plugin.getDisplay();
        Plugin.start("SupervyseIDE");

        DialogStatusLine dlg = new DialogStatusLine.Builder()
                .okBtn("OK", true)
                .initContent((owner,parent)->{
                    parent.setLayout(new FillLayout(SWT.VERTICAL));
                    PDFViewerComposite pdf = new PDFViewerComposite(parent, SWT.NONE);
                    pdf.openFile("/usr/share/doc/shared-mime-info/shared-mime-info-spec.pdf");
                }).build();

        dlg.create();
        dlg.getShell().setMinimumSize(500, 400);
        dlg.open();
    }

}
