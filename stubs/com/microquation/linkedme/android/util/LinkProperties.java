// Stand-in for the LinkedME deep-link SDK (not served by any registry): the parcelable description
// of a received link, with its channel, control params, link and new-user flag.
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a received link's channel, control params, link and new-user flag. A null params map
 * becomes an empty one. writeToParcel writes the channel, the param count, each key and value, the
 * link, and then the flag as 1 or 0. CREATOR reads them back in that same order, so the two must
 * change together.
 */
public class LinkProperties implements Parcelable {
    private final String channel;
    private final HashMap<String, String> controlParams;
    private final String lmLink;
    private final boolean lmNewUser;

    public LinkProperties(String channel, HashMap<String, String> controlParams, String lmLink, boolean lmNewUser) {
        this.channel = channel;
        this.controlParams = controlParams == null ? new HashMap<String, String>() : controlParams;
        this.lmLink = lmLink;
        this.lmNewUser = lmNewUser;
    }

    public String getChannel() {
        return channel;
    }

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }

    public String getLMLink() {
        return lmLink;
    }

    public boolean isLMNewUser() {
        return lmNewUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeInt(controlParams.size());
        for (Map.Entry<String, String> entry : controlParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(lmLink);
        dest.writeInt(lmNewUser ? 1 : 0);
    }

    public static final Parcelable.Creator<LinkProperties> CREATOR = new Parcelable.Creator<LinkProperties>() {
        @Override
        public LinkProperties createFromParcel(Parcel in) {
            String channel = in.readString();
            int size = in.readInt();
            HashMap<String, String> params = new HashMap<String, String>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                params.put(key, in.readString());
            }
            String link = in.readString();
            boolean newUser = in.readInt() != 0;
            return new LinkProperties(channel, params, link, newUser);
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };
}
