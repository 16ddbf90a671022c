/*
 * Keeps the page script's lines in two lists passed in by the caller, one for drawn lines and one
 * for flow lines. Each entry holds a map line with its id, points and JSON. convertJsonToMap
 * follows the operation set through option. Remove takes the listed "ids" off the map and list,
 * and set first clears every drawn line. Set, add and update then draw each line with two or more
 * readable points in place of the line with the same id. addFlowLine animates a line's growth and
 * tells the listener its id at the end. removeFlowLines drops flow lines, and getMsiPolyline finds
 * a drawn line or builds an undrawn path.
 */
package com.meituan.msi.lib.map.view.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.msi.lib.map.api.MapContext;
import com.meituan.msi.lib.map.utils.ColorUtils;
import com.meituan.msi.lib.map.utils.MapJsonUtils;
import com.meituan.msi.lib.map.view.map.OnLineAnimateListener;
import com.meituan.msi.util.DisplayUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a page's script ("polyline": objects with "id", "points", "color", "width" (dp),
 * "zIndex"). With no operation the lines replace all the map's lines; operations add them (a line of
 * the same id is replaced), update them, or remove the lines whose ids are listed. Flow lines are drawn
 * point by point in their "duration" (ms), and the listener is told when each is whole.
 */
public class MsiPolylineConverter implements IMapElementConverter {

    public static final int OPERATION_SET = 0;
    public static final int OPERATION_ADD = 1;
    public static final int OPERATION_UPDATE = 2;
    public static final int OPERATION_REMOVE = 3;

    private final MTMap mtMap;
    private final MapContext msiContext;
    private final JsonObject param;
    private final List<MsiPolyline> polylines;
    private final List<MsiPolyline> flowLines;
    /**
     * Set is the default, so without option a call replaces every drawn line.
     */
    private int operation = OPERATION_SET;
    private OnLineAnimateListener animateListener;

    public MsiPolylineConverter(MTMap mtMap, MapContext msiContext, JsonObject param, List<MsiPolyline> polylines,
                                List<MsiPolyline> flowLines) {
        this.mtMap = mtMap;
        this.msiContext = msiContext;
        this.param = param;
        this.polylines = polylines;
        this.flowLines = flowLines;
    }

    public void option(int operation) {
        this.operation = operation;
    }

    public void setAnimateListener(OnLineAnimateListener animateListener) {
        this.animateListener = animateListener;
    }

    @Override
    public void convertJsonToMap() {
        if (param == null) {
            return;
        }
        // Remove reads only "ids"; a request without them still reports success.
        if (operation == OPERATION_REMOVE) {
            removeByIds(polylines, param);
            msiContext.onSuccess(null);
            return;
        }
        if (operation == OPERATION_SET) {
            // Lines come off the map before the list is cleared, or they would stay drawn with
            // nothing tracking them.
            for (MsiPolyline line : polylines) {
                line.remove();
            }
            polylines.clear();
        }
        JsonArray lines = param.has("polyline") ? param.get("polyline").getAsJsonArray() : new JsonArray();
        for (int i = 0; i < lines.size(); i++) {
            JsonObject object = lines.get(i).getAsJsonObject();
            List<LatLng> points = parsePoints(object);
            // A line needs two readable points. One with a single point is skipped without an
            // error, and any older line with its id stays.
            if (points.size() < 2) {
                continue;
            }
            // An entry without id uses -1, so two such lines in one call leave only the second.
            // Update takes this same path and does not need the id to exist.
            removeById(polylines, object.has("id") ? object.get("id").getAsInt() : -1);
            polylines.add(addLine(object, points));
        }
        // Set reports no success here; only add and update do.
        if (operation != OPERATION_SET) {
            msiContext.onSuccess(null);
        }
    }

    /** A flow line: drawn from its first point to its last in its "duration". */
    public void addFlowLine(JsonObject object) {
        final List<LatLng> points = parsePoints(object);
        if (points.size() < 2) {
            return;
        }
        final int id = object.has("id") ? object.get("id").getAsInt() : -1;
        removeById(flowLines, id);
        // The line starts with its first two points, the fewest that draw, and grows from there.
        final MsiPolyline line = addLine(object, points.subList(0, 2));
        flowLines.add(line);
        // The value counts the points shown. For 5 points over 1000 ms it runs from 2 to 5, and
        // each frame draws that many leading points. With no "duration" it is 0, so the line is
        // whole at once.
        ValueAnimator animator = ValueAnimator.ofInt(2, points.size());
        animator.setDuration(object.has("duration") ? object.get("duration").getAsLong() : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A new list is passed so the map line is not handed the sublist view of points.
                line.getPolyline().setPoints(new ArrayList<>(points.subList(0, (int) animation.getAnimatedValue())));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so one set after the start still
                // gets the call.
                if (animateListener != null) {
                    animateListener.onAnimateEnd(id);
                }
            }
        });
        animator.start();
    }

    public void removeFlowLines(JsonObject object) {
        removeByIds(flowLines, object);
        msiContext.onSuccess(null);
    }

    /** The line of the object's "id" when there is one, else a path of its points. */
    public MsiPolyline getMsiPolyline(JsonObject object) {
        // An id of -1 never matches, because the check below also needs the key. Only drawn lines
        // are searched, not flow lines.
        int id = object.has("id") ? object.get("id").getAsInt() : -1;
        for (MsiPolyline line : polylines) {
            if (object.has("id") && line.getId() == id) {
                return line;
            }
        }
        List<LatLng> points = parsePoints(object);
        // A path has no map line, so remove on it does nothing. With no readable point the result
        // is null.
        return points.isEmpty() ? null : new MsiPolyline(id, null, object, points);
    }

    private MsiPolyline addLine(JsonObject object, List<LatLng> points) {
        PolylineOptions options = new PolylineOptions().addPoints(points);
        if (object.has("color")) {
            options.setColor(ColorUtils.parseColor(object.get("color").getAsString(), "color"));
        }
        if (object.has("width")) {
            options.setWidth(DisplayUtils.dpToPxFloat(object.get("width").getAsFloat()));
        }
        if (object.has("zIndex")) {
            options.setZIndex(object.get("zIndex").getAsFloat());
        }
        Polyline polyline = mtMap.addPolyline(options);
        // A line without id gets -1, which removeById matches like any other id.
        return new MsiPolyline(object.has("id") ? object.get("id").getAsInt() : -1, polyline, object, points);
    }

    private static List<LatLng> parsePoints(JsonObject object) {
        List<LatLng> points = new ArrayList<>();
        // A null object or no "points" gives an empty list, which every caller treats as too
        // short.
        if (object != null && object.has("points")) {
            JsonArray array = object.get("points").getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                LatLng point = MapJsonUtils.parseLatLng(array.get(i).getAsJsonObject());
                if (point != null) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    private static void removeByIds(List<MsiPolyline> lines, JsonObject object) {
        // Without "ids" nothing is removed.
        if (object.has("ids")) {
            JsonArray ids = object.get("ids").getAsJsonArray();
            for (int i = 0; i < ids.size(); i++) {
                removeById(lines, ids.get(i).getAsInt());
            }
        }
    }

    private static void removeById(List<MsiPolyline> lines, int id) {
        for (MsiPolyline line : lines) {
            if (line.getId() == id) {
                line.remove();
                // Returning right after the removal stops the loop from going on over the changed
                // list. It also means only the first line with that id is removed.
                lines.remove(line);
                return;
            }
        }
    }
}
