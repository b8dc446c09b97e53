/*
 * Presenter for the music panel. It loads paged music lists and paged keyword searches from
 * MusicListApi, and keeps a selection history in SharedPreferences. Each request runs on the io
 * scheduler and reports to MusicPanelListView on the main thread, and its Disposable goes to
 * addSubscribe. pageIndex and searchPageIndex move forward when a request is built and step back
 * on error. Testing a counter against 1 tells the view whether a result extends its list.
 */
package com.lorvidor.lazymelon.square_ugc.music;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.JsonUtils;
import com.lorvidor.lazymelon.square_ugc.MusicListApi;
import com.lorvidor.lazymelon.square_ugc.model.MusicListResponse;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.Speedy;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MusicPanelPresenter extends BasePresenter<MusicPanelListView> {

    /**
     * Only setPanelShown changes this flag; notifyPanelShown and notifyPanelHidden pass it to the
     * view as it stands.
     */
    private boolean panelShown = false;
    /**
     * Zero-based index of the next page to request; loadMusicPage posts it and then increments it,
     * so after pages 0 and 1 are requested it holds 2.
     */
    private int pageIndex = 0;
    private int searchPageIndex = 0;

    /**
     * Finds the fragment whose tag is MusicPanelFragment's class name. With no such fragment the
     * result is false. A fragment holding that tag must implement MusicPanelListView or the cast
     * throws ClassCastException.
     */
    public static final boolean isMusicPanelShowing(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(MusicPanelFragment.class.getName());
        return fragment != null && ((MusicPanelListView) fragment).isShowing();
    }

    public void loadNextPage() {
        loadMusicPage();
    }

    public void reloadHistory() {
        // Both counters return to 0 and the view's list is reset before history is read, so a
        // later loadNextPage asks for page 0 again.
        resetPaging();
        loadHistory();
    }

    public void refreshMusicPage() {
        resetPaging();
        loadMusicPage();
    }

    private void resetPaging() {
        pageIndex = 0;
        searchPageIndex = 0;
        mView.resetList();
    }

    /**
     * Only the search counter is cleared; unlike resetPaging, the view's list is left alone.
     */
    public void resetSearchPage() {
        searchPageIndex = 0;
    }

    private void loadMusicPage() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // Post-increment: the request carries the current index, and the field moves on at once,
        // before any response arrives.
        paramsMap.put("page_idx", pageIndex++);
        JsonUtils.toJsonObservable(paramsMap)
            .flatMap((Function<String, ObservableSource<MusicListResponse>>) body -> Speedy.get().appendObservalApi(MusicListApi.class)
                .fetchMusicList(body).map(rsp -> (MusicListResponse) rsp.data))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MusicListResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addSubscribe(d);
                }

                @Override
                public void onNext(MusicListResponse response) {
                    onPageLoaded(response);
                }

                @Override
                public void onError(Throwable e) {
                    // The error is reported with a null list and the error flag. pageIndex was
                    // already advanced when the request was built, so it is stepped back here and
                    // the next load asks for the same page again.
                    mView.onMusicListLoaded(null, pageIndex > 1, true);
                    pageIndex--;
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }

                void onPageLoaded(MusicListResponse response) {
                    // pageIndex was already advanced, so it is 1 when page 0 arrives and the flag
                    // is false, and 2 when page 1 arrives and the flag is true.
                    mView.onMusicListLoaded(response.list, pageIndex > 1, false);
                }
            });
    }

    private void loadHistory() {
        // saveHistory writes the same preferences file and key; each entry is one Music as a JSON
        // string.
        SharedPreferences sharedPreferences = AppContextHolder.getAppContext().getSharedPreferences("Lyric_history", Activity.MODE_PRIVATE);
        final Set<String> stringSet = sharedPreferences.getStringSet("history", new HashSet<>());
        // The copy is taken on the calling thread, so the io-thread loop below walks its own set,
        // which later saveHistory writes cannot alter.
        HashSet<String> strings = new HashSet<>(stringSet);
        Observable.create((ObservableOnSubscribe<List<Music>>) emitter -> {
            List<Music> musicList = new ArrayList<>();
            // HashSet keeps no order, so history comes out in no fixed order. A malformed entry
            // makes fromJson throw; Observable.create passes that to onError, and the whole
            // history is reported as an error.
            for (String string : strings) {
                Music music = new Gson().fromJson(string, Music.class);
                musicList.add(music);
            }
            emitter.onNext(musicList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<Music>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addSubscribe(d);
                }

                @Override
                public void onNext(List<Music> musicList) {
                    onHistoryLoaded(musicList);
                }

                @Override
                public void onError(Throwable e) {
                    mView.showHistory(null, true);
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }

                void onHistoryLoaded(List<Music> musicList) {
                    mView.showHistory(musicList, false);
                }
            });
    }

    public void saveHistory(Music music) {
        SharedPreferences sharedPreferences = AppContextHolder.getAppContext().getSharedPreferences("Lyric_history", Activity.MODE_PRIVATE);
        // The set from getStringSet must not be modified in place, so a copy is edited and written
        // back. A Music that serializes to an existing entry adds nothing, and the set has no size
        // cap.
        Set<String> stringSet = sharedPreferences.getStringSet("history", new HashSet<>());
        HashSet<String> strings = new HashSet<>(stringSet);
        strings.add(new Gson().toJson(music));
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        AppContextHolder.getAppContext().getSharedPreferences("Lyric_history", Activity.MODE_PRIVATE)
            .edit().putStringSet("history", strings).commit();
    }

    public void selectMusic(Music music) {
        saveHistory(music);
        mView.onMusicSelected(music);
    }

    public void notifyPanelHidden() {
        mView.onPanelHidden(getPanelShown());
    }

    public void notifyPanelShown() {
        mView.onPanelShown(getPanelShown());
    }

    /**
     * newKeyword must not be null. A non-empty keyword starts page 0 of a new search; an empty one
     * only clears mDisposableManager and sends no request.
     */
    public void onKeywordChanged(String newKeyword) {
        searchPageIndex = 0;
        mView.showKeyword(newKeyword);
        if (newKeyword.length() > 0) {
            searchMusic(newKeyword);
        } else {
            mDisposableManager.clear();
        }
    }

    public void searchMusic(final String keyword) {
        mDisposableManager.clear();
        // The increment happens on the calling thread before subscribing. The "> 1" test
        // below follows the same rule as pageIndex.
        final int requestedPage = searchPageIndex++;
        // requestedPage is final, so the emitter, which runs later on the io scheduler, posts the
        // index fixed at call time and not the field's later value.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page_idx", requestedPage);
            jsonObject.put("word", keyword);
            emitter.onNext(jsonObject.toString());
            emitter.onComplete();
        }).flatMap((Function<String, ObservableSource<MusicListResponse>>) body -> Speedy.get().appendObservalApi(MusicListApi.class)
            .searchMusicList(body).map(rsp -> (MusicListResponse) rsp.data))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MusicListResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    addSubscribe(d);
                }

                @Override
                public void onNext(MusicListResponse response) {
                    onSearchLoaded(response);
                }

                void onSearchLoaded(MusicListResponse response) {
                    // The same test as for pageIndex: a response to page 0 sees 1 and passes
                    // false, and a response to page 1 sees 2 and passes true.
                    mView.onSearchResultLoaded(response.list, searchPageIndex > 1, false);
                }

                @Override
                public void onError(Throwable e) {
                    // Errors always report "not appending". The failed page is asked for again
                    // next time, as in loadMusicPage.
                    mView.onSearchResultLoaded(null, false, true);
                    searchPageIndex--;
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
    }

    public void notifyMusicRecord(int currentPosition, String duration, Music music) {
        mView.showMusicRecord(currentPosition, duration, music);
    }

    public boolean getPanelShown() {
        return panelShown;
    }

    public void setPanelShown(boolean panelShown) {
        this.panelShown = panelShown;
    }

}
