/*
 * Uploads a snapshot image from PublicConstant.SnapImagePath to the file-upload address exactly as
 * stored, as a multipart POST on a background thread. The server's reply, reduced to
 * "uploadres,filepath", goes to a DataFinishListener on the UI thread. The caller registers the
 * listener and then executes with the file name as the first parameter. A failure of any kind
 * returns null, which onPostExecute skips, so the listener only hears about replies that parsed.
 */
package com.dratabex.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PublicConstant;

import java.io.File;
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

public class SnapPhotoMultipartPost3 extends AsyncTask<String, Integer, String> {
    Context context;
    /**
     * Total multipart length; the progress callback divides by it to get a percentage.
     */
    long totalSize;
    private String path;

    @SuppressWarnings("deprecation")
    private SharedPreferences sharedPreferences;
    private String username;
    private RFCADao dao;

    private String FileUpload;

    DataFinishListener dataFinishListener;

    public SnapPhotoMultipartPost3(Context context) {
        this.context = context;
        dao = RFCAApplication.instance.getRfcaDao();
        username = dao.queryUserByNewTime().getUserName();
        sharedPreferences = context.getSharedPreferences("rfca_config",
                Context.MODE_PRIVATE);
        FileUpload = OkHttpURLResponse.getServerAddress() + HttpURLUtil.FileUpload;
    }

    public void setFinishListener(DataFinishListener dataFinishListener) {
        this.dataFinishListener = dataFinishListener;
    }

    /**
     * This is a nested type of its own, distinct from SnapPhotoMultipartPost.DataFinishListener,
     * so a listener of one type cannot be passed to the other task.
     */
    public interface DataFinishListener {
        void dataFinishSuccessfully(Object data);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        // Only a non-null result reaches the listener. An exception thrown by the listener, or by
        // a missing one, is swallowed.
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

        // The file name is appended to the directory with no separator added.
        path = PublicConstant.SnapImagePath + params[0];
        File file = new File(path);
		BitmapFactory.Options _bfOptions = new BitmapFactory.Options();
		_bfOptions.inDither = false; // Disable Dithering mode
		_bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
		// memory, the Bitmap can be cleared
		_bfOptions.inInputShareable = true; // Which kind of reference will be
		// used to recover the Bitmap data
		// after being clear, when it will
		// be used in the future
		_bfOptions.inSampleSize = 1;
		_bfOptions.inTempStorage = new byte[64 * 1024];


        String _FileFormPara = null;
        try {
            @SuppressWarnings("deprecation")
            HttpClient client = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(FileUpload);
            // The browser-compatible mode and UTF-8 charset match the first snapshot upload. Each
            // byte count becomes a percentage, so 25,000 of 100,000 bytes publishes 25.
            @SuppressWarnings("deprecation")
            CustomMultiPartEntity entity = new CustomMultiPartEntity(//
                    HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName(HTTP.UTF_8),//
                    new CustomMultiPartEntity.ProgressListener() {
                        public void transferred(long num) {
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            entity.addPart("file", new FileBody(new File(path)));

            // Read after the part is added and before execute, because the callback uses it during
            // the transfer.
            totalSize = entity.getContentLength();
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost, localContext);
            String serverResponse = EntityUtils.toString(response.getEntity());

            // A reply that is not JSON, or that lacks an integer "uploadres", throws and yields
            // null. filepath is optional and defaults to empty.
            JSONObject json = new JSONObject(serverResponse);
            int uploadres = json.getInt("uploadres");
            String filepath = "";
            if (json.has("filepath")) {
                filepath = json.getString("filepath");
            }
            _FileFormPara = String.valueOf(uploadres) + "," + filepath;
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file, a network error and a parse error all give null here, so the
            // listener is not called.
            _FileFormPara = null;
        }
        return _FileFormPara;
    }

}
