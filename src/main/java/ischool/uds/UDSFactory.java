/*
 * Builds a new UDSEngine over the given JDBC connection on every call.
 */
package ischool.uds;

import ischool.uds.dsa4.UDSEngine;

import java.sql.Connection;

public class UDSFactory {
	  
    public synchronized static IUDSEngine createUDSEngine(Connection c) 
    {	    		
		return new UDSEngine(c);
    }
}
