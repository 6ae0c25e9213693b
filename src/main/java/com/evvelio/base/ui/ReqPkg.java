/*
 * Checks, on Linux only, whether the package files tied to a feature key are present under the
 * local setup folder. It asks the user to confirm installing them, then runs them through pkexec
 * while a progress dialog shows their output. chkInstall fills the shared static lstPath and
 * CONTENTS, and install then reads lstPath, so install depends on a prior chkInstall in the same
 * flow. Before installing, unlock looks for apt/dpkg lock files and can run a clearing script once
 * the user agrees. Dialogs run through runOnUiSync, while script output is posted back to the
 * display asynchronously.
 */
package com.evvelio.base.ui;

import static java.lang.String.format;

import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.Plugin;
import com.evvelio.base.SsExec;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.UtilFile;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;

public class ReqPkg {

	public static final String KEY_BUILD       = "KEY_BUILD";
	public static final String KEY_MENUCFG     = "KEY_MENUCFG";
	public static final String KEY_DBG_REMOTE  = "KEY_DBG_REMOTE";
	public static final String KEY_OPF         = "KEY_OPF";
	public static final String KEY_MELD        = "KEY_MELD";
	public static final String KEY_DOXYGEN     = "KEY_DOXYGEN";
	public static final String KEY_GIT         = "KEY_GIT";
	public static final String KEY_AST2605     = "KEY_AST2605";
	public static final String KEY_QEMU        = "KEY_QEMU";
	public static final String ERR_DESC       = Message.ReqPkg_mis_pkg;

	private static final String FILE_COMPLITER      = "DPKG_Compiling";
	private static final String FILE_MENUCFG        = "DPKG_Menuconfig";
	private static final String FILE_DBG_REMOTE     = "DPKG_Remote_Debug";
	private static final String FILE_OPF            = "DPKG_OPF_environment";
	private static final String FILE_OPF_YAML       = "PIP3_OPF_YAML_and_XML_processor";
	private static final String FILE_SIGN_TOOL      = "PIP3_Security_Boot_Sign_tool";
	private static final String FILE_DOXYGEN        = "DPKG_Doxygen";
	private static final String FILE_GIT_CLIENT     = "DPKG_Git_Client";
	private static final String FILE_MELD           = "DPKG_Visual_Diff_and_Merge_Tool";
	private static final String FILE_CMAKE          = "SH_Cmake_3.13.1";
	private static final String FILE_2605           = "SH_Support_AST2605";
	private static final String FILE_NCURSES        = "DPKG_Ncurses";
	private static final String FILE_INFLECTION    = "DPKG_Inflection";
	private static final String FILE_QEMU           = "SH_Qemu";

	private static final String TITLE_PKG    = "Requirements Package";
	private static final String DESC_PKG     = Message.ReqPkg_continue_opera;
	private static final String DESC_UNLOCK  = Message.ReqPkg_apt_lock;

	private static final String FOLDER_PKGS         = "pkgs";
	private static final String FOLDER_SCRIPT_INST  = "inst_pkg";

	private static final String PATH_SCRIPT        = Paths.get( Def.USER_HOME , Def.FOLDER_LOCAL_IDE , ".setup" , "script" , FOLDER_SCRIPT_INST ).toString() ;
	private static final String PATH_SCRIPT_PKGS   = Paths.get( PATH_SCRIPT , FOLDER_PKGS ).toString() ;

	static final File FILE_SCRIPT_INSTALL = Paths.get( PATH_SCRIPT , "instPkgs.sh") .toFile();
	private static final File FILE_SCRIPT_UNLOCK  = Paths.get( PATH_SCRIPT , "dpkg_clear.sh").toFile();

	/**
	 * Maps each feature key to file names under PATH_SCRIPT_PKGS. A name starting with "SH_" is
	 * itself run as a shell script; any other name has its contents shown in the prompt and is
	 * passed as an argument to the install script.
	 */
	private static final HashMap<String,String[]> pkgMap    = new HashMap<>();
	/**
	 * isLock reports a lock if either of these paths exists.
	 */
	private static final String[]           arrLock    = {
			"/var/lib/apt/lists/lock" ,
			"/var/lib/dpkg/lock-frontend",
	};
	
	static {
		pkgMap.put( KEY_BUILD  		, new String[] { FILE_COMPLITER, FILE_SIGN_TOOL, FILE_NCURSES, FILE_INFLECTION }  			);
		pkgMap.put( KEY_MENUCFG     , new String[] { FILE_MENUCFG }  															);
		pkgMap.put( KEY_DBG_REMOTE  , new String[] { FILE_DBG_REMOTE }  														);
		pkgMap.put( KEY_OPF         , new String[] { FILE_OPF, FILE_OPF_YAML } 													);
		pkgMap.put( KEY_MELD        , new String[] { FILE_MELD }   																);
		pkgMap.put( KEY_DOXYGEN     , new String[] { FILE_DOXYGEN }  															);
		pkgMap.put( KEY_GIT         , new String[] { FILE_GIT_CLIENT }   														);
		pkgMap.put( KEY_AST2605     , new String[] { FILE_2605, FILE_CMAKE }   													);
		pkgMap.put( KEY_QEMU        , new String[] { FILE_QEMU }   																);

	}

	/**
	 * Holds the existing package paths found by the latest chkInstall; install runs them in this
	 * order.
	 */
	static ArrayList<String> lstPath = new ArrayList<> ();

	/**
	 * Text appended to the confirmation prompt, rebuilt on each chkInstall.
	 */
	private static String CONTENTS;

	/**
	 * Returns true without checking on non-Linux systems and false for an unknown key. It also
	 * returns true when none of the key's files is found, since then nothing is offered for
	 * install. Otherwise the result is the user's choice followed by install().
	 */
	public static boolean chkInstall(String key) {
		if ( !UtilSys.isLinux() )
			return true;

		String[] file_names = pkgMap.get(key);
		boolean  failed     = false;

		if ( null == file_names ) {
			Tracer.D("[Parse Pkg] Key not exist! Key : " + key) ;
			failed = true;
		} else {

			// Runs keepUnInstPkgs.sh once, with the pkgs folder as argument, if at least one of
			// the key's files exists; break stops it running per file. A non-zero exit is only
			// traced. It runs before the second loop, so the existence checks below see the folder
			// after the script.
			for( String file_name : file_names ) {
				// Keep DPKG files if the flag of keeping uninstall packages is given.
				String cmd;
				File file = Paths.get( PATH_SCRIPT_PKGS , file_name ).toFile();
				if (file.exists()) {
					cmd  = UtilFile.dirPathJoin(PATH_SCRIPT.toString(),
												"keepUnInstPkgs.sh ",
												PATH_SCRIPT.toString(),
												"pkgs");
					Tracer.D("Run CMD: " + cmd);

					SsExec exec  = new SsExec(cmd, true,null);
					int    error = exec.execute();
					if (error != 0)
						Tracer.D("[ReqPkg] Failed to run command: " + cmd);
					break;
				}
			}

			// Reset before collecting, so files from an earlier key are not installed again.
			lstPath.clear();
			CONTENTS = "";

			for( String file_name : file_names ) {

				File    file = Paths.get( PATH_SCRIPT_PKGS , file_name ).toFile();

				if ( !file.exists() ) {
					Tracer.D("[Parse Pkg] Unable to find file: " + file.toString());
				} else if ( !file.isFile() ) {
					Tracer.D("[Parse Pkg] Is not file : " + file.toString());
				} else {

					lstPath.add( file.toString() );

					try {
						// Example for KEY_AST2605 with both files present: CONTENTS becomes
						// "SH_Support_AST2605 SH_Cmake_3.13.1 ", while a DPKG_ file would add its
						// whole text, read with the default charset.
						if (file_name.startsWith("SH_")) {
							CONTENTS += file_name + " ";
						 } else {
							CONTENTS += new String( Files.readAllBytes( file.toPath() ) ) + " ";
						}
					} catch (IOException e) {
						Tracer.D("[Parse Pkg] Failed to parsing file: " + file.toString());
						Tracer.D("[Parse Pkg] Exception: " + e.getMessage());
					}
				}
			}

			// If the user cancels, the check fails and nothing is installed.
			if ( !CONTENTS.isEmpty() && lstPath.size() > 0 ) {

				boolean isOK = (boolean) UtilSys.runOnUiSync( () -> MessageDialog.openQuestion(null , TITLE_PKG , DESC_PKG   + CONTENTS) );

				if( isOK ) return install();

				Tracer.D("[Parse Pkg] Press Cancel!");
				failed = true;
			}
		}

		if ( !failed ) Tracer.D("[Parse Pkg] Check Pass!");

		return !failed;
	}

	/** the Debian(Linux) base OS use the lock to protect its files or directory
	 * system
	 * @return true if any lock file exists
	 */
	private static boolean isLock(){

		// Checks every path rather than stopping at the first, so each lock found is traced.
		boolean lock = false;

		for ( String path : arrLock )

			if ( UtilFile.fileExist( path )) {
				Tracer.D( format( "[Lock File Check] Find: %s" ,path ) );
				lock = true;
			}

		return lock;
	}
	
	/**
	 * Unlock lock files.
	 * @return the result
	 */
	private static boolean unlock(){

		// Each pass either finds no lock and ends with status true, or asks the user and runs the
		// clearing script. The loop repeats while locks remain, so the user is asked again after
		// every attempt. A refusal or a missing script ends it with false.
		boolean status = true;

		do {
			if( !isLock( )){
				Tracer.D( "[Lock File Check] Unable to found lock file." );
				break;
			}

			status = (boolean) UtilSys.runOnUiSync(()-> Ui.showQuestion( null, DESC_UNLOCK, true) );

			if( !status ) break;

			if ( FILE_SCRIPT_UNLOCK == null  || !FILE_SCRIPT_UNLOCK.isFile() || !FILE_SCRIPT_UNLOCK.exists()){
				Tracer.D("[Lock File Check] Unlock script not found! " + FILE_SCRIPT_UNLOCK);
				status = false;
				break;
			}
			String script = FILE_SCRIPT_UNLOCK.toString();
			String cmd = format("pkexec bash %s" , script) ;

			Tracer.D( "[Lock File Check] Run CMD: " + cmd ) ;
			// The script's exit code is ignored; success is judged only by the locks being gone on
			// the next check.
			new SsExec(cmd, true).execute();

			status = true;

		} while ( isLock()) ;

		Tracer.D( "[Lock File Check] Unlock : " + String.valueOf(status) );

		return status;
	}

	/**
	 * Returns false when the locks could not be cleared. Otherwise it returns true only if the
	 * operation ends with error code 0.
	 */
	private static boolean install() {
		if ( !unlock() )
			return false;

		// install file package.
		InstallDialog dialog = new InstallDialog("Install Package" , null );

		InatallWithProgress operation = new InatallWithProgress();

		operation.setWorkListener(new InatallWithProgress.WorkListener() {

			@Override
			public int doWork(IProgressMonitor monitor) {
				// Each output line is handed to the UI thread. Lines containing "[INFO] " become
				// the task name with that marker removed, and every line becomes the dialog
				// message and is traced.
				SsExec.IExecCallback showAndSave = new SsExec.IExecCallback() {

					@Override
					public void receive(String outputLine) {
						UtilSwt.getWorkbenchDisplay().asyncExec(
							() -> { /* UI Thread */
								if ( outputLine.contains( "[INFO] ") )
									monitor.setTaskName( outputLine.replace("[INFO] ", "") );
								dialog.setMessage( format("%s", outputLine) );
								Tracer.D(format("%s", outputLine));
							});
					}
				};

				// The total is unknown because the number of lines each script prints is not known
				// in advance.
				monitor.beginTask( Message.ReqPkg_install_pkg , IProgressMonitor.UNKNOWN );

				int error = 0;

				for ( String file_path : lstPath ) {

					Tracer.D("[Install Package] file_path: " + file_path);

					// Checked inside the loop so a missing script ends the run with error 1 before
					// any pkexec call.
					if ( FILE_SCRIPT_INSTALL == null  || !FILE_SCRIPT_INSTALL.isFile() || !FILE_SCRIPT_INSTALL.exists()){
						Tracer.D("[Install Package] Install script not found! " + FILE_SCRIPT_INSTALL);
						error = 1;
						break;
					}

					// Writes "user:user" with the current user name before every package; if the
					// write fails, the loop stops with error 1.
					if ( !UtilFile.fileWriteFromString("/tmp/setup_own.txt", Def.USER_NAME + ":" + Def.USER_NAME)) {
						Tracer.D("[Install Package] Failed to write /tmp/setup_own.txt");
						error = 1;
						break;
					}

					String script = FILE_SCRIPT_INSTALL.toString();
					String fname = UtilFile.dirGetLastSection(file_path);
					// Example: a DPKG_ file gives "pkexec bash <PATH_SCRIPT>/instPkgs.sh
					// <file_path>", while SH_Qemu gives "pkexec bash <file_path>" and is run
					// directly.
					String cmd = format("pkexec bash %s %s" , script , file_path) ;
					if (fname.startsWith("SH_")) {
						cmd = format("pkexec bash %s", file_path);
					}

					Tracer.D("Run CMD: " + cmd);
					SsExec exec = new SsExec( cmd ,true , showAndSave ) ;
					// The first non-zero exit code stops the remaining packages and becomes the
					// operation's result.
					error       = exec.execute();
					if (error != 0){
						if (fname.startsWith("SH_")) {
							Tracer.D("[Build Pkgs Failed] Failed to run script: " + fname );
						} else {
							Tracer.D("[Build Pkgs Failed] Failed to run script: " + script );
						}
						Tracer.D("[Build Pkgs Failed] " + exec.getError() );
						break;
					}
				}
				return error;
			}
		});

		// Exceptions from the dialog run are only printed; the outcome is then judged by
		// getErrorCode alone.
		UtilSys.runOnUiSync(() -> {
			try {
				dialog.run(true, true, operation) ;
			} catch (InvocationTargetException | InterruptedException e) {
				e.printStackTrace();
			}
		});

		if ( operation.getErrorCode() == 0 )
			return true;

		return false;
	}

	/**
	 * Reads the active project's MCU name. Only names containing "AST2605" trigger a package
	 * check; a null or other MCU returns true.
	 */
	public static boolean chkInstallByPlatform() {
		String mcu = Plugin.getActiveGProject().getMyMCU();
		Tracer.D("[chkInstallByPlatform] check required package by platform : " + mcu);
		if ( mcu != null && mcu.contains("AST2605") ) {
			return chkInstall(KEY_AST2605);
		}
		return true;
	}
}
