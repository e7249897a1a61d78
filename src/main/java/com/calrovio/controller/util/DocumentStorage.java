/*
 * Joins DocumentClient to DocumentStorageInterface, passing the primary-only flag and an optional
 * host list through.
 */
package com.calrovio.controller.util;

public class DocumentStorage extends DocumentClient implements DocumentStorageInterface {
	public DocumentStorage(boolean connectPrimaryOnly){
		super(connectPrimaryOnly);
	}
	
	protected DocumentStorage(boolean primaryOnly, DocumentHost[] hl) {
		super(primaryOnly, hl);
	}
}
//end of file.
