/*
 * Turns a type string into groups of integer codes and keeps a second, filtered view of those
 * groups. The factory runs parsing and then filtering once in the constructor, so both lists are
 * fixed before any getter is used. Groups are separated by '|' and the codes inside a group by
 * ','. The supported list holds the same group objects as the origin list, in the same order, but
 * keeps only groups in which Types.isKnownType accepts every code.
 */
package com.meituan.android.yoda.data;

import android.text.TextUtils;

import com.meituan.android.yoda.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses a type string into groups of type codes.
 */
public final class TypeChecker {

    private static String TAG = TypeChecker.class.getSimpleName();
    private static final Pattern PIPE_PATTERN = Pattern.compile("\\|");
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Parsed groups in input order, including groups with unknown codes or no codes at all.
     */
    private ArrayList<ArrayList<Integer>> originTypeList = new ArrayList<>(8);
    private ArrayList<ArrayList<Integer>> supportTypeList;

    private TypeChecker(String types) {
        parseTypeGroups(types, originTypeList);
        supportTypeList = new ArrayList<>(8);
        copySupportedGroups(supportTypeList, originTypeList);
    }

    public static TypeChecker create(String types) {
        return new TypeChecker(types);
    }

    /**
     * The whole string is trimmed before splitting and empty segments are skipped, so "1,4||40"
     * yields two groups, [1,4] and [40]; a null or empty string leaves the list empty.
     */
    private void parseTypeGroups(String types, ArrayList<ArrayList<Integer>> groups) {
        if (!TextUtils.isEmpty(types)) {
            String[] array = PIPE_PATTERN.split(types.trim());
            for (String typeStr : array) {
                if (!TextUtils.isEmpty(typeStr)) {
                    ArrayList<Integer> codes = new ArrayList<>(4);
                    parseTypeCodes(typeStr, codes);
                    groups.add(codes);
                }
            }
        }
    }

    private void copySupportedGroups(List<ArrayList<Integer>> supported,
                                     List<ArrayList<Integer>> origin) {
        if (supported == null || origin == null) {
            return;
        }
        // A group is added only when the loop reaches its last code with every code known. An
        // empty group never enters the loop, so it is never added. Example: [1,69] stops at 69 and
        // is skipped, while [1,40] is added.
        for (ArrayList<Integer> group : origin) {
            boolean result = true;
            for (int i = 0; i < group.size(); i++) {
                if (Types.isKnownType(group.get(i))) {
                    result = true;
                } else {
                    result = false;
                    break;
                }
                // here, 'i' equals 'group.size() - 1', add it to supportedLists
                if (i == group.size() - 1 && result) {
                    supported.add(group);
                }
            }
        }
    }

    private void parseTypeCodes(String str, ArrayList<Integer> codes) {
        // Each comma piece goes to Utils.parseInt as it is, so a group keeps the input's order and
        // any repeated codes.
        String[] array = COMMA_PATTERN.split(str.trim());
        for (String item : array) {
            codes.add(Utils.parseInt(item));
        }
    }

    public int getOriginCount() {
        return originTypeList.size();
    }

    /**
     * indexOf compares groups by content, so an equal but distinct list still matches, and
     * repeated groups give the first position.
     */
    public int indexOfOrigin(ArrayList<Integer> group) {
        return originTypeList.indexOf(group);
    }

    /**
     * Returns null for any index at or past the end; with two groups, index 2 gives null.
     */
    public ArrayList<Integer> getOriginGroup(int idx) {
        return idx > (getOriginCount() - 1) ? null : originTypeList.get(idx);
    }

    public int getSupportCount() {
        return supportTypeList.size();
    }

    public int indexOfSupport(ArrayList<Integer> group) {
        return supportTypeList.indexOf(group);
    }

    public ArrayList<Integer> getSupportGroup(int idx) {
        return idx > (getSupportCount() - 1) ? null : supportTypeList.get(idx);
    }

    @Override
    public String toString() {
        // The text ends with Object's class-name-and-hash string from super.toString().
        return "TypeChecker{" +
                "originTypeList=" + originTypeList +
                ", supportTypeList=" + supportTypeList +
                '}' + super.toString();
    }
}
