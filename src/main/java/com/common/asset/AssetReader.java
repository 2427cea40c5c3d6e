/*
 * Reads a text asset from the app's assets line by line as UTF-8 and returns the lines in a list
 * that is never null.
 */
package com.common.asset;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetReader {

    /** The lines of an asset file; what could be read when reading fails. */
    public static List<String> readLines(Context context, String assetName) {
        List<String> lines = new ArrayList<>();
        // Try-with-resources closes the reader and the asset stream. A missing asset or a read
        // error lands in the catch, so the caller gets an empty or partial list.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }
}
