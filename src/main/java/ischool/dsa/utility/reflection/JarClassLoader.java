package ischool.dsa.utility.reflection;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from one jar file, asking the parent first, so that the server's own types
 * (service interfaces) stay the same classes for the services in the jar.
 */
public class JarClassLoader extends URLClassLoader {

	public JarClassLoader(ClassLoader parent, String jarPath) throws MalformedURLException {
		// The path becomes a file URL, and a relative path resolves against the working directory.
		super(new URL[] { new File(jarPath).toURI().toURL() }, parent);
	}
}
