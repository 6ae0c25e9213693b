/*
 * Drives the SWT browser widgets on a live shell: a BrowserEx showing inline HTML, the help pane
 * that shows plain text, and the PDF viewer composite loading a two-page PDF built in memory.
 * open() gives each test a fresh 600x500 shell and close() disposes it, so every widget a test
 * creates goes with it. Pages load asynchronously, so each test pumps the event loop with
 * UiKit.pumpUntil until a completion flag, load flag or page count turns up, and only then
 * asserts. One PDF test writes the generated file to a temporary path; the other places it at a
 * fixed system path if none is there, runs the viewer's main() and removes only what it created.
 */
package com.evvelio.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** Browser help (WebKitGTK) and the pdf.js viewer served by python3 -m http.server. */
public class BrowserTest {
	/**
	 * Recreated in open() before every test and disposed in close(), so widgets never survive into
	 * the next test.
	 */
	Shell shell;

	@ClassRule
	public static final ExternalResource uiKit = UiKit.classRule();

	@Before
	public void open() {
		// Resets the shared UiKit state before this test's shell exists, so dialog handlers or
		// recorded results from an earlier test do not leak in.
		UiKit.reset();
		shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(600, 500);
	}

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void browserSelectionMenuAndSearch() {
		BrowserEx browser = new BrowserEx(shell, SWT.NONE);
		shell.open();
		browser.setText("<html><body><p id='p'>Hello world</p><p>second needle here</p></body></html>");
		// setText loads asynchronously; Boolean.TRUE.equals treats a still-null completed value as
		// not finished, and the wait gives up after 10 seconds.
		assertTrue(UiKit.pumpUntil(() -> Boolean.TRUE.equals(browser.completed.get()), 10000));
		// Selects only the first paragraph's children, so the selection is "Hello world" and not
		// text from the second paragraph.
		browser.execute("window.getSelection().selectAllChildren(document.getElementById('p'))");
		assertEquals("Hello world", browser.getSelectedText());

		Menu menu = new Menu(browser);
		browser.fillMenu(menu);
		// With a selection present the menu holds Copy after Refresh; menuOfABrowserWithoutAPage
		// shows that Refresh alone appears when no page is loaded.
		assertEquals("[Refresh, Copy]", Arrays.toString(Arrays.stream(menu.getItems()).map(MenuItem::getText).toArray()));

		browser.doSearch();
		// doSearch stores its SearchShell in the browser's data under this key, which is how the
		// test reaches the search field.
		SearchShell search = (SearchShell) browser.getData("shellSearch$SearchShell");
		search.txtSearch.setText("needle");
		UiKit.select(UiKit.button(search, "Search"));
		// Gives the search 300 ms of event pumping to select the match before the selection is
		// read.
		UiKit.pump(300);
		assertEquals("needle", browser.getSelectedText());
		search.dispose();
	}

	@Test
	public void helpPaneShowsTheText() {
		TemplateEditorBrowserHelp help = new TemplateEditorBrowserHelp(shell, SWT.NONE);
		shell.open();
		help.setText("first line\nsecond  line", false);
		assertTrue(UiKit.pumpUntil(() -> Boolean.TRUE.equals(help.browser.completed.get()), 10000));
		// The double space can come back from innerText as a non-breaking space, so those are
		// mapped to plain spaces before comparing; the newline must be preserved.
		assertEquals("first line\nsecond  line",
				((String) help.browser.evaluate("return document.body.innerText;")).replace('\u00a0', ' '));
		help.dispose();
		assertTrue(help.isDisposed());
	}

	/** A two-page PDF with an outline entry per page. */
	static byte[] pdf() {
		// Draws "Hello" at 50,150 in 24 pt font F1; both pages point at this one content stream.
		String text = "BT /F1 24 Tf 50 150 Td (Hello) Tj ET";
		// Object numbers are the array index plus one: 1 catalog, 2 page tree, 3 and 4 pages, 5
		// content, 6 font, 7 outline root, 8 and 9 outline entries "One" and "Two" pointing at
		// pages 3 and 4.
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R /Outlines 7 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Contents 5 0 R /Resources << /Font << /F1 6 0 R >> >> >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 300] /Contents 5 0 R /Resources << /Font << /F1 6 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Type /Outlines /First 8 0 R /Last 9 0 R /Count 2 >>",
				"<< /Title (One) /Parent 7 0 R /Next 9 0 R /Dest [3 0 R /Fit] >>",
				"<< /Title (Two) /Parent 7 0 R /Prev 8 0 R /Dest [4 0 R /Fit] >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objs.length; i++) {
			// Records where each object begins; this equals its byte offset because ISO-8859-1
			// writes one byte per char. The first object starts at offset 9, the length of
			// "%PDF-1.4\n".
			offsets.add(sb.length());
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		// The subsection counts objs.length + 1 = 10 entries because entry 0 is the free-list head
		// written right after.
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		// startxref must point at the table's offset, which is why xref was taken before the table
		// was appended.
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void pdfViewerMainShowsItsPdf() throws Exception {
		Path spec = Paths.get("/usr/share/doc/shared-mime-info/shared-mime-info-spec.pdf");
		// made is true only when the file was absent, so the finally block deletes only a file
		// this test wrote.
		boolean made = !Files.exists(spec);
		if (made) {
			Files.createDirectories(spec.getParent());
			Files.write(spec, pdf());
		}
		// One-element array so the dialog handler lambda can hand the page count back out.
		int[] pages = { 0 };
		// Runs when main() opens its DialogStatusLine: waits up to 30 seconds for pages, records
		// the count and closes the dialog so main() returns.
		UiKit.onDialog(DialogStatusLine.class, dlg -> {
			PDFViewerComposite viewer = UiKit.find(dlg.getShell(), PDFViewerComposite.class);
			UiKit.pumpUntil(() -> viewer.getPageCount() > 0, 30000);
			pages[0] = viewer.getPageCount();
			dlg.close();
		});
		try {
			PDFViewerComposite.main(new String[0]);
		} finally {
			if (made)
				Files.delete(spec);
		}
		// If the viewer never loaded, the count stays 0 and this fails.
		assertTrue(pages[0] > 0);
	}

	@Test
	public void pdfViewerPagesAndOutline() throws Exception {
		File file = File.createTempFile("viewer", ".pdf");
		file.deleteOnExit();
		Files.write(file.toPath(), pdf());
		PDFViewerComposite viewer = new PDFViewerComposite(shell, SWT.NONE);
		shell.open();
		viewer.openFile(file.getPath());
		// loadReady is polled for up to 30 seconds before any page or outline query.
		assertTrue(UiKit.pumpUntil(() -> viewer.loadReady.get(), 30000));
		assertEquals(2, viewer.getPageCount());
		assertTrue(viewer.isOutlineAvailable());
		assertEquals(2, viewer.getOutlineCount());
		assertEquals("Two", viewer.getOutlineTitle(1));
		viewer.gotoOutline(1);
		// Outline index 1 is "Two", which targets the second page, so the view must scroll down
		// past 300.
		assertTrue(UiKit.pumpUntil(() -> ((Double) viewer.browser.evaluate("return window.scrollY;")) > 300, 5000));
		// Scrolling back near the top shows gotoPage numbers pages from 1, while outline indexes
		// start at 0.
		viewer.gotoPage(1);
		assertTrue(UiKit.pumpUntil(() -> ((Double) viewer.browser.evaluate("return window.scrollY;")) < 100, 5000));
	}

	@Test
	public void menuOfABrowserWithoutAPage() {
		BrowserEx browser = new BrowserEx(shell, SWT.NONE);
		shell.open();
		Menu menu = new Menu(browser);
		browser.fillMenu(menu);
		// With no page loaded there is nothing to copy, so only Refresh is offered.
		assertEquals("[Refresh]", Arrays.toString(Arrays.stream(menu.getItems()).map(MenuItem::getText).toArray()));
	}
}
