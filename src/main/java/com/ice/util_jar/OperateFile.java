/*
 * Static helpers that write bytes or text to a file under external storage, copy an asset there,
 * or read an asset into a UTF-8 string. The write and copy methods use the external storage
 * directory when it is mounted and otherwise fall back to a device directory, then append
 * ROOT_STRING and the file name. The save methods catch and print every exception, so callers get
 * no failure signal. copyFileToSD instead throws IOException, and readFileFormAssets returns null
 * on failure.
 */
package com.ice.util_jar;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * 读写文件工具方法
 */

public class OperateFile {
    //定义文件路径
    private static String ROOT_STRING="";

    /**
     * 向SD卡写入一个文本文件，使用byte
     *
     * @param fileName
     *            文件名
     * @param data
     *            内容
     */
    public static void saveByteToFile(String fileName, byte[] data) {
        String filePath;

        // Only an exact MEDIA_MOUNTED state counts; read-only or absent media take the download
        // cache branch.
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (hasSDCard) {
            // 保存到SD卡
            filePath = Environment.getExternalStorageDirectory().toString()
                    + File.separator + ROOT_STRING;
        } else
            // 保存到本地
            filePath = Environment.getDownloadCacheDirectory().toString()
                    + File.separator + ROOT_STRING;

        // 得到文件
        File file = new File(filePath, fileName);

        // 判断文件是否存在
        try {
            // This creation step is superseded below, where the file is deleted and re-created, so
            // earlier content never survives.
            if (!file.exists()) {
                // 不存在，创建父目录
                File parent = new File(file.getParent());
                parent.mkdirs();
                // 创建文件
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;

        BufferedOutputStream bos = null;

        try {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            fos = new FileOutputStream(file);

            bos = new BufferedOutputStream(fos);

            bos.write(data);

            // This flush is what pushes the bytes into the file, since fos is closed before bos in
            // the finally block.
            bos.flush();
        } catch (Exception e) {
            // A null data array fails here and leaves the freshly created empty file in place.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     *
     * 把源文件复制到SD卡
     * @param inFile  源文件路径
     * @param toFile  保存到SD卡的文件
     * @throws IOException
     *
     */
    public static void copyFileToSD(Context context , String inFile, String toFile)
            throws IOException {

        Log.i("TAG", "执行文件复制");
        String filePath;

        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (hasSDCard) {
            // 保存到SD卡
            filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + ROOT_STRING;
        } else {
            // Without mounted external storage this falls back to the system root directory, not
            // the download cache used by the save methods.
            filePath = Environment.getRootDirectory().getAbsolutePath()
                    + File.separator + ROOT_STRING;
        }

        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            // mkdir creates only the last directory, so if a parent is missing the
            // FileOutputStream below throws FileNotFoundException.
            dirFile.mkdir();
        }

        File file = new File(dirFile, toFile);

        // The destination is opened and truncated before the asset is opened, so a missing asset
        // still leaves an empty destination file.
        FileOutputStream out = new FileOutputStream(file);
        InputStream in = context.getResources().getAssets().open(inFile);
        int bytesRead = 0;
        byte[] buffer = new byte[1024];
        bytesRead = in.read(buffer);
        // read returns -1 at end of stream, which ends the loop; each pass writes only bytesRead
        // bytes, so the last partial chunk is copied exactly.
        while (bytesRead > 0) {
            out.write(buffer, 0, bytesRead);
            bytesRead = in.read(buffer);
        }
        out.flush();
        in.close();
        out.close();
    }

    /**
     * 读取assets中的文件内容，使用String
     *
     * @param file_path
     * @param context
     * @return
     */
    public static String readFileFormAssets(String file_path,Context context) {
        String Result = null;
        try {
            InputStream inputStream = context.getAssets().open(file_path); // assets文件夹下的文件
            // The buffer is sized from available() and filled by one read call, so the string is
            // the whole asset only if both report the full length.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close(); // read到buffer,就可以关闭inputStream
            Result = new String(buffer, "UTF-8");
        } catch (IOException e) {
            // A missing asset lands here and the method returns null, which getMode treats as an
            // invalid mode.
            e.printStackTrace();
        }

        return Result;
    }

    /**
     * 向SD卡写入一个文本文件，使用String
     *
     * @param filename
     *            文件名
     * @param str
     *            内容
     */
    public static void saveStringToFile(String filename, String str) {
        String filePath;

        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (hasSDCard) {
            // 保存到SD卡
            filePath = Environment.getExternalStorageDirectory().toString()
                    + File.separator + ROOT_STRING + File.separator + filename;
        } else
            // 保存到本地
            filePath = Environment.getDownloadCacheDirectory().toString()
                    + File.separator + ROOT_STRING + File.separator + filename;

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // 不存在，创建父目录
                File parent = new File(file.getParent());
                parent.mkdirs();
                // 创建文件
                file.createNewFile();
            }

            FileOutputStream outStream = new FileOutputStream(file);

            // getBytes uses the platform default charset, unlike readFileFormAssets, which decodes
            // as UTF-8; the stream constructor has already truncated any old content.
            outStream.write(str.getBytes());

            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
