/*
 * Holds the app's category list, loading it from the category endpoint through the Pip client when
 * first created. It also answers the UGC tool's MainAppManager callbacks: token, device id, event
 * logging, category list, video upload and music list. refreshCategories fills categoryList
 * asynchronously, so getCategories may return an empty list until the first reply arrives. The UGC
 * category list is rebuilt from categoryList on every request, so it reflects whatever the last
 * successful load stored.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.eventbus.ErrorEvent;
import com.lorvidor.lazymelon.network.category.CategoryListReq;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.pushtoken.PushTokenManager;
import com.rightpaddle.other.util.Logger2;
import com.rightpaddle.yhtool.ugcsource.other.mainapp.ILogEvent;
import com.rightpaddle.yhtool.ugcsource.other.mainapp.MainAppManager;
import com.rightpaddle.yhtool.ugcsource.other.model.networkreq.BGMMusicReq;
import com.rightpaddle.yhtool.ugcsource.other.model.networkres.BGMModel;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.DeviceData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class CategoryManager implements MainAppManager.TokenListener, MainAppManager.UdidListener, MainAppManager.UgcCategoryList, MainAppManager.UgcNetWorkListener, MainAppManager.UgcSender,MainAppManager.UgcUpload {

    private List<CategoryData> categoryList = new ArrayList<>();



    private static CategoryManager instance = null;

    /**
     * Creating the instance starts a load. The list is empty and dispatchEvent is false at this
     * point, so the request is always sent.
     */
    private CategoryManager() {
        refreshCategories(false);
    }

    /**
     * Creates the instance on the first call, and that first call also triggers the first category
     * request.
     */
    public static CategoryManager getInstance() {
        if (instance == null) {
            synchronized (CategoryManager.class) {
                if (instance == null) {
                    instance = new CategoryManager();
                }
            }
        }

        return instance;
    }

    public List<CategoryData> getCategories() {
        return categoryList;
    }

    /**
     * Requests all categories and replaces categoryList when the reply is non-empty. With
     * dispatchEvent false, a list that already has entries ends the call at once. With true, the
     * request is always sent and an ErrorEvent is posted on EventBus once the new list is stored.
     */
    public void refreshCategories(final boolean dispatchEvent) {
        //已有数据且无需通知时不再请求
        if (categoryList != null && categoryList.size() > 0 && !dispatchEvent) {
            return;
        }

        // The request body is this object serialized to JSON by Gson, with the constructor
        // arguments passed as given.
        CategoryListReq req = new CategoryListReq(100000, 0);

        final Pip pip = MainApplication.getInstance().getPipClient();
        String json = new Gson().toJson(req);
        Call<BaseRsp> call = pip.getApi().getAllCategories(json);
        // The start time is taken before the asynchronous call, so reportLoadTime measures the
        // whole round trip on both failure and success.
        final long startTime = System.currentTimeMillis();

        pip.asyncRequest(call, new RspCall<RealRsp<CategoryData[]>>(CategoryData[].class) {
            @Override
            public void onError(Throwable error) {
                Log.i("CategoryUtil", error.toString());
                PushTokenManager.getInstance().reportLoadTime(EMConstant.WebLoadSource.fail,"api/category/get_all/",startTime);
            }

            @Override
            public void onReturn(RealRsp<CategoryData[]> rsp) {
                // A null or empty data array leaves the existing list untouched and posts no
                // event. The load is still reported as a success below.
                if (rsp.data != null && rsp.data.length > 0) {
                    Log.i("CategoryUtil", rsp.data.toString());

                    List<CategoryData> list = new ArrayList<>();
                    for (CategoryData data : rsp.data) {
                        list.add(data);
                    }
                    // The list is swapped for a new object instead of being changed in place. A
                    // caller that got the previous list from getCategories keeps seeing the old
                    // entries.
                    CategoryManager.this.categoryList = list;

                    if (dispatchEvent) {
                        EventBus.getDefault().post(new ErrorEvent());
                    }
                }
                Log.i("CategoryUtil", String.valueOf(rsp.data));
                PushTokenManager.getInstance().reportLoadTime(EMConstant.WebLoadSource.success,"api/category/get_all/",startTime);
            }
        });
    }

    /**
     * Sets the follow flag on every cached entry whose id equals cid. Unlike
     * CategoryCache.setFollowed, it leaves the follower count unchanged.
     */
    public void setFollowed(int cid, boolean followed) {

        if(categoryList!=null){
            for (int i = 0; i < categoryList.size(); i++) {
                if(categoryList.get(i).getCategoryId()==cid){
                    categoryList.get(i).setIsFollowed(followed);
                }
            }
        }else{
            refreshCategories(false);
        }

    }

    /**
     * Output list reused by getCategoryDatasUgc. Each call clears and refills it, so a list
     * returned earlier changes its contents on the next call.
     */
    private List<com.rightpaddle.yhtool.ugcsource.other.mainapp.CategoryData> ugcCategoryList=new ArrayList<>();
    /***************** UGC工具需要的接口 *******************/
    @Override
    public String getToken4Ugc() {
        return SessionManager.getInstance().getToken();
    }

    @Override
    public String getUdid4Ugc(Context context) {
        return DeviceData.getInstance(context).getUdid();
    }

    @Override
    public void sendUgc(ILogEvent iLogEvent) {
        // Returns quietly when the event or either singleton is missing, so the UGC tool can call
        // this without its own checks.
        if(iLogEvent == null || MainApplication.getInstance() == null || EventLogger.getInstance() == null){
            return;
        }
        EventLogger.getInstance().postEventAsync(iLogEvent.getEventType(),iLogEvent.getEventBody());
    }

    @Override
    public List<com.rightpaddle.yhtool.ugcsource.other.mainapp.CategoryData> getCategoryDatasUgc() {

        ugcCategoryList.clear();
        if(categoryList!=null){
            for (com.lorvidor.lazymelon.param.CategoryData data: categoryList){
                if(data!=null){
                    // Only the name and id are copied into the UGC tool's own CategoryData type;
                    // null entries are skipped.
                    com.rightpaddle.yhtool.ugcsource.other.mainapp.CategoryData categoryData=new com.rightpaddle.yhtool.ugcsource.other.mainapp.CategoryData();
                    categoryData.setCategory(data.getCategory());
                    categoryData.setCategoryId(data.getCategoryId());
                    ugcCategoryList.add(categoryData);
                }
            }
        }

        return ugcCategoryList;
    }

    @Override
    public Call<ResponseBody> uploadFileUgc(File file, String titleName, String categoryId, File pic, String covers, FileUploader.UploadCallback uploadCallback) {
        Logger2.log("uploadFile ------2 "+uploadCallback);
        // Delegates to FileUploader to post the video with its cover. The returned Retrofit Call
        // lets the caller cancel the upload.
        return FileUploader.postVideoWithCover(file, titleName, categoryId, pic,covers, uploadCallback);
    }

    @Override
    public void getUgcMusicList(String categoryId, String size, String currentPage, RspCall<RealRsp<BGMModel[]>> rspRspCall) {
        Pip pip = MainApplication.getInstance().getPipClient();
        BGMMusicReq req = new BGMMusicReq(categoryId, size, currentPage);
        String json = new Gson().toJson(req);
        // The request JSON carries categoryId, size and currentPage as strings. The reply goes
        // straight to the caller's RspCall.
        final Call<BaseRsp> call = MainApplication.getInstance().getPipClient().getApi().listMusic(json);
        pip.asyncRequest(call, rspRspCall);
    }

    /*************** END UGC 工具接口 ********************/


}
