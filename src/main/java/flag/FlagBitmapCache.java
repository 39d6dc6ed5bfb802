/*
 * Draws stop flags and line badges and keeps each result in one process-wide map until clearCache.
 * getFlagBitmap decodes a drawable and, given both a label and a colour, paints a coloured strip
 * over its bottom third with the label on it; createFlagBitmap builds a rounded badge from
 * nothing. Both store their bitmap under a key built from all their inputs and return that same
 * Bitmap object on later calls, so callers share it. drawLabel is the common step that centres
 * white bold text on a point.
 */
package flag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.taltaro.cityss.util.ColorParser;
import com.taltaro.cityss.util.FlagResolver;

import java.util.HashMap;

/**
 * Stop flags and line badges drawn once and kept until the next city is loaded.
 */
public class FlagBitmapCache {
    private static FlagBitmapCache instance;
    private final HashMap<String, Bitmap> cache = new HashMap<>();

    /**
     * Lazily creates the single instance; synchronized so two threads asking at once get the same
     * object.
     */
    public static synchronized FlagBitmapCache getInstance() {
        if (instance == null) instance = new FlagBitmapCache();
        return instance;
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * The drawable named imgName with, when given, the line label drawn on a strip of its colour
     * along the bottom; null when there is no such drawable.
     */
    public Bitmap getFlagBitmap(Context context, String imgName, String lineLabel, String colorHex) {
        // All three inputs form the key, so the same drawable with and without a label is cached
        // apart, and a null part simply becomes the text "null".
        String key = imgName + "|" + lineLabel + "|" + colorHex;
        if (cache.containsKey(key)) return cache.get(key);
        int resId = FlagResolver.getDrawableId(imgName, context);
        // FlagResolver reports an unknown name as -1; a missing drawable is never cached, so it is
        // looked up again on every call.
        if (resId == -1) return null;
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId);
        if (image == null) return null;
        if (lineLabel != null && colorHex != null) {
            // Bitmaps decoded from resources are immutable by default, so a mutable ARGB_8888 copy
            // is taken before drawing on it.
            image = image.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(image);
            // The strip is the bottom third: for a 90-px-high image it spans y 60 to 90, and the
            // label, 24 px tall (0.8 of the strip), is centred at y 75.
            float strip = image.getHeight() / 3f;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(ColorParser.parseColor(colorHex));
            canvas.drawRect(0, image.getHeight() - strip, image.getWidth(), image.getHeight(), paint);
            drawLabel(canvas, lineLabel, image.getWidth() / 2f, image.getHeight() - strip / 2f, strip * 0.8f);
        }
        cache.put(key, image);
        return image;
    }

    /**
     * Returns a filtered bitmap of exactly the given size; the aspect ratio is not kept and
     * nothing is cached.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int widthPx, int heightPx) {
        return Bitmap.createScaledBitmap(bitmap, widthPx, heightPx, true);
    }

    /**
     * A rounded badge of the given colour with the label in white; large for a screen header,
     * small for a list row.
     */
    public Bitmap createFlagBitmap(Context context, String label, String colorHex, boolean large) {
        // The size flag is part of the key, so a label's large and small badges are separate
        // entries.
        String key = "badge|" + label + "|" + colorHex + "|" + large;
        if (cache.containsKey(key)) return cache.get(key);
        float density = context.getResources().getDisplayMetrics().density;
        // Height is 48 dp for a large badge and 32 dp for a small one, converted to pixels by the
        // screen density.
        int height = (int) ((large ? 48 : 32) * density);
        // Width allows 0.6 of the height per character plus half a height of margin, and never
        // less than the height: large at density 2 gives 96 px high, and "L12" gives 96·0.6·3 =
        // 172 + 48 = 220 px; a null label counts as one character, an empty one falls back to 96.
        int width = Math.max(height, (int) (height * 0.6f * (label == null ? 1 : label.length())) + height / 2);
        Bitmap badge = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ColorParser.parseColor(colorHex));
        // The corner radius is a quarter of the height, so badges of both sizes keep the same
        // shape.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 4f, height / 4f, paint);
        if (label != null) drawLabel(canvas, label, width / 2f, height / 2f, height * 0.6f);
        cache.put(key, badge);
        return badge;
    }

    private static void drawLabel(Canvas canvas, String label, float centerX, float centerY, float size) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(size);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred on centerY instead of standing on it.
        canvas.drawText(label, centerX, centerY - (text.descent() + text.ascent()) / 2, text);
    }
}
