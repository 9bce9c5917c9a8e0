/*
 * An immutable name and score pair, both kept as strings, that can be parceled to carry
 * leaderboard pages between screens.
 */
package net.mprep.android.ds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a leaderboard page.
 */
public class Scorer implements Parcelable {

    private final String name;
    private final String score;

    public Scorer(String name, String score) {
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name then score; CREATOR reads them in this order, and Java evaluates constructor
        // arguments left to right, so the first string read becomes the name.
        dest.writeString(name);
        dest.writeString(score);
    }

    public static final Creator<Scorer> CREATOR = new Creator<Scorer>() {
        @Override
        public Scorer createFromParcel(Parcel source) {
            return new Scorer(source.readString(), source.readString());
        }

        @Override
        public Scorer[] newArray(int size) {
            return new Scorer[size];
        }
    };
}
