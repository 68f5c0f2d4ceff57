/*
 * Carries income data: a cumulative amount, a portrait path, a name and an email.
 */
package com.fendanix.hiibook.model.request;

import android.text.TextUtils;

public class IncomeResponse {

    private double cumulativeAmount;
    private String portraitPath;
    private String rname;
    private String email;

    public double getCumulativeAmount() {
        return cumulativeAmount;
    }

    public void setCumulativeAmount(double cumulativeAmount) {
        this.cumulativeAmount = cumulativeAmount;
    }

    public String getPortraitPath() {
        return portraitPath;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Picks a display name: rname when it is non-empty; otherwise the text before the first "@" in
     * a non-empty email, so "abc@def" gives "abc" and an email without "@" is returned whole;
     * otherwise an empty string.
     */
    public String getVitialName(){
        if (!TextUtils.isEmpty(rname)){
            return rname;
        } else if (!TextUtils.isEmpty(email)){
            return email.split("@")[0];
        } else {
            return "";
        }
    }
}
