/*
 * Sends files to the server as multipart requests through a lazily created ApiService and reports
 * results through UploadCallback. Most entry points first pass the request JSON through
 * signRequestJson, which adds app fields and AES-encrypts it. A post method then builds a file
 * part, a token part and the JSON part and enqueues the call asynchronously. When the reply
 * arrives, parseApiResponse decrypts the body's data field using the same token and udid prefixes,
 * then maps code A0000 to onResponse and anything else to onFailure. Each method returns the
 * enqueued Call, which the caller may cancel.
 */
package com.lorvidor.lazymelon.util;

import com.lorvidor.lazymelon.commonlib.AesCipher;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.log.AudioUploadShortEvent;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.UploadFailEvent;
import com.lorvidor.lazymelon.pip.api.ApiService;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.zalretor.android.foundation.app.AppliteManager;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.pip.Pip;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploader {

    /**
     * A shared client, built on the first call to getApiService and reused by every upload.
     */
    private static ApiService apiService;

    /**
     * onProgress is driven by the ProgressFileRequestBody it was given. onResponse receives the
     * decrypted data string, or the raw body in uploadImage.
     */
    public interface UploadCallback {
        void onProgress(long total, long progress, boolean done);
        void onResponse(Call<ResponseBody> call, String response);
        void onFailure(Call<ResponseBody> call, Throwable t);
    }

    /**
     * 上传一个文件
     * @param file  要上传的文件
     * @param url 请求url
     * @param multiPartName 文件上传字段 表单名称
     * @param callback 上传回调
     */
    public static Call<ResponseBody> uploadFile(File file, String url, String multiPartName, String json, UploadCallback callback) {
        // The JSON is signed and encrypted before it becomes a form part, and the server reply is
        // decrypted later in parseApiResponse.
        json = signRequestJson(json);
        return postFile(file, url, multiPartName, json, callback);
    }

    public static Call<ResponseBody> uploadFiles(HashMap<String, Object> filesMap, String url, String json, UploadCallback callback) {
        json = signRequestJson(json);
        return postMultipleFiles(filesMap, url, json, callback);
    }

    /**
     * Each map entry becomes one part: the key is the form field name, and the value's toString()
     * is taken as a file path. No progress listener is passed to these bodies, and the reply goes
     * through parseApiResponseAlt.
     */
    private static Call<ResponseBody> postMultipleFiles(HashMap<String, Object> files, String url, String json, UploadCallback callback) {
        ApiService apiService = getApiService();

        Set<String> keys = files.keySet();
        List<MultipartBody.Part> requests = new ArrayList<>();
        for(String key : keys){
            String pathname = files.get(key).toString();
            final File file = new File(pathname);
            final ProgressFileRequestBody fileRequestBody = new ProgressFileRequestBody(file, null);
            MultipartBody.Part request = MultipartBody.Part.createFormData(key, file.getName(), fileRequestBody);
            requests.add(request);
        }

        // The token and the JSON go as separate parts; the JSON here was already encrypted by
        // uploadFiles.
        String token = AppManger.getInstance().getM().getToken();
        RequestBody tokenPart = RequestBody.create(MediaType.parse("multipart/form-data"), token);
        RequestBody jsonPart = RequestBody.create(MediaType.parse("multipart/form-data"), json);

        Call<ResponseBody> uploadCall = apiService.uploadMultipart(url, tokenPart, requests, jsonPart);
        uploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                parseApiResponseAlt(call, response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
        return uploadCall;
    }

    /**
     * Before building the request, this queues a check on UiThreadPool that dispatches
     * AudioUploadShortEvent with the file size when the file is under 100 bytes. The upload goes
     * ahead either way.
     */
    private static Call<ResponseBody> postFile(final File file, String url, String partName, String params, UploadCallback callback) {
        // report suspiciously small uploads
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (file.length() < 100) {
                    EventDispatcher.getInstance().dispatch(new AudioUploadShortEvent(file.length()));
                }
            }
        });
        ApiService apiService = getApiService();
        final ProgressFileRequestBody fileRequestBody = new ProgressFileRequestBody(file, callback);
        final MultipartBody.Part requestBody = MultipartBody.Part.createFormData(partName, file.getName(), fileRequestBody);
        String token = AppManger.getInstance().getM().getToken();
        RequestBody tokenPart = RequestBody.create(MediaType.parse("multipart/form-data"), token);
        RequestBody jsonPart = RequestBody.create(MediaType.parse("multipart/form-data"), params);
        List<MultipartBody.Part> requests = new ArrayList<>();
        requests.add(requestBody);

        Call<ResponseBody> uploadCall = apiService.uploadMultipart(url, tokenPart, requests, jsonPart);
        uploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress listener is cleared on both outcomes, before the caller is told the
                // result.
                fileRequestBody.clearProgressListener();
                parseApiResponse(call, response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                fileRequestBody.clearProgressListener();
                if (callback != null) callback.onFailure(call, t);
            }
        });
        return uploadCall;
    }

    /**
     * isVideo chooses the endpoint under BaseUrl.getCdnUrl(): true uses the video upload path
     * through uploadMultipart, and false uses the change_icon path through uploadFile with the
     * single part.
     */
    public static Call<ResponseBody> uploadFileOrIcon(File file, String multiPartName, String json, boolean isVideo, UploadCallback callback) {
        json = signRequestJson(json);
        return postFileOrIcon(file, multiPartName, json, isVideo, callback);
    }

    private static Call<ResponseBody> postFileOrIcon(final File file, String partName, String params,  boolean isVideo, UploadCallback callback) {

        ApiService apiService = getApiService();
        final ProgressFileRequestBody fileRequestBody = new ProgressFileRequestBody(file, callback);
        final MultipartBody.Part requestBody = MultipartBody.Part.createFormData(partName, file.getName(), fileRequestBody);
        String token = AppManger.getInstance().getM().getToken();
        RequestBody tokenPart = RequestBody.create(MediaType.parse("multipart/form-data"), token);
        RequestBody jsonPart = RequestBody.create(MediaType.parse("multipart/form-data"), params);
        List<MultipartBody.Part> requests = new ArrayList<>();
        requests.add(requestBody);
        Call<ResponseBody> uploadCall;
        // The path strings are appended directly, so the CDN url must end with a slash for the
        // paths to join correctly.
        String cdnUrl = BaseUrl.getCdnUrl();
        if (isVideo) {
            uploadCall = apiService.uploadMultipart(cdnUrl + "api/video/upload/", tokenPart, requests, jsonPart);
        } else {
            uploadCall = apiService.uploadFile(cdnUrl + "api/user_info/change_icon/", tokenPart, requestBody, jsonPart);
        }
        uploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                parseApiResponse(call, response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
        return uploadCall;
    }

    /**
     * Unlike uploadFile, the json is sent as given, without signRequestJson. The cover is sent as
     * image/png whatever its actual format and is placed before the video part. Only the video
     * part reports progress.
     */
    public static Call<ResponseBody> uploadVideoWithCover(File video, String videoPartName, String json, File cover, String coverPartName, UploadCallback callback) {
        ApiService apiService = getApiService();
        final ProgressFileRequestBody fileRequestBody = new ProgressFileRequestBody(video, callback);
        final MultipartBody.Part requestBody = MultipartBody.Part.createFormData(videoPartName, video.getName(), fileRequestBody);

        String type = "image/png";
        RequestBody requestFile = RequestBody.create(MediaType.parse(type), cover);
        MultipartBody.Part coverBody = MultipartBody.Part.createFormData(coverPartName, cover.getName(), requestFile);

        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(coverBody);
        parts.add(requestBody);

        String token = AppManger.getInstance().getM().getToken();
        RequestBody tokenPart = RequestBody.create(MediaType.parse("multipart/form-data"), token);
        RequestBody jsonPart = RequestBody.create(MediaType.parse("multipart/form-data"), json);
        Call<ResponseBody> uploadCall = apiService.uploadMultipart(BaseUrl.getCdnUrl() + "api/video/upload/", tokenPart, parts, jsonPart);
        uploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                parseApiResponse(call, response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });

        return uploadCall;
    }

    /**
     * Builds the same request as uploadVideoWithCover. The difference is on failure: it first
     * dispatches UploadFailEvent with the stack trace, then calls back.
     */
    public static Call<ResponseBody> postVideoWithCover(final File video, String videoPartName, String params, File cover, String coverPartName, UploadCallback callback) {
        ApiService apiService = getApiService();
        final ProgressFileRequestBody fileRequestBody = new ProgressFileRequestBody(video, callback);
        final MultipartBody.Part requestVideo = MultipartBody.Part.createFormData(videoPartName, video.getName(), fileRequestBody);

        String type = "image/png";
        RequestBody requestFile = RequestBody.create(MediaType.parse(type), cover);
        MultipartBody.Part requestCover = MultipartBody.Part.createFormData(coverPartName, cover.getName(), requestFile);

        String token = AppManger.getInstance().getM().getToken();
        RequestBody tokenPart = RequestBody.create(MediaType.parse("multipart/form-data"), token);
        RequestBody jsonPart = RequestBody.create(MediaType.parse("multipart/form-data"), params);
        List<MultipartBody.Part> requests = new ArrayList<>();
        requests.add(requestCover);
        requests.add(requestVideo);
        Call<ResponseBody> uploadCall = apiService.uploadMultipart(BaseUrl.getCdnUrl() + "api/video/upload/", tokenPart, requests, jsonPart);
        uploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                parseApiResponse(call, response, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String trace = StackTraceUtil.getStackTraceString(t);
                EventDispatcher.getInstance().dispatch(new UploadFailEvent(1,trace));
                if (callback != null) callback.onFailure(call, t);
            }
        });
        return uploadCall;
    }

    /**
     * Sends only an "img" part to the given url, with no token or JSON part, and passes the raw
     * response body to onResponse without decryption. Any status other than 200 becomes
     * IOException("network <code>"), and a failure while reading the body is also reported through
     * onFailure.
     */
    public static Call<ResponseBody> uploadImage(File image, String url, UploadCallback callback) {
        ApiService apiService = getApiService();
        final ProgressFileRequestBody fileRequestBody = new ProgressFileRequestBody(image, callback);
        final MultipartBody.Part requestBody = MultipartBody.Part.createFormData("img", image.getName(), fileRequestBody);

        List<MultipartBody.Part> requests = new ArrayList<>();
        requests.add(requestBody);

        Call<ResponseBody> uploadCall = apiService.uploadFiles(url, requests);
        uploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback != null){
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String body;
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            callback.onFailure(call, e);
                            return;
                        }
                        callback.onResponse(call, body);
                    } else {
                        callback.onFailure(call, new IOException("network " + response.code()));
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) callback.onFailure(call, t);
            }
        });
        return uploadCall;
    }


    /**
     * Runs only when a callback exists, so with a null callback the body is never read. For HTTP
     * 200, the decrypted payload must be a JSON object: code A0000 delivers its "data" string, and
     * any other code delivers a CodeThrowable built from that code and "msg". Missing keys, bad
     * JSON or a decryption error all end in onFailure, and a non-200 status such as 500 gives
     * IOException("network 500").
     */
    private static void parseApiResponse(Call<ResponseBody> call, Response<ResponseBody> response, UploadCallback callback) {
        if (callback != null){
            if (response.code() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject json = new JSONObject(decryptResponse(response));
                    String code = json.getString("code");
                    if (code.equals("A0000")) {
                        callback.onResponse(call, json.getString("data"));
                    } else {
                        callback.onFailure(call, CodeThrowable.newInstance(code, json.getString("msg")));
                    }

                } catch (Exception e) {
                    callback.onFailure(call, e);
                }

            } else {
                callback.onFailure(call, new IOException("network " + response.code()));
            }

        }
    }

    /**
     * Follows the same steps and gives the same outcomes as parseApiResponse; it is used by the
     * multi-file upload.
     */
    private static void parseApiResponseAlt(Call<ResponseBody> call, Response<ResponseBody> response, UploadCallback callback) {
        if (callback != null){
            if (response.code() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject json = new JSONObject(decryptResponse(response));
                    String code = json.getString("code");
                    if (code.equals("A0000")) {
                        callback.onResponse(call, json.getString("data"));
                    } else {
                        callback.onFailure(call, CodeThrowable.newInstance(code, json.getString("msg")));
                    }

                } catch (Exception e) {
                    callback.onFailure(call, e);
                }
            } else {
                callback.onFailure(call, new IOException("network " + response.code()));
            }
        }
    }

    /**
     * The reply is expected to be a JSON object whose "data" string is ciphertext. It is decrypted
     * with the first 32 characters of the token and the first 16 of the udid, matching
     * signRequestJson. A token shorter than 32 or a udid shorter than 16 characters throws
     * StringIndexOutOfBoundsException, which the caller's catch turns into onFailure.
     */
    private static String decryptResponse(Response<ResponseBody> response) throws IOException, JSONException {
        String token = AppManger.getInstance().getM().getToken();
        String udid = AppManger.getInstance().getM().getUdid_();
        JSONObject json = new JSONObject(response.body().string());
        String data = json.getString("data");
        String decrypted = AesCipher.decrypt(token.substring(0, 32), udid.substring(0, 16), data);
        return decrypted;
    }

    /**
     * Adds pkg_name and version_code to the JSON, then encrypts the result. If the input is not a
     * JSON object, or adding a field fails, the original string is encrypted unchanged.
     */
    private static String signRequestJson(String json) {
        try {
            JSONObject requestJson = new JSONObject(json);
            requestJson.put("pkg_name", AppManger.getInstance().getM().getApplicationId());
            requestJson.put("version_code", AppliteManager.get().fetchApplite().getVersion_code());
            json = requestJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line is outside the try, so a null or too-short token or udid throws out of the
        // upload method to its caller instead of reaching onFailure.
        return AesCipher.encrypt(AppManger.getInstance().getM().getToken().substring(0, 32),
                AppManger.getInstance().getM().getUdid_().substring(0, 16), json);
    }

    /**
     * Builds the client from the application context on the first call; later calls return the
     * same object.
     */
    private static ApiService getApiService() {
        if (apiService == null) {
            apiService = new Pip(AppContextHolder.getAppContext()).getApiReq();
        }

        return apiService;
    }

}
