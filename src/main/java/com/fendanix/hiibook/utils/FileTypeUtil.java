/*
 * Maps file extensions to numeric attachment types through a lookup table filled once in a static
 * block. It also builds the Name objects used to draw contact avatars. Each avatar gets a default
 * drawable, a first letter and a background color chosen from BigData.colors by hashing the
 * lower-cased email. setPortrait then sorts the image path into a network address or a local path.
 */
package com.fendanix.hiibook.utils;

import android.text.TextUtils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.BigData;
import com.fendanix.hiibook.model.BaseUser;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.Person;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按扩展名区分附件类型，生成联系人头像的显示信息
 * <p>
 * 类型：0 其他，1 Word，2 Excel，3 PDF，4 PPT，5 视频，6 文本，7 图片，8 语音，9 MP4 视频，
 * 10 压缩包，12 涂鸦图片与语音的合成文件（.pvg），13 安装包（.apk），14 网页
 */
public class FileTypeUtil {

    /**
     * Keys are lower-case extensions without the dot; a later put for the same extension would
     * replace the earlier type.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        put(1, "doc", "docx", "wps");
        put(2, "xls", "xlsx", "et");
        put(3, "pdf");
        put(4, "ppt", "pptx", "dps");
        put(5, "avi", "rmvb", "rm", "wmv", "flv", "mkv", "mov", "3gp", "mpg", "mpeg");
        put(6, "txt", "log");
        put(7, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(8, "mp3", "amr", "wav", "aac", "m4a", "ogg");
        put(9, "mp4");
        put(10, "rar", "zip", "7z", "tar", "gz");
        put(12, "pvg");
        put(13, "apk");
        put(14, "html", "htm");
    }

    private static void put(int type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    /**
     * 文件名或路径对应的类型，未知扩展名为 0
     */
    public static int getFileType(String fileName) {
        // Only the text after the last dot counts, so "a.tar.gz" is type 10 through "gz",
        // "FILE.JPG" is type 7, and a name without a dot is 0.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return 0;
        }
        Integer type = TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type == null ? 0 : type;
    }

    /**
     * 联系人头像的显示信息：有头像时显示图片（网络地址放在 netPath，本地路径放在 headPath），
     * 否则显示显示名的第一个字，背景色按邮箱从 BigData.colors 中选
     */
    public static Name getNameFromUser(BaseUser user) {
        Name name = new Name();
        name.setRes(R.drawable.head_default);
        String displayName = user.getUserVirtualName();
        // The letter is upper-cased with the device locale; a null or empty display name leaves it
        // empty.
        name.setName(TextUtils.isEmpty(displayName) ? "" : displayName.substring(0, 1).toUpperCase(Locale.getDefault()));
        name.setColor(colorOf(user.getEmail()));
        // A non-empty thumbnail takes priority over the full portrait path.
        String portrait = !TextUtils.isEmpty(user.getThumbnail()) ? user.getThumbnail() : user.getPortraitPath();
        setPortrait(name, portrait);
        return name;
    }

    public static Name getNameFromPerson(Person person) {
        Name name = new Name();
        name.setRes(R.drawable.head_default);
        String email = person.getEmail();
        // Here the letter comes from the first character of the email rather than from a display
        // name.
        name.setName(TextUtils.isEmpty(email) ? "" : email.substring(0, 1).toUpperCase(Locale.getDefault()));
        name.setColor(colorOf(email));
        setPortrait(name, person.getPortraitPath());
        return name;
    }

    private static void setPortrait(Name name, String portrait) {
        // A path rejected by StringUtils.isInvalidPath turns the image off and leaves both netPath
        // and headPath unset.
        if (StringUtils.isInvalidPath(portrait)) {
            name.setShowImg(false);
            return;
        }
        name.setShowImg(true);
        if (portrait.startsWith("http://") || portrait.startsWith("https://")) {
            name.setNetPath(portrait);
        } else {
            name.setHeadPath(portrait);
        }
    }

    private static int colorOf(String email) {
        int hash = email == null ? 0 : email.toLowerCase(Locale.US).hashCode();
        // Clearing the sign bit keeps the modulo result non-negative even when the hash code is
        // negative.
        return BigData.colors[(hash & 0x7fffffff) % BigData.colors.length];
    }
}
