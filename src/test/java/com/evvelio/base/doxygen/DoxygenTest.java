/*
 * Runs the external doxygen program over a one-file C source folder, once blocking with XML output
 * and once asynchronously with HTML output, and checks the exit code and the files produced. A
 * second test cancels a run at once and checks that polling the return code then gives null.
 */
package com.evvelio.base.doxygen;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DoxygenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Documentation of C sources as XML (blocking) and HTML (async) through the doxygen program. */
	@Test
	public void xmlAndHtmlOutput() throws Exception {
		File src = tmp.newFolder("src");
		Files.write(new File(src, "fan.c").toPath(), "/** Sets the fan speed. */\nint fan_set(int rpm) { return rpm; }\n".getBytes());

		Doxygen doxygen = new Doxygen();
		doxygen.setInput(src.getPath());
		doxygen.setOptimizeLanguage(Doxygen.Language.C);
		doxygen.setOption(Doxygen.RECURSIVE, Doxygen.YES);
		File xml = new File(tmp.getRoot(), "xml");
		doxygen.setOutputDirectory(xml.getPath());
		// start blocks until the run ends, so the non-blocking poll right after it already sees
		// exit code 0.
		doxygen.start();
		assertEquals(Integer.valueOf(0), doxygen.getReturnCodeNonBlocking());
		// The function's name in index.xml shows the C source was parsed.
		assertTrue(new String(Files.readAllBytes(new File(xml, "index.xml").toPath())).contains("fan_set"));

		Doxygen html = new Doxygen();
		html.addInput(src.getPath());
		html.setOutputType(Doxygen.OutputType.HTML);
		File out = new File(tmp.getRoot(), "html");
		html.setOutputDirectory(out.getPath());
		Future<Integer> done = html.startAsync();
		// Waits at most two minutes for the asynchronous run's exit code.
		assertEquals(Integer.valueOf(0), done.get(2, TimeUnit.MINUTES));
		assertTrue(new File(out, "index.html").isFile());
	}

	/** A cancelled run has no return code; polling for it does not throw. */
	@Test
	public void cancelledRunHasNoReturnCode() throws Exception {
		Doxygen doxygen = new Doxygen();
		doxygen.setInput(tmp.newFolder("none").getPath());
		doxygen.setOutputDirectory(tmp.getRoot().getPath());
		// Cancelled straight away, so the run never yields a code and the poll below returns null
		// instead of throwing.
		assertTrue(doxygen.startAsync().cancel(true));
		assertNull(doxygen.getReturnCodeNonBlocking());
	}
}
