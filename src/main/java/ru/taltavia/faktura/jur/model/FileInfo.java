/*
 * Describes a file by its name, remote url and local Uri, and passes all three across a Parcel in
 * that order. The Uri is written as a Parcelable, so a null Uri reads back as null.
 */
package ru.taltavia.faktura.jur.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    public String fileName;
    public String url;
    public Uri uri;

    public FileInfo(Parcel source) {
        fileName = source.readString();
        url = source.readString();
        // Uses Uri's class loader so that the concrete Uri subclass can be rebuilt.
        uri = source.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeParcelable(uri, flags);
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
