package com.calrovio.controller.util.hplusmail.dao;

import com.calrovio.controller.util.hplusmail.MailPreferences;

import comet.Application;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/** This memory buffered class is a stream version for downloading a large mail attachment from database. */
public class AttachmentDownloadStream extends ByteArrayInputStream{
	private final int mailNo;
	private final int attachmentSerial;
	private final String fileName;
	private final String tableName;
	private int block;
	
	private static final MailDAO dao=(MailDAO)Application.getLogic(MailPreferences.getMailDaoName());
	
	public AttachmentDownloadStream(int mailNo, int attachmentSerial, String fileName, String tableName){
		// The buffer starts empty (count 0), so the first read of any kind goes to the database.
		// Each database block fills at most 32768 bytes of it.
		super(new byte[32*1024],0,0);//Buffer (32kb)
		this.mailNo=mailNo;
		this.attachmentSerial=attachmentSerial;
		this.fileName=fileName;
		this.tableName=tableName;
		
		// Number of the next block to fetch. It counts up from 0 and advances only when the DAO
		// returns a stream.
		this.block=0;
	}
	
	/** Returns the number of bytes that can be read (or skipped over) from this input stream without blocking by the next caller of a
	 * method for this input stream. 
	 * 
	 * @return The number of bytes that can be read
	 */
	@Override
	public int available() {
		final int currentAvailable=super.available(); //Fetch from already read buffer
		
		if(currentAvailable>0){
			return currentAvailable;
		}else{
			// When the buffer is drained, this triggers a database fetch, so available() can block
			// on the query.
			readFromDatabase();
			return super.available();
		}
	}
	
	/** Reads the next byte of data from this stream.
	 * 
	 * @return The next byte of data read from this stream OR -1 on end of file is reached.
	 */
	@Override
	public int read() {
		int b=super.read(); //Fetch from already read buffer
		if(b!=-1){
			return b;
		}
	
		readFromDatabase();
		
		return super.read();
	}
	
	/** Reads data into an array of bytes from this stream.
	 * 
	 * @param The buffer into which the data is read.
	 * @param The start offset of the data.
	 * @param The maximum number of bytes read.
	 * 
	 * @return int The total number of bytes read into the buffer
	 * <br>OR -1 on end of file is reached
	 */
	@Override
	public int read(byte[] b, int off, int len) {
		int myRead=super.read(b, off, len);//From already read input stream
		// The buffer returns -1 once drained. Count that as 0 bytes so the loop goes on to the
		// next block.
		int index=(myRead==-1 ? 0 : myRead);
		
		while(index<len){
			boolean read= readFromDatabase();
			
			if(!read){ //When end-of-file reached
				break;
			}
			
			myRead=super.read(b, off + index, len-index); //Fetch from db
			index+=(myRead==-1 ? 0 : myRead);
		}
		
		// Report end-of-stream only when no byte at all was copied. Otherwise return the partial
		// count.
		if(myRead==-1 && index==0){
			index=-1;
		}
		return index;
	}
	
	/** Skips x number of bytes of data from this stream.
	 *  
	 * @param The number of bytes to be skipped.
	 * @return long The actual number of bytes skipped.
	 */
	@Override
	public long skip(long n) {
		long r= super.skip(n);
		
		// Skipping crosses block boundaries by fetching and discarding whole buffers until n bytes
		// are passed or data ends.
		while(r<n && readFromDatabase()){ //When n is not fulfilled
			final long skip = super.skip(n-r);
			r+=skip;
		}
		
		return r;
	}
	
	private boolean readFromDatabase(){
		//Fetch from db
		try {
			final InputStream is=dao.readData(mailNo, attachmentSerial, fileName, block, tableName);
			
			if(is==null){ //When nothing gets read from database
				// A null stream from the DAO marks the end of the attachment.
				close(); // Marked this stream as 'closed'
				return false;
			}
			
			block++;
			
			// This is a single read call, so count is whatever that call returns, up to 32768.
			this.count=is.read(this.buf, 0, this.buf.length);
			
			if(count<0 ){ //Returns -1 when end-of-file reached
				count=0;
			}
			
			pos=0;
		} catch (SQLException e) {
			// A failed block is not the end of the attachment: the reader is told.
			e.printStackTrace(System.out);
			throw new IllegalStateException("Unable to read block " + block + " of " + fileName, e);
		} catch (IOException e) {
			e.printStackTrace(System.out);
			throw new IllegalStateException("Unable to read block " + block + " of " + fileName, e);
		}
		
		// A block that yields zero bytes also ends reading, just like end-of-file.
		if(count>0){ //When data was found from database
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean exists(int mailNo, int attachmentSerial, String fileName, String table){
		return dao.attachmentFileExists(mailNo, attachmentSerial, fileName, table);
	}
}
