/*
 * Downloads an image from a URL on a background thread and decodes it into a bitmap; back on the
 * UI thread it runs the overridable convertImg hook, then passes the state string to observers
 * added through addObserver, who read the bitmap with getImg.
 */
package ru.sytario.playerlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observer;

public class ImageLoader extends AsyncTask {
    protected Bitmap _img;
    protected String _state;

    protected Dispatcher _dispatcher = new Dispatcher();

    @Override
    protected Object doInBackground(Object... params) {
        _img = null;

        try {
            String url = (String) params[0];
            // params[0] is the URL and params[1] the state; the state is read before any network
            // call, so observers still receive it when connecting or decoding throws.
            _state = (String) params[1];
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            _img = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (_img);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        convertImg();

        _dispatcher.notifyObservers(_state);
    }

    public Bitmap getImg() {
        return _img;
    }

    public void addObserver(Observer sourceObserver) {
        _dispatcher.addObserver(sourceObserver);
    }

    public void removeObserver(Observer o) {
        _dispatcher.deleteObserver(o);
    }

    // Hook for subclasses to adjust the loaded image before observers are notified
    protected void convertImg() {

    }
}
