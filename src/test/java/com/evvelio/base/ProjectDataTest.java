package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Project data paths beyond StartResourcesTest's RD-mode case, the feedback record, versions. */
public class ProjectDataTest {
	/** A temporary folder to be the SDK root of the active project; the test thread owns the Display, and no
	 * project is active after the test. */
	public static class ProjectFolder extends TemporaryFolder {
		@Override
		protected void before() throws Throwable {
			Plugin.getDisplay();
			super.before();
		}

		@Override
		protected void after() {
			Plugin.setActiveGProject(null);
			super.after();
		}

		/** The SDK root (the folder) with project data p.info and these sub folders, made the active project. */
		public String project(String json, String... dirs) throws Exception {
			String sdk = getRoot().getPath();
			new File(sdk, ".ide/projectdata").mkdirs();
			Files.writeString(new File(sdk, ".ide/projectdata/p.info").toPath(), json);
			for (String d : dirs)
				new File(sdk, d).mkdirs();
			Plugin.setActiveGProject(new BaseGProject(sdk, "p"));
			return sdk;
		}
	}

	@Rule
	public ProjectFolder tmp = new ProjectFolder();

	/** Non-RD mode: meta-(layer)/meta-(plat)/conf when it exists, else meta-(layer)/meta-(bsp); the old version file. */
	@Test
	public void layerPathsAndOldVersionFile() throws Exception {
		String sdk = tmp.project("{\"iobLayer\":\"lay\",\"iobPlat\":\"plt\",\"iobBsp\":\"bsp\",\"isRdMode\":false,"
				+ "\"buildFolderMachineName\":\"bm\",\"iobBase\":\"meta-v/meta-b\",\"isSshfs\":true}", "meta-lay/meta-plt/conf");
		File release = new File(sdk, "meta-evvelio/meta-common/meta-obmc/recipes-core/os-release/os-release.bbappend");
		release.getParentFile().mkdirs();
		Files.writeString(release.toPath(), "OPF_VERSION = \"1.2.3\"\n");
		ProjectData data = Plugin.getActiveGProject().getProjectData();
		assertFalse(data.isSshfs); // only an SDK under /sshfs/ is on sshfs
		assertEquals(sdk + "/meta-lay/meta-plt/conf/local.conf.sample", data.getLocalConfigSampleFile());
		assertEquals(sdk + "/meta-lay/meta-bsp/conf/machine/bm.conf", data.getMachineConfigFile());
		assertEquals(sdk + "/meta-lay/meta-bsp/recipes-platform", data.getRecipePlatformsDir());
		assertEquals(sdk + "/meta-lay/meta-bsp/recipes-phosphor", data.getPlatformPhosphorDir());
		assertEquals("1.2.3", data.getBmcVersion());
	}

	/** RD mode: the recipe folders are the first sub folders of (base) with the matching ending. */
	@Test
	public void rdModeFindsRecipeFolders() throws Exception {
		String sdk = tmp.project("{\"iobBase\":\"meta-v/base\",\"isRdMode\":true,\"machineName\":\"m\"}",
				"meta-v/base/my-recipes-platform", "meta-v/base/my-recipes-phosphor");
		ProjectData data = Plugin.getActiveGProject().getProjectData();
		assertEquals(sdk + "/meta-v/base/my-recipes-platform", data.getRecipePlatformsDir());
		assertEquals(sdk + "/meta-v/base/my-recipes-phosphor", data.getPlatformPhosphorDir());
		assertEquals(sdk + "/meta-v/base/conf/local.conf.sample", data.getLocalConfigSampleFile());
		assertNull(data.getBmcVersion());
	}

	@Test
	public void missingDataFileCreatesTheFolder() {
		assertNull(ProjectData.fromFile(tmp.getRoot().getPath(), "p", true));
		assertTrue(new File(tmp.getRoot(), ".ide/projectdata").isDirectory());
	}

	@Test
	public void feedBackRecordsTimeScreenShotAndLog() {
		FeedBack feedBack = new FeedBack();
		assertTrue(feedBack.getDateTime(), feedBack.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d at \\d\\d:\\d\\d:\\d\\d .+"));
		assertTrue(new File(feedBack.getPhotoPath()).length() > 0);
		assertEquals(Tracer.getLogFileName(), feedBack.getLogPath());
	}

	@Test
	public void versionsCompareAcrossDigitCounts() {
		assertEquals("1.2.3", new Version("1.2.3").toString());
		assertEquals("2.0", new Version("2").toString());
		assertEquals("1.0.0", new Version("1", 3, false).toString());
		assertTrue(new Version("1.2.3").compare(new Version("1.10")) < 0);
		assertEquals(0, new Version("1.2.0.0").compare(new Version("1.2")));
		assertTrue(new Version("1.2", 2, true).compare(new Version("1.2.1")) < 0);
		assertTrue(new Version("1.2.1").compare(new Version("1.2", 2, true)) > 0);
		assertTrue(new Version(null).isAllZero());
		assertFalse(new Version("0.0.1").isAllZero());
	}
}
