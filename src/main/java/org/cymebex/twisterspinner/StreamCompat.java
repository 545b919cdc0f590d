/*
 * Writes and reads strings as a 4-byte int length followed by the bytes in the platform default
 * charset.
 */
package org.cymebex.twisterspinner;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StreamCompat {
    public static String readString(DataInput dataInput) throws IOException {
        String result = "";
        int len = dataInput.readInt();
        // A length of zero or less reads no bytes.
        if (len > 0) {
            byte[] buffer = new byte[len];
            dataInput.readFully(buffer);
            result = new String(buffer);
        }
        return result;
    }

    public static void writeString(DataOutput dataOutput, String value) throws IOException {
        if (value == null) {
            // Null and empty strings both write length 0 and read back as an empty string.
            dataOutput.writeInt(0);
        } else {
            byte[] valueBytes = value.getBytes();
            dataOutput.writeInt(valueBytes.length);
            if (valueBytes.length > 0) {
                dataOutput.write(valueBytes);
            }
        }
    }
}
