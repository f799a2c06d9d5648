/*
 * Seeds the Firebase database with 519 sample profiles when the activity is created: nine male
 * records at keys user/1 to user/9, ten female records at user/10 to user/19 and five hundred
 * female records at user/1000 to user/1499. Each loop fills a ProfileBean, passes it through
 * setRegistrationBean and writes only the returned copy with setValue. One timestamp is shared by
 * all three loops and drops by 1000 before each record, so every record gets a distinct lastOnline
 * value that falls in insertion order. randInt picks each record's negeri code, and that same
 * value also sets the birth year.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.firebase.client.Firebase;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Status;

import java.util.Random;

public class TestInsert extends AppCompatActivity {

    /**
     * Precondition: max >= min, so the bound given to nextInt is at least 1. If max < min, the
     * bound is zero or negative and nextInt throws IllegalArgumentException. Example: randInt(1,
     * 12) calls nextInt(12), which gives 0 to 11, then adds 1 for a result of 1 to 12.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The Android context is set before any Firebase reference is created in the loops below.
        Firebase.setAndroidContext(getApplicationContext());


        //MALE 1 - 9
        Long timestamp = Long.valueOf(1462929977999L);
        int i;
        // The timestamp is lowered before it is used, so the first record gets the start value
        // minus 1000 and the ninth gets the start value minus 9000.
        for( i = 1;i<10;i++){
            timestamp -= 1000;
            Firebase ref = new Firebase(Config.FB + "user/"+i);
            ProfileBean b = new ProfileBean();
            b.setName("Male "+i);
            b.setStatus(Status.ACTIVE);
            b.setJob("Test");
            b.setAboutMe("Test/nTest "+i);
            b.setSchool("DEGREE");
            b.setCandidateCriteria("C1 \nC"+i);
            b.setUserStatus("Bujang");
            b.setSex("M");
            b.setPremium(Premium.YES);
            b.setLastOnline(timestamp);


            int rand;
            // One random value sets both negeri and the birth year. For example, rand 5 gives
            // negeri 5 and born "01011995", so the years range from 1991 to 2002.
            rand  = TestInsert.randInt(1, 12);
            b.setNegeri(rand);
            b.setDaerah(1);
            b.setBorn("0101"+(rand+1990));

            ProfileBean user = setRegistrationBean(b);
            // setValue replaces whatever is already stored at user/<i>, so running the activity
            // again overwrites these keys instead of adding new ones.
            ref.setValue(user);
        }
        //FEMALE 10 - 19
        for( i = 10;i<20;i++){
            Firebase ref = new Firebase(Config.FB + "user/"+i);
            ProfileBean b = new ProfileBean();
            b.setName("Girl "+i);
            b.setStatus(Status.ACTIVE);
            b.setJob("Test");
            b.setAboutMe("Test/nTest "+i);
            b.setSchool("DEGREE");
            b.setCandidateCriteria("C1 \nC"+i);
            b.setUserStatus("Bujang");
            b.setSex("F");
            b.setPremium(Premium.YES);
            // The timestamp carries on falling from where the male loop stopped, which keeps
            // lastOnline unique across all three loops.
            timestamp -= 1000;
            b.setLastOnline(timestamp);

            int rand;
            rand  = TestInsert.randInt(1, 12);
            b.setNegeri(rand);
            b.setDaerah(1);
            b.setBorn("0101"+(rand+1990));

            ProfileBean user = setRegistrationBean(b);
            ref.setValue(user);
        }

        //FEMALE 1000 - 1499
        for( i = 1000;i<1500;i++){
            Firebase ref = new Firebase(Config.FB + "user/"+i);
            ProfileBean b = new ProfileBean();
            b.setName("Girl "+i);
            b.setStatus(Status.ACTIVE);
            b.setJob("Test");
            b.setAboutMe("Test/nTest "+i);
            // This block uses school "SPM", while the two earlier blocks use "DEGREE".
            b.setSchool("SPM");
            b.setCandidateCriteria("C1 \nC"+i);
            b.setUserStatus("Bujang");
            b.setSex("F");
            b.setPremium(Premium.YES);
            timestamp -= 1000;
            b.setLastOnline(timestamp);

            int rand;
            rand  = TestInsert.randInt(1, 12);
            b.setNegeri(rand);
            b.setDaerah(1);
            b.setBorn("0101"+(rand+1990));

            ProfileBean user = setRegistrationBean(b);
            ref.setValue(user);
        }

    }
    /**
     * Builds a new bean from b with the status forced to REGISTER, so the ACTIVE status set in
     * onCreate never reaches the stored record. created is copied from lastOnline. Fields not
     * copied here, such as the avatar, stay unset.
     */
    private ProfileBean setRegistrationBean(ProfileBean b){

        ProfileBean ob = new ProfileBean();
        ob.setStatus(Status.REGISTER);
        ob.setName(b.getName());
        ob.setJob(b.getJob());
        ob.setAboutMe(b.getAboutMe());
        ob.setSchool(b.getSchool());
        ob.setNegeri(b.getNegeri());
        ob.setDaerah(b.getDaerah());
        ob.setCandidateCriteria(b.getCandidateCriteria());
        ob.setUserStatus(b.getUserStatus());
        ob.setSex(b.getSex());
        ob.setPremium(b.getPremium());
        ob.setLastOnline(b.getLastOnline());
        ob.setCreated(b.getLastOnline());
        ob.setBorn(b.getBorn());

        return ob;
    }

}
