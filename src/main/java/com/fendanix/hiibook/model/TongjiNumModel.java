/*
 * Holds an email and int settings; emailShowMode defaults to 2, the rest to 0.
 */
package com.fendanix.hiibook.model;

public class TongjiNumModel {
    public String email="";
    public int emailShowMode=2;
    public int topSet = 0;
    public int noTrouble = 0;
    public int emailTag = 0;
    public int meetTag = 0;
    public int windowTag = 0;
}
