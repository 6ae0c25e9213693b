/*
 * Holds the program's user-visible texts as public static String fields, which NLS fills by
 * reflection from a properties bundle chosen by language code. initMessage builds the bundle name
 * from a fixed prefix and the code, records the code in shared static state, and asks NLS to copy
 * each key's value into the field of the same name; a second call with the same code is skipped
 * unless forced. exportMessageToFile works the other way: it reads the current field values by
 * reflection and writes them as Java source for a class of string constants. This class gives the
 * fields no value of its own, so initMessage must run before any text is read, and an export only
 * captures what the last load put in place.
 */
package com.evvelio.base;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

/**
 * Subclassing NLS lets NLS.initializeMessages treat this class as the holder of the messages. NLS
 * assigns only public, static, non-final fields, which is why every text slot below is declared
 * that way. Declaring a field is enough to create a slot, but its value comes only from a key with
 * exactly the same name in the loaded bundle.
 */
public class Message extends NLS {
	/**
	 * Language code from the last initMessage call that got past the early return, shared by every
	 * caller in the program. It is compared with equals, so codes that differ only in case count
	 * as different languages and trigger a reload.
	 */
	private static String currLanguage = "";

	/**
	 * NLS reads the dots as package separators. With code ja the base name becomes
	 * com.evvelio.base.messages_ja, and the properties resource is looked up under
	 * com/evvelio/base.
	 */
	private static final String BUNDLE_PREFIX = "com.evvelio.base.messages_";

	/**
	 * Writes the current values of all fields declared directly in clz as Java source, one string
	 * field per value, so loaded messages can be frozen into code. It reads whatever the fields
	 * hold at call time. Before initMessage has run, each unassigned field is written as the text
	 * null, because String.valueOf turns a null reference into those four letters. Fields
	 * inherited from superclasses are not included, since getDeclaredFields does not return them.
	 */
	public static void exportMessageToFile(String filename, Class<?> clz) {
		StringBuilder builder = new StringBuilder();
		// getSimpleName gives the unqualified name, so for Message.class the first line is public
		// class Message {. No package line or imports are written.
		builder.append(String.format("public class %s {\n", clz.getSimpleName()));
		// When clz is Message, getDeclaredFields also returns the private fields currLanguage and
		// BUNDLE_PREFIX, and they are emitted as public static String like the rest. The array has
		// no guaranteed order, so the output order can differ from the order in the source.
		for (Field field : clz.getDeclaredFields()) {
			try {
				// Needed to read private fields; public ones can be read without it. If the
				// runtime refuses access, the exception is caught below and that field is left out
				// of the output.
				field.setAccessible(true);
				// A null target works only for static fields. An instance field makes get throw,
				// and the catch below drops that field, so only static fields reach the output.
				Object val = field.get(null);
				String name = field.getName();				
				// %1$s and %2$s select the name and the escaped value by position. Backslashes are
				// escaped first so that the backslashes added by the later replacements are not
				// doubled: a value C:\a"b followed by a newline becomes C:\\a\"b\n in the output.
				// The value is a format argument, not part of the format string, so a % inside it
				// is copied unchanged.
				builder.append(String.format(
						"    public static String %1$s = \"%2$s\";\n", 
						name, String.valueOf(val)
						.replace("\\", "\\\\")
						.replace("\r", "\\r")
						.replace("\n", "\\n")
						.replace("\"", "\\\"")));
			} catch (Exception e) {
			}
		}
		// The closing brace is appended after the loop whatever happened inside it, so even if
		// every field was skipped the text is a complete, empty class body.
		builder.append("}\n");
		// The whole text is built in memory first and handed over in a single call. filename is
		// passed through unchanged; what happens to an existing file, or when a write fails, is
		// decided inside UtilFile.fileWriteFromString.
		UtilFile.fileWriteFromString(filename, builder.toString());
	}
	
	/**
	 * Switches all message fields to the bundle for languageCode and returns true. It returns
	 * false, touching nothing, when that code is already current and force is false. Passing force
	 * as true reloads the same language and reassigns every field again. A caller that kept a
	 * message string from before a reload keeps the old text; only reads of the fields after the
	 * call see the new values.
	 */
	public static boolean initMessage(String languageCode, boolean force) {
		// languageCode must not be null. equals is called on it, so a null code throws
		// NullPointerException before any state changes.
		if (languageCode.equals(currLanguage) && !force)
			return false;

		// The code is recorded before the load, so the next call with the same code and force
		// false returns false without loading again.
		currLanguage = languageCode;
		// Plain concatenation with no validation: en gives com.evvelio.base.messages_en. Any code,
		// including one for which no bundle exists, still produces a name that is passed to NLS as
		// is.
		String fileName = BUNDLE_PREFIX + languageCode;
		// NLS copies each key's value into the field with the same name. A field with no key in
		// the bundle gets an NLS missing-message placeholder instead of staying null, and a key
		// with no matching field has nowhere to go.
		NLS.initializeMessages(fileName, Message.class);
		// true only means that a load was started for this code. It does not report whether the
		// bundle was found or whether every key matched a field.
		return true;
	}

	// Common
	public static String Common_Save;
	/**
	 * Each field is filled from the key of the same name, spelled and cased exactly like the
	 * field. The // Common heading and the other section headings are plain source comments and
	 * have no effect on which key a field gets.
	 */
	public static String Common_Help;
	public static String Common_Export;
	public static String Common_New;
	public static String Common_Group;
	public static String Common_Add;
	public static String Common_Delete;
	public static String Common_Load;
	public static String Common_About;
	public static String Common_Exit;
	public static String Common_Update;
	public static String Common_Properties;
	public static String Common_Pin;
	public static String Common_Redo;
	public static String Common_Undo;
	public static String Common_Utilities;
	public static String Common_DegreeC;
	public static String Common_Restart;

	// Menu Bar
	public static String Menu;
	/**
	 * Menu, declared just above, is a field in its own right: NLS reads it from a key spelled
	 * exactly Menu. That key is separate from every Menu_ key, because matching uses the full
	 * name, not a prefix.
	 */
	public static String Menu_FirmwareProject;
	public static String Menu_AutoAlign;
	public static String Menu_ShowInBoardDiagram;
	public static String Menu_NewOemPlatform;
	public static String Menu_ShowOemInSdr;
	public static String Menu_ConfigurationFile;
	public static String Menu_Paste;
	public static String Menu_OpenBoardDiagram;
	public static String Menu_Copy;
	public static String Menu_EditConnection;
	public static String Menu_BlockDiagram;
	public static String Menu_ShowInSdr;
	public static String Menu_RestoreSize;
	public static String Menu_AndProperty;

	// Preference
	public static String Preference;
	/**
	 * Preference works like Menu: it has a bare key of its own, separate from the Preference_ keys
	 * below it.
	 */
	public static String Preference_Language;
	public static String Preference_LiveUpdate;
	public static String Preference_TemplateSupport;

	/**
	 * The suffixes EN, CT, CS and JA are only part of these key names. Nothing in this class links
	 * them to the languageCode passed to initMessage, so the choice of bundle does not depend on
	 * these fields.
	 */
	public static String Preference_Language_EN;
	public static String Preference_Language_CT;
	public static String Preference_Language_CS;
	public static String Preference_Language_JA;

	// Message
	public static String Message_NoRoot;
	/**
	 * Message_ is only a text prefix shared with the class name; to NLS these are ordinary keys.
	 * Nothing in Message reads Message_ChangeLanguage or any other message field itself.
	 */
	public static String Message_ChangeLanguage;
	public static String Message_AskCreateBlockDiagram;

	// Question
	public static String Question_Continue;

	// RedFish
	public static String RedFish_Error_Auth_Invalid;
	/**
	 * Like every field, these get no value from this class until initMessage runs. Code that reads
	 * them earlier gets whatever the field holds, which for a static String is null by default.
	 */
	public static String RedFish_Error_Change_Passord_First;
	public static String RedFish_Error_Desc_Is_BMC_Ip_Valid;
	public static String RedFish_Error_Desc_Is_BMC_Power_On;
	public static String RedFish_Error_No_Connection;

	/**
	 * Fields outside any heading are loaded exactly like the grouped ones; where a field sits in
	 * the file makes no difference to NLS.
	 */
	public static String OemSelStringDecoder;
	public static String DTS_Editor;

	// SS_BlockDiagram
	public static String SS_BlockDiagram_AskDebugUART;
	/**
	 * A long name such as SS_BlockDiagram_Error_NoOther_X_PortAvailable_NoNeedToChange is still a
	 * single key. The underscores carry no structure for NLS, so the bundle key has to repeat the
	 * whole name.
	 */
	public static String SS_BlockDiagram_AskDoPinAssignChange;
	public static String SS_BlockDiagram_AskSPIBIOSSize;
	public static String SS_BlockDiagram_AskSysUART;
	public static String SS_BlockDiagram_Error_IsNotConnectable;
	public static String SS_BlockDiagram_Error_NoOther_X_PortAvailable_NoNeedToChange;
	public static String SS_BlockDiagram_Error_NoParentConnectionFor;
	public static String SS_BlockDiagram_Error_PortNameMisMatch;
	public static String SS_BlockDiagram_ParentPortNoExistConnection;
	public static String SS_BlockDiagram_TitleBIOSTotalCSFlashSize;
	public static String SS_BlockDiagram_TitleRemainUnchanged;

	// SS_OemTemplate
	public static String SS_OemTemplate_MultipleTemplateInstanceFound;
	/**
	 * Renaming a field here or elsewhere moves it to a different key without any warning from the
	 * compiler. The old key is then left with no field, and the renamed field shows the
	 * missing-message placeholder until its key is renamed in the bundle too.
	 */
	public static String SS_OemTemplate_PathInvalidPleaseRemove;
	public static String SS_OemTemplate_PathNotExistInSystemTemplate;
	public static String SS_OemTemplate_SkippedDueToDuplicated;
	public static String SS_OemTemplate_TemplateError;

	// SS_ProjectTemplate
	public static String SS_ProjectTemplate_AddedToWorkTemplate;
	/**
	 * SS_ProjectTemplate_TemplateError and SS_OemTemplate_TemplateError above end alike but are
	 * separate keys with separate values. Matching never falls back to a shorter or shared suffix.
	 */
	public static String SS_ProjectTemplate_CannotFindArray;
	public static String SS_ProjectTemplate_DuplicateTagFoundIn;
	public static String SS_ProjectTemplate_InvalidNode;
	public static String SS_ProjectTemplate_NewTagFoundUnder;
	public static String SS_ProjectTemplate_NoTemplateEntryFound;
	public static String SS_ProjectTemplate_NotHandled;
	public static String SS_ProjectTemplate_NumericAttributeSetToNULLID;
	public static String SS_ProjectTemplate_OEMField;
	public static String SS_ProjectTemplate_ParentTagNotFound;
	public static String SS_ProjectTemplate_TemplateError;
	public static String SS_ProjectTemplate_ValueError;

	// Title
	public static String Title_ChangeLanguage;
	/**
	 * A reload in another language reassigns these fields too. Anything built from them before the
	 * reload keeps the text it copied until it reads the field again.
	 */
	public static String Title_Connection;
	public static String Title_BlockDiagram;
	public static String Title_NoBlockDiagram;
	public static String Title_ComponentManager;
	public static String Title_Overview;
	public static String Title_Preview;
	public static String Title_BoardDiagram;
	public static String Title_PinAssignment;
	public static String Title_FaultLocation;
	public static String Title_ChannelTable;
	public static String Title_FaultTable;
	public static String Title_SdrCalculator;
	public static String Title_SdrEditor;
	public static String Title_SenEditor;
	public static String Title_ModEditor;
	public static String Title_Scd;
	public static String Title_FruEditor;
	public static String Title_SEL_Viewer;
	public static String Title_SEL_Viewer_View;
	
	// Zoom
	public static String Zoom_In;
	/**
	 * In exportMessageToFile output, each field becomes a line such as public static String
	 * Zoom_Out = "...", with the escaped value between the quotes.
	 */
	public static String Zoom_Out;

	// FileBrowserData
	public static String FileBrowserData_File_Explorer;
	/**
	 * Case inside a name matters as much as spelling. FileBrowserData_Permission_denied and
	 * FileBrowserData_no_results mix cases, and the bundle keys must copy that mix character for
	 * character.
	 */
	public static String FileBrowserData_Permission_denied;
	public static String FileBrowserData_Path;
	public static String FileBrowserData_Unsupported;
	public static String FileBrowserData_Keyword_empty;
	public static String FileBrowserData_no_results;
	public static String FileBrowserData_error_occurred;
	public static String FileBrowserData_connection_not_restored;

	// FileBrowserNewDialog
	public static String FileBrowserNewDialog_New_Folder;
	/**
	 * FileBrowserNewDialog_New_Folder and FileBrowserNewDialog_folder are separate keys. NLS does
	 * not use either one as a default for the other.
	 */
	public static String FileBrowserNewDialog_New_File;
	public static String FileBrowserNewDialog_New;
	public static String FileBrowserNewDialog_folder;
	public static String FileBrowserNewDialog_file;
	public static String FileBrowserNewDialog_name;
	public static String FileBrowserNewDialog_Create;

	// FileBrowserRenameDialog
	public static String FileBrowserRenameDialog_Rename;
	/**
	 * FileBrowserRenameDialog_Rename and FileBrowserRenameDialog_Rename_sec are two keys; a suffix
	 * like _sec is just part of the name as far as NLS is concerned.
	 */
	public static String FileBrowserRenameDialog_File_name;
	public static String FileBrowserRenameDialog_Rename_sec;

	// FileBrowserView
	public static String FileBrowserView_Path_sec;
	/**
	 * FileBrowserView_Path and FileBrowserView_Path_sec, like the Name, Size and Date pairs, are
	 * independent fields; editing one value in a bundle leaves its partner unchanged.
	 * FileBrowserView_New_Folder is also separate from FileBrowserNewDialog_New_Folder above.
	 */
	public static String FileBrowserView_Backward;
	public static String FileBrowserView_Search;
	public static String FileBrowserView_Name_sec;
	public static String FileBrowserView_Size_sec;
	public static String FileBrowserView_Date_sec;
	public static String FileBrowserView_Cancel;
	public static String FileBrowserView_Name;
	public static String FileBrowserView_File;
	public static String FileBrowserView_Space;
	public static String FileBrowserView_Size;
	public static String FileBrowserView_Path;
	public static String FileBrowserView_Date;
	public static String FileBrowserView_Open_HASH;
	public static String FileBrowserView_SUBTITLE_CRC32;
	public static String FileBrowserView_SUBTITLE_CRC64;
	public static String FileBrowserView_SUBTITLE_SHA_1;
	public static String FileBrowserView_SUBTITLE_SHA256;
	public static String FileBrowserView_SUBTITLE_ALL;
	public static String FileBrowserView_HASH_Processing;
	public static String FileBrowserView_HASH_Calculating;
	public static String FileBrowserView_HASH_Information;
	public static String FileBrowserView_DATA_Information;
	public static String FileBrowserView_DATA_PATHNAME_Information;
	public static String FileBrowserView_Open_SupervyseIDE;
	public static String FileBrowserView_Open;
	public static String FileBrowserView_Copy;
	public static String FileBrowserView_Move_to;
	public static String FileBrowserView_Copy_to;
	public static String FileBrowserView_Forward;
	public static String FileBrowserView_Move_Trash;
	public static String FileBrowserView_Rename;
	public static String FileBrowserView_New_Folder;
	public static String FileBrowserView_New_File;
	public static String FileBrowserView_Paste;
	public static String FileBrowserView_Select_All;
	public static String FileBrowserView_Open_ter;
	public static String FileBrowserView_Recent;
	public static String FileBrowserView_Move;
	public static String FileBrowserView_Refresh;

	// DebugConsole
	public static String DebugConsole_Log_message_filter;
	/**
	 * These DebugConsole_ fields and DebugConsole_Copy, declared later under a second DebugConsole
	 * heading, live in the same class-wide namespace. Repeating a heading does no harm, but
	 * declaring the same field name twice would not compile.
	 */
	public static String DebugConsole_Receive_timeout;
	public static String DebugConsole_BMC_setting_successful;
	public static String DebugConsole_Port;
	public static String DebugConsole_not_available;
	public static String DebugConsole_Network_error;
	public static String DebugConsole_Trigger;
	public static String DebugConsole_Open_web_page;
	public static String DebugConsole_Filter;
	public static String DebugConsole_Clear;
	public static String DebugConsole_Clear_all_log;
	public static String DebugConsole_copy_log_messages;
	public static String DebugConsole_Setting;
	public static String DebugConsole_syslog_settings;

	// DebugConsoleLogin
	public static String DebugConsoleLogin_bmc_login;
	/**
	 * DebugConsoleLogin_ip_format_invalid and DebugConsoleSetting_ip_format_invalid below are
	 * separate keys. A bundle must provide both, because one does not fill the other.
	 */
	public static String DebugConsoleLogin_username;
	public static String DebugConsoleLogin_login;
	public static String DebugConsoleLogin_password;
	public static String DebugConsoleLogin_ip_address;
	public static String DebugConsoleLogin_please_username;
	public static String DebugConsoleLogin_please_password;
	public static String DebugConsoleLogin_please_ip_address;
	public static String DebugConsoleLogin_ip_format_invalid;
	public static String DebugConsoleLogin_configuration;

	// DebugConsoleProc
	public static String DebugConsoleProc_file_not_exists;

	// DebugConsoleSetting
	public static String DebugConsoleSetting_syslog_setting;
	/**
	 * DebugConsoleSetting_local_address and DebugConsoleSetting_local_adapter differ only in their
	 * last word. A typo in either key gives that field the missing-message placeholder, not the
	 * other field's text.
	 */
	public static String DebugConsoleSetting_local_address;
	public static String DebugConsoleSetting_function_empty;
	public static String DebugConsoleSetting_same_subnet;
	public static String DebugConsoleSetting_configuration;
	public static String DebugConsoleSetting_import;
	public static String DebugConsoleSetting_export;
	public static String DebugConsoleSetting_ave;
	public static String DebugConsoleSetting_syslog_level_sel;
	public static String DebugConsoleSetting_index;
	public static String DebugConsoleSetting_function_name;
	public static String DebugConsoleSetting_file_name;
	public static String DebugConsoleSetting_filter_string;
	public static String DebugConsoleSetting_local_adapter;
	public static String DebugConsoleSetting_ip_format_invalid;
	public static String DebugConsoleSetting_syslog_level;

	// DebugConsoleWeb
	public static String DebugConsoleWeb_back;
	/**
	 * NLS assigns only non-final fields, so making one of these final would leave it at its
	 * initializer and NLS would no longer assign it.
	 */
	public static String DebugConsoleWeb_forward;
	public static String DebugConsoleWeb_stop;
	public static String DebugConsoleWeb_refresh;

	// ViewConsole
	public static String ViewConsole_remote_syslog;

	// FruCode
	public static String FruCode_fru_sel;
	/**
	 * FruCode_cs_err and FruCode_rec_cs_err are separate keys, and so is FruFile_cs_err further
	 * down, even where their values might read alike.
	 */
	public static String FruCode_size_err;
	public static String FruCode_cs_err;
	public static String FruCode_rec_cs_err;
	public static String FruCode_id_err;
	public static String FruCode_max_len;
	public static String FruCode_export;
	public static String FruCode_write_data;
	public static String FruCode_no_read;
	public static String FruCode_no_data;

	// FruData
	public static String FruData_size_over;
	/**
	 * No field's value depends on another, so the order of these declarations can change freely
	 * without affecting what NLS assigns.
	 */
	public static String FruData_format_err;
	public static String FruData_field_size;
	public static String FruData_data_size;
	public static String FruData_un_space;
	public static String FruData_index_is;
	public static String FruData_off_is;

	// FruFile
	public static String FruFile_cs_err;
	/**
	 * FruFile_len_err and FruFile_len_err_detect are separate entries. A bundle that supplies only
	 * the shorter name leaves the longer one with the placeholder text.
	 */
	public static String FruFile_head_err;
	public static String FruFile_fix_len_correct;
	public static String FruFile_len_err;
	public static String FruFile_cs_correct;
	public static String FruFile_len_err_detect;
	public static String FruFile_inter_err;
	public static String FruFile_update_from;
	public static String FruFile_convert_file;
	public static String FruFile_len_detect;

	// FruTool
	public static String FruTool_title;

	// FruTypeLen
	public static String FruTypeLen_parse_str;
	/**
	 * This class never reads these values, or the FruTool_title value above them; it only stores
	 * them for other code to read.
	 */
	public static String FruTypeLen_parse_sub;

	// FruViewer
	public static String FruViewer_un_title;
	/**
	 * Every field is public and static, so any class can read these directly, for example as
	 * Message.FruViewer_convert_obj. There is no getter and no per-instance copy.
	 */
	public static String FruViewer_un_find_cate;
	public static String FruViewer_convert_obj;
	public static String FruViewer_convert_str;

	// UnusedSpace
	public static String UnusedSpace_byte_un;

	// FruArea
	public static String FruArea_un_title;
	/**
	 * FruArea_un_title and FruViewer_un_title above end alike but are different keys.
	 */
	public static String FruArea_un_type;

	// FruArrayDialog
	public static String FruArrayDialog_un_lang;
	/**
	 * FruArrayDialog_out_range sits alongside other out_range keys, such as
	 * CommonTemplateEntry_out_range and Util_out_range, and each of them is filled separately.
	 */
	public static String FruArrayDialog_un_event;
	public static String FruArrayDialog_to_bin;
	public static String FruArrayDialog_convert_arr;
	public static String FruArrayDialog_parse_code;
	public static String FruArrayDialog_out_range;

	// FruDateTimeDialog
	public static String FruDateTimeDialog_now;
	/**
	 * A forced reload reassigns these along with every other field; this class offers no way to
	 * reload a single section.
	 */
	public static String FruDateTimeDialog_unspec;
	public static String FruDateTimeDialog_convert_time;
	public static String FruDateTimeDialog_convert_fru;

	// FruInternalDataHexDialog
	public static String FruInternalDataHexDialog_no_data;
	/**
	 * FruInternalDataHexDialog_ok, DialogHexEdit_ok, DialogInternalError_ok and DialogNewEvent_ok
	 * are four separate keys. None is shared, so each bundle needs an entry for each of them.
	 */
	public static String FruInternalDataHexDialog_ok;
	public static String FruInternalDataHexDialog_bin_data;
	public static String FruInternalDataHexDialog_data_editor;

	// FruMultiRecDialog
	public static String FruMultiRecDialog_add_rec;
	/**
	 * Adding, renaming or removing a field here also changes what exportMessageToFile writes when
	 * called with Message.class, because it lists whatever fields the class declares.
	 */
	public static String FruMultiRecDialog_rm_rec;
	public static String FruMultiRecDialog_un_btn_id;

	// FruTypeLenDialog
	public static String FruTypeLenDialog_asc_bcd;
	/**
	 * FruTypeLenDialog_asc_bcd and FruTypeLenDialog_bcd_asc hold the same words in a different
	 * order, and NLS treats them as unrelated keys.
	 */
	public static String FruTypeLenDialog_asc_conv;
	public static String FruTypeLenDialog_bcd_asc;
	public static String FruTypeLenDialog_change_len;
	public static String FruTypeLenDialog_convert_asc;
	public static String FruTypeLenDialog_convert_bcd;
	public static String FruTypeLenDialog_inv_char;
	public static String FruTypeLenDialog_len_diff;
	public static String FruTypeLenDialog_parse_byte;
	public static String FruTypeLenDialog_parse_obj;
	public static String FruTypeLenDialog_set_code;
	public static String FruTypeLenDialog_set_type;
	public static String FruTypeLenDialog_type_diff;

	// BaseCompat
	public static String BaseCompat_size_err;

	// DialogAbout
	public static String DialogAbout_improve;
	/**
	 * This class asks NLS for one base name per load, so it supplies no fallback to the bundle of
	 * another code. A key missing from the chosen bundle leaves the placeholder in the field, not
	 * text from another language.
	 */
	public static String DialogAbout_info;
	public static String DialogAbout_its;
	public static String DialogAbout_check_update;
	public static String DialogAbout_no_proj;
	public static String DialogAbout_privilege;
	public static String DialogAbout_ver;

	// DebugConsole
	public static String DebugConsole_Copy;

	// Utility menu
	public static String DEF_PROJECT_EXPLORER;
	/**
	 * DEF_PROJECT_EXPLORER and the UTIL_MENU_ fields are all upper case, so their keys must be
	 * too; Java names and properties keys are both case-sensitive.
	 */
	public static String UTIL_MENU_OUTLINE;
	public static String UTIL_MENU_CONSOLE;
	public static String UTIL_MENU_PROBLEM;
	public static String UTIL_MENU_TERMINAL;
	public static String UTIL_MENU_PROPERTY;
	public static String UTIL_MENU_SHORTCUT;
	public static String UTIL_MENU_PERSPECTIVE;
	public static String UTIL_MENU_DEBUG;
	public static String UTIL_MENU_CGI_TRIGGER;
	public static String UTIL_MENU_BREAKPT;
	public static String UTIL_MENU_VARIABLE;
	public static String UTIL_MENU_DISASSEM;
	public static String UTIL_MENU_EXPRESSION;
	public static String UTIL_MENU_MEMORY;
	public static String UTIL_MENU_DBG_CONSOLE;
	public static String UTIL_MENU_LAUNCH_WEB;
	public static String UTIL_MENU_FILE_DIGEST;
	public static String UTIL_MENU_RELEASE_NOTE;

	// Launch Server
	public static String Menu_Server_HrPortal;
	/**
	 * The Menu_Server_ fields share the Menu_ prefix with the menu-bar fields near the top but sit
	 * in a section of their own. NLS does not care where a field is declared.
	 */
	public static String Menu_Server_Vpn;
	public static String Menu_Server_Its;
	public static String Menu_Server_Wiki;
	public static String Menu_Server_Redmine;
	public static String Menu_Server_MDaemon;
	public static String Menu_Server_Jenkins;
	public static String Menu_Server_Testlink;
	public static String Menu_Server_Subscript;
	public static String Menu_Server_Eip2;
	public static String Menu_Server_Git;
	public static String Menu_Server_Einsyde;
	public static String Menu_Server_Download;
	public static String Menu_Server_Ewc;
	public static String Menu_Server_Gerrit;
	public static String Menu_Server_Training;
	public static String Menu_Server_ItsBmc;
	public static String Menu_Server_HelpDesk;

	// CommonTemplateEntry
	public static String CommonTemplateEntry_def_idx;
	/**
	 * After a load has run, a field whose key the bundle lacked holds the missing-message
	 * placeholder, not null. A null value means no load has run yet, or something else assigned
	 * null.
	 */
	public static String CommonTemplateEntry_def_val_not_match;
	public static String CommonTemplateEntry_inv_data_width;
	public static String CommonTemplateEntry_out_range;
	public static String CommonTemplateEntry_param_err_bool;
	public static String CommonTemplateEntry_reser_char;
	public static String CommonTemplateEntry_text_not_option;
	public static String CommonTemplateEntry_un_data_type;
	public static String CommonTemplateEntry_un_kword;
	public static String CommonTemplateEntry_used;
	public static String CommonTemplateEntry_wrong_num;

	// Debug
	public static String Debug_break_occu;
	public static String Debug_fail_plg_id;
	public static String Debug_null_dbg_msg;

	// SsExec
	public static String SsExec_fail_exec;
	/**
	 * SsExec_fail_exec and UtilSys_fail_exec_cmd are separate keys in separate sections.
	 */
	public static String SsExec_un_cmd;

	// SsInfo
	public static String SsInfo_wait;

	// SsJson
	public static String SsJson_due_to;
	/**
	 * SsJson_due_to and UtilSys_duw_to further down are different keys. Every key must be written
	 * exactly as its field name is, unusual spellings included.
	 */
	public static String SsJson_fail_parse;
	public static String SsJson_io_err;
	public static String SsJson_not_find_file;
	public static String SsJson_not_open;
	public static String SsJson_not_write;
	public static String SsJson_un_data_type;

	// SsNode
	public static String SsNode_alr_exist;
	/**
	 * SsNode_alr_exist, FscChart_alr_exist, Ui_al_exist, Token_al_exist, OemSdr_al_exist and
	 * Oemsdr_al_exist are independent keys; none of them fills another.
	 */
	public static String SsNode_inv_idx;
	public static String SsNode_not_fnd;
	public static String SsNode_not_insert_child;
	public static String SsNode_null_val;
	public static String SsNode_un_act;

	// SsTemplateInputDialog
	public static String SsTemplateInputDialog_input_any_num;
	/**
	 * SsTemplateInputDialog_input_hex_mum is matched exactly as written, so its bundle key must
	 * use the same letters.
	 */
	public static String SsTemplateInputDialog_input_dec_num;
	public static String SsTemplateInputDialog_input_hex_mum;
	public static String SsTemplateInputDialog_not_allow;
	public static String SsTemplateInputDialog_not_empty;
	public static String SsTemplateInputDialog_null_ctl;
	public static String SsTemplateInputDialog_out_max_size;

	// SsValidator
	public static String SsValidator_hex_format;
	/**
	 * SsValidator_no_empty and SsValidator_not_empty are both declared; they load from separate
	 * keys and can hold different values.
	 */
	public static String SsValidator_least_one_val;
	public static String SsValidator_many_dig;
	public static String SsValidator_must_num;
	public static String SsValidator_no_empty;
	public static String SsValidator_not_empty;
	public static String SsValidator_num_between;
	public static String SsValidator_space_not_allow;
	public static String SsValidator_to;
	public static String SsValidator_upper_case;

	// SsXml
	public static String SsXml_fail_parse;
	public static String SsXml_un_err;

	// Token
	public static String Token_al_exist;
	/**
	 * Token_overrite_it and the other Token_ names are matched as spelled. Changing the spelling
	 * of a field without changing its bundle key leaves that field with the placeholder.
	 */
	public static String Token_associ;
	public static String Token_confli_with;
	public static String Token_driver;
	public static String Token_dup_override;
	public static String Token_err_reg;
	public static String Token_in;
	public static String Token_in_drv;
	public static String Token_list;
	public static String Token_no_imple;
	public static String Token_not_inc;
	public static String Token_overrite_it;
	public static String Token_un_token;
	public static String Token_upd_notice;

	// Ui
	public static String Ui_al_exist;
	/**
	 * Ui_not_ask_again and Ui_not_inform_again, much further down, share the Ui_ prefix with this
	 * section. NLS finds each by its full name, so keeping them together here is optional.
	 */
	public static String Ui_ask_again;
	public static String Ui_exit_save;
	public static String Ui_hex_input;
	public static String Ui_info;
	public static String Ui_input_valid_hex;
	public static String Ui_no_status_msg;
	public static String Ui_not_act_shell;
	public static String Ui_sel_img;
	public static String Ui_specify_val;
	public static String Ui_un_err;
	public static String Ui_un_tree_item;
	public static String Ui_warn;

	// Util
	public static String Util_empty_range;
	/**
	 * Util_on_wondows and Util_not_linux are separate fields; as elsewhere, each key must match
	 * its field name letter for letter.
	 */
	public static String Util_in_front;
	public static String Util_in_range;
	public static String Util_inv_num;
	public static String Util_inv_size;
	public static String Util_miss;
	public static String Util_no_def;
	public static String Util_not_linux;
	public static String Util_null_arr;
	public static String Util_on_wondows;
	public static String Util_out_range;
	public static String Util_sys_err;
	public static String Util_un_oper;
	public static String Util_un_type;
	public static String Util_val_oper;
	public static String Util_var;

	// UtilApi
	public static String UtilApi_bmc_not_avail;
	public static String UtilApi_ssp_not_avail;

	// UtilFile
	public static String UtilFile_err_read;
	/**
	 * These UtilFile_ names share the name of the class whose fileWriteFromString
	 * exportMessageToFile calls, but this class passes none of them to it; only the generated
	 * source text is written.
	 */
	public static String UtilFile_err_write;
	public static String UtilFile_file_err;
	public static String UtilFile_inv_file;
	public static String UtilFile_open_err;
	public static String UtilFile_suffix_null;
	public static String UtilFile_un_class;
	public static String UtilFile_un_del;

	// UtilSecurity
	public static String UtilSecurity_un_hash_obj;
	public static String UtilSecurity_un_ras_key;

	// UtilSys
	public static String UtilSys_add_acc;
	/**
	 * Like every field here, the UtilSys_ values are shared by all readers in the program, so a
	 * reload started from anywhere changes them for everyone.
	 */
	public static String UtilSys_close_ide;
	public static String UtilSys_dev_nfound;
	public static String UtilSys_driver_install;
	public static String UtilSys_duw_to;
	public static String UtilSys_fail_exec_cmd;
	public static String UtilSys_fail_launch_wiz;
	public static String UtilSys_inv_wiz_cls;
	public static String UtilSys_login_again;
	public static String UtilSys_permission_denied;
	public static String UtilSys_ref_proj;
	public static String UtilSys_un_os;

	// BmcDialog
	public static String BmcDialog_conn_bmc;
	/**
	 * BmcDialog_file, BmcDialog_file_s and BmcDialog_file_first are separate keys, as are
	 * BmcDialog_host_na and BmcDialog_host_name. A shorter name is not a prefix that NLS expands.
	 */
	public static String BmcDialog_empty;
	public static String BmcDialog_fail_export;
	public static String BmcDialog_file;
	public static String BmcDialog_file_first;
	public static String BmcDialog_file_s;
	public static String BmcDialog_host_na;
	public static String BmcDialog_host_name;
	public static String BmcDialog_ipmi_ver;
	public static String BmcDialog_lan_proto;
	public static String BmcDialog_password;
	public static String BmcDialog_regu_lan;
	public static String BmcDialog_specify;
	public static String BmcDialog_type_c0_edit;
	public static String BmcDialog_un_find;
	public static String BmcDialog_user_na;
	public static String BmcDialog_user_name;

	// BmcProject
	public static String BmcProject_no_file_core;
	public static String BmcProject_un_find_explorer;

	// IpmiTool
	public static String IpmiTool_bmc_acc_err;
	public static String IpmiTool_un_communicate;

	// PlatformList
	public static String PlatformList_al_exist;
	/**
	 * PlatformList_al_exist and PlatformList_al_existed differ only by a suffix and are loaded
	 * independently.
	 */
	public static String PlatformList_al_existed;
	public static String PlatformList_create_prj;
	public static String PlatformList_input_new_prj;
	public static String PlatformList_pjr_not_exist;
	public static String PlatformList_prj_name;

	// PropertyMenu
	public static String PropertyMenu_associ_entry;
	public static String PropertyMenu_un_find_element;

	// PropertyViewer
	public static String PropertyViewer_be_chg;
	/**
	 * PropertyViewer_from and PropertyViewer_to, like SsValidator_to and Token_in, are short
	 * stand-alone keys. This class never joins fields together; each is a single value.
	 */
	public static String PropertyViewer_chg_prev_page;
	public static String PropertyViewer_colu_not_spec;
	public static String PropertyViewer_dup_token;
	public static String PropertyViewer_Invalid_Op;
	public static String PropertyViewer_from;
	public static String PropertyViewer_non_ascii;
	public static String PropertyViewer_prev_data;
	public static String PropertyViewer_redo_prev_chg;
	public static String PropertyViewer_to;
	public static String PropertyViewer_undo_prev_chg;
	public static String PropertyViewer_val_restore;
	public static String PropertyViewer_wrong_char;

	// SsCell
	public static String SsCell_len_overflow;
	/**
	 * SsCell_max and SsCell_min are two keys, and nothing here would notice if a bundle swapped
	 * their values.
	 */
	public static String SsCell_max;
	public static String SsCell_min;
	public static String SsCell_not_contain;
	public static String SsCell_not_len;
	public static String SsCell_un_empty;

	// SsCellEditorIp
	public static String SsCellEditorIp_fail_ip_addr;

	// SsCellEditorMac
	public static String SsCellEditorMac_val_invalid;

	// SsCellEditorPort
	public static String SsCellEditorPort_not_dec;
	/**
	 * The number-like parts of SsCellEditorPort_out_range_65535 and SsCellEditorPort_out_range_ff
	 * are plain characters of the key to NLS.
	 */
	public static String SsCellEditorPort_not_hex;
	public static String SsCellEditorPort_out_range_65535;
	public static String SsCellEditorPort_out_range_ff;
	public static String SsCellEditorPort_val_invalid;

	// SsCellNumericBase
	public static String SsCellNumericBase_must_val;
	public static String SsCellNumericBase_val_large;
	public static String SsCellNumericBase_val_small;

	// SsCellUndo
	public static String SsCellUndo_cdll_chg;
	public static String SsCellUndo_null_obj;

	// TemplateEditor
	public static String TemplateEditor_un_feature_key;
	public static String TemplateEditor_un_tmp_input;

	// FruCellButton
	public static String FruCellButton_arr_edit;

	// AbstractHandlerWebBrowser
	public static String AbstractHandlerWebBrowser_fail_conn_domain;
	/**
	 * AbstractHandlerWebBrowser_fail_conn_domain and HandlerVPN_conn_domain share a word but are
	 * unrelated keys.
	 */
	public static String AbstractHandlerWebBrowser_fail_conn_net;

	// HandlerIts
	public static String HandlerIts_conn_test;
	public static String HandlerIts_curr_page;

	// HandlerLiveUpdate
	public static String HandlerLiveUpdate_fail_run_live_upd;
	/**
	 * HandlerLiveUpdate_live_upd, EvvelioLiveUpdate_live_upd and LiveUpdate_live_upd are three
	 * separate keys under three separate prefixes.
	 */
	public static String HandlerLiveUpdate_live_upd;
	public static String HandlerLiveUpdate_live_upd_succ;
	public static String HandlerLiveUpdate_not_supp_windows;
	public static String HandlerLiveUpdate_un_find_live_upd;
	public static String HandlerLiveUpdate_Task_Main;
	public static String HandlerLiveUpdate_Task_Check_Proc;
	public static String HandlerLiveUpdate_Task_Wait_Trigger;
	public static String HandlerLiveUpdate_Task_Trigger;
	public static String HandlerLiveUpdate_Error_Timeout;

	// HandlerReportByMail
	public static String HandlerReportByMail_feed_issue;
	public static String HandlerReportByMail_un_find_mail;

	// HandlerSide
	public static String HandlerSide_un_cmd_id;

	// BaseDialogHelper
	public static String BaseDialogHelper_task_of;

	// DialogHelper
	public static String DialogHelper_corr_to;
	/**
	 * DialogHelper_un_help_id and SsHelper_help_id are separate keys.
	 */
	public static String DialogHelper_dep_not_comp;
	public static String DialogHelper_inv_help_cls;
	public static String DialogHelper_inv_spec;
	public static String DialogHelper_must_first;
	public static String DialogHelper_un_dep_id;
	public static String DialogHelper_un_help_id;

	// Helpergui
	public static String HelperGui_1;

	// HelperGuiSysCommand
	public static String HelperGuiSysCommand_inter_err;
	/**
	 * HelperGui_1, declared just above, ends in a digit, which both a Java name and a properties
	 * key allow; its key must be exactly HelperGui_1.
	 */
	public static String HelperGuiSysCommand_inv_filter;
	public static String HelperGuiSysCommand_launch_asso;
	public static String HelperGuiSysCommand_open_prj;

	// SsHelper
	public static String SsHelper_found_for;
	/**
	 * SsHelper_nfound, UtilSys_dev_nfound, VpnDialog_vpn_nfound and OemSdr_viewer_nfound all end
	 * in nfound but are separate keys.
	 */
	public static String SsHelper_help_id;
	public static String SsHelper_nfound;
	public static String SsHelper_no_parent;
	public static String SsHelper_turn_on;
	public static String SsHelper_un_func;
	public static String SsHelper_un_id;

	// SsIni
	public static String SsIni_inv_format;
	/**
	 * SsIni_io_err and SsJson_io_err each load from their own key.
	 */
	public static String SsIni_io_err;
	public static String SsIni_open_err;

	// EvvelioLiveUpdate
	public static String EvvelioLiveUpdate_be_upd;
	/**
	 * EvvelioLiveUpdate_restart and Common_Restart near the top are two keys; changing one value
	 * does not change the other.
	 */
	public static String EvvelioLiveUpdate_live_upd;
	public static String EvvelioLiveUpdate_restart;

	// LiveUpdate
	public static String LiveUpdate_fail_upd;
	/**
	 * LiveUpdate_fail_upd and DialogChart_fail_upd are separate keys.
	 */
	public static String LiveUpdate_live_upd;
	public static String LiveUpdate_mod_chg;
	public static String LiveUpdate_need_chg;
	public static String LiveUpdate_new_ver;
	public static String LiveUpdate_upd_from;

	// SshShell
	public static String SshShell_conn_err;
	public static String SshShell_ssh_conn;

	// PefSelectSensorDialog
	public static String PefSelectSensorDialog_off_bit;
	public static String PefSelectSensorDialog_ori_sensor;
	public static String PefSelectSensorDialog_ori_type;
	public static String PefSelectSensorDialog_ready_before;
	public static String PefSelectSensorDialog_sdr_map;
	public static String PefSelectSensorDialog_sensor_name;
	public static String PefSelectSensorDialog_sensor_type;

	// SsPefData
	public static String SsPefData_tmp_fail;

	// PreferenceFru
	public static String PreferenceFru_dev_addr;
	/**
	 * PreferenceFru_ipmi_ver, PreferenceSdr_ipmi_ver and BmcDialog_ipmi_ver are three keys, and
	 * the fmt_ver and header_info pairs are likewise separate.
	 */
	public static String PreferenceFru_dev_bus;
	public static String PreferenceFru_fmt_ver;
	public static String PreferenceFru_fru_info;
	public static String PreferenceFru_fru_title;
	public static String PreferenceFru_header_info;
	public static String PreferenceFru_ipmi_ver;
	public static String PreferenceFru_nv_type;
	public static String PreferenceFru_start_addr;

	// PreferencePage
	public static String PreferencePage_expert_restart;
	public static String PreferencePage_req_pwd;

	// PreferenceSdr
	public static String PreferenceSdr_c0_edit;
	public static String PreferenceSdr_fmt_ver;
	public static String PreferenceSdr_header_info;
	public static String PreferenceSdr_ipmi_ver;
	public static String PreferenceSdr_name;
	public static String PreferenceSdr_oem_id;

	// PreferencePrj
	public static String PreferencePrj_SaveWizard;
	/**
	 * The PreferencePrj_ fields share only their leading letters with the Preference field; each
	 * of them is its own key.
	 */
	public static String PreferencePrj_ReopenSsp;

	// DialogOemSdr
	public static String DialogOemSdr_add_ent;
	/**
	 * The digit in DialogOemSdr_size_must_1 is part of the key, like the digits in other names
	 * here.
	 */
	public static String DialogOemSdr_detect;
	public static String DialogOemSdr_err_size;
	public static String DialogOemSdr_inv_tag_name;
	public static String DialogOemSdr_nfound;
	public static String DialogOemSdr_no_more_room;
	public static String DialogOemSdr_size_must_1;
	public static String DialogOemSdr_un_sub_type;
	public static String DialogOemSdr_zero_size;

	// DialogSdrTool
	public static String DialogSdrTool_data_chg;
	public static String DialogSdrTool_nothing_export;

	// FscChart
	public static String FscChart_alr_exist;
	/**
	 * FscChart_fan_spd and FscChart_fan_speed are both declared, and they are separate keys.
	 */
	public static String FscChart_create_new;
	public static String FscChart_cur_id;
	public static String FscChart_cur_not_exist;
	public static String FscChart_degree;
	public static String FscChart_dup_cur_id;
	public static String FscChart_enter_cur_id;
	public static String FscChart_enter_fan_spd;
	public static String FscChart_fan_spd;
	public static String FscChart_fan_speed;
	public static String FscChart_line_skip;
	public static String FscChart_mis_data_len;
	public static String FscChart_multi_cur_fnd;
	public static String FscChart_no_enough_data;
	public static String FscChart_non_even_data;
	public static String FscChart_oem_sdr;
	public static String FscChart_of_cur_id;
	public static String FscChart_running;
	public static String FscChart_sdr_save;
	public static String FscChart_set_tpoint;
	public static String FscChart_step_cur;
	public static String FscChart_temp;
	public static String FscChart_trig_point_set;
	public static String FscChart_wrong_data_pair;

	// OemSdr
	public static String OemSdr_al_exist;
	/**
	 * These OemSdr_ names and the Oemsdr_ names near the end differ only in the case of one
	 * letter. Java and properties keys both treat them as different, so OemSdr_al_exist and
	 * Oemsdr_al_exist are two fields with two keys.
	 */
	public static String OemSdr_dup_def_val;
	public static String OemSdr_found;
	public static String OemSdr_in;
	public static String OemSdr_in_sdr_tmp;
	public static String OemSdr_last_one;
	public static String OemSdr_nfound_under;
	public static String OemSdr_no;
	public static String OemSdr_no_entrie;
	public static String OemSdr_no_name_give;
	public static String OemSdr_oem_sdr;
	public static String OemSdr_right_above;
	public static String OemSdr_sel_follow_type;
	public static String OemSdr_tmp_open_fail;
	public static String OemSdr_un_tag_name;
	public static String OemSdr_viewer_nfound;

	// SsSdr
	public static String SsSdr_al_exist_sdr_type;
	public static String SsSdr_file_path_not_give;
	public static String SsSdr_sen_num_err;
	public static String SsSdr_uni_id;

	// SsSdrBin
	public static String SsSdrBin_chksum_err;
	public static String SsSdrBin_crc16;
	public static String SsSdrBin_err;
	public static String SsSdrBin_fail_get_list;
	public static String SsSdrBin_save_abort;
	public static String SsSdrBin_succ_convert;

	// SsSdrFile
	public static String SsSdrFile_bin_exp_comp;
	/**
	 * SsSdrFile_inv_rec_type and SsSdrFile_inv_rec_type_s are two keys; NLS attaches no meaning to
	 * the _s suffix.
	 */
	public static String SsSdrFile_bin_inp_fail;
	public static String SsSdrFile_buf_idx;
	public static String SsSdrFile_do_need;
	public static String SsSdrFile_fail_read_file;
	public static String SsSdrFile_inv_id;
	public static String SsSdrFile_inv_rec_type;
	public static String SsSdrFile_inv_rec_type_s;
	public static String SsSdrFile_inv_sdr_ver;
	public static String SsSdrFile_len_mis;
	public static String SsSdrFile_re_assign;
	public static String SsSdrFile_save_abort;
	public static String SsSdrFile_sdr_len_err;
	public static String SsSdrFile_un_eof;
	public static String SsSdrFile_un_file_type;

	// SsSdrMenu
	public static String SsSdrMenu_associ_sen;
	public static String SsSdrMenu_data_empty;
	public static String SsSdrMenu_exp_comp;
	public static String SsSdrMenu_fail_exp_sdr;
	public static String SsSdrMenu_file_err;
	public static String SsSdrMenu_imp_sdr_rec;
	public static String SsSdrMenu_io_err;
	public static String SsSdrMenu_new_rec;
	public static String SsSdrMenu_sdr_id;
	public static String SsSdrMenu_sdr_rec_imp;
	public static String SsSdrMenu_sel_sdr_rec;

	// SsSdrPage
	public static String SsSdrPage_calcu;
	/**
	 * SsSdrPage_calcu and SsSdrPage_cslcu_res are matched exactly as spelled.
	 */
	public static String SsSdrPage_cslcu_res;
	public static String SsSdrPage_helper;
	public static String SsSdrPage_len_too_large;
	public static String SsSdrPage_read_sdr;
	public static String SsSdrPage_rec_len;
	public static String SsSdrPage_set_sdr;

	// SsSdrTagPanel
	public static String SsSdrTagPanel_comp_tag;
	public static String SsSdrTagPanel_no_sdr_associ;

	// SsSdrTemplate
	public static String SsSdrTemplate_inv_sdr_type;
	public static String SsSdrTemplate_tmp_parse_fail;

	// SsSdrUi
	public static String SsSdrUi_drag_drop;
	/**
	 * SsSdrUi_file_path and SsSdr_file_path_not_give are separate keys in separate sections.
	 */
	public static String SsSdrUi_file_path;
	public static String SsSdrUi_no_valid_sdr;
	public static String SsSdrUi_not_drop_here;
	public static String SsSdrUi_pop_menu;
	public static String SsSdrUi_rec_id;
	public static String SsSdrUi_rec_type;
	public static String SsSdrUi_sdr_size;

	// SdrCalculator
	public static String SdrCalculator_calcu_data;
	public static String SdrCalculator_cant_be;
	public static String SdrCalculator_inp_data;
	public static String SdrCalculator_inv_axis;
	public static String SdrCalculator_ipmi_sdr_data;
	public static String SdrCalculator_must_diff;
	public static String SdrCalculator_reset;

	// ViewShortcut
	public static String ViewShortcut_dete_dir;
	/**
	 * ViewShortcut_must_have and ViewShortcut_must_have_s are separate keys, as are
	 * ViewShortcut_for, ViewShortcut_for_help and ViewShortcut_for_scut; each needs its own bundle
	 * entry.
	 */
	public static String ViewShortcut_fail_parse_scut;
	public static String ViewShortcut_for;
	public static String ViewShortcut_for_help;
	public static String ViewShortcut_for_scut;
	public static String ViewShortcut_hlp_not_launch;
	public static String ViewShortcut_inv_hlp_id;
	public static String ViewShortcut_must_have;
	public static String ViewShortcut_must_have_s;
	public static String ViewShortcut_no_conform;
	public static String ViewShortcut_node_nfound;
	public static String ViewShortcut_note_that;
	public static String ViewShortcut_open_all_file;
	public static String ViewShortcut_or_file;
	public static String ViewShortcut_or_nofify;
	public static String ViewShortcut_un_attr;
	public static String ViewShortcut_un_node_name;
	public static String ViewShortcut_un_open_scut;

	// ControlPanelTable
	public static String ControlPanelTable_find_next;

	// ControlPanelTableFilter
	public static String ControlPanelTableFilter_filter;

	// ControlPanelTree
	public static String ControlPanelTree_find_next;

	// DialogArrayEdit
	public static String DialogArrayEdit_add_entry;
	/**
	 * DialogArrayEdit_add_entry and DialogNumArrayEdit_add_entry below are two keys.
	 */
	public static String DialogArrayEdit_delete_failed;
	public static String DialogArrayEdit_hex_edit;
	public static String DialogArrayEdit_len_fix;
	public static String DialogArrayEdit_too_many_delete;
	public static String DialogArrayEdit_too_many_entry;
	public static String DialogArrayEdit_too_few_entry;

	// DialogChart
	public static String DialogChart_any_data;
	public static String DialogChart_export_bmc;
	public static String DialogChart_fail_upd;
	public static String DialogChart_save;

	// DialogHexEdit
	public static String DialogHexEdit_cancel;
	/**
	 * DialogHexEdit_cancel and DialogNewEvent_cancel, like the ok keys of both dialogs, are loaded
	 * separately.
	 */
	public static String DialogHexEdit_hex_edit;
	public static String DialogHexEdit_ok;

	// DialogInternalError
	public static String DialogInternalError_enc_err;
	public static String DialogInternalError_ok;
	public static String DialogInternalError_oops;
	public static String DialogInternalError_rep_help_desk;

	// DialogNewEvent
	public static String DialogNewEvent_cancel;
	public static String DialogNewEvent_dis_offset;
	public static String DialogNewEvent_event_id;
	public static String DialogNewEvent_new_event;
	public static String DialogNewEvent_ok;
	public static String DialogNewEvent_sen_id;
	public static String DialogNewEvent_sig_id;

	// DialogNumArrayEdit
	public static String DialogNumArrayEdit_add;
	public static String DialogNumArrayEdit_add_code;
	public static String DialogNumArrayEdit_add_entry;
	public static String DialogNumArrayEdit_arr_edit;
	public static String DialogNumArrayEdit_remove;

	// DialogReport
	public static String DialogReport_copy_clip;

	// InstallDialog
	public static String InstallDialog_install;

	// ReleaseNoteDialog
	public static String ReleaseNoteDialog_res_note;
	/**
	 * ReleaseNoteDialog_res_note and ReleaseNoteDialog_resnote differ only by an underscore and
	 * are separate keys.
	 */
	public static String ReleaseNoteDialog_resnote;
	public static String ReleaseNoteDialog_upd_ver;

	// ReqPkg
	public static String ReqPkg_apt_lock;
	public static String ReqPkg_continue_opera;
	public static String ReqPkg_install_pkg;
	public static String ReqPkg_mis_pkg;

	// RunProc
	public static String RunProc_cancel_proc;

	// StructViewer
	public static String StructViewer_field_tmp_err;
	public static String StructViewer_hex_val;
	public static String StructViewer_inv_size_fnd;
	public static String StructViewer_max_val;
	public static String StructViewer_overflow_width;

	// UtilityMenu
	public static String UtilityMenu_effector;
	/**
	 * UtilityMenu_calcu and SsSdrPage_calcu are separate keys.
	 */
	public static String UtilityMenu_calcu;
	public static String UtilityMenu_compo;
	public static String UtilityMenu_fault;
	public static String UtilityMenu_file_dig;
	public static String UtilityMenu_module;
	public static String UtilityMenu_preview;
	public static String UtilityMenu_sel_file;
	public static String UtilityMenu_sensor;

	// UtilityToolbar
	public static String UtilityToolbar_belong;

	// VPN
	public static String HandlerVPN_conn_domain;
	/**
	 * The VPN heading covers fields with three prefixes, HandlerVPN_, VpnDialog_ and
	 * VpnDisconnDialog_; the heading does not group them for NLS.
	 */
	public static String HandlerVPN_conn_vpn;
	public static String HandlerVPN_conn_vpn_test;
	public static String HandlerVPN_disconn_vpn_test;
	public static String HandlerVPN_elapsed_time;
	public static String HandlerVPN_fail_out;
	public static String HandlerVPN_fail_sign_out;
	public static String VpnDialog_account;
	public static String VpnDialog_client_exist;
	public static String VpnDialog_domain;
	public static String VpnDialog_isas;
	public static String VpnDialog_login;
	public static String VpnDialog_only_linux;
	public static String VpnDialog_password;
	public static String VpnDialog_pkg_miss;
	public static String VpnDialog_remember;
	public static String VpnDialog_signin;
	public static String VpnDialog_vpn_conn;
	public static String VpnDialog_vpn_nfound;
	public static String VpnDialog_welcome;
	public static String VpnDisconnDialog_auto_sign;
	public static String VpnDisconnDialog_sign_out;
	public static String VpnDisconnDialog_sign_out_vpn;

	/**
	 * ResourceManager_wrong_dec and SWTResourceManager_wrong_dec are two keys, and
	 * ERROR_Message_MustBeDecimal is a third, unrelated one.
	 */
	public static String ResourceManager_wrong_dec;
	public static String SWTResourceManager_wrong_dec;
	public static String ERROR_Message_MustBeDecimal;
	public static String ERROR_Message_Occupied;
	public static String Dialog_PleaseInputNumberFor;

	/**
	 * The peftypes_, sdroem_ and sdrtypes_ fields that follow load like the rest. The numbers in
	 * each name are part of the key and are never used as indices, so NLS looks up only the names
	 * declared here, and a bundle key with a number not declared here has no field to go to.
	 */
	public static String peftypes_sst_5_1;
	public static String peftypes_sst_6_1;
	public static String peftypes_sst_7_1;
	/**
	 * peftypes_sst_00_1 keeps both zeros in its key; a key written with a single zero would not
	 * match it.
	 */
	public static String peftypes_sst_00_1;
	public static String peftypes_sst_10_1;
	public static String peftypes_sst_11_1;
	public static String peftypes_sst_12_1;
	public static String peftypes_sst_13_1;
	public static String peftypes_sst_14_1;
	public static String peftypes_sst_15_1;
	public static String peftypes_sst_16_1;
	public static String peftypes_sst_17_1;
	public static String peftypes_sst_18_1;
	public static String peftypes_sst_21_1;
	public static String peftypes_sst_22_1;
	public static String peftypes_sst_23_1;
	public static String peftypes_sst_24_1;
	public static String peftypes_sst_27_1;
	public static String peftypes_sst_37_1;
	public static String peftypes_sst_38_1;
	public static String peftypes_sst_39_1;
	public static String peftypes_sst_40_1;
	public static String peftypes_sst_42_1;
	public static String peftypes_sst_44_1;
	public static String peftypes_sst_49_1;
	public static String peftypes_sst_50_1;
	public static String peftypes_sst_63_1;
	public static String peftypes_sst_73_1;
	public static String peftypes_sst_83_1;
	public static String peftypes_sst_94_1;
	public static String peftypes_sst_104_1;
	public static String peftypes_sst_114_1;
	public static String peftypes_sst_125_1;
	public static String peftypes_sst_135_1;
	public static String peftypes_sst_145_1;
	/**
	 * The sdroem_ names start a new prefix. Each needs its own key, and no sdroem_ field shares a
	 * value with the peftypes_ or sdrtypes_ field that has the same number.
	 */
	public static String sdroem_sst_33_1;
	public static String sdroem_sst_37_1;
	public static String sdroem_sst_38_1;
	public static String sdroem_sst_42_1;
	public static String sdroem_sst_43_1;
	public static String sdroem_sst_44_1;
	public static String sdroem_sst_48_1;
	public static String sdroem_sst_49_1;
	public static String sdroem_sst_50_1;
	public static String sdroem_sst_51_1;
	public static String sdroem_sst_52_1;
	public static String sdroem_sst_53_1;
	public static String sdroem_sst_54_1;
	public static String sdroem_sst_55_1;
	public static String sdroem_sst_56_1;
	public static String sdroem_sst_57_1;
	public static String sdroem_sst_58_1;
	public static String sdroem_sst_59_1;
	public static String sdroem_sst_60_1;
	public static String sdroem_sst_61_1;
	public static String sdroem_sst_62_1;
	public static String sdroem_sst_67_1;
	public static String sdroem_sst_68_1;
	public static String sdroem_sst_69_1;
	public static String sdroem_sst_70_1;
	public static String sdroem_sst_71_1;
	public static String sdroem_sst_72_1;
	public static String sdroem_sst_73_1;
	public static String sdroem_sst_74_1;
	public static String sdroem_sst_75_1;
	public static String sdroem_sst_76_1;
	public static String sdroem_sst_77_1;
	public static String sdroem_sst_78_1;
	public static String sdroem_sst_79_1;
	public static String sdroem_sst_80_1;
	public static String sdroem_sst_81_1;
	public static String sdroem_sst_82_1;
	public static String sdroem_sst_83_1;
	public static String sdroem_sst_84_1;
	public static String sdroem_sst_85_1;
	public static String sdroem_sst_90_1;
	public static String sdroem_sst_91_1;
	public static String sdroem_sst_92_1;
	public static String sdroem_sst_93_1;
	public static String sdroem_sst_94_1;
	public static String sdroem_sst_95_1;
	public static String sdroem_sst_96_1;
	public static String sdroem_sst_97_1;
	public static String sdroem_sst_101_1;
	public static String sdroem_sst_102_1;
	public static String sdroem_sst_112_1;
	public static String sdroem_sst_113_1;
	public static String sdroem_sst_114_1;
	public static String sdroem_sst_115_1;
	public static String sdroem_sst_116_1;
	public static String sdroem_sst_117_1;
	public static String sdroem_sst_118_1;
	public static String sdroem_sst_119_1;
	public static String sdroem_sst_120_1;
	public static String sdroem_sst_125_1;
	public static String sdroem_sst_126_1;
	public static String sdroem_sst_127_1;
	public static String sdroem_sst_132_1;
	public static String sdroem_sst_133_1;
	public static String sdroem_sst_138_1;
	public static String sdroem_sst_139_1;
	public static String sdroem_sst_140_1;
	public static String sdroem_sst_141_1;
	public static String sdroem_sst_142_1;
	public static String sdroem_sst_143_1;
	public static String sdroem_sst_144_1;
	public static String sdroem_sst_145_1;
	public static String sdroem_sst_146_1;
	public static String sdroem_sst_151_1;
	public static String sdroem_sst_152_1;
	public static String sdroem_sst_153_1;
	public static String sdroem_sst_154_1;
	public static String sdroem_sst_155_1;
	public static String sdroem_sst_160_1;
	public static String sdroem_sst_161_1;
	public static String sdroem_sst_166_1;
	public static String sdroem_sst_167_1;
	/**
	 * Any value in this long run that contains quotes, backslashes or line breaks is escaped by
	 * exportMessageToFile, so the exported literal reads back as the same text.
	 */
	public static String sdroem_sst_168_1;
	public static String sdroem_sst_170_1;
	public static String sdroem_sst_179_1;
	public static String sdroem_sst_180_1;
	public static String sdroem_sst_181_1;
	public static String sdroem_sst_187_1;
	public static String sdroem_sst_188_1;
	public static String sdroem_sst_189_1;
	public static String sdroem_sst_190_1;
	public static String sdroem_sst_191_1;
	public static String sdroem_sst_193_1;
	public static String sdroem_sst_194_1;
	public static String sdroem_sst_200_1;
	public static String sdroem_sst_201_1;
	public static String sdroem_sst_202_1;
	public static String sdroem_sst_208_1;
	public static String sdroem_sst_209_1;
	public static String sdroem_sst_210_1;
	public static String sdroem_sst_223_1;
	public static String sdroem_sst_224_1;
	public static String sdroem_sst_225_1;
	public static String sdroem_sst_226_1;
	public static String sdroem_sst_231_1;
	public static String sdroem_sst_232_1;
	public static String sdroem_sst_233_1;
	public static String sdroem_sst_239_1;
	public static String sdroem_sst_240_1;
	public static String sdroem_sst_241_1;
	public static String sdroem_sst_247_1;
	public static String sdroem_sst_248_1;
	public static String sdroem_sst_249_1;
	public static String sdroem_sst_250_1;
	public static String sdroem_sst_252_1;
	public static String sdroem_sst_253_1;
	public static String sdroem_sst_260_1;
	public static String sdroem_sst_261_1;
	public static String sdroem_sst_262_1;
	public static String sdroem_sst_263_1;
	public static String sdroem_sst_264_1;
	public static String sdroem_sst_265_1;
	public static String sdroem_sst_266_1;
	public static String sdroem_sst_273_1;
	public static String sdroem_sst_275_1;
	public static String sdroem_sst_276_1;
	public static String sdroem_sst_279_1;
	public static String sdroem_sst_280_1;
	public static String sdroem_sst_281_1;
	public static String sdroem_sst_283_1;
	public static String sdroem_sst_284_1;
	public static String sdroem_sst_286_1;
	public static String sdroem_sst_287_1;
	public static String sdroem_sst_290_1;
	public static String sdroem_sst_291_1;
	public static String sdroem_sst_292_1;
	public static String sdroem_sst_293_1;
	public static String sdroem_sst_294_1;
	public static String sdroem_sst_295_1;
	public static String sdroem_sst_296_1;
	public static String sdroem_sst_297_1;
	public static String sdroem_sst_300_1;
	public static String sdroem_sst_301_1;
	public static String sdroem_sst_302_1;
	public static String sdroem_sst_303_1;
	public static String sdroem_sst_304_1;
	public static String sdroem_sst_306_1;
	public static String sdroem_sst_307_1;
	public static String sdroem_sst_309_1;
	public static String sdroem_sst_310_1;
	public static String sdroem_sst_311_1;
	public static String sdroem_sst_312_1;
	public static String sdroem_sst_313_1;
	public static String sdroem_sst_314_1;
	public static String sdroem_sst_315_1;
	public static String sdroem_sst_316_1;
	public static String sdroem_sst_317_1;
	public static String sdroem_sst_318_1;
	public static String sdroem_sst_319_1;
	public static String sdroem_sst_320_1;
	public static String sdroem_sst_321_1;
	public static String sdroem_sst_322_1;
	public static String sdroem_sst_323_1;
	public static String sdroem_sst_324_1;
	public static String sdroem_sst_327_1;
	public static String sdroem_sst_328_1;
	public static String sdroem_sst_329_1;
	public static String sdroem_sst_330_1;
	public static String sdroem_sst_331_1;
	public static String sdroem_sst_332_1;
	public static String sdroem_sst_333_1;
	public static String sdroem_sst_334_1;
	public static String sdroem_sst_335_1;
	public static String sdroem_sst_336_1;
	public static String sdroem_sst_337_1;
	public static String sdroem_sst_338_1;
	public static String sdroem_sst_339_1;
	public static String sdroem_sst_340_1;
	public static String sdroem_sst_341_1;
	public static String sdroem_sst_342_1;
	public static String sdroem_sst_345_1;
	public static String sdroem_sst_346_1;
	/**
	 * Declaring one of these fields twice would not compile, so this class cannot create two
	 * fields for one key.
	 */
	public static String sdroem_sst_347_1;
	public static String sdroem_sst_348_1;
	public static String sdroem_sst_349_1;
	public static String sdroem_sst_350_1;
	public static String sdroem_sst_351_1;
	public static String sdroem_sst_352_1;
	public static String sdroem_sst_353_1;
	public static String sdroem_sst_354_1;
	public static String sdroem_sst_355_1;
	public static String sdroem_sst_356_1;
	public static String sdroem_sst_357_1;
	public static String sdroem_sst_358_1;
	public static String sdroem_sst_361_1;
	public static String sdroem_sst_362_1;
	public static String sdroem_sst_363_1;
	public static String sdroem_sst_364_1;
	public static String sdroem_sst_367_1;
	public static String sdroem_sst_370_1;
	public static String sdroem_sst_373_1;
	public static String sdroem_sst_374_1;
	public static String sdroem_sst_377_1;
	public static String sdroem_sst_380_1;
	public static String sdroem_sst_381_1;
	public static String sdroem_sst_384_1;
	public static String sdroem_sst_387_1;
	public static String sdroem_sst_388_1;
	public static String sdroem_sst_391_1;
	public static String sdroem_sst_392_1;
	public static String sdroem_sst_393_1;
	public static String sdroem_sst_396_1;
	public static String sdroem_sst_397_1;
	public static String sdroem_sst_400_1;
	public static String sdroem_sst_401_1;
	public static String sdroem_sst_402_1;
	public static String sdroem_sst_403_1;
	public static String sdroem_sst_405_1;
	public static String sdroem_sst_406_1;
	public static String sdroem_sst_407_1;
	public static String sdroem_sst_408_1;
	public static String sdroem_sst_409_1;
	public static String sdroem_sst_410_1;
	public static String sdroem_sst_411_1;
	public static String sdroem_sst_412_1;
	public static String sdroem_sst_413_1;
	public static String sdroem_sst_414_1;
	public static String sdroem_sst_415_1;
	public static String sdroem_sst_416_1;
	public static String sdroem_sst_417_1;
	public static String sdroem_sst_419_1;
	public static String sdroem_sst_420_1;
	public static String sdroem_sst_422_1;
	public static String sdroem_sst_423_1;
	public static String sdroem_sst_428_1;
	public static String sdroem_sst_429_1;
	public static String sdroem_sst_430_1;
	public static String sdroem_sst_431_1;
	public static String sdroem_sst_432_1;
	public static String sdroem_sst_433_1;
	public static String sdroem_sst_434_1;
	public static String sdroem_sst_435_1;
	public static String sdroem_sst_436_1;
	public static String sdroem_sst_437_1;
	public static String sdroem_sst_438_1;
	public static String sdroem_sst_439_1;
	public static String sdroem_sst_441_1;
	public static String sdroem_sst_442_1;
	public static String sdroem_sst_443_1;
	public static String sdroem_sst_444_1;
	public static String sdroem_sst_445_1;
	public static String sdroem_sst_446_1;
	public static String sdroem_sst_447_1;
	public static String sdroem_sst_448_1;
	public static String sdroem_sst_449_1;
	public static String sdroem_sst_456_1;
	public static String sdroem_sst_457_1;
	public static String sdroem_sst_458_1;
	public static String sdroem_sst_459_1;
	public static String sdroem_sst_460_1;
	public static String sdroem_sst_461_1;
	public static String sdroem_sst_462_1;
	public static String sdroem_sst_463_1;
	public static String sdroem_sst_464_1;
	public static String sdroem_sst_465_1;
	public static String sdroem_sst_466_1;
	public static String sdroem_sst_467_1;
	public static String sdroem_sst_469_1;
	public static String sdroem_sst_470_1;
	public static String sdroem_sst_471_1;
	public static String sdroem_sst_472_1;
	public static String sdroem_sst_473_1;
	public static String sdroem_sst_474_1;
	public static String sdroem_sst_475_1;
	public static String sdroem_sst_476_1;
	public static String sdroem_sst_477_1;
	public static String sdroem_sst_484_1;
	public static String sdroem_sst_485_1;
	public static String sdroem_sst_487_1;
	public static String sdroem_sst_488_1;
	public static String sdroem_sst_491_1;
	public static String sdroem_sst_492_1;
	/**
	 * Reading any of these fields is a plain static field access; the lookup already happened
	 * once, inside NLS.initializeMessages.
	 */
	public static String sdroem_sst_493_1;
	public static String sdroem_sst_495_1;
	public static String sdroem_sst_496_1;
	public static String sdroem_sst_497_1;
	public static String sdroem_sst_498_1;
	public static String sdroem_sst_503_1;
	public static String sdroem_sst_504_1;
	public static String sdroem_sst_506_1;
	public static String sdroem_sst_507_1;
	public static String sdroem_sst_509_1;
	public static String sdroem_sst_515_1;
	public static String sdroem_sst_517_1;
	public static String sdroem_sst_518_1;
	public static String sdroem_sst_524_1;
	public static String sdroem_sst_525_1;
	public static String sdroem_sst_526_1;
	public static String sdroem_sst_527_1;
	public static String sdroem_sst_528_1;
	public static String sdroem_sst_530_1;
	public static String sdroem_sst_531_1;
	public static String sdroem_sst_533_1;
	public static String sdroem_sst_534_1;
	public static String sdroem_sst_539_1;
	public static String sdroem_sst_540_1;
	public static String sdroem_sst_541_1;
	public static String sdroem_sst_546_1;
	public static String sdroem_sst_547_1;
	public static String sdroem_sst_548_1;
	public static String sdroem_sst_549_1;
	public static String sdroem_sst_550_1;
	public static String sdroem_sst_551_1;
	public static String sdroem_sst_552_1;
	public static String sdroem_sst_553_1;
	public static String sdroem_sst_554_1;
	public static String sdroem_sst_555_1;
	public static String sdroem_sst_556_1;
	public static String sdroem_sst_557_1;
	public static String sdroem_sst_558_1;
	public static String sdroem_sst_559_1;
	public static String sdroem_sst_560_1;
	public static String sdroem_sst_561_1;
	public static String sdroem_sst_562_1;
	public static String sdroem_sst_563_1;
	public static String sdroem_sst_564_1;
	public static String sdroem_sst_565_1;
	public static String sdroem_sst_566_1;
	public static String sdroem_sst_567_1;
	public static String sdroem_sst_568_1;
	public static String sdroem_sst_569_1;
	public static String sdroem_sst_570_1;
	public static String sdroem_sst_571_1;
	public static String sdroem_sst_572_1;
	public static String sdroem_sst_573_1;
	public static String sdroem_sst_574_1;
	public static String sdroem_sst_575_1;
	public static String sdroem_sst_576_1;
	public static String sdroem_sst_577_1;
	public static String sdroem_sst_578_1;
	public static String sdroem_sst_579_1;
	public static String sdroem_sst_580_1;
	public static String sdroem_sst_581_1;
	public static String sdroem_sst_582_1;
	public static String sdroem_sst_583_1;
	public static String sdroem_sst_584_1;
	public static String sdroem_sst_585_1;
	public static String sdroem_sst_586_1;
	public static String sdroem_sst_587_1;
	public static String sdroem_sst_588_1;
	public static String sdroem_sst_589_1;
	public static String sdroem_sst_590_1;
	public static String sdroem_sst_591_1;
	public static String sdroem_sst_592_1;
	public static String sdroem_sst_593_1;
	public static String sdroem_sst_594_1;
	public static String sdroem_sst_595_1;
	public static String sdroem_sst_596_1;
	public static String sdroem_sst_597_1;
	public static String sdroem_sst_598_1;
	public static String sdroem_sst_599_1;
	public static String sdroem_sst_600_1;
	public static String sdroem_sst_601_1;
	public static String sdroem_sst_602_1;
	public static String sdroem_sst_603_1;
	public static String sdroem_sst_604_1;
	public static String sdroem_sst_605_1;
	public static String sdroem_sst_606_1;
	/**
	 * The sdrtypes_ fields begin here. sdrtypes_sst_37_1, sdroem_sst_37_1 and peftypes_sst_37_1
	 * all exist and are three different keys.
	 */
	public static String sdrtypes_sst_4_1;
	public static String sdrtypes_sst_5_1;
	public static String sdrtypes_sst_6_1;
	public static String sdrtypes_sst_7_1;
	public static String sdrtypes_sst_9_1;
	public static String sdrtypes_sst_10_1;
	public static String sdrtypes_sst_13_1;
	public static String sdrtypes_sst_14_1;
	public static String sdrtypes_sst_15_1;
	public static String sdrtypes_sst_17_1;
	public static String sdrtypes_sst_18_1;
	public static String sdrtypes_sst_20_1;
	public static String sdrtypes_sst_21_1;
	public static String sdrtypes_sst_24_1;
	public static String sdrtypes_sst_25_1;
	public static String sdrtypes_sst_26_1;
	public static String sdrtypes_sst_27_1;
	public static String sdrtypes_sst_28_1;
	public static String sdrtypes_sst_29_1;
	public static String sdrtypes_sst_30_1;
	public static String sdrtypes_sst_31_1;
	public static String sdrtypes_sst_34_1;
	public static String sdrtypes_sst_35_1;
	public static String sdrtypes_sst_36_1;
	public static String sdrtypes_sst_37_1;
	public static String sdrtypes_sst_38_1;
	public static String sdrtypes_sst_40_1;
	public static String sdrtypes_sst_41_1;
	public static String sdrtypes_sst_43_1;
	public static String sdrtypes_sst_44_1;
	public static String sdrtypes_sst_45_1;
	public static String sdrtypes_sst_46_1;
	public static String sdrtypes_sst_47_1;
	public static String sdrtypes_sst_48_1;
	public static String sdrtypes_sst_49_1;
	public static String sdrtypes_sst_50_1;
	public static String sdrtypes_sst_51_1;
	public static String sdrtypes_sst_52_1;
	public static String sdrtypes_sst_53_1;
	public static String sdrtypes_sst_54_1;
	public static String sdrtypes_sst_55_1;
	public static String sdrtypes_sst_56_1;
	public static String sdrtypes_sst_57_1;
	public static String sdrtypes_sst_58_1;
	public static String sdrtypes_sst_61_1;
	public static String sdrtypes_sst_62_1;
	public static String sdrtypes_sst_63_1;
	public static String sdrtypes_sst_64_1;
	public static String sdrtypes_sst_65_1;
	public static String sdrtypes_sst_66_1;
	public static String sdrtypes_sst_67_1;
	public static String sdrtypes_sst_68_1;
	public static String sdrtypes_sst_69_1;
	public static String sdrtypes_sst_70_1;
	public static String sdrtypes_sst_71_1;
	public static String sdrtypes_sst_72_1;
	public static String sdrtypes_sst_73_1;
	public static String sdrtypes_sst_74_1;
	public static String sdrtypes_sst_75_1;
	public static String sdrtypes_sst_76_1;
	public static String sdrtypes_sst_79_1;
	public static String sdrtypes_sst_80_1;
	public static String sdrtypes_sst_81_1;
	public static String sdrtypes_sst_82_1;
	public static String sdrtypes_sst_83_1;
	public static String sdrtypes_sst_84_1;
	public static String sdrtypes_sst_85_1;
	public static String sdrtypes_sst_86_1;
	public static String sdrtypes_sst_87_1;
	public static String sdrtypes_sst_88_1;
	public static String sdrtypes_sst_89_1;
	public static String sdrtypes_sst_90_1;
	public static String sdrtypes_sst_91_1;
	public static String sdrtypes_sst_92_1;
	public static String sdrtypes_sst_95_1;
	public static String sdrtypes_sst_96_1;
	public static String sdrtypes_sst_97_1;
	public static String sdrtypes_sst_98_1;
	public static String sdrtypes_sst_101_1;
	public static String sdrtypes_sst_104_1;
	public static String sdrtypes_sst_107_1;
	public static String sdrtypes_sst_108_1;
	public static String sdrtypes_sst_111_1;
	public static String sdrtypes_sst_114_1;
	public static String sdrtypes_sst_115_1;
	public static String sdrtypes_sst_118_1;
	public static String sdrtypes_sst_121_1;
	public static String sdrtypes_sst_122_1;
	public static String sdrtypes_sst_125_1;
	public static String sdrtypes_sst_126_1;
	public static String sdrtypes_sst_127_1;
	public static String sdrtypes_sst_130_1;
	public static String sdrtypes_sst_131_1;
	public static String sdrtypes_sst_134_1;
	public static String sdrtypes_sst_135_1;
	public static String sdrtypes_sst_136_1;
	public static String sdrtypes_sst_137_1;
	public static String sdrtypes_sst_139_1;
	public static String sdrtypes_sst_140_1;
	public static String sdrtypes_sst_141_1;
	public static String sdrtypes_sst_142_1;
	public static String sdrtypes_sst_143_1;
	public static String sdrtypes_sst_144_1;
	public static String sdrtypes_sst_145_1;
	public static String sdrtypes_sst_146_1;
	public static String sdrtypes_sst_147_1;
	public static String sdrtypes_sst_148_1;
	public static String sdrtypes_sst_149_1;
	public static String sdrtypes_sst_150_1;
	public static String sdrtypes_sst_151_1;
	public static String sdrtypes_sst_152_1;
	public static String sdrtypes_sst_153_1;
	public static String sdrtypes_sst_154_1;
	public static String sdrtypes_sst_155_1;
	/**
	 * NLS matches by name, and exportMessageToFile does not rely on declaration order either, so
	 * these declarations need not stay in numeric order.
	 */
	public static String sdrtypes_sst_156_1;
	public static String sdrtypes_sst_160_1;
	public static String sdrtypes_sst_161_1;
	public static String sdrtypes_sst_162_1;
	public static String sdrtypes_sst_163_1;
	public static String sdrtypes_sst_165_1;
	public static String sdrtypes_sst_166_1;
	public static String sdrtypes_sst_169_1;
	public static String sdrtypes_sst_170_1;
	public static String sdrtypes_sst_171_1;
	public static String sdrtypes_sst_173_1;
	public static String sdrtypes_sst_174_1;
	public static String sdrtypes_sst_176_1;
	public static String sdrtypes_sst_177_1;
	public static String sdrtypes_sst_180_1;
	public static String sdrtypes_sst_181_1;
	public static String sdrtypes_sst_182_1;
	public static String sdrtypes_sst_183_1;
	public static String sdrtypes_sst_184_1;
	public static String sdrtypes_sst_185_1;
	public static String sdrtypes_sst_186_1;
	public static String sdrtypes_sst_187_1;
	public static String sdrtypes_sst_190_1;
	public static String sdrtypes_sst_191_1;
	public static String sdrtypes_sst_192_1;
	public static String sdrtypes_sst_193_1;
	public static String sdrtypes_sst_194_1;
	public static String sdrtypes_sst_196_1;
	public static String sdrtypes_sst_197_1;
	public static String sdrtypes_sst_199_1;
	public static String sdrtypes_sst_200_1;
	public static String sdrtypes_sst_201_1;
	public static String sdrtypes_sst_202_1;
	public static String sdrtypes_sst_203_1;
	public static String sdrtypes_sst_204_1;
	public static String sdrtypes_sst_205_1;
	public static String sdrtypes_sst_206_1;
	public static String sdrtypes_sst_207_1;
	public static String sdrtypes_sst_208_1;
	public static String sdrtypes_sst_209_1;
	public static String sdrtypes_sst_210_1;
	public static String sdrtypes_sst_211_1;
	public static String sdrtypes_sst_212_1;
	public static String sdrtypes_sst_213_1;
	public static String sdrtypes_sst_214_1;
	public static String sdrtypes_sst_217_1;
	public static String sdrtypes_sst_218_1;
	public static String sdrtypes_sst_219_1;
	public static String sdrtypes_sst_220_1;
	public static String sdrtypes_sst_221_1;
	public static String sdrtypes_sst_222_1;
	public static String sdrtypes_sst_223_1;
	public static String sdrtypes_sst_224_1;
	public static String sdrtypes_sst_225_1;
	public static String sdrtypes_sst_226_1;
	public static String sdrtypes_sst_227_1;
	public static String sdrtypes_sst_228_1;
	public static String sdrtypes_sst_229_1;
	public static String sdrtypes_sst_230_1;
	public static String sdrtypes_sst_231_1;
	public static String sdrtypes_sst_232_1;
	public static String sdrtypes_sst_235_1;
	public static String sdrtypes_sst_236_1;
	public static String sdrtypes_sst_237_1;
	public static String sdrtypes_sst_238_1;
	public static String sdrtypes_sst_239_1;
	public static String sdrtypes_sst_240_1;
	public static String sdrtypes_sst_241_1;
	public static String sdrtypes_sst_242_1;
	public static String sdrtypes_sst_243_1;
	public static String sdrtypes_sst_244_1;
	public static String sdrtypes_sst_245_1;
	public static String sdrtypes_sst_246_1;
	public static String sdrtypes_sst_247_1;
	public static String sdrtypes_sst_248_1;
	public static String sdrtypes_sst_251_1;
	public static String sdrtypes_sst_252_1;
	public static String sdrtypes_sst_253_1;
	public static String sdrtypes_sst_254_1;
	public static String sdrtypes_sst_257_1;
	public static String sdrtypes_sst_260_1;
	public static String sdrtypes_sst_263_1;
	public static String sdrtypes_sst_264_1;
	public static String sdrtypes_sst_265_1;
	public static String sdrtypes_sst_266_1;
	public static String sdrtypes_sst_267_1;
	public static String sdrtypes_sst_269_1;
	public static String sdrtypes_sst_270_1;
	public static String sdrtypes_sst_271_1;
	public static String sdrtypes_sst_272_1;
	public static String sdrtypes_sst_273_1;
	public static String sdrtypes_sst_274_1;
	public static String sdrtypes_sst_275_1;
	public static String sdrtypes_sst_276_1;
	public static String sdrtypes_sst_280_1;
	public static String sdrtypes_sst_281_1;
	public static String sdrtypes_sst_282_1;
	public static String sdrtypes_sst_283_1;
	public static String sdrtypes_sst_285_1;
	public static String sdrtypes_sst_286_1;
	public static String sdrtypes_sst_289_1;
	public static String sdrtypes_sst_290_1;
	public static String sdrtypes_sst_291_1;
	public static String sdrtypes_sst_293_1;
	public static String sdrtypes_sst_294_1;
	public static String sdrtypes_sst_296_1;
	public static String sdrtypes_sst_297_1;
	public static String sdrtypes_sst_299_1;
	public static String sdrtypes_sst_300_1;
	public static String sdrtypes_sst_302_1;
	public static String sdrtypes_sst_303_1;
	public static String sdrtypes_sst_304_1;
	public static String sdrtypes_sst_305_1;
	public static String sdrtypes_sst_306_1;
	public static String sdrtypes_sst_308_1;
	public static String sdrtypes_sst_309_1;
	public static String sdrtypes_sst_310_1;
	public static String sdrtypes_sst_311_1;
	public static String sdrtypes_sst_315_1;
	public static String sdrtypes_sst_316_1;
	public static String sdrtypes_sst_317_1;
	public static String sdrtypes_sst_318_1;
	public static String sdrtypes_sst_319_1;
	public static String sdrtypes_sst_320_1;
	public static String sdrtypes_sst_322_1;
	public static String sdrtypes_sst_323_1;
	public static String sdrtypes_sst_324_1;
	public static String sdrtypes_sst_325_1;
	public static String sdrtypes_sst_327_1;
	public static String sdrtypes_sst_328_1;
	public static String sdrtypes_sst_329_1;
	public static String sdrtypes_sst_330_1;
	public static String sdrtypes_sst_331_1;
	public static String sdrtypes_sst_332_1;
	public static String sdrtypes_sst_333_1;
	public static String sdrtypes_sst_334_1;
	public static String sdrtypes_sst_338_1;
	public static String sdrtypes_sst_339_1;
	public static String sdrtypes_sst_340_1;
	public static String sdrtypes_sst_341_1;
	public static String sdrtypes_sst_342_1;
	public static String sdrtypes_sst_343_1;
	public static String sdrtypes_sst_345_1;
	public static String sdrtypes_sst_346_1;
	public static String sdrtypes_sst_349_1;
	public static String sdrtypes_sst_350_1;
	public static String sdrtypes_sst_353_1;
	public static String sdrtypes_sst_354_1;
	public static String sdrtypes_sst_355_1;
	public static String sdrtypes_sst_356_1;
	public static String sdrtypes_sst_359_1;
	public static String sdrtypes_sst_360_1;
	public static String sdrtypes_sst_363_1;
	public static String sdrtypes_sst_364_1;
	public static String sdrtypes_sst_366_1;
	public static String sdrtypes_sst_367_1;
	public static String sdrtypes_sst_369_1;
	public static String sdrtypes_sst_370_1;
	public static String sdrtypes_sst_373_1;
	public static String sdrtypes_sst_374_1;
	public static String sdrtypes_sst_376_1;
	public static String sdrtypes_sst_377_1;
	public static String sdrtypes_sst_379_1;
	public static String sdrtypes_sst_380_1;
	public static String sdrtypes_sst_383_1;
	public static String sdrtypes_sst_384_1;
	public static String sdrtypes_sst_386_1;
	public static String sdrtypes_sst_387_1;
	public static String sdrtypes_sst_389_1;
	public static String sdrtypes_sst_390_1;
	public static String sdrtypes_sst_393_1;
	public static String sdrtypes_sst_394_1;
	public static String sdrtypes_sst_396_1;
	public static String sdrtypes_sst_397_1;
	public static String sdrtypes_sst_398_1;
	public static String sdrtypes_sst_402_1;
	public static String sdrtypes_sst_403_1;
	public static String sdrtypes_sst_404_1;
	public static String sdrtypes_sst_405_1;
	public static String sdrtypes_sst_407_1;
	public static String sdrtypes_sst_408_1;
	public static String sdrtypes_sst_411_1;
	public static String sdrtypes_sst_412_1;
	public static String sdrtypes_sst_415_1;
	public static String sdrtypes_sst_416_1;
	public static String sdrtypes_sst_417_1;
	public static String sdrtypes_sst_420_1;
	public static String sdrtypes_sst_421_1;
	public static String sdrtypes_sst_423_1;
	public static String sdrtypes_sst_424_1;
	public static String sdrtypes_sst_425_1;
	public static String sdrtypes_sst_426_1;
	public static String sdrtypes_sst_427_1;
	public static String sdrtypes_sst_428_1;
	public static String sdrtypes_sst_429_1;
	public static String sdrtypes_sst_430_1;
	public static String sdrtypes_sst_434_1;
	public static String sdrtypes_sst_435_1;
	public static String sdrtypes_sst_436_1;
	public static String sdrtypes_sst_437_1;
	public static String sdrtypes_sst_439_1;
	public static String sdrtypes_sst_440_1;
	public static String sdrtypes_sst_443_1;
	public static String sdrtypes_sst_444_1;
	public static String sdrtypes_sst_447_1;
	public static String sdrtypes_sst_448_1;
	public static String sdrtypes_sst_449_1;
	public static String sdrtypes_sst_450_1;
	public static String sdrtypes_sst_453_1;
	public static String sdrtypes_sst_454_1;
	public static String sdrtypes_sst_456_1;
	public static String sdrtypes_sst_457_1;
	public static String sdrtypes_sst_458_1;
	public static String sdrtypes_sst_459_1;
	public static String sdrtypes_sst_460_1;
	public static String sdrtypes_sst_461_1;
	public static String sdrtypes_sst_462_1;
	public static String sdrtypes_sst_463_1;
	public static String sdrtypes_sst_467_1;
	public static String sdrtypes_sst_468_1;
	public static String sdrtypes_sst_469_1;
	public static String sdrtypes_sst_470_1;
	public static String sdrtypes_sst_472_1;
	public static String sdrtypes_sst_473_1;
	public static String sdrtypes_sst_476_1;
	public static String sdrtypes_sst_477_1;
	public static String sdrtypes_sst_480_1;
	public static String sdrtypes_sst_481_1;
	public static String sdrtypes_sst_482_1;
	public static String sdrtypes_sst_483_1;
	public static String sdrtypes_sst_484_1;
	public static String sdrtypes_sst_485_1;
	public static String sdrtypes_sst_486_1;
	public static String sdrtypes_sst_489_1;
	public static String sdrtypes_sst_490_1;
	public static String sdrtypes_sst_491_1;
	public static String sdrtypes_sst_492_1;
	public static String sdrtypes_sst_493_1;
	public static String sdrtypes_sst_494_1;
	public static String sdrtypes_sst_495_1;
	public static String sdrtypes_sst_496_1;
	public static String sdrtypes_sst_498_1;
	public static String sdrtypes_sst_499_1;
	public static String sdrtypes_sst_500_1;
	public static String sdrtypes_sst_501_1;
	public static String sdrtypes_sst_502_1;
	public static String sdrtypes_sst_503_1;
	public static String sdrtypes_sst_504_1;
	public static String sdrtypes_sst_505_1;
	public static String sdrtypes_sst_508_1;
	public static String sdrtypes_sst_509_1;
	public static String sdrtypes_sst_510_1;
	public static String sdrtypes_sst_511_1;
	public static String sdrtypes_sst_513_1;
	public static String sdrtypes_sst_514_1;
	public static String sdrtypes_sst_516_1;
	public static String sdrtypes_sst_518_1;
	public static String sdrtypes_sst_519_1;
	public static String sdrtypes_sst_522_1;
	public static String sdrtypes_sst_523_1;
	public static String sdrtypes_sst_525_1;
	public static String sdrtypes_sst_526_1;
	public static String sdrtypes_sst_527_1;
	public static String sdrtypes_sst_528_1;
	public static String sdrtypes_sst_529_1;
	public static String sdrtypes_sst_532_1;
	public static String sdrtypes_sst_533_1;
	public static String sdrtypes_sst_534_1;
	public static String sdrtypes_sst_535_1;
	public static String sdrtypes_sst_537_1;
	public static String sdrtypes_sst_538_1;
	public static String sdrtypes_sst_539_1;
	public static String sdrtypes_sst_541_1;
	public static String sdrtypes_sst_542_1;
	public static String sdrtypes_sst_543_1;
	public static String sdrtypes_sst_544_1;
	public static String sdrtypes_sst_545_1;
	public static String sdrtypes_sst_546_1;
	public static String sdrtypes_sst_547_1;
	public static String sdrtypes_sst_548_1;
	public static String sdrtypes_sst_549_1;
	public static String sdrtypes_sst_550_1;
	public static String sdrtypes_sst_553_1;
	public static String sdrtypes_sst_554_1;
	public static String sdrtypes_sst_555_1;
	public static String sdrtypes_sst_556_1;
	public static String sdrtypes_sst_557_1;
	public static String sdrtypes_sst_558_1;
	/**
	 * are_you_sure_to and are_you_sure_del are all lower case, and their keys must be too.
	 */
	public static String are_you_sure_to;
	public static String are_you_sure_del;
	public static String sure_all_sdr_overwrite;
	/**
	 * Def_name, Def_size and the other Def_ fields load like any other keys, one value per exact
	 * name.
	 */
	public static String Def_description;
	public static String Def_value;
	public static String Def_rename;
	public static String Def_delete;
	public static String Def_add_child;
	public static String Def_byte;
	public static String Def_size;
	public static String Def_name;
	public static String Sdr_panel_sdr_tag;
	public static String Def_duplicate;
	/**
	 * Prefrence_ and Preference_ are different prefixes. The keys for these six fields must use
	 * the Prefrence_ spelling exactly as declared.
	 */
	public static String Prefrence_layout_option;
	public static String Prefrence_outline_left;
	public static String Prefrence_outline_right;
	public static String Prefrence_stand_util_style;
	public static String Prefrence_dialog;
	public static String Prefrence_view;
	public static String Def_version;
	/**
	 * Ui_not_ask_again and Ui_not_inform_again sit outside the Ui section but load the same way.
	 */
	public static String Ui_not_ask_again;
	public static String Ui_not_inform_again;
	public static String Handle_help_content_only_linux;
	public static String Handle_help_content_export_help;
	public static String Handle_help_content_export;
	public static String Handle_help_content_to_pdf;
	public static String Util_install_it;
	public static String Explorer_menu_rm_context;
	public static String Explorer_menu_validate;
	public static String Explorer_menu_c_proj;
	public static String Explorer_menu_terminal;
	public static String Handle_help_content_next_anchor;
	public static String Handle_help_content_prev_anchor;
	public static String Button_browse;
	/**
	 * These Oemsdr_ fields use a lower-case s, unlike the earlier OemSdr_ section. Oemsdr_last_one
	 * and OemSdr_last_one, and Oemsdr_right_above and OemSdr_right_above, are pairs of separate
	 * fields.
	 */
	public static String Oemsdr_no_found;
	public static String Oemsdr_tag_name;
	public static String Oemsdr_no_entry;
	public static String Oemsdr_al_exist;
	public static String Oemsdr_no_name;
	public static String Oemsdr_no_fnd_under;
	public static String Oemsdr_last_one;
	public static String Oemsdr_right_above;
	public static String Oemsdr_dup_val;
	public static String Fsc_description;
	public static String DomainSelectDialog_Title;
	public static String ZoneSelectDialog_Title;
	public static String Sdr_Fsc_NoDataWarning;
	public static String Sdr_Record;
	public static String Sdr_Record_Type;
	public static String Sdr_Error;
	public static String Sdr_No_Record;
	public static String Sdr_Max_Record_Length;
	public static String Sdr_Max_String_Length;
	public static String Sdr_No_Header_Id_Record;
	public static String Sdr_No_Curve_Id_Record;
	public static String Sdr_String_Length_Error;
	/**
	 * Sdr_Yes, Sdr_Yes_To_All and Sdr_No are three keys, and Sdr_No is also separate from
	 * OemSdr_no.
	 */
	public static String Sdr_Yes;
	public static String Sdr_Yes_To_All;
	public static String Sdr_No;
	public static String Sdr_Duplicate_Header;
	public static String Sdr_No_More_FscHeader;
	public static String Sdr_Field_Name;
	public static String Sdr_IPMI_Spec;
	public static String pls_input_pwd;
	public static String XML_Editor_Title;
	public static String XML_Editor_Search;
	public static String XML_Editor_Searching;
	public static String XML_Editor_Saving;
	/**
	 * Sdr_UniqueId_Duplicated and Sdr_UniqueId_Duplicated_Check_All_records are separate; the
	 * longer key never falls back to the shorter one.
	 */
	public static String Sdr_UniqueId_Duplicated;
	public static String Sdr_UniqueId_Duplicated_Check_All_records;
	public static String Sdr_Go_To_Sensor;
	public static String Sdr_Continue_export;
	public static String Privacy_Policy_Title;
	public static String Switch_To_Edit_Mode;
	public static String SDR_Problem_ErrorInfo;
	public static String SDR_Problem_Show_Hide;
	/**
	 * SDR_FSC_Dulicated_Curve is matched as spelled.
	 */
	public static String SDR_FSC_Dulicated_Curve;

	/**
	 * gpio_evt_hand_title and gpio_evt_hand_title_sel are two keys.
	 */
	public static String gpio_evt_hand_title;
	public static String gpio_evt_hand_type;
	public static String gpio_evt_hand_name;
	public static String gpio_evt_hand_empty_name;
	public static String illegal_char;
	public static String gpio_evt_hand_title_sel;
	/**
	 * HelperGuiSdr_Delete_Fct and HelperGuiSdr_Delete_Fct_Button below are separate entries.
	 */
	public static String HelperGuiSdr_Delete_Fct;
	public static String HelperGuiSdr_Enable_Fct;
	public static String HelperGuiSdr_Sync;

	public static String HelperGuiSdr_Create_Fct_Button;
	public static String HelperGuiSdr_Delete_Fct_Button;
	
	/**
	 * The PkgDesc fields hold text only. Digits in names such as PkgDescCmake3131 are part of the
	 * key and carry no number for this class.
	 */
	public static String PkgDescMenuconfig;
	public static String PkgDescAst2605;
	public static String PkgDescYamlXml;
	public static String PkgDescSecBoot;
	public static String PkgDesc2605Pkg;
	public static String PkgDescCompile;
	public static String PkgDescDoxygen;
	public static String PkgDescGit;
	public static String PkgDescOpfEnv;
	public static String PkgDescRemoteDbg;
	public static String PkgDescDiffMerge;
	public static String PkgDescInflection;
	public static String PkgDescNcurses;
	public static String PkgDescCmake3131;
	public static String PkgDescQemu;
	public static String PkgDescWestZephyr;
			
	/**
	 * HelpDesk_Type and each HelpDesk_Type_ variant are independent keys, and the same holds for
	 * HelpDesk_Category and its variants.
	 */
	public static String HelpDesk_Title;
	public static String HelpDesk_Contact;
	public static String HelpDesk_Desc;
	public static String HelpDesk_Detail;
	public static String HelpDesk_Feedback;
	public static String HelpDesk_Type;
	public static String HelpDesk_Type_Bug;
	public static String HelpDesk_Type_Suggest;
	public static String HelpDesk_Type_QA;
	public static String HelpDesk_Category;
	public static String HelpDesk_Category_Installer;
	public static String HelpDesk_Category_Source_Control;
	public static String HelpDesk_Category_Platform_Mgnt;
	public static String HelpDesk_Category_Process_Build_Key;
	public static String HelpDesk_Category_Editor_DTS;
	public static String HelpDesk_Category_Editor_XML;
	public static String HelpDesk_Category_Editor_SDR_CALC;
	public static String HelpDesk_Category_Editor_SDR;
	public static String HelpDesk_Category_Editor_FRU;
	public static String HelpDesk_Category_Live_Update;
	public static String HelpDesk_Category_Conn_VPN;
	public static String HelpDesk_Category_Others;
	public static String HelpDesk_Version;
	public static String HelpDesk_Steps;
	public static String HelpDesk_Other;
	public static String HelpDesk_Name;
	public static String HelpDesk_Company;
	public static String HelpDesk_Mail;
	public static String HelpDesk_Require_Field;
	public static String HelpDesk_Send_Feedback;
	/**
	 * This is the last field in the class. A new message is added by declaring another public
	 * static String field and adding the matching key to each bundle that initMessage may load.
	 */
	public static String HelpDesk_Activate;
}
