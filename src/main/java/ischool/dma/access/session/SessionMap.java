/*
 * Session key to context; a named map type for loading and saving.
 */
package ischool.dma.access.session;

import java.util.HashMap;

class SessionMap extends HashMap<String, SessionContext> {
	private static final long serialVersionUID = -7294114274343166194L;
}
