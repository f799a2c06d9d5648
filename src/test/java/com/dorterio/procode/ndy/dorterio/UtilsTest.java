/*
 * Checks Utils and Listing helpers with no servers: age from a ddMMyyyy string, relative last-seen
 * text from epoch-millisecond strings, place-name lookup, the Session JSON round trip through an
 * intent, and the picker lists. Dates come from LocalDate.now or the system clock, so the expected
 * values hold on any day the tests run.
 */
package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dorterio.procode.ndy.dorterio.bean.DaerahBean;
import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.PlaceBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.google.gson.Gson;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Rules of Utils and Listing that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void ageFromBirthDate() {
        LocalDate today = LocalDate.now();
        // Exactly 30 years ago gives 30; one day later gives 29, because that birthday has not yet
        // come.
        assertEquals(30, (int) Utils.getAge(today.minusYears(30).toString("ddMMyyyy")));
        assertEquals(29, (int) Utils.getAge(today.minusYears(30).plusDays(1).toString("ddMMyyyy")));
        // An impossible date (31 February) and an empty string both give 0 rather than an
        // exception.
        assertEquals(0, (int) Utils.getAge("31021990"));
        assertEquals(0, (int) Utils.getAge(""));
    }

    /** Epoch milliseconds of the given seconds ago, taken early in a second so the call ends within it. */
    private static String ago(long seconds) throws InterruptedException {
        while (System.currentTimeMillis() % 1000 > 200) Thread.sleep(5);
        // The loop above first waits until the clock is within the first 200 ms of a second; the
        // seconds are then truncated and 999 is added, e.g. now 1700000000123 and 5 seconds gives
        // 1699999995999.
        return String.valueOf((System.currentTimeMillis() / 1000 - seconds) * 1000 + 999);
    }

    @Test
    public void lastSeenText() throws Exception {
        long day = 86400;
        // Each pair is seconds ago and the expected text; 119 s still gives "1 min", so minutes
        // are truncated, and a time 90 s ahead also gives "1 min ago".
        String[][] cases = {
                {"5", "5 sec ago"}, {"60", "1 min ago"}, {"119", "1 min ago"}, {"3600", "1 hour ago"},
                {"7200", "2 hour ago"}, {"" + day, "1 days ago"}, {"" + 2 * day, "2 days ago"},
                {"" + 20 * day, "20 days ago"}, {"-90", "1 min ago"}};
        for (String[] c : cases) {
            // The seconds value is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], Utils.getLastSeenFromDate(ago(Long.parseLong(c[0]))));
        }
        LocalDate old = new LocalDate(2016, 5, 11);
        // One hour past midnight on 11 May 2016 is far enough back to be shown as a date in
        // M/d/yyyy form, without leading zeros.
        assertEquals("5/11/2016", Utils.getLastSeenFromDate(String.valueOf(old.toDateTimeAtStartOfDay().getMillis() + 3600000)));
    }

    private static NegeriBean negeri(int id, String name, DaerahBean... daerah) {
        NegeriBean n = new NegeriBean();
        n.setId(id);
        n.setName(name);
        n.setListDaerah(Arrays.asList(daerah));
        return n;
    }

    private static DaerahBean daerah(int id, String name) {
        DaerahBean d = new DaerahBean();
        d.setId(id);
        d.setName(name);
        return d;
    }

    @Test
    public void placeNamesAndSession() {
        List<NegeriBean> place = Arrays.asList(
                negeri(1, "Johor", daerah(1, "Johor Bahru"), daerah(2, "Batu Pahat")),
                negeri(14, "Wilayah Persekutuan", daerah(1, "Putrajaya")));
        // Each case is negeri id, daerah id and the expected "negeri/daerah"; a daerah id not
        // found gives an empty daerah, and an unknown negeri gives both empty.
        String[][] cases = {{"1", "2", "Johor/Batu Pahat"}, {"1", "9", "Johor/"}, {"14", "1", "Wilayah Persekutuan/"}, {"99", "1", "/"}};
        for (String[] c : cases) {
            PlaceBean p = Utils.getNamaNegeriDanDaerah(place, Integer.parseInt(c[0]), Integer.parseInt(c[1]));
            assertEquals(c[2], p.getNegeri() + "/" + p.getDaerah());
        }

        ProfileBean profile = new ProfileBean();
        profile.setName("Aminah");
        profile.setStatus(Status.ACTIVE);
        profile.setNegeri(14);
        Session s = new Session();
        s.setProfileBean(profile);
        s.setSessionNegeri(place);
        String json = new Gson().toJson(s);
        // getSession reads the Gson JSON from the "SESSION" extra.
        Session read = Utils.getSession(new Intent().putExtra("SESSION", json));
        assertEquals("Aminah ACTIVE 14", read.getProfileBean().getName() + " " + read.getProfileBean().getStatus() + " " + read.getProfileBean().getNegeri());
        assertEquals("Batu Pahat", read.getSessionNegeri().get(0).getListDaerah().get(1).getName());
        // toString returns the JSON text that was read.
        assertEquals(json, read.toString());
        // Text that is not JSON does not throw; it gives a Session with no profile whose toString
        // is still the raw text.
        Session bad = Utils.getSession(new Intent().putExtra("SESSION", "{not json"));
        assertNull(bad.getProfileBean());
        assertEquals("{not json", bad.toString());
    }

    @Test
    public void listingPickerValues() {
        // Day, month, year become "d MMM yyyy", with no leading zero on the day.
        assertEquals("5 Jan 1990", Utils.profileViewDate(5, 1, 1990));
        assertEquals("31 Dec 2000", Utils.profileViewDate(31, 12, 2000));
        assertEquals(Arrays.asList("Bujang", "Duda", "Suami"), Listing.getStatusDiri("Lelaki"));
        assertEquals(Arrays.asList("Bujang", "Janda"), Listing.getStatusDiri("F"));
        assertEquals(Arrays.asList("150 cm", "151 cm", "152 cm"), Listing.getNumber(150, 152, "cm"));
        // A start above the end gives an empty list.
        assertEquals(0, Listing.getNumber(5, 4, "kg").size());
        // The two education lists run in parallel, so an index into one finds the label in the
        // other.
        assertEquals(Listing.getPendidikan().size(), Listing.getPendidikanText().size());
        assertEquals("Ijazah Sarjana Muda (Degree)", Listing.getPendidikanText().get(Listing.getPendidikan().indexOf("DEGREE")));
        List<Integer> ages = Listing.getAgeList();
        // 100 entries, each equal to its index, so the values run from 0 to 99.
        assertEquals(100, ages.size());
        assertEquals(99, (int) ages.get(99));
    }
}
