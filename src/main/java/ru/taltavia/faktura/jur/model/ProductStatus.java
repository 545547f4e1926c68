/*
 * Pairs a status code with its display name and passes both through a Parcel, code first and then
 * name.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductStatus implements Parcelable {
  public String code;
  public String name;

  /**
   * Reads in the same order that writeToParcel writes, and a null string on either side stays
   * null.
   */
  public ProductStatus(final Parcel in) {
    code = in.readString();
    name = in.readString();
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeString(code);
    dest.writeString(name);
  }

  @Override
  public int describeContents() {
    return 0;
  }

   public static final Creator<ProductStatus> CREATOR = new Creator<ProductStatus>() {
      @SuppressWarnings("unchecked")
      public ProductStatus createFromParcel(final Parcel in) {
          return new ProductStatus(in);
      }

      public ProductStatus[] newArray(final int size) {
          return new ProductStatus[size];
      }
  };
}
