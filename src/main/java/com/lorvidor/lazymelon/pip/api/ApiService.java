/*
 * Declares the Retrofit calls of the backend. Nearly every method is a form-encoded POST whose
 * single field, data, carries a string the caller builds, and each of those returns a Call of
 * BaseRsp. Pip keeps what Speedy.appendNormalApi returns for this interface, and callers pass its
 * Calls to Pip's request methods. The methods with @Url take their target per call, and the
 * multipart ones return a raw ResponseBody. Many methods repeat another method's path under a
 * second name, each with its own copy of that path.
 */
package com.lorvidor.lazymelon.pip.api;

import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiService {

    @FormUrlEncoded
    @POST("api/video/delete/")
    Call<BaseRsp> deleteVideo(@Field("data") String param);

    /**
     * A path with no leading slash is resolved against the base URL's full path, keeping any path
     * segment the base URL has.
     */
    @FormUrlEncoded
    @POST("api/config/get/")
    Call<BaseRsp> getConfig(@Field("data") String param);

    /**
     * Retrofit requires the base URL to end in a slash for that resolution, and the formats in
     * BaseUrl end with one.
     */
    @FormUrlEncoded
    @POST("api/video/download/")
    Call<BaseRsp> downloadVideo(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/square/list/video/")
    Call<BaseRsp> listSquareVideos(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/video/view/")
    Call<BaseRsp> viewVideo(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/user_info/change_nick_name/")
    Call<BaseRsp> changeNickName(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/category/get_one/")
    Call<BaseRsp> getCategory(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/device/update_push_info/")
    Call<BaseRsp> updatePushInfo(@Field("data") String param);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL, unlike the relative paths around it.
     */
    @FormUrlEncoded
    @POST("/api/device/report_blockbox/")
    Call<BaseRsp> reportBlockbox(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/device/get_h265_info/")
    Call<BaseRsp> getH265Info(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/user/update_device/")
    Call<BaseRsp> updateUserDevice(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/device/get_origin_pcid/")
    Call<BaseRsp> getOriginPcid(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/user_info/get_user_by_id/")
    Call<BaseRsp> getUserById(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/user_info/get_user_flower_info/")
    Call<BaseRsp> getUserFlowerInfo(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/category/get_page_list/")
    Call<BaseRsp> getCategoryPageList(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/comment/get_comments/")
    Call<BaseRsp> getComments(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/comment/get_reply_comments/")
    Call<BaseRsp> getReplyComments(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/comment/favorite_comment/")
    Call<BaseRsp> favoriteComment(@Field("data") String param);

    /**
     * getCommentList posts under api/interactions/, not under the api/comment/ paths of
     * getComments and getReplyComments.
     */
    @FormUrlEncoded
    @POST("api/interactions/get_comment_list/")
    Call<BaseRsp> getCommentList(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/interactions/vote_operation/")
    Call<BaseRsp> voteOperation(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/device/update_device_info/")
    Call<BaseRsp> updateDeviceInfo(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/geo/update_long_lat/")
    Call<BaseRsp> updateLongLat(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/market/get_poster_info/")
    Call<BaseRsp> getPosterInfo(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/music/list/")
    Call<BaseRsp> listMusic(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/app_version/get_update_modules/")
    Call<BaseRsp> getUpdateModules(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/wechat_share/get_share_infos/")
    Call<BaseRsp> getShareInfos(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/app_version/get_latest/")
    Call<BaseRsp> getLatestVersion(@Field("data") String param);

    @FormUrlEncoded
    @POST
    Call<BaseRsp> postToUrl(@Url String url, @Field("data") String data);

    @Multipart
    @POST
    Call<ResponseBody> uploadFiles(@Url String url, @Part List<MultipartBody.Part> contents);

    @Multipart
    @POST
    Call<ResponseBody> uploadMultipart(@Url String url,
                                      @Part("token") RequestBody token,
                                      @Part List<MultipartBody.Part> files,
                                      @Part("data") RequestBody data);

    /**
     * The same layout as uploadMultipart, with one file part instead of a list.
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url,
                                        @Part("token") RequestBody token,
                                        @Part MultipartBody.Part file,
                                        @Part("data") RequestBody data);

    @FormUrlEncoded
    @POST("api/user_info/update_user_sex/")
    Call<BaseRsp> updateUserSex(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/push/set_push_switch/")
    Call<BaseRsp> setPushSwitch(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/push/get_push_switch/")
    Call<BaseRsp> getPushSwitch(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/search/category/hot/")
    Call<BaseRsp> searchHotCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/search/category/rec/")
    Call<BaseRsp> searchRecCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/search/category/")
    Call<BaseRsp> searchCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/hottest/")
    Call<BaseRsp> getHottestCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/newest/")
    Call<BaseRsp> getNewestCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/following/")
    Call<BaseRsp> getFollowingCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/follow/")
    Call<BaseRsp> followUser(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/chat/quit_room/")
    Call<BaseRsp> quitChatRoom(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/user_info/get_user_flower/")
    Call<BaseRsp> getUserFlower(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/growth_invite/v2/new_invite_user/bind/")
    Call<BaseRsp> bindNewInviteUser(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/update/list/")
    Call<BaseRsp> getUpdateList(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/mall/login_free_url/")
    Call<BaseRsp> getLoginFreeUrl(@Field("data") String data);

    /**
     * getTopicList further down posts to this same path.
     */
    @FormUrlEncoded
    @POST("api/video/vc/ranking/")
    Call<BaseRsp> getVcRanking(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/get/feed/")
    Call<BaseRsp> getVideoFeed(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/get/one/")
    Call<BaseRsp> getVideo(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/get_user_info/")
    Call<BaseRsp> getUserInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/app_version/get_popup_forms/")
    Call<BaseRsp> getPopupForms(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/view_complete/")
    Call<BaseRsp> completeVideoView(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/get/feed/category/")
    Call<BaseRsp> getCategoryVideoFeed(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/share/")
    Call<BaseRsp> shareVideo(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/video/get/favorite/")
    Call<BaseRsp> getFavoriteVideos(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/comment/add/")
    Call<BaseRsp> addComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/feedback/get/report/category/")
    Call<BaseRsp> getReportCategories(@Field("data") String data);

    /**
     * Like reportBlockbox, this call and the three chat calls after it start with a slash, so they
     * resolve from the host root.
     */
    @FormUrlEncoded
    @POST("/api/chat/get_user_msg_config/")
    Call<BaseRsp> getUserMsgConfig(@Field("data") String data);

    @FormUrlEncoded
    @POST("/api/chat/tips/")
    Call<BaseRsp> getChatTips(@Field("data") String data);

    @FormUrlEncoded
    @POST("/api/chat/ban_user_msg/")
    Call<BaseRsp> banUserMsg(@Field("data") String data);

    @FormUrlEncoded
    @POST("/api/chat/unban_user_msg/")
    Call<BaseRsp> unbanUserMsg(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/feedback/add/report/")
    Call<BaseRsp> addReport(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/follow/")
    Call<BaseRsp> followCategory(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/get_followed/")
    Call<BaseRsp> getFollowedCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/get_all/")
    Call<BaseRsp> getAllCategories(@Field("data") String data);

    /**
     * Of the api/device/ paths in this interface, only reportBlockbox's starts with a slash, so it
     * alone ignores any path segment of the base URL.
     */
    @FormUrlEncoded
    @POST("api/device/add/")
    Call<BaseRsp> addDevice(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/get/by_user/")
    Call<BaseRsp> getVideosByUser(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/user_info/get_expert_data/")
    Call<BaseRsp> getExpertData(@Field("data") String data);


    @FormUrlEncoded
    @POST("api/user_info/get_discussion/")
    Call<BaseRsp> getDiscussion(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/comment/delete/")
    Call<BaseRsp> deleteComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/user_info/get_all_unread_meessage_count/")
    Call<BaseRsp> getUnreadMessageCount(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/logout/")
    Call<BaseRsp> logout(@Field("data") String data);

    // The same endpoints under the names that callers written against other versions of this
    // interface use.

    @FormUrlEncoded
    @POST("api/user_info/change_nick_name/")
    Call<BaseRsp> changeNick(@Field("data") String data);

    /**
     * Each alias holds its own copy of the path, so moving an endpoint means editing every method
     * that repeats it; changeNick above and this one repeat changeNickName's and updateUserSex's
     * paths.
     */
    @FormUrlEncoded
    @POST("api/user_info/update_user_sex/")
    Call<BaseRsp> changeSex(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/app_version/get_latest/")
    Call<BaseRsp> checkLatest(@Field("data") String data);

    /**
     * checkLatest and fetchLatestVersion both repeat getLatestVersion's path.
     */
    @FormUrlEncoded
    @POST("api/app_version/get_latest/")
    Call<BaseRsp> fetchLatestVersion(@Field("data") String data);

    /**
     * Repeats followUser's path, not followCategory's.
     */
    @FormUrlEncoded
    @POST("api/user/follow/")
    Call<BaseRsp> follow(@Field("data") String data);

    /**
     * Repeats getUserById's path, which UserApi.getAuthorInfo also uses with a typed Observable in
     * place of a Call of BaseRsp.
     */
    @FormUrlEncoded
    @POST("api/user_info/get_user_by_id/")
    Call<BaseRsp> getAuthorInfo(@Field("data") String data);

    /**
     * Repeats getCategoryVideoFeed's path; getCategoryInfo below repeats getCategory's.
     */
    @FormUrlEncoded
    @POST("api/video/get/feed/category/")
    Call<BaseRsp> getCategoryFeed(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/get_one/")
    Call<BaseRsp> getCategoryInfo(@Field("data") String data);

    /**
     * getCategoryPage and getNextCategoryPage both repeat getCategoryPageList's path and differ
     * only in name, so any paging has to travel in the data string.
     */
    @FormUrlEncoded
    @POST("api/category/get_page_list/")
    Call<BaseRsp> getCategoryPage(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/get_page_list/")
    Call<BaseRsp> getNextCategoryPage(@Field("data") String data);

    /**
     * Repeats getFavoriteVideos' path; getFeed and getMyProductions below repeat getVideoFeed's
     * and getVideosByUser's.
     */
    @FormUrlEncoded
    @POST("api/video/get/favorite/")
    Call<BaseRsp> getCollectedVideos(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/get/feed/")
    Call<BaseRsp> getFeed(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/get/by_user/")
    Call<BaseRsp> getMyProductions(@Field("data") String data);

    /**
     * Repeats getPopupForms' path.
     */
    @FormUrlEncoded
    @POST("api/app_version/get_popup_forms/")
    Call<BaseRsp> getPopupForm(@Field("data") String data);

    /**
     * getRecommendCategories, getTopCategories and searchBars repeat the paths of
     * searchRecCategories, getHottestCategories and searchCategories, in that order.
     */
    @FormUrlEncoded
    @POST("api/search/category/rec/")
    Call<BaseRsp> getRecommendCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/category/hottest/")
    Call<BaseRsp> getTopCategories(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/search/category/")
    Call<BaseRsp> searchBars(@Field("data") String data);

    /**
     * getReportCategory, reportCategory and queryReportCategory all repeat getReportCategories'
     * path; reportCategory reads the category list and does not post to addReport's path.
     */
    @FormUrlEncoded
    @POST("api/feedback/get/report/category/")
    Call<BaseRsp> getReportCategory(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/feedback/get/report/category/")
    Call<BaseRsp> reportCategory(@Field("data") String data);

    /**
     * getShareInfo, getSquareVideoList and getVideoDownUrl repeat the paths of getShareInfos,
     * listSquareVideos and downloadVideo, in that order.
     */
    @FormUrlEncoded
    @POST("api/wechat_share/get_share_infos/")
    Call<BaseRsp> getShareInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/square/list/video/")
    Call<BaseRsp> getSquareVideoList(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/download/")
    Call<BaseRsp> getVideoDownUrl(@Field("data") String data);

    /**
     * getVideoOne and videoOne both repeat getVideo's path; videoShare and videoView below repeat
     * shareVideo's and viewVideo's.
     */
    @FormUrlEncoded
    @POST("api/video/get/one/")
    Call<BaseRsp> getVideoOne(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/get/one/")
    Call<BaseRsp> videoOne(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/share/")
    Call<BaseRsp> videoShare(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/video/view/")
    Call<BaseRsp> videoView(@Field("data") String data);

    /**
     * Repeats logout's path; queryModuleInfo, queryPushSwitch and updatePushSwitch below repeat
     * the paths of getUpdateModules, getPushSwitch and setPushSwitch.
     */
    @FormUrlEncoded
    @POST("api/user/logout/")
    Call<BaseRsp> logoutAccount(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/app_version/get_update_modules/")
    Call<BaseRsp> queryModuleInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/push/get_push_switch/")
    Call<BaseRsp> queryPushSwitch(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/push/set_push_switch/")
    Call<BaseRsp> updatePushSwitch(@Field("data") String data);

    /**
     * Identical in form to postToUrl: whatever the caller puts in the string goes out as the form
     * field data, not as a JSON request body.
     */
    @FormUrlEncoded
    @POST
    Call<BaseRsp> postJson(@Url String url, @Field("data") String data);

    // The comment calls under the names the comment models use.

    @FormUrlEncoded
    @POST("api/comment/get_comments/")
    Call<BaseRsp> queryComment(@Field("data") String param);

    /**
     * queryComment above and this call repeat getComments' and getReplyComments' paths.
     */
    @FormUrlEncoded
    @POST("api/comment/get_reply_comments/")
    Call<BaseRsp> queryReplyComment(@Field("data") String param);

    @FormUrlEncoded
    @POST("api/feedback/get/report/category/")
    Call<BaseRsp> queryReportCategory(@Field("data") String data);

    /**
     * These private_chat paths differ from the /api/chat/ paths of banUserMsg and unbanUserMsg, so
     * the two pairs reach different endpoints.
     */
    @FormUrlEncoded
    @POST("api/private_chat/ban/")
    Call<BaseRsp> banUser(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/private_chat/unban/")
    Call<BaseRsp> cancelBanUser(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/private_chat/banned/")
    Call<BaseRsp> checkBanned(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/private_chat/leave/")
    Call<BaseRsp> leavePrivateChat(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/private_chat/hello_hints/")
    Call<BaseRsp> getHelloHints(@Field("data") String data);

    /**
     * getComponentList and uploadDeviceReport have no other name in this interface.
     */
    @FormUrlEncoded
    @POST("api/component/get_list/")
    Call<BaseRsp> getComponentList(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/device/upload_report/")
    Call<BaseRsp> uploadDeviceReport(@Field("data") String data);

    // The topic ranking of the bar search page (the same ranking as FeedApi.getVideoRanking)
    @FormUrlEncoded
    @POST("api/video/vc/ranking/")
    Call<BaseRsp> getTopicList(@Field("data") String data);

    /**
     * The report categories, asked from a chat group's manage screen (ReportCateGoryReq type 3).
     */
    @FormUrlEncoded
    @POST("api/feedback/get/report/category/")
    Call<BaseRsp> getChatGroupInfo(@Field("data") String data);

    /**
     * A page of a video's audio bullet comments ({"vid", "start", "count"}; a ChoclizBox).
     */
    @FormUrlEncoded
    @POST("api/comment/audio/get_comments/")
    Call<BaseRsp> getAudioComments(@Field("data") String data);
}
