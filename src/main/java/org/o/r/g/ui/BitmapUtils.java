/*
 * Loads drawable resources and turns them into bitmaps or drawables. It can rasterize a drawable
 * at its intrinsic size, fill it with a shader masked by the drawable's alpha, tint it through a
 * mutated compat wrapper, or render any Drawable to a Bitmap of a requested size. The class holds
 * no state and is reached through its single INSTANCE. The static $default methods fill in the
 * arguments picked by a bit mask and then call the matching instance method, so their mask bits
 * must stay in step with the parameter order of those methods.
 */
package org.o.r.g.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Px;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitmapUtils {

    public static final BitmapUtils INSTANCE = new BitmapUtils();

    private BitmapUtils() {
    }

    @NotNull
    public final Bitmap createShadedBitmap(@NotNull Context context, int resId, @NotNull Shader shader) {
        Drawable drawableOriginal = ContextCompat.getDrawable(context, resId);
        Drawable drawable = drawableOriginal != null ? drawableOriginal.mutate() : null;

        // A resource that yields no drawable is reported as a NullPointerException, not returned
        // as null.
        if (drawable == null) throw new NullPointerException();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        Paint paint = new Paint();
        paint.setDither(true);
        // The shader works in output pixel coordinates, so a gradient must span 0 to the intrinsic
        // width or height to cover the whole image.
        paint.setShader(shader);
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas2 = new Canvas(outputBitmap);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas2.drawRect(rectF, paint);
        // DST_IN keeps the shader fill already drawn only where the drawable's pixels have alpha,
        // scaled by that alpha. Swapping the rect and bitmap draws would keep the drawable's own
        // colours instead.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas2.drawBitmap(bitmap, 0f, 0f, paint);
        return outputBitmap;
    }

    @NotNull
    public final Drawable createShadedDrawable(@NotNull Context context, int resId, @NotNull Shader shader) {
        Resources resources = context.getResources();

        Drawable drawableOriginal = ContextCompat.getDrawable(context, resId);
        Drawable drawable = drawableOriginal != null ? drawableOriginal.mutate() : null;

        if (drawable == null) throw new NullPointerException();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(shader);

        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(outputBitmap);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas2.drawRect(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas2.drawBitmap(bitmap, 0f, 0f, paint);
        return new BitmapDrawable(resources, outputBitmap);
    }

    @NotNull
    public final Bitmap getDrawableBitmap(@NotNull Context context, int resId){
        Drawable drawableOriginal = ContextCompat.getDrawable(context, resId);
        Drawable drawable = drawableOriginal != null ? drawableOriginal.mutate() : null;

        if (drawable == null) throw new NullPointerException();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @NotNull
    public final Drawable getDrawable(@NotNull Context context, int resId, boolean tint) {
        Drawable drawableBase = ContextCompat.getDrawable(context, resId);
        Drawable result;
        if (tint) {
            if (drawableBase == null) throw new NullPointerException();
            // Wrapping and mutating gives this instance its own state, so a tint set on it later
            // stays on it. With tint false, the drawable from ContextCompat is returned unchanged.
            Drawable drawableWrapped = DrawableCompat.wrap(drawableBase);
            result = drawableWrapped.mutate();
        } else {
            result = drawableBase;
        }

        if (result == null) throw new NullPointerException();
        return result;
    }

    @NotNull
    public final Drawable getTintedDrawable(@NotNull Context context, int resId, int tintColor) {
        Drawable drawableBase = ContextCompat.getDrawable(context, resId);

        if (drawableBase == null) throw new NullPointerException();
        Drawable drawableWrapped = DrawableCompat.wrap(drawableBase);
        Drawable newDrawable = drawableWrapped.mutate();
        newDrawable.setTint(tintColor);
        return newDrawable;
    }

    /**
     * Returns a {@link Bitmap} representation of the drawable. If it is a
     * {@link BitmapDrawable} whose bitmap fits the given config, that bitmap is returned,
     * scaled to the target {@code width} and {@code height} if needed.
     *
     * @param width In pixels, the width of the bitmap to return.
     * @param height In pixels, the height of the bitmap to return.
     * @param config The desired configuration of the bitmap (if a new bitmap is created).
     * @return A {@link Bitmap} representation of this drawable.
     */
    @NotNull
    public final Bitmap toBitmap(@NotNull Drawable drawable, @Px int width, @Px int height, @Nullable Bitmap.Config config) {
        // The labeled block lets a BitmapDrawable whose bitmap has a different config break out to
        // the drawing path below. With a null config, every BitmapDrawable takes the reuse path.
        reuseBitmap: {
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                if (config != null) {
                    bitmap = ((BitmapDrawable)drawable).getBitmap();
                    if (bitmap.getConfig() != config) {
                        break reuseBitmap;
                    }
                }

                // When the requested size equals the intrinsic size, the drawable's own
                // getBitmap() result is returned instead of a new bitmap.
                if (width == ((BitmapDrawable)drawable).getIntrinsicWidth() && height == ((BitmapDrawable)drawable).getIntrinsicHeight()) {
                    bitmap = ((BitmapDrawable)drawable).getBitmap();
                    return bitmap;
                }

                // Otherwise a filtered scaled bitmap is made, so a 48x48 drawable asked for 96x96
                // is scaled up with smoothing.
                bitmap = Bitmap.createScaledBitmap(((BitmapDrawable)drawable).getBitmap(), width, height, true);
                return bitmap;
            }
        }

        // The current bounds are saved here and restored after drawing, so callers keep their
        // layout. For example, a BitmapDrawable holding an RGB_565 bitmap asked for ARGB_8888
        // reaches this point and is drawn into a new ARGB_8888 bitmap.
        int left = drawable.getBounds().left;
        int top = drawable.getBounds().top;
        int right = drawable.getBounds().right;
        int bottom = drawable.getBounds().bottom;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(left, top, right, bottom);
        return bitmap;
    }

    // Applies the default arguments for the bits set in mask.
    @NotNull
    public static Bitmap toBitmap$default(BitmapUtils utils, Drawable drawable, int width, int height, Bitmap.Config config, int mask, Object marker) {
        // Bit 1 defaults the width, bit 2 the height and bit 4 the config. For example, mask 5
        // uses the intrinsic width, the passed height and a null config.
        if ((mask & 1) != 0) {
            width = drawable.getIntrinsicWidth();
        }

        if ((mask & 2) != 0) {
            height = drawable.getIntrinsicHeight();
        }

        if ((mask & 4) != 0) {
            config = null;
        }

        return utils.toBitmap(drawable, width, height, config);
    }

    public final void updateBounds(@NotNull Drawable drawable, @Px int left, @Px int top, @Px int right, @Px int bottom) {
        drawable.setBounds(left, top, right, bottom);
    }

    // Applies the default arguments for the bits set in mask.
    public static void updateBounds$default(BitmapUtils utils, Drawable drawable, int left, int top, int right, int bottom, int mask, Object marker) {
        // Each set bit keeps one side of the current bounds: 1 left, 2 top, 4 right, 8 bottom.
        // Mask 3 keeps left and top and sets only right and bottom.
        if ((mask & 1) != 0) {
            left = drawable.getBounds().left;
        }

        if ((mask & 2) != 0) {
            top = drawable.getBounds().top;
        }

        if ((mask & 4) != 0) {
            right = drawable.getBounds().right;
        }

        if ((mask & 8) != 0) {
            bottom = drawable.getBounds().bottom;
        }

        utils.updateBounds(drawable, left, top, right, bottom);
    }

    // Applies the default arguments for the bits set in mask.
    @NotNull
    public static Drawable getDrawable$default(BitmapUtils utils, Context context, int resId, boolean tint, int mask, Object marker) {
        // Only bit 4, the tint parameter's position, is read. Context and resId are used as
        // passed, and mask 4 forces tint to true.
        if ((mask & 4) != 0) {
            tint = true;
        }

        return utils.getDrawable(context, resId, tint);
    }
}
