/*
 * Reads binary or text data from a plain file or from bundled assets. One of the open methods must
 * succeed before any read. Reads use little-endian order and swallow errors, returning 0, an empty
 * string or leaving arrays as they were.
 */
package com.belratix.dolphin.drive;

import android.app.Activity;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.DownloadManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class JFile {
	/**
	 * The name is cut to its bare file name, and every bundled file with that prefix is looked up;
	 * one match is opened directly, several are read back to back in list order, and none returns
	 * false.
	 */
	public boolean openFromResource(String fileName_, Activity activity){
		
		filePath = fileName_;
		
		try {
			String bundledFileName = extractFileName(fileName_);
			
			List<String> fullFileList = DownloadManager.instance().getBundleFilesWithPrefix(bundledFileName);
			if (fullFileList.size() == 0){
				return false;
			}else if(fullFileList.size() == 1){
				InputStream stream = RootAppBase.instance().getAssets().open(fullFileList.get(0));
				openFromInputStream(stream);
				return true;
			}else{
				// split bundle files are read back to back as one stream
		        Vector<InputStream> vectorS = new Vector<InputStream>();

		        for (String file : fullFileList) {
		        	vectorS.add(RootAppBase.instance().getAssets().open(file));
		        }
		       			        
		        Enumeration<InputStream> vEnum = vectorS.elements();
		        SequenceInputStream sis =
		            new SequenceInputStream(vEnum);
		        openFromInputStream(sis);
		        return true;
			}
		} catch (IOException e) {
			//handle file not found
			return false;
		}
		
	}
	
	public String path(){return filePath;}

	/**
	 * Cuts any query, then any directory, so "data/a.bin?v=2" becomes "a.bin".
	 */
	private String extractFileName(String pathName_){
		int pos = pathName_.indexOf("?");
		if (pos >= 0){
			pathName_ = pathName_.substring(0, pos);
		}
		pos = pathName_.lastIndexOf("/");
		if (pos >= 0){
			pathName_ = pathName_.substring(pos + 1);
		}
		
		return pathName_;
	}

	public boolean openFromFile(String fileName){
		filePath = fileName;
		File f = new File(fileName);
		if (f != null && f.exists() && f.canRead()) {
			try {
				openFromInputStream(new FileInputStream(f));
				return true;
			} catch (IOException e) {
				return false;
			}
		}else{
			return false;
		}
	}
	
	private void openFromInputStream(InputStream aInputStream){
		//use buffering, reading one byte at a time
		//is inefficient.
		realReader = new DataInputStream( new BufferedInputStream(aInputStream, 8192));	
	}

	/**
	 * Calling close again does nothing, because the reader is cleared.
	 */
	public void close(){
		if (realReader != null){
			try{
				realReader.close();
			} catch(IOException e){
				
			}
			realReader = null;
		}
	}
	
	/**
	 * Returns 0 at end of data or when nothing is open, since every exception is caught.
	 */
	public byte readByte(){
		try{
			return realReader.readByte();
		} catch(Exception e){
			return 0;
		}
	}

	public void skip(int size){
		try{
			// skipBytes skips past the read buffer too; it stops short only at the end of the file.
			realReader.skipBytes(size);
		} catch(Exception e){
		}	
	}

	
	// values are stored little-endian
	public int readInt(){
		try{
			// DataInputStream reads big-endian, so bytes 01 00 00 00 give 0x01000000, and
			// reversing that gives 1.
			return Integer.reverseBytes(realReader.readInt());
		} catch(Exception e){
			return 0;
		}
	}
	
	public float readFloat(){
		try{
			// readInt already gives 0 on failure, so this yields 0.0f.
			return Float.intBitsToFloat(readInt());
		} catch(Exception e){
			return 0;
		}
	}

	public void readBytes(byte data[]){
		try{
			// readFully reads on across split parts; at the end of the file the rest keeps its old
			// values.
			realReader.readFully(data);
		} catch(Exception e){
		}
	}
	
	public void readShorts(short data[]){
		try{
			// Two bytes per short; if too few bytes remain, readFully throws and data is left
			// untouched.
			byte[] tmp = new byte[data.length * 2];
			realReader.readFully(tmp);
			ShortBuffer sbuf = ByteBuffer.wrap(tmp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			sbuf.get(data);
		} catch(Exception e){
		}
	}
	
	public String readObj(){
		try{
			return readFully();
		} catch(Exception e){
		}
		return new String();
	}

	/**
	 * Each byte becomes one char, so bytes above 127 map straight to Latin-1 code points with no
	 * UTF-8 decoding.
	 */
	public String readFully() {  
		try
		{
			int ch;
			StringBuffer doc = new StringBuffer();
			while ((ch = realReader.read()) != -1) {
				doc.append((char) ch);
			}
			return doc.toString();
		}
		catch (IOException e)
		{
		}
		return "";
	}
	
	/**
	 * After the end of data, each remaining element gets 0.0f.
	 */
	public void readFloats(float data[]){
		try{
			for(int i=0; i<data.length; i++){
				data[i] = readFloat();
			}
		} catch(Exception e){
		}
	}

	private String filePath;
	private DataInputStream realReader = null;
}
