/*
 * Converts strings to booleans, integers and dates and back, turns serializable objects into
 * Base64 text and back, and builds typed arrays from lists. The boolean and integer readers fall
 * back to a caller default instead of throwing. Date parsing and (de)serialization failures throw
 * IllegalArgumentException.
 */
package ischool.dsa.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class Converter {

	/**
	 * SimpleDateFormat is not thread-safe, so each method builds a new formatter from these
	 * patterns instead of sharing one.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * "true" or "false" in any case; anything else gives dflt.
	 */
	public static boolean toBoolean(String value, boolean dflt) {
		if (value == null) {
			return dflt;
		}
		value = value.trim();
		if (value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("false")) {
			return false;
		}
		return dflt;
	}

	public static int toInteger(String value, int dflt) {
		if (value == null) {
			return dflt;
		}
		try {
			// Whitespace is trimmed first, so " 42 " gives 42; "4.2" or a value beyond int range
			// throws NumberFormatException and yields dflt.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return dflt;
		}
	}

	public static String toDateString(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static String toShortDateString(Date date) {
		return new SimpleDateFormat(SHORT_DATE_FORMAT).format(date);
	}

	/**
	 * @return the day at 00:00:00
	 */
	public static Date toShortDate(String value) {
		try {
			// Parsing uses the JVM default time zone. Text after a matching date is ignored, and
			// out-of-range fields roll over because the formatter is lenient by default.
			return new SimpleDateFormat(SHORT_DATE_FORMAT).parse(value);
		} catch (ParseException ex) {
			throw new IllegalArgumentException("Not a date (" + SHORT_DATE_FORMAT + ") : " + value, ex);
		}
	}

	/**
	 * Java serialization, then Base64.
	 */
	public static String toBase64String(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			// Closing flushes the object stream's buffered bytes into the array; reading the array
			// before this would miss them.
			out.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException ex) {
			throw new IllegalArgumentException("Cannot serialize " + obj.getClass().getName(), ex);
		}
	}

	public static <T> T fromBase64String(String base64, Class<T> type) {
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
			// so wrapped input decodes as well.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
			try {
				// A stored object of another class fails type.cast with a ClassCastException,
				// which this method does not catch.
				return type.cast(in.readObject());
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException ex) {
			throw new IllegalArgumentException("Cannot deserialize " + type.getName(), ex);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Class<T> type, List<T> list) {
		// The array is made with the list's exact size, so toArray fills it in place and its
		// runtime type is T[] rather than Object[].
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}
}
