package org.cymebex.twisterspinner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player of the game. Identity is the instance, so a renamed player keeps its place in the list
 * and in PlayersSegmentHistory. move and combo are stored with the name in "players.dat".
 */
public class Player implements Parcelable {
    /**
     * Stands for the current player while the game has none.
     */
    public static final Player EMPTY = new Player("");

    public String name;
    public int move;
    public int combo;

    public Player(String name) {
        this.name = name;
    }

    private Player(Parcel in) {
        // Reads must follow the exact order of writeToParcel.
        name = in.readString();
        move = in.readInt();
        combo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(move);
        dest.writeInt(combo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
