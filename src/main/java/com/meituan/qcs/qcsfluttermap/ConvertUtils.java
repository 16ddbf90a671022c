/*
 * Converts the loosely typed values that arrive from Dart (nested Maps, Lists, Numbers, Booleans,
 * Strings and byte arrays) into map SDK objects: reports, polylines, markers, heat overlays,
 * camera updates, locations, map options and icons. It also turns LatLng, bounds and screen points
 * back into JSONObject. Each parser casts its argument with toMap, reads named keys and converts
 * values through the cast helpers at the end. A missing key is skipped, and a failed value is
 * usually printed and skipped, so results are often partly filled rather than rejected. Parsers
 * that take an options object write into it, and no state is kept between calls.
 */
package com.meituan.qcs.qcsfluttermap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;

import com.meituan.qcs.android.map.factory.BitmapDescriptorFactory;
import com.meituan.qcs.android.map.factory.CameraUpdateFactory;
import com.meituan.qcs.android.map.interfaces.BitmapDescriptor;
import com.meituan.qcs.android.map.interfaces.CameraUpdate;
import com.meituan.qcs.android.map.interfaces.QcsMap;
import com.meituan.qcs.android.map.model.CustomMapStyleOptions;
import com.meituan.qcs.android.map.model.HeatOverlayOptions;
import com.meituan.qcs.android.map.model.LatLng;
import com.meituan.qcs.android.map.model.LatLngBounds;
import com.meituan.qcs.android.map.model.MyLocationStyle;
import com.meituan.qcs.android.map.model.PolylineOptions;
import com.meituan.qcs.android.map.model.WeightedLatLng;
import com.meituan.qcs.qcsfluttermap.info.InfoMarkerOptions;
import com.meituan.qcs.qcsfluttermap.info.InfoMultiColorStyleSegment;
import com.meituan.qcs.qcsfluttermap.info.QcsMapOption;
import com.sankuai.meituan.mapsdk.mapcore.report.InfoReport;
import com.sankuai.meituan.mapsdk.mapcore.report.InfoReportLogan;
import com.sankuai.meituan.mapsdk.mapcore.report.InfoReportOcean;

import io.flutter.view.FlutterMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static methods, with no fields or cache. Each call therefore depends only on its
 * arguments and, for the parse methods, on the options object passed in.
 */
public class ConvertUtils {

    /**
     * Builds an InfoReport from a map with optional 'logan' and 'ocean' entries. Each half is
     * parsed in its own try, so a malformed 'ocean' still leaves a parsed 'logan' in place. A map
     * argument always yields a report, possibly with both parts unset.
     */
    public static InfoReport toInfoReport(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> infoReportMap = toMap(obj);
        if (infoReportMap == null) {
            return null;
        }
        InfoReport infoReport = new InfoReport();
        Object logan = infoReportMap.get("logan");
        if (logan != null) {
            try {
                infoReport.logan = toInfoReportLogan(logan);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        Object ocean = infoReportMap.get("ocean");
        if (ocean != null) {
            try {
                infoReport.ocean = toInfoReportOcean(ocean);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return infoReport;
    }

    /**
     * Reads 'name' and 'msg' as strings and passes a missing key on as a null string. A value that
     * is not a String throws inside the try, and the method then returns null instead of a
     * half-built entry.
     */
    public static InfoReportLogan toInfoReportLogan(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        try {
            Object name = map.get("name");
            Object msg = map.get("msg");
            return new InfoReportLogan(toStr(name), toStr(msg));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static InfoReportOcean toInfoReportOcean(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        try {
            Object isNavi = map.get("isNavi");
            Object eventId = map.get("eventId");
            Object extras = map.get("extras");
            // Both 'isNavi' and 'eventId' are required, and without either no ocean entry is
            // produced. 'extras' may be absent and is then passed on as null.
            if (isNavi == null || eventId == null) {
                return null;
            }
            boolean isNaviBool = false;
            try {
                // A non-Boolean 'isNavi' is printed and treated as false, so the event still goes
                // out under the second identifier below.
                isNaviBool = toBoolean(isNavi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unchecked cast: a value that is not a Map throws here and the outer catch returns
            // null. The map's keys and values are not checked.
            Map<String, Object> eventParams = (Map<String, Object>) extras;
            // The first argument is a fixed category string, and isNavi picks between two fixed
            // identifiers. eventId becomes the third argument as a string.
            return new InfoReportOcean(
                    "ditu",
                    isNaviBool ? "c_ditu_nsp5iif6" : "c_ditu_qxbuybhp",
                    toStr(eventId),
                    eventParams
            );
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static int toVersion(Object obj) {
        // -1 means no version, and it is also the result when 'version' is not a Number. A Double
        // such as 3.9 is truncated to 3 by intValue.
        int version = -1;
        if (obj == null) {
            return version;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return version;
        }
        Object arg = map.get("version");
        if (arg != null) {
            try {
                version = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
                version = -1;
            }
        }
        return version;
    }

    public static String[] toStringArray(Object obj) {
        if (obj == null) {
            return null;
        }
        // Fixed three-slot result: index 0 holds 'type', 1 holds 'subType' and 2 holds 'param'. A
        // missing or non-string entry leaves its slot null, so callers must check each slot, not
        // just the array.
        String[] result = new String[3];
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object arg = map.get("type");
        if (arg != null) {
            try {
                result[0] = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("subType");
        if (arg != null) {
            try {
                result[1] = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("param");
        if (arg != null) {
            try {
                result[2] = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Splits a polyline update into three raw lists: index 0 holds polylines to add, 1 those to
     * change and 2 the ids to remove. Elements are not inspected here, and an absent key leaves
     * its slot null.
     */
    public static List<Object>[] toPolylineLists(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        List<Object>[] result = new List[3];
        Object arg = map.get("polylinesToAdd");
        if (arg != null) {
            try {
                // The cast checks only that the value is a List, because the element type is
                // erased. A wrong element type surfaces later when an element is read. A non-List
                // lands in the catch and leaves the slot null.
                result[0] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[0] = null;
            }
        }
        arg = map.get("polylinesToChange");
        if (arg != null) {
            try {
                result[1] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[1] = null;
            }
        }
        arg = map.get("polylineIdsToRemove");
        if (arg != null) {
            try {
                result[2] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[2] = null;
            }
        }
        return result;
    }

    /**
     * Fills the caller's PolylineOptions from one polyline map and returns its 'id'. A non-string
     * id returns null before any option is written. An absent id also gives null, but the options
     * are still filled, so a null return does not prove the options were untouched.
     */
    public static String parsePolyline(Object obj, PolylineOptions options) {
        if (obj == null || options == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        String id = null;
        Object arg = map.get("id");
        if (arg != null) {
            try {
                id = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Points must be added before the style is read: multiColorPattern sizes its per-point
        // color arrays from options.getPoints() and yields no pattern when that list is null.
        arg = map.get("points");
        if (arg != null) {
            try {
                List<?> pointArgs = toList(arg);
                if (pointArgs != null && pointArgs.size() > 0) {
                    List<LatLng> points = new ArrayList<>();
                    for (int i = 0; i < pointArgs.size(); i++) {
                        try {
                            // Points that fail conversion or LatLng validation are dropped one at
                            // a time, and the rest are kept. For example, three points with a bad
                            // middle one become a two-point line.
                            LatLng latLng = toLatLng(pointArgs.get(i));
                            if (latLng != null) {
                                points.add(latLng);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // addPoints receives the filtered list even when every point was dropped, in
                    // which case the list is empty.
                    options.addPoints(points);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        arg = map.get("polylineStyle");
        if (arg != null) {
            try {
                applyPolylineStyle(arg, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    /**
     * Sets the pattern chosen by 'polylineStyleType' (0 single color, 1 multi color, 2 dotted) and
     * then the width. If a type is given but yields no pattern, including an unknown type such as
     * 5, the method returns before the width. 'width' thus applies only when the pattern succeeds
     * or no type is given.
     */
    private static void applyPolylineStyle(Object obj, PolylineOptions options) {
        if (obj == null || options == null) {
            return;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return;
        }
        Object arg = map.get("polylineStyleType");
        if (arg != null) {
            PolylineOptions.PatternItem pattern = null;
            try {
                switch (toInt(arg)) {
                    case 0:
                        // Each builder receives the same style map, so its own keys, such as
                        // 'color' or 'colors', sit beside 'polylineStyleType' and 'width'.
                        pattern = singleColorPattern(obj, options);
                        break;
                    case 1:
                        pattern = multiColorPattern(obj, options);
                        break;
                    case 2:
                        pattern = dotLinePattern(obj, options);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // An exception thrown by a builder, for example from a negative palette index in
                // multiColorPattern, is caught here and leaves pattern null.
                e.printStackTrace();
            }
            if (pattern == null) {
                return;
            }
            options.setPattern(pattern);
        }
        arg = map.get("width");
        if (arg != null) {
            try {
                // The width arrives in dp and is converted to pixels by PhoneUtils.dpToPx before
                // the cast to float.
                options.setWidth((float) PhoneUtils.dpToPx(toFloat(arg)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a solid-color pattern from 'color', 'borderColor' (stored as the secondary color),
     * 'borderWidth' in dp and an 'arrowTexture' icon map. Each key is optional and independent.
     * The pattern is returned even when every key is missing or fails.
     */
    private static PolylineOptions.PatternItem singleColorPattern(Object obj, PolylineOptions options) {
        if (obj == null || options == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        PolylineOptions.SingleColorPatten pattern = new PolylineOptions.SingleColorPatten();
        Object arg = map.get("color");
        if (arg != null) {
            try {
                pattern.setColor(toInt(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("borderColor");
        if (arg != null) {
            try {
                pattern.setSecondaryColor(toInt(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("borderWidth");
        if (arg != null) {
            try {
                pattern.setBorderWidth(PhoneUtils.dpToPx(toFloat(arg)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("arrowTexture");
        if (arg != null) {
            try {
                // The texture is set only when the icon map resolves to a descriptor.
                // toBitmapDescriptor returns null when none of its source keys is present.
                if (toBitmapDescriptor(arg) != null) {
                    pattern.setTexture(toBitmapDescriptor(arg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pattern;
    }

    /**
     * Builds a dotted pattern from 'spacing' in dp and an optional 'texture' icon map. Like the
     * other builders, it returns the pattern even when neither key is present.
     */
    private static PolylineOptions.PatternItem dotLinePattern(Object obj, PolylineOptions options) {
        if (obj == null || options == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        PolylineOptions.DotLinePatten pattern = new PolylineOptions.DotLinePatten();
        Object arg = map.get("spacing");
        if (arg != null) {
            try {
                pattern.setSpacing(PhoneUtils.dpToPx(toFloat(arg)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("texture");
        if (arg != null) {
            try {
                if (toBitmapDescriptor(arg) != null) {
                    pattern.setTexture(toBitmapDescriptor(arg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pattern;
    }

    /**
     * Builds a multi-color pattern. 'colors' is a palette, 'borderColors' is a border palette, and
     * 'segments' assign palette entries to point ranges; these are expanded into one color per
     * point index. Returns null when the palette or segment list is empty, when the options have
     * no point list, or when the expansion yields nothing.
     */
    private static PolylineOptions.PatternItem multiColorPattern(Object obj, PolylineOptions options) {
        if (obj == null || options == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        PolylineOptions.MultiColorPatten pattern = new PolylineOptions.MultiColorPatten();
        Object arg = map.get("colors");
        int[] colors = null;
        if (arg != null) {
            try {
                List<?> colorArgs = toList(arg);
                if (colorArgs != null && colorArgs.size() > 0) {
                    colors = new int[colorArgs.size()];
                    for (int i = 0; i < colorArgs.size(); i++) {
                        try {
                            // A non-numeric entry is printed and keeps the array default 0 in its
                            // slot, so the palette indexes that later entries use stay aligned
                            // with the Dart list.
                            colors[i] = toInt(colorArgs.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("borderColors");
        int[] borderColors = null;
        if (arg != null) {
            try {
                List<?> borderColorArgs = toList(arg);
                if (borderColorArgs != null && borderColorArgs.size() > 0) {
                    borderColors = new int[borderColorArgs.size()];
                    for (int i = 0; i < borderColorArgs.size(); i++) {
                        try {
                            // As with the palette, a failed border entry stays 0 so the indexes
                            // that follow keep their positions.
                            borderColors[i] = toInt(borderColorArgs.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("segments");
        List<InfoMultiColorStyleSegment> segments = null;
        if (arg != null) {
            try {
                List<?> segmentArgs = toList(arg);
                if (segmentArgs != null && segmentArgs.size() > 0) {
                    segments = new ArrayList<>();
                    for (int i = 0; i < segmentArgs.size(); i++) {
                        try {
                            // Segments that fail to parse come back null and are left out of the
                            // list.
                            InfoMultiColorStyleSegment segment = toSegment(segmentArgs.get(i));
                            if (segment != null) {
                                segments.add(segment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("borderWidth");
        if (arg != null) {
            try {
                // The border width is applied before the checks below, so it is set even on a
                // pattern that is then discarded by the null return.
                pattern.setBorderWidth((float) PhoneUtils.dpToPx(toFloat(arg)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("arrowTexture");
        if (arg != null) {
            try {
                if (toBitmapDescriptor(arg) != null) {
                    pattern.setTexture(toBitmapDescriptor(arg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Past this check the method has a non-empty palette, at least one parsed segment and a
        // point list to measure against. Otherwise no pattern is returned, and applyPolylineStyle
        // skips both pattern and width.
        if (colors == null || colors.length == 0 || segments == null || segments.size() == 0 || options.getPoints() == null) {
            return null;
        }
        // The order comes from the segment type's own compareTo. The loop depends on that order
        // because it accepts a segment only when its endIndex moves past the one before.
        Collections.sort(segments);
        // end records how far point indexes are covered. eColor and borderColor keep the last
        // colors written so the tail after the final segment can reuse them, and -1 is their
        // starting value.
        int start = 0;
        int end = 0;
        int eColor = -1;
        int borderColor = -1;
        List<Integer> colorList = new ArrayList<>();
        List<Integer> colorIndexList = new ArrayList<>();
        List<Integer> borderColorList = new ArrayList<>();
        // Expand each segment into one color entry per point; trailing points reuse the last color.
        for (int i = 0; i < segments.size(); i++) {
            InfoMultiColorStyleSegment segment = segments.get(i);
            // Segments that name a palette slot past the end are skipped. A negative slot is not
            // caught here and throws on the array read below.
            if (segment.color >= colors.length) {
                continue;
            }
            // A segment is also skipped when either index falls outside the point list or when it
            // does not extend past the range already covered. Overlapping or repeated segments
            // therefore add nothing.
            if (segment.startIndex >= options.getPoints().size() ||
                    segment.endIndex >= options.getPoints().size() ||
                    segment.endIndex <= end) {
                continue;
            }
            // Coverage starts at the previous end, not at the segment's startIndex, so ranges are
            // contiguous and a gap before a segment takes that segment's color. Example with 5
            // points, palette [A, B] and segments (0..2, color 0) and (2..4, color 1): indexes 0
            // and 1 get A, and 2 and 3 get B.
            start = end;
            end = segment.endIndex;
            for (int j = start; j < end; j++) {
                colorIndexList.add(j);
                eColor = colors[segment.color];
                colorList.add(eColor);
                // A border color is added only for segments with a usable border index, so the
                // border list can be shorter than the color list and does not line up with point
                // indexes.
                if (borderColors != null && segment.colorIndex != -1 && segment.colorIndex < borderColors.length) {
                    borderColor = borderColors[segment.colorIndex];
                    borderColorList.add(borderColor);
                }
            }
        }
        // An accepted endIndex is always below the point count, so after any accepted segment this
        // tail paints the remaining points with the last color; in the example above, index 4 gets
        // B. If no segment was accepted, every point gets the starting value -1.
        if (end < options.getPoints().size() || eColor == -1) {
            for (int j = end; j < options.getPoints().size(); j++) {
                colorIndexList.add(j);
                colorList.add(eColor);
                if (borderColor != -1) {
                    borderColorList.add(borderColor);
                }
            }
        }
        // This list is empty only when the point list is empty, because the tail step otherwise
        // adds at least one entry.
        if (colorList.size() == 0 || colorIndexList.size() == 0) {
            return null;
        }
        // Colors and point indexes are passed as parallel arrays of equal length, with one entry
        // per covered point.
        pattern.setColorsAndIndexes(toIntArray(colorList), toIntArray(colorIndexList));
        pattern.setBorderColors(toIntArray(borderColorList));
        return pattern;
    }

    /**
     * Unboxes a list into a primitive array of the same length. A null element would throw
     * NullPointerException, and the lists built in this file hold only autoboxed ints.
     */
    private static int[] toIntArray(List<Integer> ts) {
        int[] array = new int[ts.size()];
        for (int i = 0; i < ts.size(); i++) {
            array[i] = ts.get(i);
        }
        return array;
    }

    /**
     * Parses one segment map. 'colorIndex' fills the palette slot field color, and
     * 'borderColorIndex' fills colorIndex, the border palette slot. A bad start, end or palette
     * index rejects the segment with null. A bad border index is only printed and keeps the
     * field's default.
     */
    private static InfoMultiColorStyleSegment toSegment(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        InfoMultiColorStyleSegment segment = new InfoMultiColorStyleSegment();
        Object arg = map.get("startIndex");
        if (arg != null) {
            try {
                segment.startIndex = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        arg = map.get("endIndex");
        if (arg != null) {
            try {
                segment.endIndex = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        arg = map.get("colorIndex");
        if (arg != null) {
            try {
                segment.color = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        arg = map.get("borderColorIndex");
        if (arg != null) {
            try {
                segment.colorIndex = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return segment;
    }

    /**
     * Same three-slot split as toPolylineLists, for the marker add, change and id-remove lists.
     */
    public static List<Object>[] toMarkerLists(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        List<Object>[] result = new List[3];
        Object arg = map.get("markersToAdd");
        if (arg != null) {
            try {
                result[0] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[0] = null;
            }
        }
        arg = map.get("markersToChange");
        if (arg != null) {
            try {
                result[1] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[1] = null;
            }
        }
        arg = map.get("markerIdsToRemove");
        if (arg != null) {
            try {
                result[2] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[2] = null;
            }
        }
        return result;
    }

    /**
     * Fills the caller's InfoMarkerOptions from one marker map and returns its 'id'. A non-string
     * id, or an icon entry that throws, returns null before any option is written, so the options
     * stay unchanged in those cases.
     */
    public static String parseInfoMarker(Object obj, InfoMarkerOptions options) {
        if (obj == null || options == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        String id = null;
        Object arg = map.get("id");
        if (arg != null) {
            try {
                id = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        arg = map.get("icon");
        if (arg != null) {
            try {
                BitmapDescriptor bdc = toBitmapDescriptor(arg);
                if (bdc != null) {
                    options.markerOptions.setIcon(bdc);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        arg = map.get("anchor");
        if (arg != null) {
            try {
                // Anchor fractions come from 'dx' and 'dy'. When either is missing, toAnchor
                // returns null and the existing anchorU and anchorV stay.
                float[] anchor = toAnchor(arg);
                if (anchor != null) {
                    options.anchorU = anchor[0];
                    options.anchorV = anchor[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("markerCallout");
        if (arg != null) {
            try {
                InfoMarkerOptions.InfoMarkerCallout callout = toMarkerCallout(arg);
                // A callout is kept only when it has a decoded image, so an undecodable
                // 'markerCallout' leaves any earlier callout in place.
                if (callout != null && callout.bitmap != null) {
                    options.callout = callout;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("position");
        if (arg != null) {
            try {
                LatLng position = toLatLng(arg);
                if (position != null) {
                    options.markerOptions.setPosition(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here, several keys fill fields with other names. 'rotation' and 'zindex' set the
        // callout offsets, 'visible' sets draggable, 'alwaysShowMarkerCallout' sets infoEnabled,
        // 'isSelected' sets flat, and 'isClickable' sets visibleOnTop.
        arg = map.get("rotation");
        if (arg != null) {
            try {
                options.calloutOffsetX = toFloat(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("zindex");
        if (arg != null) {
            try {
                options.calloutOffsetY = toFloat(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("visible");
        if (arg != null) {
            try {
                options.draggable = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("alwaysShowMarkerCallout");
        if (arg != null) {
            try {
                options.infoEnabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("animation");
        if (arg != null) {
            try {
                InfoMarkerOptions.InfoMarkerAnimation animation = toMarkerAnimation(arg);
                // The animation is kept only when its duration field is not -1. toMarkerAnimation
                // fills that field from the 'type' entry, so an animation map without 'type' is
                // kept or dropped depending on the default that InfoMarkerAnimation gives the
                // field.
                if (animation != null && animation.duration != -1) {
                    options.animation = animation;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isSelected");
        if (arg != null) {
            try {
                options.flat = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isClickable");
        if (arg != null) {
            try {
                options.visibleOnTop = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("iconExpansion");
        if (arg != null) {
            try {
                // The icon expansion replaces the current one whenever its map is present, even if
                // every key inside it failed.
                InfoMarkerOptions.InfoMarkerIconExpansion iconExpansion = toMarkerIconExpansion(arg);
                if (iconExpansion != null) {
                    options.iconExpansion = iconExpansion;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Returns a callout only when 'data' holds bytes that BitmapFactory can decode. Any other case
     * gives null, including a value that is not a byte array, whose ClassCastException from
     * toBitmap is caught here.
     */
    private static InfoMarkerOptions.InfoMarkerCallout toMarkerCallout(Object obj) {
        if (obj == null)  {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object arg = map.get("data");
        if (arg != null) {
            try {
                Bitmap bitmap = toBitmap(arg);
                if (bitmap != null) {
                    InfoMarkerOptions.InfoMarkerCallout callout = new InfoMarkerOptions.InfoMarkerCallout();
                    callout.bitmap = bitmap;
                    return callout;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fills duration from 'type', startTime from 'duration', position from 'targetPoint' and
     * rotation from 'targetDegree'. Each entry is optional, a failed one keeps its default, and an
     * invalid 'targetPoint' sets position to null through toLatLng.
     */
    private static InfoMarkerOptions.InfoMarkerAnimation toMarkerAnimation(Object obj) {
        if (obj == null)  {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        InfoMarkerOptions.InfoMarkerAnimation animation = new InfoMarkerOptions.InfoMarkerAnimation();
        Object arg = map.get("type");
        if (arg != null) {
            try {
                animation.duration = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("duration");
        if (arg != null) {
            try {
                animation.startTime = toLong(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("targetPoint");
        if (arg != null) {
            try {
                animation.position = toLatLng(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("targetDegree");
        if (arg != null) {
            try {
                animation.rotation = toFloat(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return animation;
    }

    /**
     * Builds the icon expansion. 'anchorU' and 'anchorV' become pixel offsets with no dp
     * conversion. 'spacing' (stored as strokeWidth) and 'messageFont' (stored as textSize) are
     * converted from dp to whole pixels.
     */
    private static InfoMarkerOptions.InfoMarkerIconExpansion toMarkerIconExpansion(Object obj) {
        if (obj == null)  {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        InfoMarkerOptions.InfoMarkerIconExpansion iconExpansion = new InfoMarkerOptions.InfoMarkerIconExpansion();
        Object arg = map.get("icon");
        if (arg != null) {
            try {
                BitmapDescriptor bitmapDescriptor = toBitmapDescriptor(arg);
                // The icon is assigned even when it resolves to null, so a map with no usable
                // source leaves icon null.
                iconExpansion.icon = bitmapDescriptor;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("message");
        if (arg != null) {
            try {
                String message = toStr(arg);
                iconExpansion.text = message;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("color");
        if (arg != null) {
            try {
                int color = toInt(arg);
                iconExpansion.textColor = color;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("anchorU");
        if (arg != null) {
            try {
                float anchorU = toFloat(arg);
                iconExpansion.offsetX = anchorU;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("anchorV");
        if (arg != null) {
            try {
                float anchorV = toFloat(arg);
                iconExpansion.offsetY = anchorV;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("spacing");
        if (arg != null) {
            try {
                int spacing = PhoneUtils.dpToPx(toFloat(arg));
                iconExpansion.strokeWidth = spacing;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("messageFont");
        if (arg != null) {
            try {
                int messageFont = PhoneUtils.dpToPx(toFloat(arg));
                iconExpansion.textSize = messageFont;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconExpansion;
    }

    /**
     * Same three-slot split for heat overlays, read from the add, change and remove lists.
     */
    public static List<Object>[] toHeatMapLists(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        List<Object>[] result = new List[3];
        Object arg = map.get("heatMapAdd");
        if (arg != null) {
            try {
                result[0] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[0] = null;
            }
        }
        arg = map.get("heatMapChange");
        if (arg != null) {
            try {
                result[1] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[1] = null;
            }
        }
        arg = map.get("heatMapRemove");
        if (arg != null) {
            try {
                result[2] = (List<Object>) arg;
            } catch (Exception e) {
                e.printStackTrace();
                result[2] = null;
            }
        }
        return result;
    }

    /**
     * Fills the caller's HeatOverlayOptions from one heat overlay map and returns its 'id'. Only a
     * non-string id returns null before any option is written.
     */
    public static String parseHeatOverlay(Object obj, HeatOverlayOptions options) {
        if (obj == null || options == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        String id = null;
        Object arg = map.get("id");
        if (arg != null) {
            try {
                id = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        arg = map.get("datas");
        if (arg != null) {
            try {
                List<?> dataArgs = toList(arg);
                if (dataArgs != null && dataArgs.size() > 0) {
                    List<WeightedLatLng> datas = new ArrayList<>();
                    for (int i = 0; i < dataArgs.size(); i++) {
                        try {
                            // Entries whose 'target' is missing or not a map come back null and
                            // are dropped. A missing or bad 'value' still keeps the point, built
                            // without a weight.
                            WeightedLatLng data = toWeightedLatLng(dataArgs.get(i));
                            if (data != null) {
                                datas.add(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    options.setWeightedPoints(datas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        arg = map.get("colors");
        if (arg != null) {
            try {
                List<?> colorArgs = toList(arg);
                if (colorArgs != null && colorArgs.size() > 0) {
                    // Failed entries stay 0 instead of shortening the array, so each color keeps
                    // its index in the Dart list.
                    int[] colors = new int[colorArgs.size()];
                    for (int i = 0; i < colorArgs.size(); i++) {
                        try {
                            colors[i] = toInt(colorArgs.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    options.setGradientColors(colors);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        arg = map.get("startPoints");
        if (arg != null) {
            try {
                List<?> startPointArgs = toList(arg);
                if (startPointArgs != null && startPointArgs.size() > 0) {
                    // Stops are copied the same way, and a failed entry stays 0.0 at its index.
                    float[] startPoints = new float[startPointArgs.size()];
                    for (int i = 0; i < startPointArgs.size(); i++) {
                        try {
                            startPoints[i] = toFloat(startPointArgs.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    options.setGradientStops(startPoints);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        arg = map.get("radius");
        if (arg != null) {
            try {
                // The radius is passed as an int with no dp conversion, so 12.5 becomes 12.
                options.setRadius(toInt(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        arg = map.get("opacity");
        if (arg != null) {
            try {
                options.setOpacity(toFloat(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    /**
     * Turns a map of 'target' (a coordinate map) and 'value' (a number) into a WeightedLatLng. A
     * missing 'target', or one that is not a map, gives null. A missing or non-numeric 'value'
     * falls back to the constructor without a weight instead of failing.
     */
    public static WeightedLatLng toWeightedLatLng(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        WeightedLatLng weightedLatLng = null;
        LatLng target = null;
        double weight = 0;
        Object arg = map.get("target");
        Object arg1 = map.get("value");
        if (arg != null) {
            try {
                target = toLatLng(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        if (arg1 != null) {
            try {
                weight = toDouble(arg1);
                weightedLatLng = new WeightedLatLng(target, weight);
            } catch (Exception e) {
                e.printStackTrace();
                weightedLatLng = new WeightedLatLng(target);
            }
        } else {
            weightedLatLng = new WeightedLatLng(target);
        }
        return weightedLatLng;
    }

    /**
     * Builds a CameraUpdate from 'type': 0 zooms in, 1 zooms out, 2 zooms to 'zoom', 7 moves to
     * 'target', 8 moves to 'target' at 'zoom', and 10 fits 'bounds' with four paddings. Any other
     * type, a missing required key or a failed conversion returns null, so callers must check
     * before moving the camera.
     */
    public static CameraUpdate toCameraUpdate(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        CameraUpdate cameraUpdate = null;
        Object arg = map.get("type");
        // -1 matches no case below, so a missing or non-numeric type ends as a null update.
        int type = -1;
        if (arg != null) {
            try {
                type = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
                type = -1;
            }
        }
        // All optional entries are read up front, and each case uses only the ones it needs.
        Object target = map.get("target");
        Object zoom = map.get("zoom");
        Object bounds = map.get("bounds");
        Object paddingLeft = map.get("paddingLeft");
        Object paddingRight = map.get("paddingRight");
        Object paddingTop = map.get("paddingTop");
        Object paddingBottom = map.get("paddingBottom");
        switch (type) {
            case 0:
                cameraUpdate = CameraUpdateFactory.zoomIn();
                break;
            case 1:
                cameraUpdate = CameraUpdateFactory.zoomOut();
                break;
            case 2:
                if (zoom != null) {
                    try {
                        cameraUpdate = CameraUpdateFactory.zoomTo(toFloat(zoom));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7:
                if (target != null) {
                    try {
                        LatLng latLng = toLatLng(target);
                        if (latLng != null) {
                            cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 8:
                if (target != null && zoom != null) {
                    try {
                        LatLng latLng = toLatLng(target);
                        if (latLng != null) {
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, toFloat(zoom));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10:
                // All four paddings are required. Each is truncated to an int dp value before
                // pixel conversion, so 12.7 dp is converted as 12.
                if (bounds != null && paddingLeft != null && paddingRight != null && paddingTop != null && paddingBottom != null) {
                    try {
                        // toLatLngBounds rejects bounds with a missing or invalid corner, which
                        // leaves the update null.
                        LatLngBounds latLngBounds = toLatLngBounds(bounds);
                        if (latLngBounds != null) {
                            cameraUpdate = CameraUpdateFactory.newLatLngBoundsWithPadding(
                                    latLngBounds,
                                    PhoneUtils.dpToPx(toInt(paddingLeft)),
                                    PhoneUtils.dpToPx(toInt(paddingRight)),
                                    PhoneUtils.dpToPx(toInt(paddingTop)),
                                    PhoneUtils.dpToPx(toInt(paddingBottom))
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        return cameraUpdate;
    }

    /**
     * Builds an Android Location that starts with the GPS provider name, replaced by 'provider'
     * when given. Every field is optional, and a missing or wrongly typed one keeps the Location
     * default. A map with only a latitude still yields a Location at longitude 0.
     */
    public static Location toLocation(Object obj) {
        if (obj == null) {
            return null;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object arg = map.get("latitude");
        if (arg != null) {
            try {
                location.setLatitude(toDouble(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("longitude");
        if (arg != null) {
            try {
                location.setLongitude(toDouble(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("accuracy");
        if (arg != null) {
            try {
                location.setAccuracy(toFloat(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("provider");
        if (arg != null) {
            try {
                location.setProvider(toStr(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("speed");
        if (arg != null) {
            try {
                location.setSpeed(toFloat(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("time");
        if (arg != null) {
            try {
                // A Dart integer may arrive as Integer or Long, and longValue accepts both.
                location.setTime(toLong(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("bearing");
        if (arg != null) {
            try {
                location.setBearing(toFloat(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("gpsRssi");
        if (arg != null) {
            try {
                // The extras bundle may be null, so one is created when missing before the RSSI is
                // stored under 'gpsRssi' as an int.
                Bundle bundle = location.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("gpsRssi", toInt(arg));
                location.setExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    // Maps the provider code sent from the Dart side to the native map provider type.
    public static int toLocationProvider(Object obj) {
        if (obj == null) {
            return -1;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return -1;
        }
        Object arg = map.get("provider");
        if (arg != null) {
            int provider = 0;
            try {
                provider = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
                // A non-numeric provider gives the same -1 as a missing one.
                return -1;
            }
            // Several Dart codes share a native value: 1, 5, 20 and 30 give 4; 2, 21 and 31 give
            // 3; 22 and 32 give 8; 3 gives 9; 8 gives 10. Every other code gives -1.
            switch (provider) {
                case 1:
                    return 4;
                case 2:
                    return 3;
                case 3:
                    return 9;
                case 20:
                    return 4;
                case 21:
                    return 3;
                case 22:
                    return 8;
                case 30:
                    return 4;
                case 31:
                    return 3;
                case 32:
                    return 8;
                case 5:
                    return 4;
                case 8:
                    return 10;
                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Reads the 'isTextureMapViewEnabled' flag. A null argument, a missing key or a non-Boolean
     * value all give false.
     */
    public static boolean toTextureMapEnabled(Object obj) {
        if (obj == null) {
            return false;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return false;
        }
        boolean result = false;
        Object arg = map.get("isTextureMapViewEnabled");
        if (arg != null) {
            try {
                result = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return result;
    }

    /**
     * Returns the 'meituanKey' string, or an empty string when the argument, the key or its type
     * is unusable. For any map argument the result is never null.
     */
    public static String toMeituanKey(Object obj) {
        if (obj == null) {
            return "";
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return "";
        }
        String key = "";
        Object arg = map.get("meituanKey");
        if (arg != null) {
            try {
                key = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return key;
    }

    /**
     * The map provider that the options name, or -1 when they name none.
     */
    public static int getOptionsType(Object obj) {
        // A 'provider' value that is not a number makes toQcsMapOption return null, which also
        // gives -1. An absent 'provider' returns whatever default QcsMapOption holds.
        QcsMapOption option = toQcsMapOption(obj);
        return option != null ? option.mapType : -1;
    }

    /**
     * Builds a QcsMapOption from the options map. Only a bad 'provider' rejects the whole result,
     * and any other failing entry keeps its field default. Several keys fill fields with other
     * names: 'isTrafficEnabled' sets compassEnabled, and 'zoomLevel', 'maxZoomLevel' and
     * 'minZoomLevel' fill latitude, longitude and zoomLevel.
     */
    public static QcsMapOption toQcsMapOption(Object obj) {
        if (obj == null) {
            return null;
        }
        QcsMapOption mapOption = new QcsMapOption();
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object arg = map.get("provider");
        if (arg != null) {
            try {
                mapOption.mapType = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        arg = map.get("isTrafficEnabled");
        if (arg != null) {
            try {
                mapOption.compassEnabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isScaleControlEnabled");
        if (arg != null) {
            try {
                mapOption.scaleEnabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isZoomButtonEnabled");
        if (arg != null) {
            try {
                mapOption.zoomGesturesEnabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isZoomControlEnabled");
        if (arg != null) {
            try {
                mapOption.scrollGesturesEnabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isTiltGesturesEnabled");
        if (arg != null) {
            try {
                mapOption.rotateGesturesEnabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isMyLocationEnabled");
        if (arg != null) {
            try {
                mapOption.myLocationEnabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("myLocationStyle");
        if (arg != null) {
            try {
                // Nested style maps go through the same helpers that applyMapOptions uses, so both
                // paths read 'myLocationStyle' and 'mapStyle' the same way.
                mapOption.myLocationStyle = toMyLocationStyle(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("mapStyle");
        if (arg != null) {
            try {
                mapOption.mapStyle = toMapStyle(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("zoomLevel");
        if (arg != null) {
            try {
                mapOption.latitude = toDouble(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("maxZoomLevel");
        if (arg != null) {
            try {
                mapOption.longitude = toDouble(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("minZoomLevel");
        if (arg != null) {
            try {
                mapOption.zoomLevel = toDouble(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mapOption;
    }

    /**
     * Applies an options map directly to a live map. Each key is applied in its own try, so one
     * failing setting does not stop the rest, and absent keys leave current settings untouched.
     * mapType selects how 'mapStyle' is applied.
     */
    public static void applyMapOptions(QcsMap qcsMap, Object obj, int mapType) {
        if (obj == null || qcsMap == null) {
            return;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return;
        }
        Object arg = map.get("isTrafficEnabled");
        if (arg != null) {
            try {
                qcsMap.setTrafficEnabled(toBoolean(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isScaleControlEnabled");
        if (arg != null) {
            try {
                qcsMap.getUiSettings().setScaleControlsEnabled(toBoolean(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isZoomButtonEnabled");
        if (arg != null) {
            try {
                qcsMap.getUiSettings().setZoomControlsEnabled(toBoolean(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isZoomControlEnabled");
        if (arg != null) {
            try {
                // 'isZoomButtonEnabled' and 'isZoomControlEnabled' both drive the same
                // zoom-controls setter. When both are present, the later one,
                // 'isZoomControlEnabled', wins.
                qcsMap.getUiSettings().setZoomControlsEnabled(toBoolean(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isTiltGesturesEnabled");
        if (arg != null) {
            try {
                qcsMap.getUiSettings().setTiltGesturesEnabled(toBoolean(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The location style is applied before 'isMyLocationEnabled', so when both are present the
        // style is in place by the time location display changes.
        arg = map.get("myLocationStyle");
        if (arg != null) {
            try {
                MyLocationStyle style = toMyLocationStyle(arg);
                if (style != null) {
                    qcsMap.setMyLocationStyle(style);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isMyLocationEnabled");
        if (arg != null) {
            try {
                qcsMap.setMyLocationEnabled(toBoolean(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("mapStyle");
        if (arg != null) {
            try {
                QcsMapOption.MapStyle mapStyle = toMapStyle(arg);
                if (mapStyle != null) {
                    // Only map types 4 and 3 take a style. Type 4 passes the numeric 'styleType'
                    // as a string with an empty second argument, and type 3 passes the file path
                    // and the extra path. For any other type, 'mapStyle' is ignored.
                    if (mapType == 4) {
                        qcsMap.setMapViewStyle(mapStyle.enabled, new CustomMapStyleOptions(String.valueOf(mapStyle.mode), ""));
                    } else if (mapType == 3) {
                        qcsMap.setMapViewStyle(mapStyle.enabled, new CustomMapStyleOptions(mapStyle.path, mapStyle.name));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("zoomLevel");
        arg = map.get("maxZoomLevel");
        if (arg != null) {
            try {
                qcsMap.setMaxZoomLevel(toFloat(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("minZoomLevel");
        if (arg != null) {
            try {
                qcsMap.setMinZoomLevel(toFloat(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("isClickToDeselectMarker");
        if (arg != null) {
            try {
                qcsMap.clickToDeselectMarker(toBoolean(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads 'isDay' into enabled, 'filePath' into path, 'fileExtraPath' into name and 'styleType'
     * into mode. applyMapOptions then uses mode or path and name depending on the map type.
     */
    private static QcsMapOption.MapStyle toMapStyle(Object obj) {
        if (obj == null) {
            return null;
        }
        QcsMapOption.MapStyle mapStyle = new QcsMapOption.MapStyle();
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object arg = map.get("isDay");
        if (arg != null) {
            try {
                mapStyle.enabled = toBoolean(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("filePath");
        if (arg != null) {
            try {
                mapStyle.path = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("fileExtraPath");
        if (arg != null) {
            try {
                mapStyle.name = toStr(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("styleType");
        if (arg != null) {
            try {
                mapStyle.mode = toInt(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mapStyle;
    }

    /**
     * Builds a MyLocationStyle. 'strokeWidth' is truncated to an int dp value before pixel
     * conversion, so 1.5 is first taken as 1 dp.
     */
    private static MyLocationStyle toMyLocationStyle(Object obj) {
        if (obj == null) {
            return null;
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object arg = map.get("fillColor");
        if (arg != null) {
            try {
                myLocationStyle.setFillColor(toInt(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("strokeColor");
        if (arg != null) {
            try {
                myLocationStyle.setStrokeColor(toInt(arg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("strokeWidth");
        if (arg != null) {
            try {
                myLocationStyle.setStrokeWidth((float) PhoneUtils.dpToPx(toInt(arg)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("locationType");
        if (arg != null) {
            try {
                int type = toInt(arg);
                // Dart location types map to native values: 0 gives 5, 2 gives 6, and every other
                // value, including 1, gives 4.
                switch (type) {
                    case 0:
                        type = 5;
                        break;
                    case 2:
                        type = 6;
                        break;
                    default:
                        type = 4;
                        break;
                }
                myLocationStyle.setLocationType(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        arg = map.get("icon");
        if (arg != null) {
            try {
                BitmapDescriptor icon = toBitmapDescriptor(arg);
                // The icon is set even when it resolves to null.
                myLocationStyle.setIcon(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return myLocationStyle;
    }

    /**
     * Resolves an icon map to a BitmapDescriptor from the first source present, in this order:
     * 'assetName' (with optional 'package'), 'filePath', 'byteData', 'base64', 'defaultMarker'.
     * Later keys are ignored once one matches, and with none present the result is null.
     * Exceptions are not caught here, and each caller in this file wraps the call in a try.
     */
    public static BitmapDescriptor toBitmapDescriptor(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        BitmapDescriptor result = null;
        Object assetNameObj = map.get("assetName");
        if (assetNameObj != null) {
            Object assetPackageObj = map.get("package");
            if (assetPackageObj != null) {
                // Flutter bundles assets under a lookup key, so the Dart asset name is translated
                // with FlutterMain.getLookupKeyForAsset, together with the package when one is
                // given.
                result = BitmapDescriptorFactory.fromAsset(
                        FlutterMain.getLookupKeyForAsset(toStr(assetNameObj), toStr(assetPackageObj)));
            } else {
                result = BitmapDescriptorFactory.fromAsset(FlutterMain.getLookupKeyForAsset(toStr(assetNameObj)));
            }
            return result;
        }

        Object filePathObj = map.get("filePath");
        if (filePathObj != null) {
            result = BitmapDescriptorFactory.fromPath(toStr(filePathObj));
            return result;
        }

        Object byteDataObj = map.get("byteData");
        if (byteDataObj != null) {
            // If the bytes don't decode, toBitmap returns null and that null is passed to
            // fromBitmap.
            Bitmap bitmap = toBitmap(byteDataObj);
            result = BitmapDescriptorFactory.fromBitmap(bitmap);
            return result;
        }

        Object base64Obj = map.get("base64");
        if (base64Obj != null) {
            // Base64.decode throws IllegalArgumentException on malformed input, which reaches the
            // caller. decodeByteArray returns null for bytes that are not an image.
            byte[] buffer = Base64.decode(toStr(base64Obj), Base64.DEFAULT);
            result = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
            return result;
        }

        Object defaultMarkerObj = map.get("defaultMarker");
        if (defaultMarkerObj != null) {
            // Only the presence of 'defaultMarker' matters; its value is not read.
            result = BitmapDescriptorFactory.defaultMarker();
            return result;
        }

        return result;
    }

    /**
     * Needs both 'southwest' and 'northeast' as valid coordinates. The corners are passed to
     * LatLngBounds as given, in that order.
     */
    private static LatLngBounds toLatLngBounds(Object obj) {
        if (obj == null) { return null; }
        Map<String, ?> map = toMap(obj);
        if (map == null) { return null; }
        Object southwestObj = map.get("southwest");
        Object northeastObj = map.get("northeast");
        if (southwestObj == null || northeastObj == null) { return null; }
        try {
            LatLng southwest = toLatLng(southwestObj);
            LatLng northeast = toLatLng(northeastObj);
            if (southwest == null || northeast == null) { return null; }
            if (!southwest.isValid() || !northeast.isValid()) {
                return null;
            }
            return new LatLngBounds(
                    southwest,
                    northeast
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both coordinates must be present as Numbers, and a pair that LatLng.isValid rejects returns
     * null, so callers treat null as no usable point. A non-map argument throws from toMap,
     * outside the try.
     */
    public static LatLng toLatLng(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object latitudeObj = map.get("latitude");
        Object longitudeObj = map.get("longitude");
        if (latitudeObj == null || longitudeObj == null) {
            return null;
        }
        try {
            LatLng latLng = new LatLng(toDouble(latitudeObj), toDouble(longitudeObj));
            if (latLng.isValid()) {
                return latLng;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cast sits outside the try, so a value that is not a byte array throws ClassCastException
     * to the caller. Undecodable bytes instead give null from BitmapFactory.
     */
    public static Bitmap toBitmap(Object obj) {
        if (obj == null) {
            return null;
        }
        byte[] buffer = (byte[]) obj;
        try {
            return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns [dx, dy] as floats, or null when either is missing or not a Number.
     */
    public static float[] toAnchor(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object dxObj = map.get("dx");
        Object dyObj = map.get("dy");
        if (dxObj == null || dyObj == null) {
            return null;
        }
        float[] anchor = null;
        try {
            anchor = new float[]{
                    toFloat(dxObj),
                    toFloat(dyObj)
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anchor;
    }

    /**
     * Converts a dp point from Dart into whole pixels. pointToJson performs the reverse conversion
     * for results sent back.
     */
    public static Point toPoint(Object obj) {
        if (obj == null) {
            return null;
        }
        Map<String, ?> map = toMap(obj);
        if (map == null) {
            return null;
        }
        Object xObj = map.get("x");
        Object yObj = map.get("y");
        if (xObj == null || yObj == null) {
            return null;
        }
        try {
            Point point = new Point(
                    PhoneUtils.dpToPx(toFloat(xObj)),
                    PhoneUtils.dpToPx(toFloat(yObj))
            );
            return point;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cast helpers do no checking: a wrong type throws ClassCastException, and the Number and
     * Boolean helpers throw NullPointerException on null, which is why callers test for null
     * first. toStr, toList and toMap pass null through.
     */
    public static String toStr(Object obj) {
        return (String) obj;
    }

    public static List<?> toList(Object obj) {
        return (List<?>) obj;
    }

    /**
     * A non-Map argument throws ClassCastException here, and the parsers call this outside their
     * try blocks, so such input reaches their callers. A Map argument always comes back non-null.
     */
    public static Map<String, ?> toMap(Object obj) {
        return (Map<String, ?>) obj;
    }

    public static double toDouble(Object obj) {
        return ((Number) obj).doubleValue();
    }

    public static float toFloat(Object obj) {
        return ((Number) obj).floatValue();
    }

    /**
     * intValue truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. An out-of-range Long
     * wraps, while an out-of-range Double clamps to the int limits.
     */
    public static int toInt(Object obj) {
        return ((Number) obj).intValue();
    }

    public static long toLong(Object obj) {
        return ((Number) obj).longValue();
    }

    /**
     * Only a Boolean is accepted; a string such as "true" or the number 1 throws
     * ClassCastException.
     */
    public static boolean toBoolean(Object obj) {
        return (Boolean) obj;
    }

    /**
     * Serializes a LatLng for the Dart side. JSONObject.put throws for NaN or infinite doubles,
     * and in that case null is returned.
     */
    public static JSONObject latLngToJson(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("latitude", latLng.latitude);
            json.put("longitude", latLng.longitude);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * A null corner produces a null value, and JSONObject.put with null removes the key, so that
     * corner is simply absent from the output.
     */
    public static JSONObject boundsToJson(LatLngBounds bounds) {
        if (bounds == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("southwest", latLngToJson(bounds.southwest));
            json.put("northeast", latLngToJson(bounds.northeast));
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Pixel coordinates are converted back to dp and truncated to int, so a round trip through
     * toPoint and this method can lose the fractional part.
     */
    public static JSONObject pointToJson(Point point) {
        if (point == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("x", (int) PhoneUtils.pxToDp(point.x));
            json.put("y", (int) PhoneUtils.pxToDp(point.y));
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

}
