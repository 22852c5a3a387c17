/*
 * Draws a HUD element with the boneyard size as text in the middle and a small square on each of
 * the four sides. Each square shows a pip image for the hand count of the player in that
 * direction. The text image is rebuilt only when the boneyard size changes. draw walks the
 * directions with relative translations inside one pushed matrix, and release frees both GL
 * images.
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.R;

import android.content.Context;

import com.carl.opengl.TextureUtil;
import com.carl.opengl2d.BoundType;
import com.carl.opengl2d.GLImage;
import com.carl.opengl2d.TextImageFactory;
import com.cdroid.game.Dir;
import com.cdroid.game.MatchGame;

import javax.microedition.khronos.opengles.GL10;

public class OpponentHandView {    
    private final GameHud hud;
    private final MatchGame game;

    private GLImage countImage;
    private final GLImage squareImage;
    /**
     * Starting at -1 makes the first updateCountImage call always build the text image.
     */
    private int lastCount = -1;
    // x/y offset of the square drawn for each direction
    private float[][] offsets = new float[4][2];
    private final TextImageFactory imageFactory = new TextImageFactory();

    public OpponentHandView(Context context, GL10 gl, GameHud hud, MatchGame game) {
        this.game = game;
        this.hud = hud;
        // Converts the 0.0884 scene-unit text height into surface pixels. At a scene height of 1
        // on an 800 px surface it is 70.72 px.
        this.imageFactory.setup((0.0884f / hud.getHeight()) * hud.getRenderer().getSurfaceHeight(),
                -1, true);
        
        squareImage = new GLImage(gl, TextureUtil.loadBitmap(context, R.drawable.piece_small_square_32 ), BoundType.WIDTH, 1.38f*0.08f);
        
        // Each square sits 1.07 * 0.08 = 0.0856 scene units from the centre; the rows are indexed
        // by Dir.toInt(), which must give 0 to 3.
        offsets[Dir.UP.toInt()][0] = 0;
        offsets[Dir.UP.toInt()][1] = 1.07f*0.08f;
        
        offsets[Dir.DOWN.toInt()][0] = 0;
        offsets[Dir.DOWN.toInt()][1] = -1.07f*0.08f;
        
        offsets[Dir.LEFT.toInt()][0] = -1.07f*0.08f;
        offsets[Dir.LEFT.toInt()][1] = 0;
        
        offsets[Dir.RIGHT.toInt()][0] = 1.07f*0.08f;
        offsets[Dir.RIGHT.toInt()][1] = 0;
        
        updateCountImage(gl);
    }
    
    private void updateCountImage(GL10 gl) {
        final int count = game.getBoneyardSize();
        // The old texture is released only when the count changes, so an unchanged count costs
        // nothing per frame; the text is 0.85 * 0.08 = 0.068 units tall.
        if (lastCount != count) {
            lastCount = count;
            if (countImage != null) {
                countImage.release(gl);
            }
            countImage = imageFactory.createImage(""+lastCount, BoundType.HEIGHT, 0.85f * 0.08f);
        }
    }
    
    public void release(GL10 gl) {
        squareImage.release(gl);
        countImage.release(gl);
    }

    public void draw(GL10 gl) {
        updateCountImage(gl);
        
        float diffX = 0;
        float diffY = 0;
        gl.glPushMatrix();
        
        // The count is drawn at the pushed origin, before any translation.
        countImage.draw(gl);
        
        int[] counts = game.getHandCounts();

        for (Dir d : Dir.values()) {
            // translations are relative to the previous square
            gl.glTranslatef(offsets[d.toInt()][0] - diffX, offsets[d.toInt()][1] - diffY, 0.0f);

            squareImage.draw(gl);
            
            int count = counts[d.toInt()];
            // Counts above 6 are halved and capped at the six pip images: 7 shows 3, 12 and more
            // show 6.
            if (count > 6) {
                count = Math.min(count / 2, 6);
            }
            
            // A zero count leaves its square empty.
            if (count > 0) {
                hud.getBoardView().drawPip(gl, count);
            }
            
            // Remembering this offset makes the next translation net out to the next square's own
            // offset; going from (0, 0.0856) to (0, -0.0856) translates by (0, -0.1712).
            diffX = offsets[d.toInt()][0];
            diffY = offsets[d.toInt()][1];
        }
        
        // Pops the matrix so the caller's transform is left as it was.
        gl.glPopMatrix();
    }
}
