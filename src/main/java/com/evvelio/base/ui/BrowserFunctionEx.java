/*
 * Extends SWT's BrowserFunction so the function is registered again with the browser's underlying
 * implementation after each finished page load. The constructor shares one load flag and one
 * progress listener per browser through `setData` keys. It hooks `createFunction` to that flag
 * while the flag has no value yet. `createFunction` reads the superclass's fields by reflection,
 * fills in a random token when it is empty, and calls `createFunction` on the browser's
 * `webBrowser` object. The remaining overrides just delegate.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Tracer;
import com.evvelio.base.Util;
import com.evvelio.base.events.Var;
import com.evvelio.base.reflection.ReflectionHelper;

import java.security.SecureRandom;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class BrowserFunctionEx extends BrowserFunction {

    /**
     * Each field is read only if it exists. The method returns quietly when there is no browser or
     * name, or the browser is disposed, and any exception is passed to `Tracer.D`.
     */
    private void createFunction() {
        try {
            // try to create function
            ReflectionHelper reflect = new ReflectionHelper(this);
            Browser browser = null;
            String name = "";
            String token = "";

            if (reflect.fields.containsField("browser"))
                browser = (Browser) reflect.fields.get("browser");
            if (reflect.fields.containsField("name"))
                name = (String) reflect.fields.get("name");

            if (reflect.fields.containsField("token"))
                token = (String) reflect.fields.get("token");

            if (browser == null)
                return;
            if (name == null)
                return;

            if (browser.isDisposed())
                return;

            if (Util.CString.IsNullOrEmpty(token)) {

                SecureRandom random = new SecureRandom();

                // Sixteen random bytes are turned to hex without padding. A byte such as `0x0A`
                // gives `a`, so the token length varies from 16 to 32 characters.
                byte bytes[] = new byte[16];

                random.nextBytes(bytes);

                StringBuilder buffer = new StringBuilder();

                for (int i = 0; i < bytes.length; i++) {
                    buffer.append(Integer.toHexString(bytes[i] & 0xFF));
                }

                token = buffer.toString();

                // The token is written back so the registration below sees it.
                if (reflect.fields.containsField("token"))
                    reflect.fields.set("token", token);

            }

            // register the function with the underlying browser implementation

            if (browser != null) {
                ReflectionHelper reflectBrowser = new ReflectionHelper(browser);

                if (reflectBrowser.fields.containsField("webBrowser")) {
                    ReflectionHelper reflectWebBrowser = new ReflectionHelper(

                            reflectBrowser.fields.get("webBrowser"));

                    // The call is made only when this browser implementation has such a method.
                    if (reflectWebBrowser.methods.methods.containsKey("createFunction")) {
                        reflectWebBrowser.methods.invoke("createFunction", this);
                    }
                }
            }

        } catch (Exception ee) {
            Tracer.D(ee);
        }
    }

    public BrowserFunctionEx(Browser browser, String name) {
        super(browser, name);

        String isCompletedKey = "ProgressListener.IsCompleted";
        String amCompletedKey = "ProgressListener.Completed";

        // These keys are shared by every function on the same browser, so only the first one
        // creates the listener and flag.
        Object progObject = browser.getData(amCompletedKey);

        Object completedVarObj = browser.getData(isCompletedKey);

        if (progObject == null) {

            Var<Boolean> completed = new Var<>();

            if (completedVarObj == null)
                browser.setData(isCompletedKey, completedVarObj = completed);

            ProgressListener prog = new ProgressListener() {

                @Override
                public void completed(ProgressEvent event) {
                    completed.set(true);

                }

                @Override
                public void changed(ProgressEvent event) {

                }
            };

            browser.setData(amCompletedKey, prog);

            browser.addProgressListener(prog);
        }

        if (completedVarObj != null) {
            Var<Boolean> completedVar = (Var<Boolean>) completedVarObj;
            // Functions created after the flag has a value do not subscribe.
            if (!completedVar.hasValue) {
                completedVar.onValueChanged.addDelegate((s, e) -> {
                    // This runs on each change to true, so the function is registered again after
                    // every completed load.
                    if (e.getValue()) {
                        createFunction();
                    }
                });
            }
        }

    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public Object function(Object[] arguments) {
        return super.function(arguments);
    }

    @Override
    public Browser getBrowser() {
        return super.getBrowser();
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public boolean isDisposed() {
        return super.isDisposed();
    }

}
