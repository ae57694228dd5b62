/*
 * Holds three strings for a country (its name, a name code and a code) with plain getters and
 * setters and no checks; Serializable, so it can travel whole as an Intent extra.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

public class CountryCode implements Serializable {

    private String name;
    private String nameCode;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public void setNameCode(String nameCode) {
        this.nameCode = nameCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
