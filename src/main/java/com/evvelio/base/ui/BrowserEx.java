/*
 * Wraps the SWT Browser so that page-load state, deferred scripts and a context menu work
 * together. A `completed` flag is set when a load finishes and reset by `setText`. `execute` holds
 * back scripts until that flag turns true. Selected text travels back from the page through a
 * registered `hostGetSelectedText` function into `idToRet`, where a waiting UI loop picks it up.
 * `setText` remembers its HTML so `refresh` can replay it. A static helper opens one reusable
 * search shell per browser, and that shell drives `window.find`.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Debug;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.ValueChangedEventArgs;
import com.evvelio.base.events.Var;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.SequentialDictionary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class BrowserEx extends Browser {

    BrowserEx me = this;
    /**
     * The last HTML passed to `setText`; the `doRefresh` action replays it.
     */
    String text = "";
    boolean docFromSetText = false;
    boolean setTextTrusted = false;
    /**
     * `onLoad` sets this to true and `setText`/`refresh` set it to false. `execute` checks it, and
     * deferred scripts hang on its `onValueChanged` event.
     */
    Var<Boolean> completed = new Var<>();
    /**
     * Maps a request id to the selected text reported by the `hostGetSelectedText` callback.
     * `getSelectedText` removes its own entry after reading it.
     */
    SequentialDictionary<String, String> idToRet = new SequentialDictionary<>();
    /**
     * A one-shot action set by `setText`. `refresh` consumes it and clears it.
     */
    Delegates.Action doRefresh = null;

    public String getSelectedText() {

        // The id is built into the script and comes back with the reply, so this call reads its
        // own entry in `idToRet`.
        String id = Debug.getLocalTime(true);
        // The script reports an empty string when the selection API is absent or reading it
        // throws. The wait below therefore still receives a value for this id.
        String script = new StringBuilder().append("(function(id) {")
                .append("if(window.getSelection && window.hostGetSelectedText){")
                .append("   try{").append("      var txt=window.getSelection().toString();")
                .append("      hostGetSelectedText(id,txt==null?'':txt);").append("   }catch(ex){")
                .append("      hostGetSelectedText(id,'');").append("   }} else {")
                .append("   hostGetSelectedText(id,'');").append("}})('").append(id).append("')").toString();
        // without a loaded page and a registered host function no result can come back
        if (!Boolean.TRUE.equals(completed.get()) || !Boolean.TRUE
                .equals(super.evaluate("return typeof window.hostGetSelectedText === 'function';"))) {
            return "";
        }
        this.execute(script);

        // wait until the page has reported the selection back through hostGetSelectedText
        UtilSwt.uiWaitAnotherThreadAction(() -> {
            return idToRet.containsKey(id);
        });
        String ret = idToRet.get(id);
        // Removing the entry keeps `idToRet` from growing with each request.
        idToRet.Remove(id);
        return ret;
    }

    /**
     * Forwards load progress to the overridable hooks below; the constructor registers it.
     */
    ProgressListener progressListener = new ProgressListener() {

        @Override
        public void changed(ProgressEvent event) {
            onProgressChanged(event);

        }

        @Override
        public void completed(ProgressEvent event) {
            onLoad(event);

        }
    };

    BrowserFunctionEx getSelectedTextFunc;

    protected void onProgressChanged(ProgressEvent event) {
    }

    /**
     * An override that skips this call leaves `completed` unset, and scripts deferred by `execute`
     * keep waiting.
     */
    protected void onLoad(ProgressEvent event) {
        completed.set(true);
    }

    public BrowserEx(Composite parent, int style) {
        super(parent, style);
        // `menuListener` rebuilds this menu's items each time it is shown.
        menu = new Menu(this);
        menu.addMenuListener(menuListener);
        setMenu(menu);
        addProgressListener(progressListener);

        // Exposes `hostGetSelectedText` to page scripts. The casts expect the id and the text as
        // two strings, as the script in `getSelectedText` sends them.
        getSelectedTextFunc = new BrowserFunctionEx(this, "hostGetSelectedText") {
            @Override
            public Object function(Object[] arguments) {
                // arg1 = id , arg2 = selectedText
                idToRet.set((String) arguments[0], (String) arguments[1]);

                return super.function(arguments);

            }

        };

    }

    @Override
    public void refresh() {
        // Content loaded by `setText` is replayed through the stored action instead of a plain
        // reload. The field is cleared before the call because `setText` stores a fresh action.
        // `completed` is reset so scripts wait for the new load.
        if (doRefresh != null) {
            Delegates.Action doRefresh = this.doRefresh;
            this.doRefresh = null;
            completed.set(false);
            doRefresh.Invoke();
        } else {
            super.refresh();
        }
    }

    MenuItem itemRefresh;
    MenuItem itemCopy;
    Menu menu;

    protected void fillMenu(Menu menu) {
        // Every item is disposed here, so the `isDisposed` checks below recreate Refresh and Copy
        // each time the menu opens.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }

        if (itemRefresh == null || itemRefresh.isDisposed()) {
            itemRefresh = new MenuItem(menu, SWT.PUSH);
            itemRefresh.setText("Refresh");
            itemRefresh.addSelectionListener(UtilSwt.CallBackAdapter.onSelected(x -> refresh()));
        }

        // Copy is offered only when text is selected at the moment the menu opens. Its handler
        // reads the selection again when clicked.
        String selectedText = getSelectedText();

        if (!Util.CString.IsNullOrEmpty(selectedText)) {

            if (itemCopy == null || itemCopy.isDisposed()) {
                itemCopy = new MenuItem(menu, SWT.PUSH);
                itemCopy.setText("Copy");
                itemCopy.addSelectionListener(UtilSwt.CallBackAdapter.onSelected(x -> {

                    String selected = getSelectedText();
                    // The Clipboard holds native resources, so it is disposed right after its
                    // contents are set.
                    final Clipboard clipboard = new Clipboard(Display.getDefault());
                    final TextTransfer textTransfer = TextTransfer.getInstance();
                    clipboard.setContents(new Object[] { selected }, new Transfer[] { textTransfer });
                    clipboard.dispose();

                }));
            }
        }

    }

    public void doSearch() {
        browserDoShellSearch(this);
    }

    MenuListener menuListener = new MenuListener() {

        @Override
        public void menuShown(MenuEvent e) {
            fillMenu(menu);
        }

        @Override
        public void menuHidden(MenuEvent e) {

        }
    };

    @SuppressWarnings("unchecked")
    public static void browserDoShellSearch(Browser browser) {
        if (browser == null || browser.isDisposed()) {
            return;
        }
        final String key = "shellSearch$SearchShell";
        // A holder so the dispose listener can reach the shell, since the local variable is
        // reassigned and so cannot be captured.
        final WritableValue<SearchShell> browserSearchShell = new WritableValue<>();
        SearchShell shellSearch = (SearchShell) browser.getData(key);
        browserSearchShell.set(shellSearch);
        if (shellSearch == null || shellSearch.isDisposed()) {
            shellSearch = new SearchShell(browser.getShell());
            browserSearchShell.set(shellSearch);
            shellSearch.onSearchPerformed.addDelegate((s, e) -> {
                String txt = e.get_1();
                if (txt != null) {
                    // Backslashes are doubled before quotes are escaped so the text fits a
                    // single-quoted script literal. Doing it in the other order would double the
                    // backslashes just added: `it's` becomes `it\'s`.
                    txt = txt.replace("\\", "\\\\").replace("'", "\\'");
                }
                Boolean sensitive = e.get_2();
                Boolean wholeWord = e.get_3();
                boolean back = false;
                boolean wrap = true;
                // The `window.find` arguments are text, case-sensitive, backwards, wrap-around and
                // whole-word. The search always goes forward and wraps.
                String script = String.format("window.find('%1$s',%2$s,%3$s,%4$s,%5$s)", txt, String.valueOf(sensitive),
                        String.valueOf(back), String.valueOf(wrap), String.valueOf(wholeWord));
                browser.execute(script);
            });
            browser.setData(key, shellSearch);

            final String disposedListenerKey = "shellSearch$DisposeListener";
            // Kept under its own key so the shell's dispose listener below can find it, remove it
            // and clear the key.
            DisposeListener disposedListener = (DisposeListener) browser.getData(disposedListenerKey);
            if (disposedListener == null) {
                disposedListener = new DisposeListener() {
                    @Override
                    public void widgetDisposed(DisposeEvent e) {
                        if (!browserSearchShell.get().isDisposed()) {
                            browserSearchShell.get().dispose();
                        }
                    }
                };
                browser.setData(disposedListenerKey, disposedListener);
            }
            // When the search shell is disposed, the browser-side listener and its key are
            // dropped, so the next call starts fresh.
            DisposeListener shellSearchDisposeListener = new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (!browser.isDisposed()) {
                        DisposeListener disposer = (DisposeListener) browser.getData(disposedListenerKey);
                        if (disposer != null) {
                            browser.removeDisposeListener(disposer);
                            browser.setData(disposedListenerKey, null);
                        }
                    }
                }
            };
            shellSearch.addDisposeListener(shellSearchDisposeListener);
        }

        shellSearch.setVisible(true);

    }

    @Override
    public boolean execute(String script) {
        // Before the load completes, a handler is added that reruns the script once `completed`
        // becomes true and then unregisters itself. It needs the holder because a lambda cannot
        // refer to itself. The `false` return means the script has not run yet.
        if (!completed.get()) {
            // defer the script until the page has finished loading
            WritableValue<INotification<ValueChangedEventArgs<Boolean>>> callback = new WritableValue<>();
            INotification<ValueChangedEventArgs<Boolean>> handler = (s1, e) -> {
                if (e.get_1()) {
                    execute(script);
                    completed.onValueChanged.removeDelegate(callback.get());
                }
            };
            callback.set(handler);

            completed.onValueChanged.addDelegate(handler);
            return false;
        }

        return super.execute(script);
    }

    /**
     * Left empty so this class may subclass the SWT Browser, whose default check rejects
     * subclasses.
     */
    @Override
    protected void checkSubclass() {
    }

    @Override
    public boolean setText(String html) {
        // The flag and its pending handlers are reset before loading, so scripts deferred for the
        // previous document are dropped. The load that follows sets `completed` to true again.
        completed.set(false);
        completed.hasValue = false;
        completed.onValueChanged.clear();
        text = html;
        docFromSetText = true;
        doRefresh = () -> setText(text);

        return super.setText(html);
    }

    @Override
    public boolean setText(String html, boolean trusted) {
        completed.set(false);
        completed.hasValue = false;
        completed.onValueChanged.clear();
        text = html;
        docFromSetText = true;
        // The trust flag is stored so a refresh replays the HTML with the same setting.
        setTextTrusted = trusted;
        doRefresh = () -> setText(text, setTextTrusted);
        return super.setText(html, trusted);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

}
