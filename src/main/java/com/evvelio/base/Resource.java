/*
 * Resolves named image files into SWT Image objects and exposes a fixed set of them as static
 * constants that are built when the class loads. Most lookups run from getIconImage into
 * getInternalImageHelper. That helper tries a base path with .gif, .png and .jpg suffixes and then
 * the bare path, through a caller-supplied loader delegate. It records every image it finds in the
 * shared internalImage dictionary and reports each miss. isInternalImage answers whether an image
 * came through that helper, while getExternalImage reads files from the file system without
 * recording them. getTreeIcon picks one of the preloaded icons by matching words in an item name
 * against the autoIcon table.
 */
package com.evvelio.base;

import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.wb.swt.ResourceManager;

/**
 * The Class Resource.
 */
public final class Resource
{

	/**
	 * Gets the internal image.
	 *
	 * @param pluginId the plugin id
	 * @param imagePath name of resource file (i.e. /icon/test_24.gif)
	 * @return the internal image
	 */
	public static Image getInternalImage(String pluginId, String imagePath)
	{
		// Loads through ResourceManager.getImage with Resource.class as the anchor class for the
		// lookup; the plugin id is handed to the helper unchanged.
		return getInternalImageHelper(pluginId, imagePath, (cls, str) -> {
			return ResourceManager.getImage(cls, str);
		});
	}
	
	
	/**
	 * Gets the internal image helper.
	 *
	 * @param pluginId the plugin id
	 * @param imagePath the image path
	 * @param getImageDelegate the get image delegate
	 * @return the internal image helper
	 */
	public static Image getInternalImageHelper(String pluginId, String imagePath, Delegates.Func2<Class<?>, String, Image> getImageDelegate)
	{
		if (pluginId == null)
		{
			// default to the Side plugin
			pluginId = Def.PLUGIN_ID_SIDE;
		}
		
		Image result;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Tries the suffixes in a fixed order and stops at the first hit. For "icons/Save_16" the
		// delegate sees "icons/Save_16.gif", then "icons/Save_16.png", then "icons/Save_16.jpg",
		// and finally the path as given. A .gif therefore shadows a .png with the same base name.
		if ((result = getImageDelegate.Invoke(Resource.class, imagePath + '.' + "gif")) == null)
		{
			result = getImageDelegate.Invoke(Resource.class, imagePath + '.' + "png");
		}
		
		if (result == null)
		{
			// try JPG image
			result = getImageDelegate.Invoke(Resource.class, imagePath + ".jpg");
		}
		
		if (result == null)
		{
			// Last attempt, for paths that already carry an extension or are keys rather than file
			// names, such as the shared-image keys passed in by getSharedImage. They reach this
			// step only after the three suffixed tries return null.
			result = getImageDelegate.Invoke(Resource.class, imagePath);
		}
		
		
		if (result == null)
		{
			// A miss is reported but not thrown. The method goes on to return null, and a static
			// constant built from that call stays null for the life of the class.
			Debug.showDebugInfo("Image " + Util.quote(imagePath) + " not found!", true);
		}
		
		// Only images that were actually found are recorded, so a null result never enters the
		// dictionary.
		if (result != null)
		{
			// Keep record for this image
			if (internalImage == null)
			{
				// Covers the case where the dictionary is still null. Its declaration comes before
				// every icon constant, so static initialization has already set it when the
				// constants call here. If the constants were moved above that declaration, its
				// initializer would run afterwards, replace the dictionary and drop the records
				// made so far.
				internalImage = new Dictionary<>();
			}
			// The image is both key and value, so the dictionary serves as a membership record of
			// the images this helper has returned; isInternalImage queries it by key.
			internalImage.set(result, result);
		}
		// Null when all four lookups fail.
		return result;
	}
	
	/**
	 * Gets the shared image.
	 *
	 * @param imagePath the image path
	 * @return the shared image
	 */
	private static Image getSharedImage(String imagePath)
	{
		// Same suffix-then-bare lookup as getInternalImage, but through
		// ResourceManager.getSharedImage with false as its third argument. The key reaches the
		// delegate with .gif, .png and .jpg appended before it is tried unchanged.
		return getInternalImageHelper(null, imagePath, (cls, str) -> {
			return ResourceManager.getSharedImage(cls, str, false);
		});
	}
	
	/**
	 * Record of images returned by getInternalImageHelper. It is package-private and not final, so
	 * code in this package can replace it, and both the helper and isInternalImage check it for
	 * null.
	 */
	static Dictionary<Image, Image> internalImage = new Dictionary<>();
	
	/**
	 * Checks if is internal image.
	 *
	 * @param img the img
	 * @return true, if is internal image
	 */
	public static boolean isInternalImage(Image img)
	{
		// Treats a missing dictionary as empty. An image counts as internal only if
		// getInternalImageHelper recorded it, and images made by getExternalImage are never
		// recorded, so they always give false.
		if (internalImage == null)
		{
			return false;
		}
		else
		{
			return internalImage.ContainsKey(img);
		}
	}
	
	
	/**
	 * Gets the external image.
	 *
	 * @param imagePath the image path
	 * @param autoExt the auto ext
	 * @return the external image
	 */
	public static Image getExternalImage(String imagePath, boolean autoExt)
	{
		Image result = null;
		// Display.getCurrent() is the display bound to the calling thread, and null if that thread
		// has none, so the display used depends on which thread calls this.
		Display display = Display.getCurrent();
		// With autoExt, only .gif and .png are tried, in that order, and only when the file
		// exists. Unlike the internal lookup there is no .jpg and no bare-path attempt: "img/logo"
		// with neither "img/logo.gif" nor "img/logo.png" present returns null.
		if (autoExt)
		{
			// try to find .gif and then .png
			String gifPath = imagePath + '.' + "gif";
			String pngPath = imagePath + '.' + "png";
			if (UtilFile.fileExist(gifPath))
			{
				// Each call creates a new Image that the caller owns and must dispose; it is not
				// added to internalImage.
				result = new Image(display, gifPath);
			}
			else if (UtilFile.fileExist(pngPath))
			{
				result = new Image(display, pngPath);
			}
		}
		else
		{
			// This branch skips the existence check, and any exception from loading, such as a
			// missing or unreadable file, becomes a null result. In the autoExt branch, a file
			// that exists but fails to load throws out of the method instead.
			try
			{
				result = new Image(display, imagePath);
			}
			catch(Exception e)
			{
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Gets the icon image.
	 *
	 * @param imagePath the image path
	 * @return the icon image
	 */
	public static Image getIconImage(String imagePath)
	{
		// Prefixes the icons folder and leaves the plugin id null. "Save_16" becomes
		// "icons/Save_16" and then goes through the helper's extension tries.
		return getInternalImage(null, "icons/" + imagePath);
	}
	
	
	/** -- Common Icons --	. */
	public static final Image imageTriangleExclaimation = getIconImage("triangle_exclaimation");
	/**
	 * Every icon constant is loaded once, in textual order, while the class initializes. A file
	 * that cannot be found logs a message and leaves its constant null.
	 */
	public static final Image imageBackgroundPurpleError = getIconImage("background_purple_error");

	public static final Image imageIconError = getIconImage("IconError");
	public static final Image imageIconWarning = getIconImage("IconWarning");
	public static final Image imageIconInfo = getIconImage("IconInfo");
	public static final Image imageIconHelp = getIconImage("IconHelp");
	public static final Image imageAbout16 = getIconImage("About_16");
	public static final Image imageActUp16 = getIconImage("ActUp_16");
	public static final Image imageActDown16 = getIconImage("ActDown_16");
	public static final Image imageActRight16 = getIconImage("ActRight_16");
		
	public static final Image imageApp16 = getIconImage("App_16");
	/**
	 * Shared images go through getSharedImage, so the platform key is tried with the three
	 * extensions appended before it is tried as given.
	 */
	public static final Image imageAdd16 = getSharedImage(ISharedImages.IMG_OBJ_ADD);
	public static final Image imageBanner = getIconImage("banner");
	public static final Image imageBinary16 = getIconImage("Binary_16");
	public static final Image imageBlank16 = getIconImage("Blank_16");

	public static final Image imageBreakpoint16 = getIconImage("Breakpoint_16");

	public static final Image imageCable16 = getIconImage("Cable_16");

	public static final Image imageCalculator16 = getIconImage("Calculator_16");
	public static final Image imageCapture16 = getIconImage("Capture_16");
	public static final Image imageChannel16 = getIconImage("Channel_16");
	public static final Image imageChart16 = getIconImage("Chart_16");
	public static final Image imageCheck16 = getIconImage("Check_16");
	public static final Image imageRadioCheck16 = getIconImage("Check_Radio16");

	public static final Image imageCheck16Smaller = getIconImage("Check_16smaller");

	public static final Image imageUncheck16Smaller = getIconImage("UnCheck_16smaller");
	public static final Image imageChip16 = getIconImage("Chip_16");
	public static final Image imageChipset16 = getIconImage("Chipset_16");
	public static final Image imageClone16 = getIconImage("Clone_16");

	public static final Image imageCollapse16 = getIconImage("Collapse_16");
	public static final Image imageCollapseAll16 = getIconImage("CollapseAll_16");
	public static final Image imageColor16 = getIconImage("Color_16");

	public static final Image imageConsoles16 = getIconImage("Consoles_16");
	public static final Image imageCopy16 = getSharedImage(ISharedImages.IMG_TOOL_COPY);
	public static final Image imageDelete16 = getSharedImage(ISharedImages.IMG_TOOL_DELETE);

	public static final Image imageDelete12 = getIconImage("Delete_12");


	public static final Image imageDiagramNew16 = getIconImage("diagram_new_16");
	public static final Image imageDiagramOpen16 = getIconImage("diagram_open_16");

	public static final Image imageDisassembly16 = getIconImage("Disassembly_16");
	public static final Image imageDebug16 = getIconImage("debug_16");
	public static final Image imageFileBrowser16 = getIconImage("File_Browser_16");
	public static final Image imageDebuggerConsole16 = getIconImage("debugger_console_16");
	public static final Image imageDomainConn24 = getIconImage("Domain_Conn_24");
	public static final Image imageDomainUnconn24 = getIconImage("Domain_Unconn_24");
	public static final Image imageDownload16 = getIconImage("Download_16");
	public static final Image imageEdit16 = getIconImage("Edit_16");
	public static final Image imageEip216 = getIconImage("Eip2_16");
	public static final Image imageEwcPhoto16 = getIconImage("EWC_Photo_16");

	public static final Image imageExamine16 = getIconImage("Examine_16");
	public static final Image imageExpand16 = getIconImage("Expand_16");
	public static final Image imageExpandAll16 = getIconImage("ExpandAll_16");
	public static final Image imageExplorer16 = getIconImage("Explorer_16");
	public static final Image imageExpression16 = getIconImage("Expression_16");
	public static final Image imageFru16 = getIconImage("FRU_16");

	public static final Image imageVHub24 = getIconImage("vhub");

	public static final Image imageFault16 = getIconImage("Fault_16");
	public static final Image imageFileDigCalc16 = getIconImage("file_digest_calc_16");
	
	public static final Image imageFlow16 = getIconImage("Flow_16");
	
	/**
	 * Passes a literal key instead of an ISharedImages constant, but follows the same shared-image
	 * lookup as the constants above.
	 */
	public static final Image imageFolderOpen16 = getSharedImage("IMG_OBJ_FOLDER");
	public static final Image imageFolderClose16 = getIconImage("Folder_Close_16");

	public static final Image imageGear16 = getIconImage("Gear_16");
	public static final Image imageGerrit16 = getIconImage("Gerrit_16");
	public static final Image imageHelp_16 = getIconImage("help_16");
	public static final Image imageHelpDesk16 = getIconImage("HelpDesk_16");
	public static final Image imageHook16 = getIconImage("Hook_function");

	public static final Image imageInstall_48 = getIconImage("install_48");


	public static final Image imageHrPortal16 = getIconImage("HR_Portal_16");
	public static final Image imageHWConfig = getIconImage("HW_Config");
	public static final Image imageComputer = getIconImage("file_browser_computer");
		
	public static final Image imageImage_16 = getIconImage("Image_16");
	public static final Image imageImportCfg_16 = getIconImage("import_frm_cfg_16");
		
	public static final Image imageEvvelio_16 = getIconImage("Evvelio_16");
	public static final Image imageIts_16 = getIconImage("Its_16");
	public static final Image imageJenkins16 = getIconImage("Jenkins_16");

	public static final Image imageKey100 = getIconImage("Key_100");
		
	public static final Image imageLayerUp = getIconImage("layerUp");
	public static final Image imageLayerDown = getIconImage("layerDown");
	public static final Image imageLayerTop = getIconImage("layerTop");
	public static final Image imageLayerBottom = getIconImage("layerBottom");
		
	public static final Image imageLetterA = getIconImage("LetterA_16");
	public static final Image imageLetterE = getIconImage("LetterE_16");
	public static final Image imageLetterEX = getIconImage("LetterEX_16");
	public static final Image imageLetterS = getIconImage("LetterS_16");
	public static final Image imageLetterSa = getIconImage("LetterSa_16");
	public static final Image imageLink16 = getIconImage("Link_16");
	public static final Image imageLoad16 = getIconImage("Load_16");
	public static final Image imageLock16 = getIconImage("Lock_16");

	public static final Image imageLog16 = getIconImage("Log_16");
	
	public static final Image imageLogin64 = getIconImage("Login_64");
	public static final Image imageLogo16 = getIconImage("Logo_16");

	public static final Image imageMemory16 = getIconImage("Memory_16");
	public static final Image imageModule16 = getIconImage("Module_16");
	public static final Image imageModuleBuild16 = getIconImage("Module_Build_16");
	public static final Image imageMotherboard16 = getIconImage("Motherboard_16");
	public static final Image imageMoveDown16 = getIconImage("MoveDown_16");
	public static final Image imageMoveUp16 = getIconImage("MoveUp_16");
	public static final Image imageMoveIn16 = getIconImage("MoveIn_16");
	public static final Image imageMoveOut16 = getIconImage("MoveOut_16");
	public static final Image imageNewComponent16 = getIconImage("NewComponent_16");
	public static final Image imageNewGroup16 = getIconImage("NewGroup_16");
	public static final Image imageNewPin16 = getIconImage("NewPin_16");
	public static final Image imageObject24 = getIconImage("Object_24");
	public static final Image imageOpenResave16 = getIconImage("Open_Resave_XML_16");
	public static final Image imageOption16 = getIconImage("Option_16");
	public static final Image imageOptionErr16 = getIconImage("OptionErr_16");

	public static final Image imageOutline16 = getIconImage("Outline_16");
	
	public static final Image imagePackage16 = getIconImage("Package_16");
	public static final Image imagePackEmpty16 = getIconImage("PackEmpty_16");
	public static final Image imagePerspective16 = getIconImage("Perspective_16");
	public static final Image imagePhoto16 = getIconImage("Photo_16");
	public static final Image imagePlan16 = getIconImage("Plan_16");
	public static final Image imagePlus16 = getIconImage("Plus_16");
	public static final Image imagePreview16 = getIconImage("Preview_16");
	/** -- Icon for preferences. --	. */
	public static final Image imagePrferences16 = getIconImage("pref_16");
	/** 	Print icon.	. */
	public static final Image imagePrint16 = getIconImage("nav_print_16");
		
	public static final Image imageProblems16 = getIconImage("Problems_16");
		
	public static final Image imageProperty16 = getIconImage("Property_16");
	public static final Image imageRecord16 = getIconImage("Record_16");
	public static final Image imageRedmine16 = getIconImage("Redmine_16");
	public static final Image imageRelation16 = getIconImage("Relation_16");
	public static final Image imageReleaseNote16 = getIconImage("release_note_16");
	/** -- Icon for remote management	. */
	public static final Image imageRemoteMgmt16 = getIconImage("remote_mgmt_16");
	public static final Image imageRemove16 = getIconImage("Remove_16");
	public static final Image imageRename16 = getIconImage("Rename_16");
	public static final Image imageRestore16 = getIconImage("Restore_16");
		
	public static final Image imageRtDbgConsole16 = getIconImage("rt_dbg_console_16");
	/** Icon 16 pixel width and hight of Save button 	. */
	public static final Image imageSave16 = getIconImage("Save_16");
	/** -- SDR combination --	. */
	public static final Image imageSdrEditor16 = getIconImage("Sdr_Editor_16");
	/** -- SDR linear --	. */
	public static final Image imageSdrLinear48 = getIconImage("SdrLinear_48");
	public static final Image imageSdrInverse48 = getIconImage("SdrInverse_48");
		
	public static final Image imageSearch16 = getIconImage("Search_16");
	public static final Image imageSensor16 = getIconImage("Sensor_16");
	public static final Image imageShortcut16 = getIconImage("Shortcut_16");
	public static final Image imageStack16 = getIconImage("Stack_16");
	public static final Image imageSize16 = getIconImage("Size_16");
	public static final Image imageSub16 = getIconImage("Subscripition_16");
		
	public static final Image imageSWConfig = getIconImage("SW_Config");
	public static final Image imageTerminal16 = getIconImage("Terminal_16");

	public static final Image imageTestLink16 = getIconImage("Testlink_16");
	public static final Image imageTool16 = getIconImage("Tool_16");
	public static final Image imageTrain16 = getIconImage("Training_16");
	public static final Image imageTransparent16 = getIconImage("Transparent_16");
	public static final Image imageTreeDark16 = getIconImage("Tree1_16");
	public static final Image imageTreeLite16 = getIconImage("Tree2_16");
	public static final Image imageRadioUncheck16 = getIconImage("Uncheck_Radio16");
	public static final Image imageUncheck16 = getIconImage("Uncheck_16");
	public static final Image imageUnlock16 = getIconImage("Unlock_16");
	public static final Image imageVariable16 = getIconImage("Variable_16");
	//	VPN support
	public static final Image imageVpnLogin = getIconImage("vpn_login");
	public static final Image imageVpnDisconn = getIconImage("vpn_disconnect");
	public static final Image imageVpnConn24 = getIconImage("Vpn_Conn_24");
	public static final Image imageVpnUnconn24 = getIconImage("Vpn_Unconn_24");

	public static final Image imageWave16 = getIconImage("Wave_16");
	public static final Image imageWeb16 = getIconImage("Web_16");

	public static final Image imageWebGuiCust16 = getIconImage("web_gui_cust_16");
	public static final Image imageWebGuiLaunch16 = getIconImage("web_gui_launch_16");

	public static final Image imageWiki16 = getIconImage("Wiki_16");
	public static final Image imageZoomIn16 = getIconImage("ZoomIn_16");
	public static final Image imageZoomOut16 = getIconImage("ZoomOut_16");
	public static final Image imageClose16 = getIconImage("close_16");
	public static final Image imageClose48 = getIconImage("close_48");

	/**
	 * Loads the same file name as the tach entry of autoIcon, and imageBlackFan below loads the
	 * same name as the fan entry. Each is a separate call through getIconImage.
	 */
	public static final Image imageBlankFan16 = getIconImage("_Tach_16");
	public static final Image imageEyeOpen = getIconImage("eye_open");
	public static final Image imageEyeClose = getIconImage("eye_close");
	public static final Image imageBlackFan = getIconImage("_Pwm_16");

	public static final Image imageLetterT16 = getIconImage("letter_T16");
	public static final Image imageFilter16 = getIconImage("filter_16");
	public static final Image imageExclamationMark16 = getIconImage("exclamation_mark_16");
	public static final Image imageCheck = getIconImage("check");
	public static final Image imageCross = getIconImage("icons8-cross-mark-16");
	public static final Image imageProblemInfo = getIconImage("problems_view_info");
	public static final Image imageProblemWarning = getIconImage("problems_view_warning");
	public static final Image imageProblemError = getIconImage("problems_view_error");
	public static final Image imageMinusBlack = getIconImage("minus16");
	public static final Image imageTaskInfo = getIconImage("info_tsk");
	public static final Image imageTaskWarning = getIconImage("warning");
	public static final Image imageTaskError = getIconImage("error_tsk");
	public static final Image imageBluePen = getIconImage("bluepen_16");
	public static final Image imageDefault = getIconImage("default");
	public static final Image imageInterface = getIconImage("Interface");
	public static final Image imageObjectPath = getIconImage("Object_path");
	public static final Image imageProperties = getIconImage("Properties");
	public static final Image imagePropertyName = getIconImage("Property_name");
	public static final Image imageValidation = getIconImage("Validation");
		
	public static final Image imageVolume25 = getIconImage("VOLUME_25");
	public static final Image imageVolume25_Disabled = getIconImage("VOLUME_25_DISABLED");
	public static final Image imageVolume46 = getIconImage("VOLUME_46");
	public static final Image imageVolume46_Disabled = getIconImage("VOLUME_46_DISABLED");
	public static final Image imageVolume70 = getIconImage("VOLUME_70");
	public static final Image imageVolume70_Disabled = getIconImage("VOLUME_70_DISABLED");
	public static final Image imageVolume120 = getIconImage("VOLUME_120");
	public static final Image imageVolume120_Disabled = getIconImage("VOLUME_120_DISABLED");
	public static final Image imageRefresh = getIconImage("Refresh");
	public static final Image imageGreyBulb = getIconImage("grey_bulb");
	/**	Light bulb images.	. */
	public static final Image imageLightBulb = getIconImage("light_bulb");
	
	
	/** A tree icon chosen by a word in the item's name. */
	private static class AutoIcon
	{
		/**
		 * Lowercase word that getTreeIcon searches for inside the lowered item name.
		 */
		final String name;
		/**
		 * Icon returned on the first match; it is null if its file was not found, and getTreeIcon
		 * then returns null for that match.
		 */
		final Image image;

		AutoIcon(String name, Image image)
		{
			this.name = name;
			this.image = image;
		}
	}

	/** The auto icon. */
	private static final AutoIcon[] autoIcon =
	{
		new AutoIcon("temp", getIconImage("_Temp_16")),
		new AutoIcon("volt", getIconImage("_Volt_16")),
		new AutoIcon("tach", getIconImage("_Tach_16")),
		new AutoIcon("fan", getIconImage("_Pwm_16")),
		new AutoIcon("bat", getIconImage("_Batt_16")),
		new AutoIcon("led", getIconImage("_Led_16")),
		new AutoIcon("gpo", getIconImage("_Gpo_16")),
		new AutoIcon("gpi", getIconImage("_Gpi_16"))
	};
	
	
	/**
	 * Get icon for tree item depends on it's name
	 *
	 * @param name the name
	 * @return the tree icon
	 */
	public static Image getTreeIcon(String name)
	{
		// Falls back to the empty-package icon when no word matches, including for an empty name.
		Image result = imagePackEmpty16;
		// Lowercasing makes the match case-insensitive, because every key in autoIcon is
		// lowercase; a null name throws NullPointerException here.
		name = name.trim().toLowerCase();
		// Entries are tested in array order and the first hit wins, so their order sets priority.
		// "Battery Voltage" becomes "battery voltage", which contains "volt" before "bat" is
		// reached, so it gets the voltage icon.
		for(AutoIcon ai : autoIcon)
		{
			// indexOf finds the key anywhere in the name, including inside a longer word, so this
			// is a substring test rather than a whole-word test.
			if (name.indexOf(ai.name) >= 0)
			{
				result = ai.image;
				break;
			}
		}
		return result;
	}
}
