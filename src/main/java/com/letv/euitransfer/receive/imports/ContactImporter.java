/*
 * Reads a received vCard file into a string, parses it into in-memory cards, and writes each card
 * to the contacts provider as a raw contact with no account, plus name, phone and email data rows.
 * parse first joins continued lines, then reads the properties between each BEGIN:VCARD and
 * END:VCARD, keeping only cards that hold at least one kept property. init must run before
 * importFile, since it sets the path that importFile reads and onEnd deletes. After each card is
 * inserted, the callback receives the running count under the type "contact".
 */
package com.letv.euitransfer.receive.imports;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.SocketUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports the contacts of a received vCard file (versions 2.1 and 3.0; N, FN, TEL and EMAIL) as
 * raw contacts with name, phone and email data rows.
 */
public class ContactImporter extends Importer {
    private static final String TAG = "ContactImporter";

    private Context context;
    private String filePath;

    /**
     * One parsed vCard. Phones and emails are kept as {value, type} pairs.
     */
    private static class VCard {
        String displayName;
        String[] name;
        /**
         * Each entry is {String value, Integer type constant}; insert casts both elements back, so
         * each pair must hold exactly these types.
         */
        List<Object[]> phones = new ArrayList<Object[]>();
        List<Object[]> emails = new ArrayList<Object[]>();

        boolean isEmpty() {
            // A card is kept only if it has an FN, an N or at least one phone or email; an N with
            // an empty value still counts, because splitStructured returns at least one part.
            return TextUtils.isEmpty(displayName) && name == null && phones.isEmpty()
                    && emails.isEmpty();
        }
    }

    @Override
    public void init(Context cxt, String... params) {
        context = cxt;
        // params must hold at least one element, the file path.
        filePath = params[0];
    }

    @Override
    public boolean importFile() {
        LogUtils.i(TAG, "-- contact importFile-->>");
        List<VCard> cards;
        try {
            FileInputStream in = new FileInputStream(filePath);
            // The whole file is read into memory before parsing; any IOException while opening or
            // reading makes the import return false.
            cards = parse(SocketUtils.getInputStreamContent(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // A file that yields no cards is reported as a failed import, the same as a read error.
        if (cards.isEmpty()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < cards.size(); i++) {
            insert(resolver, cards.get(i));
            if (callBack != null) {
                callBack.onProgressUpdate("contact", String.valueOf(i + 1));
            }
        }
        return true;
    }

    @Override
    public void onFailure() {
        LogUtils.i(TAG, " contact import on Failure ");
    }

    @Override
    public void onEnd() {
        LogUtils.i(TAG, " contact import on end , del:" + new File(filePath).delete());
    }

    private static void insert(ContentResolver resolver, VCard card) {
        ContentValues raw = new ContentValues();
        // A null account type and name make the raw contact a local one on the device.
        raw.putNull(RawContacts.ACCOUNT_TYPE);
        raw.putNull(RawContacts.ACCOUNT_NAME);
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));

        // cv starts with two entries, the raw contact id and the mimetype, so the size() > 2 check
        // below is true only when a display name or a name part was added.
        ContentValues cv = dataRow(rawId, StructuredName.CONTENT_ITEM_TYPE);
        // Without FN the provider builds the display name from the parts, in the name's own style.
        if (!TextUtils.isEmpty(card.displayName)) {
            cv.put(StructuredName.DISPLAY_NAME, card.displayName);
        }
        // N parts map by position to family, given, middle, prefix and suffix; extra parts are
        // ignored. For example "Doe;John;;Dr." sets family Doe, given John and prefix Dr., and
        // skips the empty middle name.
        String[] n = card.name == null ? new String[0] : card.name;
        String[] cols = {StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME,
                StructuredName.MIDDLE_NAME, StructuredName.PREFIX, StructuredName.SUFFIX};
        for (int i = 0; i < cols.length && i < n.length; i++) {
            if (!TextUtils.isEmpty(n[i])) {
                cv.put(cols[i], n[i]);
            }
        }
        if (cv.size() > 2) {
            resolver.insert(Data.CONTENT_URI, cv);
        }
        for (Object[] p : card.phones) {
            cv = dataRow(rawId, Phone.CONTENT_ITEM_TYPE);
            cv.put(Phone.NUMBER, (String) p[0]);
            cv.put(Phone.TYPE, (Integer) p[1]);
            resolver.insert(Data.CONTENT_URI, cv);
        }
        for (Object[] e : card.emails) {
            cv = dataRow(rawId, Email.CONTENT_ITEM_TYPE);
            cv.put(Email.ADDRESS, (String) e[0]);
            cv.put(Email.TYPE, (Integer) e[1]);
            resolver.insert(Data.CONTENT_URI, cv);
        }
    }

    private static ContentValues dataRow(long rawId, String mimeType) {
        ContentValues cv = new ContentValues();
        cv.put(Data.RAW_CONTACT_ID, rawId);
        cv.put(Data.MIMETYPE, mimeType);
        return cv;
    }

    /**
     * Parses every BEGIN:VCARD ... END:VCARD block. Folded lines (leading space or tab) and
     * quoted-printable soft line breaks (trailing '=') are joined first.
     */
    static List<VCard> parse(String text) {
        List<String> lines = new ArrayList<String>();
        // Line ends may be CRLF, CR or LF.
        for (String line : text.split("\r\n|\r|\n")) {
            int last = lines.size() - 1;
            // A folded line drops its single leading space or tab and is appended to the previous
            // line, e.g. "EMAIL:a@b" then " c" gives "EMAIL:a@bc".
            if (last >= 0 && (line.startsWith(" ") || line.startsWith("\t"))) {
                lines.set(last, lines.get(last) + line.substring(1));
            } else if (last >= 0 && lines.get(last).toUpperCase().contains("QUOTED-PRINTABLE")
                    && lines.get(last).endsWith("=")) {
                String prev = lines.get(last);
                lines.set(last, prev.substring(0, prev.length() - 1) + line.trim());
            } else {
                lines.add(line);
            }
        }
        List<VCard> cards = new ArrayList<VCard>();
        VCard card = null;
        for (String line : lines) {
            // Only the first colon separates parameters from the value, so any colons inside the
            // value are kept.
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] params = line.substring(0, colon).split(";");
            // A group prefix is dropped, e.g. "item1.TEL" becomes "TEL"; without a '.' the index
            // is -1, so the substring starts at 0.
            String prop = params[0].substring(params[0].indexOf('.') + 1).trim().toUpperCase();
            String value = line.substring(colon + 1);
            // A new BEGIN replaces any unfinished card, which is then lost.
            if (prop.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                card = new VCard();
                continue;
            }
            if (card == null) {
                continue;
            }
            if (prop.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
                if (!card.isEmpty()) {
                    cards.add(card);
                }
                card = null;
                continue;
            }
            // Type tokens are wrapped in commas so that whole-token contains() checks work:
            // "TYPE=CELL,VOICE" then "PREF" gives ",CELL,VOICE,,PREF,".
            String types = "";
            String charset = "UTF-8";
            boolean qp = false;
            for (int i = 1; i < params.length; i++) {
                String p = params[i].trim().toUpperCase();
                if (p.startsWith("ENCODING=")) {
                    // Any other ENCODING value, such as BASE64, clears qp, so the value is kept
                    // undecoded.
                    qp = p.endsWith("QUOTED-PRINTABLE");
                } else if (p.startsWith("CHARSET=")) {
                    charset = p.substring(8);
                } else if (p.equals("QUOTED-PRINTABLE")) {
                    qp = true;
                } else {
                    // "TYPE=CELL,VOICE" in 3.0, bare "CELL" in 2.1.
                    types += "," + p.substring(p.indexOf('=') + 1) + ",";
                }
            }
            if (qp) {
                value = decodeQuotedPrintable(value, charset);
            }
            if (prop.equals("FN")) {
                // A later FN or N replaces an earlier one. TEL values are only trimmed, not
                // unescaped.
                card.displayName = unescape(value).trim();
            } else if (prop.equals("N")) {
                card.name = splitStructured(value);
            } else if (prop.equals("TEL") && !value.trim().isEmpty()) {
                card.phones.add(new Object[]{value.trim(), phoneType(types)});
            } else if (prop.equals("EMAIL") && !value.trim().isEmpty()) {
                card.emails.add(new Object[]{unescape(value).trim(), emailType(types)});
            }
        }
        LogUtils.i(TAG, " parsed contacts : " + cards.size());
        return cards;
    }

    private static int phoneType(String types) {
        // CELL takes precedence over all other types, so ",CELL,FAX," gives TYPE_MOBILE. FAX
        // combines with HOME or WORK, e.g. ",WORK,FAX," gives TYPE_FAX_WORK. PREF alone gives
        // TYPE_MAIN, and no known token gives TYPE_OTHER.
        boolean fax = types.contains(",FAX,");
        if (types.contains(",CELL,")) {
            return Phone.TYPE_MOBILE;
        } else if (types.contains(",HOME,")) {
            return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        } else if (types.contains(",WORK,")) {
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        } else if (fax) {
            return Phone.TYPE_OTHER_FAX;
        } else if (types.contains(",PAGER,")) {
            return Phone.TYPE_PAGER;
        } else if (types.contains(",MAIN,") || types.contains(",PREF,")) {
            return Phone.TYPE_MAIN;
        }
        return Phone.TYPE_OTHER;
    }

    private static int emailType(String types) {
        // HOME is checked before WORK and CELL, so a value typed with both HOME and WORK becomes
        // TYPE_HOME.
        if (types.contains(",HOME,")) {
            return Email.TYPE_HOME;
        } else if (types.contains(",WORK,")) {
            return Email.TYPE_WORK;
        } else if (types.contains(",CELL,")) {
            return Email.TYPE_MOBILE;
        }
        return Email.TYPE_OTHER;
    }

    /**
     * Splits a structured value on the ';' that are not escaped, and unescapes each part.
     */
    private static String[] splitStructured(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The backslash and the escaped char are kept together, so an escaped ';' does not
            // split the value; unescape resolves it afterwards. For example "Doe\;Jr;John" gives
            // ["Doe;Jr", "John"].
            if (c == '\\' && i + 1 < value.length()) {
                sb.append(c).append(value.charAt(++i));
            } else if (c == ';') {
                parts.add(unescape(sb.toString()).trim());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // The last part is always added, so an empty value yields one empty part.
        parts.add(unescape(sb.toString()).trim());
        return parts.toArray(new String[0]);
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                // "\n" or "\N" becomes a newline, and any other escaped char is kept without its
                // backslash, e.g. "\," gives ",". A lone trailing backslash is kept as it is.
                sb.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String decodeQuotedPrintable(String s, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An escape needs two chars after the '='; "=3D" writes the byte 0x3D. A '=' with
            // fewer than two chars after it is written as it stands.
            if (c == '=' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape, kept as it is
                }
            }
            out.write(c);
        }
        try {
            // Bytes are decoded with the CHARSET parameter; a name the platform does not know
            // falls back to the default charset.
            return out.toString(charset);
        } catch (UnsupportedEncodingException e) {
            return out.toString();
        }
    }
}
