/*
 * Declares store, retrieve, delete, undelete and checkDocument operations on documents, each as a
 * pair of overloads, one taking an extra int timeout. store takes the content length and stream
 * plus either a MIME string or an int nature code, and returns a String. The other operations take
 * a String document id.
 */
package com.calrovio.controller.util;

import hplus.DocumentHolder;

import java.io.InputStream;

public interface DocumentStorageInterface {
	public String store(long length, InputStream is, String mime) throws Exception;
	public String store(long length, InputStream is, String mime, int timeout) throws Exception;
	public String store(long length, InputStream is, int nature) throws Exception;
	public String store(long length, InputStream is, int nature, int timeout) throws Exception;
	public DocumentHolder retrieve(String dId) throws Exception;
	public DocumentHolder retrieve(String dId, int timeout) throws Exception;
	public boolean delete(String dId) throws Exception;
	public boolean delete(String dId, int timeout) throws Exception;
	public boolean undelete(String dId) throws Exception;
	public boolean undelete(String dId, int timeout) throws Exception;
	public int checkDocument(String dId) throws Exception;
	public int checkDocument(String dId, int timeout) throws Exception;
}
//end of file.
