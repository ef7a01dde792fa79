/*
 * Holds three public, fixed int arrays for other code to read: four group ids, nine attribute ids
 * and two size ids. Their elements can still be reassigned, because final fixes only each array
 * reference.
 */
package app.lifecycle;

public final class AttrIds {
    public static final int[] groupIds = {
            2130968746,
            2130968747,
            2130968748,
            2130968749};
    public static final int[] attributeIds = {
            2130968751,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969402,
            2130969403,
            2130969404,
            2130969419};
    public static final int[] sizeIds = {
            2130969334,
            2130969335};
}
