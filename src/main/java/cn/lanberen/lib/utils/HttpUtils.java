/*
 * Sends a blocking HTTP POST with optional headers and a JSON body and returns the response text.
 * post opens the connection, applies headers through setHeader, writes params through writeData,
 * then reads the body. On a malformed URL, a timeout or another I/O failure it logs a warning and
 * returns null.
 */
package cn.lanberen.lib.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * post 请求
     *
     * @param url     路径
     * @param headers 添加头数据 可以为null
     * @param params  添加post数据 可以为null
     * @return string 请求返回的结果
     */
    public static String post(String url, Map<String, String> headers, Map<String, Object> params) {
        String result = null;
        HttpURLConnection urlConnection = null;
        BufferedReader bis = null;
        BufferedWriter writer = null;
        // getInputStream throws IOException for HTTP error statuses such as 404, so those also
        // yield null rather than the error body.
        try {
            // new URL throws MalformedURLException for a null or unparsable address, which ends in
            // a null result.
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            urlConnection = (HttpURLConnection) realUrl.openConnection();
            // 设置请求的方法类型
            urlConnection.setRequestMethod("POST");
            // Post请求必须设置允许输出 默认false
            urlConnection.setDoOutput(true);
            //设置请求头
            setHeader(urlConnection, headers);
            //写出数据
            writeData(urlConnection, params);
            // 获取URLConnection对象对应的输入流
            InputStream is = urlConnection.getInputStream();
            // 将字节流转化为字符流
            bis = new BufferedReader(new InputStreamReader(is));
            // readLine strips line terminators, so a multi-line response is joined without
            // newlines: "a\nb" becomes "ab".
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = bis.readLine()) != null) {
                buffer.append(line);
            }
            result = buffer.toString();
        } catch (MalformedURLException e) {
            LogUtils.w(TAG, e.toString());
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException subclass, so it is caught here before the
            // general branch. All three branches only log, and runtime exceptions are not caught.
            LogUtils.w(TAG, e.toString());
        } catch (IOException ex) {
            LogUtils.w(TAG, ex.toString());
        } finally {
            if (bis != null) {    // 关闭流
                try {
                    bis.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, e.toString());
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, e.toString());
                }
            }
            // disconnect runs even after a failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * 添加请求头
     *
     * @param urlConnection 连接对象
     * @param headers       头数据
     */
    private static void setHeader(HttpURLConnection urlConnection, Map<String, String> headers) {
        // Must run before writeData, because opening the output stream connects, and request
        // properties can no longer be set after that.
        if (headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                // setRequestProperty replaces any value already set for the same key.
                urlConnection.setRequestProperty(key, headers.get(key));
            }
        }
    }

    /**
     * 写出数据
     *
     * @param urlConnection 连接对象
     * @param params        要写出的数据
     * @throws IOException
     */
    private static void writeData(HttpURLConnection urlConnection, Map<String, Object> params) throws IOException {
        // With null or empty params nothing is written, and the POST carries an empty body.
        // Otherwise the body is the Gson JSON form of the map, e.g. {"id":1}.
        if (params != null && params.size() > 0) {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
            try {
                bw.write(JsonUtils.toJson(params));
                bw.flush();
            } finally {
                // Closing here ends the request body before post reads the response.
                bw.close();
            }
        }
    }
}
