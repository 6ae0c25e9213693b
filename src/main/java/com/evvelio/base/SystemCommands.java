package com.evvelio.base;

import static com.evvelio.base.AllPaths.OS_TMPDIR;
import static com.evvelio.base.Def.USER_NAME;
import static com.evvelio.base.Plugin.getActiveGProject;

import com.evvelio.base.SsExec.IExecCallback;
import com.evvelio.base.SsExec.IProcessFuture;
import com.evvelio.base.events.WritableValue;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Operating system
 */
public class SystemCommands {
	public SystemCommands() {}
	
	static SystemCommands instance = null;
	/** Unique instance */
	public static SystemCommands getDefault() {
		if (instance == null)
			instance = new SystemCommands();
		return instance;
	}
	
	/**
	 * 在遠端主機建立目錄
	 * @param path 目錄路徑
	 * @return 執行命令的錯誤訊息
	 */
	public String mkdirRemote(String path) {
		final String cmdMkdir = 
				new StringBuilder()
				.append("sshpass -p \"").append(getActiveGProject().getProjectData().sshPassword).append("\" ")
				.append("ssh -q -o UserKnownHostsFile=/dev/null -o StrictHostKeyChecking=no -o ConnectTimeout=2 ")
				.append("-T ")
				.append(" -p ") .append(getActiveGProject().getProjectData().sshPort) .append(" ")
				.append(getActiveGProject().getProjectData().sshAccount).append("@").append(getActiveGProject().getProjectData().sshHost)
				.append(" \"mkdir -p '").append(path).append("'\"")
				.toString();
		String errString = Util.linuxCommandReturnError(cmdMkdir, "/tmp", true);
		return errString;
	}
	
	/**
	 * Compress a file into a tar archive on the remote host,
	 * with a fixed modification time.
	 * @param tar tar file name
	 * @param filePath file to compress
	 * @param workDir work directory
	 * @return exit code
	 */
	public int tarCompressFileRemote(String tar,
			String filePath, String workDir) {
		String cmd = new StringBuilder()
				.append("tar cf ").append(tar).append(" ")
				.append("--mtime='UTC 2019-01-01' ")
				.append(filePath)
				.toString();

		SsExec execTar = createRemoteLinuxCommand(cmd, workDir, true);
		int ret = execTar.execute(null, new File(workDir));
		return ret;
	}

	/** Compress a file into a tar archive locally, with a fixed modification time */
	public int tarCompressFile(String tar,
			String filePath, String workDir) {
		SsExec execTar = new SsExec(new String[] {
				"/bin/bash", "-c", new StringBuilder()
				.append("tar cf ").append(tar).append(" ")
				.append("--mtime='UTC 2019-01-01' ")
				.append(filePath)
				.toString()
		}, true);
		int ret = execTar.execute(null, new File(workDir));
		return ret;
	}

	public int linuxLocalBuildConsoleCommand(String dir, String selectedPlt, String command, boolean wait, WritableValue<String> stdout, WritableValue<String> stderr) {
		SsExec exec = new SsExec(new String[] {
				"/bin/bash", "-c",
				new StringBuilder()
				.append("cd ").append(getActiveGProject().getSdkRoot())
				.append(" && source ./envsetup.sh ").append(selectedPlt)
				.append(" && ").append(command)
				.toString()
		}, wait);
		int ret = exec.execute(null, new File(dir));
		String stdOut = exec.getOutput();
		if (stdout != null)
			stdout.set(stdOut);
		String errOut = exec.getError();
		if (stderr != null)
			stderr.set(errOut);
		return ret;
		
	}

	/** 
	 * Build the scp command that copies a local file to the remote host
	 * */
	public String getCommandSshScpTo(String from, String to, String account, String passwd, String host, String port) {
		String cmd = String.format("sshpass -p \"%s\" scp -o UserKnownHostsFile=/dev/null -o StrictHostKeyChecking=no -P %s %s %s@%s:%s", 
				passwd, port, from, account, host, to);
		return cmd;
	}
	/** 
	 * Build the scp command that copies a remote file to the local host
	 * */
	public String getCommandSshScpFrom(String hostDest, String remoteFile, String account, String passwd, String host, String port) {
		String cmd = String.format("sshpass -p \"%s\" scp -o UserKnownHostsFile=/dev/null -o StrictHostKeyChecking=no -P %s %s@%s:%s %s", 
				passwd, port, account, host, remoteFile, hostDest);
		return cmd;
	}
	/** 
	 * Build the scp command that copies a local file to the remote host in verbose mode
	 */
	public String getCommandSshScpShowProgress(String from, String to, String account, String passwd, String host, String port) {
		String cmd = String.format("sshpass -p \"%s\" scp -v -o UserKnownHostsFile=/dev/null -o StrictHostKeyChecking=no -P %s %s %s@%s:%s", 
				passwd, port, from, account, host, to);
		return cmd;
	}

	/**
	 * helper function for creating link
	 * @param to
	 * @param linkFile
	 */
	public void createLink(String to, String linkFile) {
		linuxCommand(String.format("ln -s \"%1$s\" \"%2$s\"", to, linkFile), "/tmp", true, null, null);
	}
	
	/**
	 * helper function for doing a command
	 * @param cmd
	 * @param workDir
	 * @param wait
	 * @param stdout
	 * @param stderr
	 * @return
	 */
	public int linuxCommand(String cmd, String workDir, boolean wait, WritableValue<String> stdout, WritableValue<String> stderr) {
		SsExec exec = new SsExec(new String[] {
				"/bin/bash", "-c",
				cmd
		}, wait);
		int retVal = exec.execute(null, new File(workDir));
		String stdOut = exec.getOutput();
		String errOut = exec.getError();
        if (stdout != null)
        	stdout.set(stdOut);
        if (stderr != null)
        	stderr.set(errOut);
        return retVal;
	}
	
	/**
	 * <b>Call <br> createRemoteLinuxCommand(String, String, boolean, null) </b>
	 * @param cmd
	 * @param workDir
	 * @param wait
	 * @return SsExec Object
	 */
	public SsExec createRemoteLinuxCommand(String cmd, String workDir, boolean wait) {
		return createRemoteLinuxCommand(cmd, workDir, wait, null);
	}
	/**
	 * helper function for doing a command
	 * @param cmd
	 * @param workDir
	 * @param wait If need to wait, return get the process is done
	 * @param host
	 * @param port
	 * @param account
	 * @param password
	 * @param localSyncPath
	 * @param remoteSyncPath
	 * @param callback 
	 * @return SsExec Object
	 */

	public SsExec createRemoteLinuxCommandForWindows(String cmd, String workDir, boolean wait,  
			String host, String port, String account, String password, String localSyncPath, String remoteSyncPath, IExecCallback callback) {

		String plinkPath = "C:\\\"Program Files\"\\PuTTY\\plink.exe";
		if(!UtilFile.fileExist(plinkPath.replace("\"", ""))) {
			Ui.showMessage("No file:"+plinkPath.replace("\"", "")+"\nRun command on remote system failed, please install PuTTY.");
			return null;
		}
		final String remoteCmd = String.format("cmd.exe /c %s -ssh -P %s -pw %s -no-antispoof %s@%s \"%s\"", 
				plinkPath,
				port,
				password, 
				account,
				host,
				cmd
				);
		System.out.println("Run command : " + String.format("cmd.exe /c %s -ssh -P %s -pw %s -no-antispoof %s@%s \"%s\"", plinkPath, port, "****", account, host, cmd));
		SsExec exec = new SsExec(remoteCmd, true, callback);
		return exec;
	}

	public SsExec createRemoteLinuxCommand(String cmd, String workDir, boolean wait,  
			String host, String port, String account, String password, String localSyncPath, String remoteSyncPath, IExecCallback callback) {
		return createRemoteLinuxCommand(cmd, workDir, wait, host, port, account, password, localSyncPath, remoteSyncPath, callback, false);
	}

	public SsExec createRemoteLinuxCommand(String cmd, String workDir, boolean wait,  
			String host, String port, String account, String password, String localSyncPath, 
			String remoteSyncPath, IExecCallback callback, boolean gnomeTerminal) {
		if (UtilSys.isWindows()) 
			return createRemoteLinuxCommandForWindows(cmd, workDir, wait, host, port, account, 
					password, localSyncPath, remoteSyncPath, callback);

		if (cmd.contains("'")) {
			cmd = cmd.replace("'", "'\\''");
		}
		String[] cmds = new String[] {
			"/usr/bin/sshpass", "-p",  new StringBuilder().append("\"").append(password).append("\"").toString(),
			"/usr/bin/ssh",
			"-q", "-X",
			"-o", "UserKnownHostsFile=/dev/null",
			"-o", "StrictHostKeyChecking=no",
			"-o", "ConnectTimeout=2",
			"-p", port,
			"-T",
			String.format("%s@%s", account, host),
			new StringBuilder().append("'").append("PATH=/home/").append(account).append("/.local/bin/")
							   .append(":/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin:/usr/games:/usr/local/games:$PATH;")
							   .append("cd ").append(Util.getRemoteDir(workDir, localSyncPath, remoteSyncPath)).append(" ; ")
							   .append(cmd)
							   .append("'").toString()
		};

		String fileContent = new StringBuilder().append("#!").append("/bin/bash").append("\n").append(Util.CString.Join(" ", cmds)).toString();
		String crc32 = UtilSecurity.getCrc32(fileContent.getBytes());
		final String commandFile = UtilFile.dirPathJoin(UtilFile.getTemporarilyFolder(), new StringBuilder().append("sh-").append(crc32).append(".sh").toString());
		UtilFile.setGitCanAdd(false);
		UtilFile.fileWriteFromString(commandFile, fileContent);
		UtilFile.setExecutable(commandFile, true);
		UtilFile.setGitCanAdd(true);

		IExecCallback callback2 = new IExecCallback() {
			@Override
			public void receive(String outputLine) {
				if (callback != null) {
					callback.receive(outputLine);
				}
			}

			@Override
			public void onFinished(SsExec me) {
				try {
					if (callback != null) {
						callback.onFinished(me);;
					}
					if (UtilFile.fileExist(commandFile)) {
						UtilFile.fileDelete(commandFile, true);
					}
				} catch (Exception ee) {
					Tracer.D(ee);
				}
				IExecCallback.super.onFinished(me);
			}
		};
		SsExec exec = null;
		if (gnomeTerminal) {
			exec = new SsExec(new String[] {
				"/usr/bin/gnome-terminal", "-e", new StringBuilder().append("/bin/bash").append(" ").append(commandFile).append(";exec bash").toString()
			}, true, callback2);

		} else {
			exec = new SsExec(new String[] {
				"/bin/bash", commandFile
				}, true, callback2);
		}
		return exec;
	}
	/**
	 * helper function for doing a command
	 * @param cmd
	 * @param workDir
	 * @param wait If need to wait, return get the process is done
	 * @param callback 
	 * @return SsExec Object
	 */

	public SsExec createRemoteLinuxCommand(String cmd, String workDir, boolean wait, IExecCallback callback) {
		return createRemoteLinuxCommand(cmd, workDir, wait, callback, false);
	}
	public SsExec createRemoteLinuxCommand(String cmd, String workDir, boolean wait, IExecCallback callback, boolean gnomeTerminal) {
		ProjectData projectData = getActiveGProject().getProjectData();
		return createRemoteLinuxCommand(cmd, workDir, wait, projectData.sshHost, projectData.sshPort, projectData.sshAccount, projectData.sshPassword, projectData.sshLocalPath, projectData.sshRemotePath, callback, gnomeTerminal);
	}
	public SsExec createRemoteLinuxCommand(ProjectData projectData, String cmd, String workDir, boolean wait, IExecCallback callback, boolean gnomeTerminal) {
		return createRemoteLinuxCommand(cmd, workDir, wait, projectData.sshHost, projectData.sshPort, projectData.sshAccount, projectData.sshPassword, projectData.sshLocalPath, projectData.sshRemotePath, callback, gnomeTerminal);
	}
	
	/**
	 * helper function for doing a command
	 * @param cmd
	 * @param workDir
	 * @param wait
	 * @param stdout
	 * @param stderr
	 * @param host
	 * @param port
	 * @param account
	 * @param password
	 * @param localSyncPath
	 * @param remoteSyncPath
	 * @return
	 */
	public int RemoteLinuxCommand(String cmd, String workDir, boolean wait, WritableValue<String> stdout, WritableValue<String> stderr, 
			String host, String port, String account, String password, String localSyncPath, String remoteSyncPath) {
		SsExec exec = createRemoteLinuxCommand(cmd, workDir, wait, host, port, account, password, localSyncPath, remoteSyncPath, null);
		int retVal = exec.execute(null, new File(workDir));
		String stdOut = exec.getOutput();
		String errOut = exec.getError();
        if (stdout != null)
        	stdout.set(stdOut);
        if (stderr != null)
        	stderr.set(errOut);
        return retVal;
	}
	/**
	 * helper function for doing a command
	 * @param cmd
	 * @param workDir
	 * @param wait
	 * @param stdout
	 * @param stderr
	 * @return
	 */
	public int RemoteLinuxCommand(String cmd, String workDir, boolean wait, WritableValue<String> stdout, WritableValue<String> stderr) {
		SsExec exec = createRemoteLinuxCommand(cmd, workDir, wait, null);
		int retVal = exec.execute(null, new File(workDir));
		String stdOut = exec.getOutput();
		String errOut = exec.getError();
        if (stdout != null)
        	stdout.set(stdOut);
        if (stderr != null)
        	stderr.set(errOut);
        return retVal;
	}
	
	/**
	 * helper function for doing a command
	 * @param cmd command
	 * @param workDir work directory
	 * @param outputFile not used
	 * @param wait wait until command finish
	 * @return
	 */
	public boolean RemoteLinuxCommand(String cmd, String workDir, String outputFile, boolean wait) {
		if (RemoteLinuxCommand(cmd, workDir, wait, null, null) == 0)
			return true;
		return false;
	}	
	
	
	
	/** Close the qemu network; nothing is done yet */
	public void closeQemuNet() {
		// TODO: close server
		if (UtilSys.isWindows()) {
			return;
		}
	}
	
	/**
	 * Clean the PDF process: kill the HTTP server started on PORT,
	 * found through the pid files under the temporary folder
	 * @param PORT
	 */
    public void cleanPdfProcess(String PORT) {
		try {			
			for (String dir : UtilFile.dirListDirectory(OS_TMPDIR)) {
				String fullPath = UtilFile.dirPathJoin(OS_TMPDIR, dir);
				String pidfile = UtilFile.dirPathJoin(fullPath, "pid");
				if (!UtilFile.fileExist(pidfile))
					continue;
				String pid = UtilFile.fileReadToString(pidfile);
				if (Util.CString.IsNullOrEmpty(pid))
					continue;
				pid = Util.CString.Trim(pid);
				String cmdFile = UtilFile.dirPathJoin("/proc", pid, "cmdline");
				if (!UtilFile.fileExist(cmdFile))
					continue;
				String cmdLine = UtilFile.fileReadToString(cmdFile);
				byte[] cmdLineList = UtilFile.fileReadToBytes(cmdFile);
				for (int i = 0; i < cmdLineList.length; i++) {
					if (cmdLineList[i] == '\0')
						cmdLineList[i] = (byte)' ';
				}
				cmdLine = Util.CString.Trim(new String(cmdLineList));
				String bashCommand = "/bin/bash -c";
				if (cmdLine.startsWith(bashCommand)) {
					cmdLine = Util.CString.Trim(cmdLine.substring(bashCommand.length()));
				}
				String cmd = String.format("python -m SimpleHTTPServer %1$s > /dev/null", PORT);
				if (cmdLine.equals(cmd)) {
					Util.linuxCommand(new StringBuilder().append("kill -9 ").append(pid).toString(), AllPaths.OS_HOME, null, true);
					UtilFile.dirDelete(fullPath);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * Helper function to start PDF view
	 * @param folderPath
	 * @param path
	 * @param PORT
	 * @return
	 */
	public Future<Integer> startPdfViewerService(String folderPath, String path, String PORT) {
		Future<Integer> serviceProcess = null;
		String cmd = String.format("python -m SimpleHTTPServer %1$s > /dev/null ", PORT);
        SsExec pb = new SsExec(new String[] {
        		"/bin/bash", "-c", cmd
        }, false);
        try {						
			serviceProcess = pb.asyncExec(null, new File(folderPath));
			if (serviceProcess != null && serviceProcess instanceof IProcessFuture) {
				IProcessFuture<Integer> proc = (IProcessFuture<Integer>) serviceProcess;
				long pid = proc.getPid();
				
				String pidFile = UtilFile.dirPathJoin(path, "pid");
				UtilFile.fileWriteFromString(pidFile, Long.toString(pid));
			}
		} catch (Exception e) {
		}
        String cmd2 = "sleep 1";
        Util.linuxCommandReturnError(cmd2, folderPath, true);

        return serviceProcess;
    }
	
	/**
	 * helper function for doing a command
	 * @param cmd
	 * @param workDir
	 * @param outputFile
	 * @param wait
	 * @return
	 */
	public boolean linuxCommand(String cmd, String workDir, String outputFile, boolean wait, IExecCallback additionalCallback) {
		
		IExecCallback callback = new IExecCallback() {
			@Override
			public void receive(String outputLine) {
				try {
					if (additionalCallback != null)
						additionalCallback.receive(outputLine);
				} catch (Exception ee) {
					Tracer.D(ee);
				}
			}
			@Override
			public void onFinished(SsExec me) {
				try {
					if (additionalCallback != null)
						additionalCallback.onFinished(me);;
					if (outputFile != null) {
						UtilFile.fileWriteFromString(outputFile, me.getOutput());
					}
				} catch (Exception ee) {
					Tracer.D(ee);
				}
			}};
		SsExec pb; 
		if (UtilSys.isLinux()) {
			pb = new SsExec(new String[] {
					"/bin/bash", "-c",
					cmd
			}, wait, callback);
		} else {
			pb = new SsExec(new String[] {
					"cmd.exe", "/c",
					cmd
			}, wait, callback);
		}
		try {
			if (wait) {
				pb.execute(null, new File(workDir));
				if (outputFile != null) {
					UtilFile.fileWriteFromString(outputFile, pb.getOutput());
				}
			} else {
				pb.asyncExec();
			}
			return true;
		} catch (Exception e) {
			Ui.showException(e);
		}
		return false;
	}
	
	/**
	 * An function that can get the message from linux
	 * @param cmd: The command to run
	 * @param workDir: The work directory
	 * @param wait: Whether to block before the command finish or not
	 * @param mode: 0: Get stdout, 1:Get stderr
	 * @param callback: An interface for getting the return data continuously
	 * @return final output
	 */
	public String remoteLinuxCommandReturn(String cmd, String workDir, boolean wait, int mode, IExecCallback callback) {
		String ans = "";
		SsExec pb = createRemoteLinuxCommand(cmd, workDir, wait, callback);
		try {
			if (wait) {
				pb.execute(null, new File(workDir));
				if (mode == 0)
					ans = pb.getOutput();
				else if (mode == 1)
					ans = pb.getError();
			} else {
				pb.asyncExec(null, new File(workDir));
			}
		} catch (Exception e) {
			if (UtilSys.isWindows())
				Ui.showMessage(Message.Util_not_linux + cmd + Message.Util_on_wondows, Message.Util_sys_err);
			else
				Ui.showException(e);
		}
		return ans;
	}
	
	/**
	 * An function that can get the message from linux
	 * @param cmd: The command to run
	 * @param workDir: The work directory
	 * @param wait: Whether to block before the command finish or not
	 * @param mode: 0: Get stdout, 1:Get stderr
	 * @param callback: An interface for getting the return data continuously
	 * @return final output
	 */
	public String linuxCommandReturn(String cmd, String workDir, boolean wait, int mode, IExecCallback callback) {
		String ans = "";
		SsExec pb; 
		if (UtilSys.isLinux()) {
			pb = new SsExec(new String[] {
					"/bin/bash", "-c",
					cmd
			}, wait, callback);
		} else {
			pb = new SsExec(new String[] {
					"cmd.exe", "/c",
					cmd
			}, wait, callback);
		}
		try {
			if (wait) {
				pb.execute(null, new File(workDir));
				if (mode == 0)
					ans = pb.getOutput();
				else if (mode == 1)
					ans = pb.getError();
			} else {
				pb.asyncExec(null, new File(workDir));
			}
		} catch (Exception e) {
			if (UtilSys.isWindows())
				Ui.showMessage(Message.Util_not_linux + cmd + Message.Util_on_wondows, Message.Util_sys_err);
			else
				Ui.showException(e);
		}
		return ans;
	}
	
	public boolean checkProgramExist(String name) {
		SsExec exec = new SsExec(new StringBuilder().append("which ").append(name).toString(), true);
		int ret = exec.execute();
		String ans = exec.getOutput();
		if (!ans.isEmpty() && ans.contains(name))
			return true;
		if (Ui.showQuestion(name, name + Message.Util_install_it)) {
			SsExec exec2 = new SsExec(new StringBuilder().append("/usr/bin/x-terminal-emulator -e sudo apt-get install ").append(name).append(" -y").toString(), true);
			ret = exec2.execute();
		}
		return false;
	}
	
	
	/** Get the stdout & stderr at an array */
	public ArrayList<String> linuxCommandReturnArray(String cmd, String workDir, boolean wait, IExecCallback callback) {
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("");
		arr.add("");
		SsExec pb; 
		if (UtilSys.isLinux()) {
			pb = new SsExec(new String[] {
					"/bin/bash", "-c",
					cmd
			}, wait, callback);
		} else {
			pb = new SsExec(new String[] {
					"cmd.exe", "/c",
					cmd
			}, wait, callback);
		}
		try {
			if (wait) {
				pb.execute(null, new File(workDir));
			} else {
				pb.asyncExec(null, new File(workDir));
			}
			arr.set(0, pb.getOutput());
			arr.set(1, pb.getError());
		} catch (Exception e) {
			if (UtilSys.isWindows())
				Ui.showMessage(Message.Util_not_linux + cmd + Message.Util_on_wondows, Message.Util_sys_err);
			else
				Ui.showException(e);
		}
		return arr;
	}
	
	/** To add all unstage and untrace commit */
	public void gitAdd(String workDir) {
		String cmd = new StringBuilder().append("cd ").append(workDir).append(" && git init && git add .").toString();
		SsExec exec = new SsExec(new String[] {
				"/bin/bash", "-c",
				cmd
		}, false);
		int retVal = exec.execute();
	}

	/**
	 * Immediately commit to git
	 * @param path: git path
	 * @param message : commit message
	 */
	public void gitCommit(String path, final String message, boolean doAdd) {
		boolean isSshFs = false;
		ProjectData projectData = null;
		String workPath = "";
		if (getActiveGProject() != null) {
			workPath = getActiveGProject().getSdkRoot();
			projectData = getActiveGProject().getProjectData();
			if (projectData != null)
				if (projectData.isSshfs)
					isSshFs = projectData.isSshfs;
		}
		if (doAdd) {
			String status = "";
			if (isSshFs)
				status = Util.remoteLinuxCommandReturn("git status" ,path, true);
			else
				status = Util.linuxCommandReturn("git status" ,path, true);
			String[] lines = status.split("\n");
			ArrayList<String> files = new ArrayList<String>();
			boolean inNoStage = false;
			boolean inUntrack = false;
			for (String line : lines) {
				if (line.startsWith("Changes not staged")) {
					inNoStage = true;
				}
				else if (line.startsWith("Untracked files")) {
					inUntrack = true;
				}
				else if (inNoStage) {
					line = line.trim();
					if (line.isEmpty()) {
						inNoStage = false;
					} else {
						if (!line.startsWith("(")) {
							if (line.contains(":")) {
								String[] tmp = line.split(":");
								files.add(tmp[1].trim());
							}
						}
					}
				}
				else if (inUntrack) {
					line = line.trim();
					if (line.isEmpty()) {
						inUntrack = false;
					} else {
						if (!line.startsWith("(")) {
							files.add(line);
						}
					}
				}
			}
			for (String file : files) {
				if (isSshFs) {
					Util.RemoteLinuxCommand(new StringBuilder().append("git add ").append(file).toString() ,path, null, true);
				} else {
					Util.linuxCommand(new StringBuilder().append("git add ").append(file).toString() ,path, null, true);
				}
			}
		}
		SsExec exec = null;
		String cmd = "";
		// Keep single quotes of the message inside the single-quoted shell argument
		String quotedMessage = message == null ? null : message.replace("'", "'\\''");
		if (isSshFs) {
			String cdPath = Util.getRemoteDir(path);
			cmd = new StringBuilder().append("cd ").append(cdPath).append(" && git commit -m '").append(quotedMessage).append("'").toString();
			exec = createRemoteLinuxCommand(cmd, workPath, true);

		} else {
			cmd = new StringBuilder().append("cd ").append(path).append(" && git commit -m '").append(quotedMessage).append("'").toString();
			exec = new SsExec(new String[] {
					"/bin/bash", "-c",
					cmd
			}, true);
		}
		int ret = exec.execute();
		System.out.println(new StringBuilder().append("[").append(ret).append("] ").append(cmd).append("\n[Output]\n")
				.append(exec.getOutput()).append("\n[Error]\n").append(exec.getError()).toString());
	}
	
	/** Diff two contents, each given as text or as a file path */
	public String diffContent(String fileOrContent1, String fileOrContent2, boolean fullComparison, boolean removeBlockInfo) {
		try {
			if (UtilFile.fileExist(fileOrContent1)) {
				fileOrContent1 = UtilFile.fileReadToString(fileOrContent1);
			}
		} catch (Exception e) { /** filename length */ }
		try {
			if (UtilFile.fileExist(fileOrContent2)) {
				fileOrContent2 = UtilFile.fileReadToString(fileOrContent2);
			}
		} catch (Exception e) { /** filename length */ }
		String result = "";
		try {
			// Escape the characters that stay special inside double quotes of the shell
			fileOrContent1 = fileOrContent1.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
			fileOrContent2 = fileOrContent2.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
			
			String diffCommand = fullComparison ? "diff -U 2147483647 <( echo \"%s\" ) <( echo \"%s\" )" : "diff -u <( echo \"%s\" ) <( echo \"%s\" )";
			diffCommand = String.format(diffCommand, fileOrContent1, fileOrContent2);
			SsExec exec = new SsExec(new String[] {
					"/bin/bash", "-c",
					diffCommand
			}, true);
			int retVal = exec.execute(null, new File(getActiveGProject().getSdkRoot()));
			String stdOut = exec.getOutput();
			String errOut = exec.getError();

			// Using substring to find the second Def.OS_LINEFEED position (Seeking and skipping the first two lines)
			if (!Util.CString.IsNullOrEmpty(stdOut)) {
				// There is no /n at the beginning of the string. A start value of 1 will be the second character, 
				// so obtaining from the second character to the end is not problematic.
				int lineFeedOccurrence = 2;
				for (int index = 0; ;) {
				    if (lineFeedOccurrence-- <= 0) {
				    	result = stdOut.substring(index + 1);
				    	// Remove block info, @@ xxx,yy xxx,yy @@
				    	if (removeBlockInfo) {
					    	StringBuilder builder = new StringBuilder();
					    	result.lines().filter(str -> !str.startsWith("@@") || !str.endsWith("@@"))
					    				  .forEach(str -> builder.append(str).append(Def.OS_LINEFEED));
					    	result = builder.toString();
				    	}
					    break;
				    }
				    index = stdOut.indexOf(Def.OS_LINEFEED, index > 0 ? index + 1 : index);
				}
			}
		} catch (Exception e) { result = ""; }
		return result;
	}
	
	/** diff file by path */
	public String diffFile(String path1, String path2, boolean removeBlockInfo) {
		try {
			if (!UtilFile.fileExist(path1) || 
				!UtilFile.fileExist(path2))
				return "";
		} catch (Exception e) { return ""; }
		String result = "";
		try {
			SsExec exec = new SsExec(new String[] {
					"/bin/bash", "-c",
					new StringBuilder().append("diff -u ").append(path1).append(" ").append(path2).toString()
			}, true);
			int retVal = exec.execute(null, new File(getActiveGProject().getSdkRoot()));
			String stdOut = exec.getOutput();
			String errOut = exec.getError();
			
			// Using substring to find the second Def.OS_LINEFEED position (Seeking and skipping the first two lines)
			if (!Util.CString.IsNullOrEmpty(stdOut)) {
				// There is no /n at the beginning of the string. A start value of 1 will be the second character, 
				// so obtaining from the second character to the end is not problematic.
				int lineFeedOccurrence = 2;
				for (int index = 0; ;) {
				    if (lineFeedOccurrence-- <= 0) {
				    	result = stdOut.substring(index + 1);
				    	// Remove block info, @@ xxx,yy xxx,yy @@
				    	if (removeBlockInfo) {
					    	StringBuilder builder = new StringBuilder();
					    	result.lines().filter(str -> !str.startsWith("@@") || !str.endsWith("@@"))
					    				  .forEach(str -> builder.append(str).append(Def.OS_LINEFEED));
					    	result = builder.toString();
				    	}
					    break;
				    }
				    index = stdOut.indexOf(Def.OS_LINEFEED, index > 0 ? index + 1 : index);
				}
			}
		
		} catch (Exception e) { result = ""; }
		return result;
	}

	public String listLsbRelease() {
		SsExec exec = new SsExec("/usr/bin/lsb_release -a".split(" "), true);
		int res = exec.execute();
		if (res == 0) {
			return exec.getOutput();
		}
		return "";
	}
	
	public void portRedirect(String destPort, int portNumber) {
		String PORT_REDIRECT = new StringBuilder()
				.append("iptables -t nat -A PREROUTING -p udp --dport ")
				.append(destPort)
				.append(" -j REDIRECT --to-ports ")
				.toString();
		String cmd = new StringBuilder()
				.append("pkexec ")
				.append(PORT_REDIRECT)
				.append(portNumber)
				.toString();
		SsExec exec = new SsExec(cmd, true);
		int code = exec.execute();
		System.out.println(new StringBuilder().append(cmd).append("\n").append(code).append("\n").append(exec.getOutput()).append("\n").append(exec.getError()).toString());
	}
	
	/** 
	 * Install packages one by one
	 * Param 1: File full path of the install script
	 * Param 2: Folder of package files
	 * Param 3: File full path of the install script for "SH_" packages
	 * */
	public void installPackages(ArrayList<String> files, File FILE_SCRIPT_INSTALL, String PATH_SCRIPT_PKGS, File FILE_SH_INSTALL) {
		if (files.size() > 0) {
			UtilSwt.runAsyncProgressive((monitor)-> {
				monitor.beginTask(Message.ReqPkg_install_pkg, IProgressMonitor.UNKNOWN);
				if (!UtilFile.fileWriteFromString("/tmp/setup_own.txt", new StringBuilder().append(USER_NAME).append(":").append(USER_NAME).toString())) {
					Tracer.D("Failed to write /tmp/setup_own.txt");
					return;
				}
				SsExec exec = null;
				for (String file : files) {
					String cmd = String.format("pkexec bash %s %s", FILE_SCRIPT_INSTALL.toString(), new StringBuilder().append(PATH_SCRIPT_PKGS).append("/").append(file).toString());
					if (file.startsWith("SH_")) {
						cmd = String.format("pkexec %s %s %s", FILE_SH_INSTALL.toString(), new StringBuilder().append(PATH_SCRIPT_PKGS).append("/").append(file).toString(), file);
					}
					Tracer.D(new StringBuilder().append("Run CMD: ").append(cmd).toString());
					if (exec != null) {
						exec.setCommand(cmd);
					} else {
						exec = new SsExec(cmd, true, null);
					}
					int code = exec.execute();
					if (code != 0) {
						Tracer.D(new StringBuilder().append("Failed to run: ").append(cmd).toString());
						Tracer.D(new StringBuilder().append("Error: ").append(exec.getError()).toString());
						break;
					}
				}
			});
		}
	}

	public String DEF_WIN_MOUNT_DRIVER = "J"+":";
	public String getMountCommand(String account, String password, String host, String port, String remote_path, String local_path, boolean wait) {
		// sshfs -o reconnect,ServerAliveInterval=15,ServerAliveCountMax=3  -o port=2222  -o password_stdin -o StrictHostKeyChecking=no  -o idmap=user   adminuser@127.0.0.1:/home/adminuser/temp    /media/adminuser/temp <<< 'pass'
		// sshfs -o reconnect,ServerAliveInterval=15,ServerAliveCountMax=3  -o port=2222  -o password_stdin -o StrictHostKeyChecking=no  -o idmap=user  -f  adminuser@127.0.0.1:/home/adminuser/temp/  /media/adminuser/temp <<< 'pass'
		if (!remote_path.endsWith("/"))
			remote_path += "/";
		String nonempty = "-o nonempty ";
		if (!UtilSys.getOsVersion().equals("20.04"))
			nonempty = "";
		String cmd = new StringBuilder()
				.append("sshfs -o reconnect,ServerAliveInterval=15,ServerAliveCountMax=3")
				.append(" -o port=").append(port).append(" ")
				.append("-o password_stdin ")
				.append("-o StrictHostKeyChecking=no ")
				.append(nonempty)
				.append("-o idmap=user ")
				.append(wait ? "-f " : "")
				.append(account).append("@").append(host).append(":").append(remote_path).append(" ")
				.append(local_path)
				.append(" <<< '").append(password).append("'")
				.toString();
		if (UtilSys.isWindows())
			cmd = String.format("net use %s %s\\sshfs\\%s@%s %s", 
					DEF_WIN_MOUNT_DRIVER, "\\", account, host, password);
		return cmd;
	}

	public String getUnmountCommand(String path) {
		if (UtilSys.isWindows())
			return new StringBuilder()
					.append("net use /delete ")
					.append(DEF_WIN_MOUNT_DRIVER)
					.toString();
		return new StringBuilder()
				.append("fusermount -u -z ")
				.append(path)
				.toString();
	}
	
    public static boolean isEvvelioSupervyseOPFSDK(String sdkRoot) {
    	return UtilFile.dirExist(UtilFile.dirPathJoin(sdkRoot, "meta-evvelio"));
    }
}
