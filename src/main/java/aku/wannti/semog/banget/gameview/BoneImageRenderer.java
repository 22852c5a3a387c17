/*
 * Renders one hand of dominoes into a new ARGB bitmap: a background tile per bone, with the first
 * value's pip image in the upper part and the second value's from half height down.
 * createHandBitmap decodes the tile background and fetches pip images through getPipBitmap, which
 * decodes and scales each value once and caches it for the rest of the call. The cache and the
 * background are recycled before returning. The returned bitmap belongs to the caller, who
 * recycles it when done.
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cdroid.game.Domino;

public class BoneImageRenderer {
    public static Bitmap createHandBitmap(Resources resources, Domino[] hand) {

        Bitmap bg = BitmapFactory.decodeResource(resources, R.drawable.bone_bg_dialog);

        // At most 8 bones are drawn, and the width always leaves room for at least one tile, even
        // for an empty hand. Each tile takes 1.05 tile widths, so 5 bones at 40 px give 5 * 40 *
        // 1.05 + 1 = 211 px.
        int max = hand.length > 8 ? 8 : hand.length;

        int picWidth = bg.getWidth();
        int width = (int) ((max > 0 ? max : 1) * picWidth * 1.05f + 1);
        int height = bg.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAlpha(125);
        Bitmap[] pips = new Bitmap[6];
        // Pips are 90% of the tile width and centred with a margin of (picWidth - pipSize) / 2.
        int pipSize = (int) (picWidth * 0.9f);
        for (int i = 0; i < max || i == hand.length; i++) {
            float tileX = i * (picWidth * 1.05f);
            // The loop draws the first max bones, then, for a hand of 8 or fewer, the index equal to
            // hand.length draws the half-transparent empty slot (alpha 125).
            if (i == hand.length) {
                // faded empty slot after the last bone
                canvas.drawBitmap(bg, tileX, 0, paint);
            } else {

                Domino p = hand[i];
                canvas.drawBitmap(bg, tileX, 0, null);
                
                // A value of 0 draws no pip, so only the background shows in that half.
                if (p.first > 0) {
                    canvas.drawBitmap(getPipBitmap(resources, pips, pipSize, p.first), tileX + (picWidth - pipSize) / 2.0f, (picWidth - pipSize) / 2.0f, null);
                }
                if (p.second > 0) {
                    canvas.drawBitmap(getPipBitmap(resources, pips, pipSize, p.second), tileX + (picWidth - pipSize) / 2.0f, height / 2.0f, null);
                }
            }
        }
        
        // The cached pips are only needed while drawing, so they are recycled here; result keeps
        // its own pixels.
        for (Bitmap p: pips) {
            if (p != null) {
                p.recycle();
            }
        }
        bg.recycle();
        
        return result;
    }

    /**
     * Takes a count from 1 to 6 and uses slot count - 1; the first call decodes and scales that
     * pip image to size x size, and later calls return the cached copy. The unscaled decode is
     * recycled only when createScaledBitmap returned a new object, since otherwise that would
     * recycle the cached image.
     */
    private static Bitmap getPipBitmap(Resources resources, Bitmap[] pips, int size, int count) {
        if (pips[count - 1] == null) {
            Bitmap b = BitmapFactory.decodeResource(resources, pipDrawableIds[count - 1]);
            Bitmap s = Bitmap.createScaledBitmap(b, size, size, true);
            pips[count - 1] = s;
            if (b != s) {
                b.recycle();
            }
        }
        return pips[count - 1];
    }

    private static final int[] pipDrawableIds = { R.drawable.pips_1_32, R.drawable.pips_2_32, R.drawable.pips_3_32, R.drawable.pips_4_32,
            R.drawable.pips_5_32, R.drawable.pips_6_32 };
}
