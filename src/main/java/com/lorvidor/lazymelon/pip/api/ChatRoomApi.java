/*
 * Declares the Retrofit endpoints for chat rooms, live-room chat, search, feeds, red packets and
 * personal data. Each returns an RxJava Observable that emits the parsed RealRsp wrapper, except
 * createTopic, which returns a Call that the caller must enqueue or execute itself. Nearly every
 * method is a form-encoded POST whose only field is "data", a string the caller builds beforehand,
 * and the reply is parsed into the RealRsp type parameter. Paths without a leading slash resolve
 * against the base URL's path, paths starting with "/" resolve against the host root, and
 * getTimestamp carries a full URL that bypasses the base URL altogether. Several methods near the
 * end repeat earlier paths under other names.
 */
package com.lorvidor.lazymelon.pip.api;

import com.lorvidor.lazymelon.chatgroup.model.BannerModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatMsgList;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoomConfig;
import com.lorvidor.lazymelon.chatgroup.model.ChatToken;
import com.lorvidor.lazymelon.chatgroup.model.EditUserInfoTag;
import com.lorvidor.lazymelon.chatgroup.model.GroupLikeNum;
import com.lorvidor.lazymelon.chatgroup.model.KickResult;
import com.lorvidor.lazymelon.chatgroup.model.MsgDetailResponse;
import com.lorvidor.lazymelon.chatgroup.model.OpenRedPacketRsp;
import com.lorvidor.lazymelon.chatgroup.model.RecommondUserInfoData;
import com.lorvidor.lazymelon.chatgroup.model.ReplyMsg;
import com.lorvidor.lazymelon.chatgroup.model.ReplyResult;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.chatgroup.model.SecurityResp;
import com.lorvidor.lazymelon.chatgroup.model.UnreadLikes;
import com.lorvidor.lazymelon.chatgroup.model.UserFollowRsp;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatMsgResult;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.groupchat.model.GroupDetail;
import com.lorvidor.lazymelon.groupchat.model.GroupInviteMessage;
import com.lorvidor.lazymelon.libs.feed.pojo.GetMarketRep;
import com.lorvidor.lazymelon.libs.feed.pojo.WebSourceRsp;
import com.lorvidor.lazymelon.network.user.ReceiveRedPacketResp;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.param.ChatGroupData;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.NearByData;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Marked deprecated, so each use of this interface produces a compiler deprecation warning; the
 * requests themselves are built by Retrofit as usual.
 */
@Deprecated
public interface ChatRoomApi {

    /**
     * 获取未读重要消息
     */
    @FormUrlEncoded
    @POST("/api/chatroom/unread_import_msg/")
    Observable<RealRsp<UnreadLikes>> unreadImportMsg(
            @Field("data") String data);

    /**
     * 通过心动值获取群聊
     */
    @FormUrlEncoded
    @POST("api/chatroom/get_group_by_heart/")
    Observable<RealRsp<ChatGroup>> getGroupByHeart(
            @Field("data") String data);

    /**
     * 移除群成员
     */
    @FormUrlEncoded
    @POST("api/chatroom/remove_group_user/")
    Observable<RealRsp<KickResult>> removeGroupUser(
            @Field("data") String data);

    /**
     * 直播踢人
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/user/kick/")
    Observable<RealRsp<KickResult>> kickUser(
            @Field("data") String data);


    /**
     * 回复消息
     */
    @FormUrlEncoded
    @POST("api/chatroom/reply_msg/")
    Observable<RealRsp<KickResult>> replyMsg(
            @Field("data") String data);

    /**
     * 获取对方回复自己的未读消息
     */
    @FormUrlEncoded
    @POST("api/chatroom/get_unread_reply_msg/")
    Observable<RealRsp<List<ReplyResult>>> getUnreadReplyMsgs(
            @Field("data") String data);

    /**
     * 获取聊天区历史记录
     */
    @FormUrlEncoded
    @POST("api/chatroom/history_list/")
    Observable<RealRsp<ChatMsgList>> getHistoryList(
            @Field("data") String data);

    /**
     * 拆开红包
     */
    @FormUrlEncoded
    @POST("/api/chatroom/receive_red_envelope/")
    Observable<RealRsp<OpenRedPacketRsp>> receiveRedEnvelope(
            @Field("data") String data);

    /**
     * 新人领取红包
     */
    @FormUrlEncoded
    @POST("api/growth_invite/v2/new_user/receive_red_packet/")
    Observable<RealRsp<ReceiveRedPacketResp>> receiveNewUserRedPacket(
            @Field("data") String data);

    /**
     * 获取消息的详细信息
     */
    @FormUrlEncoded
    @POST("api/chatroom/get_msg_info/")
    Observable<RealRsp<ReplyMsg>> getMsgInfo(
            @Field("data") String data);

    /**
     * 搜索用户
     */
    @FormUrlEncoded
    @POST("api/search/user/")
    Observable<RealRsp<LoginRsp[]>> searchUser(
            @Field("data") String data);

    /**
     * 搜索标签
     */
    @FormUrlEncoded
    @POST("api/search/category/")
    Observable<RealRsp<CategoryData[]>> searchCategory(
            @Field("data") String data);

    /**
     * 聊天室搜索聊天群
     */
    @FormUrlEncoded
    @POST("api/search/chat/")
    Observable<RealRsp<ChatGroupData[]>> searchChat(
            @Field("data") String data);

    /**
     * 获取资料录入可选项
     */
    @FormUrlEncoded
    @POST("/api/chatroom/personal_data_option/")
    Observable<RealRsp<List<EditUserInfoTag>>> getPersonalDataOptions(@Field("data") String json);

    /**
     * 上传资料录入内容
     */
    @FormUrlEncoded
    @POST("/api/chatroom/add_personal_data/")
    Observable<RealRsp<String>> addPersonalData(@Field("data") String json);

    /**
     * 获取用户资料信息
     */
    @FormUrlEncoded
    @POST("/api/chatroom/get_personal_data/")
    Observable<RealRsp<RecommondUserInfoData>> getPersonalData(@Field("data") String json);

    /**
     * 关注用户
     */
    @FormUrlEncoded
    @POST("api/user/follow/")
    Observable<RealRsp<UserFollowRsp>> followUser(
            @Field("data") String data);

    /**
     * 获取附近用户
     */
    @FormUrlEncoded
    @POST("api/chatroom/nearby_user/")
    Observable<RealRsp<NearByData>> getNearbyUser(
            @Field("data") String data);

    /**
     * 获取聊天室配置
     */
    @FormUrlEncoded
    @POST("api/chatroom/get_chatroom_configs/")
    Observable<RealRsp<ChatRoomConfig>> getChatRoomConfigs(
            @Field("data") String data);

    /**
     * 上报错误
     */
    @FormUrlEncoded
    @POST("api/chatroom/report_err/")
    Observable<RealRsp<Object>> reportError(
            @Field("data") String data);

    /**
     * 内容安全检测
     */
    @FormUrlEncoded
    @POST("api/chatroom/content_security/")
    Observable<RealRsp<SecurityResp>> checkContentSecurity(
            @Field("data") String data);

    /**
     * 直播获取聊天室配置
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/config/")
    Observable<RealRsp<ChatRoomConfig>> getInteractiveConfig(
            @Field("data") String data);

    /**
     * 发送欢迎词接口
     */
    @FormUrlEncoded
    @POST("api/chatroom/welcome_msg/")
    Observable<RealRsp<Object>> sendWelcomeMsg(
            @Field("data") String data);

    /**
     * 直播发送欢迎词接口
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/message/send_welcome/")
    Observable<RealRsp<Object>> sendInteractiveWelcome(
            @Field("data") String data);

    @GET("https://fe.api.example/common-srv/ts")
    Observable<RealRsp<String>> getTimestamp();

    /**
     * 获取单个标签
     */
    @FormUrlEncoded
    @POST("api/category/get_one/")
    Observable<RealRsp<CategoryData>> getCategory(
            @Field("data") String data);

    /**
     * 获取作者信息
     */
    @FormUrlEncoded
    @POST("api/user_info/get_user_by_id/")
    Observable<RealRsp<AuthorInfoRsp>> getUserById(
            @Field("data") String data);

    /**
     * 获取营销信息
     */
    @FormUrlEncoded
    @POST("api/market/get_market_by_category_id/")
    Observable<RealRsp<GetMarketRep>> getMarketByCategoryId(@Field("data") String json);

    /**
     * 获取H5资源列表
     */
    @FormUrlEncoded
    @POST("api/config/h5_resources/")
    Observable<RealRsp<WebSourceRsp[]>> getH5Resources(
            @Field("data") String data);


    /**
     * 获取标签的视频流
     */
    @FormUrlEncoded
    @POST("api/video/get/feed/category/")
    Observable<RealRsp<VideoData[]>> getCategoryFeedVideos(
            @Field("data") String data);

    /**
     * 获取视频流
     */
    @FormUrlEncoded
    @POST("api/video/get/feed/")
    Observable<RealRsp<VideoData[]>> getFeedVideos(
            @Field("data") String data);

    /**
     * 添加消息
     */
    @FormUrlEncoded
    @POST("api/chat/add_msg_v2/")
    Observable<RealRsp<ChatMsgResult>> addChatMsg(
            @Field("data") String data);

    /**
     * 发送消息
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/message/send/")
    Observable<RealRsp<ChatMsgResult>> sendChatMsg(
            @Field("data") String data);

    /**
     * 获取群消息列表
     */
    @FormUrlEncoded
    @POST("api/chat/list_v2/")
    Observable<RealRsp<ChatMsgList>> getChatList(
            @Field("data") String data);

    /**
     * 退出聊天室
     */
    @FormUrlEncoded
    @POST("api/chat/quit_room/")
    Observable<RealRsp<Object>> quitChatRoom(
            @Field("data") String data);

    /**
     * 获取房间信息
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/get_info/")
    Observable<RealRsp<ChatGroup>> getChatGroupInfo(
            @Field("data") String data);

    /**
     * 获取IM token
     */
    @FormUrlEncoded
    @POST("api/chatroom/get_im_token/")
    Observable<RealRsp<ChatToken>> getImToken(
            @Field("data") String data);

    /**
     * 更改聊天房间的状态
     */
    @FormUrlEncoded
    @POST("api/chatroom/change_group_status/")
    Observable<RealRsp<Object>> changeGroupStatus(
            @Field("data") String data);

    /**
     * 主播加入聊天室
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/join/")
    Observable<RealRsp<Object>> joinChatRoom(
            @Field("data") String data);

    /**
     * 主播离开聊天室
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/leave/")
    Observable<RealRsp<Object>> leaveChatRoom(
            @Field("data") String data);

    /**
     * 退出聊天室
     */
    @FormUrlEncoded
    @POST("api/chatroom/quit_room/")
    Observable<RealRsp<Object>> exitChatroom(
            @Field("data") String data);

    /**
     * 用户离开聊天室
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/user/leave/")
    Observable<RealRsp<Object>> leaveChatRoomUser(
            @Field("data") String data);

    /**
     * 获取分类列表
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/classify_list/")
    Observable<RealRsp<RoomInfo>> getClassifyList(
            @Field("data") String data);

    /**
     * 新增主题
     *
     * @param data 请求体
     * @return 结果
     */
    @FormUrlEncoded
    @POST("api/chatroom/create_topic/")
    Call<BaseRsp> createTopic(
            @Field("data") String data);

    /**
     * 关闭主题
     *
     * @param data 请求体
     * @return 结果
     */
    @FormUrlEncoded
    @POST("api/chatroom/close_topic/")
    Observable<RealRsp<Object>> closeTopic(
            @Field("data") String data);

    /**
     * Annotation order does not matter to Retrofit, so this is an ordinary form POST. The path has
     * no leading slash, so it is appended to the base URL's path, unlike getShareGroupInfo below.
     */
    @POST("api/chatroom/invite_match/invite_code/info/")
    @FormUrlEncoded
    Observable<RealRsp<GroupInviteMessage>> getInviteCodeInfo(@Field("data") String json);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, discarding any path
     * segment in the base URL. The reply is parsed as a GroupDetail.
     */
    @FormUrlEncoded
    @POST("/api/chatroom/get_share_group_info/")
    Observable<RealRsp<GroupDetail>> getShareGroupInfo(
            @Field("data") String data);

    /**
     * Sits under api/group rather than api/chatroom, and the reply is parsed into one BannerModel,
     * not a list or array.
     */
    @FormUrlEncoded
    @POST("api/group/topbanners/")
    Observable<RealRsp<BannerModel>> getTopBanners(
            @Field("data") String data);

    /**
     * MsgDetailResponse also supplies the nested MsgInfosBean that likeMsg and sendLike return, so
     * changing its structure affects all three calls.
     */
    @FormUrlEncoded
    @POST("/api/chatroom/msg_details/")
    Observable<RealRsp<MsgDetailResponse>> getMsgDetails(
            @Field("data") String data);


    /**
     * Returns a single MsgInfosBean, the same type nested in MsgDetailResponse, so callers can
     * handle this reply with the model they already use for entries from getMsgDetails.
     */
    @FormUrlEncoded
    @POST("/api/chatroom/like_msg/")
    Observable<RealRsp<MsgDetailResponse.MsgInfosBean>> likeMsg(
            @Field("data") String data);

    /**
     * Same reply type as likeMsg, but on the interactive chat room path, following the same split
     * between the interactive and chatroom paths seen elsewhere in this interface.
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/message/send_like/")
    Observable<RealRsp<MsgDetailResponse.MsgInfosBean>> sendLike(
            @Field("data") String data);

    // The same endpoints under the names that callers written against other versions of this
    // interface use.

    @FormUrlEncoded
    @POST("api/category/get_one/")
    Observable<RealRsp<CategoryData>> getCategoryOne(@Field("data") String data);

    /**
     * Identical request to getPersonalDataOptions. A path or response type changed there must be
     * changed here too, or the two groups of callers will diverge.
     */
    @FormUrlEncoded
    @POST("/api/chatroom/personal_data_option/")
    Observable<RealRsp<List<EditUserInfoTag>>> fetchPersonalDataOption(@Field("data") String data);

    /**
     * Duplicates checkContentSecurity and parses the same SecurityResp.
     */
    @FormUrlEncoded
    @POST("api/chatroom/content_security/")
    Observable<RealRsp<SecurityResp>> checkSecurity(@Field("data") String data);

    /**
     * Duplicates receiveRedEnvelope, including its root-relative leading slash, and parses the
     * same OpenRedPacketRsp.
     */
    @FormUrlEncoded
    @POST("/api/chatroom/receive_red_envelope/")
    Observable<RealRsp<OpenRedPacketRsp>> openRedPacket(@Field("data") String data);

    /**
     * Duplicates receiveNewUserRedPacket on the growth_invite path.
     */
    @FormUrlEncoded
    @POST("api/growth_invite/v2/new_user/receive_red_packet/")
    Observable<RealRsp<ReceiveRedPacketResp>> receiveRedPacket(@Field("data") String data);

    /**
     * Third name for api/chatroom/history_list/, alongside getHistoryList and fetchGroupHistory.
     * All three send the same single data field and parse ChatMsgList.
     */
    @FormUrlEncoded
    @POST("api/chatroom/history_list/")
    Observable<RealRsp<ChatMsgList>> fetchChatHistory(@Field("data") String data);

    /**
     * Same request as fetchChatHistory and getHistoryList; only the method name differs.
     */
    @FormUrlEncoded
    @POST("api/chatroom/history_list/")
    Observable<RealRsp<ChatMsgList>> fetchGroupHistory(@Field("data") String data);

    /**
     * Duplicates getImToken and parses the same ChatToken.
     */
    @FormUrlEncoded
    @POST("api/chatroom/get_im_token/")
    Observable<RealRsp<ChatToken>> fetchChatToken(@Field("data") String data);

    /**
     * Duplicates getChatGroupInfo on the interactive get_info path and parses a ChatGroup.
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/get_info/")
    Observable<RealRsp<ChatGroup>> fetchChatGroup(@Field("data") String data);

    /**
     * Duplicates getMsgInfo and parses a ReplyMsg.
     */
    @FormUrlEncoded
    @POST("api/chatroom/get_msg_info/")
    Observable<RealRsp<ReplyMsg>> fetchMsgById(@Field("data") String data);

    /**
     * Duplicates joinChatRoom on the interactive join path.
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/join/")
    Observable<RealRsp<Object>> joinGroup(@Field("data") String data);

    /**
     * Duplicates leaveChatRoom. The user-side leave is a different path, used by
     * leaveChatRoomUser. Likewise, quitChatRoom (api/chat) and exitChatroom (api/chatroom) have
     * similar names but post to different paths.
     */
    @FormUrlEncoded
    @POST("api/interactive/chatroom/leave/")
    Observable<RealRsp<Object>> leaveGroup(@Field("data") String data);

    /**
     * 获取图片上传token (the image server's put key)
     */
    @POST("api/upload/get_image_token/")
    Observable<RealRsp<String>> getUploadToken();

    /**
     * Form POST to the private chat path with the usual data field. The reply is typed as Object,
     * so no specific model is bound to its payload.
     */
    @FormUrlEncoded
    @POST("api/private_chat/dispose/")
    Observable<RealRsp<Object>> disposeChat(@Field("data") String data);

    /**
     * The like (flower) count of the signed-in user's groups, shown on the group list.
     */
    @FormUrlEncoded
    @POST("api/chatroom/group_like_num/")
    Observable<RealRsp<GroupLikeNum>> getGroupLikeNum(@Field("data") String data);
}
