package com.calrovio.controller.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * This class will parse the directy
 * @see Version.version()
 */
public class FileJar extends File {
	/**
	 * default serial number
	 */
	private static final long serialVersionUID = 1L;

	private int version;

	private FileJar[] list;

	/**
	 * Custom constructor
	 * @param pathname
	 */
	public FileJar(String pathname) {
		super(pathname);
		this.version = -1;
		build();
	}

	/**
	 * Custom Constructor
	 * @param pathname
	 * @param version
	 */
	public FileJar(String pathname, int version) {
		// This constructor does not scan the directory, so listJarFiles returns null for it.
		super(pathname);
		this.version = version;
	}

	/**
	 * Get version of this jar file
	 * @return
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * list all jar files in this File.
	 * @return list of jar files with version
	 */
	public FileJar[] listJarFiles() {
		return list;
	}

	/**
	 * Lists the jar files directly in this directory that can be read and written. The version
	 * comes from version() on <base>.Version, or else on com.calrovio.<base>.Version, e.g.
	 * "report.jar" gives "report.Version". It is -1 when neither class exists. A jar is skipped
	 * when its class is found but the call or parse fails.
	 */
	private void build() {
		File[] entries = super.listFiles();
		// A plain file or a missing folder lists no jars.
		if(entries == null) entries = new File[0];
		int version = -1;
		Vector<FileJar> jars = new Vector<FileJar>();
		for(File file : entries) {
			if(!file.isDirectory() && file.getName().endsWith(".jar") && file.canRead() && file.canWrite()) {
				String baseName = file.getName();
				baseName = baseName.substring(0, baseName.lastIndexOf('.'));
				Class versionClass = null;
				version = -1;
				try {
					versionClass = Class.forName(baseName + ".Version");
				}
				catch(ClassNotFoundException cnfe) {
					try {
						versionClass = Class.forName("com.calrovio." + baseName + ".Version");
					} catch (ClassNotFoundException e) {
					}
				}
				if(versionClass != null) {
					try {
						Method versionMethod = versionClass.getMethod("version");
						Object instance = versionClass.newInstance();
						Object result = versionMethod.invoke(instance);
						version = Integer.parseInt(result.toString());
					} catch (Exception e) {
						continue;
					}
				}
				jars.add(new FileJar(file.getAbsolutePath(), version));
			}
		}
		list = new FileJar[jars.size()];
		jars.toArray(list);
	}

}
