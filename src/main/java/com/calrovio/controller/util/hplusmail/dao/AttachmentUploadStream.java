package com.calrovio.controller.util.hplusmail.dao;

import com.calrovio.controller.util.hplusmail.MailPreferences;

import comet.Application;

import java.io.IOException;
import java.io.OutputStream;

/** This memory buffered class is a stream version for uploading a large mail attachment into database.
 */
public class AttachmentUploadStream extends OutputStream {
	private final int mailNo;
	private final int attachmentSerial;
	private final String fileName;
	private final String tableName;
	/**
	 * Number of the next block to store. It starts at 0 and so matches the numbering the download
	 * stream reads.
	 */
	private int block;
	
	private byte[] dataArray;
	private int index;
	
	private static final MailDAO dao=(MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
	
	public AttachmentUploadStream(int mailNo, int attachmentSerial, String fileName, String tableName){
		this.mailNo=mailNo;
		this.attachmentSerial=attachmentSerial;
		this.dataArray=new byte[16*1024]; //Buffer (16kb)
		this.fileName=fileName;
		this.tableName=tableName;
		
		this.block=0;
		this.index=0;
	}
	
	/** Writes the specified byte to this output stream. 
	 *
	 */
	@Override
	public void write(int b) throws IOException {
		//---Insert to byte array (buffer)---
		dataArray[index]=(byte) (b & 0xFF);

		//---Increment buffer index, reset & write data chunk to db---
		index++;
		
		// Each full 16384-byte buffer goes to the database as one block. For example, 40000 bytes
		// become blocks of 16384, 16384 and 7232, the last written on close.
		if(index==dataArray.length){ //When byte array full
			writeToDatabase();
			index=0; //Reset index position of byte array 
		}
	}
	
	/** Closes this output stream and writes out any buffered bytes.
	 */
	@Override
	public void close() throws IOException {
		// Close stores the partly filled buffer. Nothing is written when it is empty, as on a
		// second close.
		writeToDatabase();
		index=0;
	}
	
	private void writeToDatabase() throws IOException{
		if(index==0){
			return;
		}else if(index<0){ //Array index out of bounds
			throw new IOException("ERROR: Invalid index position. Please contact hPLUS Support.");
		}
		
		//---Create a new array for passing remaining bytes---
		byte[] larray= (index<dataArray.length ? new byte[index] : dataArray);
		
		// ---Copy data to be transferred---
		if(larray.length<dataArray.length){ //Do the work only when different sized arrays
			System.arraycopy(dataArray, 0, larray, 0, index);
		}
		
		dao.writeDataArray(mailNo, attachmentSerial, fileName, block, tableName, larray);
		// The block number advances only after the DAO call returns. If writeDataArray throws, the
		// number is not used up.
		block++;
	}
	
	public static boolean exists(int mailNo, int attachmentSerial, String fileName, String table){
		return AttachmentDownloadStream.exists(mailNo, attachmentSerial, fileName, table);
	}
}
