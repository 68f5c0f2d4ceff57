/*
 * Holds a contact's name, thumbnail, email and portrait path as strings.
 */
package com.fendanix.hiibook.model;

public class ContactSimpleModle {
    public String rname;
    public String thumbnail;
    public String email;
    public String portraitPath;
}
