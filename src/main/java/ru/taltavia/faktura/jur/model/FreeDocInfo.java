/*
 * Holds the full details of one free-form document: the reply types it allows, the ids of
 * documents that answer it, the document it answers, its content, header, states, attached file
 * and signature availability. It is carried between Android components through Parcel, with the
 * constructor reading the eight values in exactly the order writeToParcel writes them. The two
 * file getters shield callers from a document that has no attachment.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Информация по свободному документу
 */
public class FreeDocInfo implements Parcelable {

    /**
     * Доступные типы документов для ответа
     */
    public ArrayList<FreeDocType> answerDocumentTypes;
    /**
     * Идентификаторы документов, отвеченных данным
     */
    public long[] answeredDocumentIds;
    /**
     * Содержимое свободного документа
     */
    public FreeDocContent content;
    /**
     * Заголовок свободного документа
     */
    public FreeDocInfoHeader header;
    /**
     * Идентификатор документа, на который отвечает данный
     */
    public long sourceDocumentId;
    /**
     * Статусы документа
     */
    public ArrayList<State> states;
    /**
     * Файл, прикрепленный к документу
     */
    public FileInfo file;
    /**
     * Доступность подписи для отправки документа.
     */
    public String signatureAvailability;

    public FreeDocInfo(Parcel in) {
        answerDocumentTypes = in.createTypedArrayList(FreeDocType.CREATOR);
        // A null id array written by writeLongArray is read back as null, not as an empty array.
        answeredDocumentIds = in.createLongArray();
        content = in.readParcelable(FreeDocContent.class.getClassLoader());
        header = in.readParcelable(FreeDocInfoHeader.class.getClassLoader());
        sourceDocumentId = in.readLong();
        states = in.createTypedArrayList(State.CREATOR);
        file = in.readParcelable(FileInfo.class.getClassLoader());
        signatureAvailability = in.readString();
    }

    /**
     * Returns the attachment's file name, or null when no file is attached.
     */
    public String getFileName() {
        return file != null
                ? file.fileName
                : null;
    }

    /**
     * Returns the attachment's URL, or null when no file is attached.
     */
    public String getFileUrl() {
        return file != null
                ? file.url
                : null;
    }

    public static final Creator<FreeDocInfo> CREATOR = new Creator<FreeDocInfo>() {
        @Override
        public FreeDocInfo createFromParcel(Parcel in) {
            return new FreeDocInfo(in);
        }

        @Override
        public FreeDocInfo[] newArray(int size) {
            return new FreeDocInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lists, arrays and nested parcelables go in the same sequence the Parcel constructor
        // reads them. A new field added here needs its read added at the same position there.
        dest.writeTypedList(answerDocumentTypes);
        dest.writeLongArray(answeredDocumentIds);
        dest.writeParcelable(content, flags);
        dest.writeParcelable(header, flags);
        dest.writeLong(sourceDocumentId);
        dest.writeTypedList(states);
        dest.writeParcelable(file, flags);
        dest.writeString(signatureAvailability);
    }
}
