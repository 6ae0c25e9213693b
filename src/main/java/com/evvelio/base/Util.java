package com.evvelio.base;

import com.evvelio.base.events.WritableValue;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * String, number, array and thread helpers.
 */
@SuppressWarnings("nls")
public class Util {

	/** C#-style string helpers */
	public static class CString {
		public static boolean IsNullOrEmpty(String s) {
			return s == null || s.isEmpty();
		}

		public static boolean IsNullOrWhiteSpace(String s) {
			return s == null || s.isBlank();
		}

		/** Trims the given characters (white space and control characters when none given) from both ends */
		public static String Trim(String s, char... chars) {
			return trim(s, true, true, chars);
		}

		public static String TrimStart(String s, char... chars) {
			return trim(s, true, false, chars);
		}

		public static String TrimEnd(String s, char... chars) {
			return trim(s, false, true, chars);
		}

		public static String Join(String separator, Object... items) {
			return Join(separator, Arrays.asList(items));
		}

		public static String Join(String separator, Iterable<?> items) {
			StringBuilder builder = new StringBuilder();
			String sep = "";
			for (Object item : items) {
				builder.append(sep).append(item);
				sep = separator;
			}
			return builder.toString();
		}

		private static String trim(String s, boolean start, boolean end, char... chars) {
			if (s == null)
				return null;
			int b = 0, e = s.length();
			while (start && b < e && isTrimmed(s.charAt(b), chars))
				b++;
			while (end && e > b && isTrimmed(s.charAt(e - 1), chars))
				e--;
			return s.substring(b, e);
		}

		private static boolean isTrimmed(char c, char[] chars) {
			if (chars.length == 0)
				return c <= ' ';
			for (char x : chars)
				if (x == c)
					return true;
			return false;
		}
	}

	/** In-memory preference store used before Plugin.start() gives the INI store */
	public static class TemporarilyPreferenceStore extends PreferenceStore {
	}

	/** A CompletableFuture run on its own thread; cancel(true) interrupts that thread */
	public static class ThreadingCompleteFuture<T> extends CompletableFuture<T> {
		Thread thread;

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			boolean ret = super.cancel(mayInterruptIfRunning);
			if (mayInterruptIfRunning && thread != null)
				thread.interrupt();
			return ret;
		}
	}

	public static ThreadingCompleteFuture<Void> runAsync(Delegates.Action action) {
		ThreadingCompleteFuture<Void> future = new ThreadingCompleteFuture<>();
		future.thread = new Thread(() -> {
			try {
				action.Invoke();
				future.complete(null);
			} catch (Throwable ee) {
				future.completeExceptionally(ee);
			}
		});
		future.thread.setDaemon(true);
		future.thread.start();
		return future;
	}

	// ---------------------------------------------------------------- commands (SystemCommands)

	public static boolean linuxCommand(String cmd, String workDir, String outputFile, boolean wait) {
		return SystemCommands.getDefault().linuxCommand(cmd, workDir, outputFile, wait, null);
	}

	public static String linuxCommandReturn(String cmd, String workDir, boolean wait) {
		return SystemCommands.getDefault().linuxCommandReturn(cmd, workDir, wait, 0, null);
	}

	public static String linuxCommandReturnError(String cmd, String workDir, boolean wait) {
		return SystemCommands.getDefault().linuxCommandReturn(cmd, workDir, wait, 1, null);
	}

	public static boolean RemoteLinuxCommand(String cmd, String workDir, String outputFile, boolean wait) {
		return SystemCommands.getDefault().RemoteLinuxCommand(cmd, workDir, outputFile, wait);
	}

	public static String remoteLinuxCommandReturn(String cmd, String workDir, boolean wait) {
		return SystemCommands.getDefault().remoteLinuxCommandReturn(cmd, workDir, wait, 0, null);
	}

	public static String diffFile(String path1, String path2, boolean removeBlockInfo) {
		return SystemCommands.getDefault().diffFile(path1, path2, removeBlockInfo);
	}

	/** Remote path of a local folder inside the sshfs-synchronised local path */
	public static String getRemoteDir(String workDir, String localSyncPath, String remoteSyncPath) {
		if (CString.IsNullOrEmpty(localSyncPath) || remoteSyncPath == null || !workDir.startsWith(localSyncPath))
			return workDir;
		return remoteSyncPath + workDir.substring(localSyncPath.length());
	}

	public static String getRemoteDir(String path) {
		ProjectData data = Plugin.getActiveGProject().getProjectData();
		return getRemoteDir(path, data.sshLocalPath, data.sshRemotePath);
	}

	public static boolean isLinux() {
		return UtilSys.isLinux();
	}

	// ---------------------------------------------------------------- strings

	public static String quote(String s) {
		return quote(s, "\"");
	}

	/** Wraps s in the pair given, e.g. "()", "<>", "\"\"" (one character: the same on both sides) */
	public static String quote(String s, String pair) {
		return pair.charAt(0) + s + pair.charAt(pair.length() - 1);
	}

	public static String unQuote(String s, String pair) {
		if (s != null && s.length() >= 2 && s.charAt(0) == pair.charAt(0)
				&& s.charAt(s.length() - 1) == pair.charAt(pair.length() - 1))
			return s.substring(1, s.length() - 1);
		return s;
	}

	/** Appends the mark unless the text already ends with it */
	public static String autoMark(String s, String mark) {
		return s == null || s.endsWith(mark) ? s : s + mark;
	}

	public static String repeat(char c, int n) {
		return n <= 0 ? "" : String.valueOf(c).repeat(n);
	}

	public static String space(int n) {
		return repeat(' ', n);
	}

	public static String left(String s, int n) {
		return s.substring(0, Math.max(0, Math.min(n, s.length())));
	}

	public static String right(String s, int n) {
		return s.substring(s.length() - Math.max(0, Math.min(n, s.length())));
	}

	/** Collapses runs of white space into one space */
	public static String spaceTrim(String s) {
		return s.replaceAll("\\s+", " ");
	}

	public static String stringReplaceChar(String s, int index, char c) {
		return s.substring(0, index) + c + s.substring(index + 1);
	}

	/** Turns the escape sequences \n, \t written in texts into the characters */
	public static String doEscape(String s) {
		return s.replace("\\n", "\n").replace("\\t", "\t");
	}

	/** Breaks lines longer than 80 characters at the last space before the limit */
	public static String wrapHelpText(String text) {
		if (text == null)
			return null;
		StringBuilder builder = new StringBuilder();
		for (String line : text.split("\n", -1)) {
			while (line.length() > 80 && line.lastIndexOf(' ', 80) > 0) {
				int n = line.lastIndexOf(' ', 80);
				builder.append(line, 0, n).append('\n');
				line = line.substring(n + 1);
			}
			builder.append(line).append('\n');
		}
		return builder.substring(0, builder.length() - 1);
	}

	/** Text between the first and the last delimiter, null if not found */
	public static String getTextInBetween(String s, String delimiter) {
		return getTextInBetween(s, delimiter, delimiter);
	}

	/** Text between the first open and the last close, null if not found */
	public static String getTextInBetween(String s, String open, String close) {
		int n1 = s.indexOf(open), n2 = s.lastIndexOf(close);
		return n1 < 0 || n2 < n1 + open.length() ? null : s.substring(n1 + open.length(), n2);
	}

	/** Text between the first open and the first close after it, null if not found */
	public static String getTextInBetweenFromLeft(String s, String open, String close) {
		int n1 = s.indexOf(open), n2 = n1 < 0 ? -1 : s.indexOf(close, n1 + open.length());
		return n2 < 0 ? null : s.substring(n1 + open.length(), n2);
	}

	/** Splits at the delimiter string, empty tokens dropped */
	public static Vector<String> tokenize(String s, String delimiter) {
		Vector<String> ret = new Vector<>();
		for (String token : s.split(Pattern.quote(delimiter)))
			if (!token.isEmpty())
				ret.add(token);
		return ret;
	}

	/** The trimmed tokens as keys (and values) */
	public static Dictionary<String, String> tokenMap(String s, String delimiters) {
		Dictionary<String, String> ret = new Dictionary<>();
		for (String token : tokenize(s, delimiters))
			ret.set(token.trim(), token.trim());
		return ret;
	}

	/** Comma list of a String or String[] */
	public static String getArrayString(Object items) {
		if (items instanceof String)
			return (String) items;
		return items instanceof String[] ? CString.Join(",", (Object[]) items) : null;
	}

	public static boolean compareString(String a, String b, boolean ignoreCase, boolean trim) {
		if (a == null || b == null)
			return a == b;
		if (trim) {
			a = a.trim();
			b = b.trim();
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	public static int compareStringOrder(String a, String b, boolean ignoreCase) {
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
	}

	/** Compares names, numerically on a trailing number when the heads are equal ("a2" < "a10") */
	public static int stringCompareWithTailNumber(String a, String b) {
		Matcher m1 = getPattern("^(.*?)(\\d+)$").matcher(a == null ? "" : a);
		Matcher m2 = getPattern("^(.*?)(\\d+)$").matcher(b == null ? "" : b);
		if (m1.matches() && m2.matches() && m1.group(1).equals(m2.group(1)))
			return new BigInteger(m1.group(2)).compareTo(new BigInteger(m2.group(2)));
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	private static final ConcurrentHashMap<String, Pattern> patterns = new ConcurrentHashMap<>();

	public static Pattern getPattern(String regex) {
		return patterns.computeIfAbsent(regex, Pattern::compile);
	}

	public static boolean stringMatches(String s, String regex) {
		return getPattern(regex).matcher(s).matches();
	}

	/** Value of the (loaded) message field named s in one of the classes, else s */
	public static String resolveStringField(List<Class<?>> classes, String s) {
		if (CString.IsNullOrEmpty(s))
			return s;
		for (Class<?> clz : classes) {
			try {
				Field field = clz.getField(s);
				if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof String)
					return (String) field.get(null);
			} catch (Exception ee) {
				// not a field of this class
			}
		}
		return s;
	}

	public static String getCause(Exception e) {
		Throwable cause = e;
		while (cause.getCause() != null)
			cause = cause.getCause();
		return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
	}

	// ---------------------------------------------------------------- numbers

	public static boolean isDec(String s) {
		return s != null && s.matches("-?\\d+");
	}

	/** Hex digits with an optional 0x prefix or h suffix */
	public static boolean isHex(String s) {
		return s != null && s.matches("(0[xX])?[0-9a-fA-F]+|[0-9a-fA-F]+[hH]");
	}

	/** A number val() reads whole: decimal or 0x hex */
	public static boolean isNumeric(String s) {
		return isDec(s) || (s != null && s.matches("0[xX][0-9a-fA-F]+"));
	}

	public static boolean isFloat(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String hexSymbolRemove(String s) {
		return s.trim().replaceFirst("^0[xX]", "").replaceFirst("[hH]$", "");
	}

	/** The leading integer of the text ("2.3." is 2, "0x1F" is 31), 0 when there is none */
	public static int val(String s) {
		return (int) longVal(s);
	}

	public static long longVal(String s) {
		if (s == null)
			return 0;
		Matcher m = getPattern("^\\s*(?:0[xX]([0-9a-fA-F]+)|([-+]?\\d+))").matcher(s);
		if (!m.find())
			return 0;
		return m.group(1) != null ? new BigInteger(m.group(1), 16).longValue() : new BigInteger(m.group(2)).longValue();
	}

	/** Hex text (with or without 0x / h) to int, 0 when invalid */
	public static int hexVal(String s) {
		try {
			return new BigInteger(hexSymbolRemove(s), 16).intValue();
		} catch (Exception e) {
			return 0;
		}
	}

	public static int forceHexValue(String s) {
		return hexVal(s);
	}

	public static String hexString(int value, int digits) {
		return hexString(value, digits, 0);
	}

	public static String hexString(int value, int digits, int mode) {
		return hexString(value & 0xFFFFFFFFL, digits, mode);
	}

	/** Upper-case hex padded to digits; mode 2 adds the 0x prefix */
	public static String hexString(long value, int digits, int mode) {
		return (mode == 2 ? "0x" : "") + String.format("%0" + Math.max(1, digits) + "X", value);
	}

	/** Reverses the byte order of a hex string ("1234" -> "3412") */
	public static String hexStringRevert(String s) {
		StringBuilder builder = new StringBuilder();
		for (int i = s.length(); i > 1; i -= 2)
			builder.append(s, i - 2, i);
		return builder.toString();
	}

	/** Hex value with the given prefix; valid[0] tells whether the value was hex */
	public static String makeUpHex(String value, String prefix, Boolean[] valid) {
		valid[0] = isHex(value);
		return valid[0] ? prefix + hexSymbolRemove(value) : value;
	}

	public static String removeNumericLeadingZeros(String s) {
		return s == null ? null : s.replaceFirst("^0+(?=[0-9a-fA-F])", "");
	}

	/** Largest value of a field of width bits, -1 when unlimited */
	public static long getMaxFromBit(int width) {
		return width <= 0 || width >= 64 ? -1 : (1L << width) - 1;
	}

	/** Items of a "a,b,c" range, integer spans "1~3" expanded; null when empty */
	public static String[] getRangeArrayFromRangeString(String rangeString) {
		if (CString.IsNullOrEmpty(rangeString))
			return null;
		ArrayList<String> ret = new ArrayList<>();
		for (String item : rangeString.split(",")) {
			String[] span = item.trim().split("~");
			if (span.length == 2 && isDec(span[0].trim()) && isDec(span[1].trim())) {
				for (int i = val(span[0].trim()); i <= val(span[1].trim()); i++)
					ret.add(Integer.toString(i));
			} else {
				ret.add(item.trim());
			}
		}
		return ret.toArray(new String[0]);
	}

	/** Byte values of a text like "0x01 0x02 3" */
	public static ArrayList<Integer> valueStringToArray(String text) {
		ArrayList<Integer> ret = new ArrayList<>();
		for (StringTokenizer tokenizer = new StringTokenizer(text, " ,\t\n"); tokenizer.hasMoreTokens();)
			ret.add(val(tokenizer.nextToken()));
		return ret;
	}

	public static boolean tryParseNum(String s, WritableValue<BigInteger> value) {
		s = s == null ? null : s.trim();
		if (!isDec(s) && !isHex(s))
			return false;
		value.set(isDec(s) ? new BigInteger(s) : new BigInteger(hexSymbolRemove(s), 16));
		return true;
	}

	public static boolean tryParseInt(String s, WritableValue<Integer> value) {
		WritableValue<BigInteger> num = new WritableValue<>();
		try {
			if (tryParseNum(s, num)) {
				value.set(num.get().intValueExact());
				return true;
			}
		} catch (ArithmeticException e) {
			// out of int range
		}
		return false;
	}

	public static boolean tryParseDouble(String s, WritableValue<Double> value) {
		try {
			value.set(Double.parseDouble(s));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- arrays and lists

	public static <T> T[] list(T... items) {
		return items;
	}

	/** Array of the elements' common runtime class, null for a null or empty list */
	@SuppressWarnings("unchecked")
	public static <T> T[] listToArray(List<T> list) {
		if (list == null || list.isEmpty())
			return null;
		Class<?> clz = list.get(0).getClass();
		for (T item : list)
			while (!clz.isInstance(item))
				clz = clz.getSuperclass();
		return list.toArray((T[]) Array.newInstance(clz, list.size()));
	}

	public static String[] stringListToArray(List<String> list, boolean sort) {
		String[] ret = list.toArray(new String[0]);
		if (sort)
			Arrays.sort(ret);
		return ret;
	}

	public static <T extends Comparable<? super T>> void sortArrayList(List<T> list) {
		Collections.sort(list);
	}

	public static int indexOfArray(Object[] array, Object value) {
		return array == null ? -1 : Arrays.asList(array).indexOf(value);
	}

	public static int stringArrayIndexOf(String[] array, String value) {
		return indexOfArray(array, value);
	}

	public static <T> boolean arrayContains(T[] array, T value) {
		return indexOfArray(array, value) >= 0;
	}

	public static boolean compareArray(Object[] a, Object[] b) {
		return Arrays.equals(a, b);
	}

	/** All nodes of the trees in pre-order */
	public static <T> ArrayList<T> preOrderFindAll(List<T> roots, Delegates.Func1<T, List<T>> children) {
		ArrayList<T> ret = new ArrayList<>();
		for (T node : roots) {
			ret.add(node);
			ret.addAll(preOrderFindAll(children.Invoke(node), children));
		}
		return ret;
	}

	// ---------------------------------------------------------------- reflection

	/** Calls the method of that name and argument count (any access, inherited too), null on failure */
	@SuppressWarnings("unchecked")
	public static <T> T reflectionCall(Object obj, String method, Object... args) {
		for (Class<?> clz = obj.getClass(); clz != null; clz = clz.getSuperclass()) {
			for (Method m : clz.getDeclaredMethods()) {
				if (!m.getName().equals(method) || m.getParameterCount() != args.length)
					continue;
				try {
					m.setAccessible(true);
					return (T) m.invoke(obj, args);
				} catch (IllegalArgumentException ee) {
					// other overload
				} catch (Exception ee) {
					Tracer.D(ee);
					return null;
				}
			}
		}
		return null;
	}
}
