/*
 * A Glide bitmap transformation that blurs images. It shrinks the source by a sampling factor,
 * then blurs the small copy with RenderScript's intrinsic blur where available, falling back to
 * BitmapBlur otherwise. BlurTransformationBuilder holds the settings and decides whether a given
 * pool or the context backs the transformation.
 */
package com.free.music.mp3.player.pservices.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.free.music.mp3.player.pservices.blur.BitmapBlur;
import com.free.music.mp3.player.pservices.util.BitmapSizes;

public class BlurTransformation extends BitmapTransformation {

    private Context context;
    private float radius;
    private int sampling;

    /**
     * Used when the builder carries a pool; the context constructor lets the superclass take the
     * pool from Glide.
     */
    private BlurTransformation(BlurTransformationBuilder builder, BitmapPool pool) {
        super(pool);
        copyFrom(builder);
    }

    private void copyFrom(BlurTransformationBuilder builder) {
        context = builder.context;
        radius = builder.radius;
        sampling = builder.sampling;
    }

    private BlurTransformation(BlurTransformationBuilder builder) {
        super(builder.context);
        copyFrom(builder);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A sampling of 0 means one is computed from the image; the local copy leaves the field at
        // 0, so getId stays the same across images.
        int sampling = this.sampling;
        if (sampling == 0) {
            sampling = BitmapSizes.computeSampling(
                    toTransform.getWidth(),
                    toTransform.getHeight(), 100);
        }

        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Example: a 1000x800 source with sampling 4 gives a 250x200 working bitmap.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        // A pool miss returns null, so a fresh bitmap is created instead.
        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        float scale = 1 / (float) sampling;
        // Scaling the canvas by 1/sampling draws the whole source into the smaller bitmap; the
        // filter flag smooths the downscale.
        canvas.scale(scale, scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        // ScriptIntrinsicBlur needs API 17, so older devices go straight to the software blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                RenderScript renderScript = RenderScript.create(context.getApplicationContext());
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(renderScript, input.getType());
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                // Radii outside (0, 25] throw RSIllegalArgumentException, a subclass of
                // RSRuntimeException, so they also fall back to BitmapBlur.
                blur.setRadius(radius);
                blur.setInput(input);
                blur.forEach(output);
                output.copyTo(bitmap);
                renderScript.destroy();
                return bitmap;
            } catch (RSRuntimeException e) {
                // RenderScript unavailable, use the software blur below
            }
        }
        bitmap = BitmapBlur.blur(bitmap, radius);

        return bitmap;
    }


    @Override
    public String getId() {
        // Glide uses this id in its cache key, so any setting that changes the output must appear
        // here.
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }


    public static class BlurTransformationBuilder {

        private BitmapPool pool;
        private Context context;
        /**
         * Default radius is 5; sampling left at 0 means it is computed per image.
         */
        private float radius = 5.0f;
        private int sampling;

        public BlurTransformationBuilder(Context context) {
            this.context = context;
        }

        public BlurTransformation build() {
            // A pool set on the builder wins; otherwise the context constructor is used.
            if (pool != null) {
                return new BlurTransformation(this, pool);
            }
            return new BlurTransformation(this);
        }
    }
}
