/*
 * Loads the region CSV once into a static list and answers every lookup by scanning the rows whose
 * code sits directly under a dotted prefix. Name lists go through names() and code lookups through
 * code(), and both use isChild to test a row. Callers build the next prefix from the bare parts
 * returned earlier: the province code first, then the regency part.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;

import com.sollaro.osmessenger.AppClass.AppController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Indonesian administrative regions (propinsi, kabupaten/kota, kecamatan) from the asset
 * "wilayah.csv", lines "code,name" where the code is "31" for a province, "31.71" for a regency
 * and "31.71.01" for a district. Province and regency codes are handed out as their own part
 * ("31", "71"). Every name list starts with "", which the caller treats as "none chosen".
 */
public class Kependudukan {

    private static final String FILE = "wilayah.csv";
    /**
     * Filled on the first lookup and kept for the life of the process; only the synchronized
     * rows() reads or sets it.
     */
    private static List<String[]> rows;

    public Kependudukan() {
    }

    /** All province names, "" first. */
    public ArrayList<String> propinsi() {
        return names(AppController.getInstance(), "");
    }

    /** The code of the named province, or "" when there is none. */
    public String cari_propinsi(String provName) {
        return code(AppController.getInstance(), "", provName);
    }

    /** The regency names of a province, "" first. */
    public ArrayList cari_kabupaten(String noProp) {
        return names(AppController.getInstance(), noProp + ".");
    }

    /** The code of the named regency within the province, or "" when there is none. */
    public String cari_no_kabupaten(String noProp, String kabName) {
        return code(AppController.getInstance(), noProp + ".", kabName);
    }

    /** The district names of a regency, "" first. */
    public ArrayList cari_kecamatan(Context context, String noProp, String noKab) {
        // Reads the asset through the given context, while the other lookups use the application
        // instance.
        return names(context, noProp + "." + noKab + ".");
    }

    /** Names of the rows directly under the code prefix ("" = provinces). */
    private ArrayList<String> names(Context context, String prefix) {
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        for (String[] row : rows(context)) {
            if (isChild(row[0], prefix)) {
                list.add(row[1]);
            }
        }
        return list;
    }

    private String code(Context context, String prefix, String name) {
        // The first matching row wins when a name repeats under one prefix.
        for (String[] row : rows(context)) {
            if (isChild(row[0], prefix) && row[1].equals(name)) {
                // Strips the prefix so only the last part is returned: under "31." the row "31.71"
                // gives "71".
                return row[0].substring(prefix.length());
            }
        }
        return "";
    }

    private static boolean isChild(String code, String prefix) {
        // With prefix "31.": "31.71" matches; "31.71.01" does not, because a dot follows the
        // prefix; "32.01" does not. With prefix "" only the dotless codes, the provinces, match.
        return code.startsWith(prefix) && code.indexOf('.', prefix.length()) < 0;
    }

    private static synchronized List<String[]> rows(Context context) {
        if (rows == null) {
            List<String[]> read = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(FILE), "UTF-8"))) {
                // The first line is read and dropped as a header.
                String line = reader.readLine(); // header
                while ((line = reader.readLine()) != null) {
                    int comma = line.indexOf(',');
                    // Lines without a comma, or that begin with one, are skipped; the name keeps
                    // any later commas.
                    if (comma > 0) {
                        read.add(new String[]{line.substring(0, comma).trim(), line.substring(comma + 1).trim()});
                    }
                }
            } catch (IOException e) {
                // A failed read leaves rows null, so the next lookup tries the asset again.
                throw new IllegalStateException("cannot read " + FILE, e);
            }
            rows = read;
        }
        return rows;
    }
}
