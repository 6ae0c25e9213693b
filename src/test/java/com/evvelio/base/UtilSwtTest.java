/*
 * Tests UtilSwt's background tasks, automation, widget, colour, font and image helpers, together
 * with Resource and Def, on the UI thread that UiTest.startUi sets up. Tests that need widgets
 * call open() to create the shared shell field, add controls and then call show() to size, open
 * and activate it; close() disposes it after each test. Workers that need a dialog find it with
 * waitForModal, and the UI thread keeps dispatching while the progress calls wait for them.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.ui.DialogProgress;
import com.evvelio.base.ui.UiKit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Background tasks behind progress dialogs, UI automation, widget helpers, colours, fonts, images
 * and captures (UtilSwt), the icon catalogue (Resource) and the constants (Def). */
public class UtilSwtTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Created once for the class and shared by every test.
	 */
	static Display d;
	Shell shell;

	@BeforeClass
	public static void start() {
		d = UiTest.startUi();
	}

	@After
	public void close() {
		if (shell != null)
			shell.dispose();
	}

	Shell open() {
		shell = new Shell(d);
		shell.setLayout(new GridLayout(1, false));
		return shell;
	}

	void show() {
		shell.setSize(300, 300);
		shell.open();
		shell.forceActive();
		UiKit.pumpUntil(() -> d.getActiveShell() == shell, 3000);
	}

	/**
	 * Polls up to 300 times with no pause and returns null if no modal shell appears in that time.
	 */
	static Shell waitForModal() {
		Shell s = null;
		for (int i = 0; i < 300 && s == null; i++)
			s = UtilSwt.getCurrentModalShell(d);
		return s;
	}

	@Test
	public void backgroundTasksBehindProgressDialogs() {
		// The task's boolean becomes the result of the call.
		assertTrue(UtilSwt.runAsyncProgressive(m -> {
			m.beginTask("task", 2);
			m.worked(2);
			return true;
		}));
		assertFalse(UtilSwt.runAsyncProgressive(m -> false));

		// reports go into the detail list of the DialogProgress
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		// Lines passed to the reporter appear in the progress dialog's List widget, which is read
		// on the UI thread.
		UtilSwt.runAsyncProgressiveReportable((m, reporter) -> {
			reporter.report("step 1");
			Shell dialog = DialogProgress.getInstance().getShell();
			lines.addAll(UtilSys.runOnUiSync(() -> List.of(((org.eclipse.swt.widgets.List) UtilSwt.findControl(d, dialog,
					c -> c instanceof org.eclipse.swt.widgets.List)).getItems())));
			return true;
		});
		assertEquals(List.of("step 1"), lines);

		// the UI keeps serving the worker while it waits
		assertSame(Thread.currentThread(), UtilSwt.uiWaitAnotherThreadAction(() -> UtilSys.runOnUiSync(() -> Thread.currentThread())));
	}

	@Test
	public void cancelReachesACancellableTask() {
		List<Boolean> sawCancel = new ArrayList<>();
		// The flag makes the task cancellable: the worker clicks Cancel and polls for up to 30 s,
		// and the call returns false even though the task returns true.
		assertFalse(UtilSwt.runAsyncProgressive(m -> {
			assertTrue(UtilSwt.findButtonAndClick(d, waitForModal(), "Cancel"));
			for (int i = 0; i < 300 && !m.isCanceled(); i++)
				UiTest.sleep(100);
			sawCancel.add(m.isCanceled());
			return true;
		}, true));
		assertEquals(List.of(true), sawCancel);
	}

	@Test
	public void automationClicksAndTypes() {
		open();
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		List<String> clicks = new ArrayList<>();
		ok.addSelectionListener(UtilSwt.CallBackAdapter.onSelected(e -> clicks.add("ok")));
		Text hex = new Text(shell, SWT.BORDER), dec = new Text(shell, SWT.BORDER);
		// The hex filter turns typed "0x1g" into "0x1", and the decimal filter turns "12a.3" into
		// "12.3".
		hex.addVerifyListener(UtilSwt.textVerifyListenerHex);
		dec.addVerifyListener(UtilSwt.textVerifyListenerDec);
		// Focus selects the whole text, as checked further down.
		Text all = UtilSwt.createTextWithListeners(shell, SWT.BORDER);
		all.setText("abc");
		show();

		assertTrue(UtilSwt.findButtonAndClick(d, shell, "OK"));
		assertFalse(UtilSwt.findButtonAndClick(d, shell, "Nope"));
		Rectangle r = UtilSwt.getControlScreenBounds(shell, d, ok);
		// Clicks the button's centre in screen coordinates; together with the programmatic click
		// above, that makes two selections.
		UtilSwt.simulateMouseClick(d, ok, r.x + r.width / 2, r.y + r.height / 2);
		assertTrue(UiKit.pumpUntil(() -> clicks.size() == 2, 10000));

		for (Text t : new Text[] { hex, dec }) {
			t.setFocus();
			boolean[] typed = { false };
			UtilSwt.simulateKeyString(d, t, t == hex ? "0x1g" : "12a.3", () -> typed[0] = true);
			assertTrue(UiKit.pumpUntil(() -> typed[0], 20000));
		}
		assertEquals("0x1", hex.getText());
		assertEquals("12.3", dec.getText());
		all.setFocus();
		UiKit.pumpUntil(() -> "abc".equals(all.getSelectionText()), 3000);
		assertEquals("abc", all.getSelectionText());

		UtilSwt.setMouseLocation(new Point(40, 50));
		UiKit.pumpUntil(() -> new Point(40, 50).equals(UtilSwt.getMouseLocation()), 3000);
		assertEquals(new Point(40, 50), UtilSwt.getMouseLocation());

		assertNull(UtilSwt.getCurrentModalShell(d));
		Shell modal = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		modal.open();
		assertSame(modal, UtilSwt.getCurrentModalShell(d));
		List<Shell> shells = new ArrayList<>();
		UtilSwt.getCurrentShells(d).forEach(shells::add);
		assertTrue(shells.contains(shell) && shells.contains(modal));
	}

	@Test
	public void treeToolbarAndCompositeHelpers() {
		open();
		Tree tree = new Tree(shell, SWT.NONE);
		TreeItem root = new TreeItem(tree, 0), a = new TreeItem(root, 0), b = new TreeItem(a, 0);
		root.setText("root");
		a.setText("alpha");
		b.setText("beta-x");
		show();
		// The flag selects the item that was found, as the next line checks.
		assertSame(a, UtilSwt.findTreeItem(root, "alpha", true));
		assertSame(a, tree.getSelection()[0]);
		// beta-x sits two levels below root, beyond the non-recursive lookup.
		assertNull(UtilSwt.findTreeItem(root, "beta-x", false));
		// The recursive lookup finds b from the partial name "beta" with the flag false, but not
		// with it true.
		assertSame(b, UtilSwt.findTreeItemRecursive(root, "beta", false));
		assertNull(UtilSwt.findTreeItemRecursive(root, "beta", true));
		// Levels count from root at 0, so b, the grandchild, is at 2.
		assertEquals(2, UtilSwt.getTreeItemLevel(b));
		UtilSwt.expandTreeItem(root, true);
		assertTrue(a.getExpanded());

		GridLayout grid = UtilSwt.createGridLayout(3, 7);
		assertEquals(3, grid.numColumns);
		assertEquals(7, grid.verticalSpacing);
		ToolBar bar = new ToolBar(shell, SWT.NONE);
		List<String> hits = new ArrayList<>();
		ToolItem run = UtilSwt.addItemToToolBar(bar, "Run", Resource.imageLogo16, e -> hits.add("run"));
		UtilSwt.createToolSeparator(bar);
		ToolItem check = UtilSwt.createToolItem(bar, SWT.CHECK, "Check", null, null);
		run.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("run"), hits);
		assertEquals("Run", run.getToolTipText());
		// The separator is a Label control placed in tool item 1.
		assertTrue(bar.getItem(1).getControl() instanceof Label);
		assertEquals("Check", check.getText());

		Composite box = new Composite(shell, SWT.NONE);
		Composite inner = new Composite(box, SWT.NONE);
		Button deep = new Button(inner, SWT.PUSH), keep = new Button(box, SWT.PUSH);
		// Disabling reaches the nested composite and its button as well.
		UtilSwt.setCompEnabled(box, false);
		assertFalse(box.getEnabled() || inner.getEnabled() || deep.getEnabled() || keep.getEnabled());
		// Disposes every child except keep.
		UtilSwt.clearCompositeWithException(box, keep);
		assertEquals(List.of(keep), List.of(box.getChildren()));
		assertTrue(UtilSwt.clearComposite(box));
		assertEquals(0, box.getChildren().length);
		assertFalse(UtilSwt.clearComposite(null));

		Shell child = new Shell(shell);
		// 50% of the parent's width, centred: c.x = p.x + (p.width - c.width) / 2.
		UtilSwt.setDialogBoundProportion(child, 50, 50);
		Rectangle p = shell.getBounds(), c = child.getBounds();
		assertEquals(p.width / 2, c.width);
		assertEquals(p.x + (p.width - c.width) / 2, c.x);
		Shell alone = new Shell(d);
		UtilSwt.setDialogBound(alone, SWT.H_SCROLL);
		// With no parent, H_SCROLL gives the display width minus 100.
		assertEquals(d.getBounds().width - 100, alone.getBounds().width);
		alone.dispose();
		box.setSize(100, 100);
		Composite unsized = new Composite(box, SWT.NONE);
		Control leaf = new Label(unsized, SWT.NONE);
		// The composite that was never sized is skipped, so box, set to 100 × 100, is the nearest
		// sized one.
		assertSame(box, UtilSwt.getNearestInitiatedComposite(leaf));
	}

	@Test
	public void coloursFontsImagesAndCaptures() throws Exception {
		assertEquals(new RGB(10, 20, 30), UtilSwt.getColor("10,20,30").getRGB());
		// Two components instead of three fall back to 240,240,240.
		assertEquals(new RGB(240, 240, 240), UtilSwt.getColor("10,20").getRGB());
		// Each channel is inverted as 255 minus the value: 10,20,30 becomes 245,235,225.
		assertEquals(new RGB(245, 235, 225), UtilSwt.getInvertColor(UtilSwt.getColor(10, 20, 30)).getRGB());
		assertNull(UtilSwt.getInvertColor(null));
		assertEquals("10,20,30", UtilSwt.colorToString(UtilSwt.getColor(10, 20, 30)));
		assertEquals("", UtilSwt.colorToString(null));
		// The flag true gives Courier New, and a null name below gives Times New Roman.
		assertEquals("Courier New", UtilSwt.getFont(10, true).getFontData()[0].getName());
		assertEquals(SWT.BOLD, UtilSwt.getFont(12, "Sans", SWT.BOLD).getFontData()[0].getStyle());
		assertEquals("Times New Roman", UtilSwt.getFont(12, (String) null).getFontData()[0].getName());

		open();
		Label label = new Label(shell, SWT.NONE);
		label.setText("Captured text");
		show();
		Point size = label.computeSize(-1, -1, true);
		// The capture has exactly the label's computed size and leaves the label under its parent.
		Image image = UtilSwt.caputreImage(label);
		assertEquals(new Rectangle(0, 0, size.x, size.y), image.getBounds());
		assertSame(shell, label.getParent());
		String data = UtilSwt.getBase64StringFromImage(image);
		assertTrue(data.startsWith("data:image/png;base64,"));
		// 22 is the length of the "data:image/png;base64," prefix.
		ImageData png = new ImageLoader().load(new ByteArrayInputStream(Base64.getDecoder().decode(data.substring(22))))[0];
		assertEquals(size.x, png.width);
		File file = new File(tmp.getRoot(), "shot.png");
		UtilSwt.saveImage(image, file.getPath(), SWT.IMAGE_PNG);
		assertEquals(size.y, new ImageLoader().load(file.getPath())[0].height);

		ImageData wide = new ImageData(100, 50, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		// 100×50 scaled into 20×20 keeping the ratio gives 20×10; with a width of 0 and height 25,
		// the ratio gives a width of 50.
		assertEquals(new Point(20, 10), dims(UtilSwt.scaleImageKeepRatio(wide, 20, 20)));
		assertEquals(new Point(20, 20), dims(UtilSwt.scaleImage(wide, 20, 20, false)));
		assertEquals(new Point(50, 25), dims(UtilSwt.scaleImage(wide, 0, 25, true)));
		assertTrue(UtilSwt.isPixel(new RGB(3, 0, 0), true) && !UtilSwt.isPixel(new RGB(0, 0, 0), true));
		assertTrue(UtilSwt.isPixel(new RGB(100, 100, 100), false) && !UtilSwt.isPixel(new RGB(230, 230, 230), false));
		assertTrue(UtilSwt.isPointInRectangle(new Point(9, 9), new Rectangle(0, 0, 10, 10)));
		// The right edge is exclusive: x = 10 lies outside a width of 10 that starts at 0.
		assertFalse(UtilSwt.isPointInRectangle(new Point(10, 9), new Rectangle(0, 0, 10, 10)));
		assertTrue(UtilSwt.isRectangleOverlap(new Rectangle(5, 5, 10, 10), new Rectangle(0, 0, 10, 10)));
		assertFalse(UtilSwt.isRectangleOverlap(new Rectangle(20, 20, 5, 5), new Rectangle(0, 0, 10, 10)));
	}

	static Point dims(ImageData data) {
		return new Point(data.width, data.height);
	}

	@Test
	public void iconCatalogueAndConstants() throws Exception {
		Image logo = Resource.getInternalImage(null, "icons/Logo_16");
		assertNotNull(logo);
		assertTrue(Resource.isInternalImage(logo));
		assertNull(Resource.getInternalImage(null, "icons/NoSuchIcon"));

		File png = new File(tmp.getRoot(), "ext.png");
		UtilSwt.saveImage(new Image(d, 7, 5), png.getPath(), SWT.IMAGE_PNG);
		// With the flag true, the path without an extension still loads ext.png.
		Image external = Resource.getExternalImage(new File(tmp.getRoot(), "ext").getPath(), true);
		assertEquals(7, external.getBounds().width);
		assertFalse(Resource.isInternalImage(external));
		assertEquals(5, Resource.getExternalImage(png.getPath(), false).getBounds().height);
		assertNull(Resource.getExternalImage(new File(tmp.getRoot(), "none").getPath(), false));

		assertEquals(new RGB(255, 0, 0), Def.COLOR_RED.getRGB());
		// The image types are keyed in alphabetical order.
		assertEquals(List.of("bmp", "gif", "jpg", "png"), new ArrayList<>(Def.IMAGE_MAP.keySet()));
		assertEquals("commandHelpDesk", Def.COMMAND_ID_HELP_DESK);
	}

	/** The UI wait ends when the worker ends, with no other UI event to wake it. */
	@Test
	public void uiWaitEndsWithTheWorker() {
		Runnable guard = () -> { }; // the only event if the worker's end does not wake the display
		// A 5 s guard together with the 3 s limit below shows that only the worker's end woke the
		// wait.
		d.timerExec(5000, guard);
		long start = System.currentTimeMillis();
		assertEquals("done", UtilSwt.uiWaitAnotherThreadAction(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return "done";
		}));
		// Cancels the guard so that it does not fire during later tests.
		d.timerExec(-1, guard);
		assertTrue(System.currentTimeMillis() - start < 3000);
	}
}
