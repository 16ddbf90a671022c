/*
 * Merges reported points into one Location. addPoint parses each report into a Gps and links it to
 * every earlier point it is connected to. computeLocation splits that graph into cliques, scores
 * each as a Cluster and returns the best center rounded to six decimals. In adjacency, 1 marks an
 * edge not yet in a component, -1 an edge already used, and 0 no edge; every addPoint call has to
 * come before computeLocation.
 */
package com.meituan.mars.android.libmain.offline;

import android.location.Location;
import android.text.TextUtils;

import com.meituan.mars.android.libmain.utils.LocationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FullyConnetedComponent {

    /**
     * Reports after the 512th point are dropped, which keeps indices inside adjacency.
     */
    private final int MAX_POINTS = 512;
    private final static int TYPE_SCALED = 2;
    private ArrayList<Gps> points = new ArrayList<>();

    public short[][] adjacency = new short[MAX_POINTS][MAX_POINTS];

    public ArrayList<ArrayList<Integer>> components = new ArrayList<>();

    public ArrayList<Gps> resultPoints = new ArrayList<>();

    /**
     * A pair needs one '=' with a non-empty key, so "a=1&b&=2&c=3=4" keeps only a=1; null comes
     * back for empty input or when nothing is kept.
     */
    private HashMap<String,String> parseQuery(String queryString){
        HashMap<String,String> retQuery = new HashMap<>();
        if(TextUtils.isEmpty(queryString)){
            retQuery =null;
        }else {
            String[] params = queryString.split("&");
            for(String aParams:params){
                if(aParams.split("=").length == 2 && !TextUtils.isEmpty(aParams.split("=")[0])){
                  retQuery.put(aParams.split("=")[0],aParams.split("=")[1]);
                }
            }
            if(retQuery.isEmpty()){
                retQuery =null;
            }
        }
        return retQuery;
    }

    // Grows a clique starting from edge (v, u); visited edges are marked with -1.
    private void markComponent(int v, int u) {
        ArrayList<Integer> qv = new ArrayList<>();
        qv.add(v);
        qv.add(u);
        adjacency[v][u] = -1;
        adjacency[u][v] = -1;
        ArrayList<Integer> d = new ArrayList<>();
        // A -1 entry still counts as joined, so a point already in one clique can be picked again
        // and sit in several components.
        for (int i = 0; i < points.size(); i++) {
            if (adjacency[v][i] != 0 && adjacency[u][i] != 0) {
                d.add(i);
            }
        }
        // Each step adds the first candidate w, marks its edges to every member as used, and keeps
        // only candidates also joined to w. Members therefore stay pairwise joined, and the clique
        // is maximal for this order, though not necessarily the largest.
        while (!d.isEmpty()) {
            int w = d.get(0);
            d.remove(0);
            for (Integer i : qv) {
                adjacency[w][i] = -1;
                adjacency[i][w] = -1;
            }
            qv.add(w);
            int i = 0;
            while (i < d.size()) {
                int p = d.get(i);
                if (adjacency[w][p] == 0) {
                    d.remove(i);
                    // Steps back so the i++ below reaches the element that moved into slot i.
                    i--;
                }
                i++;
            }
        }
        components.add(qv);
    }

    public ArrayList<ArrayList<Integer>> getComponents() {
        return components;
    }


    public void addPoint(int algoType, String info, int boost) {
        if(!TextUtils.isEmpty(info)){
            int oldSize = points.size();
            // Needs four numeric '|' fields, otherwise it throws. Field 2 is truncated to int, and
            // field 3 (acc) is cut to 60% for TYPE_SCALED, so 50 becomes 30.
            String[] values = info.split("\\|");
            double acc = Double.valueOf(values[3]);
            if (algoType == TYPE_SCALED) {
                acc *= 0.6;
            }
            double activity = 0;
            activity = Double.valueOf(values[2]);
            Gps gps = new Gps(Double.valueOf(values[0]),Double.valueOf(values[1]),
                    (int)activity, acc, System.currentTimeMillis(),
                    boost, algoType);
            if (points.size() < MAX_POINTS) {
                points.add(gps);
            }
            // Only pairs of an old point and the new one are tested, since earlier pairs were set
            // by earlier calls; a dropped point leaves size equal to oldSize and links nothing.
            for (int i = 0; i < oldSize; i++) {
                for (int j = oldSize; j < points.size(); j++) {
                    if(points.get(i).isConnectedTo(points.get(j))) {
                        adjacency[i][j] = (short)1;
                        adjacency[j][i] = (short)1;
                    }
                }
            }
        }
    }

    public void setResultPoints(ArrayList<Gps> result) {
        this.resultPoints = result;
    }

    public void setAdjacency(short[][] adj) {
        this.adjacency = adj;
    }

    public short[][] getAdjacency() {
        return adjacency;
    }

    public ArrayList<Gps> getResultPoints() {
        return resultPoints;
    }

    public void buildComponents() throws Exception {
        // markComponent turns every edge it uses to -1, so each remaining positive entry seeds one
        // new clique.
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < points.size(); j++) {
                if (adjacency[i][j] > 0) {
                    markComponent(i, j);
                }
            }
        }
        // points without any visited edge form single-point components
        for (int i = 0; i < points.size(); i++) {
            boolean rs = true;
            for (int j = 0; j < points.size(); j++) {
                // Nothing turns an entry back to 1, so no positive entry survives the first pass.
                // A row with a -1 already belongs to a clique, and a row of zeros becomes a
                // one-point component.
                if (adjacency[i][j] > 0) {
                    throw new Exception("Non-Visited Edge");
                }
                else if (adjacency[i][j] < 0) {
                    rs = false;
                    break;
                }

            }
            if (rs) {
                ArrayList<Integer> rv = new ArrayList<>();
                rv.add(i);
                components.add(rv);
            }
        }
    }

    public Location computeLocation() throws Exception {
        Location location = null;
        buildComponents();
        ArrayList<Gps> finalPoints = new ArrayList<>();
        ArrayList<Cluster> clusters = new ArrayList<Cluster>();
        for (ArrayList<Integer> component : this.getComponents()) {
            Cluster c = new Cluster();
            for (Integer p : component) {
                c.addGps(this.points.get(p));
            }
            c.updateScore();
            clusters.add(c);
        }
        if (clusters.isEmpty())
            return null;
        else {
            // Only the first center, that of the highest score, is used; at most 100 centers are
            // computed.
            Collections.sort(clusters);
            for (int i = 0; i < clusters.size() && finalPoints.size() < 100; i++) {
                finalPoints.add(clusters.get(i).computeCenterGps());
            }

            if (finalPoints == null || finalPoints.isEmpty()) {
                return null;
            }

            // Rounds the exact double half up to six decimals, about 0.1 m of latitude.
            double lat = new BigDecimal(finalPoints.get(0).getLatitude())
                    .setScale(6, RoundingMode.HALF_UP).doubleValue();
            double lng = new BigDecimal(finalPoints.get(0).getLongitude())
                    .setScale(6, RoundingMode.HALF_UP).doubleValue();

            location = new Location("gears");
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(Math.round(finalPoints.get(0).getAccuracy()));
            // A Location that LocationUtils.isValidLocation rejects becomes null, as does the
            // result with no points at all.
            if (!LocationUtils.isValidLocation(location)) {
                location = null;
            }
        }
        return location;
    }
}
