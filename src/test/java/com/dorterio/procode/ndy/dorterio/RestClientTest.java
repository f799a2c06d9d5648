/*
 * Tests UserSvc, Listing.getLocation and Utils.update_notification_counter through a running
 * Servers instance, with no activity involved. A random tag per test instance is put into user ids
 * and jobs, so records from other runs do not match the searches. Replies come back as Res objects
 * whose content is JSON, which read turns into a ProfileBean.
 */
package com.dorterio.procode.ndy.dorterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorterio.procode.ndy.dorterio.bean.NegeriBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileBean;
import com.dorterio.procode.ndy.dorterio.bean.ProfileSearch;
import com.dorterio.procode.ndy.dorterio.bean.Res;
import com.dorterio.procode.ndy.dorterio.constant.Listing;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.UserSvc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Random;

/** UserSvc, Listing.getLocation and Utils.update_notification_counter against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Random tag in the range 0 to 999999999, prefixed with "r", unique enough to keep each run's
     * records apart.
     */
    private final String tag = "r" + new Random().nextInt(1000000000);

    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    private static ProfileBean bean(String userId, int id, String job) {
        ProfileBean p = new ProfileBean();
        p.setUserId(userId);
        p.setId(id);
        p.setName("Nama " + userId);
        p.setBorn("01011990");
        p.setUserStatus("Bujang");
        p.setJob(job);
        return p;
    }

    private static ProfileBean read(Res res) throws Exception {
        // Parses a reply's JSON content into a ProfileBean; a content of "null" gives null.
        return Utils.getProfileBeanByJson(res.getContent());
    }

    @Test
    public void userSvcCallsReachTheRestBackEnd() throws Exception {
        UserSvc svc = new UserSvc();
        // Random id from 1000000 to 1999999; the second bean uses id + 1.
        int id = new Random().nextInt(1000000) + 1000000;
        Res reg = svc.register(bean(tag + "a", id, "Guru " + tag));
        assertTrue(reg.isSuccessful());
        // A newly registered profile comes back with premium NO.
        assertEquals("NO", read(reg).getPremium().toString());
        assertTrue(svc.register(bean(tag + "b", id + 1, "Jurutera " + tag)).isSuccessful());

        ProfileBean a = read(svc.findByUserId(tag + "a"));
        assertEquals("Nama " + tag + "a", a.getName());
        assertEquals(tag + "b", read(svc.findById(id + 1)).getUserId());

        a.setName("Nama Baru");
        assertTrue(svc.update(a).isSuccessful());
        assertEquals("Nama Baru", read(svc.findByUserId(tag + "a")).getName());

        ProfileSearch search = new ProfileSearch();
        search.setAge1(18);
        search.setAge2(60);
        search.setUserStatus("Semua");
        search.setJob(tag);
        Res found = svc.findByCriteria(search);
        assertTrue(found.isSuccessful());
        // A job of just the tag matches both "Guru <tag>" and "Jurutera <tag>", within ages 18 to
        // 60 and any status.
        assertTrue(found.getContent().contains(tag + "a") && found.getContent().contains(tag + "b"));
        search.setJob("Guru " + tag);
        // The fuller job text "Guru <tag>" leaves out the second profile.
        assertFalse(svc.findByCriteria(search).getContent().contains(tag + "b"));

        // an unknown user is no profile; a bean without userId is refused
        assertEquals("null", svc.findByUserId(tag + "zz").getContent());
        assertNull(read(svc.findByUserId(tag + "zz")));
        // Registering a bean without a userId, or updating a user that was never registered, is
        // not successful.
        assertFalse(svc.register(new ProfileBean()).isSuccessful());
        assertFalse(svc.update(bean(tag + "zz", 1, "x")).isSuccessful());
    }

    @Test
    public void locationsAndNotificationCounter() {
        List<NegeriBean> states = Listing.getLocation();
        // The list holds 14 states, with Johor first and Johor Bahru as its first district.
        assertEquals(14, states.size());
        assertEquals("Johor", states.get(0).getName());
        assertEquals("Johor Bahru", states.get(0).getListDaerah().get(0).getName());

        Res res = Utils.update_notification_counter(RuntimeEnvironment.getApplication(), 42);
        assertTrue(res.isSuccessful());
        // The reply content carries the counter as the quoted string "42".
        assertTrue(res.getContent().contains("\"42\""));
    }
}
