/*
 * Static helpers that read named values from a multi-valued parameter map and store objects on
 * disk as Base64 text through Converter. Loading gives null for a missing file or any failure
 * while reading or converting. Saving does nothing for a null object and drops every exception.
 */
package ischool.dma.utils;

import ischool.dsa.utility.Converter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;

public class Utility {
	public static String getParameter(Map<String, String[]> args, String paramName) {
		String[] values = getParameters(args, paramName);
		// Only the first value is returned, and an empty array throws
		// ArrayIndexOutOfBoundsException here.
		return values[0];
	}

	public static String[] getParameters(Map<String, String[]> args, String paramName) {
		// An absent key fails with a RuntimeException naming the parameter, so callers never get
		// null for a missing name.
		if (!args.containsKey(paramName))
			throw new RuntimeException("Missing parameter : " + paramName);
		return args.get(paramName);
	}

	public static <T> T loadFromFile(String filepath, Class<T> c){
		File file = new File(filepath);
		if(!file.exists()){
			return null;
		}
		
		try {
			FileReader fr = new FileReader(file);
			char[] data = new char[2048];
			StringBuilder sb = new StringBuilder();
			while(fr.ready()){
	    			int i = fr.read(data);
	   			String str = new String(data, 0, i);
	   			sb.append(str);
			}
			fr.close();
			// All text read is decoded as one Base64 string into an instance of c; any conversion
			// error falls to the catch and yields null.
			return Converter.fromBase64String(sb.toString(), c);
		} catch (Exception ex) {
			return null;
		}
	}
		
	public static void saveToFile(String filepath, Object obj){
		if(obj == null)
			return;
		
		try {
		String content = Converter.toBase64String(obj);
		File file = new File(filepath);
		if(!file.exists()){
			file.createNewFile();
		}
		// The append flag is false, so an existing file is overwritten, not extended.
		FileWriter fw = new FileWriter(filepath,false);

		char[] buffer = new char[content.length()];
		content.getChars(0, content.length(), buffer, 0);

		for(int i = 0 ; i<buffer.length;i++){
			fw.write(buffer[i]);
		}
		fw.flush();
		fw.close();
		} catch (Exception e) {
			
	    }
	}
}
