/*
 * A task's text plus an enabled flag, carried between screens as a Parcelable. Each new task takes
 * its id from a shared atomic counter. Equality and hash use that id alone, so an edited copy
 * rebuilt from a Parcel still matches the original.
 */
package org.cymebex.twisterspinner.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public class Task implements Parcelable {
    /**
     * Starts at 0 when the class loads, so the first task created gets id 1.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    public final int id;
    @NonNull
    public String text;
    public boolean enabled = true;

    private Task(Parcel in) {
        // Reads fields in the same order writeToParcel writes them; the id is restored, not drawn
        // from the counter.
        id = in.readInt();
        text = in.readString();
        enabled = in.readByte() == 1;
    }

    public Task(@NonNull String text) {
        this.id = ID_COUNTER.incrementAndGet();
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Text and enabled state are ignored, so two tasks with the same id are equal even after
        // one was edited.
        return o instanceof Task && ((Task) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
