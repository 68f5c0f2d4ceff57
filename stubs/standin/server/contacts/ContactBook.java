// Stand-in for the app's own API server (not available): one account's contact book.
package standin.server.contacts;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One account's groups (by groupCode) and contacts (by address), with the book's version: 0 until
 * the first change, then one more for each change, so an app holding an older version downloads
 * the book again.
 */
public class ContactBook {

    /**
     * The group a contact falls back to when its group is deleted.
     */
    public static final String UNGROUPED = "0";

    /**
     * A group; groupId is the number the older screens use, groupCode the key the sync uses.
     */
    public static class Group {
        public int groupId;
        public String groupCode;
        public String groupName;
        public int isCanDelete;
        public int isdeleted;
        public String describes;
        public String filename;
    }

    /**
     * A contact: its address, the name the owner gave it, its group and the owner's private remark
     * (describes and the remark photo's key in filename).
     */
    public static class Contact {
        public String email;
        public String rname;
        public String groupCode = UNGROUPED;
        public String describes;
        public String filename;
    }

    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
    /**
     * Remarks on addresses that need not be contacts (/secret/updateContacts).
     */
    final Map<String, Contact> remarks = new LinkedHashMap<String, Contact>();
    int version;
    private int nextGroupId = 3;

    public synchronized int version() {
        return version;
    }

    public synchronized Group group(String groupCode) {
        return groups.get(groupCode);
    }

    public synchronized Group groupById(int groupId) {
        for (Group group : groups.values()) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    public synchronized Contact contact(String email) {
        return email == null ? null : contacts.get(email.toLowerCase(Locale.ROOT));
    }

    public synchronized Contact remark(String email) {
        return email == null ? null : remarks.get(email.toLowerCase(Locale.ROOT));
    }

    /**
     * Adds or renames a group; the default codes "0", "1" and "2" keep their number as groupId.
     */
    public synchronized Group putGroup(String groupCode, String groupName) {
        Group group = groups.get(groupCode);
        if (group == null) {
            group = new Group();
            group.groupCode = groupCode;
            group.groupId = groupCode.matches("[012]") ? Integer.parseInt(groupCode) : nextGroupId++;
            group.isCanDelete = UNGROUPED.equals(groupCode) ? -1 : 0;
            groups.put(groupCode, group);
        }
        group.groupName = groupName;
        version++;
        return group;
    }

    /**
     * Removes a group; its contacts go to the ungrouped group.
     */
    public synchronized void removeGroup(String groupCode) {
        if (groups.remove(groupCode) == null) {
            return;
        }
        for (Contact contact : contacts.values()) {
            if (groupCode.equals(contact.groupCode)) {
                contact.groupCode = UNGROUPED;
            }
        }
        version++;
    }

    public synchronized Contact putContact(String email, String rname, String groupCode) {
        String key = email.toLowerCase(Locale.ROOT);
        Contact contact = contacts.get(key);
        if (contact == null) {
            contact = new Contact();
            contact.email = key;
            contacts.put(key, contact);
        }
        if (rname != null) {
            contact.rname = rname;
        }
        if (groupCode != null) {
            contact.groupCode = groupCode;
        }
        version++;
        return contact;
    }

    public synchronized boolean removeContact(String email) {
        boolean removed = contacts.remove(email.toLowerCase(Locale.ROOT)) != null;
        if (removed) {
            version++;
        }
        return removed;
    }

    /**
     * The owner's remark on an address: a name, a description and a photo key (null keeps the
     * photo, "" clears it).
     */
    public synchronized Contact putRemark(String email, String rname, String describes, String filename) {
        String key = email.toLowerCase(Locale.ROOT);
        Contact remark = remarks.get(key);
        if (remark == null) {
            remark = new Contact();
            remark.email = key;
            remarks.put(key, remark);
        }
        remark.rname = rname;
        remark.describes = describes;
        if (filename != null) {
            remark.filename = filename;
        }
        version++;
        return remark;
    }
}
