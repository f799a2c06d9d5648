/*
 * A plain holder for a state's id, name and districts, with pass-through getters and setters.
 */
package com.dorterio.procode.ndy.dorterio.bean;

import java.util.List;

/**
 * A state with its districts, as stored under the database's place node.
 */
public class NegeriBean {
    private int id;
    private String name;
    /**
     * The setter keeps the caller's list rather than a copy, and the field is null until set.
     */
    private List<DaerahBean> listDaerah;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DaerahBean> getListDaerah() {
        return listDaerah;
    }

    public void setListDaerah(List<DaerahBean> listDaerah) {
        this.listDaerah = listDaerah;
    }
}
