/*
 * Holds a version string, an email and a list of advert items.
 */
package com.fendanix.hiibook.model;

import java.util.List;

public class MainAdvertData {

    public String vernum;
    public String email;
    public List<MainAdvertItem> list;
}
