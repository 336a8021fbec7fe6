package ru.sytario.playerlib.utils;

import android.graphics.Bitmap;
import android.os.Build;

public class FrameLoader extends ImageLoader
{
    @Override
    protected void convertImg()
    {
        if ("change_frame".equals(_state) && _img != null && _img.getHeight() != 80 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Integer math runs before the float cast: 160x90 gives 12800/90 = 142, and the
            // fraction is dropped.
            float scale = _img.getWidth() * 80 / _img.getHeight();

            // A decoded bitmap can't be resized in place, so a scaled copy takes its place.
            _img = Bitmap.createScaledBitmap(_img, (int) scale, 80, true);
        }
    }
}
