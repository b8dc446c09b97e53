/*
 * Concatenates a list of recorded MP4 parts into one file on a background pool. The sound tracks
 * of every part are joined into one appended track, and the video tracks into another. The built
 * movie is then written to the target path, replacing any existing file. The result is reported
 * through MergeCallback from the thread that ran the merge, and I/O failures are retried after a
 * 500 ms pause.
 */
package com.lorvidor.lazymelon.util;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class Mp4Merger {

    static String logTag = "Mp4ParserMerger";

    /**
     * Counts I/O retries; merge resets it, but mergeInternal does not, so recursive retries keep
     * counting up.
     */
    static int retryCount = 0;

    public static void merge(final LinkedList<MediaObject.MediaPart> inputVideos, final String targetPath, final MergeCallback callback) {

        retryCount = 0;

        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mergeInternal(inputVideos, targetPath, callback);
            }
        });

    }

    /**
     * Tracks are appended in list order, so parts follow each other as given; tracks whose handler
     * is neither soun nor vide are left out.
     */
    private static void mergeInternal(LinkedList<MediaObject.MediaPart> inputVideos, String targetPath, MergeCallback callback) {

        Movie[] inMovies = new Movie[inputVideos.size()];

        FileOutputStream fos = null;
        FileChannel fc = null;
        try {
            for (int i = 0; i < inMovies.length; i++) {
                inMovies[i] = MovieCreator.build(inputVideos.get(i).mediaPath);
            }

            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for (Movie m : inMovies) {
                for (Track t : m.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    } else if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }
            Movie result = new Movie();
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            File target = new File(targetPath);

            if (target.exists()) {
                target.delete();
            }

            // getParentFile returns null for a path with no parent directory; the resulting
            // NullPointerException goes to onError without a retry.
            target.getParentFile().mkdirs();

            fos = new FileOutputStream(target);
            fc = fos.getChannel();

            out.writeContainer(fc);
            callback.onSuccess();
        } catch (IOException e) {
            Log.e(logTag, e.getLocalizedMessage());
            // Post-increment: a retry runs while the count read is 0 through 9, so there are at
            // most 10 retries after the first attempt, and then onError gets the last IOException.
            if (retryCount++ < 10) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The retry runs recursively on the same thread, so the finally below closes this
                // attempt's streams only after the nested attempt has returned.
                mergeInternal(inputVideos, targetPath, callback);
            } else {
                callback.onError(e);
            }
        } catch (Exception e) {
            callback.onError(e);
        } finally {
            IoUtils.close(fc);
            IoUtils.close(fos);
        }
    }

    /**
     * onError receives either the IOException left after retries run out or any other exception at
     * once.
     */
    public interface MergeCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
