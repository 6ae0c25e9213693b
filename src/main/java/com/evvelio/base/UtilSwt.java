/*
 * Collects static SWT and JFace helpers for progress dialogs, numeric text filters, image capture
 * and scaling, tree and control searches, synthetic mouse and keyboard input, dialog sizing and
 * table painting. On the progress path, runAsyncProgressive calls runWithProgress, which builds a
 * ProgressMonitorDialog subclass by reflection. That dialog's constructor runs an
 * IRunnableWithProgress whose monitor is wrapped by NULLMonitor (only when null) and then by
 * UIProgressMonitor, so calls from the worker thread reach the real monitor on the UI thread. The
 * work runs through Util.runAsync while the UI thread pumps events until it finishes or is
 * cancelled. Search helpers re-run themselves on the UI thread when called off it, and simulated
 * input goes through Display.post followed by one dispatch pass.
 */
package com.evvelio.base;

import com.evvelio.base.events.Var;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.reflection.ReflectionHelper;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.LinkedList;
import com.evvelio.base.ui.DialogProgress;
import com.evvelio.base.ui.IReportable;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;

public class UtilSwt {

    /**
     * Progress dialog that runs its handler inside its own constructor, so creating one blocks
     * until the work ends. run(false, false, handler) keeps the handler on the calling thread,
     * which runWithProgress makes the UI thread; the runnable in runAsyncProgressive relies on
     * that to call readAndDispatch.
     */
    static class DialogProgressNoCancel extends ProgressMonitorDialog {

        /**
         * Read by createCancelButton while the dialog builds its buttons, which happens inside
         * run; the constructor assigns it before calling run.
         */
        boolean cancellable = false;

        /**
         * Single-argument form, used as the last fallback in runWithProgress; it never shows the
         * standard cancel button.
         */
        public DialogProgressNoCancel(IRunnableWithProgress handler) {

            this(handler, false);

        }

        /**
         * The Boolean parameter type is what runWithProgress looks for with
         * getConstructor(IRunnableWithProgress.class, Boolean.class). A null value fails when it
         * is unboxed into the field.
         */
        public DialogProgressNoCancel(IRunnableWithProgress handler, Boolean cancellable) {

            super(Ui.getProperParentShell());
            this.cancellable = cancellable;

            // A null handler builds the dialog without opening it. Exceptions from run are shown
            // through Ui.showException and are not passed on to the caller.
            if (handler != null) {
                try {
                    run(false, false, handler);
                } catch (Exception e) {
                    Ui.showException(e);
                }
            }
        }

        /**
         * Overrides the base button creation, so no cancel button is made unless cancellable is
         * true.
         */
        @Override
        protected void createCancelButton(Composite parent) {
            // When cancellable, the standard button is created, and a click on it turns
            // cancellation on and keeps the button enabled.
            if (cancellable) {
                super.createCancelButton(parent);
                if (cancel != null) {
                    cancel.addSelectionListener(CallBackAdapter.onSelected((e) -> {
                        setCancelable(true);
                        cancel.setEnabled(true);
                    }));
                }
            }
            // Runs in both cases and leaves any cancel button enabled.
            if (cancel != null)
                cancel.setEnabled(true);
        }
    }

    /**
     * Lets a monitor decorator expose the monitor it wraps, so code can reach the innermost one,
     * for example to check it for IReportable.
     */
    public static interface IProgressMonitorWrapper {

        public IProgressMonitor getInstance();

        /**
         * Follows getInstance from one wrapper to the next until it reaches a non-wrapper, a null,
         * or a wrapper that returns itself, and returns the last non-null monitor. Example: for
         * UIProgressMonitor(NullableProgressMonitor(null)) the walk starts at the Nullable, whose
         * getInstance yields null, so the Nullable is returned.
         */
        default IProgressMonitor resolveInstance(IProgressMonitor monitor) {

            IProgressMonitor ret = monitor, next;

            while (ret != null && ret instanceof IProgressMonitorWrapper) {
                IProgressMonitorWrapper wrapper = (IProgressMonitorWrapper)
                                                          ret;
                next = wrapper.getInstance();
                if (next == null || next == ret)
                    break;
                ret = next;
            }

            return ret;
        }

    }

    /**
     * Passes each call on to the wrapped monitor. When the wrapped monitor is null it logs the
     * call through Debug and keeps only a cancel flag, so callers can use it without null checks.
     */
    public static class NullableProgressMonitor implements IProgressMonitor, IProgressMonitorWrapper {

        /**
         * May be null. That null case is the only reason this type is created, by NULLMonitor.
         */
        IProgressMonitor monitor;

        @Override
        public IProgressMonitor getInstance() {
            return this.resolveInstance(monitor);
        }

        public NullableProgressMonitor(IProgressMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void beginTask(String name, int totalWork) {
            if (monitor != null)
                monitor.beginTask(name, totalWork);
            else
                Debug.showDebugInfo(String.format("[ProgressMonitor] beginTask(%s,%d)", name, totalWork));
        }

        @Override
        public void done() {
            if (monitor != null)
                monitor.done();
            else
                Debug.showDebugInfo(String.format("[ProgressMonitor] done()"));
        }

        @Override
        public void internalWorked(double work) {
            if (monitor != null)
                monitor.internalWorked(work);
            else
                Debug.showDebugInfo(String.format("[ProgressMonitor] internalWorked(%f)", work));
        }

        /**
         * Used only when no monitor is wrapped. It is volatile, so a cancel set on one thread is
         * seen by a worker polling isCanceled on another.
         */
        volatile boolean cancelled = false;

        @Override
        public boolean isCanceled() {
            if (monitor != null)
                return monitor.isCanceled();
            else
                return cancelled;
        }

        @Override
        public void setCanceled(boolean value) {
            if (monitor != null)
                monitor.setCanceled(value);
            else {
                Debug.showDebugInfo(String.format("[ProgressMonitor] setCanceled(%s)", Boolean.toString(value)));
                cancelled = value;
            }
        }

        @Override
        public void setTaskName(String name) {
            if (monitor != null)
                monitor.setTaskName(name);
            else
                Debug.showDebugInfo(String.format("[ProgressMonitor] setTaskName(%s)", name));
        }

        @Override
        public void subTask(String name) {
            if (monitor != null)
                monitor.subTask(name);
            else
                Debug.showDebugInfo(String.format("[ProgressMonitor] subTask(%s)", name));

        }

        @Override
        public void worked(int work) {
            if (monitor != null)
                monitor.worked(work);
            else
                Debug.showDebugInfo(String.format("[ProgressMonitor] worked(%d)\n", work));
        }

    }

    /**
     * Records the task name, total and last worked value, and sends each progress call to the
     * wrapped monitor through UtilSys.runOnUiSync. A worker thread can therefore report progress
     * to a monitor that belongs to the UI thread.
     */
    public static class UIProgressMonitor implements IProgressMonitor, IProgressMonitorWrapper {

        IProgressMonitor monitor;

        @Override
        public IProgressMonitor getInstance() {
            return this.resolveInstance(monitor);
        }

        public UIProgressMonitor(IProgressMonitor monitor) {
            this.monitor = monitor;
        }

        /**
         * Set by done. The next internalWorked, subTask or worked call restarts the task with the
         * stored name and total, so progress reported after done still shows.
         */
        public boolean doneInvoked = false;
        /**
         * Total passed to the last beginTask, replayed on a restart.
         */
        public int storedTotalWork = 0;
        /**
         * Argument of the last worked call, replayed by internalWorked and subTask after a
         * restart. It is the increment from that one call, not a running total.
         */
        public int storedWork = 0;
        public String storedTaskName = "";

        /**
         * Stores name and total before passing them on, so a restart after done can replay them.
         * The wrapped monitor must be non-null here; runWithProgress ensures this by applying
         * NULLMonitor first.
         */
        @Override
        public void beginTask(String name, int totalWork) {
            this.storedTaskName = name;
            this.storedTotalWork = totalWork;

            UtilSys.runOnUiSync(() -> {
                monitor.beginTask(name, totalWork);
            });
        }

        @Override
        public void done() {
            doneInvoked = true;
            UtilSys.runOnUiSync(() -> {
                monitor.done();
            });
        }

        /**
         * Restart sequence after done: beginTask with the stored values, clear the flag, then
         * replay storedWork. The flag is cleared before worked runs, so that call does not restart
         * the task a second time.
         */
        @Override
        public void internalWorked(double work) {

            if (doneInvoked) {
                beginTask(storedTaskName, storedTotalWork);
                doneInvoked = false;
                worked(storedWork);
            }
            UtilSys.runOnUiSync(() -> {
                monitor.internalWorked(work);
            });
        }

        /**
         * Mirrors the last setCanceled value; isCanceled reads it only when no monitor is wrapped.
         */
        volatile boolean cancelled = false;

        @Override
        public boolean isCanceled() {
            if (monitor != null)
                return monitor.isCanceled();
            else
                return cancelled;
        }

        /**
         * Updates both the wrapped monitor and the local flag. Unlike the progress calls, this one
         * runs on the calling thread and is not sent to the UI thread.
         */
        @Override
        public void setCanceled(boolean value) {
            if (monitor != null) {
                monitor.setCanceled(value);
                cancelled = value;
            } else {
                Tracer.D("[ProgressMonitor] setCanceled(%s)", Boolean.toString(value));
                cancelled = value;
            }
        }

        /**
         * The name is stored as well, so a later restart after done uses the newest task name.
         */
        @Override
        public void setTaskName(String name) {
            this.storedTaskName = name;
            UtilSys.runOnUiSync(() -> {
                monitor.setTaskName(name);
            });
        }

        /**
         * Restarts after done in the same way as internalWorked before showing the subtask.
         */
        @Override
        public void subTask(String name) {
            if (doneInvoked) {
                beginTask(storedTaskName, storedTotalWork);
                doneInvoked = false;
                worked(storedWork);
            }
            UtilSys.runOnUiSync(() -> {
                monitor.subTask(name);
            });

        }

        /**
         * Restarts after done without replaying the old increment, because the new value is stored
         * and sent on right after.
         */
        @Override
        public void worked(int work) {
            if (doneInvoked) {
                beginTask(storedTaskName, storedTotalWork);
                doneInvoked = false;
            }

            storedWork = work;

            UtilSys.runOnUiSync(() -> {
                monitor.worked(work);
            });
        }

    }

    /**
     * Always wraps, even a null monitor; pair it with NULLMonitor when the input may be null.
     */
    public static IProgressMonitor UIMonitor(IProgressMonitor monitor) {
        return new UIProgressMonitor(monitor);
    }

    /**
     * A non-null monitor is returned unchanged, so the Nullable wrapper appears only in place of a
     * missing monitor.
     */
    public static IProgressMonitor NULLMonitor(IProgressMonitor monitor) {
        if (monitor != null)
            return monitor;
        else
            return new NullableProgressMonitor(monitor);
    }

    /**
     * Scrolls so the selected row sits about halfway down the view when it lies far below the top
     * row. Row height comes from the top item's bounds. Example: table 200 px tall with 20 px rows
     * holds 10 rows; with the top at row 0 and row 30 selected, the offset is 600 and 30 > 10, so
     * the top index becomes 30 - 5 = 25.
     */
    public static void ScrollSelectionToCenter(Table theTable) {

        int topIdx = theTable.getTopIndex();

        // Returns on an empty table or an out-of-range top index, before getItem would fail.
        if (topIdx >= theTable.getItemCount() || topIdx < 0)
            return;

        Rectangle rect = theTable.getItem(topIdx).getBounds();
        int selectedIdx = theTable.getSelectionIndex();
        // -1 means nothing is selected.
        if (selectedIdx == -1)
            return;
        Rectangle selectedRect = theTable.getItem(selectedIdx).getBounds();
        int offset = selectedRect.y - rect.y;
        // Integer division, so a partly visible last row is not counted.
        int totalLineInScreen = theTable.getSize().y / rect.height;

        if (selectedIdx > totalLineInScreen && Math.abs(offset) > totalLineInScreen / 2) {
            int desiredIndex = selectedIdx - totalLineInScreen / 2;
            theTable.setTopIndex(desiredIndex);
        }
    }

    /**
     * Runs the function under a DialogProgress with cancelling allowed, and gives it a reporter:
     * the monitor itself if it is IReportable, or else the innermost wrapped monitor when that is
     * IReportable. The whole sequence is started on the UI thread through runOnUiSync, and the
     * boolean result is dropped.
     */
    public static void runAsyncProgressiveReportable(Delegates.Func2<IProgressMonitor, IReportable, Boolean> runnable) {

        UtilSys.runOnUiSync(() -> {

            runAsyncProgressive(DialogProgress.class, (monitor) -> {

                boolean ret = true;

                try {

                    IReportable reporter = null;

                    if (monitor instanceof IReportable) {
                        reporter = (IReportable
                                            ) monitor;
                    }
                    // Inside runWithProgress the monitor is a UIProgressMonitor, so this wrapper
                    // branch is what reaches the dialog's own monitor.
                    if (monitor instanceof IProgressMonitorWrapper) {
                        IProgressMonitorWrapper wrapper = (IProgressMonitorWrapper
                                                                   ) monitor;
                        IProgressMonitor monitorInstance = wrapper.getInstance();
                        if (monitorInstance instanceof IReportable) {
                            reporter = (IReportable
                                                ) monitorInstance;
                        }
                    }

                    ret = runnable.Invoke(monitor, IReportable.Nullable(reporter));

                } catch (Exception ee) {
                    ee.printStackTrace();
                    return false;
                }

                // A cancelled monitor yields false even when the function returned true.
                if (monitor.isCanceled())
                    return false;
                return ret;

            }, true);

        });

    }

    /**
     * Non-cancellable form of the JFace-runnable variant.
     */
    public static void runAsyncProgressive(IRunnableWithProgress runnable) {
        runAsyncProgressiveNoReturn(runnable, false);
    }

    /**
     * Adapts a JFace runnable to the boolean-returning form. The value handed back is the
     * monitor's cancel state after the run, or false after an exception.
     */
    public static void runAsyncProgressiveNoReturn(IRunnableWithProgress runnable, boolean cancellable) {
        runAsyncProgressive((monitor) -> {
            try {
                runnable.run(monitor);
            } catch (Exception ee) {
                ee.printStackTrace();
                return false;
            }
            return monitor.isCanceled();
        }, cancellable);
    }

    /**
     * The callback runs on the same thread as the runnable, and only after a run that threw
     * nothing and was not cancelled.
     */
    public static void runAsyncProgressive(IRunnableWithProgress runnable, Runnable callback, boolean cancellable) {
        runAsyncProgressive((monitor) -> {
            try {
                runnable.run(monitor);
            } catch (Exception ee) {
                ee.printStackTrace();
                return false;
            }
            if (callback != null && monitor.isCanceled() == false)
                callback.run();
            return monitor.isCanceled();
        }, cancellable);
    }

    public static void runAsyncProgressive(IRunnableWithProgress runnable, Runnable callback) {
        runAsyncProgressive(runnable, callback, false);
    }

    /**
     * Moves to the UI thread first, because the dialog and the event pumping in the three-argument
     * overload must run there. The cast unboxes the value returned through runOnUiSync.
     */
    public static boolean runAsyncProgressive(Delegates.Func1<IProgressMonitor, Boolean> runnable) {
        return (Boolean) UtilSys.runOnUiSync(()
                                                     -> runAsyncProgressive(runnable, false));
    }

    /**
     * Uses DialogProgressNoCancel as the dialog type.
     */
    public static boolean runAsyncProgressive(Delegates.Func1<IProgressMonitor, Boolean> runnable, boolean cancellable) {
        return runAsyncProgressive(DialogProgressNoCancel.class, runnable, cancellable);
    }

    /**
     * Wraps the action in a function that returns true on success and false when it throws. That
     * result is dropped.
     */
    public static void uiWaitAnotherThreadAction(Delegates.Action action) {

        Delegates.Func<Boolean> transform = () -> {
            try {
                action.Invoke();
                return true;
            } catch (Exception ee) {
                return false;
            }
        };

        uiWaitAnotherThreadAction(transform);
    }

    /**
     * Runs the function on another thread while the calling thread keeps dispatching events, then
     * returns its value. It must be called on the UI thread, because readAndDispatch and sleep act
     * on the default display.
     */
    public static <T> T uiWaitAnotherThreadAction(Delegates.Func<T> action) {

        Var<T> res = new Var<>();

        Var<Boolean> done = new Var<>(false);

        // If the function throws, res is never set, and the call returns whatever a new Var holds.
        final CompletableFuture<Void> taskJob = Util.runAsync(() -> {

            res.set(action.Invoke());

            done.set(true);
        }).whenComplete((r, t) -> {
            done.set(true);
            Display.getDefault().wake();
        });

        // keep the UI responsive while the action runs on another thread
        while (done.get() == false &&
               taskJob.isCancelled() == false &&
               taskJob.isDone() == false &&
               taskJob.isCompletedExceptionally() == false) {

            // readAndDispatch handles one pending event. When none is pending, sleep blocks until
            // another event arrives or wake is called.
            Display.getDefault().readAndDispatch();
            Display.getDefault().sleep();
        }

        return res.get();

    }

    /**
     * Opens the dialog through runWithProgress and, inside its runnable (on the UI thread), starts
     * the function with Util.runAsync, then pumps events until the job finishes. UIProgressMonitor
     * calls from the worker are queued to the UI thread, and this loop dispatches them. Exceptions
     * from the function are logged and leave success false.
     */
    public static boolean runAsyncProgressive(Class<? extends ProgressMonitorDialog> clazz, Delegates.Func1<IProgressMonitor, Boolean> runnable, boolean cancellable) {

        Var<Boolean> success = new Var<>(false);

        Var<Boolean> done = new Var<>(false);

        try {

            runWithProgress(clazz, (monitor) -> {

                // The worker gets the wrapped monitor, so its progress calls reach the dialog
                // through runOnUiSync.
                final Util.ThreadingCompleteFuture<Void> taskJob = Util.runAsync(() -> {
                    try {
                        success.set(runnable.Invoke(monitor));
                        done.set(true);
                    } catch (Exception ee1) {
                        Tracer.D(ee1);
                    }
                });

                // The function's exceptions are caught inside the job, so the job still completes
                // normally and this marks it done.
                taskJob.thenRun(() -> done.set(true));

                // Only the loop used when cancellable is false also ends early on
                // monitor.isCanceled(); the other loop waits for the job alone.
                if (cancellable) {
                    while (done.get() == false
                           && taskJob.isCancelled() == false &&
                           taskJob.isDone() == false &&
                           taskJob.isCompletedExceptionally() == false) {
                        Display.getDefault().readAndDispatch();
                        Display.getDefault().sleep();
                    }
                } else {
                    while (monitor.isCanceled() == false && done.get() == false
                           && taskJob.isCancelled() == false &&
                           taskJob.isDone() == false &&
                           taskJob.isCompletedExceptionally() == false) {
                        Display.getDefault().readAndDispatch();
                        Display.getDefault().sleep();
                    }
                }

                // On cancel, the result is forced to false whatever the function returned. The job
                // is cancelled with interruption unless it has already been cancelled or failed.
                if (monitor.isCanceled()) {
                    success.set(false);
                    monitor.setCanceled(true);

                    try {
                        if (!taskJob.isCancelled() && !taskJob.isCompletedExceptionally())
                            taskJob.cancel(true);
                    } catch (Exception ee) {
                        Tracer.D(ee);
                    }
                }
            }, cancellable);
        } catch (Exception e) {
            Tracer.D(e);
        }

        return success.get();
    }

    /**
     * Non-cancellable form using the default dialog.
     */
    public static void runWithProgress(Delegates.Action1<IProgressMonitor> runnable) {
        runWithProgress(runnable, false);
    }

    public static void runWithProgress(Delegates.Action1<IProgressMonitor> runnable, boolean cancellable) {
        runWithProgress(DialogProgressNoCancel.class, runnable, cancellable);
    }

    /**
     * Builds the dialog by reflection so any ProgressMonitorDialog subclass can host the work. It
     * looks for a public (IRunnableWithProgress, Boolean) constructor, then a
     * (IRunnableWithProgress) one, and finally falls back to DialogProgressNoCancel. The chosen
     * constructor is expected to run the runnable itself, as DialogProgressNoCancel does. Creation
     * happens on the UI thread through runOnUiSync.
     */
    public static void runWithProgress(Class<? extends ProgressMonitorDialog> clazz, Delegates.Action1<IProgressMonitor> runnable, boolean cancellable) {

        if (clazz == null) {
            clazz = DialogProgressNoCancel.class;
        }

        Delegates.Action finalInvoker = null;

        boolean success = false;

        // Adapter handed to the dialog. Exceptions from the action are logged here and never reach
        // the dialog.
        IRunnableWithProgress parmRunnable = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // NULLMonitor guarantees a non-null monitor, which UIProgressMonitor needs for
                    // its forwarded calls.
                    IProgressMonitor wrapped = UIMonitor(NULLMonitor(monitor));
                    runnable.Invoke(wrapped);
                } catch (Exception ee) {
                    Tracer.D(ee);
                }
            }

        };

        // prefer the (runnable, cancellable) constructor, fall back to (runnable)
        try {
            // getConstructor finds only public constructors with exactly these parameter types, so
            // a constructor that takes a primitive boolean does not match.
            Constructor<?> constructor = clazz
                                                 .getConstructor(IRunnableWithProgress.class, Boolean.class);
            finalInvoker = () -> {
                try {
                    // newInstance wraps failures from the constructor, including ones raised while
                    // it runs the work, in InvocationTargetException; they are only logged.
                    constructor.newInstance(parmRunnable, cancellable);
                } catch (Exception e) {
                    Tracer.D(e);
                }
            };

            success = true;

        } catch (Exception e) {
            Debug.showDebugInfo("[UtilSwt] runWithProgress cannot find constructor with 2 param:" + e.getMessage(), true);
        }

        // Reached when the two-argument lookup failed; the one-argument constructor then ignores
        // cancellable.
        if (!success) {
            try {

                Constructor<?> constructor = clazz
                                                     .getConstructor(IRunnableWithProgress.class);
                finalInvoker = () -> {
                    try {
                        constructor.newInstance(parmRunnable);
                    } catch (Exception e) {
                        Tracer.D(e);
                    }
                };

                success = true;
            } catch (Exception e) {
                Debug.showDebugInfo("[UtilSwt] runWithProgress cannot find constructor with 1 param:" + e.getMessage(), true);
            }
        }

        // Reached only when neither constructor exists; the fallback dialog is then built without
        // the cancellable flag.
        if (finalInvoker == null)
            finalInvoker = () -> new DialogProgressNoCancel(parmRunnable);

        // Dialog creation and the blocking run both happen inside this call on the UI thread.
        UtilSys.runOnUiSync(finalInvoker);
    }

    /**
     * Decides whether one typed key may enter a numeric Text. An empty isHex means auto mode, true
     * means hex and false means decimal. Auto mode accepts hex digits once the text starts with
     * 0x, and otherwise digits and dots.
     */
    private static boolean isVerifyOk(VerifyEvent e, Boolean... isHex) {
        char keyChar = e.character;

        // Events with no typed character, such as those from setText, pass unchecked.
        if (keyChar <= 0)
            return true;

        final int MODE_AUTO = 0;
        final int MODE_HEX = 1;
        final int MODE_DEC = 2;

        int mode = MODE_AUTO;

        // Only the first extra argument is read.
        if (isHex.length == 0)
            mode = MODE_AUTO;
        else {
            if (isHex[0].booleanValue() == true) {
                mode = MODE_HEX;
            } else {
                mode = MODE_DEC;
            }
        }

        // The source is cast to Text, so the listener only works on Text widgets. The text is the
        // content before this edit.
        String text = ((Text) e.getSource()).getText().toLowerCase();

        // Backspace always passes, except in hex mode when the text is exactly 0x. Example: 0x
        // plus backspace is refused, 0x1 plus backspace is allowed.
        if (keyChar == '\b') {
            if (mode == MODE_HEX) {
                return !text.equals("0x");
            }
            return true;
        }

        String keyString = String.valueOf(keyChar).toLowerCase();
        if (keyString.isEmpty())
            return true;

        // Lets the user type the 0x prefix. After a lone 0, x passes in every mode, decimal
        // included.
        if (keyString.equals("x") && text.equals("0"))
            return true;

        boolean isOK;
        // Each check tests a single lowercased character. Example: in auto mode with text 0x1, the
        // key F becomes f and matches the hex pattern; with text 12, f fails the digits-and-dot
        // pattern.
        if (mode == MODE_AUTO) {
            if (text.startsWith("0x")) {
                isOK = Util.stringMatches(keyString, "^[0-9a-fA-F]+$");
            } else {
                isOK = Util.stringMatches(keyString, "^[0-9.]+$");
            }
        } else if (mode == MODE_HEX)
            isOK = Util.stringMatches(keyString, "^[0-9a-fA-F]+$");
        else
            isOK = Util.stringMatches(keyString, "^[0-9.]+$");

        return isOK;
    }

    /**
     * Shared, stateless listener; one instance can be added to many Text widgets. Refused keys are
     * dropped by setting doit to false.
     */
    public static VerifyListener textVerifyListenerDec = new VerifyListener() {
        @Override
        public void verifyText(VerifyEvent e) {
            e.doit = (isVerifyOk(e, false));
        }
    };

    /**
     * Hex variant; a backspace that would remove part of an exact 0x prefix is refused.
     */
    public static VerifyListener textVerifyListenerHex = new VerifyListener() {
        @Override
        public void verifyText(VerifyEvent e) {
            e.doit = (isVerifyOk(e, true));
        }
    };

    /**
     * Auto variant; it switches to hex digits once the text starts with 0x.
     */
    public static VerifyListener textVerifyListenerAuto = new VerifyListener() {
        @Override
        public void verifyText(VerifyEvent e) {
            e.doit = (isVerifyOk(e));
        }
    };

    /**
     * Moves the scrolled composite's origin just enough to bring control into view with margin
     * pixels of slack, then clamps the origin to the scrollable range. The control's bounds are
     * read as coordinates inside the content, and the content must be a Composite. Example: a 100
     * px tall view at origin 0 and a control at y 150 with height 20 and margin 5 give newY = 0 +
     * (170 - 100) + 5 = 75.
     */
    public static void autoScrollComposite(ScrolledComposite parentComposite, Control control, int margin) {
        Rectangle rect = control.getBounds();

        Point slr = new Point(rect.x + rect.width, rect.y + rect.height);

        Rectangle client = parentComposite.getClientArea();
        // The x and y of the client area are replaced by the origin, so the rectangle describes
        // the visible part of the content.
        client.x = parentComposite.getOrigin().x;
        client.y = parentComposite.getOrigin().y;

        Point clr = new Point(client.x + client.width, client.y + client.height);

        Composite inner = (Composite
                         ) parentComposite.getContent();

        // The preferred size of the content sets the scrollable range, xMax and yMax.
        Point dSize = inner.computeSize(-1, -1);

        int newX = client.x;
        int newY = client.y;
        int xMax = dSize.x - client.width;
        int yMax = dSize.y - client.height;

        // Top and left overflow align the view to the control minus margin. Bottom and right
        // overflow then add the overhang plus margin, and both can apply in turn.
        if (client.x > rect.x)
            newX = rect.x - margin;

        if (client.y > rect.y)
            newY = rect.y - margin;

        if (clr.x < slr.x)
            newX += slr.x - clr.x + margin;

        if (clr.y < slr.y)
            newY += slr.y - clr.y + margin;

        // Clamps the origin between 0 and the content size minus the view size.
        if (newX < 0)
            newX = 0;
        else if (newX > xMax)
            newX = xMax;

        if (newY < 0)
            newY = 0;
        else if (newY > yMax)
            newY = yMax;

        // Only sets the origin when it changes, which avoids needless scrolling.
        if (newX != client.x || newY != client.y) {
            parentComposite.setOrigin(newX, newY);
        }
    }

    /**
     * Shared listener that selects the whole text when a Text gains focus; it casts the source to
     * Text.
     */
    private static FocusAdapter focusListener = new FocusAdapter() {
        public void focusGained(FocusEvent e) {
            ((Text) e.getSource()).selectAll();
        }
    };

    /**
     * Shared listener that selects the whole text on each mouse press, so a click does not leave a
     * caret inside the old value.
     */
    private static MouseAdapter mouseAdapter = new MouseAdapter() {
        public void mouseDown(MouseEvent e) {
            ((Text) e.widget).selectAll();
        }
    };

    /**
     * Creates a Text whose whole content is selected on focus and on mouse press, so typing
     * replaces the value.
     */
    public static Text createTextWithListeners(Composite parent, int style) {
        Text result = new Text(parent, style);
        result.addFocusListener(focusListener);
        result.addMouseListener(mouseAdapter);
        return result;
    }

    /**
     * A null event counts as not pressed. Each of these checks tests one modifier bit in
     * stateMask, which holds the modifiers that were down when the event occurred.
     */
    public static boolean isAltPressed(MouseEvent e) {
        if (e == null)
            return false;

        if ((e.stateMask & SWT.ALT) != 0)
            return true;

        return false;
    }

    public static boolean isAltPressed(KeyEvent e) {
        if (e == null)
            return false;

        if ((e.stateMask & SWT.ALT) != 0)
            return true;

        return false;
    }

    /**
     * SWT.CONTROL is the Ctrl key; the Command key has its own bit and is not tested here.
     */
    public static boolean isControlPressed(MouseEvent e) {
        if (e == null)
            return false;

        if ((e.stateMask & SWT.CONTROL) != 0)
            return true;

        return false;
    }

    public static boolean isControlPressed(KeyEvent e) {
        if (e == null)
            return false;

        if ((e.stateMask & SWT.CONTROL) != 0)
            return true;

        return false;
    }

    public static boolean isShiftPressed(MouseEvent e) {
        if (e == null)
            return false;

        if ((e.stateMask & SWT.SHIFT) != 0)
            return true;

        return false;
    }

    public static boolean isShiftPressed(KeyEvent e) {
        if (e == null)
            return false;

        if ((e.stateMask & SWT.SHIFT) != 0)
            return true;

        return false;
    }

    /**
     * Points print as "x, y", for example 3, 4; any other object uses its own toString. A null
     * argument throws, because toString is called before the type check.
     */
    public static String toString(Object object) {
        String result = object.toString();
        if (object instanceof org.eclipse.swt.graphics.Point) {
            result =
                    ((Point) object).x +
                                           ", " +
                                           ((Point) object).y;
        }
        return result;
    }

    /**
     * Parses "r,g,b" by splitting on commas and reading each part with Util.val.
     */
    public static Color getColor(String string) {
        String[] rgb = string.split(",");

        int r, g, b;

        // Any input that does not have exactly three comma-separated parts gives the light gray
        // 240,240,240.
        if (rgb.length == 3) {
            r = Util.val(rgb[0]);
            g = Util.val(rgb[1]);
            b = Util.val(rgb[2]);
        } else {
            r = g = b = 240; // default
        }

        return getColor(r, g, b);
    }

    /**
     * Colors come from the shared cache in SWTResourceManager, so callers do not dispose them.
     */
    public static Color getColor(int r, int g, int b) {

        return SWTResourceManager.getColor(r, g, b);

    }

    /**
     * Mirrors each channel around 255. Example: 10,200,255 becomes 245,55,0. A null color gives
     * null.
     */
    public static Color getInvertColor(Color color) {
        if (color != null)
            return getColor(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
        else
            return null;
    }

    /**
     * Renders the full preferred size of control, including parts scrolled out of view. It moves
     * the control into a new child shell of the active shell, prints it into an image, then puts
     * it back with its old size and menus. A ScrolledComposite is replaced by its content. The
     * caller owns the returned Image and must dispose it.
     */
    public static Image caputreImageUnix(Control control) {

        Shell shell = getActiveShell();

        // The content of a ScrolledComposite, not the scroller itself, holds the full-size
        // drawing.
        if (control instanceof ScrolledComposite) {

            ScrolledComposite sc = (ScrolledComposite) control;
            control = sc.getContent();

        }

        Point displaySize = control.getSize();
        Point size = control.computeSize(-1, -1, true);
        Image image = new Image(control.getDisplay(), size.x, size.y);
        GC gc = new GC(image);

        // reparenting loses the menus, so save and restore them
        Composite oldParent = control.getParent();
        HashMap<Control, Menu> menuMap = new HashMap<Control, Menu>();
        // Walks the old parent and all its descendants, which still includes control at this
        // point, so every menu can be put back after the move.
        saveControlMenu(oldParent, menuMap);

        Shell newShell = new Shell(shell);
        newShell.setLayout(new FillLayout());

        control.setParent(newShell);
        control.setSize(size);
        newShell.pack();
        newShell.open();
        control.print(gc);
        // The on-screen size is restored before the control moves back, so the parent's layout
        // starts from what was shown.
        control.setSize(displaySize);

        // Moving back and then calling layout returns the control to its old place in the parent.
        control.setParent(oldParent);

        oldParent.layout();
        restoreControlMenu(menuMap);
        gc.dispose();
        newShell.dispose();
        return image;
    }

    /**
     * Depth-first walk that stores each control's menu, null included, so restoreControlMenu can
     * set every entry back.
     */
    private static void saveControlMenu(Control top, HashMap<Control, Menu> menuMap) {

        if (top instanceof Composite) {

            Composite com = (Composite) top;
            for (Control c : com.getChildren())
                saveControlMenu(c, menuMap);
        }
        menuMap.put(top, top.getMenu());
    }

    /**
     * Falls back first to the calling thread's display, then to the default one.
     */
    public static void refreshDisplay(Display display) {
        if (display == null) {
            display = Display.getCurrent();
            if (display == null) {
                display = Display.getDefault();
            }
        }

        if (display == null)
            return;

        // Dispatches one pending event, or sleeps until an event arrives, then flushes pending
        // paints. It must run on the display's thread and can block when nothing is queued.
        if (!display.readAndDispatch())
            display.sleep();

        display.update();
    }

    /**
     * Any exception ends the loop and is only logged, so entries after it are not restored.
     */
    private static void restoreControlMenu(HashMap<Control, Menu> menuMap) {
        try {
            for (Control c : menuMap.keySet())
                c.setMenu(menuMap.get(c));
        } catch (Exception ee)
        {
            Tracer.D(ee);
        }
    }

    /**
     * Produces the "r,g,b" form that getColor(String) parses. Null gives an empty string, which
     * getColor(String) reads back as 240,240,240 because it splits into a single part.
     */
    public static String colorToString(Color color) {
        if (color == null)
            return "";

        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    /**
     * Pixels trimmed from each dimension of the Windows capture.
     */
    private static final int SCROLL_BAR_SIZE = 18;

    /**
     * Briefly grows control to its preferred size with parent redraw switched off, prints it into
     * the image, then restores the size. The caller owns and disposes the result.
     */
    public static Image caputreImageWin32(Control control) {

        Point displaySize = control.getSize();
        Point controlSize = control.computeSize(-1, -1, true);
        // Example: a preferred size of 400x300 gives a 382x282 image.
        Image image = new Image(control.getDisplay(), controlSize.x - SCROLL_BAR_SIZE, controlSize.y - SCROLL_BAR_SIZE);
        GC gc = new GC(image);

        // Turning redraw off keeps the parent from painting the control while it is at the
        // temporary size.
        control.getParent().setRedraw(false);
        control.setSize(controlSize);
        control.print(gc);
        control.setSize(displaySize);
        control.getParent().setRedraw(true);

        gc.dispose();
        return image;
    }

    /**
     * A null title, image or listener is simply left unset.
     */
    public static ToolItem createToolItem(ToolBar toolBar, int style, String title, Image image, SelectionListener listener) {
        ToolItem result = new ToolItem(toolBar, style);
        if (title != null) {
            result.setText(title);
        }

        if (image != null)
            result.setImage(image);

        if (listener != null)
            result.addSelectionListener(listener);

        return result;
    }

    /**
     * Chooses the capture routine by operating system.
     */
    public static Image caputreImage(Control control) {
        Image image = null;

        if (UtilSys.isWindows())
            image = caputreImageWin32(control);
        else if (UtilSys.isLinux())
            image = caputreImageUnix(control);
        else {

            // Other systems get an image of the control's width and height only (an Image built
            // from a Rectangle ignores x and y), without its content.
            image = new Image(control.getDisplay(), control.getBounds());
            System.err.println("unsupported OS type");

        }

        return image;
    }

    /**
     * imageFormat is an SWT.IMAGE_* constant; the file is written by ImageLoader.
     */
    public static void saveImage(Image image, String fileName, int imageFormat) {
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        loader.save(fileName, imageFormat);
    }

    /**
     * Encodes the image as PNG and returns it as a data URI, that is the prefix
     * data:image/png;base64, followed by the Base64 of the PNG bytes.
     */
    public static String getBase64StringFromImage(Image image) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        loader.save(out, SWT.IMAGE_PNG);

        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Sizes the label to the pixel size of its image; a null label or image leaves it unchanged.
     */
    public static void autoSizeImage(Label label) {
        if (label != null) {
            Image image = label.getImage();
            if (image != null) {
                ImageData imageData = image.getImageData();
                label.setSize(imageData.width, imageData.height);
            }
        }
    }

    /**
     * Replaces the label's image with a copy stretched to exactly size, without keeping
     * proportions, and resizes the label to match. The label must have an image, and
     * Display.getCurrent ties this to the UI thread.
     */
    public static void scaleImage(Label label, Point size) {
        ImageData imageData = label.getImage().getImageData();
        // An image without pixel data is left as it is.
        if ((imageData.data == null) || (imageData.data.length == 0))
            return;
        try {
            Image newImage = new Image(Display.getCurrent(), imageData.scaledTo(size.x, size.y));
            label.setImage(newImage);
            label.setSize(size.x, size.y);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Fits the image into width by height without keeping proportions; a zero dimension keeps the
     * source size in that direction. Returns a new Image on the same device, which the caller
     * disposes.
     */
    public static Image scaleImage(Image data, int width, int height) {

        ImageData imgData = scaleImage(data.getImageData(), width, height, false);

        return new Image(data.getDevice(), imgData);
    }

    /**
     * Same as scaleImage but keeps proportions, so the result fits inside the box; see the
     * ImageData overload.
     */
    public static Image scaleImageKeepRatio(Image data, int width, int height) {

        ImageData imgData = scaleImageKeepRatio(data.getImageData(), width, height);

        return new Image(data.getDevice(), imgData);
    }

    public static ImageData scaleImageKeepRatio(ImageData data, int width, int height) {
        return scaleImage(data, width, height, true);
    }

    /**
     * ratio becomes the largest source-to-target quotient among the constrained dimensions,
     * starting from 1. Example: 400x200 into 100x100 gives quotients 4 and 2, so the ratio is 4
     * and keepRatio draws 100x50; without keepRatio the result is exactly 100x100. With both
     * targets zero, or both already equal, the same ImageData is returned unchanged.
     */
    public static ImageData scaleImage(ImageData data, int width, int height, boolean keepRatio) {
        double ratio = 1;

        boolean needResize = false;

        // a zero target dimension leaves that dimension unconstrained
        if ((data.width != width) && (width != 0)) {
            // A quotient below 1 means enlarging. Example: 50x50 into 100x100 gives a ratio of 0.5
            // and a 100x100 result.
            ratio = (((double) data.width) / ((double) width));
            needResize = true;
        }

        // Because ratio starts at 1 when the width check is skipped, a height quotient below 1 is
        // ignored. Example: 100x50 into 100x100 with keepRatio stays 100x50.
        if ((data.height != height) && (height != 0)) {
            double ratioH = (((double) data.height) / ((double) height));
            if (ratioH > ratio)
                ratio = ratioH;
            needResize = true;
        }

        if (needResize) {
            int drawWidth = (int) (((double) data.width) / ratio);
            int drawHeight = (int) (((double) data.height) / ratio);

            // Without keepRatio the drawn size is unused, and each non-zero target dimension is
            // applied directly.
            if (keepRatio)
                data = data.scaledTo(drawWidth, drawHeight);
            else
                data = data.scaledTo(width != 0 ? width : data.width, height != 0 ? height : data.height);
        }

        return data;
    }

    /**
     * Checks only the direct children of parent, by exact text, expanding parent first. With focus
     * set, the match is selected in the owning Tree. Returns null when no child matches.
     */
    public static TreeItem findTreeItem(TreeItem parent, String target, boolean focus) {

        parent.setExpanded(true);

        for (TreeItem ti : parent.getItems()) {
            if (ti.getText().equals(target)) {

                if (focus)
                    parent.getParent().setSelection(ti);

                return ti;
            }
        }

        return null;
    }

    /**
     * Exact mode compares with equals and the other mode with contains, so an empty target in the
     * other mode matches any item.
     */
    private static boolean compareTreeItem(TreeItem treeItem, String target, boolean exact) {

        String text = treeItem.getText();

        if ((exact && text.equals(target)) ||
            (!exact && text.contains(target))) {
            return true;
        }

        return false;
    }

    /**
     * Tests thisItem, then searches below it. Each item searched below is expanded as a side
     * effect.
     */
    public static TreeItem findTreeItemRecursive(TreeItem thisItem, String target, boolean exact) {

        if (compareTreeItem(thisItem, target, exact))
            return thisItem;

        return lookDownTreeItem(thisItem, target, exact);
    }

    /**
     * Marks the control with a fixed data key set to true, for code that looks up this key by
     * name.
     */
    public static void applyEGitSkipFlag(Control composite) {
        composite.setData("SUPERVYSEIDE_ECLIPSE_EGIT_SKIP_DROP_TARGET", true);
    }

    /**
     * Tests all direct children before going down into any of them, then searches each child's
     * subtree in order. A shallow match under the first child is therefore found before deeper
     * ones.
     */
    private static TreeItem lookDownTreeItem(TreeItem thisItem, String target, boolean exact) {
        thisItem.setExpanded(true);

        TreeItem[] subItems = thisItem.getItems();
        for (TreeItem childItem : subItems) {
            if (compareTreeItem(childItem, target, exact))
                return childItem;
        }
        // Recursion expands each child it enters, whether or not a match lies below it.
        for (TreeItem childItem : subItems) {
            TreeItem tItem = lookDownTreeItem(childItem, target, exact);
            if (tItem != null)
                return tItem;
        }

        return null;
    }

    /**
     * With recursion set, expands the whole subtree depth-first.
     */
    public static void expandTreeItem(TreeItem treeItem, boolean recursion) {

        treeItem.setExpanded(true);

        if (recursion) {
            TreeItem[] items = treeItem.getItems();
            for (TreeItem i : items)
                expandTreeItem(i, true);
        }

    }

    /**
     * Counts ancestor items: a top-level item is 0 and its child is 1.
     */
    public static int getTreeItemLevel(TreeItem item) {

        int result = 0;
        while ((item = item.getParentItem()) != null)
            result++;

        return result;
    }

    /**
     * Posts a synthetic left-button event of the given type at display coordinates x and y into
     * the system event queue, then gives the display one dispatch pass. item is filled in for the
     * event record.
     */
    public static void simulateMouseAction(Display display, Control ctrl, int x, int y, int type) {
        Event e = new Event();
        e.button = Def.MOUSE_LEFT; // left click
        e.count = 1;
        e.item = ctrl;
        e.x = x;
        e.y = y;
        e.display = display;

        e.type = type;    // MouseDown = 3, MouseUp = 4
        e.stateMask = SWT.BUTTON1; // left button held
        // post returns false when the event cannot be posted; that result is not checked here.
        display.post(e);

        refreshDisplay(display);
    }

    /**
     * Posts a key event with the given character and key code. Posted key events go to the focused
     * control, so callers bring the target's shell to the front first.
     */
    public static void simulateKeyAction(Display display, Control ctrl, int type, int ch, int keycode) {
        Event e = new Event();
        e.display = display;
        e.type = type;
        e.keyCode = keycode;
        e.character = (char) ch;
        display.post(e);
        refreshDisplay(display);
    }

    public static void simulateKeyDown(Display display, Control ctrl, int ch, int keycode) {
        simulateKeyAction(display, ctrl, SWT.KeyDown, ch, keycode);
    }

    public static void simulateKeyUp(Display display, Control ctrl, int ch, int keycode) {
        simulateKeyAction(display, ctrl, SWT.KeyUp, ch, keycode);
    }

    public static void simulateKeyString(Display display, Control ctrl, String str) {
        simulateKeyString(display, ctrl, str, null);
    }

    /**
     * Types str one character per step from display timers. The first key goes down 100 ms after
     * the call and comes up 16 ms later, and the next character follows at once. Example: for
     * "ab", a goes down and up, the index moves to 1, b is typed, the index reaches 2, and the
     * next step runs onInputDone. The method returns immediately, so the event loop must keep
     * running while typing happens.
     */
    public static void simulateKeyString(Display display, Control ctrl, String str, Delegates.Action onInputDone) {
        WritableValue<Integer> idx = WritableValue.create(0);

        char[] charArr = str.toCharArray();
        ctrl.getShell().forceActive();
        refreshDisplay(display);

        // A holder lets the step below start itself again, since a lambda cannot refer to itself
        // directly.
        final WritableValue<Runnable> thisRun = new WritableValue<>();

        // types one character per step, rescheduling itself until the string is exhausted
        Runnable launch = () -> {

            // Reached after the last character; this is the point where onInputDone runs.
            if (idx.get() >= charArr.length) {
                if (onInputDone != null)
                    onInputDone.Invoke();
                return;
            }

            char ch = charArr[idx.get()];
            UtilSwt.simulateKeyDown(display, ctrl, ch, 0);
            // The key-up and the next step run on a 16 ms timer, so each key is briefly held down.
            display.timerExec(16, () -> {
                UtilSwt.simulateKeyUp(display, ctrl, ch, 0);
                if (idx.get() < charArr.length) {

                    idx.set(idx.get() + 1);

                    // syncExec from the UI thread runs the next step at once.
                    display.syncExec(thisRun.get());

                } else {

                    if (onInputDone != null)
                        onInputDone.Invoke();
                }
            });

        };

        thisRun.set(launch);

        // The first step waits 100 ms after the shell is activated.
        display.timerExec(100, launch);
    }

    /**
     * Uses the control's own display.
     */
    public static void simulateMouseDown(Control ctrl, int x, int y) {
        simulateMouseDown(ctrl.getDisplay(), ctrl, x, y);
    }

    public static void simulateMouseDown(Display display, Control ctrl, int x, int y) {
        simulateMouseAction(display, ctrl, x, y, 3);
    }

    public static void simulateMouseUp(Control ctrl, int x, int y) {
        simulateMouseUp(ctrl.getDisplay(), ctrl, x, y);
    }

    public static void simulateMouseUp(Display display, Control ctrl, int x, int y) {
        simulateMouseAction(display, ctrl, x, y, 4);
    }

    /**
     * Clicks the centre of ctrl in its own shell.
     */
    public static void simulateMouseClickControl(Control ctrl) {
        simulateMouseClickControl(ctrl.getShell(), ctrl.getDisplay(), ctrl);
    }

    /**
     * Posts key down then key up with no delay between them.
     */
    public static void simulateKeyClickControl(Shell shell, Display display, Control ctrl, int ch, int keyCode) {

        simulateKeyDown(display, ctrl, ch, keyCode);
        simulateKeyUp(display, ctrl, ch, keyCode);
    }

    /**
     * Mapping the control's own point 0,0 to null gives its top-left in display coordinates, so
     * the result is the control's on-screen rectangle.
     */
    public static Rectangle getControlScreenBounds(Shell shell, Display display, Control ctrl) {
        Rectangle bound = ctrl.getBounds();
        Point location = display.map(ctrl, null, 0, 0);
        return new Rectangle(location.x, location.y, bound.width, bound.height);
    }

    /**
     * x and y are display coordinates. The pointer moves there, the click is posted, and the
     * pointer goes back. getMouseLocation uses Display.getCurrent, so this runs on the UI thread.
     */
    public static void simulateMouseClick(Display display, Control ctrl, int x, int y) {
        Point currentPoint = getMouseLocation();
        setMouseLocation(display, x, y);
        simulateMouseDown(display, ctrl, x, y);
        simulateMouseUp(display, ctrl, x, y);

        setMouseLocation(display, currentPoint.x, currentPoint.y);
    }

    /**
     * Clicks the centre of ctrl on screen. Example: bounds at 100,200 with size 80x20 give
     * 140,210. The shell is activated between press and release, and the pointer then returns to
     * where it was.
     */
    public static void simulateMouseClickControl(Shell shell, Display display, Control ctrl) {

        Point currentPoint = getMouseLocation();
        Rectangle rectBoundScreen = getControlScreenBounds(shell, display, ctrl);
        shell.getDisplay().setCursorLocation(rectBoundScreen.x + rectBoundScreen.width / 2,
                rectBoundScreen.y + rectBoundScreen.height / 2);

        simulateMouseDown(display, ctrl, rectBoundScreen.x + rectBoundScreen.width / 2, rectBoundScreen.y + rectBoundScreen.height / 2);

        // Brings the shell to the front before the release, so the release reaches this window.
        shell.forceActive();

        simulateMouseUp(display, ctrl, rectBoundScreen.x + rectBoundScreen.width / 2, rectBoundScreen.y + rectBoundScreen.height / 2);

        display.setCursorLocation(currentPoint);
    }

    public static void setMouseLocation(Point location) {
        setMouseLocation(Display.getDefault(), location.x, location.y);
    }

    /**
     * Moves the pointer by posting a synthetic move event to x and y in display coordinates, then
     * gives the display one dispatch pass.
     */
    public static void setMouseLocation(Display display, int x, int y) {
        Event e = new Event();
        e.button = Def.MOUSE_LEFT; // left click
        e.count = 1;
        e.x = x;
        e.y = y;
        e.type = 5; // MouseMove
        e.stateMask = SWT.BUTTON1 | SWT.BUTTON2 | SWT.BUTTON3;
        display.post(e);
        refreshDisplay(display);
    }

    /**
     * Returns the pointer position in display coordinates. Off the UI thread Display.getCurrent is
     * null, and the resulting exception is caught, giving null.
     */
    public static Point getMouseLocation() {
        try {
            return Display.getCurrent().getCursorLocation();
        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Matches the label exactly and with case, as Button.getText returns it, so mnemonic
     * ampersands must be part of findText.
     */
    public static boolean findButtonAndClick(Display display, Composite shell, String findText) {

        return findButtonAndClick(display, shell, (btn) -> {
            String buttonTxt = btn.getText();
            return findText.equals(buttonTxt);
        });
    }

    /**
     * Breadth-first walk from shell over nested composites that collects every composite and plain
     * control for which condition is true.
     */
    public static ArrayList<Control> findControls(Display display, Composite shell, Delegates.Func1<Control, Boolean> condition) {

        // Off the UI thread, the same search runs again there through runOnUiSync and its result
        // is returned, because widget calls belong to the UI thread.
        if (UtilSys.isInvokeRequired()) {
            return UtilSys.runOnUiSync(() -> {
                return findControls(display, shell, condition);
            });
        }

        ArrayList<Control> ret = new ArrayList<>();

        LinkedList<Composite> composites = new LinkedList<>();
        composites.AddLast(shell);

        BaseDictionary<Control, Control> visited = new BaseDictionary<>();

        while (!composites.isEmpty()) {
            Composite c = composites.RemoveFirst().Value;

            // visited stops a composite from being tested twice if it is queued again.
            if (visited.containsKey(c))
                continue;

            visited.set(c, c);

            if (condition.Invoke(c)) {
                ret.add(c);
            }

            Control[] children = c.getChildren();

            if (children == null || children.length == 0) {

                if (condition.Invoke(c)) {

                    if (visited.containsKey(c) == false)
                        ret.add(c);

                }

                continue;
            }

            for (Control ctrl : children) {

                if (visited.containsKey(ctrl))
                    continue;

                if (ctrl instanceof Composite) {
                    composites.AddLast((Composite) ctrl);
                } else {

                    visited.set(ctrl, ctrl);

                    if (condition.Invoke(ctrl)) {

                        ret.add(ctrl);
                    }
                }
            }

        }

        return ret;
    }

    /**
     * Returns the first plain control, in breadth-first order, for which condition is true, or
     * null. Runs itself on the UI thread when called from another thread.
     */
    public static Control findControl(Display display, Composite shell, Delegates.Func1<Control, Boolean> condition) {

        if (UtilSys.isInvokeRequired()) {
            return UtilSys.runOnUiSync(() -> {
                return findControl(display, shell, condition);
            });
        }

        LinkedList<Composite> composites = new LinkedList<>();
        composites.AddLast(shell);

        final BaseDictionary<Control, Control> visited = new BaseDictionary<>();

        while (!composites.isEmpty()) {
            Composite c = composites.RemoveFirst().Value;

            if (visited.containsKey(c))
                continue;

            visited.set(c, c);

            // Composites are only queued and never passed to condition, so only leaf controls can
            // be returned.
            for (Control ctrl : c.getChildren()) {
                if (ctrl instanceof Composite) {
                    composites.AddLast((Composite) ctrl);
                } else {
                    if (condition.Invoke(ctrl)) {

                        return ctrl;
                    }
                }
            }

        }

        return null;
    }

    /**
     * Finds the first Button that passes condition and clicks its centre with simulated mouse
     * input. Returns whether a button was found, not whether the click had any effect.
     */
    public static boolean findButtonAndClick(Display display, Composite composite, Delegates.Func1<Button, Boolean> condition) {

        if (UtilSys.isInvokeRequired()) {
            return (Boolean) UtilSys.runOnUiSync(() -> {
                return findButtonAndClick(display, composite, condition);
            });
        }

        Control ctrl = findControl(display, composite, (x) -> {
            if (x instanceof Button) {

                Button btn = (Button) x;

                if (condition.Invoke(btn))
                    return true;

            }

            return false;
        });

        // A composite that is itself a Shell is used directly; otherwise its containing shell is
        // activated during the click.
        if (ctrl != null) {
            Shell shell = null;
            if (composite instanceof Shell)
                shell = (Shell) composite;
            else
                shell = composite.getShell();

            simulateMouseClickControl(shell, display, ctrl);
            return true;
        }

        return false;
    }

    /**
     * Returns the first visible modal shell. When none is open, it waits 200 ms before returning
     * null.
     */
    public static Shell getCurrentModalShell(Display display) {

        Shell modalShell = null;
        for (Shell shell : getCurrentModalShells(display)) {
            modalShell = shell;
            break;
        }
        if (modalShell == null) {

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }

            return null;
        } else
            return modalShell;

    }

    /**
     * Lists the display's shells that are not disposed, not the root shell held in
     * UtilSys.uiRootShell, and visible. getShells and getVisible are called through
     * UtilSys.runOnUiSyncCallMethod.
     */
    public static Iterable<Shell> getCurrentShells(Display display) {

        Shell[] shells = (Shell[]) UtilSys.runOnUiSyncCallMethod(display, "getShells");

        return Delegates.forall(shells)
                        .filter(x -> x != null && !x.isDisposed())
                        .filter(x -> {
                            // The root shell is left out even when it is visible.
                            if (x == UtilSys.uiRootShell.get())
                                return false;
                            Boolean visible = (Boolean) UtilSys.runOnUiSyncCallMethod(x, "getVisible");
                            if (visible != null && visible == true)
                                return true;

                            return false;
                        });

    }

    /**
     * Keeps the shells whose style has the application, primary or system modal bit.
     */
    public static Iterable<Shell> getCurrentModalShells(Display display) {

        return Delegates.forall(getCurrentShells(display))
                        .filter(x -> {
                            Integer style = (Integer) UtilSys.runOnUiSyncCallMethod(x, "getStyle");

                            if (style != null && ((style & SWT.APPLICATION_MODAL) != 0 || (style & SWT.PRIMARY_MODAL) != 0 ||
                                                  (style & SWT.SYSTEM_MODAL) != 0))
                                return true;

                            return false;
                        });

    }

    public static Cursor getCursor(Control t) {

        return t.getCursor();
    }

    /**
     * fixedWidth chooses Courier New, otherwise Times New Roman. Only the first style value is
     * used, with SWT.NORMAL as the default. Fonts come from the SWTResourceManager cache.
     */
    public static Font getFont(int size, boolean fixedWidth, Integer... style) {

        int fontStyle = style.length == 0 ? SWT.NORMAL : style[0];
        return SWTResourceManager.getFont(fixedWidth ? "Courier New" : "Times New Roman", size, fontStyle);

    }

    /**
     * A null or empty name falls back to Times New Roman.
     */
    public static Font getFont(int size, String fontName, Integer... style) {
        if (fontName == null || fontName.isEmpty())
            fontName = "Times New Roman";

        int fontStyle = style.length == 0 ? SWT.NORMAL : style[0];
        return SWTResourceManager.getFont(fontName, size, fontStyle);
    }

    /**
     * Turns one lambda into an SWT listener for a single event type; the adapter's other methods
     * stay no-ops.
     */
    public static class CallBackAdapter {

        public static MouseListener onMouseDoubleClick(Delegates.Action1<MouseEvent> evt) {

            return new MouseAdapter() {
                public void mouseDoubleClick(MouseEvent e) {
                    evt.Invoke(e);
                }
            };
        }

        public static MouseListener onMouseUp(Delegates.Action1<MouseEvent> evt) {

            return new MouseAdapter() {
                public void mouseUp(MouseEvent e) {
                    evt.Invoke(e);
                }
            };
        }

        public static MouseListener onMouseDown(Delegates.Action1<MouseEvent> evt) {

            return new MouseAdapter() {
                public void mouseDown(MouseEvent e) {
                    evt.Invoke(e);
                }
            };
        }

        public static SelectionListener onSelected(Delegates.Action1<SelectionEvent> evt) {

            return new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    evt.Invoke(e);
                }
            };
        }
    }

    /**
     * System cursors belong to the display, so nothing here needs disposing. A disposed control is
     * skipped.
     */
    public static void setCursor(Control t, int type) {
        if (t.isDisposed())
            return;

        Display display = t.getDisplay();
        final Cursor cursor = display.getSystemCursor(type);

        t.setCursor(cursor);
    }

    public static void setCursor(Control t, Cursor cursor) {

        t.setCursor(cursor);
    }

    /**
     * Columns are not forced to equal width, and the same spacing is used in both directions.
     */
    public static GridLayout createGridLayout(int numColumns, int spacing) {
        GridLayout result = new GridLayout(numColumns, false);
        result.verticalSpacing = spacing;
        result.horizontalSpacing = spacing;
        return result;
    }

    /**
     * Calls the named method on obj with targetComposite through ReflectionHelper. The composite
     * it returns is enabled, shown, given fill grid data and moved into targetComposite. In both
     * branches the composite is sized to the target, and the target is laid out and redrawn.
     */
    public static void openAsComposite(Object obj, String function, Composite targetComposite) {

        ReflectionHelper helper = new ReflectionHelper(obj);

        Composite composite = (Composite) helper.methods.invoke(function, targetComposite);

        // When the method returns null, the first child composite already in targetComposite is
        // used instead; one must exist for the calls below to work.
        if (composite == null) {
            for (Control ctrl : targetComposite.getChildren()) {
                if (ctrl instanceof Composite) {

                    composite = (Composite) ctrl;
                    break;
                }
            }

            composite.setParent(targetComposite);
            composite.setSize(targetComposite.getSize());
        } else {

            composite.setEnabled(true);
            composite.setVisible(true);
            // This GridData only takes effect if targetComposite uses a GridLayout.
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            composite.setParent(targetComposite);
            composite.setSize(targetComposite.getSize());
        }

        targetComposite.layout();
        targetComposite.redraw();
    }

    /**
     * V_SCROLL in style gives a height of the parent height minus 100, centred vertically;
     * H_SCROLL does the same for width. PRIMARY_MODAL halves those sizes. Example: a parent 1000
     * tall at y 0 with V_SCROLL and PRIMARY_MODAL gives height 450 at y 275.
     */
    public static void setDialogBound(Shell myShell, int style) {
        if (myShell != null) {
            Rectangle parentBounds = getParentShellBound(myShell);
            Rectangle myBounds = myShell.getBounds();

            int divisor = 1;
            if ((style & SWT.PRIMARY_MODAL) != 0)
                divisor = 2;

            if ((style & SWT.V_SCROLL) != 0) {

                int height = (parentBounds.height - 100) / divisor;
                myBounds.y = parentBounds.y + (parentBounds.height - height) / 2;
                myBounds.height = height;
            }

            if ((style & SWT.H_SCROLL) != 0) {
                int width = (parentBounds.width - 100) / divisor;
                myBounds.x = parentBounds.x + (parentBounds.width - width) / 2;
                myBounds.width = width;
            }
            myShell.setBounds(myBounds);
        }
    }

    /**
     * Uses the bounds of the whole default display unless myShell has a parent shell.
     */
    protected static Rectangle getParentShellBound(Shell myShell) {

        Rectangle ret = Display.getDefault().getBounds();

        if (myShell != null) {
            final Shell parentShell = (Shell) myShell.getParent();
            if (parentShell != null)
                ret = parentShell.getBounds();
        }
        return ret;
    }

    public static void setDialogBoundProportion(Shell myShell, int widthProportion) {
        setDialogBoundProportion(myShell, widthProportion, 80);
    }

    /**
     * Proportions are percentages of the parent. Values at or below 0 become 50 for width and 80
     * for height, and values above 100 are capped. Example: a parent of 1200x800 at 0,0 with 50
     * and 80 gives 600x640 at 300,80.
     */
    public static void setDialogBoundProportion(Shell myShell, int widthProportion, int heightProportion) {
        widthProportion = (widthProportion <= 0 ? 50 : widthProportion);
        widthProportion = (widthProportion > 100 ? 100 : widthProportion);
        heightProportion = (heightProportion <= 0 ? 80 : heightProportion);
        heightProportion = (heightProportion > 100 ? 100 : heightProportion);

        if (myShell != null) {
            Rectangle parentBounds = getParentShellBound(myShell);
            Rectangle myBounds = myShell.getBounds();

            int width = parentBounds.width * widthProportion / 100;
            int height = parentBounds.height * heightProportion / 100;

            myBounds.x = parentBounds.x + (parentBounds.width - width) / 2;
            myBounds.y = parentBounds.y + (parentBounds.height - height) / 2;
            myBounds.width = width;
            myBounds.height = height;
            myShell.setBounds(myBounds);
        }
    }

    /**
     * Centres myShell over the active shell and does nothing when none is active. If myShell is
     * itself the active shell, the arithmetic leaves it where it is.
     */
    public static void setDialogCenter(Shell myShell) {
        Shell shell = getActiveShell();
        if (shell == null)
            return;
        Rectangle parentBounds = shell.getBounds();

        Rectangle myBounds = myShell.getBounds();
        int x = parentBounds.x + (parentBounds.width - myBounds.width) / 2;
        int y = parentBounds.y + (parentBounds.height - myBounds.height) / 2;
        myShell.setLocation(x, y);
    }

    /**
     * Display.getCurrent is null off the UI thread, so this must be called on it.
     */
    static public Shell getActiveShell() {
        return Display.getCurrent().getActiveShell();
    }

    /**
     * Averages the three channels with integer division. Direct mode counts anything whose average
     * is above 0, so 1,0,0 averages to 0 and counts as black. The other mode counts averages below
     * 220, so 230,230,200 averages exactly 220 and is rejected.
     */
    public static boolean isPixel(RGB rgb, boolean isDirect) {
        int aRgb = (rgb.red + rgb.green + rgb.blue) / 3;

        if (isDirect) {
            if (aRgb > 0)
                return true;
            return false;
        } else {
            if (aRgb < 220)
                return true;
            else
                return false;
        }
    }

    /**
     * Half-open test: the right and bottom edges are outside. Example: for rectangle 0,0,10,10,
     * the point 10,5 is outside.
     */
    public static boolean isPointInRectangle(Point point, Rectangle rect) {

        if ((point.x >= rect.x) && (point.x < (rect.x + rect.width))
            && (point.y >= rect.y) && (point.y < rect.y + rect.height)) {
            return true;
        }
        return false;
    }

    /**
     * Tests r1's corners inside r2, then a general interval overlap. Because the interval test
     * uses >=, edges that only touch count. Example: r1 0,0,10,10 and r2 10,0,5,5 give 0<15,
     * 10>=10, 0<5 and 10>=0, so the result is true.
     */
    public static boolean isRectangleOverlap(Rectangle r1, Rectangle r2) {

        Point upperLeft = new Point(r1.x, r1.y);
        Point upperRight = new Point(r1.x + r1.width, r1.y);
        Point lowerLeft = new Point(r1.x, r1.y + r1.height);
        Point lowerRight = new Point(r1.x + r1.width, r1.y + r1.height);

        boolean result = (isPointInRectangle(upperLeft, r2) ||
                          isPointInRectangle(upperRight, r2) ||
                          isPointInRectangle(lowerLeft, r2) ||
                          isPointInRectangle(lowerRight, r2) ||
                          (r1.x < r2.x + r2.width && r1.x + r1.width >= r2.x &&
                           r1.y < r2.y + r2.height && r1.y + r1.height >= r2.y));

        return result;
    }

    /**
     * The separator item holds a vertical separator label as its control.
     */
    public static ToolItem createToolSeparator(ToolBar toolBar) {
        ToolItem result = new ToolItem(toolBar, SWT.SEPARATOR);
        result.setControl(new Label(toolBar, SWT.SEPARATOR | SWT.VERTICAL));
        return result;
    }

    /**
     * Switches comp and all its descendants, through setEnable.
     */
    public static void setCompEnabled(Composite comp, boolean enabled) {
        comp.setEnabled(enabled);
        for (Control child : comp.getChildren()) {
            setEnable(child, enabled);
        }
    }

    static void setEnable(Control control, boolean enabled) {
        control.setEnabled(enabled);
        // Combo is a Composite in SWT, so only the Combo itself is switched and its internal
        // children are left alone.
        if (control instanceof Composite && !(control instanceof Combo)) {
            Composite comp = (Composite) control;
            for (Control child : comp.getChildren()) {
                setEnable(child, enabled);
            }
        }
    }

    public static interface IToolItemSelection {
        void run(SelectionEvent e);
    }

    /**
     * The title becomes the tooltip, not a label. Only the first style value is used, with
     * SWT.PUSH as the default.
     */
    public static ToolItem addItemToToolBar(ToolBar toolbar, String title, Image icon, IToolItemSelection handler, Integer... style) {
        int itemStyle = (style.length == 0 ? SWT.PUSH : style[0]);

        ToolItem toolitem = new ToolItem(toolbar, itemStyle);
        toolitem.setToolTipText(title);
        toolitem.setImage(icon);
        toolitem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handler.run(e);
            }
        });

        return toolitem;

    }

    /**
     * Disposes every child. With true as the first extra argument it also disposes composite.
     * Returns false only for a null or already disposed composite.
     */
    public static boolean clearComposite(Composite composite, Boolean... disposeCompositeToo) {
        if (composite == null || composite.isDisposed())
            return false;

        for (Control control : composite.getChildren()) {
            control.dispose();
        }

        // A disposed composite cannot be laid out, so the method returns right away.
        if (disposeCompositeToo.length > 0 && disposeCompositeToo[0] == true) {
            composite.dispose();
            return true;
        }

        composite.layout(true);
        return true;
    }

    /**
     * Disposes every direct child not listed in exceptions. No layout follows, so callers lay the
     * composite out themselves.
     */
    public static void clearCompositeWithException(Composite composite, Control... exceptions) {

        ArrayList<Control> expList = new ArrayList<>();

        if (exceptions.length > 0) {
            for (Control control : exceptions) {
                expList.add(control);
            }
        }

        for (Control control : composite.getChildren()) {
            if (!expList.contains(control))
                control.dispose();
        }

    }

    /**
     * A tool-style child shell that stays on top and is created with the no-focus style; the
     * caller disposes it.
     */
    public static Shell getNoFocusShell(Shell shell) {
        return new Shell(shell, SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL);
    }

    /**
     * Paint listener for tables and trees that draws a one-pixel light gray vertical line at each
     * boundary between columns, across the height of the item being painted. Foreground and line
     * width are restored afterwards because the GC is shared with the rest of the item's painting.
     */
    private static final Listener GrayLineSeparatorDrawingListener = new Listener() {

        public void handleEvent(Event event) {
            Widget widget = event.widget;
            if (widget != null && (widget instanceof Tree || widget instanceof Table)) {
                ArrayList<Integer> columnWidthList = null;
                // Get an array of column widths
                if (widget instanceof Tree) {
                    Tree tree = (Tree) widget;
                    columnWidthList = Delegates.forall(tree.getColumns())
                                               .translate(col -> col.getWidth()).toArrayList();
                } else if (widget instanceof Table) {
                    Table table = (Table) widget;
                    columnWidthList = Delegates.forall(table.getColumns())
                                               .translate(col -> col.getWidth())
                                               .toArrayList();
                }

                // Without columns there are no boundaries to draw.
                if (columnWidthList == null || columnWidthList.isEmpty())
                    return;
                // Set the line color and width for the separators
                GC gc = event.gc;
                Color oldForeColor = gc.getForeground();
                gc.setForeground(Def.COLOR_LIGHT_GRAY);
                int oldLineWidth = gc.getLineWidth();
                gc.setLineWidth(1);
                int x = 0, yStart = event.y;
                int yEnd = event.y + event.height;
                // The last column gets no line on its right edge. Example: widths 100, 50 and 80
                // draw lines at x 100 and 150.
                for (int i = 0; i < columnWidthList.size() - 1; i++) {
                    Integer widthInteger = columnWidthList.get(i);
                    x += widthInteger;
                    // Draw a vertical line at the column boundary
                    gc.drawLine(x, yStart, x, yEnd);
                }
                // Restore the previous line width and color
                gc.setLineWidth(oldLineWidth);
                gc.setForeground(oldForeColor);
            }
        }
    };

    public static Listener getGrayLineSeparatorDrawingListener() {
        return GrayLineSeparatorDrawingListener;
    }

    public static void addGrayLineSeparator(final TableViewer tableViewer) {
        if (tableViewer != null)
            addGrayLineSeparator(tableViewer.getTable());
    }

    /**
     * Turns off the native grid lines and installs the shared listener for PaintItem events;
     * disposed or null tables are skipped.
     */
    public static void addGrayLineSeparator(final Table table) {
        if (table == null || table.isDisposed())
            return;
        table.setLinesVisible(false);
        table.addListener(SWT.PaintItem, getGrayLineSeparatorDrawingListener());
    }

    public static void addGrayLineSeparator(final TreeViewer treeViewer) {
        if (treeViewer != null)
            addGrayLineSeparator(treeViewer.getTree());
    }

    public static void addGrayLineSeparator(final Tree tree) {
        if (tree == null || tree.isDisposed())
            return;
        tree.setLinesVisible(false);
        tree.addListener(SWT.PaintItem, getGrayLineSeparatorDrawingListener());
    }

    /**
     * Climbs parents while the composite is still 0x0. It stops at the first one with a non-zero
     * size, at one that has no parent, or at a disposed one, and returns that composite. Null
     * input gives null.
     */
    public static Composite getNearestInitiatedComposite(Composite composite) {
        Point controlInitialSize = new Point(0, 0);
        while (composite != null && !composite.isDisposed() && composite.getParent() != null && composite.getSize().equals(controlInitialSize)) {
            composite = composite.getParent();
        }

        return composite;
    }

    /**
     * Starts from the control's parent, so the control's own size is not checked.
     */
    public static Composite getNearestInitiatedComposite(Control control) {
        return control != null ? getNearestInitiatedComposite(control.getParent()) : null;
    }

    /**
     * Delegates to IViewBmcTools.openNewTerminal with the target composite.
     */
    public static void openNewTerminal(Composite targetComposite) {
        com.evvelio.base.shortcut.IViewBmcTools.openNewTerminal(targetComposite);
    }

    /**
     * Returns the calling thread's display, or the default display when the thread has none.
     */
    public static Display getWorkbenchDisplay() {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }

        return display;
    }
}
