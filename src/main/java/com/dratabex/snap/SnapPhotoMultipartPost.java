/*
 * Shrinks a snapshot image stored under PublicConstant.SnapImagePath, uploads it as a multipart
 * POST to the file-upload address on a background thread, and passes the server's answer to a
 * listener on the UI thread. The caller sets a DataFinishListener and then executes the task with
 * the file name as the first parameter. doInBackground decodes the image at reduced size,
 * re-encodes it as JPEG over the original file, posts it, and reduces the JSON reply to a
 * "uploadres,filepath" string.
 */
package com.dratabex.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class SnapPhotoMultipartPost extends AsyncTask<String, Integer, String> {
    Context context;
    /**
     * Content length of the multipart entity; the progress callback reads it as the 100% mark.
     */
    long totalSize;
    private String path;

    @SuppressWarnings("deprecation")
    private SharedPreferences sharedPreferences;
    private String username;
    private RFCADao dao;

    private String FileUpload;
    DataFinishListener dataFinishListener;

    public SnapPhotoMultipartPost(Context context) {
        this.context = context;
        dao = RFCAApplication.instance.getRfcaDao();
        username = dao.queryUserByNewTime().getUserName();
        sharedPreferences = context.getSharedPreferences("rfca_config",
                Context.MODE_PRIVATE);
        // The URL is built once, in the constructor, so a task that has already been built keeps
        // this address.
        FileUpload = OkHttpURLResponse.getServerAddress() + HttpURLUtil.FileUpload;
    }

    public void setFinishListener(DataFinishListener dataFinishListener) {
        this.dataFinishListener = dataFinishListener;
    }

    public interface DataFinishListener {
        void dataFinishSuccessfully(Object data);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @SuppressWarnings("static-access")
    @Override
    protected void onPostExecute(String result) {
        // doInBackground here never returns null, so the listener also receives "0,fail". If no
        // listener was set, the resulting exception is swallowed by the empty catch.
        if (result == null) {
        } else if (result != null) {
            try {
                dataFinishListener.dataFinishSuccessfully(result);
            } catch (Exception e) {
            }

        }
        super.onPostExecute(result);
    }

    @SuppressWarnings("resource")
    @Override
    protected String doInBackground(String... params) {

        // params[0] is joined to the directory without adding a separator.
        path =  PublicConstant.SnapImagePath + params[0];
        File file = new File(path);
        // With inSampleSize 2, every second pixel is kept in each direction, so a 4000x3000 photo
        // decodes to 2000x1500, a quarter of the pixels.
        BitmapFactory.Options _bfOptions = new BitmapFactory.Options();
        _bfOptions.inDither = false; // Disable Dithering mode
        _bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
        // memory, the Bitmap can be cleared
        _bfOptions.inInputShareable = true; // Which kind of reference will be
        // used to recover the Bitmap data
        // after being clear, when it will
        // be used in the future
        _bfOptions.inSampleSize = 2;
        _bfOptions.inTempStorage = new byte[64 * 1024];


        String _FileFormPara = null;
        try {
            long size = file.length();
            FileInputStream fileInputStream = new FileInputStream(file);

            Bitmap bImg = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, _bfOptions);

            // The re-encoded image is written to a temporary file beside the original and moved
            // over it only once compression succeeds; if decoding returned null, the original is
            // left intact and the NullPointerException below yields "0,fail".
            File file1 = new File(path + ".tmp");

            if (file1.exists()) {
                file1.delete();
                file1.createNewFile();
            }

            // Quality is chosen from the decoded bitmap's memory size, not from the file size.
            // With default 4-byte pixels, 150x150 gives 90,000 bytes, which is under 102,400, so
            // quality is 100. 160x160 gives exactly 102,400, so quality stays 50.
            int quality = 50;

            size = bImg.getByteCount();
            if (bImg.getByteCount() < 102400) {
                quality = 100;
            }

            // Re-encode the downsampled image over the original file before uploading
            FileOutputStream fos = new FileOutputStream(file1);
            if (bImg.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                fos.flush();
                fos.close();
                file1.renameTo(file);
            }

            size = file.length();

            @SuppressWarnings("deprecation")
            HttpClient client = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(FileUpload);
            @SuppressWarnings("deprecation")
            CustomMultiPartEntity entity = new CustomMultiPartEntity(//
                    HttpMultipartMode.BROWSER_COMPATIBLE,null,
                    Charset.forName(HTTP.UTF_8),//
                    new CustomMultiPartEntity.ProgressListener() {
                        public void transferred(long num) {
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            // The file is opened again by path, so the upload carries the re-encoded JPEG whenever
            // the rename succeeded.
            entity.addPart("file", new FileBody(new File(path)));

            // This must run after addPart and before execute, because the progress callback
            // divides by totalSize during the transfer. For example, 50,000 of 200,000 bytes
            // publishes 25.
            totalSize = entity.getContentLength();
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost, localContext);
            String serverResponse = EntityUtils.toString(response.getEntity());

            // The reply must be a JSON object with an integer "uploadres", otherwise it ends in
            // "0,fail". "filepath" is optional, so {"uploadres":1} gives "1,".
            JSONObject json = new JSONObject(serverResponse);
            int uploadres = json.getInt("uploadres");
            String filepath = "";
            if (json.has("filepath")) {
                filepath = json.getString("filepath");
            }
            _FileFormPara = String.valueOf(uploadres) + "," + filepath;
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file, an undecodable image, a network error and a parse error all end
            // here.
            _FileFormPara = "0,fail";
        }
        return _FileFormPara;
    }

}
