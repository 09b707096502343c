/*
 * An HTTP entity that streams a ZIP archive built as it is sent, either from an array of files
 * plus one file or from a whole directory. getContent() starts a thread that runs writeTo() into a
 * pipe and returns the pipe's reading end. writeTo() zips straight into any stream the caller
 * gives it.
 */
package com.fentetor.Web;

import com.fentetor.Common.MemoryUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.tools.zip.ZipOutputStream;

public class StreamingZIPEntity extends AbstractHttpEntity {
	private File []mFiles ;
	private File mFile ;
	/**
	 * A non-null mDir chooses directory mode in writeTo. Otherwise mFiles and mFile are zipped.
	 */
	private String mDir ;
	private boolean mFinished ;
	
	public StreamingZIPEntity ( File []files , File file ) {
		mFiles = files ;
		mFile = file ;
		mDir = null ;
		mFinished = false ;
	}

	public StreamingZIPEntity ( String dir ) {
		mFiles = null ;
		mFile = null ;
		mDir = dir ;
		mFinished = false ;
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		PipedInputStream in = new PipedInputStream();
		final PipedOutputStream out = new PipedOutputStream( in );
		
		Thread t = new Thread( 
				new Runnable() {
					public void run() {
						// closing on success gives the reader the end of the stream; after an
						// error the pipe is left open, so the reader gets an IOException once
						// this thread has ended instead of a truncated archive
						try {
							writeTo( out ) ;
							out.close() ;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
		}
		) ;
		
		t.start() ;
		
		return in;
	}

	@Override
	public long getContentLength() {
		// -1 reports an unknown length, because the archive size is known only after zipping.
		return -1;
	}

	@Override
	public boolean isRepeatable() {
		// The content is produced while it is sent, so the entity is marked as one-shot.
		return false;
	}

	@Override
	public boolean isStreaming() {
		// Stays true until writeTo has finished or consumeContent has been called.
		return !mFinished;
	}

	public void consumeContent() {	
		mFinished = true ;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		
		ZipOutputStream zipOut = new ZipOutputStream( out ) ;
		if( mDir == null ) {
			MemoryUtils.zipFiles( mFiles, mFile, zipOut ) ;
		}
		else {
			MemoryUtils.zipDirectory( mDir, null , zipOut ) ;			
		}
		mFinished = true ;
		// finish() writes the archive's closing records without closing the target stream. Closing
		// is left to the caller, as getContent does for the pipe.
		zipOut.finish() ;
	}
}
