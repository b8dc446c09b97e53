package com.zalretor.android.chocliz.repo;

import android.text.TextUtils;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.repo.data.model.ChoclizBox;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.Single;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Where the audio bullet comments come from: the server's pages of a video's comments, the ones
 * recorded here and not yet in a page (temp, by video), and each voice file, downloaded once into
 * the cache and found there by its md5.
 */
public class ChoclizRepo {
    private static final ChoclizRepo INSTANCE = new ChoclizRepo();

    private final HashMap<Long, ArrayList<Chocliz>> temps = new HashMap<>();

    public static ChoclizRepo get() {
        return INSTANCE;
    }

    public void loadChocliz(long vid, int start, int count, RspCall<RealRsp<ChoclizBox>> rspCall) {
        JSONObject req = new JSONObject();
        try {
            req.put("vid", vid);
            req.put("start", start);
            req.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainApplication.getInstance().getPipClient().asyncRequest(
                MainApplication.getInstance().getPipClient().getApi().getAudioComments(req.toString()), rspCall);
    }

    public synchronized void putTemp(long vid, Chocliz chocliz) {
        ArrayList<Chocliz> list = temps.get(vid);
        if (list == null) {
            list = new ArrayList<>();
            temps.put(vid, list);
        }
        list.add(0, chocliz);
    }

    public synchronized ArrayList<Chocliz> getTemp(long vid) {
        ArrayList<Chocliz> list = temps.get(vid);
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * The local path of the comment's voice: the file it was recorded to, or the cached download.
     */
    public Single<String> downloadAudio(final Chocliz chocliz) {
        return Single.fromCallable(() -> {
            if (!TextUtils.isEmpty(chocliz.localPath) && new File(chocliz.localPath).exists()) {
                return chocliz.localPath;
            }
            File dir = new File(MainApplication.getInstance().getCacheDir(), "chocliz");
            dir.mkdirs();
            File file = new File(dir, chocliz.md5 + ".mp3");
            if (!file.exists()) {
                File part = new File(dir, chocliz.md5 + ".part");
                Request request = new Request.Builder().url(chocliz.mp3_url).build();
                try (Response response = MainApplication.getInstance().getHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new java.io.IOException("download " + response.code());
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                }
                part.renameTo(file);
            }
            return file.getAbsolutePath();
        });
    }
}
