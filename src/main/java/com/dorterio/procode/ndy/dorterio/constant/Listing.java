/*
 * Supplies option lists: one list of NegeriBean records fetched from a REST resource and parsed
 * with Jackson, and fixed lists of months, sexes, job sectors, statuses, ages, numbered labels,
 * education levels and yes/no. Each fixed list is built fresh on every call, so a caller may
 * change the returned list without affecting other callers.
 */
package com.dorterio.procode.ndy.dorterio.constant;

import android.util.Log;

import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.Res;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class Listing {

    /**
     * Fetches the negeri/all resource and parses it into NegeriBean objects. If the response is
     * not successful, or any of the caught exceptions occurs, it returns a new empty list instead
     * of throwing.
     */
    public static List<NegeriBean> getLocation(){
        String resource = "negeri/all";

        try {
            // get() makes the calling thread wait until the request finishes, so this method
            // blocks for the whole round trip.
            Res res = new Utils.GetRestPath().execute(resource).get();
            if (res.isSuccessful()) {
                Log.d(Constant.LOG, "NEGERILIST : " + res.getContent());
                // Field visibility ANY lets Jackson fill the beans' fields directly, including
                // non-public ones, without setters, and unknown JSON properties are skipped
                // instead of failing the parse.
                ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                List<NegeriBean> negeriList = mapper.readValue(res.getContent(), new TypeReference<List<NegeriBean>>(){});
                return negeriList;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();

    }

    public static ArrayList<String> getMonthList() {
        ArrayList<String> monthList = new ArrayList<>();
        monthList.add("Jan");
        monthList.add("Feb");
        monthList.add("Mar");
        monthList.add("Apr");
        monthList.add("May");
        monthList.add("Jun");
        monthList.add("Jul");
        monthList.add("Aug");
        monthList.add("Sep");
        monthList.add("Oct");
        monthList.add("Nov");
        monthList.add("Dec");
        return monthList;
    }

    /**
     * The month number is 1-based: 1 gives Jan and 12 gives Dec, while 0 or 13 makes get throw
     * IndexOutOfBoundsException.
     */
    public static String getMonthFromNo(int no) {
        ArrayList<String> monthList = getMonthList();
        return monthList.get(no-1);
    }

    public static ArrayList<String> getGender() {
        ArrayList<String> sexList = new ArrayList<>();
        sexList.add("Lelaki");
        sexList.add("Perempuan");
        return sexList;
    }

    public static ArrayList<String> getJobSector() {
        ArrayList<String> sectorList = new ArrayList<>();
        sectorList.add("Tiada");
        sectorList.add("Pelajar");
        sectorList.add("Sektor Awam");
        sectorList.add("Sektor Swasta");
        return sectorList;
    }

    /**
     * The list always starts with Bujang. The male code or text adds Duda and Suami, the female
     * code or text adds Janda, and any other value returns just Bujang. For example, "F" gives
     * [Bujang, Janda], and a null gender throws NullPointerException at equals.
     */
    public static ArrayList<String> getStatusDiri(String gender) {
        ArrayList<String> status = new ArrayList<>();
        status.add("Bujang");

        if (gender.equals("M") || gender.equals("Lelaki")) {
            status.add("Duda");
            status.add("Suami");
        } else if (gender.equals("F") || gender.equals("Perempuan")) {
            status.add("Janda");
        }

        return status;
    }

    /**
     * Returns 100 entries, 0 through 99.
     */
    public static List<Integer> getAgeList() {
        List<Integer> ageList = new ArrayList<>();
        for (int age=0; age<100; age++) {
            ageList.add(age);
        }
        return ageList;
    }

    /**
     * Both ends are inclusive, and each label is the number, a space and postText: getNumber(150,
     * 152, "cm") gives ["150 cm", "151 cm", "152 cm"], and a startNo greater than stopNo gives an
     * empty list.
     */
    public static List<String> getNumber(int startNo, int stopNo, String postText) {
        List<String> number = new ArrayList<>();
        for (int i=startNo; i<=stopNo; i++) {
            number.add("" + i + " " + postText);
        }
        return number;
    }

    public static ArrayList<String> getPendidikan() {
        ArrayList<String> status = new ArrayList<>();
        status.add("UPSR");
        status.add("PMR");
        status.add("SPM");
        status.add("STPM");
        status.add("DIPLOMA");
        status.add("DEGREE");
        status.add("MASTER");
        status.add("PHD");
        status.add("OTHER");

        return status;
    }

    public static ArrayList<String> getYesNo() {
        ArrayList<String> status = new ArrayList<>();
        status.add("Ya");
        status.add("Tidak");
        return status;
    }

    /**
     * Has the same length and order as getPendidikan, so an index picked in one list names the
     * same level in the other; for example, index 2 is SPM in both.
     */
    public static ArrayList<String> getPendidikanText() {
        ArrayList<String> status = new ArrayList<>();
        status.add("Ujian Penilaian Sekolah Rendah (UPSR)");
        status.add("Penilaian Menengah Rendah (PMR)");
        status.add("Sijil Pelajaran Malaysia (SPM)");
        status.add("Sijil Tinggi Pelajaran Malaysia (STPM)");
        status.add("Diploma");
        status.add("Ijazah Sarjana Muda (Degree)");
        status.add("Ijazah Sarjana (Master)");
        status.add("Doktor Falsafah (Phd)");
        status.add("Lain-Lain ");
        return status;
    }

}
