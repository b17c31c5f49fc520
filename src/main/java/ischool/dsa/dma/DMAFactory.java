/*
 * Picks the memory-access backend from a config element: a Type attribute of http, in any letter
 * case, yields the HTTP backend, while a null config or an empty, local or any other Type yields a
 * new local one.
 */
package ischool.dsa.dma;

import ischool.dsa.dma.http.HttpMemoryAccess;
import ischool.dsa.dma.local.LocalMemoryAccess;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;

import org.w3c.dom.Element;

public class DMAFactory {
	
	public static IDsaMemoryAccess createInstance(Element config){
		if (config == null) {		
			return new LocalMemoryAccess();
		}
		String type = config.getAttribute("Type");
		if(type.equalsIgnoreCase("http")){
			return new HttpMemoryAccess(config);
		}
		else if(type.isEmpty() || type.equalsIgnoreCase("local")){
			return new LocalMemoryAccess();
		}else{
			return new LocalMemoryAccess();
		}		
	}	
}
