/*
 * Plain mutable holder for an id, a name and a negeriId that links it to another record; its
 * fields are package-private and exposed through getters and setters.
 */
package com.dorterio.procode.ndy.dorterio.bean;

public class DaerahBean {
    int id;
    int negeriId;
    String name;

    public int getId() {


        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNegeriId() {
        return negeriId;
    }

    public void setNegeriId(int negeriId) {
        this.negeriId = negeriId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
