package ru.taltavia.faktura.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Local file sent as the "file" part of a multipart request: its name, size in bytes and content
 * Uri. (jur.model.FileInfo is a different thing: the server's answer about a file to download.)
 */
public class FileInfo implements Parcelable {
    public String name;
    public long size;
    public Uri uri;

    public FileInfo(Parcel in) {
        name = in.readString();
        size = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
