package ischool.dsa.utility.reflection;

import ischool.dsa.utility.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads classes from .class files under a root directory, but only after the defining loader and
 * the system loader fail to find them.
 */
public class FileClassLoader extends ClassLoader {
	
	/**
	The root directory with compiled classes.
	*/
	private String _rootDir;


	/**
	Constructor that sets the root directory.
	@param rootDir the root directory
	*/
	public FileClassLoader(String rootDir) {
		if (rootDir == null) {
			throw new IllegalArgumentException("Null root directory");
		}
		_rootDir = rootDir;
	}

	// Override ClassLoader.loadClass
	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		
		try {
			// Class.forName uses this class's own defining loader, so any class that loader can
			// see is returned first.
			return Class.forName(name);
		} catch (ClassNotFoundException e1) {
			// Ignore
		}
		
		// A class this loader has already defined is reused, because defining the same name twice
		// throws LinkageError.
		Class<?> clazz = findLoadedClass(name);
		if (clazz == null) {
			try {
				clazz = findSystemClass(name);
			} catch (ClassNotFoundException e) {
				// Not a system class: read from the root directory below.
			}
		}
		if (clazz == null) {
			// Get the class file name from name
			String fileName = name.replace('.', File.separatorChar)
					+ ".class";
			
			// For example, "a.b.C" maps to rootDir/a/b/C.class, using the platform separator.
			fileName = Path.combine(_rootDir, fileName);
			
			// Load the class data from the file
			byte classData[] = loadClassData(fileName);

			// Converts raw bytes into a Class object
			clazz = defineClass(name, classData, 0, classData.length);
		}
		return clazz;
	}

	// Load the class data from the file
	private byte[] loadClassData(String fileName)
			throws ClassNotFoundException {
		InputStream inputStream = null;
		byte classData[] = null;

		try {
			File file = new File(fileName);
			inputStream = new FileInputStream(file);
			// The buffer is sized to the file length cast to int.
			int fileSize = (int) file.length();
			classData = new byte[fileSize];
			inputStream.read(classData, 0, fileSize);
		} catch (IOException e) {
			// A missing or unreadable file surfaces as ClassNotFoundException.
			throw new ClassNotFoundException("Cannot read class data", e);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				throw new ClassNotFoundException("Cannot read class data", e);
			}
		}
		return classData;
	}
}
