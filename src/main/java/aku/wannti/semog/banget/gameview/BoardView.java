/*
 * Draws the domino board with OpenGL ES and turns touches into panning, pinch zoom and a chosen
 * drop target. draw() moves the view by origin plus pan offset and then scales it. It draws faded
 * placeholders at validPoints, with the selected one highlighted, then all tiles in one batch and
 * all pips in a second batch that reuses the tile positions from the first. pickTarget() fills
 * validPoints from game.getPoints() and selects the nearest point, and dropPiece() places the
 * piece and clears that state. The constructor needs a live GL context, and release() frees what
 * it loaded.
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.AppLog;
import aku.wannti.semog.banget.R;

import android.content.Context;
import android.view.MotionEvent;

import com.carl.opengl.TextureUtil;
import com.carl.opengl2d.BoundType;
import com.carl.opengl2d.GLImage;
import com.carl.opengl2d.Scene2D;
import com.cdroid.game.BoardPoint;
import com.cdroid.game.Domino;
import com.cdroid.game.Game;
import com.cdroid.game.Player;

import javax.microedition.khronos.opengles.GL10;

public class BoardView implements com.carl.opengl.c {
	private final Scene2D board;
	private final Game game;
	/**
	 * originX/originY fix where the board sits; offsetX/offsetY are the user's pan, added to it in
	 * draw() and removed from touch coordinates in pickTarget().
	 */
	private final float originX, originY;
	private float offsetX, offsetY, maxOffset;
	
	private GLImage pieceSprite, pipsSprite;
	/**
	 * Cache of legal points for lastPiece; null means no drag is in progress, so no placeholders
	 * are drawn and the next pickTarget() queries the game again.
	 */
	private BoardPoint[] validPoints = null;
	private Domino lastPiece = null;
	private BoardPoint selectedPoint = null;
	private int[] pipTextures;
	/**
	 * Last touch position in board units; 0,0 means there is no previous point, so the next move
	 * only records a position and does not pan.
	 */
	private float lastX, lastY;
	/**
	 * pinchStartDist of -1 means no pinch has started; pinchStartScale keeps the scale from the
	 * pinch's first event so zoom is relative to it.
	 */
	private float pinchStartDist = -1f, pinchStartScale = 1f, scale = 1f;
	
	private final int fadedTexture, selectedTexture;

	public BoardView(GL10 gl, Scene2D board, Game game, Context context, float x, float y) {
		this.board = board;
		this.game = game;
		originX = x;
		originY = y;
		clampOffset();
		
		pieceSprite = new GLImage(gl, TextureUtil.loadBitmap(context, R.drawable.piece_small_32), BoundType.WIDTH, 0.1104f);
		pipsSprite = new GLImage(gl, TextureUtil.loadBitmap(context, R.drawable.pips_1_32), BoundType.WIDTH, 0.072f);
		
		fadedTexture = TextureUtil.loadTexture(gl, context, R.drawable.piece_small_faded_32);
		selectedTexture = TextureUtil.loadTexture(gl, context, R.drawable.piece_small_selected_32);
		// Index is pip value minus one, as drawPip() expects: slot 0 reuses pipsSprite's own
		// texture for one pip, and slots 1 to 5 are loaded for two to six.
		pipTextures = new int[] { pipsSprite.getMesh().getTextureId(), TextureUtil.loadTexture(gl, context, R.drawable.pips_2_32),
				TextureUtil.loadTexture(gl, context, R.drawable.pips_3_32),
				TextureUtil.loadTexture(gl, context, R.drawable.pips_4_32),
				TextureUtil.loadTexture(gl, context, R.drawable.pips_5_32),
				TextureUtil.loadTexture(gl, context, R.drawable.pips_6_32) };
	}
	
	public void release(GL10 gl) {
		gl.glDeleteTextures(pipTextures.length, pipTextures, 0);
		gl.glDeleteTextures(2, new int[] { fadedTexture, selectedTexture }, 0);
		pieceSprite.release(gl);
		pipsSprite.release(gl);
	}
	
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		// Translate comes before scale, so the pan offset stays in unscaled board units while tile
		// positions get scaled.
		gl.glTranslatef(originX + offsetX, originY + offsetY, 0f);
		
		if (scale != 1.0f)
			gl.glScalef(scale, scale, scale);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		pieceSprite.getMesh().beginBatch(gl);
		
		float lastX, lastY;
		
		// draw piece placeholders
		BoardPoint[] validPoints = this.validPoints;
		// The field is read once into a local, so the null check and the loop see the same array
		// even if dropPiece() clears the field in between.
		if (validPoints != null) {
			gl.glPushMatrix();
			lastX = lastY = 0f; // accumulate coords to translate
			for (BoardPoint p : validPoints) {
				// Each step moves only by the difference from the previous point, so the matrix
				// ends at p's absolute position; points (1,0) then (1,2) give translations (1,0)
				// then (0,2).
				gl.glTranslatef(p.x - lastX, p.y - lastY, 0f);
				gl.glPushMatrix();
				gl.glRotatef(p.rotation, 0f, 0f, 1f);
				if (p == selectedPoint)
					pieceSprite.getMesh().bindTexture(gl, selectedTexture);
				else pieceSprite.getMesh().bindTexture(gl, fadedTexture);
				pieceSprite.getMesh().drawBatched(gl);
				gl.glPopMatrix();
				
				lastX = p.x;
				lastY = p.y;
			}
			gl.glPopMatrix();
		}
		
		pieceSprite.getMesh().endBatch(gl);
		
		Domino[] pieces = game.getBoard();
		// Two floats per piece, indexed by the piece's position in the array, so the pip pass
		// reads the same positions; entries of skipped pieces are never read.
		final float[] coords = new float[pieces == null ? 0 : pieces.length * 2];
		
		// draw pieces
		if (pieces != null) {
			gl.glPushMatrix();
			
			lastX = lastY = 0f; // accumulate coords to translate
			pieceSprite.getMesh().beginBatchTextured(gl);
			
			float x, y;
			for (int i = 0; i < pieces.length; i++) {
				final Domino p = pieces[i];
				// Pieces whose getPoint() is null are skipped in both passes.
				if (p.getPoint() == null)
					continue;
				
				x = p.getX(); y = p.getY();
				coords[i * 2] = x; coords[i * 2 + 1] = y;
				gl.glTranslatef(x - lastX, y - lastY, 0f);
				drawTile(gl, p);
				
				lastX = x; lastY = y;
			}
			
			pieceSprite.getMesh().endBatch(gl);
			// Pips go in their own batch after every tile, so they are drawn over the tiles.
			pipsSprite.getMesh().beginBatch(gl);
			
			// the matrix still holds the last tile's position, so keep accumulating from it
			for (int i = 0; i < pieces.length; i++) {
				final Domino p = pieces[i];
				if (p.getPoint() == null)
					continue;
				
				x = coords[i * 2]; y = coords[i * 2 + 1];
				gl.glTranslatef(x - lastX, y - lastY, 0f);
				drawTileWithPips(gl, p);
				
				lastX = x; lastY = y;
			}
			
			pipsSprite.getMesh().endBatch(gl);
			gl.glPopMatrix();
		}
		
		gl.glPopMatrix();
	}
	
	private void drawTile(GL10 gl, Domino piece) {
		gl.glPushMatrix();
		if (piece.getRotation() != 0)
			gl.glRotatef(piece.getRotation(), 0f, 0f, 1f);
		
		final float alpha = piece.getAlpha();
		// The tint only changes things with GL_MODULATE set in draw(); it is reset to opaque
		// afterwards so later tiles are not faded.
		if (alpha != 1.0f)
			gl.glColor4f(1f, 1f, 1f, alpha);
		pieceSprite.getMesh().drawBatched(gl);
		if (alpha != 1.0f)
			gl.glColor4f(1f, 1f, 1f, 1f);
		
		gl.glPopMatrix();
	}
	
	private void drawTileWithPips(GL10 gl, Domino piece) {
		gl.glPushMatrix();
		
		final float alpha = piece.getAlpha();
		if (alpha != 1.0f)
			gl.glColor4f(1f, 1f, 1f, alpha);
		if (piece.getRotation() != 0)
			gl.glRotatef(piece.getRotation(), 0f, 0f, 1f);
		// After rotation the two halves sit at +0.04 and -0.04 along the tile; a value of 0 leaves
		// that half blank.
		gl.glTranslatef(0f, 0.04f, 0f);
		if (piece.first > 0)
			drawPip(gl, piece.first);
		gl.glTranslatef(0f, -0.08f, 0f);
		if (piece.second > 0)
			drawPip(gl, piece.second);
		if (alpha != 1.0f)
			gl.glColor4f(1f, 1f, 1f, 1f);
		
		gl.glPopMatrix();
	}
	
	public void drawPip(GL10 gl, int value) {
		// value must be between 1 and 6, since it indexes the six pipTextures.
		pipsSprite.getMesh().bindTexture(gl, pipTextures[value - 1]);
		pipsSprite.getMesh().drawBatched(gl);
	}
	
	public void clearCache(Domino piece) {
		lastPiece = null;
	}
	
	public void dropPiece(Domino piece, boolean resetOffset) {
		Player ownPlayer = game.getOwnPlayer();
		BoardPoint selectedPoint = this.selectedPoint;
		
		// Places the piece only when game.canPlace accepts the own player and a target is selected. The
		// drag state is cleared in every case, and the pan only when resetOffset is set.
		if (ownPlayer != null && game.canPlace(ownPlayer)) {
			if (selectedPoint != null) {
				game.getController().place(ownPlayer, piece, selectedPoint);
			}
		}
		if (resetOffset)
			resetOffset();
		
		validPoints = null;
		this.selectedPoint = null;
		lastPiece = null;
	}
	
	public void pickTarget(Domino piece, float mx, float my) {
		// The game is asked again only when the dragged piece changes or the cache is empty.
		if (validPoints == null || lastPiece != piece) {
			validPoints = game.getPoints(piece);
			lastPiece = piece;
		}
		
		float qx, qy, d = Float.MAX_VALUE;
		BoardPoint closest = null;
		// The touch is moved into the board's local frame, and points are multiplied by scale
		// below to match draw(); at scale 2 a point at x 0.3 sits 0.6 from the origin.
		mx = mx - originX - offsetX;
		my = my - originY - offsetY;
		
		BoardPoint[] validPoints = this.validPoints;
		if (validPoints != null) {
			for (BoardPoint p : validPoints) {
				qx = p.x * scale - mx;
				qy = p.y * scale - my;
				float dist = (float)Math.sqrt(qx * qx + qy * qy);
				// Only points within 0.42 units count, and the nearest wins; with none in range
				// the selection is cleared.
				if (dist < 0.42f) {
					if (dist < d) {
						closest = p;
						d = dist;
					}
				}
			}
		}
		if (closest != null) {
			selectedPoint = closest;
		}
		else {
			selectedPoint = null;
		}
	}

	public GLImage getPipsSprite() {
		return pipsSprite;
	}

	@Override
	public boolean a(MotionEvent e) {
		boolean handled = false;
		
		if (e.getPointerCount() == 1) {
			// Screen pixels become board units, and y is flipped because screen y grows downward;
			// with a surface 1000 high, a board height of 10 and e.getY() of 250, wy = 10 * 750 /
			// 1000 = 7.5.
			float wx = board.getWidth() * (e.getX() / board.getRenderer().getSurfaceWidth());
			float wy = board.getHeight() * ((board.getRenderer().getSurfaceHeight() - e.getY()) / board.getRenderer().getSurfaceHeight());

			if (e.getAction() == MotionEvent.ACTION_DOWN ||
					e.getAction() == MotionEvent.ACTION_MOVE) {
				// Leaving a pinch resets the last point, so the remaining finger does not make the
				// pan jump.
				if (pinchStartDist != -1f) {
					lastX = 0;
					lastY = 0;
					pinchStartDist = -1f;
				}
				
				if (lastX != 0f && lastY != 0f) {
					offsetX += wx - lastX;
					offsetY += wy - lastY;
					clampOffset();
					
					AppLog.debug("GLBoard: diff x " + offsetX + " y " + offsetY);
				}
				
				lastX = wx;
				lastY = wy;
				handled = true;
			} else if (e.getAction() == MotionEvent.ACTION_UP ||
					e.getAction() == MotionEvent.ACTION_CANCEL) {
				lastX = 0;
				lastY = 0;
				pinchStartDist = -1f;
			}
		} else {
			// process pinch zoom
			float[][] pointers = new float[2][2];
			for (int i = 0; i < 2; i++) {
				pointers[i][0] = e.getX(i);
				pointers[i][1] = e.getY(i);
			}
			float xDiff = pointers[0][0] - pointers[1][0];
			float yDiff = pointers[0][1] - pointers[1][1];
			float dist = (float) Math.sqrt(yDiff * yDiff + xDiff * xDiff);
			
			if (pinchStartDist > 0f) {
				// Scale is current finger distance over starting distance times the starting
				// scale, held to 1..2; 200 px growing to 300 px at scale 1 gives 1.5, and 500 px
				// gives 2.5, which is held to 2.
				float newScale = (dist / pinchStartDist * pinchStartScale);
				if (newScale >= 1.f && newScale <= 2.f)
					this.scale = newScale;
				else if (newScale > 2.f)
					this.scale = 2.f;
				else this.scale = 1.f;
				
				clampOffset();
			} else {
				// The first two-finger event only records the baseline.
				this.pinchStartDist = dist;
				this.pinchStartScale = scale;
			}
			
			handled = true;
		}
		
		return handled;
	}
	
	private void clampOffset() {
		// The limit is half the board width times scale, on both axes; with width 8 and scale 1.5
		// the limit is 6, so offsetX -7 becomes -6.
		maxOffset = board.getWidth() / 2f * scale;
		if (Math.abs(offsetX) > maxOffset) // signum's used for negative and positive values
			offsetX = maxOffset * Math.signum(offsetX);
		if (Math.abs(offsetY) > maxOffset)
			offsetY = maxOffset * Math.signum(offsetY);
	}
	
	/**
	 * Only the pan is reset; scale stays as it was.
	 */
	public void resetOffset() {
		offsetX = 0;
		offsetY = 0;
	}

	public float getOffsetX() {
		return offsetX;
	}
	
	public float getOffsetY() {
		return offsetY;
	}
}
