/*
 * BitmapDrawable that cuts bitmaps too large for one texture into square tiles and draws them
 * scaled into its bounds. The constructor decides once whether tiling is needed. If it is, the
 * superclass gets no bitmap, and draw paints the tiles, stored row by row, with its own paint,
 * which also receives alpha and the color filter. Bitmaps that need no tiling use the plain
 * BitmapDrawable behavior. intersects lets the image view test the bitmap content under a touch in
 * drawable coordinates.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.raltalor.purple.storytellingengine.android.AppServices;
import com.raltalor.purple.storytellingengine.android.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link android.graphics.drawable.BitmapDrawable} implementation that transparently splits large bitmaps into tiles.
 */
public class TiledBitmapDrawable extends BitmapDrawable {

    private static final Logger logger = LoggerFactory.getLogger(TiledBitmapDrawable.class);

    private final Paint paint = new Paint();
    private final Rect destRect = new Rect();
    private final RectF clipRect = new RectF();
    private final List<Bitmap> tiles = new ArrayList<>();
    /**
     * Tile edge length, the maximum texture size as reported by AppServices.
     */
    private final int tileSize = AppServices.getMaxTextureSize();
    private final int scaledHeight;
    private final int scaledWidth;

    private final boolean tiled;

    public TiledBitmapDrawable(final Resources res, final Bitmap bitmap) {
        // only pass the bitmap to super if it is not tiled
        super(res, needsTiling(bitmap) ? null : bitmap);
        // The superclass holds no bitmap when tiled, so every overridden method branches on tiled.
        // Scaling from the bitmap's density to itself keeps its pixel size.
        this.scaledHeight = bitmap.getScaledHeight(bitmap.getDensity());
        this.scaledWidth = bitmap.getScaledWidth(bitmap.getDensity());
        if (needsTiling(bitmap)) {
            tiled = true;
            int height = scaledHeight;
            int width = scaledWidth;
            int rows = (int) Math.ceil(height / (float) tileSize);
            // For example, a tileSize of 4096 and a 10000x5000 bitmap give 2 rows and 3 columns;
            // the last column is 1808 wide and the last row 904 high.
            int cols = (int) Math.ceil(width / (float) tileSize);

            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    final int x = col * tileSize;
                    final int y = row * tileSize;
                    final int w = (int) Math.min(tileSize, width - x);
                    final int h = (int) Math.min(tileSize, height - y);
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
                    // createBitmap can return the source itself, so it is copied to keep each tile
                    // a distinct bitmap; the RGB_565 copy drops the alpha channel.
                    if (newBitmap == bitmap) {
                        logger.warn("got same bitmap from create bitmap -> making copy");
                        newBitmap = newBitmap.copy(Bitmap.Config.RGB_565, false);
                    }
                    // Row-major order: tile (row, col) sits at index row * cols + col, which draw
                    // and intersects rely on.
                    tiles.add(newBitmap);
                }
            }
        } else {
            tiled = false;
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        if (!tiled) {
            super.draw(canvas);
        } else {
            int height = scaledHeight;
            int width = scaledWidth;
            int rows = (int) Math.ceil(height / (float) tileSize);
            int cols = (int) Math.ceil(width / (float) tileSize);

            Rect bounds = getBounds();
            final float scaleX = bounds.width() / (float) width;
            // Bounds of 2500x1250 for a 10000x5000 bitmap give 0.25 on both axes.
            final float scaleY = bounds.height() / (float) height;

            final int size = rows * cols;
            for (int i = 0; i < size; i++) {
                int row = i / cols;
                int col = i % cols;
                final Bitmap bitmap = tiles.get(i);
                if (bitmap != null) {
                    final float left = col * tileSize;
                    final float top = row * tileSize;

                    final float right = Math.min(bitmap.getWidth() + left, left + tileSize);
                    final float bottom = Math.min(bitmap.getHeight() + top, top + tileSize);

                    // With those scales, the tile at row 1, column 2 spans (8192, 4096, 10000,
                    // 5000) and is drawn at (2048, 1024, 2500, 1250).
                    destRect.set((int) left, (int) top, (int) right, (int) bottom);
                    destRect.top *= scaleY;
                    destRect.left *= scaleX;
                    destRect.bottom *= scaleY;
                    destRect.right *= scaleX;
                    clipRect.set(destRect);

                    // Tiles entirely outside the clip are not drawn.
                    if (!canvas.quickReject(clipRect, Canvas.EdgeType.BW)) {
                        canvas.drawBitmap(bitmap, null, destRect, paint);
                    }
                }
            }

        }
    }

    @Override
    public void setAlpha(final int alpha) {
        if (!tiled) {
            super.setAlpha(alpha);
        } else {
            paint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        if (!tiled) {
            super.setColorFilter(colorFilter);
        } else {
            paint.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        if (!tiled) {
            return super.getOpacity();
        } else {
            // Tiles may hold alpha, so the tiled drawable reports itself as translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (!tiled) {
            return super.getIntrinsicHeight();
        } else {
            return scaledHeight;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (!tiled) {
            return super.getIntrinsicWidth();
        } else {
            return scaledWidth;
        }
    }

    /**
     * Check the bitmap content in the given rect (in drawable coordinates). For tiled bitmaps, the tile containing the
     * top left corner of the rect is checked.
     *
     * @param rect the rect to check
     */
    public boolean intersects(Rect rect) {
        if (tiled) {
            final int touchBoxX1 = rect.left;
            final int touchBoxY1 = rect.top;
            final int touchBoxX2 = rect.right;
            final int touchBoxY2 = rect.bottom;

            // The tile and local coordinates come from the top-left corner. With a tileSize of
            // 4096, rect (4090, 10, 4106, 26) picks column 0 and is cut to (4090, 10, 4096, 26),
            // so the part in the next tile is ignored.
            final int row = touchBoxY1 / tileSize;
            final int col = touchBoxX1 / tileSize;
            final int cols = (int) Math.ceil(scaledWidth / (float) tileSize);
            Bitmap bitmap = tiles.get(row * cols + col);

            final int left = touchBoxX1 - col * tileSize;
            final int top = touchBoxY1 - row * tileSize;
            final int right = (int) Math.min(bitmap.getWidth(), touchBoxX2 - col * tileSize);
            final int bottom = (int) Math.min(bitmap.getHeight(), touchBoxY2 - row * tileSize);
            return ImageUtils.intersects(bitmap, new Rect(left, top, right, bottom));
        } else {
            return ImageUtils.intersects(getBitmap(), rect);
        }
    }

    private static boolean needsTiling(Bitmap b) {
        final int size = AppServices.getMaxTextureSize();
        // allow tiling if byte count is larger than 100 MB
        boolean tileBasedOnByteCount = b.getByteCount() > 100 /* MB */ * 1024 * 1024;
        // Either side above the texture size, or more than 104857600 bytes, forces tiling.
        return b.getWidth() > size || b.getHeight() > size || tileBasedOnByteCount;
    }
}
