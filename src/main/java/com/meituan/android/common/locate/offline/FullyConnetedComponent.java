/*
 * Combines entries parsed from text into one Location by grouping mutually compatible entries.
 * addPoint appends each entry to lstAtomicCluster and records edges between compatible entries in
 * AdjTable. doGetPos calls getComponents, which covers every edge with greedily grown cliques,
 * plus singletons for isolated entries, in lstFcc. It then builds one Cluster per clique, sorts
 * them and reports the first cluster's center. An AdjTable cell holds 0 for no edge, 1 for an edge
 * not yet assigned to a clique and -1 for an assigned edge, so every addPoint call must come
 * before doGetPos.
 */
package com.meituan.android.common.locate.offline;

import android.location.Location;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LocationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FullyConnetedComponent
{
    private static final int CGI_TYPE_NB = 2;

    /**
     * Caps the number of entries and sizes the square AdjTable; addPoint drops entries beyond 512.
     */
    private final int MAX_FCC_SIZE = 512;

    public short[][] AdjTable;

    private ArrayList<Gps> lstAtomicCluster = new ArrayList<Gps>();

    /**
     * Set only by the constructor and setAtomicCluster; addPoint fills lstAtomicCluster instead.
     */
    public ArrayList<Gps> atomicCluster;

    public ArrayList<ArrayList<Integer>> lstFcc;

    public FullyConnetedComponent()
    {
        this.AdjTable = new short[MAX_FCC_SIZE][MAX_FCC_SIZE];
        this.lstFcc = new ArrayList<ArrayList<Integer>>();
        this.atomicCluster = new ArrayList<Gps>();
    }

    /**
     * Keeps only pieces with exactly one '=' and a non-empty key, and later keys overwrite earlier
     * ones. For example, "a=1&b=&c=2=3" yields {a=1}, since "b=" splits to one part. Returns null
     * for empty input or when no pair is valid.
     */
    private HashMap<String, String> getMacKeyValueMap(String mac)
    {
        HashMap<String, String> result = null;
        if (!TextUtils.isEmpty(mac))
        {
            result = new HashMap<String, String>();
            for (String dts : mac.split("&"))
            {
                if (dts.split("=").length == 2
                        && !TextUtils.isEmpty(dts.split("=")[0]))
                {
                    result.put(dts.split("=")[0], dts.split("=")[1]);
                }
            }
            if (result.isEmpty())
            {
                result = null;
            }
        }
        return result;
    }

    private void getOneComponent(final int i, final int j)
    {
        final ArrayList<Integer> lstAdjPoint = new ArrayList<Integer>();
        lstAdjPoint.add(i);
        lstAdjPoint.add(j);
        this.AdjTable[i][j] = -1;
        this.AdjTable[j][i] = -1;

        final ArrayList<Integer> lstCmnDif = new ArrayList<Integer>();

        // Candidates are the entries linked to both seeds by an assigned or unassigned edge.
        // Because addPoint never sets the diagonal, the seeds themselves are excluded, and an
        // entry can join several cliques.
        for (int l = 0; l < lstAtomicCluster.size(); l++)
        {
            if ((this.AdjTable[i][l] != 0) && (this.AdjTable[j][l] != 0))
            {
                lstCmnDif.add(l);
            }
        }
        // Greedy growth: the first remaining candidate joins, its edges to every member are marked
        // -1, and candidates not adjacent to it are dropped. The list therefore always holds
        // entries adjacent to every member.
        while (!lstCmnDif.isEmpty())
        {
            final int l = lstCmnDif.get(0);
            lstCmnDif.remove(0);
            for (final Integer ik : lstAdjPoint)
            {
                this.AdjTable[ik][l] = -1;
                this.AdjTable[l][ik] = -1;
            }
            lstAdjPoint.add(l);
            int ii = 0;
            while (ii < lstCmnDif.size())
            {
                if (this.AdjTable[l][lstCmnDif.get(ii)] == 0)
                {
                    lstCmnDif.remove(ii);
                }
                else
                {
                    ii++;
                }
            }
        }
        this.lstFcc.add(lstAdjPoint);
    }

    public void addPoint(int mType, String qmdl_str, int mSource)
    {

        if (!TextUtils.isEmpty(qmdl_str))
        {
            final int oldSize = this.lstAtomicCluster.size();
            String token = "\\|";
            String[] qstr = qmdl_str.split(token);

            // Fields are lat|lon|integer|radius|long in that order; fewer than five fields or a
            // non-number throws.
            double dRadius = Double.valueOf(qstr[3]);

            if (mType == CGI_TYPE_NB)
            {
                dRadius = dRadius * 0.6;
            }
            Gps gp = new Gps(Double.valueOf(qstr[0]),
                    Double.valueOf(qstr[1]), Integer.valueOf(qstr[2]),
                    dRadius, Long.valueOf(qstr[4]), mSource, mType);
            if (this.lstAtomicCluster.size() < MAX_FCC_SIZE)
            {
                this.lstAtomicCluster.add(gp);
            }

            // rebuild AdjTable
            for (int i = 0; i < oldSize; i++)
            {
                for (int j = oldSize; j < this.lstAtomicCluster.size(); j++)
                {
                    if (this.lstAtomicCluster.get(i).isCompatible(
                            this.lstAtomicCluster.get(j)))
                    {
                        this.AdjTable[i][j] = 1;
                        this.AdjTable[j][i] = 1;
                    }
                }
            }
        }
    }

    public Location doGetPos() throws Exception
    {
        Location lo = null;
        this.getComponents();
        ArrayList<Gps> lstGp = new ArrayList<Gps>();
        ArrayList<Cluster> lstCls = new ArrayList<Cluster>();
        for (final ArrayList<Integer> Fcc : this.getLstFcc())
        {
            final Cluster cls = new Cluster();
            for (final Integer p : Fcc)
            {
                cls.addPos(this.lstAtomicCluster.get(p));
            }
            cls.endJoin();
            lstCls.add(cls);
        }

        if (lstCls.isEmpty())
        {
            return null;
        }

        // The order comes from Cluster's natural ordering. Up to 100 centers are collected, but
        // only the first is used.
        Collections.sort(lstCls);

        for (int n = 0; (n < lstCls.size()) && (lstGp.size() < 100); n++)
        {
            lstGp.add(lstCls.get(n).getCenter());
        }

        if ((lstGp == null) || lstGp.isEmpty())
        {
            return null;
        }
        // new BigDecimal(double) takes the exact binary value and then rounds half-up to six
        // digits, so 31.2304167 becomes 31.230417.
        final BigDecimal bigLat = new BigDecimal(lstGp.get(0).getLat())
                .setScale(6, RoundingMode.HALF_UP);
        final BigDecimal bigLon = new BigDecimal(lstGp.get(0).getLon())
                .setScale(6, RoundingMode.HALF_UP);
        lo = new Location("gears");
        lo.setLatitude(bigLat.doubleValue());
        lo.setLongitude(bigLon.doubleValue());
        lo.setAccuracy(Math.round(lstGp.get(0).getAccuracy()));
        // Returns null instead of the fix when LocationUtils rejects it.
        if (!LocationUtils.isValidLocation(lo))
        {
            lo = null;
        }
        return lo;
    }

    public short[][] getAdjTable()
    {
        return this.AdjTable;
    }

    public ArrayList<Gps> getAtomicCluster()
    {
        return this.atomicCluster;
    }

    public void getComponents() throws Exception
    {
        // First pass: each edge that is still positive seeds a clique, which turns that edge and
        // the clique's other edges to -1, so later seeds skip them.
        for (int i = 0; i < this.lstAtomicCluster.size(); i++)
        {
            for (int j = 0; j < this.lstAtomicCluster.size(); j++)
            {
                if (this.AdjTable[i][j] > 0)
                {
                    this.getOneComponent(i, j);
                }
            }
        }
        // Second pass: any leftover positive edge throws, and an entry with no -1 edge becomes a
        // one-entry component.
        for (int i = 0; i < this.lstAtomicCluster.size(); i++)
        {
            boolean isSingle = true;
            for (int j = 0; j < this.lstAtomicCluster.size(); j++)
            {
                if (this.AdjTable[i][j] > 0)
                {
                    throw new Exception("Non-Visited Edge");
                }
                else if (this.AdjTable[i][j] < 0)
                {
                    isSingle = false;
                    break;
                }
            }
            if (isSingle)
            {
                final ArrayList<Integer> lstPoint = new ArrayList<Integer>();
                lstPoint.add(i);
                this.lstFcc.add(lstPoint);
            }
        }
    }

    public ArrayList<ArrayList<Integer>> getLstFcc()
    {
        return this.lstFcc;
    }

    /**
     * The replacement must cover the entry count in both dimensions, because every pass indexes it
     * by entry position.
     */
    public void setAdjTable(final short[][] adjTable)
    {
        this.AdjTable = adjTable;
    }

    public void setAtomicCluster(final ArrayList<Gps> atomicCluster)
    {
        this.atomicCluster = atomicCluster;
    }
}
