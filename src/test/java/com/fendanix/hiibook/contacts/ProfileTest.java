/*
 * Checks the profile screen for another person, opened with PersonalActivity.createIntent, and for
 * the signed-in user, opened from the main screen's avatar. Each test opens the main screen and
 * waits for the ungrouped group, then waits for the profile's findContacts request before touching
 * the screen, because the screen fills itself from that reply. Results are checked in the local
 * store, in started intents, and on the test server through api and book(), including HTTP
 * downloads of uploaded pictures. The signature test drives the rich editor's JavaScript bridge by
 * reflection, calling the methods its page script would call.
 */
package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AttachActivity;
import com.fendanix.hiibook.activitys.HtmlEditActivity;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.PersonModifyMarkActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.media.Media;
import com.fendanix.hiibook.widgets.richeditor.EditorPage;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.contacts.ContactBook;

/** A person's profile, opened as the mail lists open it: add as contact, refuse mail, chat, attachments, private remark; one's own name and signature. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ContactsFixture {

    private static final String GUS = "gus@hiibook.test";

    private PersonalActivity openProfile() throws Exception {
        main = openMain();
        await(() -> ContactsController.getInstance().hasUngroupedGroup(ME));
        PersonalActivity profile = open(PersonalActivity.class, PersonalActivity.createIntent(main, GUS, 1));
        // The loaded profile shows the group row (and the refuse switch on).
        await(() -> api.handledPaths().contains("/secret/findContacts")
                && profile.findViewById(R.id.groupContainer).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void addAsContactAndRefuseMail() throws Exception {
        PersonalActivity profile = openProfile();
        // The title menu's bottom item adds the person as a contact: a local record in group "0",
        // flagged for upload.
        profile.findViewById(R.id.title_bar_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.itemBottom).performClick();
        ContactsInfo gus = ContactsController.getInstance().findContactByEmail(GUS, ME);
        assertEquals("0", gus.getGroupCode());
        assertEquals(1, gus.getIsUpdate());

        ((android.widget.CompoundButton) profile.findViewById(R.id.refuesContainer).findViewById(R.id.switchButton1)).setChecked(false);
        await(() -> MessageLocalController.getInstance(MyApplication.getInstance())
                .loadBlacklist(MyApplication.getInstance().getCurrentUser()).contains(GUS));
    }

    @Test
    public void chatAndAttachmentsWithPerson() throws Exception {
        PersonalActivity profile = openProfile();
        profile.findViewById(R.id.toEmail).performClick();
        // The chat button starts MailChattingActivity with the person in the "sender" extra, and
        // the attachments button starts AttachActivity with the person in "extra_attach_email".
        Intent chat = next(profile);
        assertEquals(MailChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(GUS, chat.getStringExtra("sender"));
        profile.findViewById(R.id.toAttach).performClick();
        Intent attachments = next(profile);
        assertEquals(AttachActivity.class.getName(), attachments.getComponent().getClassName());
        assertEquals(GUS, attachments.getStringExtra("extra_attach_email"));
    }

    @Test
    public void privateRemarkWithPhoto() throws Exception {
        PersonalActivity profile = openProfile();
        profile.findViewById(R.id.mark_modify_imgView).performClick();
        PersonModifyMarkActivity remark = open(PersonModifyMarkActivity.class, next(profile));
        // The screen redraws the remark from the server's reply, which also has the remark stored; typing starts after it.
        await(() -> MyApplication.getInstance().getCurrentDbUtils().findFirst(
                Selector.from(ContactMark.class).where("toemail", "=", GUS)) != null);
        ((EditText) remark.findViewById(R.id.editName)).setText("Gussie");
        ((EditText) remark.findViewById(R.id.editdescrp)).setText("met at the fair");
        // Camera and storage permissions are granted before the add-photo tap. That tap opens a
        // popup window whose selPic item starts the picture picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        remark.findViewById(R.id.addImgTitle).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.selPic).performClick();
        Intent picker = next(remark);
        // Media.picture supplies the file for the pick, and its path goes back as the picker's
        // result: a one-item list under "key_photos_extra".
        File photo = Media.picture("DCIM/gus.png", null);
        shadowOf(remark).receiveResult(picker, 115, new Intent().putStringArrayListExtra("key_photos_extra",
                new ArrayList<String>(Collections.singletonList(photo.getPath()))));
        final View addPhoto = remark.findViewById(R.id.addImgTitle);
        // The add-photo button turns invisible once the picked picture is taken in, and the test
        // waits for that before saving.
        await(() -> addPhoto.getVisibility() == View.INVISIBLE);

        // Saving closes the screen and stores the remark name, the description and the uploaded
        // picture's file name in the book's remark for GUS.
        remark.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        await(() -> remark.isFinishing());
        ContactBook.Contact saved = book().remark(GUS);
        assertEquals("Gussie", saved.rname);
        assertEquals("met at the fair", saved.describes);
        // The stored file name, URL-encoded as the path parameter, must download from the server;
        // a 200 shows the picture was uploaded.
        okhttp3.Response download = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(
                api.baseUrl() + "/file/download?path=" + URLEncoder.encode(saved.filename, "UTF-8")).build()).execute();
        assertEquals(200, download.code());
    }

    /** Own profile from the left menu's avatar. */
    private PersonalActivity openOwnProfile() throws Exception {
        main = openMain();
        await(() -> ContactsController.getInstance().hasUngroupedGroup(ME));
        // Counts earlier findContacts calls so the wait below ends only on a request made after
        // the avatar tap, not on one made while opening the main screen.
        final int asked = Collections.frequency(api.handledPaths(), "/secret/findContacts");
        main.findViewById(R.id.profile_image).performClick();
        PersonalActivity profile = open(PersonalActivity.class, next(main));
        // The screen takes the server's name, signature and portrait from its reply; editing starts after it.
        await(() -> Collections.frequency(api.handledPaths(), "/secret/findContacts") > asked);
        // A short pause, then running the main looper's queued work, lets the screen finish
        // applying the reply before the test edits.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return profile;
    }

    /** Own profile from the left menu: a new name, then a signature with a picture; the menu and the profile show them. */
    @Test
    public void ownNameAndSignature() throws Exception {
        PersonalActivity profile = openOwnProfile();
        profile.findViewById(R.id.mark_modify_imgView).performClick();
        // The name editor is a page inside the profile, not a new activity. Idling lets the
        // click's queued work show it before its field is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View nameEditor = profile.findViewById(R.id.personal_modify_page);
        ((EditText) nameEditor.findViewById(R.id.editName)).setText("Rita Reader");
        nameEditor.findViewById(R.id.menu).performClick();
        TextView shownName = (TextView) profile.findViewById(R.id.vital_name);
        TextView menuName = (TextView) main.findViewById(R.id.tv_user_name);
        // The new name must show both on the profile and in the main screen's menu, and must be
        // saved on the server's account.
        await(() -> "Rita Reader".equals(shownName.getText().toString()) && "Rita Reader".equals(menuName.getText().toString()));
        assertEquals("Rita Reader", api.accounts().find(ME).getUserName());

        profile.findViewById(R.id.signatureContainer).performClick();
        HtmlEditActivity edit = open(HtmlEditActivity.class, next(profile));
        WebView editor = (WebView) edit.findViewById(R.id.editorRichEditor);
        // The editor's JavaScript interface is taken from the shadow WebView and its callbacks are
        // invoked by reflection. setAccessible lets the calls go through even when the interface's
        // class isn't public. onLoaded is called before any picture is inserted.
        Object page = shadowOf(editor).getJavascriptInterface(EditorPage.BRIDGE_NAME);
        Method loaded = page.getClass().getMethod("onLoaded");
        Method changed = page.getClass().getMethod("onContentChanged", String.class);
        loaded.setAccessible(true);
        changed.setAccessible(true);
        loaded.invoke(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The media provider is given exactly one picture and registered under
        // MediaStore.AUTHORITY, so the gallery result below, a content URI with row id 1, resolves
        // through it.
        Media.MediaStoreProvider.PICTURES.clear();
        Media.MediaStoreProvider.PICTURES.add(Media.picture("DCIM/sign.png", null).getPath());
        Robolectric.setupContentProvider(Media.MediaStoreProvider.class, MediaStore.AUTHORITY);
        edit.findViewById(R.id.bottome_edit).findViewById(R.id.img).performClick();
        // next(edit) is the picker the image button started; answering it with RESULT_OK hands the
        // editor the picture to upload and insert.
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        // After the upload, the editor evaluates a script whose argument is the inserted HTML as a
        // JSON string. Everything after the first '(' is parsed as that one JSON value, and its
        // src, with &amp; turned back into &, must download with status 200.
        await(() -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("<img"));
        String script = shadowOf(editor).getLastEvaluatedJavascript();
        String inserted = (String) new org.json.JSONTokener(script.substring(script.indexOf('(') + 1)).nextValue();
        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(inserted);
        assertTrue(inserted, src.find());
        String url = src.group(1).replace("&amp;", "&");
        assertEquals(200, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().code());
        // The page reports what it now holds, as its script does after each edit.
        String html = "<p>Rita, <b>Hiibook</b></p><img src=\"" + url + "\" alt=\"\" />";
        // Saving sends the html last reported. The profile's signature view must then show it at
        // the end of its loaded data, and the server account must hold it exactly.
        changed.invoke(page, html);
        edit.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        WebView shownSignature = (WebView) profile.findViewById(R.id.signatureContainer).findViewById(R.id.content);
        await(() -> edit.isFinishing() && shadowOf(shownSignature).getLastLoadDataWithBaseURL().data.endsWith(html));
        assertEquals(html, api.accounts().find(ME).getSignature());
    }

    /** Own profile: a new portrait picked from the gallery and cropped is uploaded, saved, and the screen closes. */
    @Test
    public void ownNewPortrait() throws Exception {
        // An old portrait is set on the server account before the main screen opens, so the
        // profile begins with one at the server's download path.
        api.accounts().addAccount(ME, "secret").setPortraitPath(api.baseUrl() + "/file/download?path=old.png");
        PersonalActivity profile = openOwnProfile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.headIcon).performClick();
        // The head icon's dialog bottom item starts the gallery pick, which is answered with one
        // picture under "key_photos_extra".
        ShadowDialog.getLatestDialog().findViewById(R.id.itemBottom).performClick();
        shadowOf(profile).receiveResult(next(profile), 115, new Intent().putStringArrayListExtra("key_photos_extra",
                new ArrayList<String>(Collections.singletonList(Media.picture("DCIM/me.png", null).getPath()))));
        // The crop screen writes the cut picture where the profile asked.
        Intent crop = next(profile);
        Media.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null);
        // With the cropped file in place, RESULT_OK lets the profile take it as the new portrait.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Saving uploads the portrait and closes the screen. The wait holds until the server's
        // portrait path equals the one stored for the local user, and that path must then download
        // with status 200.
        profile.findViewById(R.id.title_bar_menu).performClick();
        await(() -> profile.isFinishing() && api.accounts().find(ME).getPortraitPath().equals(
                PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmail(ME).getPortraitPath()));
        assertEquals(200, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(api.accounts().find(ME).getPortraitPath()).build()).execute().code());
    }
}
