// Stand-in for the Baidu search server's place data: the POIs of pois.tsv, a class-path resource beside this class.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PoiStore {
    private static List<PoiInfo> pois;
    private static List<String> texts;

    /** The POIs whose name, address or kinds contain the keyword ("*" wildcards dropped); all for an empty one. */
    public static synchronized List<PoiInfo> match(String keyword) {
        if (pois == null) {
            load();
        }
        String k = keyword == null ? "" : keyword.replace("*", "").trim();
        List<PoiInfo> found = new ArrayList<>();
        for (int i = 0; i < pois.size(); i++) {
            if (texts.get(i).contains(k)) {
                found.add(pois.get(i));
            }
        }
        return found;
    }

    /** The place nearest to the point, if one lies within maxMetres. */
    public static PoiInfo nearest(LatLng point, double maxMetres) {
        PoiInfo nearest = null;
        for (PoiInfo p : match("")) {
            double d = DistanceUtil.getDistance(p.location, point);
            if (d <= maxMetres) {
                maxMetres = d;
                nearest = p;
            }
        }
        return nearest;
    }

    private static void load() {
        pois = new ArrayList<>();
        texts = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiStore.class.getResourceAsStream("pois.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 7) {
                    continue;
                }
                PoiInfo p = new PoiInfo();
                p.uid = f[0];
                p.name = f[1];
                p.address = f[2];
                p.city = f[3];
                p.location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                pois.add(p);
                texts.add(f[1] + " " + f[2] + " " + f[6]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
