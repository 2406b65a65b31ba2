/*
 * Plain holder of one selectable language: the id that AppUtils.getLanguage maps to a language
 * code, plus the names shown for it.
 */
package com.cydavo.home.entities;

/**
 * One row of the language dialog: id 0 is automatic, then 1 English and 2 Chinese.
 */
public class LanguageEntity {

    private int id;
    private String name;
    private String shortName;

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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
