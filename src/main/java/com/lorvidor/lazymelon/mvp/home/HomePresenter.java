/*
 * Home screen presenter: each public method turns a request object into JSON with Gson, sends it
 * through the Pip client's API, and routes the asynchronous reply to the attached HomeView,
 * logging load times and outcomes on the way. Two guards stop duplicate work: feedLoading lets
 * only one main-feed request run at a time, and loadingCategoryIds blocks a second request for a
 * category already in flight; both are cleared in the success and error callbacks. Scrolling near
 * the end of feedList asks for another feed page, and location reporting takes one fix, caches it
 * in static fields and uploads it.
 */
package com.lorvidor.lazymelon.mvp.home;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.adstrategy.VideoDataFilter;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.eventbus.ObsoleteEvent;
import com.lorvidor.lazymelon.eventbus.ValueEvent;
import com.lorvidor.lazymelon.libs.feed.FeedColumnList;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.mvp.base.BasePresenter;
import com.lorvidor.lazymelon.network.AuthorInfo.AuthorInfoReq;
import com.lorvidor.lazymelon.network.NullReq;
import com.lorvidor.lazymelon.network.app.CheckLatestReq;
import com.lorvidor.lazymelon.network.app.CheckLatestRsp;
import com.lorvidor.lazymelon.network.app.PopupFormReq;
import com.lorvidor.lazymelon.network.app.PopupFormRsp;
import com.lorvidor.lazymelon.network.app.UpdateLongLatReq;
import com.lorvidor.lazymelon.network.category.CategoryOneReq;
import com.lorvidor.lazymelon.network.category.FollowCategoryReq;
import com.lorvidor.lazymelon.network.download.DownloaderWrapper;
import com.lorvidor.lazymelon.network.user.UserInfo;
import com.lorvidor.lazymelon.network.user.UserInfoReq;
import com.lorvidor.lazymelon.network.video.feed.VideoCategoryFeedReq;
import com.lorvidor.lazymelon.network.video.feed.VideoFeedReq;
import com.lorvidor.lazymelon.network.video.share.VideoShare;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.param.log.BarShow;
import com.lorvidor.lazymelon.param.log.PageLoadEmpty;
import com.lorvidor.lazymelon.param.log.PageLoadFailed;
import com.lorvidor.lazymelon.param.log.PageLoadSuccess;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.pushtoken.PushTokenManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.libs.location.LocationHelper;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class HomePresenter <V extends HomeView> extends BasePresenter<V> implements HomeFeedPresenter<V> {
	/**
	 * True while a main-feed request is in flight; set in loadFeed and cleared in both of its
	 * callbacks, so any new exit path must clear it too or later feed loads are skipped.
	 */
	private boolean feedLoading = false;

	/**
	 * Last successful location fix, shared by all instances; stays -1 until reportLocation gets
	 * one.
	 */
	public static double  latitude = -1;
	public static double longitude = -1;

	/**
	 * Category ids, stored as strings, whose feed request is in flight; each is removed in both
	 * callbacks of loadCategoryFeed.
	 */
	private ArrayList<String> loadingCategoryIds;
	/**
	 * Read only for its column count when deciding whether to load more.
	 */
	private FeedColumnList feedList;

	public HomePresenter(Context context, FeedColumnList feedList) {
		super(context);
		this.feedList = feedList;
		loadingCategoryIds = new ArrayList<>(2);
	}

	/**
	 * Requests the next page of the main feed unless one is already loading. The tag is sent only
	 * when init is true and null otherwise; an empty reply reports status -2 to the view, a
	 * failure reports -1, and a non-empty reply is passed item by item through
	 * DownloaderWrapper.fake403 and delivered as a list.
	 */
	@Override
	public void loadFeed(boolean init) {
		if (feedLoading)return;
		feedLoading = true;


		VideoFeedReq feedReq = new VideoFeedReq(context, 8, init ? EMConstant.appTag : null, "down");
		Gson gson = new Gson();
		String json = gson.toJson(feedReq);

		Call<BaseRsp> feedCall = pip.getApi().getFeed(json);
		// Captured before sending so both callbacks can log elapsed time in seconds, e.g. 1500 ms
		// becomes 1.5.
		final long startTime = System.currentTimeMillis();
		pip.asyncRequest(feedCall, new RspCall<RealRsp<VideoData[]>>(VideoData[].class) {
			@Override
			public void onReturn(RealRsp<VideoData[]> rsp) {
				final double loadTime = (System.currentTimeMillis() - startTime) / 1000.0;
				// Cleared before any view call, so the next load can start even if handling below
				// throws.
				feedLoading = false;
				VideoData[] videoList = rsp.data;
				// A null array and a zero-length array both count as empty.
				if (videoList == null || videoList.length < 1) {
					EventLogger.getInstance().logEvent(new PageLoadEmpty(EMConstant.PageLoadSource.Down, loadTime));
					getView().onFeedStatus(-2);
				} else {
					EventLogger.getInstance().logEvent(new PageLoadSuccess(EMConstant.PageLoadSource.Down, loadTime));
					List<VideoData> list = new ArrayList<>(videoList.length);
					for (VideoData vd : videoList) {
						DownloaderWrapper.fake403(vd);
						list.add(vd);
					}
					getView().onFeedLoaded(list);
				}
			}

			@Override
			public void onError(Throwable t) {
				final double loadTime = (System.currentTimeMillis() - startTime) / 1000.0;
				feedLoading = false;
				PageLoadFailed event = new PageLoadFailed(EMConstant.PageLoadSource.Down, loadTime,
						StackTraceUtil.getStackTraceString(t));
				EventLogger.getInstance().logEvent(event);
				getView().onFeedStatus(-1);
			}
		});
	}

	/**
	 * Loads the videos of one category.
	 *
	 * @param categoryId
	 */
	@Override
	public void loadCategoryFeed(final int categoryId) {
		// Calls for a category whose request is still running are dropped; ids are keyed as
		// strings, e.g. 12 becomes "12", so add and remove must use the same form.
		if (loadingCategoryIds.contains(categoryId + "")) return;
		loadingCategoryIds.add(categoryId + "");

		VideoCategoryFeedReq feedReq = new VideoCategoryFeedReq(context, 3, categoryId, EMConstant.appTag, "barselect");
		Gson gson = new Gson();
		String json = gson.toJson(feedReq);
		Call<BaseRsp> feedCall = pip.getApi().getCategoryFeed(json);

		final long startTime = System.currentTimeMillis();
		RspCall<RealRsp<VideoData[]>> getRsp = new RspCall<RealRsp<VideoData[]>>(VideoData[].class) {
			@Override
			public void onReturn(RealRsp<VideoData[]> rsp) {
				// Removed before the null check so a null reply still frees the category for
				// another request.
				loadingCategoryIds.remove(categoryId + "");
				// A null reply or null data is only logged; the view gets nothing and no load
				// event is recorded.
				if (rsp == null || rsp.data == null) {
					Log.i("category_push_6", categoryId + "_" + rsp);
					return;
				}

				final double loadTime = (System.currentTimeMillis() - startTime) / 1000.0;
				Log.i("category_push_7", categoryId + "_" + rsp.toString());
				// An empty array logs PageLoadEmpty, shows a toast and posts a ValueEvent carrying
				// the category id through EventBus.
				if (rsp.data.length < 1) {
					EventLogger.getInstance().logEvent(new PageLoadEmpty(EMConstant.PageLoadSource.Bar, categoryId, loadTime));
					showNoMoreVideos();
				} else {
					EventLogger.getInstance().logEvent(new PageLoadSuccess(EMConstant.PageLoadSource.Bar, categoryId, loadTime));

					List<VideoData> list = new ArrayList<>(rsp.data.length);
					for (VideoData vd : rsp.data) {
						DownloaderWrapper.fake403(vd);
						list.add(vd);
					}

					// Filtered by VideoDataFilter using the category id read from the first
					// returned video; the list is non-empty in this branch, so index 0 exists.
					getView().onCategoryFeedLoaded(VideoDataFilter.filterVideos(
							context, list.get(0).getCategoryId(), 0, list));
				}
			}

			private void showNoMoreVideos() {
				Toaster.show(context, "选择的吧没有更多视频了，试试其他的吧~");
				EventBus.getDefault().post(new ValueEvent(categoryId));
			}

			@Override
			public void onError(Throwable t) {
				Log.i("category_push_8", categoryId + "_" + t.toString());
				final double loadTime = (System.currentTimeMillis() - startTime) / 1000.0;
				// Errors free the category and log the failure; the view is not notified.
				loadingCategoryIds.remove(categoryId + "");

				PageLoadFailed event = new PageLoadFailed(EMConstant.PageLoadSource.Bar, categoryId, loadTime,
						StackTraceUtil.getStackTraceString(t));
				EventLogger.getInstance().logEvent(event);
			}
		};
		pip.asyncRequest(feedCall, getRsp);
	}

	@Override
	public void onFeedScrolled(int firstVisibleItem) {
		// Loads more once the first visible item is within three of the column count, e.g. 20
		// columns with first visible 17 gives 20 >= 20. Repeated scroll events are absorbed by the
		// feedLoading guard in loadFeed.
		if (firstVisibleItem + 3 >= feedList.getColumnCount()) {
			UiThreadPool.getInstance().execute(() -> loadMore());
		}
	}

	/**
	 * Continuation pages send no tag, since loadFeed(false) passes null.
	 */
	private void loadMore() {
		loadFeed(false);
	}


	/**
	 * 视频分享
	 *
	 * @param data
	 */
	@Override
	public void shareVideo(VideoData data) {
		// Fire-and-forget: null data is ignored and both the reply and any error are discarded.
		if (data == null) return;
		VideoShare share = new VideoShare(data);

		Gson gson = new Gson();
		String json = gson.toJson(share);

		Call<BaseRsp> shareCall = pip.getApi().shareVideo(json);
		RspCall<RealRsp<Object>> getRsp = new RspCall<RealRsp<Object>>(Object.class) {
			@Override
			public void onReturn(RealRsp<Object> rsp) {
			}

			@Override
			public void onError(Throwable t) {
			}
		};
		pip.asyncRequest(shareCall, getRsp);
	}


	@Override
	public void checkLatestVersion() {
		// Sends the channel name with a null second argument; the reply's data goes to the view as
		// is and errors are ignored.
		CheckLatestReq request = new CheckLatestReq(MainApplication.getInstance().getChannelName(), null);
		Gson gson = new Gson();
		String json = gson.toJson(request);

		Call<BaseRsp> checkCall = pip.getApi().checkLatest(json);
		RspCall<RealRsp<CheckLatestRsp>> getRsp = new RspCall<RealRsp<CheckLatestRsp>>(CheckLatestRsp.class) {
			@Override
			public void onReturn(RealRsp<CheckLatestRsp> rsp) {
				getView().onLatestVersion(rsp.data);
			}

			@Override
			public void onError(Throwable t) {
			}
		};
		pip.asyncRequest(checkCall, getRsp);
	}

	@Override
	public void loadUserInfo() {
		UserInfoReq userInfoReq = new UserInfoReq();
		Gson gson = new Gson();
		String json = gson.toJson(userInfoReq);

		Call<BaseRsp> userCall = pip.getApi().getUserInfo(json);
		RspCall<RealRsp<UserInfo>> getRsp = new RspCall<RealRsp<UserInfo>>(UserInfo.class) {
			@Override
			public void onReturn(RealRsp<UserInfo> rsp) {
				// Success passes data as is; any error calls onUserInfoFailed instead.
				getView().onUserInfo(rsp.data);
			}

			@Override
			public void onError(Throwable t) {
				getView().onUserInfoFailed();
			}
		};
		pip.asyncRequest(userCall, getRsp);
	}

	@Override
	public void loadPopupForm() {
		PopupFormReq popupFormReq = new PopupFormReq();
		Gson gson = new Gson();
		String json = gson.toJson(popupFormReq);

		Call<BaseRsp> popupCall = pip.getApi().getPopupForm(json);
		RspCall<RealRsp<PopupFormRsp[]>> getRsp = new RspCall<RealRsp<PopupFormRsp[]>>(PopupFormRsp[].class) {
			@Override
			public void onReturn(RealRsp<PopupFormRsp[]> rsp) {
				// Only the first form is shown; a null or empty array shows nothing, and errors
				// are only printed.
				if (rsp.data != null && rsp.data.length > 0) {
					getView().onPopupForm(rsp.data[0]);
				}
			}

			@Override
			public void onError(Throwable t) {
				t.printStackTrace();
			}
		};
		pip.asyncRequest(popupCall, getRsp);
	}

	/**
	 * 关注/取消关注分类
	 *
	 * @param categoryId
	 * @param follow
	 */
	@Override
	public void followCategory(final int categoryId, final boolean follow) {
		// Success tells the view and reports the load time against the follow endpoint; failures
		// report theirs in onError.
		FollowCategoryReq followCategoryReq = new FollowCategoryReq(categoryId, follow);
		Gson gson = new Gson();
		String json = gson.toJson(followCategoryReq);

		Call<BaseRsp> followCategoryCall = pip.getApi().followCategory(json);
		final long startTime = System.currentTimeMillis();
		RspCall<RealRsp<Object>> getRsp = new RspCall<RealRsp<Object>>(Object.class) {
			@Override
			public void onReturn(RealRsp<Object> rsp) {
				getView().onCategoryFollowed(categoryId, follow);
				PushTokenManager.getInstance().reportLoadTime(EMConstant.WebLoadSource.success, "api/category/follow/", startTime);
			}

			@Override
			public void onError(Throwable t) {
				t.printStackTrace();
				// Only error code C0001 from a user without a phone number leads to login; any
				// other error falls through to the failure report.
				CodeThrowable ct = (CodeThrowable)t;
				if ("C0001".equals(ct.code)
						&& !LoginManager2.getInstance().hasPhoneNumber(context)) {
					EventBus.getDefault().post(new ObsoleteEvent());
					// The login dialog needs the presenter's context to be a FragmentActivity.
					// After a successful login the same follow request is sent again; cancel or
					// failure shows a toast instead.
					LoginManager2.getInstance().setSource("join_bar")
							.loginWithDialog((FragmentActivity) context, new LoginKey() {

								@Override
								public void onLoginSuccess() {
									followCategory(categoryId, follow);
								}

								@Override
								public void onLoginCancel() {
									Toaster.show(MainApplication.getInstance(),"关注不成功，登录后重试");
								}

								@Override
								public void onLoginFail(EMConstant.LoginFailEnum loginFailEnum) {
									Toaster.show(MainApplication.getInstance(),"关注不成功，登录后重试");
								}
							}).setTitle("登录后能关注更多吧哦").show();
				}
				// Reported for every error, whether or not the login dialog was opened.
				PushTokenManager.getInstance().reportLoadTime(EMConstant.WebLoadSource.fail, "api/category/follow/", startTime);
			}
		};
		pip.asyncRequest(followCategoryCall, getRsp);
	}

	@Override
	public void loadCategoryInfo(final int categoryId) {
		CategoryOneReq categoryOneReq = new CategoryOneReq(categoryId);
		Gson gson = new Gson();
		String json = gson.toJson(categoryOneReq);

		Call<BaseRsp> categoryOneCall = pip.getApi().getCategoryInfo(json);
		RspCall<RealRsp<CategoryData>> getRsp = new RspCall<RealRsp<CategoryData>>(CategoryData.class) {
			@Override
			public void onReturn(RealRsp<CategoryData> rsp) {
				getView().onCategoryInfo(rsp.data);
			}

			@Override
			public void onError(Throwable t) {
				t.printStackTrace();
			}
		};
		pip.asyncRequest(categoryOneCall, getRsp);
	}

	@Override
	public void loadBarCategories() {
		// This local client shadows the inherited pip field for the rest of the method.
		Pip pip = MainApplication.getInstance().getPipClient();

		NullReq nullReq = new NullReq();
		Gson gson = new Gson();
		String json = gson.toJson(nullReq);

		Call<BaseRsp> rspCall = pip.getApi().getFollowedCategories(json);
		RspCall<RealRsp<CategoryData[]>> getRsp = new RspCall<RealRsp<CategoryData[]>>(CategoryData[].class) {
			@Override
			public void onReturn(RealRsp<CategoryData[]> rsp) {
				// BarShow is logged only when at least one followed category came back, but the
				// view is called in every case, so onBarCategories may get null or an empty array.
				if (rsp.data != null && rsp.data.length > 0) {
					EventLogger.getInstance().logEvent(new BarShow(EMConstant.LeftSlideBarSource.My));
				}

				getView().onBarCategories(rsp.data);
			}

			@Override
			public void onError(Throwable t) {
			}
		};
		pip.asyncRequest(rspCall, getRsp);
	}

	@Override
	public void loadAuthorInfo(long authorId) {
		Pip pip = MainApplication.getInstance().getPipClient();

		AuthorInfoReq authorInfoReq = new AuthorInfoReq(authorId);
		Gson gson = new Gson();
		String json = gson.toJson(authorInfoReq);

		Call<BaseRsp> rspCall = pip.getApi().getAuthorInfo(json);
		RspCall<RealRsp<AuthorInfoRsp>> getRsp = new RspCall<RealRsp<AuthorInfoRsp>>(AuthorInfoRsp.class) {
			@Override
			public void onReturn(RealRsp<AuthorInfoRsp> rsp) {
				// Author data goes to the view as is; errors are ignored.
				getView().onAuthorInfo(rsp.data);
			}

			@Override
			public void onError(Throwable t) {
			}
		};
		pip.asyncRequest(rspCall, getRsp);
	}

	@Override
	public void reportLocation() {
		final long startTime = System.currentTimeMillis();
		// One-shot listener: after its first callback, success or failure, it stops location, so
		// each reportLocation call yields a single fix.
		AMapLocationListener locationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// On success the fix is uploaded as a "lat,lng" string, cached in the static
				// fields and logged with its duration in ms; otherwise the error code and detail
				// are logged.
				if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					uploadLocation(aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());

					Map<String, Object> extras = new HashMap<>();
					extras.put("duration", System.currentTimeMillis() - startTime);

					latitude = aMapLocation.getLatitude();
					longitude = aMapLocation.getLongitude();
					extras.put("extra", aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
					LogReporter.getInstance().reportEvent(context, "location_get", "success", extras);
				} else {
					Map<String, Object> extras = new HashMap<>();
					extras.put("duration", System.currentTimeMillis() - startTime);
					extras.put("extra", aMapLocation.getErrorCode() + ", " + aMapLocation.getLocationDetail());
					LogReporter.getInstance().reportEvent(context, "location_get", "fail", extras);
				}

				LocationHelper.getInstance().stopLocation();
			}
		};
		LocationHelper.getInstance().setLocationListener(locationListener).startLocation();
	}

	/**
	 * Sends one coordinate pair to the server; e.g. "30.5,114.3" splits into "30.5" and "114.3",
	 * and the request gets "114.3" first, then "30.5", then 0.
	 */
	private void uploadLocation(String latLng) {
		final long startTime = System.currentTimeMillis();
		String[] ss = latLng.split(",");
		// A zero fix in either string form, or anything that does not split into exactly two
		// parts, is not sent and nothing is logged.
		if ("0,0".equals(latLng) || "0.0,0.0".equals(latLng) || ss.length != 2) return;

		Pip pip = MainApplication.getInstance().getPipClient();
		UpdateLongLatReq updateLongLatReq = new UpdateLongLatReq(ss[1], ss[0], 0);
		Gson gson = new Gson();
		String json = gson.toJson(updateLongLatReq);

		Call<BaseRsp> rspCall = pip.getApi().updateLongLat(json);
		RspCall<RealRsp<Object>> getRsp = new RspCall<RealRsp<Object>>(Object.class) {
			@Override
			public void onReturn(RealRsp<Object> rsp) {
				// Both outcomes are logged under location_upload with the elapsed ms; failures add
				// the error message.
				Map<String, Object> extras = new HashMap<>();
				extras.put("duration", System.currentTimeMillis() - startTime);
				LogReporter.getInstance().reportEvent(context, "location_upload", "success", extras);
			}

			@Override
			public void onError(Throwable t) {
				Map<String, Object> extras = new HashMap<>();
				extras.put("duration", System.currentTimeMillis() - startTime);
				extras.put("extra", t.getMessage());
				LogReporter.getInstance().reportEvent(context, "location_upload", "fail", extras);
			}
		};
		pip.asyncRequest(rspCall, getRsp);
	}
}
