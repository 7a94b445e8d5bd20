/*
 * Holds one page of the song list: has_more says whether another page exists, and p is the page
 * value the server returned. isEmpty is true for a null or empty song list. Each SongsBean is
 * Parcelable so it can ride in an Intent, which means writeToParcel and the Parcel constructor
 * must handle id, pic, name and video_count in the same order.
 */
package com.syridex.songs.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of the song list (action song_list). A new, empty instance is the end-of-list signal
 * SongMenuLoader posts.
 */
public class SongMenuData {

    private boolean has_more;
    private int p;
    private List<SongsBean> songs;

    public boolean isEmpty() {
        return songs == null || songs.isEmpty();
    }

    public boolean isHas_more() {
        return has_more;
    }

    public int getP() {
        return p;
    }

    public List<SongsBean> getSongs() {
        return songs;
    }

    public static class SongsBean implements Parcelable {

        private int id;
        private String pic;
        private String name;
        private int video_count;

        public int getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public int getVideo_count() {
            return video_count;
        }

        /**
         * Reads the fields in the order writeToParcel writes them; changing one side alone shifts
         * every later field.
         */
        protected SongsBean(Parcel in) {
            id = in.readInt();
            pic = in.readString();
            name = in.readString();
            video_count = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(pic);
            dest.writeString(name);
            dest.writeInt(video_count);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets Android rebuild a song from an Intent's extras.
         */
        public static final Creator<SongsBean> CREATOR = new Creator<SongsBean>() {
            @Override
            public SongsBean createFromParcel(Parcel in) {
                return new SongsBean(in);
            }

            @Override
            public SongsBean[] newArray(int size) {
                return new SongsBean[size];
            }
        };
    }
}
