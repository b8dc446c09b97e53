package com.zalretor.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendRule;

import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.bean.FeedCommentAddReq;
import com.zalretor.comment.bean.FeedCommentDeleteReq;
import com.zalretor.comment.bean.FeedCommentQueryReq;
import com.zalretor.comment.bean.FeedCommentQueryRsp;
import com.zalretor.comment.bean.FeedFavoriteCommentReq;
import com.zalretor.comment.bean.FeedFavoriteCommentRsp;
import com.zalretor.comment.bean.FeedReplyComment;
import com.zalretor.comment.bean.FeedReplyCommentQueryReq;
import com.zalretor.comment.presenter.CommentPresenterImpl;
import com.zalretor.comment.presenter.SubCommentPresenterImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The comment sheet's and the reply page's presenters against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentPresenterTest {
    @Rule public BackendRule backend = new BackendRule();

    private CommentPresenterImpl comments;
    private Object result;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.get().active(app);
        Speedy.get().activeApi(app, backend.speedyConfig());
        AppManger.getInstance().initApp(app);
        comments = new CommentPresenterImpl(null);
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800001001");
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object r = result;
        result = null;
        return r;
    }

    private FeedCommentQueryRsp page(long vid) throws InterruptedException {
        comments.loadComment(new FeedCommentQueryReq(vid, 10, 0, new Long[0], 10, 1), new CommentPresenterImpl.ICommentRequestLisenter() {
            @Override public void onSuccess(FeedCommentQueryRsp rsp) { result = rsp; }
            @Override public void onFailure(String code) { result = code; }
        });
        return (FeedCommentQueryRsp) await();
    }

    private CommentPresenterImpl.ICommentAddRequestLisenter added() {
        return new CommentPresenterImpl.ICommentAddRequestLisenter() {
            @Override public void onSuccess(RealRsp<CommentData> rsp) { result = rsp.data; }
            @Override public void onFailure(String code) { result = code; }
        };
    }

    @Test
    public void postsLikesRepliesAndDeletesComments() throws Exception {
        FeedCommentQueryRsp first = page(101);
        assertEquals(3, first.getComment_count());
        assertEquals("拍得真好", first.getComments().get(0).getContent());
        assertEquals("同意", first.getComments().get(1).getReply_comments().get(0).getContent());

        comments.addComment(new FeedCommentAddReq(101, "新评论"), added());
        CommentData posted = (CommentData) await();
        FeedCommentQueryRsp second = page(101);
        assertEquals(posted.getCommentId(), second.getComments().get(0).getComment_id());
        assertEquals(4, second.getComment_count());

        comments.likeComment(new FeedFavoriteCommentReq(11, true), new CommentPresenterImpl.ICommentLikeRequestLisenter() {
            @Override public void onSuccess(RealRsp<FeedFavoriteCommentRsp> rsp) { result = rsp.data; }
            @Override public void onFailure(String code) { result = code; }
        });
        assertEquals(4, ((FeedFavoriteCommentRsp) await()).getDigg_num());

        SubCommentPresenterImpl replies = new SubCommentPresenterImpl(null);
        replies.addComment(new FeedCommentAddReq(101, "回复你", 13, 2002, 11, 1), new SubCommentPresenterImpl.ICommentAddRequestLisenter() {
            @Override public void onSuccess(RealRsp<CommentData> rsp) { result = rsp.data; }
            @Override public void onFailure(String code) { result = code; }
        });
        assertEquals("土豆", ((CommentData) await()).getReply_to_nick_name());
        replies.loadComment(new FeedReplyCommentQueryReq(101, 11, 10, 0), new SubCommentPresenterImpl.ICommentRequestLisenter() {
            @Override public void onSuccess(RealRsp<FeedReplyComment[]> rsp) { result = rsp.data; }
            @Override public void onFailure(String code) { result = code; }
        });
        assertEquals("回复你", ((FeedReplyComment[]) await())[1].getContent());

        comments.deleteComment(new FeedCommentDeleteReq(new Long[]{11L}), new CommentPresenterImpl.ICommentDeleteRequestLisenter() {
            @Override public void onSuccess(RealRsp<Object> rsp) { result = rsp; }
            @Override public void onFailure(String code) { result = code; }
        });
        await();
        assertEquals(2, page(101).getComment_count());

        comments.reportComment(new ReportCateGoryReq(1), new CommentPresenterImpl.ICommentReportRequestLisenter() {
            @Override public void onSuccess(RealRsp<ReportItemData[]> rsp) { result = rsp.data; }
            @Override public void onFailure(String code) { result = code; }
        });
        assertEquals(3, ((ReportItemData[]) await()).length);
    }

    @Test
    public void anEmptyCommentIsNeverSent() throws Exception {
        comments.addComment(new FeedCommentAddReq(101, ""), added());
        comments.addComment(new FeedCommentAddReq(101, "好"), added());
        await();
        assertEquals(1, backend.server.received("api/comment/add/").size());
    }

    @Test
    public void likingAGoneCommentFails() throws Exception {
        comments.likeComment(new FeedFavoriteCommentReq(999, true), new CommentPresenterImpl.ICommentLikeRequestLisenter() {
            @Override public void onSuccess(RealRsp<FeedFavoriteCommentRsp> rsp) { result = rsp; }
            @Override public void onFailure(String code) { result = code; }
        });
        assertTrue(await() instanceof String);
    }
}
