/*
 * Groups one or more email addresses under a name, each address mapped to a Boolean, with a
 * checked flag. equals and hashCode look only at name, so two instances with the same name are
 * equal whatever their emails, and a HashSet keeps just one of them.
 */
package com.fendanix.hiibook.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MailName implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private HashMap<String, Boolean> emails;
    private boolean checked = false;

    /**
     * The no-argument constructor leaves emails null, so addEmail and getArrayOfEmails throw until
     * setEmail supplies a map.
     */
    public MailName() {}

    public MailName(String name, String email) {
        this.name = name;
        this.emails = new HashMap<String, Boolean>();
        emails.put(email, true);
    }

    public ArrayList<String> getArrayOfEmails() {
        ArrayList<String> array = new ArrayList<String>();
        // Keys come out in HashMap order, which is not insertion order.
        for (String string : emails.keySet()) {
            array.add(string);
        }
        return array;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null name the hash is 31 * 1 + 0 = 31.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MailName other = (MailName) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, Boolean> getEmail() {
        return emails;
    }

    public void setEmail(HashMap<String, Boolean> emails) {
        this.emails = emails;
    }

    public void addEmail(String email, boolean isElastic) {
        emails.put(email, isElastic);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }



}
