/*
 * File subclass whose constructors match File's. It adds temp-file factories that create the file
 * on disk through File.createTempFile and return it as a TFile.
 */
package com.calrovio.controller.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class TFile extends File
{
	private static final long serialVersionUID = 1L;

	public TFile(File parent, String child) {
		super(parent, child);
	}

	public TFile(String pathname) {
		super(pathname);
	}

	public TFile(String parent, String child) {
		super(parent, child);
	}

	public TFile(URI uri) {
		super(uri);
	}
	
	public static TFile createTempFile(String prefix, String suffix) throws IOException {
		return new TFile(File.createTempFile(prefix, suffix), "");
	}
	
	public static TFile createTempFile(String prefix, String suffix, File directory) throws IOException {
		return new TFile(File.createTempFile(prefix, suffix, directory), "");
	}
}
