// Stand-in for the GPRO platform's FilenameUtils: file name helpers.
package com.calvetro.utils;

public class FilenameUtils {

	/** The name of path without its folder and its last extension. */
	public static String getBasename(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
