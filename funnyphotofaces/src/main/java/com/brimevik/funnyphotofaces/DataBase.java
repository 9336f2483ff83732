/*
 * Holds two fixed arrays of integer identifiers, icons and frames, with 30 entries each.
 * EditorActivity reads frames at the index given by the "id" extra of the intent that started it.
 */
package com.brimevik.funnyphotofaces;

public class DataBase {
    /**
     * Holds 30 entries, the same count as frames, so an index that is valid for one array is valid
     * for the other.
     */
    public static final int[] icons = new int[] {
        2130837599,
        2130837601,
        2130837603,
        2130837605,
        2130837607,
        2130837609,
        2130837611,
        2130837613,
        2130837641,
        2130837643,
        2130837645,
        2130837647,
        2130837649,
        2130837651,
        2130837653,
        2130837655,
        2130837657,
        2130837615,
        2130837617,
        2130837619,
        2130837621,
        2130837623,
        2130837625,
        2130837627,
        2130837629,
        2130837631,
        2130837633,
        2130837635,
        2130837637,
        2130837639};
    
    /**
     * Each entry is passed to decodeResource and setBackgroundResource, so it must name a
     * drawable. An id outside 0 to 29 throws ArrayIndexOutOfBoundsException in
     * EditorActivity.onCreate.
     */
    public static final int[] frames = new int[] {
        2130837598,
        2130837600,
        2130837602,
        2130837604,
        2130837606,
        2130837608,
        2130837610,
        2130837612,
        2130837640,
        2130837642,
        2130837644,
        2130837646,
        2130837648,
        2130837650,
        2130837652,
        2130837654,
        2130837656,
        2130837614,
        2130837616,
        2130837618,
        2130837620,
        2130837622,
        2130837624,
        2130837626,
        2130837628,
        2130837630,
        2130837632,
        2130837634,
        2130837636,
        2130837638};
}
