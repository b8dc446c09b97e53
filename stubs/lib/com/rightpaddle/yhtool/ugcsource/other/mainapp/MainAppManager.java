// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): where the module finds the app's services (token, device id, categories, event log).
// UgcUpload and UgcNetWorkListener, and initMainAppManager which takes all six, are not written
// yet: they name the app's FileUploader.UploadCallback and RspCall/RealRsp, which are not in the
// build yet.
package com.rightpaddle.yhtool.ugcsource.other.mainapp;

import android.content.Context;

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
}
