/*
 * Holds three immutable strings and writes them into an Android Parcel; CREATOR is the
 * Parcelable.Creator that Android looks up to rebuild instances.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import d2.a_2;
import d2.c_2;

public final class ThreeStringData extends a_2 {

    public static final Parcelable.Creator<ThreeStringData> CREATOR = new ThreeStringDataCreator();

    public final String valueOne;
    public final String valueTwo;
    public final String valueThree;

    public ThreeStringData(final String valueOne, final String valueTwo, final String valueThree) {
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        final String string = this.valueOne;
        // The three values are written in a fixed order, numbered 1, 2 and 3, between an opening
        // call and a closing call that receives the opening call's returned int.
        final int header = c_2.a(dest);
        c_2.m(dest, 1, string, false);
        c_2.m(dest, 2, this.valueTwo, false);
        c_2.m(dest, 3, this.valueThree, false);
        c_2.b(dest, header);
    }
}
