/*
 * Builds a Deal from a JSON object in two passes over the same tree. First it reads a fixed set of
 * keys and turns each value into a string, or a long for the start and end times. A primitive
 * gives its own text, and an object or array gives its JSON text. It then deletes those keys from
 * the object. Next the static Gson maps whatever remains, and the captured values are passed to
 * the Deal. Some are passed always, and others only when a flag shows the key was usable. The
 * incoming JsonElement is changed in place, so callers see it without those keys afterwards.
 */
package com.sankuai.meituan.model.datarequest.deal;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.model.dao.Deal;
import com.sankuai.meituan.model.dao.Poi;
import com.sankuai.meituan.model.datarequest.poi.PoiDeserializer;

import java.lang.reflect.Type;

public class DealDeserializer implements JsonDeserializer<Deal> {
    /**
     * Only the Poi adapter is registered on this instance, and this class is not, so the fromJson
     * call below does not send the Deal back through this method.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Poi.class, new PoiDeserializer())
            .create();

    /**
     * Returns defaultValue for null, empty or whitespace-only text, and for anything
     * Long.parseLong rejects. For example, " 42 " gives 42, while "   ", "1.5", "12a" and values
     * beyond the long range all give defaultValue. The second isEmpty check is what catches text
     * that trims down to nothing.
     */
    private static long parseLongOrDefault(String src, long defaultValue) {
        long newValue = defaultValue;
        if (!TextUtils.isEmpty(src)) {
            src = src.trim();
            try {
                if (!TextUtils.isEmpty(src)) {
                    newValue = Long.parseLong(src);
                }
            } catch (final Exception e) {
            }
        }
        return newValue;
    }

    @Override
    public Deal deserialize(final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object. elem
        // is the same tree as json, so every remove below changes what the later fromJson call
        // reads.
        final JsonObject elem = json.getAsJsonObject();
        // These four strings default to "" and are always passed to the Deal, even when the key is
        // absent. A JSON null is not a primitive, so it becomes the text "null". For example,
        // "menu":[1,2] gives "[1,2]", "menu":"abc" gives "abc", and "menu":null gives "null".
        String pricecalendar = "";
        if (elem.has("pricecalendar")) {
            final JsonElement ele = elem.get("pricecalendar");
            pricecalendar = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            // Removing the key keeps Gson from mapping it, so the value set later is the only one
            // the Deal receives for it.
            elem.remove("pricecalendar");
        }

        String menu = "";
        if (elem.has("menu")) {
            final JsonElement ele = elem.get("menu");
            menu = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            elem.remove("menu");
        }

        String mealcount = "";
        if (elem.has("mealcount")) {
            final JsonElement ele = elem.get("mealcount");
            mealcount = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            elem.remove("mealcount");
        }

        String terms = "";
        if (elem.has("terms")) {
            final JsonElement ele = elem.get("terms");
            terms = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            elem.remove("terms");
        }

        // A primitive is parsed from its string form, so blank or non-numeric text yields 0. Other
        // non-primitives go through parseLongOrDefault, so JSON null yields 0.
        boolean useEndTime = false;
        Long endTime = 0L;
        if (elem.has("endtime")) {
            final JsonElement ele = elem.get("endtime");
            final String endtimeStr = ele.toString();
            endTime = ele.isJsonPrimitive() ? parseLongOrDefault(ele.getAsString(), 0L) : parseLongOrDefault(endtimeStr, 0L);
            // A value of 0 is not applied. A non-numeric primitive is then removed; otherwise
            // Gson's own mapping handles the key in that case.
            if (endTime != 0L) {
                useEndTime = true;
                elem.remove("endtime");
            } else if (ele.isJsonPrimitive() && !ele.getAsJsonPrimitive().isNumber()) {
                elem.remove("endtime");
            }
        }

        // starttime follows the same rules as endtime. For example, "starttime":"0" parses to 0,
        // and because a string primitive is not a number, the key is removed and nothing is
        // applied. By contrast, "starttime":0 stays in the tree for Gson.
        boolean useStartTime = false;
        Long startTime = 0L;
        if (elem.has("starttime")) {
            final JsonElement ele = elem.get("starttime");
            final String starttimeStr = ele.toString();
            startTime = ele.isJsonPrimitive() ? parseLongOrDefault(ele.getAsString(), 0L) : parseLongOrDefault(starttimeStr, 0L);
            if (startTime != 0L) {
                useStartTime = true;
                elem.remove("starttime");
            } else if (ele.isJsonPrimitive() && !ele.getAsJsonPrimitive().isNumber()) {
                elem.remove("starttime");
            }
        }
        // From here on, each key sets a flag, and its method is called only when the key was
        // present. An absent key therefore leaves whatever Gson produced. A JSON null still counts
        // as present and is passed as the text "null".
        String attrJson = null;
        boolean useAttrJson = false;
        if (elem.has("attrJson")) {
            final JsonElement ele = elem.get("attrJson");
            attrJson = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useAttrJson = true;
            elem.remove("attrJson");
        }

        String newRating = null;
        boolean useNewRating = false;
        if (elem.has("newrating")) {
            final JsonElement ele = elem.get("newrating");
            newRating = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useNewRating = true;
            elem.remove("newrating");
        }

        String howUse = null;
        boolean useHowUse = false;
        if (elem.has("howuse")) {
            final JsonElement ele = elem.get("howuse");
            howUse = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useHowUse = true;
            elem.remove("howuse");
        }

        String tag = null;
        boolean useTag = false;
        if (elem.has("tag")) {
            final JsonElement ele = elem.get("tag");
            tag = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useTag = true;
            elem.remove("tag");
        }

        String ktvPlan = null;
        boolean useKTVPlan = false;
        if (elem.has("ktvplan")) {
            final JsonElement ele = elem.get("ktvplan");
            ktvPlan = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useKTVPlan = true;
            elem.remove("ktvplan");
        }

        String nearestPoi = null;
        boolean useNearestPoi = false;

        // hotelExt is always removed when present, whatever its shape. Only its nearestPoi object
        // is kept, and only if that object has a poiId. Everything else in hotelExt is dropped.
        if (elem.has("hotelExt")) {
            final JsonElement hotelEle = elem.get("hotelExt");
            if (hotelEle.isJsonObject()) {
                final JsonObject hotelObject = hotelEle.getAsJsonObject();
                if (hotelObject.has("nearestPoi")) {
                    final JsonElement poiEle = hotelObject.get("nearestPoi");
                    if (poiEle.isJsonObject()) {
                        final JsonObject nearestPoiObject = poiEle.getAsJsonObject();
                        if (nearestPoiObject.has("poiId")) {
                            final JsonElement poiIdEle = nearestPoiObject.get("poiId");
                            // poiId is renamed to id inside the nested object before serializing.
                            // Since add appends, {"poiId":5,"name":"x"} becomes
                            // {"name":"x","id":5}.
                            nearestPoiObject.remove("poiId");
                            nearestPoiObject.add("id", poiIdEle);
                            nearestPoi = poiEle.isJsonPrimitive() ? poiEle.getAsString() : poiEle.toString();
                            useNearestPoi = true;
                        }
                    }
                }
            }
            elem.remove("hotelExt");
        }

        String campaigns = null;
        boolean useCampaigns = false;
        if (elem.has("campaigns")) {
            final JsonElement ele = elem.get("campaigns");
            campaigns = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useCampaigns = true;
            elem.remove("campaigns");
        }

        String rdploc = null;
        boolean useRdploc = false;
        if (elem.has("rdploc")) {
            final JsonElement ele = elem.get("rdploc");
            rdploc = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useRdploc = true;
            elem.remove("rdploc");
        }

        String securityinfo = null;
        boolean useSecurityinfo = false;
        if (elem.has("securityinfo")) {
            final JsonElement ele = elem.get("securityinfo");
            securityinfo = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useSecurityinfo = true;
            elem.remove("securityinfo");
        }

        String optionalattrs = null;
        boolean useOptionalattrs = false;
        if (elem.has("optionalattrs")) {
            final JsonElement ele = elem.get("optionalattrs");
            optionalattrs = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useOptionalattrs = true;
            elem.remove("optionalattrs");
        }
        // For salestag, recommendation, packages and pois, a JSON null removes the key without
        // setting the flag. So, unlike the other keys, null never reaches the Deal as the text
        // "null".
        String salestag = null;
        boolean useSalestag = false;
        if (elem.has("salestag")) {
            final JsonElement ele = elem.get("salestag");
            if (!ele.isJsonNull()) {
                salestag = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
                useSalestag = true;
            }
            elem.remove("salestag");
        }
        String recommendation = null;
        boolean useRecommendation = false;
        if (elem.has("recommendation")) {
            final JsonElement ele = elem.get("recommendation");
            if (!ele.isJsonNull()) {
                recommendation = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
                useRecommendation = true;
            }
            elem.remove("recommendation");
        }
        String packages = null;
        boolean usePackages = false;
        if (elem.has("packages")) {
            final JsonElement ele = elem.get("packages");
            if (!ele.isJsonNull()) {
                packages = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
                usePackages = true;
            }
            elem.remove("packages");
        }
        String pois = null;
        boolean usePois = false;
        if (elem.has("pois")) {
            final JsonElement ele = elem.get("pois");
            if (!ele.isJsonNull()) {
                pois = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
                usePois = true;
            }
            elem.remove("pois");
        }
        // shike has no null check, so a JSON null here is passed on as "null".
        String shike = null;
        boolean useShike = false;
        if (elem.has("shike")) {
            final JsonElement ele = elem.get("shike");
            shike = ele.isJsonPrimitive() ? ele.getAsString() : ele.toString();
            useShike = true;
            elem.remove("shike");
        }

        // Every handled key has been stripped from json by now, so Gson's mapping sees only the
        // remaining fields. typeOfT is passed through unchanged.
        final Deal deal = gson.fromJson(json, typeOfT);

        deal.y(menu);
        deal.j(mealcount);
        deal.s(terms);
        deal.D(pricecalendar);
        // When endtime was absent, parsed to 0 or failed to parse, this is skipped. The Deal then
        // keeps what Gson mapped, which is only possible for a numeric 0 left in the tree.
        if (useEndTime) {
            deal.e(endTime);
        }
        if (useStartTime) {
            deal.d(startTime);
        }
        if (useAttrJson) {
            deal.m(attrJson);
        }
        if (useNewRating) {
            deal.n(newRating);
        }
        if (useHowUse) {
            deal.z(howUse);
        }
        if (useTag) {
            deal.o(tag);
        }
        if (useKTVPlan) {
            deal.A(ktvPlan);
        }
        // nearestPoi holds the renamed nested object's JSON text, not a Poi built by the
        // registered PoiDeserializer.
        if (useNearestPoi) {
            deal.C(nearestPoi);
        }
        if (useCampaigns) {
            deal.q(campaigns);
        }

        if (useSecurityinfo) {
            deal.G(securityinfo);
        }

        if (useOptionalattrs) {
            deal.H(optionalattrs);
        }
        if (useSalestag) {
            deal.K(salestag);
        }
        if (useRdploc) {
            deal.t(rdploc);
        }

        if (useRecommendation) {
            deal.O(recommendation);
        }
        if (usePois) {
            deal.P(pois);
        }
        if (usePackages) {
            deal.R(packages);
        }

        if (useShike) {
            deal.U(shike);
        }
        // The returned Deal combines Gson's mapping of the stripped object with the values
        // captured above. For any key handled here, the captured value takes precedence.
        return deal;
    }
}
