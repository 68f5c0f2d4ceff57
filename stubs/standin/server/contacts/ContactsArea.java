// Stand-in for the app's own API server (not available): the contacts paths.
package standin.server.contacts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.ApiException;
import standin.server.ApiRequest;
import standin.server.ApiServer;
import standin.server.Area;
import standin.server.Route;
import standin.server.accounts.Account;
import standin.server.accounts.AccountState;

/**
 * The caller's contact book (all paths need a login):
 * /secret/findContactViewList (vernum) → {vernum, isupdate, grouplist, contactlist}, the whole
 * book when vernum is not the book's version, vernum "" while the book was never written;
 * /secret/uploadContactList (groupList, contactList: JSON arrays of changed groups and contacts,
 * isdeleted 1 removing one); /secret/deleteGroup (groupIdList "[3,7]"); /secret/batchContactUpateGroup
 * (emailList JSON array, groupId); /secret/delContacts (emailList); /secret/findContacts (toemail)
 * → the person's details as the caller sees them; /secret/updateContacts (toemail, rname,
 * describes, filename) → the caller's private remark on an address.
 */
public class ContactsArea implements Area {

    private final AccountState accounts;
    private final Map<String, ContactBook> books = new HashMap<String, ContactBook>();

    public ContactsArea(AccountState accounts) {
        this.accounts = accounts;
    }

    /**
     * The book of an account (made empty on first use).
     */
    public synchronized ContactBook book(String email) {
        String key = email.toLowerCase(Locale.ROOT);
        ContactBook book = books.get(key);
        if (book == null) {
            book = new ContactBook();
            books.put(key, book);
        }
        return book;
    }

    @Override
    public void register(ApiServer server) {
        server.secureRoute("/secret/findContactViewList", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return viewList(request.account().getEmail(), request.param("vernum"));
            }
        });
        server.secureRoute("/secret/uploadContactList", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                upload(book(request.account().getEmail()), request);
                return null;
            }
        });
        server.secureRoute("/secret/deleteGroup", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                ContactBook book = book(request.account().getEmail());
                for (JsonElement id : array(request.requireParam("groupIdList"))) {
                    ContactBook.Group group = book.groupById(id.getAsInt());
                    if (group == null) {
                        throw new ApiException(1, "no such group: " + id);
                    }
                    if (group.isCanDelete == -1) {
                        throw new ApiException(1, "group cannot be deleted: " + group.groupName);
                    }
                    book.removeGroup(group.groupCode);
                }
                return null;
            }
        });
        server.secureRoute("/secret/batchContactUpateGroup", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                ContactBook book = book(request.account().getEmail());
                ContactBook.Group group = book.groupById(Integer.parseInt(request.requireParam("groupId")));
                if (group == null && !ContactBook.UNGROUPED.equals(request.param("groupId"))) {
                    throw new ApiException(1, "no such group: " + request.param("groupId"));
                }
                String groupCode = group == null ? ContactBook.UNGROUPED : group.groupCode;
                for (JsonElement email : array(request.requireParam("emailList"))) {
                    book.putContact(email.getAsString(), null, groupCode);
                }
                return null;
            }
        });
        server.secureRoute("/secret/delContacts", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                ContactBook book = book(request.account().getEmail());
                for (JsonElement email : array(request.requireParam("emailList"))) {
                    book.removeContact(email.getAsString());
                }
                return null;
            }
        });
        server.secureRoute("/secret/findContacts", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                return detail(book(request.account().getEmail()), request.requireParam("toemail"));
            }
        });
        server.secureRoute("/secret/updateContacts", new Route() {
            @Override
            public Object handle(ApiRequest request) throws ApiException {
                book(request.account().getEmail()).putRemark(request.requireParam("toemail"),
                        request.param("rname"), request.param("describes"), request.param("filename"));
                return null;
            }
        });
    }

    private Map<String, Object> viewList(String email, String vernum) {
        ContactBook book = book(email);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        synchronized (book) {
            String version = book.version == 0 ? "" : String.valueOf(book.version);
            boolean changed = book.version != 0 && !version.equals(vernum);
            body.put("vernum", version);
            body.put("isupdate", changed ? 1 : 0);
            List<ContactBook.Group> groups = new ArrayList<ContactBook.Group>();
            List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
            if (changed) {
                groups.addAll(book.groups.values());
                for (ContactBook.Contact contact : book.contacts.values()) {
                    contacts.add(contactInfo(email, book, contact));
                }
            }
            body.put("grouplist", groups);
            body.put("contactlist", contacts);
        }
        return body;
    }

    private Map<String, Object> contactInfo(String owner, ContactBook book, ContactBook.Contact contact) {
        Account person = accounts.find(contact.email);
        ContactBook.Contact remark = book.remarks.get(contact.email);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("userEmail", owner);
        info.put("toemail", contact.email);
        info.put("userName", person == null ? null : person.getUserName());
        info.put("rname", remark != null && remark.rname != null ? remark.rname : contact.rname);
        info.put("groupCode", contact.groupCode);
        info.put("isdeleted", 0);
        info.put("portraitPath", person == null ? null : person.getPortraitPath());
        info.put("signature", person == null ? null : person.getSignature());
        info.put("describes", remark == null ? contact.describes : remark.describes);
        info.put("filename", remark == null ? contact.filename : remark.filename);
        info.put("imgKey", remark == null ? contact.filename : remark.filename);
        return info;
    }

    private void upload(ContactBook book, ApiRequest request) throws ApiException {
        for (JsonElement element : array(request.param("groupList"))) {
            JsonObject group = element.getAsJsonObject();
            String groupCode = string(group, "groupCode");
            if (groupCode == null) {
                throw new ApiException(1, "groupCode is required");
            }
            if (integer(group, "isdeleted") == 1) {
                book.removeGroup(groupCode);
            } else {
                book.putGroup(groupCode, string(group, "groupName"));
            }
        }
        for (JsonElement element : array(request.param("contactList"))) {
            JsonObject contact = element.getAsJsonObject();
            String email = string(contact, "email");
            if (email == null || email.indexOf('@') <= 0) {
                throw new ApiException(1, "not an email address: " + email);
            }
            if (integer(contact, "isdeleted") == 1) {
                book.removeContact(email);
            } else {
                ContactBook.Contact saved = book.putContact(email, string(contact, "userName"),
                        string(contact, "groupCode"));
                saved.describes = string(contact, "describes");
                if (string(contact, "imgKey") != null) {
                    saved.filename = string(contact, "imgKey");
                }
            }
        }
    }

    private Map<String, Object> detail(ContactBook book, String toemail) {
        Account person = accounts.find(toemail);
        ContactBook.Contact contact = book.contact(toemail);
        ContactBook.Contact remark = book.remark(toemail);
        ContactBook.Group group = contact == null ? null : book.group(contact.groupCode);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("email", toemail.toLowerCase(Locale.ROOT));
        body.put("userName", person == null ? null : person.getUserName());
        body.put("portraitPath", person == null ? null : person.getPortraitPath());
        body.put("thumbnail", person == null ? null : person.getPortraitPath());
        body.put("signature", person == null ? null : person.getSignature());
        body.put("role", person == null ? 1 : 0);
        body.put("iscontacts", contact == null ? 0 : 1);
        body.put("rname", remark != null ? remark.rname : contact == null ? null : contact.rname);
        body.put("describes", remark != null ? remark.describes : contact == null ? null : contact.describes);
        body.put("filename", remark != null ? remark.filename : contact == null ? null : contact.filename);
        body.put("groupId", group == null ? -1 : group.groupId);
        body.put("groupName", group == null ? null : group.groupName);
        return body;
    }

    private static JsonArray array(String json) throws ApiException {
        if (json == null || json.trim().isEmpty()) {
            return new JsonArray();
        }
        try {
            return new JsonParser().parse(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiException(1, "not a JSON array: " + json);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
