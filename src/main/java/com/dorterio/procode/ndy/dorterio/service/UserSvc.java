/*
 * Sends user and profile requests to a REST server as JSON POSTs to Properties.REST_PATH + "user/"
 * + a path segment. Each request runs on an AsyncTask, and the caller waits for it with get(), so
 * every public method blocks until the request ends. ExecuteRestPath converts a ProfileBean to
 * JSON with Gson and returns a Res holding the response body text and a success flag.
 * ExecuteRestFilterSearch sends a ProfileSearch and returns the raw OkHttp Response, which
 * findByCriteria reads into a Res. When a wait is interrupted or fails, the methods return a Res
 * marked unsuccessful, except register, which returns null.
 */
package com.dorterio.procode.ndy.dorterio.service;

import com.dorterio.procode.ndy.dorterio.constant.Properties;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;
import com.dorterio.procode.ndy.dorterio.bean.Res;
import com.dorterio.procode.ndy.dorterio.constant.BaseAction;
import com.dorterio.procode.ndy.dorterio.constant.Constant;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * to maintain profile
 */

public class UserSvc  extends BaseAction{
    private Context ctx;
    public UserSvc(Context ctx) {

    }

    public UserSvc() {

    }


    /**
     * Sends a bean with only its numeric id set to user/client/profile.
     */
    public Res findById(int uid){
        ProfileBean profileBean = new ProfileBean();
        profileBean.setId(uid);
        Res res = new Res();
        try {
            // get() waits for the background task. If it throws, the result is never assigned, so
            // the catch branches fill in the empty Res created above.
            res = new ExecuteRestPath("client/profile").execute(profileBean).get();
        } catch (InterruptedException e) {
            res.setIsSuccessful(false);
            res.setMessage(e.getMessage());
        } catch (ExecutionException e) {
            res.setIsSuccessful(false);
            res.setMessage(e.getMessage());
        }
        return res;
    }

    /**
     * Sends a bean with only userId set to user/findByUserId.
     */
    public Res findByUserId(String userId) {
        ProfileBean profileBean = new ProfileBean();
        profileBean.setUserId(userId);
        Res res = new Res();
        try {
            res = new ExecuteRestPath("findByUserId").execute(profileBean).get();
        } catch (InterruptedException e) {
            res.setIsSuccessful(false);
            res.setMessage(e.getMessage());
        } catch (ExecutionException e) {
            res.setIsSuccessful(false);
            res.setMessage(e.getMessage());
        }
        return res;
    }

    /**
     * Sends the whole bean to user/request_update.
     */
    public Res update(ProfileBean user){
        Res res  = new Res();
        try {
            res = new ExecuteRestPath("request_update").execute(user).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            res.setIsSuccessful(false);
            res.setMessage(e.getMessage());
        } catch (ExecutionException e) {
            e.printStackTrace();
            res.setIsSuccessful(false);
            res.setMessage(e.getMessage());
        }
       return res;
    }


    /**
     * On success, returns the task's Res directly. If either exception is thrown, execution falls
     * through to the final return, so callers get null.
     */
    public Res register(ProfileBean user){
        Res res  = new Res();
        try {
            return new ExecuteRestPath("register").execute(user).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
            res.setIsSuccessful(false);
            res.setMessage(e.getMessage());
        }
        return null;
    }
    /**
     * Reads the raw Response from the search task into a Res on the calling thread, and reports
     * any interruption, task failure or body-read error through the same failure fields.
     */
    public Res findByCriteria(ProfileSearch filterSearch){
        final Res res = new Res();
        try {
            Response response =  new ExecuteRestFilterSearch("clientsearch").execute(filterSearch).get();
            // the search task yields null when the request failed
            if (response == null) {
                res.setIsSuccessful(false);
                return res;
            }
            // Reading the body with string() can throw IOException, which the last catch branch
            // handles.
            res.setContent(response.body().string());
            // OkHttp counts only 2xx status codes as successful, so an error reply still sets its
            // body as content but marks the Res unsuccessful.
            res.setIsSuccessful(response.isSuccessful());
        } catch (InterruptedException e) {
            res.setIsSuccessful(false);
            res.setMessage(e.toString());
            e.printStackTrace();
        } catch (ExecutionException e) {
            res.setIsSuccessful(false);
            res.setMessage(e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            res.setIsSuccessful(false);
            res.setMessage(e.toString());
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Background task that sends one ProfileBean to the path segment given to its constructor and
     * always returns a Res rather than throwing.
     */
    public static class ExecuteRestPath extends AsyncTask<ProfileBean, String, Res> {
        private String ctrlPath;
        public ExecuteRestPath(String ctrlPath) {
            this.ctrlPath = ctrlPath;
        }
        @Override
        protected Res doInBackground(ProfileBean... param) {
            Res res = new Res();
            Gson gson = new Gson();
            // Only the first argument is serialized, so execute() must be passed at least one
            // bean.
            String json = gson.toJson(param[0]);
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);


            // A new client is built for every call, with its connect, write and read timeouts set
            // in seconds from Constant.
            OkHttpClient client =  new OkHttpClient().newBuilder()
                    .connectTimeout(Constant.TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(Constant.WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(Constant.READ_TIME_OUT, TimeUnit.SECONDS)
                    .build();
            // For example, a ctrlPath of "register" produces REST_PATH + "user/register".
            final String rest = Properties.REST_PATH + "user/" + ctrlPath;
            Request request = new Request.Builder()
                    .url(rest)
                    .post(body)
                    .build();
            Log.d("firebaselog", "POST " + rest);
            try {
                Response response =  client.newCall(request).execute();//fire online
                // A connection or body-read failure skips these lines and goes to the catch
                // branch, which leaves the content unset and the flag false.
                res.setContent(response.body().string());
                res.setIsSuccessful(response.isSuccessful());
            } catch (IOException e) {
                e.printStackTrace();
                res.setIsSuccessful(false);
                res.setMessage(e.toString());
            }

            return res;
        }
    }


    /**
     * Background task built like ExecuteRestPath, except that it hands back the unread Response
     * for the caller to consume.
     */
    public static class ExecuteRestFilterSearch extends AsyncTask<ProfileSearch, String, Response> {
        private String ctrlPath;
        public ExecuteRestFilterSearch(String ctrlPath) {
            this.ctrlPath = ctrlPath;
        }
        @Override
        protected Response doInBackground(ProfileSearch... param) {

            Gson gson = new Gson();
            String json = gson.toJson(param[0]);
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);

            OkHttpClient client =  new OkHttpClient().newBuilder()
                    .connectTimeout(Constant.TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(Constant.WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(Constant.READ_TIME_OUT, TimeUnit.SECONDS)
                    .build();
            final String rest = Properties.REST_PATH + "user/" + ctrlPath;
            Request request = new Request.Builder()
                    .url(rest)
                    .post(body)
                    .build();
            Log.d("firebaselog", "POST " + rest);
            Response response = null;
            try {
                // The body is not read here, so findByCriteria reads it once the task has
                // finished.
                response =  client.newCall(request).execute();//fire online

            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }
    }


}
