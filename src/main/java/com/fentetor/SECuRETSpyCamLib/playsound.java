/*
 * Plays one of four raw sound resources, picked by index at construction, through a single
 * MediaPlayer. play() builds the player on first use and starts it, the completion listener
 * rewinds it, and processExit() releases it so that the next play() creates a fresh one.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.media.MediaPlayer;

public class playsound {

    boolean playSound = true;
    float volume = 0.5f;
    MediaPlayer mMediaPlayer;
    camtest01 ct;
    int select;
    boolean playing;
    int [] sounds;

    /**
     * sel indexes sounds, so it must be 0 to 3, or play() throws ArrayIndexOutOfBoundsException.
     */
    public playsound(camtest01 context, int sel) {
        ct = context;

        select = sel;
        fetchFilenames();
    }

    public void play() {
        if( !playing ) {
            if (playSound && volume > 0.0f) {
                initSelectedSound(sounds[select] );
                playSelectedSound();
            }
        }
    }

    public void fetchFilenames() {

        sounds = new int [4] ;
        sounds[ 0 ] = R.raw.beep ;
        sounds[ 1 ] = R.raw.shoot ;
        sounds[ 2 ] = R.raw.warning ;
        sounds[ 3 ] = R.raw.woof ;
    }

    private void initSelectedSound(int snd) {

        // The player is built only while null, so the sound chosen on the first play() stays in
        // use until processExit() clears it.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create( ct , snd);
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Rewinding on completion makes the next start() replay the sound from its
                    // beginning.
                    mp.seekTo(0);
                    playing = false ;
                }
            });
        }
    }

    private void playSelectedSound() {
            try {

                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }

                if (ct.mThr.ae.jcamData.debug) System.out.println("beep");

            } catch (IllegalStateException e) {
                System.out.println("Exception MediaPlayer " + e);
            }
    }

    void processExit() {

        // Releasing frees the player's resources, and nulling the field lets initSelectedSound
        // build a new one later.
        if (mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null ;
        }
    }
}
