/*
 * An answer with no fields of its own: it parcels to nothing, and CREATOR rebuilds a fresh Answer,
 * so it can travel in AnswerListFragment's answer list.
 */
package net.mprep.android.ds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of a finished test.
 */
public class Answer implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer();
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
