/*
 * Looks up a resolution for a map zoom level in a fixed 20-entry table, where each value is half
 * the one before it.
 */
package com.lorbefen.chatapp.model;

public class MapZoomLevelResolution {
    public static double getMapZoomLevelResolution(int zoomLevel) {

        double[] resolutions = {
                2.0088000566077E07,
                1.00440002830385E07,
                5.02200014151925E06,
                2.51100007075963E06,
                1.25550003537981E06,
                627750.01768991,
                313875.00884495,
                156937.50442248,
                78468.75221124,
                39234.37610562,
                19617.18805281,
                9808.5940264,
                4904.2970132,
                2452.1485066,
                1226.0742533,
                613.03712665,
                306.51856332,
                153.25928166,
                76.62964083,
                38.31482042
        };

        // Levels 0 to 19 index the table directly, e.g. level 3 gives 2.51100007075963E06; any
        // other level, negative or above 19, falls back to 1.
        if (zoomLevel >= 0 && zoomLevel <= 19) {
            return resolutions[zoomLevel];
        } else {
            return 1;
        }
    }
}
