/*
 * Wraps java.nio and java.io file and folder operations so that most failures are written to
 * Tracer and turned into false, null or an empty list instead of exceptions. Text defaults to
 * UTF-8. Paths are joined with '/' by dirPathJoin, which other classes such as BaseGProject and
 * Tracer use to build their paths. Also extracts zip archives and copies plug-in bundle files
 * through Plugin.
 */
package com.evvelio.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File and folder helpers (UTF-8 text).
 */
@SuppressWarnings("nls")
public class UtilFile {

	/** Cleared while files git must not pick up are written */
	private static boolean gitCanAdd = true;

	/**
	 * Sets the flag described above; the class holds no other state.
	 */
	public static void setGitCanAdd(boolean canAdd) {
		gitCanAdd = canAdd;
	}

	/**
	 * Read from the system property on each call; the same value AllPaths.OS_TMPDIR keeps.
	 */
	public static String getTemporarilyFolder() {
		return System.getProperty("java.io.tmpdir");
	}

	// ---------------------------------------------------------------- files

	public static boolean fileExist(String path) {
		// False for folders and for missing paths, as isFile requires an existing regular file.
		return path != null && new File(path).isFile();
	}

	public static String fileReadToString(String path) {
		byte[] bytes = fileReadToBytes(path);
		// Bytes that are not valid UTF-8 become replacement characters rather than an error.
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] fileReadToBytes(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			// Missing or unreadable files are logged and give null, which fileReadToString passes
			// on.
			Tracer.D(e);
			return null;
		}
	}

	public static ArrayList<String> fileReadToList(String path, String charset) {
		try {
			// An unknown charset name or undecodable bytes also land in the catch, so a failed
			// read gives the same empty list as an empty file.
			return new ArrayList<>(Files.readAllLines(Paths.get(path), Charset.forName(charset)));
		} catch (Exception e) {
			Tracer.D(e);
			return new ArrayList<>();
		}
	}

	public static ArrayList<String> fileReadToList(InputStream stream) {
		// Closing the reader closes the caller's stream as well.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			return reader.lines().collect(Collectors.toCollection(ArrayList::new));
		} catch (Exception e) {
			Tracer.D(e);
			return new ArrayList<>();
		}
	}

	public static Iterable<String> readlines(String path) {
		return fileReadToList(path, "UTF-8");
	}

	/**
	 * Lines of a file filtered by style flags: 1 trims the lines, 2 drops blank lines, 8 drops comment
	 * lines (';' or '#' first)
	 */
	public static ArrayList<String> fileReadToListSpecial(String path, int style) {
		ArrayList<String> ret = new ArrayList<>();
		for (String line : fileReadToList(path, "UTF-8")) {
			String trimmed = line.trim();
			// The trimmed form is used for these tests even when bit 1 is clear; other bits have
			// no effect. With style 11, "  # x" is dropped and "  a " becomes "a".
			if ((style & 2) != 0 && trimmed.isEmpty())
				continue;
			if ((style & 8) != 0 && (trimmed.startsWith(";") || trimmed.startsWith("#")))
				continue;
			ret.add((style & 1) != 0 ? trimmed : line);
		}
		return ret;
	}

	/** First line containing text, null if none */
	public static String fileFindString(String path, String text) {
		// A plain substring test; the whole untrimmed line is returned. An unreadable file reads
		// as no lines, so it gives null.
		for (String line : fileReadToList(path, "UTF-8"))
			if (line.contains(text))
				return line;
		return null;
	}

	public static boolean fileWriteFromString(String path, String text) {
		return fileWriteFromBytes(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public static boolean fileWriteFromBytes(String path, byte[] bytes) {
		try {
			// Creates or truncates the file; its folder must already exist.
			Files.write(Paths.get(path), bytes);
			return true;
		} catch (Exception e) {
			Tracer.D(e);
			return false;
		}
	}

	public static boolean fileWriteFromArrayUtf8(String path, List<String> lines) {
		try {
			// Each line, the last included, is followed by the platform line separator.
			Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
			return true;
		} catch (Exception e) {
			Tracer.D(e);
			return false;
		}
	}

	/** Deletes a file; quiet: no log line when it fails */
	public static boolean fileDelete(String path, boolean quiet) {
		try {
			// True only when something was deleted: a missing path gives false without a log line,
			// and a non-empty folder fails with DirectoryNotEmptyException.
			return Files.deleteIfExists(Paths.get(path));
		} catch (Exception e) {
			if (!quiet)
				Tracer.D(e);
			return false;
		}
	}

	public static boolean fileCopy(String from, String to) {
		try {
			// An existing target is overwritten; a folder source copies only the folder itself,
			// not its content.
			Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			Tracer.D(e);
			return false;
		}
	}

	public static boolean fileRename(String from, String to) {
		try {
			// Also replaces an existing target.
			Files.move(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			Tracer.D(e);
			return false;
		}
	}

	/** Keeps a copy of the file as path.bak */
	public static boolean createBackupFile(String path) {
		// False when the file is missing; an older .bak is overwritten.
		return fileExist(path) && fileCopy(path, path + ".bak");
	}

	public static boolean setExecutable(String path, boolean executable) {
		// ownerOnly false sets the permission for all users, not just the owner.
		return new File(path).setExecutable(executable, false);
	}

	/** Absolute path of name, as given or inside one of the folders; name itself if found nowhere */
	public static String resolveFile(String name, String[] folders) {
		// A name that exists as given, relative to the working folder or absolute, wins over the
		// list; exists() is true for folders too.
		if (new File(name).exists())
			return new File(name).getAbsolutePath();
		for (String folder : folders == null ? new String[0] : folders) {
			File file = new File(folder, name);
			// Folders are tried in order and the first hit wins: "x.cfg" with {"/a", "/b"} and
			// only /b/x.cfg present gives "/b/x.cfg".
			if (file.exists())
				return file.getAbsolutePath();
		}
		return name;
	}

	/** The path named in an I/O error */
	public static String getIoPath(Exception e) {
		// NoSuchFileException and other FileSystemException subtypes carry the path; for other
		// errors the message is the only clue.
		return e instanceof FileSystemException ? ((FileSystemException) e).getFile() : e.getMessage();
	}

	// ---------------------------------------------------------------- folders

	public static boolean dirExist(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean dirCreate(String path) {
		try {
			// Missing parent folders are created too, and a folder that already exists still gives
			// true.
			Files.createDirectories(Paths.get(path));
			return true;
		} catch (Exception e) {
			Tracer.D(e);
			return false;
		}
	}

	/** Deletes a folder with all its content */
	public static boolean dirDelete(String path) {
		try (Stream<Path> walk = Files.walk(Paths.get(path))) {
			// Reverse order puts every child before its parent (/t/a/b, /t/a, /t), so each folder
			// is empty when deleted; the first failure stops the loop and leaves the rest in
			// place.
			for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
				Files.delete(p);
			return true;
		} catch (Exception e) {
			Tracer.D(e);
			return false;
		}
	}

	/** Names of the sub folders */
	public static ArrayList<String> dirListDirectory(String path) {
		return dirList(path, true);
	}

	/** Names of the files */
	public static ArrayList<String> dirListFile(String path) {
		return dirList(path, false);
	}

	private static ArrayList<String> dirList(String path, boolean folders) {
		ArrayList<String> ret = new ArrayList<>();
		File[] files = new File(path).listFiles();
		// listFiles gives null for a missing path or a file, which yields an empty list.
		for (File file : files == null ? new File[0] : files)
			if (file.isDirectory() == folders)
				ret.add(file.getName());
		// Natural String order, so upper case sorts before lower case.
		ret.sort(null);
		return ret;
	}

	/** Joins path parts with one '/' between them; null or empty parts are skipped */
	public static String dirPathJoin(String... parts) {
		String ret = null;
		for (String part : parts) {
			if (Util.CString.IsNullOrEmpty(part))
				continue;
			// Only the separators at the joint are trimmed, giving one '/': ("a/", "/b", null,
			// "c") gives "a/b/c", and the leading '/' of "/root" is kept.
			ret = ret == null ? part : Util.CString.TrimEnd(ret, '/', '\\') + "/" + Util.CString.TrimStart(part, '/', '\\');
		}
		return ret == null ? "" : ret;
	}

	/** {folder, file name} of a path, null without a separator */
	public static String[] dirSeparate(String path) {
		// Either separator counts: "a/b\\c" gives {"a/b", "c"}, and "/x" gives {"", "x"}.
		int n = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return n < 0 ? null : new String[] { path.substring(0, n), path.substring(n + 1) };
	}

	public static String dirGetPath(String path) {
		// Relative paths are first resolved against the working folder; a root path has no parent
		// and gives null.
		return new File(path).getAbsoluteFile().getParent();
	}

	public static String dirGetLastSection(String path) {
		// File drops a trailing separator, so "a/b/" gives "b".
		return new File(path).getName();
	}

	public static String dirCovertWindowToLinux(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	// ---------------------------------------------------------------- bundles and archives

	/** Copies the bundle folder's files into destDir/bundleDir, returns the count */
	public static int copyResourceFiles(String pluginId, String bundleDir, String destDir) {
		// The bundle folder name is repeated under destDir, so the copied files keep their layout.
		return Plugin.exportBundleFiles(pluginId, bundleDir, dirPathJoin(destDir, bundleDir), "*");
	}

	public static boolean unzip(String zipFile, String destDir) {
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get(zipFile)))) {
			Path dest = Paths.get(destDir).toAbsolutePath().normalize();
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				Path target = dest.resolve(entry.getName()).normalize();
				// Entries whose normalized path leaves destDir, such as "../x", abort the whole
				// extraction; files written before then are kept and the method returns false.
				if (!target.startsWith(dest))
					throw new IOException("Entry outside the folder: " + entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					// Archives may hold files without entries for their folders, so parents are
					// created here.
					Files.createDirectories(target.getParent());
					// ZipInputStream ends at the current entry's data, so only this entry is
					// copied and the stream stays open for the next one.
					Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (Exception e) {
			Tracer.D(e);
			return false;
		}
	}
}
