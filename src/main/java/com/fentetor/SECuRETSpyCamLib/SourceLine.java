/*
 * Plays mono 16-bit PCM through an AudioTrack on its own thread. Callers write into a
 * CircularBuffer, and run moves that data into the track in chunks of at most 256 bytes until
 * parent.line becomes null. open must be called before run. When run finishes it clears parent,
 * audioTrack and cb, so the other methods work only while run is active. bytes_to_write is shared
 * with callers' threads through available, playing and drain.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class SourceLine implements Runnable {
    AudioTrack audioTrack;
    int bufferFactor = 2;
    int lineBufferSize;
    int hardwareBufferSize;
    private AudioReceiveLine parent;
    private CircularBuffer cb;
    /**
     * Holds the bytes of the current chunk not yet accepted by the track; volatile because other
     * threads read it through available and playing.
     */
    private volatile int bytes_to_write;

    boolean debug = false;

    public SourceLine(AudioReceiveLine par, boolean debug) {
        parent=par;
        this.debug = debug;
    }

    public void open(int srate) {

        try {
            // Buffer size in bytes is bufferFactor × srate / 2; at 8000 Hz that is 8000 bytes, or
            // 4000 samples, half a second of audio.
            lineBufferSize=bufferFactor*srate/2;
            cb = new CircularBuffer(lineBufferSize);

            hardwareBufferSize = AudioTrack.getMinBufferSize(srate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            if(debug) { System.out.println("debug Play getMinBufferSize = " + hardwareBufferSize); }

            // Raises the track buffer to at least 1024 bytes, even when getMinBufferSize returns
            // less or an error code.
            hardwareBufferSize = Math.max(hardwareBufferSize, 1024);
            if(debug) { System.out.println("debug Play hardwareBufferSize = " + hardwareBufferSize); }
            
        	audioTrack = new AudioTrack(
        			AudioManager.STREAM_MUSIC,
        			srate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
        			AudioFormat.ENCODING_PCM_16BIT, 
        			hardwareBufferSize, 
        			AudioTrack.MODE_STREAM);
        }
        catch(Throwable t) {
        	// Errors are swallowed here. If construction fails, audioTrack stays null: run returns
        	// at once and the control methods cannot use it.
        	if(debug) { System.out.println("debug open " + t); }
        }        
    }

    @Override
	public void run() {
        byte[] cb_data;

        if (audioTrack == null) return;

    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);  

        // Sized to the whole circular buffer so that one read can empty it. A new array is all
        // zero bytes, which is 16-bit PCM silence for the prefill below.
        cb_data = new byte[cb.getSize()];
        
        // prefill the track with silence before starting playback, at most what its buffer holds,
        // as a blocking write beyond that waits for a playback that has not started
        int prefill = audioTrack.write(cb_data, 0, Math.min(cb_data.length, hardwareBufferSize));

        if(debug) { System.out.println("debug Prefill                   " + prefill); }
        
        play();
        
        try {
            while(parent.line!=null) {

                int bytes_read=cb.read(cb_data,0,cb_data.length,-1);
                
                if(debug) { System.out.println("debug bytes_read                      " + bytes_read); }
                
                bytes_to_write=bytes_read;

                if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                	if(debug) { System.out.println("debug ***************  getPlayState *************** " + audioTrack.getPlayState()); }
                }
                
                while(bytes_to_write > 0 && parent.line!=null) {

                	// Offset of the first unwritten byte in the chunk; with 600 bytes read and 344
                	// still pending, it is 256.
                	int buffPos = bytes_read-bytes_to_write;
                    int writeSize = Math.min(256, bytes_to_write);
                    
                    int bytes_written = audioTrack.write(cb_data,buffPos,writeSize);
                    
                    if(bytes_written < 0) {
                    	if(debug) { System.out.println("debug bytes_written - negative !!!!!!!!!!!!!!              " + bytes_to_write + "    " + bytes_written); }
                    }

                    if(debug) { System.out.println("debug bytes_to_write               " + bytes_to_write + "    " + bytes_written + " " + (parent.line!=null) + " " + audioTrack.getPlayState() ); }
                    
                    // Zero written means the track accepted nothing, so the loop sleeps and
                    // retries. A negative error code ends this chunk, and its remaining bytes are
                    // dropped.
                    if(bytes_written == 0) Thread.sleep(10);
                    if(bytes_written < 0) break;
                    bytes_to_write -= bytes_written;
                }

                Thread.sleep(20);
            }
        }        
        catch(Exception e) {
        	if(debug) { System.out.println("debug audioOutput " + e); }        	
        }
        
        // Clearing these fields ends the object's usable life; the control methods would then
        // dereference null.
        parent=null;
        audioTrack=null;
        cb=null;
    }
    
    /**
     * Free space in the circular buffer, less the bytes of the chunk still being handed to the
     * track.
     */
    public int available() {
    	return cb.bytesAvailableToWrite()-bytes_to_write;        	
    }
    
    /**
     * Counts audio not yet given to the track: bytes queued in the circular buffer plus the
     * pending chunk. drain waits for this to reach zero.
     */
    public int playing() {
    	return cb.bytesAvailableToRead()+bytes_to_write;
    }
    
    public int getBufferSize() {
        return cb.getSize();
    }

    public void write(byte[] b,int offset,int len) {
        cb.write(b,offset,len);
    }

    public void play() {
        audioTrack.play();
    }

    public void pause() {
        audioTrack.pause();
    }

    public void flush() {
    	
        audioTrack.flush();
    }

    // waits until the run loop has written all queued audio to the track
    public void drain() {
        try {
            while (playing() > 0) Thread.sleep(10);
        } catch (InterruptedException e) {}
    }

    public void stop() {
        audioTrack.stop();
    }

    public void close() {
    	audioTrack.release();
    }

    public void release() {
    	audioTrack.release();
    }
    
    /**
     * Works apart from the audioTrack field. It tries sample rates from 44100 Hz downward and
     * returns the first track that reaches STATE_INITIALIZED, or null if none does.
     */
    public AudioTrack openAudio() {

        AudioTrack track = null;

        int[] samplingRates = {44100, 22050, 16000, 11025, 8000};

        for (int i = 0; i < samplingRates.length; i++) {

        	try {
        		
        		int minBuffer = AudioTrack.getMinBufferSize(samplingRates[i],AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

        		// The buffer is at least 4096 bytes at every rate tried.
        		if (minBuffer < 4096) {
        			minBuffer = 4096;
        		}

        		track = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRates[i], AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer, AudioTrack.MODE_STREAM);

        		if (track.getState() == AudioTrack.STATE_INITIALIZED) {
        			Log.w("AudioTrack", "Audio track initialised at " + track.getSampleRate());
        			break;
        		}
        		else {
        			// A track that did not initialise is released before the next rate is tried,
        			// so only the returned track remains open.
        			track.release();
        			track = null; 
        		}
        	}
        	catch(IllegalArgumentException iae) {}
        }
        
        return track;
    }    
}
