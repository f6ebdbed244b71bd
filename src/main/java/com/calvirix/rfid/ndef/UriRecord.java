/*
 * Turns an NFC NDEF record into a URI wrapper. It accepts either an absolute-URI record, whose
 * payload is the whole URI in UTF-8, or a well-known URI record, whose first payload byte selects
 * a prefix from a fixed table. parse picks the branch by the record's TNF and throws
 * IllegalArgumentException for anything it cannot read. isUri reuses parse and turns that
 * exception into false. The resulting object holds one non-null Uri and reports it as a string
 * through str.
 */
package com.calvirix.rfid.ndef;

import android.net.Uri;
import android.nfc.NdefRecord;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.primitives.Bytes;

import java.nio.charset.Charset;
import java.util.Arrays;

public class UriRecord implements ParsedNdefRecord {
    public static final String RECORD_TYPE = "UriRecord";

    private static final String TAG = RECORD_TYPE;

    /**
     * Maps the identifier codes 0x00 through 0x23 to the text placed in front of the rest of a
     * well-known URI payload.
     */
    private static final BiMap<Byte, String> URI_PREFIX_MAP = ImmutableBiMap.<Byte, String>builder()
            .put((byte) 0x00, "")
            .put((byte) 0x01, "http://www.")
            .put((byte) 0x02, "https://www.")
            .put((byte) 0x03, "http://")
            .put((byte) 0x04, "https://")
            .put((byte) 0x05, "tel:")
            .put((byte) 0x06, "mailto:")
            .put((byte) 0x07, "ftp://anonymous:anonymous@")
            .put((byte) 0x08, "ftp://ftp.")
            .put((byte) 0x09, "ftps://")
            .put((byte) 0x0A, "sftp://")
            .put((byte) 0x0B, "smb://")
            .put((byte) 0x0C, "nfs://")
            .put((byte) 0x0D, "ftp://")
            .put((byte) 0x0E, "dav://")
            .put((byte) 0x0F, "news:")
            .put((byte) 0x10, "telnet://")
            .put((byte) 0x11, "imap:")
            .put((byte) 0x12, "rtsp://")
            .put((byte) 0x13, "urn:")
            .put((byte) 0x14, "pop:")
            .put((byte) 0x15, "sip:")
            .put((byte) 0x16, "sips:")
            .put((byte) 0x17, "tftp:")
            .put((byte) 0x18, "btspp://")
            .put((byte) 0x19, "btl2cap://")
            .put((byte) 0x1A, "btgoep://")
            .put((byte) 0x1B, "tcpobex://")
            .put((byte) 0x1C, "irdaobex://")
            .put((byte) 0x1D, "file://")
            .put((byte) 0x1E, "urn:epc:id:")
            .put((byte) 0x1F, "urn:epc:tag:")
            .put((byte) 0x20, "urn:epc:pat:")
            .put((byte) 0x21, "urn:epc:raw:")
            .put((byte) 0x22, "urn:epc:")
            .put((byte) 0x23, "urn:nfc:")
            .build();

    private static final byte[] EMPTY = new byte[0];

    private final Uri mUri;

    public UriRecord(Uri uri) {
        // A null Uri fails here with NullPointerException, so str and getUri always have a value
        // to return.
        mUri = Preconditions.checkNotNull(uri);
    }

    @Override
    public String str() {
        return mUri.toString();
    }

    public Uri getUri() {
        return mUri;
    }

    public static UriRecord parse(NdefRecord record) {
        // Any TNF other than well-known or absolute URI, such as empty or MIME, ends in
        // IllegalArgumentException.
        short tnf = record.getTnf();
        if (tnf == NdefRecord.TNF_WELL_KNOWN) {
            return parseWellKnown(record);
        } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            return parseAbsolute(record);
        }
        throw new IllegalArgumentException("Unknown TNF " + tnf);
    }

    /** Parses an absolute URI record */
    private static UriRecord parseAbsolute(NdefRecord record) {
        byte[] payload = record.getPayload();
        // The whole payload is decoded as UTF-8 and parsed as it stands; the prefix table is not
        // used for absolute URIs.
        Uri uri = Uri.parse(new String(payload, Charset.forName("UTF-8")));
        return new UriRecord(uri);
    }

    /** Parses a well known URI record */
    private static UriRecord parseWellKnown(NdefRecord record) {
        // Throws IllegalArgumentException unless the record type is exactly the URI record type,
        // so other well-known types such as text are rejected.
        Preconditions.checkArgument(Arrays.equals(record.getType(), NdefRecord.RTD_URI));
        byte[] payload = record.getPayload();
        // An empty payload or an unmapped first byte is not a URI record either.
        Preconditions.checkArgument(payload.length > 0 && URI_PREFIX_MAP.containsKey(payload[0]));

        /*
         * payload[0] contains the URI Identifier Code.
         *
         * payload[1]...payload[payload.length - 1] contains the rest of
         * the URI.
         */
        byte[] prefix = URI_PREFIX_MAP.get(payload[0]).getBytes(Charset.forName("UTF-8"));
        // Example: the payload {0x05, '1', '2'} takes the prefix "tel:" and appends the bytes
        // "12", which gives tel:12.
        byte[] fullUri = Bytes.concat(prefix, Arrays.copyOfRange(payload, 1,
                payload.length));

        Uri uri = Uri.parse(new String(fullUri, Charset.forName("UTF-8")));
        return new UriRecord(uri);
    }

    /**
     * Reports whether parse would succeed. Only IllegalArgumentException is turned into false.
     */
    public static boolean isUri(NdefRecord record) {
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
