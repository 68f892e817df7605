/*
 * Wraps a Context for resource lookups: it reads a raw resource into a String, and it maps weather
 * icon names to drawables or bitmaps. An icon name becomes a resource name by adding the
 * "weather_" prefix and turning hyphens into underscores, so "partly-cloudy-day" becomes
 * "weather_partly_cloudy_day".
 */
package pl.m3x.weather.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper - global helper class
 */
public class Helper {
    private final Context context;

    public Helper(Context context) {
        this.context = context;
    }

    public Helper(Fragment fragment) {
        // Fragment.getContext returns null when the fragment is not attached.
        this.context = fragment.getContext();
    }

    public String getRawFileContent(int id) {
        InputStream inputStream = context.getResources().openRawResource(id);
        ByteArrayOutputStream byteArrayOutputStream = null;

        try{
            // The buffer is sized by available() and filled by a single read. toString then
            // decodes the bytes with the platform default charset.
            int size = inputStream.available();
            byte buffer[] = new byte[size];
            inputStream.read(buffer);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(buffer);
            byteArrayOutputStream.close();
            inputStream.close();
        }catch(IOException e){
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }

    public Drawable getDrawableByIconName(String iconName) {
        iconName = "weather_" + iconName;
        iconName = iconName.replace("-", "_");

        // getIdentifier returns 0 when no drawable has this name, and getDrawable then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

        return context.getResources().getDrawable(id);
    }

    public Bitmap getBitmapByIconName(String iconName) {
        iconName = "weather_" + iconName;
        iconName = iconName.replace("-", "_");

        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

        Drawable drawable = context.getResources().getDrawable(id);

        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Bounds must be set before draw, otherwise the drawable renders into empty bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
