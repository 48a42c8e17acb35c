/*
 * Static helpers. One posts a request string and returns the decompressed UTF-8 reply. The others
 * format the current time, delete a record id from three tables, show a toast with a custom layout
 * and scale a bitmap. The shared Utils instance is used only for decompression.
 */
package com.mimeno;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.utils.Config;
import com.mimeno.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PublicUtil {
    @SuppressWarnings("unused")
    private Context c;
    private static Utils utils = new Utils();

    /**
     * 获取反馈的数据
     * 
     * @param requestStr
     *            String
     * @return String
     */
    public static String getResponseStr(String requestStr) {
        // Sends requestStr as a UTF-8 POST body and reads the whole reply. The reply is
        // decompressed with Utils.decompress and decoded as UTF-8. Any exception along the way is
        // swallowed, and the method then returns null.
        HttpURLConnection conection = null;
        InputStream content = null;
        String response = null;
        try {
            URL url = new URL("https://s.newsapp.example");
	    conection = (HttpURLConnection) url.openConnection();
            conection.setDoInput(true);
            /* 将doOutput属性设为true，可以向Web站点发送数据 */
            conection.setDoOutput(true);
            /* 连接超时 */
            conection.setConnectTimeout(5000);
            /* 将Request Method设为POST。默认为GET请求 */
            conection.setRequestMethod("POST");
            conection.connect();
            /* 指定输出流 */
            OutputStream outputStream = conection.getOutputStream();
            outputStream.write(requestStr.toString().getBytes("UTF-8"));
            outputStream.close();
            /* 指定输入流 */
            content = conection.getInputStream();
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[100];
            int rc = 0;
            // read blocks until at least one byte arrives or returns -1, so the loop ends only at
            // end of stream.
            while ((rc = content.read(buff, 0, 100)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            byte[] in_b = swapStream.toByteArray();// 获取压缩的二进制流并解压
            // The entire body is treated as one compressed block; decoding happens only after the
            // stream has been fully read.
            byte[] con = utils.decompress(in_b);
            response = new String(con, "utf-8");
        } catch (Exception e) {
        } finally {
            // Errors while closing are ignored and do not change the result already computed.
            try {
                conection.disconnect();
                content.close();
            } catch (Exception e) {
            }
        }
        return response;

    }



    /**
     * Formats as year, month and day with Chinese unit characters, then two spaces and a 24-hour
     * time with seconds.
     */
    public static String getNowtimeTwo() {
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
        String sysDatetime = fmt.format(rightNow.getTime());
        return sysDatetime;
    }

    /**
     * Removes the same id from historymark, nodemark and relatemark, in that order. The statements
     * run one by one without a transaction. If one throws, the later ones are skipped, the earlier
     * deletes stay, and the error is only logged.
     */
    public static void delete(Context c, String id) {
        SQLiteDatabase db;
        try {
            db = DataBaseManager.getInstance().getDB(c);
            String sql1 = "delete from historymark where id=?";
            String sql2 = "delete from nodemark where id=?";
            String sql3 = "delete from relatemark where id=?";
            db.execSQL(sql1, new Object[] { id });
            db.execSQL(sql2, new Object[] { id });
            db.execSQL(sql3, new Object[] { id });
        } catch (Exception e) {
            e.printStackTrace();
            Config.Log("devtag", "PublicUtils delete has Exception " + e.toString());
        }
    }

    /**
     * Inflates R.layout.toast, puts the text into its mytext view and shows it for the short
     * duration.
     */
    public static void showToast(Context c, String showToast) {

        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast, null);
        Toast toast = new Toast(c);
        toast.setView(view);
        TextView tv = (TextView) view.findViewById(R.id.mytext);
        tv.setText(showToast);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For a 200x100 bitmap at w=100,
     * h=100 the factors are 0.5 and 1.0. The true argument turns on filtering while scaling.
     */
    public static Bitmap matrixBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double widthScale = (double) w / width;
        double heigthScale = (double) h / height;
        Matrix matrix = new Matrix();
        matrix.postScale((float) widthScale, (float) heigthScale);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
        return bmp;
    }

}
