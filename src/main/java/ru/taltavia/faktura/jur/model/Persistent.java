package ru.taltavia.faktura.jur.model;

import android.os.Parcel;

public abstract class Persistent extends Product {
  public long persistentId;
  /**
   * Server id of the record (an account's id is what a corporate card's accountId holds).
   */
  public long id;

  /**
   * Только для дочерних классов
   *
   * @param in параметры
   */
  public Persistent(final Parcel in) {
    // Reads persistentId and id. Subclasses read their own fields after this call, mirroring
    // writeToParcel.
    persistentId = in.readLong();
    id = in.readLong();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null) return false;
    // Two classes are comparable when either is a subclass of the other, so a subclass instance
    // can equal a parent instance with the same persistentId.
    if (!getClass().isAssignableFrom(o.getClass()) && !o.getClass().isAssignableFrom(getClass())) return false;

    final Persistent that = (Persistent) o;

    return persistentId == that.persistentId;
  }

  @Override
  public int hashCode() {
    return (int) (persistentId ^ (persistentId >>> 32));
  }

  @Override
  public int describeContents() {
    return 0;
  }

   @Override
  public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeLong(persistentId);
      dest.writeLong(id);
   }
}
