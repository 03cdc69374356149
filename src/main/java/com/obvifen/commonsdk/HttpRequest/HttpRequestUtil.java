/*
 * Static helpers send strings or form-encoded maps over HTTP with HttpURLConnection and read the
 * response body back as one string; they also gzip and un-gzip byte data. baseHttpRequest is the
 * shared path behind sendGet and sendPost: a GET appends params to the URL, and other methods
 * write them as a UTF-8 body. Failures there are logged and give an empty or partial string rather
 * than an exception. doRequest and the instance method httpPostWithRetry each make up to three
 * attempts, the first on the main URL and the rest on the backup URL. Calls share no state beyond
 * the log tag and the buffer size.
 */
package com.obvifen.commonsdk.HttpRequest;

import android.util.Log;

import com.obvifen.commonsdk.QdLogger;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Http请求工具类
 */
public class HttpRequestUtil {
    /**
     * Log tag used by most calls here: the fully qualified class name.
     */
    private static String TAG = HttpRequestUtil.class.getName();

    /**
     * Decompresses a whole gzip stream into memory. It returns null for a null stream, or when an
     * IOException occurs (for example, input not in gzip format), because data is assigned only
     * after the copy loop ends.
     */
    public static byte[] unzip(InputStream unzipData) {

        byte[] data = null;
        try {
            if (unzipData != null) {
                GZIPInputStream gzi = new GZIPInputStream(
                        unzipData);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // BUFFER is 1024, so the data is copied in chunks of at most 1024 bytes.
                byte[] buf = new byte[BUFFER];
                int num = -1;
                while ((num = gzi.read(buf)) > 0) {
                    bos.write(buf, 0, num);
                }
                Log.d(TAG, "Unzip -> done");
                // Closing the GZIPInputStream also closes the caller's unzipData stream beneath
                // it.
                gzi.close();
                bos.close();
                // ByteArrayOutputStream keeps its bytes after close, so reading them here still
                // works.
                data = bos.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String baseHttpRequest(String connectURL, String params, String methodName, int httpTimeout) {
        Log.i(TAG, String.format("baseHttpRequest url:%s params:%s method:%s timeout:%d", connectURL, params, methodName, httpTimeout));
        DataOutputStream dos = null;
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        String retString = "";

        try {
            // GET carries no body: its params travel in the URL's query.
            boolean isGet = "GET".equals(methodName);
            // With empty params a GET keeps connectURL unchanged, with no trailing "?". params are
            // appended as given; no URL-encoding happens here.
            URL url = new URL(isGet && params.length() > 0 ? connectURL + "?" + params : connectURL);
            Log.d(TAG, String.format("Send to %s String:\n%s", connectURL, params));

            // The bytes are taken before connecting so that the POST Content-Length equals exactly
            // what is written later. For GET they go unused.
            byte[] dataToSend = params.getBytes("utf-8");
            conn = (HttpURLConnection) url.openConnection();
            // doOutput is enabled only for methods other than GET, since a GET sends no body.
            conn.setDoOutput(!isGet);
            conn.setDoInput(true);
            conn.setConnectTimeout(httpTimeout);
            conn.setReadTimeout(httpTimeout);
            conn.setRequestMethod(methodName);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Connection", "keep-alive");
            if (!isGet) {
                // Headers must be set before connect(); HttpURLConnection rejects
                // setRequestProperty once connected.
                conn.setRequestProperty("Content-Length", String.valueOf(dataToSend.length));
            }
            conn.connect();

            if (!isGet) {
                dos = new DataOutputStream(conn.getOutputStream());
                dos.write(dataToSend, 0, dataToSend.length);
                dos.flush();
            }

            // For 4xx and 5xx statuses HttpURLConnection throws here, so those responses end in
            // the catch and the caller gets "".
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and lines are joined with nothing between them, so a
                // body "a\nb" comes back as "ab".
                retString += line;
            }

            Log.i(TAG, String.format("method %s send to %s String:\n%s got return String : \n %s", methodName, connectURL, params, retString));

        } catch (Exception e) {
            Log.e(TAG, String.format("method %s send to %s String:\n%s \n got Exception : \n %s", methodName, connectURL, params, e.getMessage()));
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                Log.e(TAG, String.format("close io casue Exception : \n%s", e.getMessage()));
                e.printStackTrace();
            }
        }

        return retString;
    }

    /**
     * params must already be an encoded query string such as "a=1&b=2".
     */
    public static String sendGet(String connectURL, String params, int timeOut) {
        return HttpRequestUtil.baseHttpRequest(connectURL, params, "GET", timeOut);
    }

    /**
     * params go as the raw UTF-8 body; no Content-Type header is set on this path.
     */
    public static String sendPost(String connectURL, String params, int timeOut) {
        return HttpRequestUtil.baseHttpRequest(connectURL, params, "POST", timeOut);

    }

    /**
     * Chunk size shared by unzip and the stream form of compress.
     */
    private static final int BUFFER = 1024;

    /**
     * Copies data until read returns -1. finish() writes the gzip trailer, and close() also closes
     * output; the data stream is left open.
     */
    public static void compress(InputStream data, OutputStream output)
            throws Exception {
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        int count;
        byte buffer[] = new byte[BUFFER];
        while ((count = data.read(buffer, 0, BUFFER)) != -1) {
            gzip.write(buffer, 0, count);
        }
        gzip.finish();
        gzip.close();

    }

    /**
     * 数据压缩
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] compress(byte[] data) throws Exception {
        // Output of this method is the input to unzip: unzip(new
        // ByteArrayInputStream(compress(x))) yields x again.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 压缩
        compress(bais, baos);
        // By this point gzip.close() inside compress has closed baos; its bytes stay readable, so
        // the flush and close below have no effect on the result.
        byte[] output = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        return output;
    }

    /**
     * http请求
     */
    public static String doRequest(String mainUrlStr, String backupUrlStr, Map<String, String> params) throws Exception {
        // params must be non-null. This toString runs before the retry loop, so a null map fails
        // at once with no attempt made.
        Log.i(TAG, String.format("doRequest mainUrlString:%s backupUrlString:%s params:%s", mainUrlStr, backupUrlStr, params.toString()));
        String result = null;
        String urlStr = null;
        HttpURLConnection conn = null;
        // tryNum 0 uses the main URL and tries 1 and 2 use the backup. A 200 response returns from
        // inside the loop; the third failure throws.
        for (int tryNum = 0; tryNum < 3; tryNum++) {
            urlStr = mainUrlStr;
            if (tryNum >= 1) {
                urlStr = backupUrlStr;
            }

            try {
                URL url = new URL(urlStr); //URL
                conn = (HttpURLConnection) url.openConnection();
                // Fixed 10 second connect and read timeouts, unlike baseHttpRequest, which takes
                // its timeout as an argument.
                conn.setConnectTimeout(10000);    //超时
                conn.setReadTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn
                        .setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                StringBuffer tempParams = new StringBuffer();

                // Entries with a null key or value are skipped. Each pair is UTF-8 URL-encoded and
                // joined with "&", so {a:"x y", b:"1"} gives "a=x+y&b=1", in the map's iteration
                // order.
                for (Map.Entry<String, String> item : params.entrySet()) {
                    if (item.getKey() == null || item.getValue() == null) {
                        Log.e("HttpReq", "contains null key-value ");
                        continue;
                    }
                    tempParams
                            .append(URLEncoder.encode(item.getKey(),
                                    "UTF-8"));
                    tempParams.append("=");
                    tempParams.append(URLEncoder.encode(item.getValue(), "UTF-8"));
                    tempParams.append("&");
                }
                // Removes the trailing "&". An empty or all-null map leaves an empty body.
                if (tempParams.length() > 0) {
                    tempParams = tempParams.deleteCharAt(tempParams.length() - 1);
                }

                Log.e(TAG, tempParams.toString());

                // After URLEncoder the text is pure ASCII, so the platform default charset gives
                // the same bytes as UTF-8.
                byte[] tempParamsInByte = tempParams.toString().getBytes();
                OutputStream os = conn.getOutputStream();
                os.write(tempParamsInByte);
                os.flush();
                os.close();

                int statusCode = conn.getResponseCode();

                Log.e(TAG, "statusCode: " + statusCode);
                // Any status other than 200, including other 2xx codes such as 204, counts as a
                // failed attempt and goes to the catch below.
                if (statusCode != 200) {
                    throw new Exception(
                            "Error occur when try to visit the url:"
                                    + url.getPath()
                                    + " using HttpURLConnection");
                }

                InputStream in = conn.getInputStream();
                BufferedReader sr = new BufferedReader(new InputStreamReader(
                        in, "utf-8"));
                StringBuffer strBuf = new StringBuffer();
                String line;
                while ((line = sr.readLine()) != null) {
                    strBuf.append(line);
                }
                result = strBuf.toString();
                sr.close();
                in.close();
                Log.i("Static HttpConnect Error", "TryNume:" + tryNum
                        + ";Success");

                return result;

            } catch (Exception ex) {
                // The first two failures are logged and the loop moves on. The third is rethrown
                // as a new Exception whose message carries ex's text.
                if (tryNum < 2) {
                    Log.e("Static HttpConnect Error", "TryNume:" + tryNum
                            + ";Error occur execute HttpRemoteProxy.performImpl(), the caused by " + ex);
                } else {
                    throw new Exception(
                            "Error occur execute HttpRemoteProxy.performImpl(), the caused by " + ex);
                }
            } finally {
                // Runs on the return path too, disconnecting only after the body has been read
                // into result.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return result;
    }


    /**
     * Uses the one URL for all three attempts.
     */
    public static String doRequest(String urlStr, Map<String, String> params) throws Exception {

        return doRequest(urlStr, urlStr, params);
    }

    /**
     * 使用POST发送http请求, 失败时重试
     *
     * @param mainUrlString
     * @param backupUrlString
     * @param toSendString
     * @return
     * @throws Exception
     */
    public String httpPostWithRetry(String mainUrlString, String backupUrlString, String toSendString) throws Exception {
        Log.i(TAG, String.format("httpPostWithRetry mainUrlString:%s backupUrlString:%s finalPost:%s", mainUrlString, backupUrlString, toSendString));
        HttpURLConnection conn = null;
        String retString = "";
        String finalURL = mainUrlString;

        for (int tryNum = 0; tryNum < 3; tryNum++) {

            if (tryNum >= 1) {
                finalURL = backupUrlString;
            }

            try {

                BufferedReader reader = null;
                DataOutputStream dos = null;

                URL url = new URL(finalURL);
                QdLogger.i(TAG, String.format("Send to ComServer URL:%s \nString:\n%s", finalURL, toSendString));
                byte[] dataToSend = toSendString.getBytes("utf-8");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("Content-Length", String.valueOf(dataToSend.length));
                conn.connect();

                dos = new DataOutputStream(conn.getOutputStream());
                dos.write(dataToSend, 0, dataToSend.length);
                dos.flush();
                dos.close();


                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line;
                // Reset at each attempt so text from an earlier attempt that failed mid-read is
                // not carried into the result.
                retString = "";
                while ((line = reader.readLine()) != null) {
                    retString += line;
                }

                reader.close();
                QdLogger.i(TAG, "Get Server response: \n" + retString);

            } catch (Exception ex) {
                // On the third failure the original exception is rethrown unchanged, unlike
                // doRequest, which wraps it.
                if (tryNum >= 2) {
                    Log.e("socketTimeerror", "网络异常, 访问失败" + finalURL);
                    throw ex;
                } else {
                    Log.e("socketTimeerror", "网络超时, 正在重试...");
                    // continue skips the success log and the break; the finally block still
                    // disconnects.
                    continue;
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            QdLogger.i(TAG, "访问成功: " + retString);
            // Leaves the loop after the first success so the body is not sent again.
            break;
        }

        // finalURL is the URL of the successful attempt: the main URL on the first try, otherwise
        // the backup.
        ObvifenLoggerHelper.debug(TAG, finalURL + "?" + toSendString);
        ObvifenLoggerHelper.debug(TAG, "status:" + retString);
        return retString;
    }

    /**
     * 将输入流读取为字符串
     *
     * @param inputStream
     * @return
     */
    public String convertInputStreamToByteArray(InputStream inputStream) {
        // Returns a String decoded with the platform default charset, not a byte array. It returns
        // null for a null stream or a read error, and never closes the stream.
        if (null == inputStream) return null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1.
            byte[] buf = new byte[1024 * 4];
            int length = -1;
            while ((length = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, length);
            }
            return new String(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "convertInputStreamToByteArray error " + e.getMessage());
        }

        return null;
    }
}
