/*
 * Streams raw byte chunks into a file at a given path, then closes it and hands the path to
 * makePCMFileToWAVFile. That method returns an Observable that maps on the io scheduler. If the
 * stream cannot be opened, mFos stays null, writes are skipped and close emits an empty string.
 */
package com.zalretor.android.lib.jarvis.xfyun;

import android.os.Environment;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteToFile {

    private FileOutputStream mFos;
    private String filePath;

    /**
     * Deletes any existing file at the path and creates missing parent directories before opening,
     * so each instance starts from an empty file.
     */
    public ByteToFile(String filePath){
        File file = new File(filePath);
        this.filePath = filePath;
        if(file.exists()){
            file.delete();
        }
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        try {
            mFos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call appends to the file. An IOException is printed and the data is dropped.
     */
    public void write(byte[] data){
        if(mFos == null){
            return;
        }
        try {
            mFos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an Observable that emits an empty string when the stream was never opened or closing
     * fails.
     */
    public Observable<String> close(){
        if(mFos != null){
            try {
                mFos.close();
                return makePCMFileToWAVFile(filePath, new File(Environment.getExternalStorageDirectory(),"test_audio.aac").getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Observable.just("");
    }


    public static Observable<String> makePCMFileToWAVFile(String inFilename, String outFilename) {
        return Observable.just(inFilename).subscribeOn(Schedulers.io()).map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                return "";
            }
        });
    }

}
