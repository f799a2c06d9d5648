/*
 * Shows a text board from Firebase chosen by the BOARD extra. The value "checkpremium" reads the
 * viewer's premium record and shows the package with start and end dates; any other value reads
 * that child of the board node and renders it as HTML. A progress dialog covers the single read
 * and is dismissed in both callbacks.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.PremiumPakej;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Board extends AppCompatActivity {
    private Context ctx;
    private String status;
    private TextView txtBoard;
    private ProgressDialog pd;
    private Session sess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_board);

        ctx = this;

        pd = new ProgressDialog(ctx);
        pd = Utils.dialogStyle(pd,"Memuat naik data.. Sila tunggu sebentar");
        pd.show();

        txtBoard = (TextView) findViewById(R.id.txt_board);
        // Firebase needs the Android context before the reference below is created.
        Firebase.setAndroidContext(this);

        sess = Utils.getSession(this.getIntent());

        status = sess.getProfileBean().getStatus().toString();


        final String board = this.getIntent().getStringExtra("BOARD");

        String userPath = "";

        // The board name is a child key under FB_BOARD, so "premium" reads home/board/premium,
        // while checkpremium reads premium/<viewer id> instead.
        if(!board.equals("checkpremium"))
            userPath = Config.FB_BOARD+board;
        else
            userPath = Config.PREMIUM+"/"+sess.getProfileBean().getUserId();

        Firebase refUser = new Firebase(userPath);

        refUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if(snapshot.getValue()!=null){

                    if(board.equals("checkpremium")){

                        PremiumPakej pp = snapshot.getValue(PremiumPakej.class);

                        // Stored dates use the yyyy-MM-dd'T'HH:mm:ss pattern and are shown as
                        // dd-MM-yyyy, so only the day part reaches the screen.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");


                        Date d1 = null;
                        Date d2 = null;

                        try {
                            d1 = sdf.parse(pp.getDateStart());
                            d2 = sdf.parse(pp.getDateEnd());


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                        String date1 = output.format(d1);
                        String date2 = output.format(d2);



                        txtBoard.setText(pp.getPakej()+"\n"+"Tarikh Mula   : "+date1+"\n"+"Tarikh Tamat : "+date2);

                    }else{
                        // Board content is stored as HTML and shown through Html.fromHtml.
                        txtBoard.setText(Html.fromHtml(snapshot.getValue().toString()));
                    }

                }else{
                    // A missing node shows a fixed page-not-found text instead of leaving the view
                    // empty.
                    txtBoard.setText(Html.fromHtml("Page not found"));

                }

                pd.dismiss();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

                pd.dismiss();
            }
        });




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
