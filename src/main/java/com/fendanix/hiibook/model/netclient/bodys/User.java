/*
 * Holds one user's profile with getters and setters and derives two strings from it.
 * generateLocalPath builds a file path under Constant.IMAGE_DIR from the email's hash, so the same
 * email always maps to the same path. generateQiniuUploadKey builds a new key on each call from a
 * fixed prefix, a random UUID and the file's name.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.utils.FileUtils;

import java.io.Serializable;
import java.util.UUID;

/**
 * 用户（服务器返回的用户信息），本地的 UserLocal、LinkUser 由它派生
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 本地表的主键（xUtils 按字段名 id 识别）
     */
    private int id;

    private int userId;
    private String email;
    private String userName;
    private String password;
    private String portraitPath; // 头像
    private String thumbnail; // 头像缩略图
    private String signature; // 签名
    private int role;
    private String phoneType;
    private int sex;
    private String phone;
    private String address;
    /**
     * firstLogin can be set but has no getter.
     */
    private long firstLogin; // 首次登录时间

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPortraitPath() {
        return portraitPath;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFirstLogin(long firstLogin) {
        this.firstLogin = firstLogin;
    }


    /**
     * 头像在本地的保存路径
     */
    public String generateLocalPath() {
        // String.valueOf turns a null email into the text "null", so no exception is thrown, and
        // every user without an email gets the same path. hashCode may be negative, giving names
        // such as head_-12345.jpg, and two emails with equal hashes also share one path.
        return Constant.IMAGE_DIR + "head_" + String.valueOf(email).hashCode() + ".jpg";
    }

    /**
     * 上传头像到七牛时使用的 key
     */
    public String generateQiniuUploadKey(String filePath) {
        // Yields headImg-<uuid>-<name>, where the name part comes from
        // FileUtils.getFileName(filePath). The random UUID makes every call's key different, so
        // uploading the same file twice produces two distinct keys.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("headImg")
                .append("-")
                .append(UUID.randomUUID())
                .append("-")
                .append(FileUtils.getFileName(filePath));
        return stringBuffer.toString();
    }
}
