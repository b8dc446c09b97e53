/*
 * Singleton store of feed videos in the app database's video_data table, each row holding the vid,
 * category id, an is_use flag, a save time in seconds and the whole VideoData as Gson JSON.
 * saveVideos inserts a batch inside one transaction. clear collects every stored vid, starts a
 * paged report of them, then deletes the rows, all inside a transaction. Reports run on an RxJava
 * interval every 10 seconds, 20 ids per EventLogger event, and the subscription disposes itself
 * after the last page.
 */
package com.lorvidor.lazymelon.util.videocache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.param.log.VideoDiscardRecoveryLog;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.database.AppDatabase;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class VideoDiscardDb implements VideoCacheStore {
    /**
     * Created when the class initialises, so the database handle is taken from AppDatabase at that
     * moment and kept for the life of the process.
     */
    private static VideoDiscardDb INSTANCE = new VideoDiscardDb();
    private SQLiteDatabase database;
    /**
     * Holds the latest report subscription; a later clear replaces it with a new one.
     */
    private Disposable disposable;
    /**
     * Number of vids sent in each report event.
     */
    private final int pageSize = 20;

    private VideoDiscardDb () {
        database = AppDatabase.getInstance().getDatabase();
    }

    public static VideoDiscardDb getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean saveVideos(List<VideoData> videoList) {
        try {
            database.beginTransaction();
            Gson gson = new Gson();
            // One timestamp in whole seconds, shared by every row of the batch.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            for (VideoData videoData : videoList) {
                ContentValues videoContent = new ContentValues();
                videoContent.put("vid", videoData.getVid());
                videoContent.put("category_id", videoData.getCategoryId());
                videoContent.put("is_use", 1);
                videoContent.put("time_stamp", timestamp);
                String content = gson.toJson(videoData);
                videoContent.put("content", content);
                // SQLiteDatabase.insert returns -1 instead of throwing on a failed row, so one bad
                // row does not abort the batch.
                database.insert("video_data", "vid", videoContent);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still ends the transaction, and since it was not marked
            // successful, the inserts are rolled back.
            return false;
        } finally {
            // Guarded because beginTransaction itself may have thrown, leaving no transaction to
            // end.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
        return true;
    }

    @Override
    public boolean deleteVideo(VideoData videoData) {
        try {
            database.delete("video_data", "vid = ?", new String[]{String.valueOf(videoData.getVid())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void clear() {
        try {
            database.beginTransaction();
            // Runs inside the transaction, so its delete is rolled back if a later step fails.
            reportAndClear();
            ContentValues videoContent = new ContentValues();
            videoContent.put("is_use", 0);
            database.update("video_data", videoContent, "is_use = ?", new String[]{String.valueOf(1)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database.inTransaction()) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void reportAndClear() {
        List<Long> vids = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM video_data", new String[]{});
            while (cursor.moveToNext()) {
                long videoId = cursor.getLong(cursor.getColumnIndex("vid"));
                vids.add(videoId);
            }
            // The ids are handed to the reporter before the rows are deleted; the first report is
            // sent 10 seconds later, on another thread.
            reportDiscarded(vids);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The delete runs even when reading the ids failed.
        database.delete("video_data", null, null);
    }

    /**
     * Every 10 seconds reports the next page of discarded video ids; stops once all pages are sent.
     */
    public void reportDiscarded(List<Long> vids) {
        // One-element array so the consumers below can reach their own Disposable, which exists
        // only after subscribe returns.
        final Disposable[] self = new Disposable[1];
        disposable = self[0] = Observable.interval(10L, 10L, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<JSONArray>>() {
                    @Override
                    public ObservableSource<JSONArray> apply(Long tick) throws Exception {
                        // Tick n covers indexes n*20 up to n*20+20, capped at the list size; with
                        // 45 ids: tick 0 gives 0..20, tick 1 gives 20..40, tick 2 gives 40..45,
                        // tick 3 starts at 60 and ends the run.
                        long endPosition = vids.size() >= tick * pageSize + pageSize ? tick * pageSize + pageSize : vids.size();
                        long startPosition = tick * pageSize;
                        if (startPosition >= vids.size()) {
                            // Past the end the caller's list is emptied and an empty array signals
                            // the end.
                            vids.clear();
                            return Observable.just(new JSONArray());
                        } else {
                            return Observable.just(new JSONArray(vids.subList((int) startPosition, (int) endPosition)));
                        }
                    }
                })
                .subscribe(new Consumer<JSONArray>() {
                    @Override
                    public void accept(JSONArray jsonArray) throws Exception {
                        // An empty array stops the interval; an empty vid list therefore stops at
                        // the first tick without logging.
                        if (jsonArray.length() < 1) {
                            if (self[0] != null) {
                                self[0].dispose();
                            }
                            return;
                        }
                        EventLogger.getInstance().logEvent(new VideoDiscardRecoveryLog(jsonArray));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error also ends the reporting.
                        if (self[0] != null) {
                            self[0].dispose();
                        }
                    }
                });
    }

    @Override
    public void setUsed(VideoData videoData, boolean use) {
        try {
            long id = videoData.getVid();
            ContentValues videoContent = new ContentValues();
            if (use) {
                videoContent.put("is_use", 1);
            } else {
                videoContent.put("is_use", 0);
            }
            videoContent.put("vid", id);
            database.update("video_data", videoContent, "vid = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
