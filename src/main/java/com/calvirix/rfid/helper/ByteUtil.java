/*
 * Formats bytes as lowercase two-digit hex pairs, each followed by a space; for example {0x0A,
 * 0xFF} gives "0a ff ".
 */
package com.calvirix.rfid.helper;

public class ByteUtil {

    public static String byteTagToString(byte[] epcs) {
        String rt = new String();
        for (int i = 0; i < epcs.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 before it is converted,
            // so the output is "ff" rather than a sign-extended value.
            String st = Integer.toHexString(epcs[i] & 0XFF);
            // Single hex digits are left-padded with a zero so that every byte takes exactly two
            // characters.
            if (st.length() == 1)
                st = "0"+st;
            rt += st + " ";
        }
        return rt;
    }

}
