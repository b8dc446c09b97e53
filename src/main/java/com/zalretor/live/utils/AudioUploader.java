/*
 * Builds a multipart upload of one audio file and hands it to RoomApi.uploadAudio, returning the
 * Observable. The file goes under the caller's fileKey, and the type and a ticket from
 * TicketManager go as text parts. Nothing here subscribes, so sending is left to the caller.
 */
package com.zalretor.live.utils;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.live.network.FileRequestBody;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.audio.UploadAudioResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AudioUploader {

    public static io.reactivex.Observable<RealRsp<UploadAudioResponse>> upload(File file, String token, String fileKey, String type) {
        FileRequestBody fileRequestBody = new FileRequestBody(file);
        MultipartBody.Part part = MultipartBody.Part.createFormData(fileKey, file.getName(), fileRequestBody);
        // The ticket is fetched synchronously while the request is built, not when the Observable
        // is subscribed.
        String ticket = TicketManager.get().fetchToken().getToken();
        // Plain text values are wrapped as RequestBody so they travel as separate multipart fields
        // beside the file part.
        RequestBody ticketBody = RequestBody.create(MediaType.parse("multipart/form-data"), ticket);
        RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        List<MultipartBody.Part> files = new ArrayList<>();
        files.add(part);
        return Speedy.get().appendObservalApi(RoomApi.class)
                .uploadAudio(token, ticketBody, files, typeBody);
    }
}
