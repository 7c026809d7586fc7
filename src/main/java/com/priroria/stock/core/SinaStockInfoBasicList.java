/*
 * Parses the short quote form the same way as SinaStockInfoBasic, but each row also carries the
 * exchange and a choice status taken from the StatusStockParam it was requested with. The status
 * is the only field that can change after parsing, through setStatus.
 */
package com.priroria.stock.core;

import com.priroria.stock.model.StatusStockParam;

public class SinaStockInfoBasicList  {

    public static class ParseStockInfoBasicListException extends Exception {

        public ParseStockInfoBasicListException() {
            super("Parse StockInfoBasicList error!");
        }
    }
    
    private String mCode;
    private boolean mStatus;
    private String mName;
    private String mExchange;
    private String mNowPoint;
    private String mNowPrice;
    private String mRiseFallRate;
    private String mTradeCount;
    private String mTradeMoney;

    private SinaStockInfoBasicList(String code, boolean status, String name,
    		String exchange, String nowPoint, String nowPrice, String riseFallRate,
            String tradeCount, String tradeMoney) {

        mCode = code;
        mStatus = status;
        mName = name;
        mExchange = exchange;
        mNowPoint = nowPoint;
        mNowPrice = nowPrice;
        mRiseFallRate = riseFallRate;
        mTradeCount = tradeCount;
        mTradeMoney = tradeMoney;
    }

    /**
     * Needs at least six comma-separated fields between the first double quote and the last two
     * characters of source, otherwise it throws ParseStockInfoBasicListException; stockParam must
     * be non-null because its values are read once the fields pass that check.
     */
    public static SinaStockInfoBasicList parseStockInfoBasicList(String source, StatusStockParam stockParam)
            throws ParseStockInfoBasicListException {

        int start = source.indexOf('\"');
        String[] InfoBasicStr = source.substring(start + 1,
                source.length() - 2).split(",");
        if (InfoBasicStr.length < 6) {
            throw new ParseStockInfoBasicListException();
        }

        // The code, status and exchange are copied from the request parameter; only the remaining
        // six values come from the response.
        String code = stockParam.getStockCode();
        boolean status = stockParam.getChoiceStatus();
        String exchange = stockParam.getStockExchange();
        String name = InfoBasicStr[0];
        String nowPoint = InfoBasicStr[1];
        String nowPrice = InfoBasicStr[2];
        String riseFallRate = InfoBasicStr[3];
        String tradeCount = InfoBasicStr[4];
        String tradeMoney = InfoBasicStr[5];

        SinaStockInfoBasicList stockModel = new SinaStockInfoBasicList(
        		code, status, name, exchange, nowPoint, nowPrice,
                riseFallRate, tradeCount, tradeMoney);

        return stockModel;
    }

    public String getCode() {
        return mCode;
    }

    public boolean getStatus() {
        return mStatus;
    }
    
    /**
     * Lets a caller toggle the choice status on a parsed row without parsing it again.
     */
    public void setStatus(boolean status) {
        mStatus = status;
    }

    public String getName() {
        return mName;
    }
    
    public String getExchange() {
        return mExchange;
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
