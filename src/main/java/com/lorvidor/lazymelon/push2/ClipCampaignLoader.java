package com.lorvidor.lazymelon.push2;

import android.text.TextUtils;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.groupchat.model.BaseMessage;
import com.lorvidor.lazymelon.groupchat.model.GroupDetail;
import com.lorvidor.lazymelon.groupchat.model.GroupInviteMessage;
import com.lorvidor.lazymelon.util.ClipboardReader;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.json.JSONObject;

public class ClipCampaignLoader {

    private static class Holder {
        public static final ClipCampaignLoader instance = new ClipCampaignLoader();
    }

    private String lastInviteCode;
    private final String inviteCodeKey = "invite_code";
    private final String groupIdKey = "group_id";
    private final String htKey = "ht";
    private final String userIdKey = "user_id";
    private final int campaignTypeClip = 101;
    private final int campaignTypeGroup = 102;

    private ClipCampaignLoader() {
    }

    public Observable<BaseMessage> fetchClipCampaign() {
        return Observable
                .create(new ObservableOnSubscribe<JSONObject>() {
                    @Override
                    public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                        String clip = MainApplication.getInstance().getDeviceToken();
                        if (TextUtils.isEmpty(clip)) {
                            ClipboardReader clipboardReader = ClipboardReader.create(MainApplication.getInstance());
                            if (clipboardReader != null) {
                                clip = clipboardReader.readClipText();
                                clipboardReader.clear();
                            }
                        } else {
                            //已从deviceToken中取过一次邀请码后，将其赋为null,避免多次重复拉取邀请码信息
                            MainApplication.getInstance().setDeviceToken(null);
                        }

                        if (!TextUtils.isEmpty(clip)) {
                            emitter.onNext(new JSONObject(clip));
                            emitter.onComplete();
                        } else {
                            emitter.onError(new IllegalArgumentException("clip is null"));
                        }

                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<BaseMessage>>() {
                    @Override
                    public ObservableSource<BaseMessage> apply(JSONObject campaign) throws Exception {
                        try {
                            int campaignType = campaign.optInt("campaign_type");
                            //campaignType=100是邀请好友剪贴板
                            if(campaignType == 100){
                                return fetchInviteCampaign(campaign);
                            }else if(campaignType == campaignTypeClip || campaignType == campaignTypeGroup){
                                return fetchGroupCampaign(campaign);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Observable.error(new IllegalArgumentException("clip msg invalid"));
                    }
                });
    }

    public Observable<BaseMessage> fetchGroupCampaign(final JSONObject campaign) {

        return Observable
                .create(new ObservableOnSubscribe<JSONObject>() {
                    @Override
                    public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                        if(campaign != null && campaign.has(groupIdKey) && campaign.has(userIdKey)){
                            emitter.onNext(campaign);
                            emitter.onComplete();
                        }else{
                            emitter.onError(new Throwable("campaign error"));
                        }
                    }
                })
                .flatMap(new Function<JSONObject, ObservableSource<GroupDetail>>() {
                    @Override
                    public ObservableSource<GroupDetail> apply(JSONObject campaign) throws Exception {
                        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                                .getShareGroupInfo(campaign.toString())
                                .map(new Function<RealRsp<GroupDetail>, GroupDetail>() {
                                    @Override
                                    public GroupDetail apply(RealRsp<GroupDetail> response)
                                            throws Exception {
                                        if(response != null){
                                            return response.data;
                                        }
                                        return null;
                                    }
                                });
                    }
                });

    }


    public Observable<BaseMessage> fetchInviteCampaign(final JSONObject campaign) {

        return Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        String inviteCode = campaign.optString(inviteCodeKey);
                        if (!TextUtils.isEmpty(inviteCode)) {
                            emitter.onNext(inviteCode);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable("campaign error"));
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<GroupInviteMessage>>() {

                    @Override
                    public ObservableSource<GroupInviteMessage> apply(final String inviteCode)
                            throws Exception {
                        ClipboardReader.getInstance().clear();

                        JSONObject para = new JSONObject();
                        para.put(inviteCodeKey, inviteCode);

                        return Speedy.get().appendObservalApi(ChatRoomApi.class)
                                .getInviteCodeInfo(para.toString())
                                .flatMap(new Function<RealRsp<GroupInviteMessage>, ObservableSource<GroupInviteMessage>>() {
                                    @Override
                                    public ObservableSource<GroupInviteMessage> apply(RealRsp<GroupInviteMessage> response) throws Exception {
                                        //剪贴板一个邀请码上报多次
                                        if(!TextUtils.isEmpty(lastInviteCode) && TextUtils.equals(lastInviteCode, inviteCode)){
                                            return Observable.empty();
                                        }else{
                                            lastInviteCode = inviteCode;
                                            return Observable.just(response.data);
                                        }
                                    }
                                });
                    }
                });
    }

    public static ClipCampaignLoader getInstance() {
        return Holder.instance;
    }
}
