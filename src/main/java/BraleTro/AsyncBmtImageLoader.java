/*
 * Fetches one image URL over HTTP on a new thread, writes it under the app's image directory on
 * external storage, then decodes it and registers it with the media store. The constructor fixes
 * the local path from the image name, downloadImage stores the URL and starts the thread, and run
 * does the work and reports through the handler. Fields written by downloadImage are read by run
 * on the other thread, so each instance serves one download.
 */
package BraleTro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.utils.L;
import com.dalvotor.sys.GagaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads one image into external storage on its own thread, saves it to the media gallery and
 * posts a result code to the handler: 0 success or existing file, 1 non-200 status, -1 exception
 * or content that does not decode as an image.
 */
public class AsyncBmtImageLoader implements Runnable {


    private String imgName;
    private int downloadCode = 0;
    Context mContext;
    private Handler handler;
    private String imageUrl;
    private String imageFile;

    /**
     * @param handler  http请求结果handler
     * @param imgName  图片名称
     */
    public AsyncBmtImageLoader(Context mContext, Handler handler, String imgName) {
        this.mContext = mContext;
        this.imgName = imgName;
        this.handler = handler;
        // The query is cut only from the local parameter after the field is set, so for
        // "a.jpg?v=2" the file is saved as "a.jpg" while the gallery title stays "a.jpg?v=2".
        if (imgName.contains("?")) {
            imgName = imgName.substring(0, imgName.indexOf("?"));
        }

        imageFile = Environment.getExternalStorageDirectory()
                + GagaApplication.imageDir + File.separator + imgName;
    }

    /**
     * 提供给外部调动，下载图片
     *
     * @param imageUrl 图片url
     */
    public void downloadImage(String imageUrl) {
        // Must be assigned before start so the new thread reads this URL.
        this.imageUrl = imageUrl;
        new Thread(this).start();
    }

    /**
     * 执行下载
     */
    @Override
    public void run() {
        HttpResponse httpResponse = null;
        HttpParams httpParameters = new BasicHttpParams();
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        // Both read and connect timeouts are 50000 ms, so a stalled server can block this thread
        // for up to 50 seconds per phase.
        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 50000);
        httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 50000);
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;

        try {
            HttpGet currentHttpRequest = new HttpGet(new URI(imageUrl));
            httpResponse = httpClient.execute(currentHttpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // finally sends downloadCode once for every path.
            if (statusCode != 200) {
                downloadCode = 1;
                return;
            }
            inputStream = httpResponse.getEntity().getContent();

            File file = new File(imageFile);
            // An existing file is left untouched and counts as success; the stream opened above is
            // still closed in finally.
            if (file.exists()) {
                downloadCode = 0;
                return;
            }

            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }

            if (parentFile.mkdirs()) {
                file.createNewFile();
            }

            // FileOutputStream creates the file when it is absent, so writing does not depend on
            // createNewFile above.
            fileOutput = new FileOutputStream(file);

            byte[] data = new byte[1024];
            int bufferLength = 0;

            while ((bufferLength = inputStream.read(data)) > 0) {
                fileOutput.write(data, 0, bufferLength);
            }
            // Closed here so the file holds every byte before it is decoded; the second close in
            // finally has no further effect.
            fileOutput.close();

            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeFile(imageFile);
                // Set before insertImage, so if the gallery insert or broadcast throws after a
                // successful decode, the error is only logged and the result stays 0.
                downloadCode = 0;
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bm, imgName, null);
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getAbsolutePath()))));
            } catch (Exception e) {
                L.e(getClass().getSimpleName(), e.getLocalizedMessage());
            }
            // A null bitmap means the bytes did not decode as an image; the file is removed so a
            // later run will not take it as an existing success.
            if (bm == null) {
                file.delete();
                downloadCode = -1;
            }
        } catch (Exception e) {
            downloadCode = -1;
            e.printStackTrace();
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            // Releases the connections of the client built for this run.
            httpClient.getConnectionManager().shutdown();
            if (handler != null) {
                handler.sendEmptyMessage(downloadCode);
            }
        }
    }

}
