// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): where the module finds the app's services (token, device id, categories, event log).
// UgcUpload, and initMainAppManager which takes all six, are not written yet: they name the app's
// FileUploader.UploadCallback, which is not in the build yet.
package com.rightpaddle.yhtool.ugcsource.other.mainapp;

import android.content.Context;

import com.rightpaddle.yhtool.ugcsource.other.model.networkres.BGMModel;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import java.util.List;

public class MainAppManager {
    private static final MainAppManager INSTANCE = new MainAppManager();

    public static MainAppManager getInstance() {
        return INSTANCE;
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
}
