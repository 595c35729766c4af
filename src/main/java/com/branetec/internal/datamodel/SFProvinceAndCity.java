/*
 * Plain mutable holder for a province, a city and that city's cash-on-delivery code, all null
 * until set. It has no equals or hashCode, so two entries compare by identity only.
 */
package com.branetec.internal.datamodel;

/**
 * One city of the China province/city list, with its province and its cash-on-delivery code.
 */
public class SFProvinceAndCity {

    private String province;
    private String city;
    private String cod;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }
}
