/*
 * Carries one user profile between the app and a Firebase database. Two static builders flatten a
 * bean into a key-to-value map for writing: register for a new record and requestUpdate for later
 * edits. Both ask the server to stamp times with ServerValue.TIMESTAMP instead of using the device
 * clock. getProfileBean goes the other way, reading a DataSnapshot child by child into a new bean.
 * The three do not cover the same keys, so a field written by requestUpdate, such as height, is
 * not read back by getProfileBean.
 */
package com.dorterio.procode.ndy.dorterio.bean;

import com.firebase.client.DataSnapshot;
import com.firebase.client.ServerValue;
import com.dorterio.procode.ndy.dorterio.constant.Premium;
import com.dorterio.procode.ndy.dorterio.constant.Status;

import java.util.HashMap;
import java.util.Map;

public class ProfileBean {

    private String avatar;
    private Integer id;
    private String userId;
    private String no;
    private String name;
    private String born;
    private String aboutMe;
    private String candidateCriteria;
    /**
     * Typed as an enum here, but getProfileBean reads it from a stored string with Status.valueOf,
     * so the stored text must match a constant name exactly.
     */
    private Status status;
    private String verified;
    private String userStatus;
    private String sex;
    private String job;
    private String school;
    private Premium premium;
    /**
     * Whole-number ids that Firebase hands back as Long, which getProfileBean narrows to int.
     */
    private int negeri;
    private int daerah;
    private int age;
    private String expiryDate;
    /**
     * These are Long so they can be null; once written through ServerValue.TIMESTAMP, the server
     * fills in milliseconds since the Unix epoch.
     */
    private Long created;
    private Long lastUpdate;
    private Long lastOnline;
    private String jobSector;
    private String height;
    private String weight;
    private String smoke;
    private String vape;
    private HashMap<String, String> blocklist;

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public String getVape() {
        return vape;
    }

    public void setVape(String vape) {
        this.vape = vape;
    }

    public String getJobSector() {
        return jobSector;
    }

    public void setJobSector(String jobSector) {
        this.jobSector = jobSector;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public HashMap<String, String> getBlocklist() { return blocklist;}

    public void setBlocklist(HashMap<String, String> blocklist) { this.blocklist = blocklist; }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Builds the map for a first write of a profile. It copies the basic fields and the two
     * location ids, and stamps both created and lastUpdate with the server time placeholder, so
     * the two start out equal. The premium key is put twice, and the later put of Premium.NO
     * replaces the bean's value, so every new record starts as Premium.NO whatever the caller set.
     * Fields such as no, height, weight, smoke and vape are left out.
     */
    public static Map<String, Object> register(ProfileBean profileBean) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("name", profileBean.getName());
        map.put("born", profileBean.getBorn());
        map.put("aboutMe", profileBean.getAboutMe());
        map.put("candidateCriteria", profileBean.getCandidateCriteria());
        map.put("status", profileBean.getStatus());
        map.put("userStatus", profileBean.getUserStatus());
        map.put("sex", profileBean.getSex());
        map.put("job", profileBean.getJob());
        map.put("school", profileBean.getSchool());
        map.put("premium", profileBean.getPremium());
        map.put("negeri", profileBean.getNegeri());
        map.put("daerah", profileBean.getDaerah());
        map.put("premium", Premium.NO);
        // ServerValue.TIMESTAMP is a placeholder map that the server replaces with its own clock
        // when the write lands, so the real value is only known locally after reading it back.
        map.put("created", ServerValue.TIMESTAMP);
        map.put("lastUpdate", ServerValue.TIMESTAMP);

        return map;
    }

    /**
     * Builds the map for editing an existing profile. Unlike register, it leaves out status,
     * premium and created, so those keys are absent from the map, and it adds no, vape, smoke,
     * jobSector, height and weight. Only lastUpdate gets a new server timestamp. A null field goes
     * into the map as a null value rather than being skipped.
     */
    public static Map<String, Object> requestUpdate(ProfileBean profileBean) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("name", profileBean.getName());
        map.put("born", profileBean.getBorn());
        map.put("aboutMe", profileBean.getAboutMe());
        map.put("candidateCriteria", profileBean.getCandidateCriteria());
        map.put("userStatus", profileBean.getUserStatus());
        map.put("sex", profileBean.getSex());
        map.put("job", profileBean.getJob());
        map.put("school", profileBean.getSchool());
        map.put("negeri", profileBean.getNegeri());
        map.put("daerah", profileBean.getDaerah());
        map.put("lastUpdate", ServerValue.TIMESTAMP);
        map.put("no", profileBean.getNo());
        map.put("vape", profileBean.getVape());
        map.put("smoke", profileBean.getSmoke());
        map.put("jobSector", profileBean.getJobSector());
        map.put("height", profileBean.getHeight());
        map.put("weight", profileBean.getWeight());

        return map;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBorn() {
        return born;
    }

    public void setBorn(String born) {
        this.born = born;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getCandidateCriteria() {
        return candidateCriteria;
    }

    public void setCandidateCriteria(String candidateCriteria) {
        this.candidateCriteria = candidateCriteria;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public Premium getPremium() {
        return premium;
    }

    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    public int getNegeri() {
        return negeri;
    }

    public void setNegeri(int negeri) {
        this.negeri = negeri;
    }

    public int getDaerah() {
        return daerah;
    }

    public void setDaerah(int daerah) {
        this.daerah = daerah;
    }

    public Long getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(Long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    /**
     * Lists every field except no and verified; String fields are wrapped in single quotes, so a
     * null name prints as name='null'.
     */
    @Override
    public String toString() {
        return "ProfileBean{" +
                "avatar='" + avatar + '\'' +
                ", id=" + id +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", born='" + born + '\'' +
                ", aboutMe='" + aboutMe + '\'' +
                ", candidateCriteria='" + candidateCriteria + '\'' +
                ", status=" + status +
                ", userStatus='" + userStatus + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", sex='" + sex + '\'' +
                ", job='" + job + '\'' +
                ", school='" + school + '\'' +
                ", premium=" + premium +
                ", negeri=" + negeri +
                ", daerah=" + daerah +
                ", age=" + age +
                ", created=" + created +
                ", lastUpdate=" + lastUpdate +
                ", lastOnline=" + lastOnline +
                ", jobSector='" + jobSector + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", smoke='" + smoke + '\'' +
                ", vape='" + vape + '\'' +
                ", blocklist=" + blocklist +
                '}';
    }

    /**
     * Builds a bean from a snapshot of one profile record. Each child is fetched by key and cast
     * to the type Firebase uses for it: String for text and Long for numbers. Only created, name,
     * sex, born, aboutMe, negeri, daerah, lastOnline, candidateCriteria, premium, job, school,
     * userStatus, status and lastUpdate are read; every other field keeps its default of null or
     * 0.
     */
    public static ProfileBean getProfileBean (DataSnapshot dataSnapshot) {
        ProfileBean p = new ProfileBean();
        p.setCreated((Long) dataSnapshot.child("created").getValue());
        p.setName((String) dataSnapshot.child("name").getValue());
        p.setSex((String) dataSnapshot.child("sex").getValue());
        p.setBorn((String) dataSnapshot.child("born").getValue());
        p.setAboutMe((String) dataSnapshot.child("aboutMe").getValue());
        // negeri and daerah must be present, because a missing child gives null and
        // longTmp.toString() then throws NullPointerException. The Long is narrowed through its
        // decimal text: 14L gives "14" and then 14, while a value beyond the int range makes
        // parseInt throw NumberFormatException.
        Long longTmp = (Long) dataSnapshot.child("negeri").getValue();
        p.setNegeri(Integer.parseInt(longTmp.toString()));
        longTmp = (Long) dataSnapshot.child("daerah").getValue();
        p.setDaerah(Integer.parseInt(longTmp.toString()));
        // These setters take Long, so an absent lastOnline, created or lastUpdate simply stays
        // null.
        p.setLastOnline((Long) dataSnapshot.child("lastOnline").getValue());
        p.setCandidateCriteria((String) dataSnapshot.child("candidateCriteria").getValue());
        // valueOf needs the stored text to equal a constant name exactly, including case; any
        // other text throws IllegalArgumentException, and a missing child throws
        // NullPointerException.
        p.setPremium(Premium.valueOf((String) dataSnapshot.child("premium").getValue()));
        p.setJob((String) dataSnapshot.child("job").getValue());
        p.setSchool((String) dataSnapshot.child("school").getValue());
        p.setUserStatus((String) dataSnapshot.child("userStatus").getValue());
        p.setStatus(Status.valueOf((String) dataSnapshot.child("status").getValue()));
        p.setLastUpdate((Long) dataSnapshot.child("lastUpdate").getValue());

        HashMap<String, String> list = (HashMap<String, String>) dataSnapshot.child("blocklist").getValue();
        if (list != null && !list.isEmpty()) {

        }

        return p;
    }
}
