package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.os.Environment;

import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide mutable state plus tracking enums. Enum constant names become case-sensitive
 * strings through name() and the default toString(), so renaming or recasing a constant changes
 * any string built from it. Reordering constants changes ordinal().
 */
public class EMConstant {

    /**
     * The initial value is an empty string, not null. pendingFlag starts as false.
     */
    public static String pendingPayload = ""; //存留  服务端返回的消息内容
    public static boolean pendingFlag = false; //存留 缓存消息的标志
    public static int retryCount; //消息发送的次数
    public static long lastSyncTime; //最后同步一遍videoSyncTime
    public static boolean syncInProgress;  // 是否正在同步videoSyncTime
    /**
     * One shared ArrayList created at class load. Every caller sees the same instance unless the
     * field is reassigned.
     */
    public static List<VideoData> videoDataList = new ArrayList<>(); //保存视频数据
    public static boolean autoPlayEnabled = true;

    /**
     * Computed once, during class initialization, so a later change in the storage path is not
     * seen. The trailing slash lets file names be appended directly, e.g. "/storage/emulated/0" +
     * "/Uhuh/temp/" + "a.mp4".
     */
    public static final String tempDirPath =  Environment.getExternalStorageDirectory().getPath()+ "/Uhuh/temp/";


    public enum LoginMethod {
        WeChat,
        QQ,
        Phone,
        shanyan_request,
        shanyan,
    }

    public static String currentShareUrl = "";

    public static boolean debugOverlayEnabled = false;//测试用的全局变量

    public static long lastUpdateTime;
    /**
     * Null until it is assigned after login, unlike pendingPayload and currentShareUrl, which
     * start as "".
     */
    public static String sessionKey;//login完之后存留 api请求的 sessionKey
    public static String sessionSecret;

    public static String primaryToken;//分享 weibo
    public static String secondaryToken;//分享 wx
    public static String tertiaryToken;//分享qq friend

    public static String appTag = "nami";

    /**
     * Evaluated during class initialization, so the first access to any static of EMConstant calls
     * AppManger.getInstance().getM(). That call has to work by then, and the chosen host stays
     * fixed for the whole process.
     */
    public final static String liveShareBaseUrl = (AppManger.getInstance().getM().isDebug()? "http://qa.app.example/liveshare/" : "http://share.app.example/liveshare/");

    /**
     * Eleven %s slots, filled in this order: vid, vname, vapp, abid, pcid, cid, impressionid,
     * nickname, uid, user_icon, ab. With fewer arguments String.format throws
     * MissingFormatArgumentException, and extra arguments are ignored. Values are inserted as-is,
     * so any URL encoding must be applied to the arguments beforehand.
     */
    public static String getShareStoreBrandUrl(Context context) {
        return "https://share.app.example/share_storebrand/?vid=%s&vname=%s&vapp=%s&abid=%s&pcid=%s&cid=%s&impressionid=%s&nickname=%s&uid=%s&user_icon=%s&ab=%s&brand=v84";
    }



    // --&gt;主要三种窗口  只计 旧  横、竖切换（包括带bar看main feed ） 侧滑计入,，不计入bar feed进入  新 增加首页  固定右侧的 pageid
    public enum PageLoadSource {
        Down,//这个是指主feed页（V-List） pageid reason值：PlayController DOWN
        Right,  //这个是指 新的 侧滑弹出  H-List 的  左侧feed
        Bar,
    }

    // --&gt;**为何视频来源
    public enum PlayListSource {
        collected,//单视频来自 ,点赞 收藏  注：神回复的 feed页里面的播放组件的视频也是 collected，再看要具体场景
        normal,
    }

    // 视频和播放状态
    public enum VideoState {
        Playing,    // 正在播放
        Paused,     // 播放暂停
        Stopped,    // 播放结束
        Error,      // 播放错误
    }

    /**
     * Shares some names with ClientShowFrom, but the casing can differ, e.g. BarSelect here and
     * barselect there, so their strings do not match.
     */
    public enum VideoPlaySource {

        //主feed上下切换
        Down,//向下滑
        Up,// 向上滑

        //侧滑feed
        Right,//向右滑    新的 侧滑弹出  H-List 的  左侧feed
        Left,//向左滑    新的 侧滑弹出  H-List 的  右侧feed
        Push,//推送

        Favorite,//赞视频

        Moment,//看小视频
        MyComment,//我的评论
        Notice,//查看通知
        Default,//默认
        Replay,//重播
        BarSelect,//国内版切换bar

        UserProfile,//个人Home页面播放
        collected,// 单视频播放
        Nearby,// 新： 同城直播的视频播放计入，To Cost

        tab_top,//投票和盲选结果 页面 点击 播放 视频

        town,// sns首页

        square_page,// sns热门页

        main,// 首页上划浮动按钮

        vc_more,// 视频聊天室点击更多

        h5,// h5视频聊天室点击视频播放

        half_page,//virtualFeed半屏页面播放

        list,//视频列表页面播放
    }

    // 滑动引导的来源
    public enum SlideGuideSource {
        init,
        Right,
        Up,
    }

    // h5任务&加载成功失败
    public enum WebLoadSource {
        success,
        fail,
        timeout,
    }

    // --&gt;打开APP  一级 app start reason , 二级是由推送、H5、deeplink进入时候的上级来源
    public enum AppStartSource {
        Normal,//用户自己点icon
        Background,
        Push,//推送进入
        H5,
        Deeplink,
        Wechat,//来自微信
    }

    // --&gt;退出APP
    public enum AppExitSource {
        BackTwice,//双击返回退出
        Home,
        Normal,
    }

    // --&gt;登录失败*
    // 包括如下情况： 1、用户没安装微信 2、生成二维码错误 3、用户授权失败（拒绝授权 或其他原因授权失败） 4、 获取accesstok &amp; refreshToken 错误 5、貌似 没有 用户 ID和昵称 （获取用户信息错误）6、手机号错误 7、用户取消授权
    public enum LoginFailEnum {

        WechatUninstall,//1、未安装微信
        WechatRemoteOauthErr,//4、调用远程微信oauth 错误
        WechatAuthDenied,//3、授权失败 - 微信用户 拒绝授权
        WechatAuthFail,//3、授权失败 - 原因2（包括生成二维码错误 和 微信 系统异常）
        WechatAuthCancel,//7、用户取消授权
        WechatLocalOauthErr,//4、获取access_token/openid 错误

        VerifyCodeErr,//六：手机号验证-出错原因
        VerifyShanyanErr,

        Default,
    }

    // --&gt;登录页来源
    public enum LoginPageSource {
        Splash,//来自闪屏页   看头像+昵称
        Login,//来自登陆页  就是除了来自源其他都是 来自登陆页
        Head,//头像 点击事件
        Name,//昵称 点击事件
        Comment,//看视频评论
        Moment,//看小视频
        Notice,//查看通知
        income,//点击左测滑边栏   个人信息

        /**
         * Differs from Notice only by case. valueOf is case-sensitive, so "notice" and "Notice"
         * resolve to different constants.
         */
        notice,//点击小红点  进入个人通知页面

        Ugc,
        Bar,

        ugc_feed,//ugc feedPost完成
        light_feed,//无底板发表
        ugc_barpage,//barPage上传发表
        light_barpage,//无底板发表

        Light,//无底板
        Act,//来自活动  剧情编辑
        ActComm,//来自活动  神回复编辑

        audio, //feed播放录音
        audio_component,//视频播放时播放组件录音
        text_reply,// --&gt;文字回复动效

        audio_reply,

        push,//动态推送
        feed,
        wallet,//钱包页面
        wx_oauth,

        focus, //聚焦列表页

        private_chat, //私聊详情页

        bar_apply, //申请神回复吧
        servant, //TA的神回复吧
        interactive_ad,//互动广告在首页的底部聚合区
        audio_stream,//图文直播
        author_attention,
        group_chat,//群聊

        teenage, //青少年模式

        single_page,// leftmid-里 稍后播放

        stream,//直播间点击底部文字聊天

        mine,// 个人页面智能推荐点击录音

        sns,// 主页消息点击录音

        square_page,// 热门页点击换一批

        square_trend,// 热门页点击换一批动态流

        post_detail,// PostModel 详情页

        near_by,// nearBy 页 点击录音

        redpacket,//红包

        flowercounter,//花礼物真正钱的浮层点击

        landpage,//H5 指定landpage 的 bar播放

        chat,//派对聊天页

        card,//bar feed 杂流

        topic_page,


    }

    // --&gt;bar分享*
    public enum BarShareSource {
        wechat,
        moment,
        qq,
    }

    // --&gt;切换bar*
    public enum SwitchBarSource {
        Title, //title点击
        Press, //长按title
        UgcHome, //ugc首页
        UgcPreview,  //ugc发送确认页
    }

    // --&gt;bar选择
    public enum SelectBarSource {
        Confirm,
        Cancel,
        Bar,  //直接点击bar
    }

    // --&gt;评论弹起入口、
    public enum CommentShowFrom {
        IconClick,
        SwipeUp,
    }

    // --&gt;评论列表  Comment_show  来源区分 首页  feed  一般feed  、卡片吧 feed流、card只是准备了
    public enum InteractionList {
        Feed,
        Card,
    }

    // --&gt;评论列表
    public enum InteractionSource {
        Note,  //看小视频
        Vote,  //看投票视频
        Normal, //看一搬视频
    }

    // --&gt;客户端展示--计算页面切换成功率用
    public enum ClientShowFrom {
        Default,  //首次进入应用
        NextVideo,//已经看完所有的视频继续看下个视频
        Push,
        Down,
        Up,
        Right,
        Left,
        collected,
        barselect,
    }

    // --&gt;推送识别打开
    public enum PushFrom {
        UMeng,
        Xiaomi,
        Huawei,
        Getui,//个推
        Oppo,
        Video,
        Notice,
        H5,
        Unknown,
        Wechat,
    }

    public enum PushInitFrom {//用户安装应用 ，App启动时候，初始化推送代码，
        UMeng,
        Xiaomi,
        Huawei,
        Oppo,
        Vivo,
    }

    // --&gt;打开/关闭  推送
    public enum PushSwitchSource {
        ON,
        OFF,
    }


    // --&gt;反馈
    public enum FeedBackEventSource {
        Send,//发送
        Success,//发送成功
        Fail,
        group_chat,//群聊页面入口
    }

    // --&gt;更新
    public enum UpdateEventSource {
        Confirm,
        Cancel,
        Manual,
    }

    // --&gt;通知开启
    public enum NotificationSource {
        Open,
        Close,
        Unknown,
    }

    // --&gt;隐藏轻动态
    public enum LightFeedSource {
        ON, //打开
        OFF, //关闭
    }

    // --&gt;无底板页面入口
    public enum LightFeedOnSource {
        Feed,
        BarPage
    }

    // --&gt;ugc首次录制成功  创建 bar 神吧 入口
    public enum UgcEnterEventSource {
        Feed,
        Bar
    }

    // --&gt;页面离开  BarPageLeaveSource
    public enum BarPageSource {
        Feed_slide,
        Follow_clk,
        Title_clk,
        Novideo
    }

    // --&gt; 退出 bar历史列表页 重点区分  因为是同一页面 BarFrom
    public enum BarHomeQuitSource {
        Slide, //滑动
        Click, //点击
    }

    public enum SideSource {
        click,//  一级  点击左侧导航栏
        click_notice,//点击通知
        click_pop,//点击侧边栏 红包 pop
        click_activity,//点击侧边栏 活动i
        push, //推送
        notice,// 点击来自通知页
        slide,// 滑动进入
        sidebar,// feed 的 插入条
        click_new,//点击新的神回复气泡
        nearby,
    }

    public enum UgcStartSource {
        Feed,
        Bar,
        H5,
        Nearby,
    }

    public enum UgcClickSource {
        Shoot,
        File,
        Close,
        Record,
        Shift,
        Preview,
        Back,
        Quick,
    }


    public enum LoginSuccSource {
        Act, //活动进入剧情编辑
        ActComm, //活动进入神回复编辑
    }


    public enum ShareMethod {
        WXCircle,// 微信朋友圈
        WeChat,// 微信好友
        Normal,
        QQ,
        Gallery,//H5 可自行选择 图片地址
        Url,//辅助复制url
    }


    public enum TeenageSource {
        main,//青少年模式主页面menuFrom
        bedtime,// 青少年模式睡眠时间------long click
        timeout,//青少年模式倒计时----long click
    }

    public enum PushGuideCloseSource {//开启推送引导
        Close,//点拒绝
        Back,//点击空白处,屏幕返回
    }

    public enum LeftSlideBarSource {//侧面滑出
        Hot,
        My,
    }
    public enum LeftCornerMarkShowSource {//来自于push 还是自动
        push,
        auto,
    }
    public enum LeftGroupSource {//群聊模式离开来源
        close_button,//点关闭按钮
        slide,//滑动关闭
        hardware_button,//点击三键或者手机返回键
    }
    public enum GroupQuitSource{//群聊模式退出来源
        click,//点击退出按钮
        auto,//页面自动识别退出立刻上浮
    }

    public enum GroupJoinSource {//点击"加入群聊”的来源
        feed_audio,
        click,
        group_audio,
    }


    public enum GroupChatSource {//群聊窗口进入/启动来源
        push,//推送进入
        audio,//feed页上语音按钮点击
        banner,
        notice,
        chat_square,
        share,//分享拉活后进入对应场次
        share_audio,
        shuffle,//火山兼群（点击球中写）
        flower,//点击送花结果落群
        pop,//点击气泡结果落群
        h5_star, //来源h5 参加大咖群聊
        flash,//极速版群聊消息检测
        activity_feed,//来源“互动feed流
        tab_top, //topPage 点击 眉吧
        left, //激活页 点击 眉吧 DrawerLayout
        right, //Feed页 点击 朋友 DrawerLayout

        main,//Feed页面点击进入群聊   大眉吧
        town, //大眉圈 UI 2.0
        sns, //眉吧社区   大眉圈 UI 2.0
        square_page, //大眉圈主页直接点击播放器部分
        bar_search, //眉吧问题搜索
        card,//无图的card

        landpage,//在H5 允许的landpage 群聊按钮点击

        vc_title,//视频聊天室 点击标题
        vc_icon,//视频聊天室 点击icon
        vc_right,//视频聊天室 点击右侧组件


        topicpage,
        topic,
    }

    /**
     * Same constant names as the success and fail enums below, but a separate type. Adding a kind
     * to one does not add it to the others, and a value of one type can't be passed where another
     * is expected.
     */
    public enum GroupMessageSentSource {//群消息发送来源
        audio,//语音方式发送消息
        text,//文字方式发送消息
        emoji,//发送达人表情消息
        photo,//发送图片消息
    }


    public enum GroupMessageSentSuccessSource {//群消息发送成功来源
        audio,//语音方式发送消息
        text,//文字方式发送消息
        emoji,//发送达人表情消息
        photo,//发送图片消息
    }

    public enum TextAudioSwitchSource {
        to_text,//变为文字模式
        to_audio,//变为语音模式
    }

    public enum GroupMessageSentFailSource {//群消息发送失败来源
        audio,//语音方式发送消息
        text,//文字方式发送消息
        emoji,//发送达人表情消息
        photo,//发送图片消息
    }

    public enum VoteCheckSource {
        Pick,
        UnPick,
    }

    public enum VideoClickSource {
        Push,//关注推送
        Favorite,// 收藏视频
    }

    public enum AuthorPageSource {
        Feed,
        BarPage,
        VideoPage,
    }

    public enum NearBySource {
        tab_top,
        left,
        main,
        right,
    }

    public enum SquareSource {
        tab_top,
        left,
        main,
    }

    public enum CitySource {
        tab_top,
        left,
    }

    public enum VideoLiveSource {
        tab_top,
        left,
        right,
        main,
    }

    public enum NoticeSource {// 私聊消息
        click,//是一级点击
        click_pop,//左侧ugc平铺页，右上角通知“新的神回复气泡” 进来的  --点击来源 ,只收集消息总页面
        sidebar,//通知流入口(注 在首页通知准备尾斗)
        push,//推送
        servant_page,//吧主主页右上角消息
        group_pop, //群聊页面跳转接口
    }

    public enum ChatSource {
        Private("private"), // 神回复
        Private_reply("private_reply"),
        Servant("servant"), // 一群吧（想进入私聊使用）
        Servant_reply("Servant_reply");

        /**
         * Every constant passes a label, so the constructor always overwrites this default.
         */
        String label = "private";

        ChatSource(String info) {
            label = info;
        }

        /**
         * Returns the label, not the constant name: Private_reply prints as "private_reply" while
         * name() stays "Private_reply". valueOf(toString()) therefore throws
         * IllegalArgumentException for every constant except Servant_reply.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    public enum ChatSendSource {
        audio, // 语音
        text, // 文字
        audio_reply,
    }

    public enum ChatStyle {
        audio,
        text,
        success,
        fail,
        reply,
    }

    /**
     * Plain non-final Strings. Reassigning one changes the event name for every later use.
     */
    public static String loginPageEvent = "login_page";// 登录页面展示事件
    public static String loginPageQuickEvent = "login_page_quick";// 登录页面快速展示事件
    public static String loginClickEvent = "login_click";// 登录页面、点击登录的事件
    public static String loginFailEvent = "login_fail";// 登录失败事件
    public static String loginSuccessEvent = "login_success";// 登录成功事件
    public static String apiRequestEvent = "api_request";

    /**
     * Static, so it restarts at 0 in each new process.
     */
    public static long requestCounter = 0;//api 请求 次数统计

    public static long idBaseOne = 2543264443521831041L; // 尽量用多一点的 值
    public static long idBaseTwo = 2560894037385023809L;
    public static long idBaseThree = 2560893215318217090L;
    public static long idBaseFour = 2560893385023951169L;

    public static boolean isRegisterKeyBack = false; // a page outside BaseWebActivity has taken over the back key
}
