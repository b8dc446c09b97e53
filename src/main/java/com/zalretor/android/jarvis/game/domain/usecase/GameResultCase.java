/*
 * Fetches a room's ranking through GameResultApi and delivers it to the caller's Observer as a
 * GameResult on the main thread.
 */
package com.zalretor.android.jarvis.game.domain.usecase;

import com.zalretor.android.jarvis.JarvisApplication;
import android.support.annotation.NonNull;

import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.base.UseCase;
import com.zalretor.android.jarvis.game.domain.model.GameResult;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GameResultCase extends UseCase {

    private GameResultApi resultApi;

    public GameResultCase(@NonNull GameResultApi resultApi) {
        this.resultApi = resultApi;
    }

    /**
     * 获取排名数据
     */
    public void fetchGameResult(@NonNull String roomId, @NonNull Observer<GameResult> resultCase) {
        // roomId is appended as given, with no URL encoding, after the base address returned by
        // JarvisApplication.getApiUrl().
        String api = JarvisApplication.getApiUrl() + "api/voice_warrior/room_result?room_id=" + roomId;

        // The request runs on the io scheduler; because map comes after observeOn, the
        // list-to-array conversion runs on the main thread.
        resultApi.fetchGameResult(api)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<PlayerInfo>, GameResult>() {
                    @Override
                    public GameResult apply(List<PlayerInfo> playerInfos) throws Exception {
                        GameResult result = new GameResult();
                        // An empty list gives a zero-length array; room_id is not set here and
                        // keeps its default of 0.
                        result.userInfos = playerInfos.toArray(new PlayerInfo[playerInfos.size()]);
                        return result;
                    }
                })
                .subscribe(resultCase);
    }
}
