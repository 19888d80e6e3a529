// Stand-in for the label-printer SDK class com.ralvedex.sdk.imageproc.DataProcess (not served):
// parameter conversions the command sets share.
package com.ralvedex.sdk.imageproc;

import com.ralvedex.sdk.barcode.enumeration.Rotation;

/**
 * Rotation angles and Data Matrix size checks for the command sets.
 */
public class DataProcess {
    /** ECC200 symbol sizes as rows, columns pairs: the square ones, then the rectangular ones. */
    private static final int[][] DM_SIZES = {
            {10, 10}, {12, 12}, {14, 14}, {16, 16}, {18, 18}, {20, 20}, {22, 22}, {24, 24},
            {26, 26}, {32, 32}, {36, 36}, {40, 40}, {44, 44}, {48, 48}, {52, 52}, {64, 64},
            {72, 72}, {80, 80}, {88, 88}, {96, 96}, {104, 104}, {120, 120}, {132, 132}, {144, 144},
            {8, 18}, {8, 32}, {12, 26}, {12, 36}, {16, 36}, {16, 48}
    };

    /** The rotation in degrees: 0, 90, 180 or 270. */
    public int getAnglePara(Rotation rotation) {
        return rotation.getRotation() * 90;
    }

    /**
     * True for 0 rows and 0 columns (the printer picks the size) and for the ECC200 symbol sizes;
     * false for anything else.
     */
    public boolean ValidRowsColumnsDM(int rows, int columns) {
        if (rows == 0 && columns == 0) {
            return true;
        }
        for (int[] size : DM_SIZES) {
            if (size[0] == rows && size[1] == columns) {
                return true;
            }
        }
        return false;
    }
}
