/*
 * Static helpers shared across screens: reading the locally stored user, parsing ddMMyyyy birth
 * dates, JSON mapping with Jackson, blocking REST GETs through an AsyncTask, and writes to a
 * user's Firebase node. Each local-store helper opens its own LocalUserSvc and closes it before
 * returning. Firebase writes target Properties.FIREBASE_URL + "user/" + u_id and update only the
 * keys they put in the map. Also holds small view and dialog helpers, a relative "last seen"
 * formatter, and a keyword check for messenger contact details.
 */
package com.dorterio.procode.ndy.dorterio.constant;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.client.Firebase;
import com.firebase.client.ServerValue;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.dorterio.procode.ndy.dorterio.bean.DaerahBean;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.PlaceBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Res;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.bean.User;
import com.dorterio.procode.ndy.dorterio.service.LocalUserSvc;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class  Utils {

    /**
     * Opens the local store, reads the user and closes it again, so every call costs an open/close
     * pair; the result may be null if the store holds no user.
     */
    public static User getUser(Context context) {
        LocalUserSvc dataSource = new LocalUserSvc(context);
        dataSource.open();
        User user = dataSource.getUser();
        dataSource.close();
        return user;
    }

    /**
     * Whole years between the ddMMyyyy birth date and today, so a date one day short of 30 years
     * back gives 29. Any parse error is swallowed and 0 is returned, so 0 can also mean bad input.
     */
    public static Integer getAge(String borndate){
        Integer age = 0;
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("ddMMyyyy");
            LocalDate d = formatter.parseLocalDate(borndate);
            Years years = Years.yearsBetween(d, LocalDate.now());
            age = years.getYears();
        } catch (Exception e) {
        }
        return age;
    }

    /**
     * Same pattern as getAge but without the catch, so a malformed string throws to the caller.
     */
    public static LocalDate getLocalDate(String borndate){
        DateTimeFormatter formatter = DateTimeFormat.forPattern("ddMMyyyy");
        LocalDate d = formatter.parseLocalDate(borndate);
        return d;
    }

    /**
     * Parses the JSON in the "SESSION" intent extra, ignoring unknown properties. On an
     * IOException an empty Session is kept, and the raw string is stored on the result either way
     * so it can be forwarded to the next screen.
     */
    public static Session getSession(Intent intent) {
        String sessionString = intent.getStringExtra("SESSION");

        ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Session sess = new Session();
        try {
            sess = mapper.readValue(sessionString, new TypeReference<Session>() {});
        } catch (IOException e) {
            e.printStackTrace();
        }
        sess.setSessionString(sessionString);
        return sess;
    }

    /**
     * Prefixes the message with the class's simple name and a space, e.g. Utils.class with "start"
     * gives "Utils start".
     */
    public static String log( Class clazz, String message){
        return clazz.getSimpleName()+" "+message;
    }

    /**
     * Returns a new mapper on each call that reads fields of any visibility and ignores unknown
     * JSON properties; getSession sets up its own mapper the same way.
     */
    public static ObjectMapper getObjectMapper(){
        ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }


    /**
     * Looks up display names for a state id and a district id. Both names start as "", so a
     * missing match gives empty strings, not null. Only the first state with a matching id is
     * used, and its district is looked up only inside that state's list. For state id 14 the
     * district stays empty whatever id is passed.
     */
    public static PlaceBean getNamaNegeriDanDaerah(List<NegeriBean> negeris, int negeri, int daerah){
        PlaceBean place = new PlaceBean();
        place.setDaerah("");
        place.setNegeri("");

        for ( NegeriBean n : negeris){
            if ( negeri == n.getId()){
                place.setNegeri(n.getName());
                if ( negeri != 14) {
                    for (DaerahBean d : n.getListDaerah()) {
                        if ( daerah == d.getId()){
                            place.setDaerah(d.getName());
                            break;
                        }
                    }
                } else {
                    place.setDaerah("");
                }
                break;
            }
        }
        return place;
    }

    /**
     * Formats "day monthName year"; the month number is turned into a name by
     * Listing.getMonthFromNo.
     */
    public static String profileViewDate(int day, int month, int year){
        return day + " "+ Listing.getMonthFromNo(month)+" "+year;
    }


    /**
     * True whenever an active network exists; it does not check that the network is connected or
     * that any server can be reached.
     */
    public static boolean isInternetAvailable(Context ctx){
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * Runs the GET on the AsyncTask and blocks the calling thread in get() until it finishes. If
     * the wait is interrupted or the task fails, it returns a Res with isSuccessful false and no
     * content.
     */
    public static Res update_notification_counter( Context ctx, Integer user_id){
        Res res = new Res();
        try {
            res = new GetRestPath().execute("chat_data/update_notification_counter/"+user_id).get();
        } catch (InterruptedException e) {
            res.setIsSuccessful(false);
            e.printStackTrace();
        } catch (ExecutionException e) {
            res.setIsSuccessful(false);
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns null, not an empty bean, when the JSON cannot be parsed.
     */
    public static ProfileBean getProfileBeanByJson(String calonJson) {
        ObjectMapper mapper = Utils.getObjectMapper();
        ProfileBean bean =null;
        try {
            bean = mapper.readValue(calonJson, new TypeReference<ProfileBean>() {});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Performs one GET per execute; params[0] is a path relative to Properties.REST_PATH. A new
     * OkHttpClient with the Constant timeouts is built for each request.
     */
    public static class GetRestPath extends AsyncTask<String, String, Res> {

        @Override
        protected Res doInBackground(String... params) {

            Res res = new Res();
            OkHttpClient client = new OkHttpClient();
            client = client.newBuilder()
                    .connectTimeout(Constant.TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(Constant.WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(Constant.READ_TIME_OUT, TimeUnit.SECONDS)
                    .build();

            // Plain concatenation with no separator, so "chat_data/update_notification_counter/5"
            // is appended exactly as given to the base address.
            String getPath = Properties.REST_PATH + params[0];

            Request request = new Request.Builder()
                    .url(getPath)
                    .get()
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                Log.d("firebaselog", " GET response "+ response);
                // isSuccessful follows the HTTP status, but the body is read for error statuses
                // too. On an IOException only the flag is set and content stays unset.
                res.setIsSuccessful(response.isSuccessful());
                res.setMessage(response.message());
                res.setContent(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();
                res.setIsSuccessful(false);
            }
            return res;
        }
    }

    /**
     * Changes the given dialog in place and returns the same instance: indeterminate, a blue
     * FadingCircle spinner, and no dismissal by touching outside.
     */
    public static ProgressDialog dialogStyle(ProgressDialog dialog , String text){
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        FadingCircle anim = new FadingCircle();
        anim.setColor(Color.BLUE);
        dialog.setIndeterminateDrawable(anim);
        return dialog;
    }

    /**
     * Writes Firebase's server timestamp placeholder to lastOnline, so the server, not the device
     * clock, sets the time. Nothing is written when no local user exists.
     */
    public static void updateLastOnline(Context ctx){
        String u_id = null;
        LocalUserSvc localUserSvc = new LocalUserSvc(ctx);
        localUserSvc.open();
        if ( localUserSvc.getUser()!= null){
            u_id = localUserSvc.getUser().getU_id();
        }
        localUserSvc.close();
        if ( u_id != null){
            Firebase fUser = new Firebase(Properties.FIREBASE_URL + "user/"+u_id);
            Map<String,Object> map = new HashMap<>();
            map.put("lastOnline", ServerValue.TIMESTAMP);
            fUser.updateChildren(map);
        }
    }

    /**
     * Deactivates the account: the local user is deleted and the profile's status becomes INACTIVE.
     */
    public static void deactivateUser(Context ctx, String u_id){
        // The local store is cleared before the remote status write.
        LocalUserSvc localUserSvc = new LocalUserSvc(ctx);
        localUserSvc.open();
        localUserSvc.deleteAllUser();
        localUserSvc.close();

        Firebase fUser = new Firebase(Properties.FIREBASE_URL + "user/" + u_id);
        Map<String, Object> map = new HashMap<String, Object>();
        // The status is stored as the enum name, "INACTIVE".
        map.put("status", Status.INACTIVE.toString());
        fUser.updateChildren(map);
    }


    /**
     * lastOnline is a millisecond epoch string. Dropping its last three digits and multiplying by
     * 1000 truncates it to the whole second, e.g. "5123" becomes 5000 ms. Strings under three
     * characters make substring throw.
     */
    public static String getLastSeenFromDate(String lastOnline){

        // drop the millisecond digits to get seconds
        String forwardSlice = lastOnline.substring(0, lastOnline.length() - 3) ;
        long timestamp = Long.parseLong(forwardSlice);
        Date dateTime = new Date(timestamp*1000);

        // The absolute value makes a timestamp in the future read as the same distance in the
        // past.
        long milliseconds = Math.abs( System.currentTimeMillis() - toMillis(dateTime) );


        String lastSeen = "";
        // Buckets: under 60 s gives "N sec ago", under an hour gives minutes (150 s gives "2 min
        // ago"), under a day gives hours, the second day gives "1 days ago", and up to 30 days
        // gives "N days ago".
        int seconds = (int) (milliseconds / 1000);
        if ( seconds < 60 ){
            lastSeen = String.valueOf(seconds) +" sec ago";
        } else if ( seconds >= 60 && seconds < 3600) {
            lastSeen = String.valueOf((seconds / 60))+" min ago";
        } else if ( seconds >= 3600 && seconds < 86400) {
            lastSeen = String.valueOf(seconds / 3600)+" hour ago";
        } else if ( seconds >= 86400 && seconds < 86400*2){
            lastSeen = "1 days ago";
        } else if ( seconds >= 172800 && seconds < 86400*30) {
            lastSeen = String.valueOf(seconds / 86400)+" days ago";
        }

        // Overrides the buckets above: once more than 20 whole days have passed, the result is
        // M/D/YYYY, so 25 days shows a date and not "25 days ago". Gaps of 30 days or more get
        // their text only from this branch.
        if ( seconds / 86400 > 20){
            LocalDate local = new LocalDate(dateTime);
            lastSeen = local.getMonthOfYear() +"/"+local.getDayOfMonth() +"/"+ local.getYear();
        }

        return lastSeen;
    }


    private static long toMillis(Date time) {

        return time.getTime();
    }

    /**
     * Does nothing when the view's layout params are not MarginLayoutParams, including when they
     * are null.
     */
    public static void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Finds the MediaStore image row whose DATA column equals path and returns that image's micro
     * thumbnail. Returns null when no row matches, and the cursor is closed on both branches.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + " = ?", new String[] {path }, null);
        Bitmap bitmap = null;
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            ca.close();
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null );
        } else if (ca != null)
           ca.close();
        return bitmap;
    }


    /**
     * Case-insensitive substring check for messenger or contact markers, e.g. "Add me on WeChat"
     * gives true; a null str throws.
     */
    public  static boolean isContainFilter(String str) {
        String s = str.toLowerCase();
        if (s.contains("whatsapp") || s.contains("wechat") ||  s.contains("facebook") || s.contains("id:") )
            return true;

        return false;
    }

}
