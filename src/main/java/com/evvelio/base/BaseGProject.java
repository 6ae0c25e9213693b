package com.evvelio.base;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * A firmware project of the IDE: its SDK root folder and its project data
 * (&lt;sdkRoot&gt;/.ide/projectdata/&lt;name&gt;.info). The host IDE creates or subclasses it
 * and makes it the active one with Plugin.setActiveGProject.
 */
public class BaseGProject {

	public enum EnumProjectType {
		SPF3_5
	}

	/** Settings kept for this session only (never saved). */
	public IPreferenceStore MemStore = new PreferenceStore();

	protected String sdkRoot;
	protected String projectName;
	protected ProjectData projectData;

	public BaseGProject(String sdkRoot, String projectName) {
		this.sdkRoot = sdkRoot;
		this.projectName = projectName;
	}

	public String getSdkRoot() {
		return sdkRoot;
	}

	/**
	 * @return the project data, read from the SDK on first use; null if the SDK has none
	 */
	public ProjectData getProjectData() {
		if (projectData == null) {
			projectData = ProjectData.fromFile(sdkRoot, projectName, false);
		}
		return projectData;
	}

	/**
	 * @return the platform folder: (base) in RD mode, else meta-(layer)/meta-(plat); the SDK root without project data
	 */
	public String getPlatformPath() {
		ProjectData data = getProjectData();
		if (data == null) {
			return sdkRoot;
		}
		return Boolean.TRUE.equals(data.isRdMode) ? UtilFile.dirPathJoin(sdkRoot, data.iobBase)
				: UtilFile.dirPathJoin(sdkRoot, "meta-" + data.iobLayer, "meta-" + data.iobPlat);
	}

	public String getMyMCU() {
		ProjectData data = getProjectData();
		return data == null ? null : data.opfMyMCU;
	}
}
