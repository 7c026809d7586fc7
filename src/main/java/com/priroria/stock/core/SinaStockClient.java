/*
 * Fetches stock quotes and chart images over HTTP through one HttpClient, which the constructor
 * sets up with fixed timeouts and an optional proxy. Each quote method joins the requested codes
 * into a comma-separated query and appends it to STOCK_URL. It then issues a GET, decodes the body
 * as GBK and hands the lines to a parser, which turns each line into a SinaStockInfoBasic,
 * SinaStockInfoBasicList or SinaStockInfoNormal. A status other than 200 makes a quote method
 * return null instead of a list. Image requests choose a base address from an image-type selector
 * and decode the GIF body into an Android Bitmap.
 */
package com.priroria.stock.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.priroria.stock.model.StatusStockParam;
import com.priroria.stock.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public final class SinaStockClient {

    // STOCK INFO URL
    private static final String STOCK_URL = "http://hq.sinajs.cn/list=";

    // STOCK IMAGE URL
    private static final String STOCK_MINITE_URL = "http://image.sinajs.cn/newchart/min/n/";

    private static final String STOCK_DAILY_URL = "http://image.sinajs.cn/newchart/daily/n/";

    private static final String STOCK_WEEKLY_URL = "http://image.sinajs.cn/newchart/weekly/n/";

    private static final String STOCK_MONTHLY_URL = "http://image.sinajs.cn/newchart/monthly/n/";

    // TIMEOUT
    private static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Socket read timeout in milliseconds (30 s), applied in the constructor alongside the 5 s
     * connect timeout above.
     */
    private static final int SO_TIMEOUT = 30000;

    // IMAGE TYPE
    public static final int IMAGE_TYPE_MINITE = 0x85;

    /**
     * Image-type selectors accepted by getStockImage; any other value makes it return null without
     * sending a request.
     */
    public static final int IMAGE_TYPE_DAILY = 0x86;

    public static final int IMAGE_TYPE_WEEKLY = 0x87;

    public static final int IMAGE_TYPE_MONTHLY = 0x88;

    /**
     * Shared by every request of this client; each call builds its own GetMethod and releases that
     * method's connection when done.
     */
    private HttpClient mHttpClient = null;

    private static SinaStockClient mInstance = null;

    /**
     * Setting the timeouts on the connection manager's params makes them apply to every method
     * executed through mHttpClient.
     */
    private SinaStockClient() {
        mHttpClient = new HttpClient();
        mHttpClient.getHttpConnectionManager().getParams()
                .setConnectionTimeout(CONNECTION_TIMEOUT);
        mHttpClient.getHttpConnectionManager().getParams()
                .setSoTimeout(SO_TIMEOUT);
        // Follows the standard JVM proxy properties: when http.proxyHost is set, the port comes
        // from http.proxyPort or defaults to 80, and a non-numeric port makes Integer.parseInt
        // throw NumberFormatException out of the constructor.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            mHttpClient.getHostConfiguration().setProxy(proxyHost,
                    Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
    }

    /**
     * Returns mInstance when it is non-null, otherwise a newly constructed client; the method is
     * synchronized on the class.
     */
    public static synchronized SinaStockClient getInstance() {

        if (mInstance != null) {
            return mInstance;
        }

        return new SinaStockClient();
    }

    /**
     * Synchronized on the client, as is getStockInfoBasicList, so these two calls never overlap on
     * one instance. Returns one SinaStockInfoBasic per response line, or null for a non-200
     * status; network failures surface as HttpException or IOException.
     */
    public synchronized List<SinaStockInfoBasic> getStockInfoBasic(String[] stockCodes)
            throws HttpException, IOException,
            SinaStockInfoBasic.ParseStockInfoBasicException {

        // join stock codes into request string
        String stockCodeRequest = generateStockCodeBasicRequest(stockCodes);

        // generate request url
        String requestUrl = STOCK_URL + stockCodeRequest;

        HttpMethod method = new GetMethod(requestUrl);

        List<SinaStockInfoBasic> retResult = null;

        // The body is read only on a 200 status; any other status releases the connection and
        // leaves retResult null.
        if (mHttpClient.executeMethod(method) == HttpStatus.SC_OK) {
            InputStream is = method.getResponseBodyAsStream();
            // The body is decoded as GBK so Chinese stock names arrive intact.
            InputStreamReader reader = new InputStreamReader(
                    new BufferedInputStream(is), Charset.forName("gbk"));
            BufferedReader bReader = new BufferedReader(reader);

            // The finally block closes the reader and releases the connection even when parsing
            // throws, so a malformed line doesn't hold the connection.
            try {
                retResult = parseSinaStockInfoBasicFromReader(bReader, stockCodes);
            } finally {
                bReader.close();

                method.releaseConnection();
            }
        } else {
            method.releaseConnection();
        }

        return retResult;
    }

    /**
     * Same flow as getStockInfoBasic, but each code comes from a StatusStockParam, whose exchange
     * and choice status are carried into the matching SinaStockInfoBasicList.
     */
    public synchronized List<SinaStockInfoBasicList> getStockInfoBasicList(
    		List<StatusStockParam> stockCodes) throws HttpException, IOException,
            SinaStockInfoBasicList.ParseStockInfoBasicListException {

        // join stock codes into request string
        String stockCodeRequest = generateStockCodeBasicListRequest(stockCodes);

        // generate request url
        String requestUrl = STOCK_URL + stockCodeRequest;

        HttpMethod method = new GetMethod(requestUrl);

        List<SinaStockInfoBasicList> retResult = null;

        if (mHttpClient.executeMethod(method) == HttpStatus.SC_OK) {
            InputStream is = method.getResponseBodyAsStream();
            InputStreamReader reader = new InputStreamReader(
                    new BufferedInputStream(is), Charset.forName("gbk"));
            BufferedReader bReader = new BufferedReader(reader);

            try {
                retResult = parseSinaStockInfoBasicListFromReader(bReader, stockCodes);
            } finally {
                bReader.close();

                method.releaseConnection();
            }
        } else {
            method.releaseConnection();
        }

        return retResult;
    }

    /**
     * Not synchronized, unlike the two methods above; it requests the full quote form built by
     * generateStockCodeNormalRequest and parses each line into a SinaStockInfoNormal.
     */
    public List<SinaStockInfoNormal> getStockInfoNormal(String[] stockCodes)
            throws HttpException, IOException,
            SinaStockInfoNormal.ParseStockInfoNormalException {

        // join stock codes into request string
        String stockCodeRequest = generateStockCodeNormalRequest(stockCodes);

        // generate request url
        String requestUrl = STOCK_URL + stockCodeRequest;

        HttpMethod method = new GetMethod(requestUrl);

        List<SinaStockInfoNormal> retResult = null;

        if (mHttpClient.executeMethod(method) == HttpStatus.SC_OK) {
            InputStream is = method.getResponseBodyAsStream();
            InputStreamReader reader = new InputStreamReader(
                    new BufferedInputStream(is), Charset.forName("gbk"));
            BufferedReader bReader = new BufferedReader(reader);

            try {
                retResult = parseSinaStockInfoNormalFromReader(bReader, stockCodes);
            } finally {
                bReader.close();

                method.releaseConnection();
            }
        } else {
            method.releaseConnection();
        }

        return retResult;
    }

    /**
     * Example: IMAGE_TYPE_DAILY with code X requests STOCK_DAILY_URL followed by "X.gif". Returns
     * null for an unknown imageType or a non-200 response.
     */
    public Bitmap getStockImage(String stockCode, int imageType)
            throws HttpException, IOException {

        String baseRequestUrl = null;

        switch (imageType) {
            case IMAGE_TYPE_MINITE:
                baseRequestUrl = STOCK_MINITE_URL;
                break;
            case IMAGE_TYPE_DAILY:
                baseRequestUrl = STOCK_DAILY_URL;
                break;
            case IMAGE_TYPE_WEEKLY:
                baseRequestUrl = STOCK_WEEKLY_URL;
                break;
            case IMAGE_TYPE_MONTHLY:
                baseRequestUrl = STOCK_MONTHLY_URL;
                break;
        }

        // baseRequestUrl is still null here when no case matched.
        if (TextUtils.isEmpty(baseRequestUrl)) {
            return null;
        }

        String fullRequestUrl = baseRequestUrl + stockCode + ".gif";

        return getBitmapFromUrl(fullRequestUrl);
    }

    /**
     * Converts each code with StringUtils.stockCode_sSH_sSZ and joins them with single commas, so
     * two codes give "a,b" with no trailing comma; null or empty input returns null.
     */
    private String generateStockCodeBasicRequest(String[] stockCodes) {

        if (stockCodes == null || stockCodes.length == 0) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder(
                StringUtils.stockCode_sSH_sSZ(stockCodes[0]));
        int count = stockCodes.length;

        // Starts at 1 because the first code already seeded the builder, which keeps a comma from
        // appearing before it.
        for (int i = 1; i != count; ++i) {
            strBuilder.append(',');
            strBuilder.append(StringUtils.stockCode_sSH_sSZ(stockCodes[i]));
        }

        return strBuilder.toString();
    }

    /**
     * Each entry is "s_" followed by the exchange and then the code, so exchange E with code C
     * gives "s_EC". An empty list returns null, and the list must be non-null because isEmpty is
     * called on it.
     */
    private String generateStockCodeBasicListRequest(List<StatusStockParam> stockCodes) {

        if (stockCodes.isEmpty() || stockCodes.size() == 0) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder(
                "s_" + stockCodes.get(0).getStockExchange() + stockCodes.get(0).getStockCode());
        int count = stockCodes.size();

        for (int i = 1; i != count; ++i) {
            strBuilder.append(',');
            strBuilder.append("s_" + stockCodes.get(i).getStockExchange() + stockCodes.get(i).getStockCode());
        }

        return strBuilder.toString();
    }


    /**
     * Joins codes the same way as generateStockCodeBasicRequest but converts each one with
     * StringUtils.stockCode_SH_SZ for the full-quote request.
     */
    private String generateStockCodeNormalRequest(String[] stockCodes) {
        if (stockCodes == null || stockCodes.length == 0) {
            return null;
        }

        StringBuilder strBuilder = new StringBuilder(
                StringUtils.stockCode_SH_SZ(stockCodes[0]));
        int count = stockCodes.length;

        for (int i = 1; i != count; ++i) {
            strBuilder.append(',');
            strBuilder.append(StringUtils.stockCode_SH_SZ(stockCodes[i]));
        }

        return strBuilder.toString();
    }

    /**
     * Pairs the n-th response line with stockCodes[n], so the lines must follow request order and
     * must not outnumber the codes. The first line that fails to parse aborts the whole list with
     * the exception.
     */
    private List<SinaStockInfoBasic> parseSinaStockInfoBasicFromReader(
            BufferedReader reader, String[] stockCodes)
            throws IOException, SinaStockInfoBasic.ParseStockInfoBasicException {

        ArrayList<SinaStockInfoBasic> retArrayList = new ArrayList<SinaStockInfoBasic>(
                10);

        int count = 0;

        while (true) {
            String sourceLine = reader.readLine();

            if (sourceLine == null) {
                break;
            }

            retArrayList.add(SinaStockInfoBasic.parseStockInfoBasic(sourceLine,
                    stockCodes[count]));

            ++count;
        }

        return retArrayList;
    }
    
    /**
     * Uses the same line-to-code pairing as above, by list index into stockCodes.
     */
    private List<SinaStockInfoBasicList> parseSinaStockInfoBasicListFromReader(
            BufferedReader reader, List<StatusStockParam> stockCodes)
            throws IOException, SinaStockInfoBasicList.ParseStockInfoBasicListException {

        ArrayList<SinaStockInfoBasicList> retArrayList = new ArrayList<SinaStockInfoBasicList>(
                10);

        int count = 0;

        while (true) {
            String sourceLine = reader.readLine();

            if (sourceLine == null) {
                break;
            }

            retArrayList.add(SinaStockInfoBasicList.parseStockInfoBasicList(sourceLine,
                    stockCodes.get(count)));

            ++count;
        }

        return retArrayList;
    }

    /**
     * Each line is parsed on its own; stockCodes is not read here.
     */
    private List<SinaStockInfoNormal> parseSinaStockInfoNormalFromReader(
            BufferedReader reader, String[] stockCodes) throws IOException,
            SinaStockInfoNormal.ParseStockInfoNormalException {

        ArrayList<SinaStockInfoNormal> retArrayList = new ArrayList<SinaStockInfoNormal>(
                10);

        while (true) {
            String sourceLine = reader.readLine();

            if (sourceLine == null) {
                break;
            }

            retArrayList
                    .add(SinaStockInfoNormal.parseStockInfoNormal(sourceLine));
        }

        return retArrayList;
    }

    /**
     * Returns null for a non-200 status, and also when BitmapFactory.decodeStream cannot decode
     * the body.
     */
    private Bitmap getBitmapFromUrl(String url) throws HttpException,
            IOException {

        HttpMethod method = new GetMethod(url);

        Bitmap retBitmap = null;

        if (mHttpClient.executeMethod(method) == HttpStatus.SC_OK) {
            InputStream in = method.getResponseBodyAsStream();
            BufferedInputStream bis = new BufferedInputStream(in);

            retBitmap = BitmapFactory.decodeStream(bis);

            bis.close();

            method.releaseConnection();
        } else {
            method.releaseConnection();
        }

        return retBitmap;
    }

}
