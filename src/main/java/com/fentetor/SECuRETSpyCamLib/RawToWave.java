/*
 * Writes 16-bit PCM audio into a WAV file. Calls must go in order: open truncates the file,
 * writeHeader writes a 44-byte RIFF header with zeroed size fields, and writePacket appends raw
 * sample bytes while counting them. close then patches both size fields by seeking back into the
 * header, which relies on that header starting at offset 0.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.util.Log;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RawToWave {
	
	private RandomAccessFile raf;
	
	private int channels=0;
	private int sampleRate=0;
	private int size=0;
	
	public boolean debug = false;

	public RawToWave(int sampleRate, int channels)  {
		this.channels=channels;
		this.sampleRate=sampleRate;
	}

	public void open(String filename) throws IOException {
		
		File file = new File(filename);
		
		// Deleting the file first means no bytes from a longer earlier file remain past the new
		// data; the result is only logged.
		boolean deleteResult = file.delete();
		
		if(debug) { Log.w("System.out", "debugw ***** file.delete() ***** " + deleteResult); }
		
		raf = new RandomAccessFile(file,"rw");		
		size=0;
	}	
	
	public void close() throws IOException {
		
		// write the size of the file.
		raf.seek(4);
		// The RIFF size excludes the 8 bytes of the "RIFF" tag and the size field itself, so 1000
		// data bytes after the 44-byte header give 1044 - 8 = 1036.
		int rafLength = (int) raf.length() - 8;		
		writeInt(raf, rafLength );

		// write the size of the data.
		raf.seek(40);
		// Offset 40 is the data chunk's size field, the last four bytes of the header.
		writeInt(raf,size);

		raf.close();
		
		if(debug) { Log.w("System.out", "debugw ***** close ***** " + rafLength + " " + size); }
	}

	public void writeHeader(String comment) throws IOException {
		
		byte[] chkid = "RIFF".getBytes();
		raf.write(chkid,0,chkid.length);
		writeInt(raf, 0); // size.
		
		chkid="WAVE".getBytes();
		raf.write(chkid,0,chkid.length);

		chkid="fmt ".getBytes();
		raf.write(chkid,0,chkid.length);
		writeInt(raf, 0x10);
		writeShort(raf, (short)1); // 1 = PCM, not compressed.
		writeShort(raf, (short) channels);
		writeInt(raf, sampleRate);
		// Byte rate is rate × channels × 2 bytes per sample, so 44100 Hz mono gives 88200.
		writeInt(raf, sampleRate*channels*2);
		writeShort(raf, (short) (channels*2)); // Blocksize
		writeShort(raf, (short) 16); // Bits per sample
				
		chkid = "data".getBytes(); 
		raf.write(chkid,0,chkid.length);
		writeInt(raf, 0); // size.
	}
	
	public void writePacket(byte[] buf,int offset, int length) throws IOException {		
		raf.write(buf,offset,length);
		size+=length;
		if(debug) { Log.w("System.out", "debugw ***** writePacket ***** " + size); }
	}

	/**
	 * Both helpers write least significant byte first, the little-endian order WAV fields use.
	 */
	public static void writeShort(DataOutput out, short v) throws IOException {
		out.writeByte( ((int)v>>0) & 0x00FF);
		out.writeByte( ((int)v>>8) & 0x00FF);

	}

	public static void writeInt(DataOutput out, int v) throws IOException {
		out.writeByte(v >>  0 & 0xFF);
		out.writeByte(v >>  8 & 0xFF);
		out.writeByte(v >> 16 & 0xFF);
		out.writeByte(v >> 24 & 0xFF);
	}
}
