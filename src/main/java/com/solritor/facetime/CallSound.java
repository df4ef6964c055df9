/*
 * Plays call sounds from raw resources on the ring stream, with at most one MediaPlayer at a time.
 * initInstance must run before getInstance, which otherwise returns null. play() tears down the
 * current player before it builds the next one, and stop() releases it.
 */
package com.solritor.facetime;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.solritor.base.infra.LogInfra;

import java.util.HashMap;

public class CallSound {
    /**
     * Sound ids 1 to 9. prepare() maps each one to a raw resource, and play() looks them up in
     * that map.
     */
    public final static int AUTO_PICKUP = 1;
    public final static int INCOMING_EXTERNAL = 2;
    public final static int INCOMING_INTERNAL = 3;
    public final static int OUTGOING_AUDIO = 4;
    public final static int OUTGOING_VIDEO = 5;
    public final static int ACCEPT = 6;
    public final static int DECLINE = 7;
    public final static int CALL_WAITING = 8;
    public final static int END_CALL = 9;

    private final String TAG = CallSound.class.getSimpleName();

    private Context context;
    private AudioManager audioManager;
    private HashMap<Integer, Integer> sounds;
    /**
     * Current player, or null when nothing is held. It is created in play() and released only in
     * stop().
     */
    private MediaPlayer mp;
    private static CallSound instance;

    private CallSound(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        prepare();
    }

    public static void initInstance(Context context) {
        // Each call builds a new instance and replaces the previous one.
        instance = new CallSound(context);
    }

    public static CallSound getInstance() {
        return instance;
    }

    private void prepare() {
        sounds = new HashMap<Integer, Integer>();
        sounds.put(AUTO_PICKUP, R.raw.incoming_auto_pickup);
        sounds.put(ACCEPT, R.raw.accept);
        sounds.put(DECLINE, R.raw.decline);
        sounds.put(INCOMING_EXTERNAL , R.raw.incoming_external);
        sounds.put(INCOMING_INTERNAL, R.raw.incoming_internal);
        sounds.put(OUTGOING_AUDIO, R.raw.outgoing_audio);
        sounds.put(OUTGOING_VIDEO, R.raw.outgoing_video);
        sounds.put(CALL_WAITING, R.raw.call_waiting);
        sounds.put(END_CALL, R.raw.end_call);
    }

    public void play(int soundType, final boolean loop) {
        // Starting a sound ends the one that is playing, so two sounds never overlap.
        if (mp != null) {
            stop();
        }

        try {
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sounds.get(soundType));
            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_RING);
            mp.setDataSource(context.getApplicationContext(), uri);
            mp.setLooping(loop);
            // Synchronous prepare: the caller is blocked until the resource is ready to play.
            mp.prepare();
            mp.start();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // A looping player never completes, so a looped sound plays until stop() or
                    // the next play().
                    if (!loop) {
                        stop();
                    }
                }
            });
        } catch (Exception ex) {
            // Failures are only logged; nothing is thrown to the caller.
            LogInfra.Log.e(TAG, ex);
        }
    }

    public void stop() {
        if (mp != null) {
            mp.stop();
            mp.release();
            // Setting mp to null lets play() and stop() tell that no player is held.
            mp = null;
        }
    }
}
