/*
 * The contract for each store: handle a parameter map and return response text, report its size,
 * drop stale entries, and persist to or restore from a directory.
 */
package ischool.dma.access;

import java.io.Serializable;
import java.util.Map;

public interface IAccess extends Serializable
{
	String invoke(Map<String,String[]> args);
	int length();
	void gc();	
	void save(String filepath);	
	void load(String filepath);
}
