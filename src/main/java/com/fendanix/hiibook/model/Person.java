/*
 * Parcelable pair of an email and a portrait path, filled either by setters or from a BaseUser
 * through parseUser. writeToParcel and the Parcel constructor must keep the same field order,
 * email then portrait path, because a Parcel reads values back by position. CREATOR rebuilds
 * instances through that constructor.
 */
package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Person implements Parcelable {
    private String email;
    private String portraitPath;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPortraitPath() {
        return portraitPath;
    }

    public void setPortraitPath(String portraitPath) {
        this.portraitPath = portraitPath;
    }

    public void parseUser(BaseUser user) {
        // A null user leaves both fields unchanged.
        if (user != null) {
            this.email = user.getEmail();

            // TextUtils.isEmpty is true for null or empty text, so the thumbnail is used only when
            // it has characters. Otherwise the portrait path is copied, even if it is null.
            if (!TextUtils.isEmpty(user.getThumbnail())){
                this.portraitPath = user.getThumbnail();
            }else {
                this.portraitPath = user.getPortraitPath();
            }

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.portraitPath);
    }

    public Person() {
    }

    protected Person(Parcel in) {
        this.email = in.readString();
        this.portraitPath = in.readString();
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createPerson(Parcel source) {
            return new Person(source);
        }

        public Person[] createPersonArray(int size) {
            return new Person[size];
        }

        @Override
        public Person[] newArray(int size) {
            return createPersonArray(size);
        }

        @Override
        public Person createFromParcel(Parcel source) {
            return createPerson(source);
        }
    };
}
