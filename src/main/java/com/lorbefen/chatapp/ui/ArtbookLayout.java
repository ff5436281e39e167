package com.lorbefen.chatapp.ui;

import android.graphics.Rect;

import com.comcast.freeflow.core.FreeFlowLayout;

/**
 * The moments grid: three columns of square tiles in blocks of six, a large tile two columns wide
 * and two rows high beside two small ones, then a row of three small ones. The large tile changes
 * side from one block to the next.
 */
public class ArtbookLayout implements FreeFlowLayout {
    /**
     * Space between tiles, in pixels.
     */
    private static final int GAP = 2;

    @Override
    public Rect getItemFrame(int index, int width) {
        // E.g. width 300 gives unit 100; index 7 is in block 1, top 300, mirrored, case 1, so
        // column 0 row 0 and Rect(2, 302, 98, 398). With width 301 the last pixel stays unused.
        int unit = width / 3;
        int blockTop = (index / 6) * 3 * unit;
        // Odd blocks put the large tile in columns 1 and 2 and the small ones in column 0.
        boolean mirrored = (index / 6) % 2 == 1;
        int column;
        int row;
        int span = 1;
        switch (index % 6) {
            case 0:
                column = mirrored ? 1 : 0;
                row = 0;
                span = 2;
                break;
            case 1:
            case 2:
                column = mirrored ? 0 : 2;
                row = index % 6 - 1;
                break;
            default:
                column = index % 6 - 3;
                row = 2;
                break;
        }
        int left = column * unit;
        int top = blockTop + row * unit;
        // GAP insets every side, so neighbouring tiles are 4 pixels apart.
        return new Rect(left + GAP, top + GAP, left + span * unit - GAP, top + span * unit - GAP);
    }
}
