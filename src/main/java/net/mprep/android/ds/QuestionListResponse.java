/*
 * A question list that carries no fields, so writing it to a parcel stores nothing and CREATOR
 * returns a new empty instance; MyActivity passes one such instance to the online-test screen.
 */
package net.mprep.android.ds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The questions of a test.
 */
public class QuestionListResponse implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<QuestionListResponse> CREATOR = new Creator<QuestionListResponse>() {
        @Override
        public QuestionListResponse createFromParcel(Parcel source) {
            return new QuestionListResponse();
        }

        @Override
        public QuestionListResponse[] newArray(int size) {
            return new QuestionListResponse[size];
        }
    };
}
