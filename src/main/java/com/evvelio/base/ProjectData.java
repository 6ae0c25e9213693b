/*
 * Holds one project's build and connection settings, read as JSON from
 * <sdkRoot>/.ide/projectdata/<projectName>.info by fromFile, which locates the file through
 * getFileName. The path getters resolve config files and recipe folders under the active project's
 * SDK root and pick a layout by isRdMode. Rd mode looks under iobBase. Other projects look under
 * meta-<layer>/meta-<plat>, falling back to meta-<productFolder>/meta-<bsp>. Several getters write
 * back to the object as they run: they fill an empty productFolder from iobLayer, and
 * getRecipePlatformsDir caches its folder in iobRecipePlatformsDir, so the order of calls can
 * change later results.
 */
package com.evvelio.base;

import static com.evvelio.base.Tracer.D;
import static com.evvelio.base.UtilFile.dirCreate;
import static com.evvelio.base.UtilFile.dirExist;
import static com.evvelio.base.UtilFile.dirPathJoin;
import static com.evvelio.base.UtilFile.fileExist;
import static com.evvelio.base.UtilFile.fileFindString;
import static com.evvelio.base.UtilFile.fileReadToString;

import com.evvelio.base.BaseGProject.EnumProjectType;
import com.evvelio.base.Util.CString;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.EventDelegate.Event1;

import java.nio.file.Paths;
import java.util.ArrayList;

public class ProjectData {
    public String projectName;	
	public String refBoard;
	
	public String productId;    
	
	public String productFolder;	
	public String opfTargetId;
	public String opfConfigPath;
	public String opfMyMCU;

	@Deprecated
	public String opfLinuxVersion;
	
	/**
	 * Names the machine .conf file in Rd mode; non-Rd lookups use buildFolderMachineName instead.
	 */
	public String machineName;
	
	/**
	 * Machine name used in the build folder.
	 */
	public String buildFolderMachineName;
	
	public EnumProjectType projectType = EnumProjectType.SPF3_5;

	public String iobPlat;
	public String iobLayer;	
	public String iobBase;
	public String iobBsp;
	public String iobRootPath;	
	/**
	 * Path of the recipes-platform folder relative to the SDK root, cached by
	 * getRecipePlatformsDir; while it is empty the folder is looked up again on the next call.
	 */
	public String iobRecipePlatformsDir = "";
	public String iobRootLayerDir = "";
	
	public boolean isSshfs;
	/**
	 * Boxed, so it must be set before any path getter runs: those getters unbox it in an if, and a
	 * null value throws NullPointerException there.
	 */
	public Boolean isRdMode;
	
	public String sshHost;
	public String sshAccount;
	public String sshPassword;
	public String sshPort = "22";
	
	public String sshRemotePath;
	public String sshLocalPath;
	
	public String opfDeployDirImage;	
	public String opfDTSIFolder;
	public String opfPlatformDTSFolder; 	
	public String opfPlatformUBootFolder; 
	public String opfKernelDTSFolder;
	
	public String opfDTBImageName;
	public String opfUbootDeviceTreeImageName;
	
	public boolean parsePackageGroup = false;
	public boolean writeMandatoryRecipes = false;
	public int commitTemplateIndex = 2;

	/**
	 * A new event object is made for each instance as it is constructed; listeners subscribe
	 * through onParsePackageGroup.
	 */
	protected transient Event1<Boolean> eventParsePackageGroup = EventDelegate.create(Boolean.class);
	
	public Event1<Boolean> onParsePackageGroup(){
		return eventParsePackageGroup;
	}
	
	public int numNetNics = 0;
	public String repository = "";
	public String imageName = "";
	
	/**
	 * Rdmode:<br>
	 * (base)/conf
	 * <br>
	 * Non-RdMode:<br>
	 * meta-(layer)/meta-(plat)/conf, falling back to meta-(productFolder)/meta-(bsp)/conf
	 * @return absolute path
	 */
	public String getLocalConfigSampleFile(){
		String ret = "";		
		// The primary conf folder is tried first, e.g. iobLayer "x" and iobPlat "y" give
		// <sdk>/meta-x/meta-y/conf.
		if (isRdMode){
			ret = dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), iobBase, "conf");
		} else{
			ret = dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), 
					"meta-" + iobLayer, "meta-" + iobPlat, "conf");
		}
		// When that folder is missing, the fallback path is returned without checking that it
		// exists; in non-Rd mode with an empty productFolder and iobBsp "z", it becomes
		// <sdk>/meta-x/meta-z/conf/local.conf.sample.
		if (!dirExist(ret)) {
			String sdkRoot = Plugin.getActiveGProject().getSdkRoot();
			if (!isRdMode) {
				String prodFolder = productFolder;
				// An empty productFolder is replaced by iobLayer, and the field itself is updated,
				// so later calls see the filled value.
				if (CString.IsNullOrEmpty(prodFolder)) {
					prodFolder = iobLayer;
					productFolder = iobLayer;
				}
				String platDir = dirPathJoin(sdkRoot, "meta-" + prodFolder);
				return dirPathJoin(platDir, "meta-" + iobBsp, "conf", "local.conf.sample");
			}
			// Rd mode falls back to the same (base)/conf location it already tried, so it yields
			// the same path as the normal return below.
			String searchPath = dirPathJoin(sdkRoot, iobBase);
			return dirPathJoin(searchPath, "conf", "local.conf.sample");
		}
		return dirPathJoin(ret, "local.conf.sample");
	}	
	
	/**
	 * Rdmode:<br>
	 * (base)/conf/machine/(machineName).conf<br>
	 * Non-RdMode:<br>
	 * meta-(layer)/meta-(plat)/conf/machine, falling back to meta-(productFolder)/meta-(bsp)/conf/machine,
	 * with (buildFolderMachineName).conf<br>
	 * @return absolute path
	 */
	public String getMachineConfigFile(){
		String ret = "";
		if (isRdMode){
			ret = dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), iobBase, "conf", "machine");
		} else{
			ret = dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), 
					"meta-" + iobLayer, "meta-" + iobPlat, "conf", "machine");					
		}		
		// Even in the fallback, the file name depends on the mode: Rd mode uses machineName and
		// non-Rd uses buildFolderMachineName, e.g. buildFolderMachineName "m" gives
		// .../conf/machine/m.conf.
		if (!dirExist(ret)) {
			String sdkRoot = Plugin.getActiveGProject().getSdkRoot();
			if (!isRdMode) {
				String prodFolder = productFolder;
				if (CString.IsNullOrEmpty(prodFolder)) {
					prodFolder = iobLayer;
					productFolder = iobLayer;
				}
				String platDir = dirPathJoin(sdkRoot, "meta-" + prodFolder);
				return dirPathJoin(platDir, "meta-" + iobBsp, "conf", "machine", buildFolderMachineName + ".conf");
			}
			String searchPath = dirPathJoin(sdkRoot, iobBase);
			return dirPathJoin(searchPath, "conf", "machine", machineName + ".conf");
		}
		if (isRdMode) {
			ret = dirPathJoin(ret, machineName + ".conf");
		} else {
			ret = dirPathJoin(ret, buildFolderMachineName + ".conf");
		}
		return ret;
	}	
	
	/**
	 * Rdmode:<br>
	 * first sub folder of (base) ending with recipes-platform<br>
	 * Non-RdMode:<br>
	 * meta-(productFolder)/meta-(bsp)/recipes-platform<br>
	 * The found path is stored relative to the SDK root in iobRecipePlatformsDir.<br>
	 * @return absolute path
	 */
	public String getRecipePlatformsDir(){
		final String RECIPESPLATFORM = "recipes-platform";
		// A cached relative path is reused only while it is non-empty and the folder still exists;
		// otherwise the folder is searched for again and the field is overwritten.
		String ret = dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), iobRecipePlatformsDir);
		if (CString.IsNullOrEmpty(iobRecipePlatformsDir) || !dirExist(ret)) {
			String sdkRoot = Plugin.getActiveGProject().getSdkRoot();
			if (isRdMode) {
				String searchPath = dirPathJoin(sdkRoot, iobBase);
				// Default kept when no listed entry matches the suffix.
				iobRecipePlatformsDir = dirPathJoin(searchPath, RECIPESPLATFORM);
				final ArrayList<String> pathList = UtilFile.dirListDirectory(searchPath);
				// Takes the first entry whose name ends with recipes-platform, in the order
				// dirListDirectory returns them, and stores it with the SDK root text removed.
				for (String f : pathList) {
					if (f.endsWith(RECIPESPLATFORM)) {
						iobRecipePlatformsDir = dirPathJoin(searchPath, f).replace(sdkRoot, "");
						break;
					}
				}
			} else {
				String prodFolder = productFolder;
				if (CString.IsNullOrEmpty(prodFolder)) {
					prodFolder = iobLayer;
					productFolder = iobLayer;
				}
				String platDir = dirPathJoin(sdkRoot, "meta-" + prodFolder);
				// String.replace removes every occurrence of the SDK root text, leaving a path
				// relative to it for the cache.
				iobRecipePlatformsDir = dirPathJoin(platDir, "meta-" + iobBsp, RECIPESPLATFORM).replace(sdkRoot, "");
			}		
		}
		// The SDK root is read again here, so the cached relative path is resolved against the
		// project that is active at call time.
		return dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), iobRecipePlatformsDir);
	}


	/**
	 * Finds recipes-phosphor the same way getRecipePlatformsDir finds recipes-platform, but caches
	 * nothing and does not check that the non-Rd path exists; if Rd mode finds no match, ret stays
	 * empty and the result is built from the SDK root alone.
	 */
	public String getPlatformPhosphorDir(){
		final String RECIPESPHOSPHOR = "recipes-phosphor";
		String ret = "";

		if (isRdMode) {
			final ArrayList<String> pathList = UtilFile.dirListDirectory(UtilFile.dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), iobBase));
			for (String f : pathList) {
				if (f.endsWith(RECIPESPHOSPHOR)) {
					ret = UtilFile.dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), iobBase, f).replace(Plugin.getActiveGProject().getSdkRoot(), "");
					break;
				}
			}
		} else {
			String prodFolder = productFolder;
			if (CString.IsNullOrEmpty(prodFolder)) {
				prodFolder = iobLayer;
				productFolder = iobLayer;
			}
			ret = UtilFile.dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), "meta-" + prodFolder, "meta-" + iobBsp, RECIPESPHOSPHOR).
					replace(Plugin.getActiveGProject().getSdkRoot(), "");
		}


		return UtilFile.dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), ret);
	}
	
	/**
	 * To get the BMC version from the OpenBMC project.<br>
	 * Base on path recipes-core/os-release/os-release.bbappend<br>
	 * ex. OPF_VERSION = "70.10.00"<br>
	 * Return value: 70.10.00<br>
	 * @return BMC version
	 */
	public String getBmcVersion(){
		String ret = null;
		String version_pattern = "OPF_VERSION = ";
		// The vendor folder is the parent of iobBase, e.g. iobBase "meta-a/meta-b" gives "meta-a"
		// and the newer file <sdk>/meta-a/recipes-core/os-release/os-release.bbappend.
		String vendor_path = Paths.get(iobBase).getParent().toString();
		String version_path_rel_new = "recipes-core/os-release/os-release.bbappend";
		String version_path_rel_old = "meta-evvelio/meta-common/meta-obmc/recipes-core/os-release/os-release.bbappend";
		String version_path_abs_new = dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), vendor_path, version_path_rel_new);
		String version_path_abs_old = dirPathJoin(Plugin.getActiveGProject().getSdkRoot(), version_path_rel_old);
		
		String version_path_abs = null;
		// The vendor-relative file takes priority; the fixed older location is used only when the
		// newer file is absent.
		if (fileExist(version_path_abs_new))
			version_path_abs = version_path_abs_new;
		else if (fileExist(version_path_abs_old))
			version_path_abs = version_path_abs_old;
		
		// Stays null when neither file exists; that case is logged and null is returned.
		if (!CString.IsNullOrEmpty(version_path_abs)) {
			ret = fileFindString(version_path_abs, version_pattern);
			if (!CString.IsNullOrEmpty(ret)) {
				ret = ret.replace(version_pattern, "");
				// After the prefix is removed, the regex drops a single double quote at the very
				// start and another at the very end; a null or empty search result is returned
				// unchanged.
				ret = ret.replaceAll("^\"|\"$", "");
			}
		} else {
			D("[Get Version Failed] Unable to find version file: " + version_path_abs);
		}
		
		return ret;
	}
	
	/**
	 * Builds <sdkRoot>/.ide/projectdata/<projectName>.info. Returns null for an empty SDK root or
	 * a missing folder, including the call that just created it, so a name is returned only when
	 * the folder already existed.
	 */
	public static String getFileName(String sdkRootDir, String projectName, boolean isCreateFolder) {
		if (CString.IsNullOrEmpty(sdkRootDir)) {
			return null;
		}
		String projectDataDir = dirPathJoin(sdkRootDir, ".ide", "projectdata");
		
		if (!dirExist(projectDataDir)) {
			if (isCreateFolder) {
				dirCreate(projectDataDir);
			}
			return null;
		}
		
		return dirPathJoin(projectDataDir, projectName + ".info");
	}
	
	/**
	 * Returns the project data for the input SDKRoot directory.<br>
	 * Creates the project data folder if it does not exist and isCreateFolder is set. <br>
	 * **Auto update isSshfs config information.
	 * @param sdkRootDir
	 * @return
	 */
	public static ProjectData fromFile(String sdkRootDir, String projectName, boolean isCreateFolder) {
		String targetFileName = getFileName(sdkRootDir, projectName, isCreateFolder);
		ProjectData ret = fromFile(targetFileName);	
		
		// Clears isSshfs when the SDK root path contains no /sshfs/ segment; only the returned
		// object changes, and the file is not rewritten here.
		if (ret != null && ret.isSshfs && !sdkRootDir.contains("/sshfs/")) {
			ret.isSshfs = false;
		}
		return ret;
	}
	
	/**
	 * @returns the project data for the filename. can be null if file does
	 *          not exist
	 */
	public static ProjectData fromFile(String filename) {
		// A missing file yields null; a file that fails to parse also yields null after its stack
		// trace is printed.
		if (!fileExist(filename)) {
			return null;
		}
		
		try {			
			return (ProjectData) JSON.deserialize(fileReadToString(filename), ProjectData.class);
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}
	}
}
