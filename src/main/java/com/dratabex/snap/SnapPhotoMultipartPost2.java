/*
 * Uploads a file from PublicConstant.LogPath to the file-upload address unchanged, as a multipart
 * POST on a background thread, and gives the reply "uploadres,filepath" to a DataFinishListener2
 * on the UI thread. The caller sets the listener and then executes with the file name as the first
 * parameter. Any failure returns null, and the listener is then not called.
 */
package com.dratabex.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PublicConstant;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import utiles.OkHttpURLResponse;

public class SnapPhotoMultipartPost2 extends AsyncTask<String, Integer, String> {
    Context context;
    long totalSize;
    private String path;

    @SuppressWarnings("deprecation")
    private SharedPreferences sharedPreferences;
    private String username;
    private RFCADao dao;

    private String FileUpload;

    DataFinishListener2 dataFinishListener;

    public SnapPhotoMultipartPost2(Context context) {
        this.context = context;
        dao = RFCAApplication.instance.getRfcaDao();
        username = dao.queryUserByNewTime().getUserName();
        sharedPreferences = context.getSharedPreferences("rfca_config",
                Context.MODE_PRIVATE);
        FileUpload = OkHttpURLResponse.getServerAddress() + HttpURLUtil.FileUpload;
    }

    public void setFinishListener(DataFinishListener2 dataFinishListener) {
        this.dataFinishListener = dataFinishListener;
    }

    /**
     * This is a separate type from the listeners of the snapshot tasks, even though the method is
     * the same.
     */
    public interface DataFinishListener2 {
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

        // No separator is added between the directory and params[0].
        path =  PublicConstant.LogPath+params[0];
        File file = new File(path);


        String _FileFormPara = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(FileUpload);
            // This entity gets only the progress listener, without the explicit browser-compatible
            // mode and UTF-8 charset that the snapshot uploads pass. Progress is bytes sent over
            // totalSize, so 30,000 of 120,000 gives 25.
            @SuppressWarnings("deprecation")
            CustomMultiPartEntity entity = new CustomMultiPartEntity(//
                    new CustomMultiPartEntity.ProgressListener() {
                        public void transferred(long num) {
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            entity.addPart("file", new FileBody(new File(path)));

            // Set before execute so the progress callback has the full length to divide by.
            totalSize = entity.getContentLength();
            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost, localContext);
            String serverResponse = EntityUtils.toString(response.getEntity());

            // A reply without an integer "uploadres" throws, and the task returns null. filepath
            // defaults to empty, so {"uploadres":1} gives "1,".
            JSONObject json = new JSONObject(serverResponse);
            int uploadres = json.getInt("uploadres");
            String filepath = "";
            if (json.has("filepath")) {
                filepath = json.getString("filepath");
            }
            _FileFormPara = String.valueOf(uploadres) + "," + filepath;
        } catch (Exception e) {
            e.printStackTrace();
            // Where the first snapshot task returns "0,fail", this one returns null, which
            // onPostExecute passes over.
            _FileFormPara = null;
        }
        return _FileFormPara;
    }

}
