/*
 * Maps time-zone id strings to the string resource of a display label for their region, which is
 * used to pick the starting radio button. The static block fills one HashMap through putZone, with
 * many ids sharing the same label. It then sets defaultZoneResource from the map's entry for
 * "US/Pacific". Lookups go through findZoneResource.
 */
package com.landeto.gdm.telephony.ui.settings;

import com.landeto.gdm.smartline.R;

import java.util.HashMap;
import java.util.Map;

public class TimeZoneRegions {

    /**
     * Filled only in the static block; nothing in this class changes entries afterward.
     */
    private static final Map<String, Integer> zoneResources = new HashMap<>();
    /**
     * Taken from the table rather than written directly, so it equals the resource of the Pacific
     * label.
     */
    public static final Integer defaultZoneResource;

    static {

        //Pacific
        putZone("Canada/Pacific",       R.string.pacific_time_zone);
        putZone("Canada/Yukon",         R.string.pacific_time_zone);
        putZone("US/Pacific",           R.string.pacific_time_zone);
        // Every key in this group resolves to the same resource as defaultZoneResource.
        putZone("US/Pacific-New",       R.string.pacific_time_zone);
        putZone("America/Dawson",       R.string.pacific_time_zone);
        putZone("America/Vancouver",    R.string.pacific_time_zone);
        putZone("America/Whitehorse",   R.string.pacific_time_zone);
        putZone("America/Los_Angeles",  R.string.pacific_time_zone);

        //Arizona
        putZone("US/Arizona",               R.string.arizona_time_zone);
        putZone("America/Creston",          R.string.arizona_time_zone);
        // These America/ ids take the Arizona label, not the Pacific or Mountain label.
        putZone("America/Dawson_Creek",     R.string.arizona_time_zone);
        putZone("America/Fort_Nelson",      R.string.arizona_time_zone);
        putZone("America/Phoenix",          R.string.arizona_time_zone);

        //Central
        putZone("America/Knox_IN",              R.string.central_time_zone);
        putZone("Canada/Central",               R.string.central_time_zone);
        putZone("US/Central",                   R.string.central_time_zone);
        // Indiana ids are split: Starke, Knox and Tell_City take the Central label, while the
        // other Indiana ids below take Eastern.
        putZone("US/Indiana-Starke",            R.string.central_time_zone);
        putZone("America/Rainy_River",          R.string.central_time_zone);
        putZone("America/Rankin_Inlet",         R.string.central_time_zone);
        putZone("America/Resolute",             R.string.central_time_zone);
        putZone("America/Winnipeg",             R.string.central_time_zone);
        putZone("America/Chicago",              R.string.central_time_zone);
        putZone("America/Indiana/Knox",         R.string.central_time_zone);
        putZone("America/Indiana/Tell_City",    R.string.central_time_zone);
        putZone("America/Menominee",            R.string.central_time_zone);
        putZone("America/North_Dakota/Beulah",  R.string.central_time_zone);
        putZone("America/North_Dakota/Center",  R.string.central_time_zone);
        putZone("America/North_Dakota/New_Salem",   R.string.central_time_zone);

        //Mountain
        putZone("America/Shiprock",         R.string.mountain_time_zone);
        putZone("Canada/Mountain",          R.string.mountain_time_zone);
        // Keys are plain strings with no format check, so "Navajo" works as a key just like the
        // region/city ids.
        putZone("Navajo",                   R.string.mountain_time_zone);
        putZone("US/Mountain",              R.string.mountain_time_zone);
        putZone("America/Cambridge_Bay",    R.string.mountain_time_zone);
        putZone("America/Edmonton",         R.string.mountain_time_zone);
        putZone("America/Inuvik",           R.string.mountain_time_zone);
        putZone("America/Yellowknife",      R.string.mountain_time_zone);
        putZone("America/Boise",            R.string.mountain_time_zone);
        putZone("America/Denver",           R.string.mountain_time_zone);

        //Eastern
        putZone("US/Eastern",                   R.string.eastern_time_zone);
        putZone("America/Fort_Wayne",           R.string.eastern_time_zone);
        // Both America/Indianapolis and America/Indiana/Indianapolis are keys, so either spelling
        // finds the Eastern label; the Louisville pair works the same way.
        putZone("America/Indianapolis",         R.string.eastern_time_zone);
        putZone("America/Louisville",           R.string.eastern_time_zone);
        putZone("Canada/Eastern",               R.string.eastern_time_zone);
        putZone("US/East-Indiana",              R.string.eastern_time_zone);
        putZone("US/Michigan",                  R.string.eastern_time_zone);
        putZone("America/Iqaluit",              R.string.eastern_time_zone);
        putZone("America/Nipigon",              R.string.eastern_time_zone);
        putZone("America/Pangnirtung",          R.string.eastern_time_zone);
        putZone("America/Thunder_Bay",          R.string.eastern_time_zone);
        putZone("America/Toronto",              R.string.eastern_time_zone);
        putZone("America/Detroit",              R.string.eastern_time_zone);
        putZone("America/Indiana/Indianapolis", R.string.eastern_time_zone);
        putZone("America/Indiana/Marengo",      R.string.eastern_time_zone);
        putZone("America/Indiana/Petersburg",   R.string.eastern_time_zone);
        putZone("America/Indiana/Vevay",        R.string.eastern_time_zone);
        putZone("America/Indiana/Vincennes",    R.string.eastern_time_zone);
        putZone("America/Indiana/Winamac",      R.string.eastern_time_zone);
        putZone("America/Kentucky/Louisville",  R.string.eastern_time_zone);
        putZone("America/Kentucky/Monticello",  R.string.eastern_time_zone);
        putZone("America/New_York",             R.string.eastern_time_zone);

        //Alaska
        putZone("US/Alaska",                R.string.alaska_time_zone);
        putZone("America/Anchorage",        R.string.alaska_time_zone);
        putZone("America/Juneau",           R.string.alaska_time_zone);
        putZone("America/Metlakatla",       R.string.alaska_time_zone);
        putZone("America/Nome",             R.string.alaska_time_zone);
        putZone("America/Sitka",            R.string.alaska_time_zone);
        putZone("America/Yakutat",          R.string.alaska_time_zone);

        //Hawaii
        putZone("US/Hawaii",            R.string.hawaii_time_zone);
        putZone("Pacific/Honolulu",     R.string.hawaii_time_zone);

        //Aleutian
        putZone("US/Aleutian",      R.string.aleutian_time_zone);
        putZone("America/Atka",     R.string.aleutian_time_zone);
        putZone("America/Adak",     R.string.aleutian_time_zone);

        //Atlantic
        putZone("Atlantic/Bermuda",     R.string.atlantic_time_zone);
        putZone("Canada/Atlantic",      R.string.atlantic_time_zone);
        putZone("America/Goose_Bay",    R.string.atlantic_time_zone);
        putZone("America/Glace_Bay",    R.string.atlantic_time_zone);
        putZone("America/Halifax",      R.string.atlantic_time_zone);
        putZone("America/Moncton",      R.string.atlantic_time_zone);

        //Newfoundland
        putZone("America/St_Johns",         R.string.newfoundland_time_zone);
        putZone("Canada/Newfoundland",      R.string.newfoundland_time_zone);

        // Must stay after the puts. Run earlier, the lookup would return null and the default
        // would be null. Removing or renaming the "US/Pacific" key would have the same effect.
        defaultZoneResource = findZoneResource("US/Pacific");
    }

    /**
     * A repeated zone id replaces its earlier entry, since HashMap.put overwrites.
     */
    private static void putZone(String zone, int resourceId) {
        zoneResources.put(zone, resourceId);
    }

    /**
     * Exact, case-sensitive match. For example, "us/pacific" or any unlisted id returns null,
     * which callers must handle.
     */
    static Integer findZoneResource(String zone) {
        return zoneResources.get(zone);
    }
}
