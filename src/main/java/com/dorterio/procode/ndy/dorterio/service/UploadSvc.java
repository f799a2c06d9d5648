/*
 * Holds a File and a name for a background AsyncTask whose result type is an OkHttp Response, with
 * the PNG media type kept as a static constant.
 */
package com.dorterio.procode.ndy.dorterio.service;

import android.os.AsyncTask;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Response;

public class UploadSvc extends AsyncTask<String, String, Response>{
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private File file;
    private String fileName;
    public  UploadSvc(File file,String fileName){
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    protected Response doInBackground(String... params) {
    // The background step returns null without using the file or the name.
    return null;
    }




}
