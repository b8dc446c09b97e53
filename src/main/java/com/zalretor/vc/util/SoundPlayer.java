/*
 * Plays the answer sound effects and a looping background track from one SoundPool with at most
 * two streams. The constructor loads three raw clips under fixed keys: 1 for correct, 2 for error
 * and 3 for the background track. Each play method looks up the sample id by key, then plays it
 * once or, for the background track, loops it. The stream id is kept per sample so stopAll can
 * stop it. release unloads every sample and drops the pool, and after that every call does
 * nothing.
 */
package com.zalretor.vc.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.zalretor.android.jarvis.R;

public class SoundPlayer {

    private Context context;

    private SoundPool soundPool;

    // sound key -> loaded sample id
    private SparseIntArray loadedIds = new SparseIntArray();

    // sample id -> stream id
    private SparseIntArray playingIds = new SparseIntArray();


    public SoundPlayer(Context context) {
        this.context = context;

        loadSounds();
    }

    private void loadSounds() {
        // API 21 and above use the builder with music-stream attributes, and older versions use
        // the legacy constructor; both allow 2 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(2);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());

            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        playingIds.clear();
        loadedIds.clear();

        // Loading is asynchronous, so a play right after construction can find its sample not yet
        // ready, and playSound deals with that case.
        loadedIds.put(3, soundPool.load(context, R.raw.music_answer_bgm, 1));
        loadedIds.put(1, soundPool.load(context, R.raw.music_answer_correct, 1));
        loadedIds.put(2, soundPool.load(context, R.raw.music_answer_error, 1));
    }

    public void playCorrect() {
        int soundId = loadedIds.get(1);
        // SparseIntArray returns 0 for a missing key, so after release, or for a key that was
        // never stored, nothing is played.
        if (soundId > 0) {
            play(soundId);
        }
    }

    public void playError() {
        int soundId = loadedIds.get(2);
        if (soundId > 0) {
            play(soundId);
        }
    }

    public void playBgm() {
        int soundId = loadedIds.get(3);
        if (soundId > 0) {
            playSound(soundId, -1);
        }
    }

    private void play(int soundId) {
        playSound(soundId, 0);
    }

    /**
     * Loop -1 repeats until stopped and 0 plays once; both channels use full volume, priority 1
     * and normal rate.
     */
    private void playSound(final int soundId, final int loop) {
        if (soundPool == null) {
            return;
        }
        int id = soundPool.play(soundId, 1.0f, 1.0f, 1, loop, 1.0f);
        if (id == 0) {
            // not loaded yet, play once loading completes
            soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(soundId, loop, soundPool, sampleId, status));
            return;
        }
        playingIds.put(soundId, id);
    }

    /**
     * The pool holds one load listener at a time, so a newer pending play replaces an older one;
     * load events for other samples are ignored, and the new stream id overwrites the sample's
     * entry.
     */
    private void onSoundLoaded(int soundId, int loop, SoundPool soundPool, int sampleId, int status) {
        if (soundId != sampleId) {
            return;
        }
        playingIds.put(sampleId, soundPool.play(sampleId, 1.0f, 1.0f, 1, loop, 1.0f));
    }

    public void stopAll() {
        if (soundPool == null) {
            return;
        }
        // Only the latest stream id per sample is kept, so that is the stream stopped for each
        // clip.
        for (int i = 0; i < playingIds.size(); i++) {
            int id = playingIds.get(playingIds.keyAt(i));
            if (id > 0) {
                soundPool.stop(id);
            }
        }
        // Clearing the listener stops a pending play from starting once its sample finishes
        // loading after the stop.
        soundPool.setOnLoadCompleteListener(null);
        playingIds.clear();
    }

    public void release() {
        if (soundPool == null) {
            return;
        }
        // Active streams are paused before the samples are unloaded and the pool is released, and
        // the field is nulled so later calls return early.
        soundPool.autoPause();
        for (int i = 0; i < loadedIds.size(); i++) {
            int id = loadedIds.get(loadedIds.keyAt(i));
            if (id > 0) {
                soundPool.unload(id);
            }
        }
        soundPool.setOnLoadCompleteListener(null);
        loadedIds.clear();
        playingIds.clear();

        soundPool.release();
        soundPool = null;
    }

}
