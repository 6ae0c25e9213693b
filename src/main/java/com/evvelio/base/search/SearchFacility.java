package com.evvelio.base.search;

import com.evvelio.base.preprocessor.ArrayListLookAheadIterator;
import com.evvelio.base.sharp.Delegates;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The search facility.
 *
 */
public class SearchFacility {

    /**
     * The natural order comparator.
     */
    public static final Comparator<String> NATURAL_ORDER_COMPARATOR =
	new Comparator<String>() {
		@Override
		public int compare(String first, String second) {
		    return stringNatCmp(first, second);
		}
	    };

    /**
     * Performs a search within a dataset for elements whose text contains the pattern.
     * 
     * @param <T> The type of element.
     * @param inputList The input list.
     * @param searchPatten The search pattern.
     * @param ignoreCase Whether ignore case.
     * @return The search result.
     */
    static public <T> ArrayList<T> exactSearch(ArrayList<T> inputList, String searchPatten, boolean ignoreCase) {
	ArrayList<T> result = new ArrayList<>();
	if (ignoreCase) {
	    searchPatten = searchPatten.toLowerCase();
	}
	for (T object : inputList) {
	    String string = object.toString();
	    string = ignoreCase ? string.toLowerCase() : string;
	    if (string.contains(searchPatten)) {
		result.add(object);
	    }
	}
	return result;
    }

    /**
     * The numeric compare from left.
     * 
     * @param it1 Iterator 1.
     * @param it2 Iterator 2.
     * @return The result integer value of compare.
     */
    private static int numericCompareLeft(ArrayListLookAheadIterator<Character> it1,
	    ArrayListLookAheadIterator<Character> it2) {
	while (it1.hasNext() && it2.hasNext()) {
	    Character ch1 = it1.peek(0), ch2 = it2.peek(0);
	    boolean isDigit1 = Character.isDigit(ch1), isDigit2 = Character.isDigit(ch2);
	    if (!isDigit1 && !isDigit2) {
		return 0;
	    }
	    if (!isDigit1) {
		return -1;
	    }
	    if (!isDigit2) {
		return 1;
	    }
	    if (!ch1.equals(ch2)) {
		return Character.compare(ch1, ch2);
	    }
	    it1.next();
	    it2.next();
	}
	if (it1.hasNext()) {
	    return 1;
	}
	if (it2.hasNext()) {
	    return -1;
	}
	return 0;
    }

    /**
     * The numeric compare from right.
     * 
     * @param it1 Iterator 1.
     * @param it2 Iterator 2.
     * @return The result integer value of compare.
     */
    private static int numericCompareRight(ArrayListLookAheadIterator<Character> it1,
	    ArrayListLookAheadIterator<Character> it2) {
	int bias = 0;
	while (it1.hasNext() && it2.hasNext()) {
	    Character ch1 = it1.peek(0), ch2 = it2.peek(0);
	    boolean isDigit1 = Character.isDigit(ch1), isDigit2 = Character.isDigit(ch2);
	    if (!isDigit1 && !isDigit2) {
		return bias;
	    }
	    if (!isDigit1) {
		return -1;
	    }
	    if (!isDigit2) {
		return 1;
	    }
	    if (!ch1.equals(ch2)) {
		if (bias == 0) {
		    bias = Character.compare(ch1, ch2);
		}
	    }
	    it1.next();
	    it2.next();
	}
	if (it1.hasNext() && Character.isDigit(it1.peek(0))) {
	    return 1;
	}
	if (it2.hasNext() && Character.isDigit(it2.peek(0))) {
	    return -1;
	}
	return bias;
    }

    /**
     * Gets the natural order character comparator.
     */
    public static final Comparator<Character> NATURAL_ORDER_CHARACTER_COMPARATOR = new Comparator<Character>() {
	@Override
	public int compare(Character first, Character second) {
	    char ch1 = first, ch2 = second;
	    if (ch1 == ch2) {
		return 0;
	    }
	    if (ch1 == ' ') {
		return 1;
	    }
	    if (ch2 == ' ') {
		return -1;
	    }
	    return Character.compare(ch1, ch2);
	}
    };

    /**
     * The natural order compare from string 1 and string2.
     * 
     * @param str1 The string 1.
     * @param str2 The string 2.
     * @return The compare result 
     */
    public static int stringNatCmp(String str1, String str2) {
	str1 = str1 != null ? str1 : "";
	str2 = str2 != null ? str2 : "";
	Character[] arr1 = str1.chars().mapToObj(ch -> (char) ch).toArray(i -> new Character[i]);
	Character[] arr2 = str2.chars().mapToObj(ch -> (char) ch).toArray(i -> new Character[i]);
	ArrayList<Character> list1 = Delegates.forall(arr1).toArrayList();
	ArrayList<Character> list2 = Delegates.forall(arr2).toArrayList();
	ArrayListLookAheadIterator<Character> it1 = new ArrayListLookAheadIterator<>(list1);
	ArrayListLookAheadIterator<Character> it2 = new ArrayListLookAheadIterator<>(list2);
	while (it1.hasNext() && it2.hasNext()) {
	    int result;
	    Character ch1 = it1.peek(0), ch2 = it2.peek(0);
	    if (Character.isDigit(ch1) && Character.isDigit(ch2)) {
		boolean fraction = ch1 == '0' || ch2 == '0';
		if (fraction) {
		    result = numericCompareLeft(it1, it2);
		    if (result != 0) {
			return result;
		    }
		} else {
		    result = numericCompareRight(it1, it2);
		    if (result != 0) {
			return result;
		    }
		}
		continue; // both iterators already stand after the number
	    } else if (!ch1.equals(ch2)) {
		return NATURAL_ORDER_CHARACTER_COMPARATOR.compare(ch1, ch2);
	    }
	    if (it1.hasNext()) {
		it1.next();
	    }
	    if (it2.hasNext()) {
		it2.next();
	    }
	}
	if (it1.hasNext()) {
	    return 1;
	}
	if (it2.hasNext()) {
	    return -1;
	}
	return 0;
    }
}
