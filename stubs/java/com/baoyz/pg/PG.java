/*
 * Passing a non-Serializable object throws ClassCastException in convertParcelable, and the Parcel
 * round trip uses Java serialization.
 */
package com.baoyz.pg;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Stand-in for ParcelableGenerator, which no registry here serves: it carries a Serializable model
 * as a Parcelable intent extra, in a {@link Holder}.
 */
public class PG {

    public static Parcelable convertParcelable(Object object) {
        return new Holder((Serializable) object);
    }

    /** The Parcelable form of a model; {@link #value} is the model. */
    public static class Holder implements Parcelable {

        public final Serializable value;

        Holder(Serializable value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(value);
        }

        public static final Creator<Holder> CREATOR = new Creator<Holder>() {
            @Override
            public Holder createFromParcel(Parcel source) {
                return new Holder(source.readSerializable());
            }

            @Override
            public Holder[] newArray(int size) {
                return new Holder[size];
            }
        };
    }
}
