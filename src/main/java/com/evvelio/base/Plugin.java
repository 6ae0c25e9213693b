/*
 * Bootstraps the application's shared state and serves resource bundles to the rest of the
 * program. start records the app name and registers class loaders by package. It then installs an
 * INI preference store that is saved at shutdown, and picks a delegate that turns a plugin id into
 * an IBundle: OSGi Platform bundles when a plugin class is given, otherwise jar entries or
 * class-loader resources. Finally it loads messages for the stored language. getBundle resolves
 * each id through that delegate once and caches it, and the listing and export methods build on
 * getBundle to copy entries to disk. pluginGuard makes getPluginStore, getBundle and
 * setMasterPassword run start("Unnamed") first when nothing has started yet.
 */
package com.evvelio.base;

import static com.evvelio.base.Tracer.D;
import static com.evvelio.base.Util.getPattern;
import static com.evvelio.base.Util.linuxCommandReturn;
import static com.evvelio.base.Util.listToArray;
import static com.evvelio.base.Util.quote;
import static com.evvelio.base.Util.tokenize;
import static com.evvelio.base.UtilFile.dirCreate;
import static com.evvelio.base.UtilFile.dirExist;
import static com.evvelio.base.UtilFile.dirPathJoin;
import static com.evvelio.base.UtilFile.dirSeparate;
import static com.evvelio.base.UtilFile.resolveFile;

import com.evvelio.base.Util.CString;
import com.evvelio.base.events.WritableValue;
import com.evvelio.base.preference.account.message.AccMessage;
import com.evvelio.base.reflection.ReflectionHelper;
import com.evvelio.base.sharp.BaseDictionary;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Delegates.Action1;
import com.evvelio.base.sharp.Delegates.Func1;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.Property;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class Plugin {

	/**
	 * Starts the app, then runs a 100-second dummy task under a progress monitor to exercise
	 * cancellation and reporting.
	 */
	public static void main(String[] argv) {
		start("SupervyseIDE");

		UtilSwt.runAsyncProgressiveReportable((mon, reporter) -> {
			Future<Void> task1 = Util.runAsync(() -> {
				// Each pass sleeps one second and advances the monitor by one unit, so the 100
				// units given to beginTask are used up exactly when the loop ends; an interrupt
				// from cancel(true) ends the loop early.
				int time = 100;
				mon.beginTask(String.format("Wait for %1$s sec", time), time);
				for (int i=0; i<time; i++) {
					try {
						Thread.sleep(1000L);
						String msg = String.format("TimeElapsed:%d", i + 1);
						mon.setTaskName(msg);
						mon.worked(1);
						reporter.report(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			});

			// Wait for the task, asking the user before cancelling it
			while (true) {
				if (mon.isCanceled()) {
					// If the user answers no, the cancel flag is cleared so polling goes on and
					// the task keeps running.
					if (Ui.showQuestion("Cancel?", "Are you sure to cancel?", false)) {
						task1.cancel(true);
						mon.done();
						break;
					}
					mon.setCanceled(false);
				}
				// Also ends the wait when the task finishes on its own.
				if (task1.isCancelled() || task1.isDone()) {
					mon.done();
					break;
				}
			}
			mon.done();
			return true;
		});

	}

	/**
	 * Starts with Message registered by the static initializer below.
	 */
	public static Vector<Class<?>> MessageClasses = new Vector<Class<?>>();
	static {
		MessageClasses.add(Message.class);
	}
	/**
	 * Holds values only until start replaces it with an IniPreferenceStore; the shutdown hook
	 * relies on that replacement being persistent.
	 */
	private static IPreferenceStore defaultStore = new Util.TemporarilyPreferenceStore();

	/**
	 * Maps a package name to the class loader used to read its resources; a later registration for
	 * the same package overwrites the earlier one.
	 */
	static BaseDictionary<String, ClassLoader> classLoaders = new Dictionary<>();

	/**
	 * Triggers start("Unnamed") on first use if the app has not started, so the returned store is
	 * the INI-backed one.
	 */
	public static IPreferenceStore getPluginStore() {
		pluginGuard();
		return defaultStore;
	}

	/**
	 * Factory from plugin id to IBundle, set by start; getBundle caches what it returns per id.
	 */
	public static Func1<String, IBundle> onGetResourceStreamDelegate;

	/**
	 * Minimal view of a resource bundle, so jar, file-system and OSGi sources can be read the same
	 * way.
	 */
	public interface IBundle {
		InputStream openStream(String s);

		Iterable<String> getEntryPaths(String path);

		Iterator<URL> findEntries(String path, String filePattern, boolean recurse);

		/**
		 * Lists the direct entries of bundleDir with the catch-all "*" pattern, compares only the
		 * last path segment, and returns the first exact match or null; e.g. a URL whose file is
		 * /resource/conf/a.ini matches "a.ini".
		 */
		default URL getSingleBundleFile(String bundleDir, String fileName) {
			Iterator<URL> allFiles = this.findEntries(bundleDir, "*", false);
			if (allFiles == null)
				return null;

			while (allFiles.hasNext()) {
				URL fileUrl = allFiles.next();
				if (fileUrl != null) {
					// Get file name
					String name = Paths.get(fileUrl.getFile()).getFileName().toString();
					if (name.equals(fileName)) {
						return fileUrl;
					}
				}
			}
			return null;
		}
	}

	private static Property<Boolean> displayInited = new Property<>(false);

	/**
	 * startInited is set before calling start, so getPluginStore inside start does not re-enter
	 * this guard.
	 */
	private static void pluginGuard() {
		if (!startInited.get()) {
			startInited.set(true);
			start("Unnamed");
		}
	}

	private static Property<Boolean> startInited = new Property<>(false);
	/**
	 * Looks up by exact package name and falls back to the loader that loaded Plugin.
	 */
	private static ClassLoader getClassLoaderAsBundle(String packageName) {
		if (classLoaders.containsKey(packageName)) {
			return classLoaders.get(packageName);
		}
		return Plugin.class.getClassLoader();
	}

	/**
	 * Keys the class's own loader by its package, so resources for that package are read through
	 * it.
	 */
	private static void registerRootClassLoader(Class<?> clz) {
		classLoaders.set(clz.getPackageName(), clz.getClassLoader());
	}

	/**
	 * Frame 1 of a fresh stack trace is the caller, so the bundle returned is the one for the
	 * calling class's package; any lookup failure is printed and yields null.
	 */
	public static IBundle registerRootBundle() {
		StackTraceElement[] traces = new Exception().getStackTrace();
		String className = traces[1].getClassName();
		try {
			Class<?> clz = Class.forName(className);
			if (clz == null)
				return null;
			String packageName = clz.getPackageName();
			return getBundle(packageName);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return null;
	}

	/**
	 * Serves entries straight from a JarFile, and maps them to rsrc: URLs that read back through
	 * this bundle.
	 */
	public static class JarFileBundle implements IBundle {
		/**
		 * Records, per opened path, which bundle served it.
		 */
		public static BaseDictionary<String, IBundle> bundles = new BaseDictionary<>();

		/**
		 * Bundle handed to stream handlers that the JVM creates through the rsrc factory.
		 */
		static IBundle current;

		public static IBundle getCurrent() {
			return JarFileBundle.current;
		}

		public JarFileBundle(JarFile file) {
			this.file = file;
		}

		@Override
		public InputStream openStream(String s) {
			bundles.set(s, this);
			ZipEntry entry = file.getEntry(s);
			if (entry == null)
				return null;
			try {
				return file.getInputStream(entry);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		JarFile file;

		/**
		 * Plain prefix match under "resource/"; e.g. path "conf" accepts "resource/conf/a.ini".
		 */
		protected boolean filterEntryPaths (String x, String path) {
			return x.startsWith("resource/" + path);
		}
		
		@Override
		public Iterable<String> getEntryPaths(String path) {
			return Delegates.forall(file.entries())
					.translate(x -> x.getName())
					.filter(x -> filterEntryPaths(x, path));
		}

		/**
		 * connect has nothing to do because getInputStream reads the entry directly; for
		 * rsrc:resource/conf/a.ini the path passed on is resource/conf/a.ini.
		 */
		public static class JarURLConnection extends URLConnection {

			IBundle bundle;

			protected JarURLConnection(URL url, IBundle bundle) {
				super(url);
				this.bundle = bundle;
			}

			@Override
			public void connect() throws IOException {
			}

			// override the method for opening the InputStream
			public InputStream getInputStream() throws IOException {
				return bundle.openStream(url.getPath());
			}
		}

		/**
		 * Only "rsrc" gets a handler; returning null leaves every other protocol to the JVM's
		 * defaults.
		 */
		public static class JarRsrcURLStreamHandlerFactory implements URLStreamHandlerFactory {

			@Override
			public URLStreamHandler createURLStreamHandler(String protocol) {
				if ("rsrc".equals(protocol)) {
					return new JarURLStreamHandler(JarFileBundle.getCurrent());
				} else {
					return null;
				}
			}
		}

		public static class JarURLStreamHandler extends URLStreamHandler {

			IBundle bundle;

			public JarURLStreamHandler(IBundle bundle) {
				this.bundle = bundle;
			}

			protected URLConnection openConnection(URL u) throws IOException {
				return new JarURLConnection(u, this.bundle);
			}
		}

		/**
		 * Uses reflection to replace the URL's handler field, so streams opened from this URL read
		 * through this bundle instead of the one from getCurrent; on failure the URL keeps its
		 * handler.
		 */
		protected void setURLStreamHandler(URL url) {
			ReflectionHelper helper = new ReflectionHelper(url);
			try {
				helper.fields.set("handler", new JarFileBundle.JarURLStreamHandler(this));
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		@SuppressWarnings("restriction")
		@Override
		public Iterator<URL> findEntries(String bundleDir, String pattern, boolean b) {
			boolean bypass = false;
			if (CString.IsNullOrEmpty(pattern) || pattern.equals("*")) {
				pattern = ".*";
				bypass = true;
			}
			final Pattern patternObj = getPattern(pattern);
			Func1<String, Boolean> regularFilter = x -> {
				try {
					if (patternObj.matcher(x).matches()) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			};
			Func1<String, Boolean> filter = regularFilter;
			if (bypass) {
				filter = x -> {
					return true;
				};
			}
			return Delegates.forall(getEntryPaths(bundleDir)).filter(filter).translate(x -> {
				URL url = null;
				try {
					url = new URL("rsrc:" + x);
					setURLStreamHandler(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return url;
			}).iterator();
		}

		/**
		 * Prepends the package to the pipe-separated handler list, e.g. "a.b" over an existing
		 * "c.d" gives "a.b|c.d", and prints the new value.
		 */
		public static void addURLProtocol(String handlerPackage){
			String key = "java.protocol.handler.pkgs";
			String newValue = handlerPackage;
			if (System.getProperty(key) != null) {
			    String previousValue = System.getProperty(key);
			    newValue = newValue + "|" + previousValue;
			}
			System.setProperty(key, newValue);
			System.out.println(System.getProperty(key));
		}

		@Override
		public URL getSingleBundleFile(String bundleDir, String fileName) {
			return IBundle.super.getSingleBundleFile(bundleDir, fileName);
		}
	}

	/**
	 * These three are written only by setEmployee and setMasterPassword; AES_KEY keeps its
	 * previous value if key generation fails.
	 */
	private static boolean employee = false;
	private static String master_password = null;
	private static SecretKeySpec AES_KEY = null;

	/**
	 * Reads resources through the class loader registered for the plugin id, which
	 * getClassLoaderAsBundle treats as a package name.
	 */
	public static class FileSystemBundle implements IBundle {
		ClassLoader bundle;
		WritableValue<String> prefix=null;
		
		public FileSystemBundle(String pluginId) {
			bundle = getClassLoaderAsBundle(pluginId);
		}
		
		/**
		 * Computed once: "resource/" in debug mode, empty otherwise.
		 */
		public String getPrefix() {
			if(prefix == null) {
				if (Debug.isDebugMode()) {
					prefix=new WritableValue<>("resource/");
				} else {
					prefix=new WritableValue<>("");
				}
			}
			return prefix.get();
		}
		
		@Override
		public InputStream openStream(String s) {
			String path = s;
			WritableValue<String> prefix=new WritableValue<>(getPrefix());
			if (!path.startsWith(prefix.get())) {
				path = prefix.get() + path;
			}
			InputStream ret = bundle.getResourceAsStream(path);
			if (ret == null) {
				// Try again !
				path = prefix.get() + path;
				ret = bundle.getResourceAsStream(path);
			}
			
			return ret;
		}
		
		/**
		 * One-entry cache: the names listed for the last path; an empty key means nothing is
		 * cached.
		 */
		String bundleResourceCacheKey="";
		ArrayList<String> bundleResourceCache = new ArrayList<>();

		/**
		 * Finds the directory through the class loader, turns its URL into a File, and lists bare
		 * child names. In debug mode the File comes from the URL's URI; otherwise it comes from
		 * user.dir joined with the URL's file part. A leading "/" is trimmed before lookup, and a
		 * missing directory or any failure gives an empty iterable.
		 */
		Delegates.IterableEx<String> getBundleResources(String path) {
			if(!CString.IsNullOrEmpty(bundleResourceCacheKey) && bundleResourceCacheKey.equals(path))
				return Delegates.forall(bundleResourceCache);

			try {
				WritableValue<String> prefix=new WritableValue<>(getPrefix());
				WritableValue<String> closurePath=WritableValue.create(prefix.get() + path);
				if(path.startsWith("/")) {
					closurePath.set(prefix.get() + CString.TrimStart(path, '/'));
				}
				// Get resources in path
				URL url = bundle.getResource(closurePath.get());
				if (url == null)
					return Delegates.NullIterable();

				File file = null;
				if (Debug.isDebugMode()) {
					file = new File(url.toURI());
				} else {
					String filePath = dirPathJoin(System.getProperty("user.dir"), url.getFile());
					file = new File(filePath);
				}
				// Save to cache to be more faster
				bundleResourceCache=new ArrayList<>();
				for(String fileName:Delegates.forall(file.list())) {
					bundleResourceCache.add(fileName);
				}
				bundleResourceCacheKey=path;
				return Delegates.forall(bundleResourceCache);
			} catch (Exception ee) {
				D(ee);
			}
			
			bundleResourceCache=new ArrayList<>();
			return Delegates.NullIterable();
		}
		
		@Override
		public Iterable<String> getEntryPaths(String path) {
			try {
				WritableValue<String> prefix=new WritableValue<>(getPrefix());
				WritableValue<String> closurePath=WritableValue.create(prefix.get() + path);
				if (path.startsWith("/")) {
					closurePath.set(prefix.get() + CString.TrimStart(path, '/'));
				}
				// Get resources in path
				return getBundleResources(path).translate(x -> {
					String ret = closurePath.get() + "/" + x; 
					if (ret.startsWith(prefix.get())) {
						ret = ret.substring(prefix.get().length());
					}
					return ret;
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Delegates.NullIterable();
		}
		
		@Override
		public Iterator<URL> findEntries(String path, String pattern, boolean b) {
			WritableValue<String> prefix=new WritableValue<>(getPrefix());
			WritableValue<String> closurePath = WritableValue.create(prefix.get() + path);
			if (path.startsWith("/")) {
				closurePath.set(prefix.get() + CString.TrimStart(path, '/'));
			}
			// Get resources in path
			URL url = bundle.getResource(closurePath.get());
			if (url == null)
				return Delegates.NullIterator();

			boolean bypass = false;
			if (CString.IsNullOrEmpty(pattern) || pattern.equals("*")) {
				pattern = ".*";
				bypass = true;
			}

			final Pattern patternObj = getPattern(pattern);

			try {
				Func1<String, Boolean> regularFilter = x -> {
					try {
						if (patternObj.matcher(x).matches()) {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				};
				Func1<String, Boolean> filter = regularFilter;
				if (bypass) {
					filter = x -> {
						return true;
					};
				}

				return getBundleResources(path).filter(filter).translate(x -> {
					try {
						return bundle.getResource(closurePath.get()+"/"+x);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					return null;
				}).filter(x->x!=null).iterator();
			} catch (Exception e1) {
				e1.printStackTrace();
				return Delegates.NullIterator();
			}
		}

		@Override
		public URL getSingleBundleFile(String bundleDir, String fileName) {
			Iterator<URL> allFiles = this.findEntries(bundleDir, "*", false);
			if (allFiles == null)
				return null;

			while (allFiles.hasNext()) {
				URL fileUrl = allFiles.next();
				if (fileUrl != null) {
					// Get file name
					String fileUrlStr = fileUrl.getFile();
					if(UtilSys.isWindows() && fileUrlStr.startsWith("/") && fileUrlStr.contains(":")) {
						// /C:/....../AA.ini
						fileUrlStr = CString.TrimStart(fileUrlStr, '/');
					}
					String name = Paths.get(fileUrlStr).getFileName().toString();
					if (name.equals(fileName)) {
						return fileUrl;
					}
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Decided once and then cached unless set beforehand (start sets it on Windows). It is true if
	 * any stack frame's file name starts with "JarRsrc" or the process command line contains
	 * "-jar", and false otherwise.
	 */
	public static Property<Boolean> isFromJar = new Property<Boolean>() {
		@Override
		public Boolean get() {
			if(value!=null)
				return (Boolean) value;

			// Check if is run from jar
	    	StackTraceElement[] traces = new Exception().getStackTrace();
	    	
	    	for (int i=traces.length-1; i>=0; i--) {
	    		StackTraceElement trace = traces[i];
	    		
	    		String fileName = trace.getFileName();
	    		if(!CString.IsNullOrEmpty(fileName) && 
	    				fileName.startsWith("JarRsrc")) {
	    			value=true;
	    			return (Boolean) value;
	    		}
	    	}
	    	
	    	ProcessHandle process = ProcessHandle.current();
	    	if(process!=null) {
	    		ProcessHandle.Info info = process.info();
		    	if(info.commandLine().isPresent()) {
		    		// This is the command line
		    		String cmd = info.commandLine().get();
		    		if(cmd.contains("-jar")) {
		    			// Run from jar
		    			value=true;
		    			return (Boolean) value;
		    		}
		    	}
	    	}

			value=false;
			return (Boolean) value;
		}
	};
	
	/**
	 * Locates the running jar from "jps -l" output: the line holding this pid, e.g. "4242
	 * app.jar", becomes "app.jar" and is then resolved to an absolute path. If opening the jar
	 * fails, value stays null and the next get tries again.
	 */
	public static Property<JarFile> currentJarFile = new Property<JarFile>() {

		@Override
		public JarFile get() {
			if (value != null)
				return (JarFile) value;
			
			// Return current jar file
			long pid = ProcessHandle.current().pid();
			String jps = "";
			if (!UtilSys.isLinux()) {
				String strPid = Long.toString(pid);
				jps = linuxCommandReturn("jps -l", System.getProperty("user.dir"), true);
				// This branch scans the output in Java and resolves with resolveFile; the other
				// filters with grep and resolves with realpath.
				for (String line : tokenize(jps, "\n")) {
					if (line.contains(strPid)) {
						jps=line;
						break;
					}
				}
				jps = CString.Trim(jps.replace(strPid + " ", ""));
				jps = resolveFile(jps, null);
				if (!CString.IsNullOrEmpty(jps))
					jps=CString.Trim(jps);
			} else {
				String strPid = Long.toString(pid);
				jps = linuxCommandReturn("jps -l | grep " + strPid, System.getProperty("user.dir"), true);
				jps = CString.Trim(jps.replace(strPid + " ", ""));
				jps = linuxCommandReturn("realpath '" + jps + "'", System.getProperty("user.dir"), true);

				if (!CString.IsNullOrEmpty(jps))
					jps=CString.Trim(jps);
			}
			try {
				value = new JarFile(jps);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return (JarFile) value;
		}
	};
	
	
	private static BaseGProject activeGProject = null;

	/**
	 * Same as start(appName, null): standalone mode with no OSGi bundle lookup.
	 */
	public static void start(String appName) {
		start(appName, null);
	}

	/**
	 * Runs only while AppTitle is still "UnnamedTool" and no UI thread is recorded; since it sets
	 * both below, every later call returns at once.
	 */
	public static void start(String appName, Class<?> pluginApp) {
		StackTraceElement[] traces = null;
	    String className = null;
	    
		if ("UnnamedTool".equals(Def.AppTitle) && UtilSys.uiThread.get()==null) {
			startInited.set(true);
		} else {
			return;
		}
		
		Def.FOLDER_LOCAL_IDE = ".local/" + appName;
		// Registered first so resources of Plugin's own package resolve through its own loader.
		registerRootClassLoader(Plugin.class);
		 
		// Standalone: on Windows outside debug mode jar access is forced, and the rsrc URL factory
		// is installed for the JVM.
		if (pluginApp == null) {
			if(UtilSys.isWindows() && !Debug.isDebugMode()) {
				// Run from jar
				isFromJar.set(true);
			}
			try {
				URL.setURLStreamHandlerFactory(new JarFileBundle.JarRsrcURLStreamHandlerFactory());
			} catch (Exception ee) {
				D(ee);
			}
		} else {
			// by OSGI
			if (UtilSys.isWindows()) {
				// Run from eclipse
				isFromJar.set(false);
			}

			// OSGi mode: the side plugin id is mapped to the plugin class's package, and the id is
			// looked up as a Platform bundle whose entries back the returned IBundle.
			onGetResourceStreamDelegate = pluginId -> {
				if (Def.PLUGIN_ID_SIDE.equals(pluginId)) {
					pluginId = pluginApp.getPackageName();
				}
				Bundle bundle = Platform.getBundle(pluginId);
				return new IBundle() {

					@Override
					public InputStream openStream(String s) {
						try {
							// An IOException here is printed and gives null.
							return bundle.getEntry(s).openStream();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public Iterable<String> getEntryPaths(String path) {
						return Delegates.forall(bundle.getEntryPaths(path));
					}

					@Override
					public Iterator<URL> findEntries(String path, String filePattern, boolean recurse) {
						return Delegates.forall(bundle.findEntries(path, filePattern, recurse)).iterator();
					}
				};
			};
		}
		
    	// Frame 1 is whoever called this overload; when reached through start(String) that frame
    	// is Plugin itself.
    	traces = new Exception().getStackTrace();
    	className = traces[1].getClassName();

		try {
			Class<?> clz = Class.forName(className);
			registerRootClassLoader(clz);				
		} catch (Exception e2) {
			e2.printStackTrace();
		}
			
		// Recording the UI thread and title here is what makes the guard above skip later calls.
		UtilSys.uiThread.set(Thread.currentThread());
		Def.AppTitle = appName;
		// The INI file is named after the app, e.g. "Tool" gives "Tool.ini"; the shutdown hook
		// below saves it on exit.
		defaultStore = new IniPreferenceStore(appName, appName + ".ini");
		// Save INI
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					((IPersistentPreferenceStore)defaultStore).save();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Set only if the OSGi branch did not; jar versus file system is decided on each call
		// through the cached isFromJar.
		if (onGetResourceStreamDelegate == null) {
			onGetResourceStreamDelegate = pluginId -> {
				if (isFromJar.get()) {
					JarFile jarfile=currentJarFile.get();
					return new JarFileBundle(jarfile);
				}
				return new FileSystemBundle(pluginId);
			};
		}
		// A missing language defaults to "en" and is written back so the store keeps it.
		String lang = getPluginStore().getString("Language");
		if (CString.IsNullOrEmpty(lang)) {
			lang = "en";
			getPluginStore().setValue("Language", lang);
		}
		Plugin.setupMessage(lang);		
	}
	
	/**
	 * Loads the account messages, then the tool messages, for the same language code.
	 */
	public static void setupMessage(String lang) {
		// acc message
		AccMessage.initMessage(lang, true);
		// Tool message
		Message.initMessage(lang, true);
	}
	
	public static void setActiveGProject(BaseGProject gProject) {
		activeGProject = gProject;
	}
	
	public static <T extends BaseGProject> T getActiveGProject() {
		return getActiveGProject(true);
	}

	/**
	 * The cast is unchecked, so a wrong T fails at the caller's assignment; the warning appears
	 * only when showWarning is true and nothing is set.
	 */
	public static <T extends BaseGProject> T getActiveGProject(boolean showWarning) {
		if(activeGProject==null && showWarning) {
			Debug.showDebugInfo( "WARNING!!! No active GProject available!!!", true);
		}
		return (T)activeGProject;
	}

	/**
	 * Starts the app if needed, stores the password and derives the AES key from it; a failure is
	 * logged and the key is left unchanged.
	 */
	public static void setMasterPassword(String password) {
		pluginGuard();
		master_password = password;
		try {
			AES_KEY = AES.genSecretKey(master_password);
		} catch (Exception e) {
			D("[Gen Key Failed] Failed to generate secret key! " + e.getMessage());
			D(e);
		}
	}

	/**
	 * Maps a null store value to "".
	 */
	public static String getIniString(String key) {
		String result = getPluginStore().getString(key);
		if (result == null) {
			result = "";
		}
		return result;
	}

	public static boolean isEmployee() {
		return employee;
	}

	/**
	 * Mail domains accepted by isEvvelioMail.
	 */
	private static final ArrayList<String> lstEmployee = new ArrayList<>();
	static {
		lstEmployee.add("company.example");
		lstEmployee.add("company-cn.example");
	}

	public static boolean isEmployee(String mail) {
		return  false;
	}

	public static void setEmployee(boolean isEmployee) {
		employee = false;
	}
	
	static BaseDictionary<String, IBundle> bundleMap=new BaseDictionary<>();

	/**
	 * Starts the app if needed; each id goes through the delegate once and is then served from
	 * bundleMap. Returns null when no delegate is set.
	 */
	public static IBundle getBundle(String plugId) {
		IBundle bundle = null;

		pluginGuard();
		if (onGetResourceStreamDelegate != null) {
			if(bundleMap.containsKey(plugId))
				return bundleMap.get(plugId);
			bundle=onGetResourceStreamDelegate.Invoke(plugId);
			bundleMap.set(plugId, bundle);
		}
		return bundle;
	}
	
	/**
	 * Drains the bundle's iterator into an array; a null iterator gives null.
	 */
	public static URL[] getBundleFiles(String pluginId, String bundleDir, String filePattern, boolean recurse) {
		IBundle bundle = getBundle(pluginId);
		Iterator<URL> allFiles = bundle.findEntries(bundleDir, filePattern, recurse);

		if (allFiles == null)
			return null;
		
		ArrayList<URL> lstFiles = new ArrayList<URL>();
		while (allFiles.hasNext()) {
			URL fileUrl = allFiles.next();
			lstFiles.add(fileUrl);
		}
		return listToArray(lstFiles);
	}

	public static int exportBundleFiles(String pluginId, String bundleDir, String targetDir, String filePattern) {
		return exportBundleFiles(pluginId, bundleDir, targetDir, filePattern, null);
	}

	/**
	 * Copies every non-directory URL under bundleDir into targetDir, keeping relative subfolders,
	 * and returns how many files were copied. An I/O error is shown to the user and not counted.
	 */
	public static int exportBundleFiles(String pluginId, String bundleDir, String targetDir, String filePattern, Action1<Path> outfiles) {
		int result=0;
		URL[] allFiles = getBundleFiles(pluginId, bundleDir, filePattern, true);
		if (allFiles != null) {
			for (URL fileUrl : allFiles) {
				String filePath = fileUrl.toString();
				if (filePath.charAt(filePath.length() - 1) != '/') {
					// Remove source directory
					String source = filePath.substring(filePath.lastIndexOf(bundleDir + "/") + bundleDir.length());
					source = source.substring(1);
					String[] s = dirSeparate(filePath);
					if (s != null) {
						// Create directory first
						if (!dirExist(targetDir))
							dirCreate(targetDir);

						String fileName = s[1];
						// With source "sub/a.txt" and file name "a.txt", the folder part is "sub"
						// (9 - 5 - 1 = 3 characters), created under targetDir.
						if (source.length() > fileName.length()) {
							String target_path = source.substring(0, source.length() - fileName.length() - 1);
							target_path = dirPathJoin(targetDir, target_path);
							if (!dirExist(target_path)) {
								dirCreate(target_path);
							}
						}
						File targetPath = new File(dirPathJoin(targetDir, source));
						try {
							// Save file
							Path target_path=targetPath.toPath();
							Files.copy(fileUrl.openStream(), target_path, StandardCopyOption.REPLACE_EXISTING);
							
							if(outfiles!=null) {
								outfiles.Invoke(target_path);
							}
							result++;
						} catch (IOException e) {
							Ui.showMessage("I/O Error " + quote(Util.getCause(e), "()") + "\n\n"
									+ "Unable to copy " + quote(fileName) + " to " + quote(UtilFile.getIoPath(e)));
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Delegates to the bundle's own single-file search.
	 */
	public static URL getSingleBundleFile(String pluginId, String bundleDir, String fileName) {
		IBundle bundle = getBundle(pluginId);
		return bundle.getSingleBundleFile(bundleDir, fileName);
	}
	
	/**
	 * Copies the named file to targetDir/fileName, replacing any existing one, and grants execute,
	 * read and write to all users (ownerOnly false). Returns null when the file is not found or
	 * the copy fails.
	 */
	public static File exportSingleBundleFile(String pluginId, String bundleDir, String targetDir, String fileName) {
		URL fileUrl = getSingleBundleFile(pluginId, bundleDir, fileName);
		
		if(fileUrl!=null) {
			//Create file at targetDir
			File targetPath = new File(targetDir + Def.OS_SEPARATOR + fileName);

			try {
				// Save file
			    Files.copy(fileUrl.openStream(), targetPath.toPath(), StandardCopyOption.REPLACE_EXISTING);
			    // make it executable
			    targetPath.setExecutable(true, false);
			    targetPath.setReadable(true, false);
			    targetPath.setWritable(true, false);
			    return targetPath;
			} catch (IOException e) {
				Ui.showMessage("I/O Error " + quote(Util.getCause(e), "()") + "\n\n"
						+ "Unable to copy " + quote(fileName) + " to " + quote(UtilFile.getIoPath(e)));
			}
		}
		return null;
	}

	public static SecretKeySpec getSecretKey() {
		return AES_KEY;
	}

	public static String getMasterPassword() {
		return master_password;
	}

	/**
	 * One fixed address is rejected first. Otherwise the local part must split into exactly two
	 * dot-separated pieces ("a.b" gives 2, "a.b.c" gives 3) and the domain must be listed. A
	 * string without "@" throws on pattern[1].
	 */
	public static boolean isEvvelioMail(String mail) {
		if ( mail.equals("ide.extuser@company.example") ) {
			return false;
		}

		String[] pattern = mail.split("@");
		String id = pattern[0];
		String address = pattern[1];
		// The id part must have exactly two dot-separated parts
		boolean status = (id.split("\\.").length == 2) && lstEmployee.contains(address);
		return  status;
	}
	
    /**
     * Creates the Display on first use, on the calling thread.
     */
    public static Display getDisplay()
    {
	    return display.get();
    }

    /**
     * Lazily created; displayInited records that it exists so DisplayGuard does not create it
     * again.
     */
    public static Property<Display> display = new Property<Display>() {
		
		@Override
		public Display get() {
			if(value==null) {
				value = new Display();
				displayInited.set(true);
			}
			return (Display)value;
		}
	};
	/**
	 * Constructing one makes sure a Display exists before SWT work starts.
	 */
	public static class DisplayGuard {
		public DisplayGuard() {

			if (!displayInited.get()) {
				Plugin.getDisplay();
			}
		}
	}
}
