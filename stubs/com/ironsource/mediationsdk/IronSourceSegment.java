/* Stand-in for the IronSource SDK's IronSourceSegment (the real SDK is not served here): keeps the user
 * properties set on it; the getters let a test read them back. Unset properties read as null. */
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {

    private Integer age;
    private String gender;
    private Integer level;
    private Boolean isPaying;
    private Double iapTotal;
    private Long userCreationDate;
    /** In the order they were set. */
    private final Map<String, String> customs = new LinkedHashMap<>();

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIsPaying(boolean isPaying) {
        this.isPaying = isPaying;
    }

    public void setIAPTotal(double iapTotal) {
        this.iapTotal = iapTotal;
    }

    public void setUserCreationDate(long userCreationDate) {
        this.userCreationDate = userCreationDate;
    }

    public void setCustom(String key, String value) {
        customs.put(key, value);
    }

    public Integer getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public Integer getLevel() {
        return level;
    }

    public Boolean getIsPaying() {
        return isPaying;
    }

    public Double getIAPTotal() {
        return iapTotal;
    }

    public Long getUserCreationDate() {
        return userCreationDate;
    }

    public Map<String, String> getCustoms() {
        return customs;
    }
}
