/*
 * Lists candidate profiles of the opposite sex and lets the user narrow them with a search dialog.
 * onCreate loads the local block list. retrieverUser then reads users once from Firebase by sex,
 * keeps only active ones that neither side has blocked, and computes each one's age. Each kept
 * profile is appended to both profileBeanListSn (the full set) and tempprofileBeanListSn (the rows
 * clicks read). The filter dialog rebuilds tempprofileBeanListSn from the full set by age range,
 * status and job text, then shows it. It also remembers the spinner positions in filterSearch and
 * stores the criteria through LocalSearchSvc.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.gson.Gson;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.AdapterSenaraiCalon;
import com.dorterio.procode.ndy.dorterio.bean.BlockBean;
import com.dorterio.procode.ndy.dorterio.bean.FilterSearch;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalBlockListSvc;
import com.dorterio.procode.ndy.dorterio.service.LocalSearchSvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ActivitySenaraiCalon extends AppCompatActivity {

    private static final int MAX_RESULT = 2000;

    RelativeLayout layout = null;
    /**
     * Criteria of the latest search, rebuilt each time Search is pressed and saved to the local
     * search store.
     */
    private ProfileSearch profileSearch = new ProfileSearch();
    /**
     * Spinner positions and job text from the last search, used to restore the dialog when it is
     * reopened. It lasts only as long as this activity.
     */
    private FilterSearch filterSearch = new FilterSearch();

    private Session sess;
    private ListView listViewSn = null;
    private AdapterSenaraiCalon adapterSn;
    private int viewType = AdapterSenaraiCalon.TYPE_LIST;
    private String u_id;
    /**
     * Full result of the last fetch. Filtering copies from this list and never removes from it.
     */
    private List<ProfileBean> profileBeanListSn = new ArrayList<>();
    /**
     * Rows that item clicks read. Replace it together with the adapter so that positions keep
     * lining up.
     */
    private List<ProfileBean> tempprofileBeanListSn = new ArrayList<>();
    private android.app.ProgressDialog dialog;
    /**
     * Maps push id to blocked user id, taken from the local block list. Only its values are
     * searched.
     */
    private HashMap myBlockList = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.senarai_calon);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layout = (RelativeLayout)findViewById(R.id.senarai_calon_layout);
        Firebase.setAndroidContext(this);
        sess = Utils.getSession(getIntent());
        u_id = sess.getProfileBean().getUserId();

        // get my blocked user
        LocalBlockListSvc blockSvc = new LocalBlockListSvc(this);
        blockSvc.open();
        List<BlockBean> listbb = blockSvc.getAll();
        blockSvc.close();
        for(BlockBean bb: listbb) {
            // Keyed by push id, so every stored block entry is kept even if one user id appears
            // more than once.
            myBlockList.put(bb.getPushId(), bb.getU_id());
        }

        listViewSn = (ListView) findViewById(R.id.listview);
        listViewSn.setDivider(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {0, Color.GRAY, 0}));
        listViewSn.setDividerHeight(1);

        retrieverUser(MAX_RESULT);

        listViewSn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // After a fresh fetch, this list holds the same profiles in the same order as
                // profileBeanListSn. After a search, it holds exactly the filtered rows the
                // adapter shows.
                ProfileBean profileBean = tempprofileBeanListSn.get(position);
                Gson gson = new Gson();

                // The chosen profile is sent as Gson JSON under CalonSess, alongside the session
                // string.
                String calonJson = gson.toJson(profileBean);
                Intent i = new Intent(ActivitySenaraiCalon.this, ActivityViewProfileCalon.class);
                i.putExtra("SESSION", sess.toString());
                i.putExtra("CalonSess", calonJson);
                startActivity(i);
            }
        });
    }

    private void retrieverUser(int limit) {

        dialog = new ProgressDialog(this);
        dialog = Utils.dialogStyle(dialog,"Memuat naik data.. Sila tunggu sebentar");
        dialog.show();

        // get ppl from different sex
        String sex = "M";
        // The query targets the other sex: M maps to F, and any other value maps to M.
        if ( sess.getProfileBean().getSex().equals("M")) {
            sex = "F";
        }
        // A single-value listener reads once and does not keep watching. A refresh issues a new
        // read.
        Firebase refProfile = new Firebase(Config.FB + "user");
        refProfile.orderByChild("sex").equalTo(sex).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                    ProfileBean calonBean = postSnapshot.getValue(ProfileBean.class);
                    // Each child's key is the user id. It is set here, before the block checks
                    // below read getUserId.
                    calonBean.setUserId(postSnapshot.getKey());

                    // keep active users and check block list if any
                    if (calonBean.getStatus().equals(Status.ACTIVE)) {

                        Boolean isUserExistInBlockList = false;

                        // The candidate is left out when either side's block list names the other.
                        if (calonBean.getBlocklist() != null) {     // check if logged user is in blocked user list
                            // True when the logged-in user's id is one of the values in the
                            // candidate's own block map.
                            if(calonBean.getBlocklist().containsValue(u_id)) {
                                isUserExistInBlockList = true;
                            }
                        }
                        if (!isUserExistInBlockList) {              // check if user is in logged user's blocked user list
                            if (myBlockList != null) {
                                if (myBlockList.containsValue(calonBean.getUserId())) {
                                    isUserExistInBlockList = true;
                                }
                            }
                        }

                        if(!isUserExistInBlockList) {
                            // Age is derived from the birth field once per fetch. The filter
                            // dialog's age range compares against this value.
                            calonBean.setAge(Utils.getAge(calonBean.getBorn()));

                            // create temporary reference list for filter search
                            profileBeanListSn.add(calonBean);
                            // The same object goes into both lists. The adapter holds the full
                            // list and clicks read the temp one; both match in order until a
                            // filter runs.
                            tempprofileBeanListSn.add(calonBean);
                        }
                    }
                }

                // The adapter is built once after the loop. An empty result therefore shows an
                // empty list with no message.
                adapterSn = new AdapterSenaraiCalon(getApplicationContext(), profileBeanListSn,
                        sess.getSessionNegeri(), viewType);
                listViewSn.setAdapter(adapterSn);
                dialog.dismiss();

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A cancelled read only closes the progress dialog, leaving the lists as they
                // were.
                dialog.dismiss();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_senarai,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                break;
            case R.id.action_refresh:

                // Both lists are replaced first because retrieverUser only appends. The old rows
                // go too, as clicks index the new list.
                profileBeanListSn = new ArrayList<>();
                tempprofileBeanListSn = new ArrayList<>();
                listViewSn.setAdapter(null);
                retrieverUser(MAX_RESULT);

                break;
            case R.id.action_settings:
                DialogFilterSearch();
                break;
            default:
                break;

        }

        return true;
    }

    private void DialogFilterSearch() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Carian");
        dialog.setContentView(R.layout.dialog_search);
        // The spinner adapters must be set before the setSelection calls below, since a spinner
        // with no adapter has nothing to select.
        intializeAge(dialog);
        initalizeStatus(dialog);
        initalizeNegeri(dialog);

        dialog.show();

        Button btnSearch = (Button)dialog.findViewById(R.id.btn_search);
        final Spinner status = (Spinner)dialog.findViewById(R.id.spinner_status);
        final Spinner spinnerAge1 = (Spinner)dialog.findViewById(R.id.spinner_age1);
        final Spinner spinnerAge2 = (Spinner)dialog.findViewById(R.id.spinner_age2);
        final EditText inputJob = (EditText)dialog.findViewById(R.id.input_job);

        // The upper age defaults to the last entry, so a dialog the user hasn't touched starts
        // from the whole list's range.
        spinnerAge2.setSelection(spinnerAge2.getAdapter().getCount() - 1);          // last index

        // Both age spinners share one adapter, so equal positions mean equal ages. If age1 is
        // raised above age2, age2 jumps to the same position: for example, age1 30 with age2 25
        // moves age2 to 30.
        spinnerAge1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int age1 = Integer.parseInt(spinnerAge1.getSelectedItem().toString());
                int age2 = Integer.parseInt(spinnerAge2.getSelectedItem().toString());
                if (age1 > age2)
                    spinnerAge2.setSelection(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });
        // Mirror rule: lowering age2 below age1 pulls age1 down to age2's position.
        spinnerAge2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int age1 = Integer.parseInt(spinnerAge1.getSelectedItem().toString());
                int age2 = Integer.parseInt(spinnerAge2.getSelectedItem().toString());
                if (age1 > age2)
                    spinnerAge1.setSelection(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // Restores the previous search's positions and job text on each reopen. The age positions
        // are applied only when they have been set.
        if (null != filterSearch) {
            status.setSelection(filterSearch.getStatus());

            if (null != filterSearch.getAge1())     spinnerAge1.setSelection(filterSearch.getAge1());
            if (null != filterSearch.getAge2())     spinnerAge2.setSelection(filterSearch.getAge2());
            inputJob.setText(filterSearch.getJob());

        }

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                profileSearch = new ProfileSearch();
                profileSearch.setUserStatus(status.getSelectedItem().toString());
                profileSearch.setAge1(Integer.parseInt(spinnerAge1.getSelectedItem().toString()));
                profileSearch.setAge2(Integer.parseInt(spinnerAge2.getSelectedItem().toString()));
                profileSearch.setJob(inputJob.getText().toString());

                // Starts again from the full list each time, so filters from earlier searches
                // don't stack.
                tempprofileBeanListSn = new ArrayList<>();
                for (ProfileBean pb: profileBeanListSn) {
                    tempprofileBeanListSn.add(pb);
                }

                // Iterator.remove drops entries during the walk without a
                // ConcurrentModificationException.
                Iterator<ProfileBean> iterator = tempprofileBeanListSn.iterator();
                ProfileBean p;

                while (iterator.hasNext()) {
                    p = iterator.next();
                    // The age range is inclusive at both ends. With 25 to 30, ages 25 and 30 stay
                    // while 24 and 31 are removed.
                    if (p.getAge()< profileSearch.getAge1() || p.getAge()> profileSearch.getAge2() ) {
                        iterator.remove();
                    }
                }

                // Semua is the first status entry and turns off status filtering. Any other value
                // is compared case-insensitively.
                if (!profileSearch.getUserStatus().equalsIgnoreCase("Semua")) {

                    iterator = tempprofileBeanListSn.iterator();
                    while (iterator.hasNext()) {
                        p = iterator.next();
                        if (!p.getUserStatus().equalsIgnoreCase(profileSearch.getUserStatus()))
                            iterator.remove();
                    }
                }

                // Job matches as a case-insensitive substring, so a search for guru keeps a job of
                // Guru Besar. Empty text skips this step.
                if (!profileSearch.getJob().isEmpty()) {
                    iterator = tempprofileBeanListSn.iterator();
                    while (iterator.hasNext()) {
                        p = iterator.next();
                        if (!p.getJob().toLowerCase().contains(profileSearch.getJob().toLowerCase()))
                            iterator.remove();
                    }
                }

                // New adapter over the filtered list. From here on, clicks and the displayed rows
                // both use tempprofileBeanListSn.
                adapterSn = new AdapterSenaraiCalon(getApplicationContext(),tempprofileBeanListSn, sess.getSessionNegeri(), viewType);
                listViewSn.setAdapter(adapterSn);
                dialog.dismiss();

                // Positions rather than values are kept, so the next dialog can restore the
                // spinners directly.
                filterSearch.setStatus(status.getSelectedItemPosition());
                filterSearch.setAge1(spinnerAge1.getSelectedItemPosition());
                filterSearch.setAge2(spinnerAge2.getSelectedItemPosition());
                filterSearch.setJob(inputJob.getText().toString());

                if (tempprofileBeanListSn.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Tiada rekod", Toast.LENGTH_LONG).show();
                }
                // keep filter record
                LocalSearchSvc searchSvc = new LocalSearchSvc(getApplicationContext());
                searchSvc.open();

                // Keeps a single stored search: the existing record is updated if present,
                // otherwise one is created.
                if (null != searchSvc.getProfileSearch()) {
                    searchSvc.update(profileSearch);
                } else {
                    searchSvc.create(profileSearch);
                }

                searchSvc.close();
            }
        });

        // set userStatus previous filer
        LocalSearchSvc searchSvc = new LocalSearchSvc(getApplicationContext());
        searchSvc.open();
        String searchStatus = null;
        if (null != searchSvc.getProfileSearch()) {
            searchStatus = searchSvc.getProfileSearch().getUserStatus();
        }
        searchSvc.close();

        if ( null != searchStatus) {

            String sex = "M";
            if ( sess.getProfileBean().getSex().equals("M")) {
                sex = "F";
            }
            List<String> statuslist = Listing.getStatusDiri(sex);

            int sn = 0;
            for (String s: statuslist)
            {
                if (s.equals(searchStatus)) {
                    // The +1 skips the Semua entry at index 0 of the status spinner; a match at
                    // list index 2 selects spinner position 3. A stored Semua matches nothing
                    // here, so the earlier selection stays. The return ends the method at the
                    // first match.
                    status.setSelection(sn + 1);
                    return;
                }
                sn++;
            }
        }
    }

    /**
     * Status choices are Semua followed by the opposite sex's entries from Listing.getStatusDiri,
     * the same list DialogFilterSearch indexes with an offset of one.
     */
    private void initalizeStatus(Dialog dialog) {

        List<String> list = new ArrayList<>();
        list.add("Semua");

        String sex = "M";
        if ( sess.getProfileBean().getSex().equals("M")) {
            sex = "F";
        }

        // get opposite sex
        list.addAll(Listing.getStatusDiri(sex));

        ArrayAdapter<String> adapterSn = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_status);
        adapterSn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSn);
    }

    private void initalizeNegeri(Dialog dialog) {

        List<String> list = new ArrayList<>();
        list.add("Semua");

        if (!sess.getSessionNegeri().isEmpty()) {
            for(NegeriBean n: sess.getSessionNegeri()) {
                list.add(n.getName());
            }
            ArrayAdapter<String> adapterSn = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
        }
    }

    /**
     * One adapter serves both age spinners, so equal positions mean equal ages, which the min/max
     * listeners rely on.
     */
    private void intializeAge(Dialog dialog) {
        ArrayAdapter<Integer> adapterSn = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_spinner_item, Listing.getAgeList());
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_age1);
        adapterSn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSn);

        spinner = (Spinner) dialog.findViewById(R.id.spinner_age2);
        adapterSn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterSn);

    }

}
