/*
 * Parcelable, sortable wrapper around one contact that builds a Person from a LinkUser. It also
 * keeps a display name, its lowercase pinyin, a ReciverEnum, a group code and the creation time.
 * compareTo orders models by that creation time. The parcel methods carry every field, addTime
 * included, so the ordering survives a round trip.
 */
package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.enums.ReciverEnum;
import com.fendanix.hiibook.utils.PinyinUtils;

public class PersonModel implements Parcelable, Comparable<PersonModel> {
    public PersonModel(LinkUser linkUser){
        // linkUser must be non-null: parseUser skips a null user, but the next line calls a method
        // on it. groupCode stays null here.
        person = new Person();
        person.parseUser(linkUser);
        this.name = linkUser.getUserVirtualEmailName();
        reciverEnum = ReciverEnum.def;
        // Pinyin is derived from the name assigned just above, so name must be set first.
        this.pinyin = PinyinUtils.toPinyin(name).toLowerCase();
        addTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public Person getPerson(){
        return person;
    }

    private long addTime = 0L;

    @Override
    public int compareTo(PersonModel another) {
        // Sorts ascending by addTime: 1000 against 1005 gives -1, so earlier models sort first.
        // Two models built in the same millisecond compare equal.
        if (addTime < another.addTime) {
            return -1;
        } else if (addTime == another.addTime) {
            return 0;
        } else {
            return 1;
        }
    }

    public ReciverEnum getReciverEnum() {
        return reciverEnum;
    }

    public void setReciverEnum(ReciverEnum reciverEnum) {
        this.reciverEnum = reciverEnum;
    }

    /**分组号*/
    private String groupCode;
    private String name;
    private String pinyin;
    private ReciverEnum reciverEnum;
    private Person person;

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.pinyin);
        // Null is stored as -1 and any other value as its ordinal. The constructor maps it back
        // through ReciverEnum.values(), so both sides need the same constant order.
        dest.writeInt(this.reciverEnum == null ? -1 : this.reciverEnum.ordinal());
        dest.writeString(this.groupCode);
        dest.writeParcelable(this.person, flags);
        dest.writeLong(this.addTime);
    }

    protected PersonModel(Parcel in) {
        this.name = in.readString();
        this.pinyin = in.readString();
        int tmpReciverEnum = in.readInt();
        this.reciverEnum = tmpReciverEnum == -1 ? null : ReciverEnum.values()[tmpReciverEnum];
        this.groupCode = in.readString();
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.addTime = in.readLong();
    }

    public static final Parcelable.Creator<PersonModel> CREATOR = new Parcelable.Creator<PersonModel>() {
        public PersonModel createPersonModel(Parcel source) {
            return new PersonModel(source);
        }

        public PersonModel[] createPersonModelArray(int size) {
            return new PersonModel[size];
        }

        @Override
        public PersonModel createFromParcel(Parcel source) {
            return createPersonModel(source);
        }

        @Override
        public PersonModel[] newArray(int size) {
            return createPersonModelArray(size);
        }
    };
}
