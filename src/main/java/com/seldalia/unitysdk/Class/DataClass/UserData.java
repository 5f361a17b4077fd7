/*
 * Holds four string fields describing a user (id, name, avatar, type), set once by the constructor
 * and read through getters.
 */
package com.seldalia.unitysdk.Class.DataClass;

public class UserData {
    public String mId;//用户id
    public String mName;
    public String mAvatar;
    public String mType;

    public UserData(String id, String name, String avatar, String type) {
        this.mId = id;
        this.mName = name;
        this.mAvatar = avatar;
        this.mType = type;
    }

    /**
     * Gives a user whose four fields are empty strings rather than null, so getters on it return
     * "" instead of null.
     */
    public static UserData emptyUser () {
        return new UserData("", "", "", "");
    }

    public String getAvatar() { return mAvatar; }
    public String getId() { return mId; }
    public String getName() { return mName; }
    public String getType() { return mType; }
}
