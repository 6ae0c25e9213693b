/*
 * Tests start-up resources: localised message fields, the icon catalogue, an asynchronous external
 * process, project data read from a temporary SDK tree for the active project, and the v1 JSON
 * document with its source map. A class-level setup runs once before any test so that the display
 * and colour definitions exist. The project test sets the global active project and resets it to
 * null in finally, so later tests do not see it.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.preference.account.message.AccMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Localised messages, icon catalogue, async outside program, project data of the active project; the JSON
 * source map behind v1 document edits. */
public class StartResourcesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void display() {
		Plugin.getDisplay(); // the test thread owns the Display and loads Def (its colours), as Plugin.start does
		assertNotNull(Def.COLOR_LIST_BACKGROUND);
	}

	@Test
	public void messagesFillEveryFieldFromTheBundles() throws Exception {
		// Both bundles are loaded in English; every public String field must then hold a real
		// message, not the missing-message text NLS leaves.
		Message.initMessage("en", true);
		AccMessage.initMessage("en", true);
		assertEquals("Save", Message.Common_Save);
		for (Class<?> c : new Class<?>[] { Message.class, AccMessage.class })
			for (Field f : c.getFields())
				if (f.getType() == String.class)
					assertFalse(f.getName(), ((String) f.get(null)).startsWith("NLS missing message"));
	}

	@Test
	public void iconCatalogueLoadsShippedIcons() {
		assertNotNull(Resource.imageLogo16);
		assertNotNull(Resource.imageAdd16);
		assertTrue(Resource.isInternalImage(Resource.imageIconWarning));
		// The tree icon is chosen by the given name: "CPU Temp" gets an icon of its own, while
		// "Power" gets imagePackEmpty16.
		assertNotSame(Resource.imagePackEmpty16, Resource.getTreeIcon("CPU Temp"));
		assertSame(Resource.imagePackEmpty16, Resource.getTreeIcon("Power"));
	}

	@Test
	public void asyncProcessGivesPidExitCodeAndOutput() throws Exception {
		// The future yields the exit code 3, and the collected output ends with the OS line feed.
		SsExec exec = new SsExec(new String[] { "bash", "-c", "echo hi; exit 3" }, false);
		Future<Integer> future = exec.asyncExec();
		// The future also carries the process id, which is available right after the start.
		assertTrue(((SsExec.IProcessFuture<Integer>) future).getPid() > 0);
		assertEquals(3, (int) future.get(10, TimeUnit.SECONDS));
		assertEquals("hi" + Def.OS_LINEFEED, exec.getOutput());
	}

	@Test
	public void projectDataOfTheActiveProject() throws Exception {
		File sdk = tmp.getRoot();
		// Builds a minimal SDK layout: the project info JSON under .ide/projectdata and an
		// os-release append holding the OPF_VERSION line that the project data is expected to
		// read.
		new File(sdk, ".ide/projectdata").mkdirs();
		Files.writeString(new File(sdk, ".ide/projectdata/p.info").toPath(),
				"{\"iobBase\":\"meta-v/meta-b\",\"isRdMode\":true,\"machineName\":\"m\",\"opfMyMCU\":\"AST2605\"}");
		File release = new File(sdk, "meta-v/recipes-core/os-release/os-release.bbappend");
		release.getParentFile().mkdirs();
		Files.writeString(release.toPath(), "X = 1\nOPF_VERSION = \"70.10.00\"\n");
		Plugin.setActiveGProject(new BaseGProject(sdk.getPath(), "p"));
		try {
			BaseGProject project = Plugin.getActiveGProject();
			ProjectData data = project.getProjectData();
			assertEquals("70.10.00", data.getBmcVersion());
			// The path is put together from the SDK root, iobBase and machineName:
			// root/meta-v/meta-b/conf/machine/m.conf.
			assertEquals(sdk + "/meta-v/meta-b/conf/machine/m.conf", data.getMachineConfigFile());
			assertEquals(sdk + "/meta-v/meta-b", project.getPlatformPath());
			assertEquals("AST2605", project.getMyMCU());
			assertEquals(BaseGProject.EnumProjectType.SPF3_5, data.projectType);
		} finally {
			Plugin.setActiveGProject(null);
		}
	}

	@Test
	public void jsonEditKeepsTheTextAroundIt() {
		// The key b/c is written b~1c in a JSON pointer, and /1 picks the array's second element,
		// the string with an escaped quote.
		String text = "{\n  \"a\": 1,\n  \"b/c\": [ 2, \"x\\\"y\" ]\n}";
		com.evvelio.base.json.v1.SsJsonDocument doc = new com.evvelio.base.json.v1.SsJsonDocument("a.json", text);
		doc.updateProperty("/a", 5);
		// Only the edited value changes; the rest matches the input once whitespace is removed.
		assertEquals("{\"a\":5,\"b/c\":[2,\"x\\\"y\"]}", doc.getUpdateText().replaceAll("\\s", ""));
		JsonSourceMapJava map = new JsonSourceMapJava();
		map.parseJsonString(text);
		JsonSourceMap.SourcePos pos = map.getSourceMapByPath("/b~1c/1");
		// pos is the character index of the value's opening quote, and the line counts from 0: the
		// value sits on the third line of the text.
		assertEquals(text.indexOf("\"x"), pos.value.pos);
		assertEquals(2, pos.value.line);
		// valueEnd points just past the closing quote, at the space before ].
		assertEquals(text.indexOf(" ]"), pos.valueEnd.pos);
	}
}
