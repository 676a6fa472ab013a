package app.model;

import java.util.Random;
import java.util.Vector;

/**
 * String utilities.
 */
public final class StringSplitter {
    
	static {
		new Random();
	}
	
	/**
	 * Splits a string on a character.
	 * @param text	Text to split (Cannot be null)
	 * @param delimeter	Character delimeter.
	 * @return	String[] array of each part of the split string.
	 * Empty parts are returned as null.
	 */
	public static String[] split(String text, char delimeter) {
		// Consecutive, leading or trailing delimiters yield null entries, so "a,,b" gives {"a",
		// null, "b"} and "" gives {null}.
		Vector results = new Vector();
		int left = 0;
		int right = text.indexOf(delimeter);
		
		while (right >= 0) {
			String data = text.substring(left, right);
			if (data.equals("")) data = null;
			results.addElement(data);
			left = right + 1;
			right = text.indexOf(delimeter, left);
		}
		// The text after the last delimiter is always added, so the result is never empty.
		String data = text.substring(left, text.length());
		if (data.equals("")) data = null;
		results.addElement(data);
		String[] out = new String[results.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = (String)results.elementAt(i);
		return out;
	}

}
