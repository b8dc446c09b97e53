// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): where the module finds the app's services (token, device id, categories, event log).
// initMainAppManager keeps the six services the module calls back.
package com.rightpaddle.yhtool.ugcsource.other.mainapp;

import android.content.Context;

import com.lorvidor.lazymelon.util.FileUploader;
import com.rightpaddle.yhtool.ugcsource.other.model.networkres.BGMModel;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class MainAppManager {
    private static final MainAppManager INSTANCE = new MainAppManager();

    private TokenListener tokenListener;
    private UdidListener udidListener;
    private UgcCategoryList ugcCategoryList;
    private UgcNetWorkListener ugcNetWorkListener;
    private UgcSender ugcSender;
    private UgcUpload ugcUpload;

    public static MainAppManager getInstance() {
        return INSTANCE;
    }

    public void initMainAppManager(TokenListener tokenListener, UdidListener udidListener, UgcCategoryList ugcCategoryList,
            UgcNetWorkListener ugcNetWorkListener, UgcSender ugcSender, UgcUpload ugcUpload) {
        this.tokenListener = tokenListener;
        this.udidListener = udidListener;
        this.ugcCategoryList = ugcCategoryList;
        this.ugcNetWorkListener = ugcNetWorkListener;
        this.ugcSender = ugcSender;
        this.ugcUpload = ugcUpload;
    }

    public interface TokenListener {
        String getToken4Ugc();
    }

    public interface UdidListener {
        String getUdid4Ugc(Context context);
    }

    public interface UgcCategoryList {
        List<CategoryData> getCategoryDatasUgc();
    }

    public interface UgcSender {
        void sendUgc(ILogEvent iLogEvent);
    }

    public interface UgcNetWorkListener {
        void getUgcMusicList(String categoryId, String size, String currentPage, RspCall<RealRsp<BGMModel[]>> rspRspCall);
    }

    public interface UgcUpload {
        Call<ResponseBody> uploadFileUgc(File file, String titleName, String categoryId, File pic, String covers,
                FileUploader.UploadCallback uploadCallback);
    }
}
