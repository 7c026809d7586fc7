/*
 * Holds one row of the short quote form: a code supplied by the caller plus six comma-separated
 * fields cut from a response line by parseStockInfoBasic, all kept as strings. Instances are built
 * only through that factory and read through getters.
 */
package com.priroria.stock.core;

public class SinaStockInfoBasic  {

    public static class ParseStockInfoBasicException extends Exception {

        public ParseStockInfoBasicException() {
            super("Parse StockInfoBasic error!");
        }
    }

    private String mCode;
    private boolean mStatus;
    private String mName;
    private String mNowPoint;
    private String mNowPrice;
    private String mRiseFallRate;
    private String mTradeCount;
    private String mTradeMoney;

    private SinaStockInfoBasic(String code, String name, String nowPoint,
            String nowPrice, String riseFallRate, String tradeCount,
            String tradeMoney) {

        mCode = code;
        // Always false here, and no setter exists, so getStatus on this type returns false.
        mStatus = false;
        mName = name;
        mNowPoint = nowPoint;
        mNowPrice = nowPrice;
        mRiseFallRate = riseFallRate;
        mTradeCount = tradeCount;
        mTradeMoney = tradeMoney;
    }

    /**
     * Takes the text after the first double quote and drops the last two characters, so a line
     * ending in "N,1,2,3,4,5"; yields the fields N,1,2,3,4,5. Fewer than six fields throws, and
     * extra fields are ignored. With no quote in the line, indexOf gives -1 and the text starts at
     * index 0.
     */
    public static SinaStockInfoBasic parseStockInfoBasic(String source, String stockCode)
            throws ParseStockInfoBasicException {

        int start = source.indexOf('\"');
        String[] InfoBasicStr = source.substring(start + 1,
                source.length() - 2).split(",");
        if (InfoBasicStr.length < 6) {
            throw new ParseStockInfoBasicException();
        }

        // The code is taken from the request, not from the response text.
        String code = stockCode;
        String name = InfoBasicStr[0];
        String nowPoint = InfoBasicStr[1];
        String nowPrice = InfoBasicStr[2];
        String riseFallRate = InfoBasicStr[3];
        String tradeCount = InfoBasicStr[4];
        String tradeMoney = InfoBasicStr[5];

        SinaStockInfoBasic stockModel = new SinaStockInfoBasic(code, name, nowPoint, nowPrice, riseFallRate,
                tradeCount, tradeMoney);

        return stockModel;
    }

    public String getCode() {
        return mCode;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public String getName() {
        return mName;
    }

    public String getNowPoint() {
        return mNowPoint;
    }

    public String getNowPrice() {
        return mNowPrice;
    }

    public String getRateOfRiseFall() {
        return mRiseFallRate;
    }

    public String getTradeCount() {
        return mTradeCount;
    }

    public String getTradeMoney() {
        return mTradeMoney;
    }

}
