/*
 * A file input stream that deletes its file when finalized; any error during finalization is
 * ignored.
 */
package com.calrovio.controller.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ProcessInputStream extends FileInputStream
{
	private File file;
	
	public ProcessInputStream(File file) throws FileNotFoundException
	{
		super(file);		
		this.file = file;
	}
	
    @Override
    protected void finalize() 
    {
    	try
    	{
    		super.finalize();
    		file.delete();
    	}
    	catch(Throwable e)
    	{
    		
    	}
    }
}
