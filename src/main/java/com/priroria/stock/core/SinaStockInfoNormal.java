/*
 * Parses one full quote line into the name, ten price and volume fields, five buy levels, five
 * sell levels, a date and a time, all held as strings. parseStockInfoNormal cuts out the quoted
 * body, splits it on commas and maps fields by fixed position. Getters expose the values, and
 * toString renders them as a multi-line Chinese summary. No field is reassigned after
 * construction.
 */
package com.priroria.stock.core;

public class SinaStockInfoNormal {

    public static class ParseStockInfoNormalException extends Exception {

        public ParseStockInfoNormalException() {
            super("Parse StockInfoNormal error!");
        }
    }

    /**
     * One buy or sell level as a count and price pair, which toString prints on a single line with
     * share and yuan units.
     */
    private static class BuyOrSellInfo {

        String mCount;
        String mPrice;

        public BuyOrSellInfo(String count, String price) {

            mCount = count;
            mPrice = price;
        }

        @Override
        public String toString() {

            String countLine = "数量： " + mCount + "股    ";
            String priceLine = "价格： " + mPrice + "元";

            return countLine + priceLine;
        }
    }

    private String mName;
    private String mTodayPrice;
    private String mYestodayPrice;
    private String mNowPrice;
    private String mHighestPrice;
    private String mLowestPrice;
    private String mBuy1Price;
    private String mSell1Price;
    private String mTradeCount;
    private String mTradeMoney;
    /**
     * Each holds five levels, with index 0 as level one, as built by parseStockInfoNormal.
     */
    private BuyOrSellInfo[] mBuy;
    private BuyOrSellInfo[] mSell;
    private String mDate;
    private String mTime;

    private SinaStockInfoNormal(String name, String todayPrice,
            String yestodayPrice, String nowPrice, String highestPrice,
            String lowestPrice, String buy1Price, String sell1Price,
            String tradeCount, String tradeMoney, BuyOrSellInfo[] buy,
            BuyOrSellInfo[] sell, String date, String time) {

        mName = name;
        mTodayPrice = todayPrice;
        mYestodayPrice = yestodayPrice;
        mNowPrice = nowPrice;
        mHighestPrice = highestPrice;
        mLowestPrice = lowestPrice;
        mBuy1Price = buy1Price;
        mSell1Price = sell1Price;
        mTradeCount = tradeCount;
        mTradeMoney = tradeMoney;
        mBuy = buy;
        mSell = sell;
        mDate = date;
        mTime = time;
    }

    /**
     * Requires at least 32 comma-separated fields, and fields past index 31 are ignored. Because
     * String.split drops trailing empty strings, a line whose last fields are blank can fall below
     * 32 and throw.
     */
    public static SinaStockInfoNormal parseStockInfoNormal(String source)
            throws ParseStockInfoNormalException {

        int start = source.indexOf('\"');

        // Removes everything up to and including the first quote, plus the last two characters,
        // which for a line ending in "; drops the closing quote and semicolon.
        String targetString = source.substring(start + 1, source.length() - 2);

        String[] infoStr = targetString.split(",");
        if (infoStr.length < 32) {
            throw new ParseStockInfoNormalException();
        }

        String name = infoStr[0];
        String todayPrice = infoStr[1];
        String yestodayPrice = infoStr[2];
        String nowPrice = infoStr[3];
        String highestPrice = infoStr[4];
        String lowestPrice = infoStr[5];
        String buy1Price = infoStr[6];
        String sell1Price = infoStr[7];
        String tradeCount = infoStr[8];
        String tradeMoney = infoStr[9];

        // Indices 10 to 29 hold ten (count, price) pairs: five buy levels at 10–19, then five sell
        // levels at 20–29. For example, buy3 reads indices 14 and 15.
        BuyOrSellInfo buy1 = new BuyOrSellInfo(infoStr[10], infoStr[11]);
        BuyOrSellInfo buy2 = new BuyOrSellInfo(infoStr[12], infoStr[13]);
        BuyOrSellInfo buy3 = new BuyOrSellInfo(infoStr[14], infoStr[15]);
        BuyOrSellInfo buy4 = new BuyOrSellInfo(infoStr[16], infoStr[17]);
        BuyOrSellInfo buy5 = new BuyOrSellInfo(infoStr[18], infoStr[19]);

        BuyOrSellInfo sell1 = new BuyOrSellInfo(infoStr[20], infoStr[21]);
        BuyOrSellInfo sell2 = new BuyOrSellInfo(infoStr[22], infoStr[23]);
        BuyOrSellInfo sell3 = new BuyOrSellInfo(infoStr[24], infoStr[25]);
        BuyOrSellInfo sell4 = new BuyOrSellInfo(infoStr[26], infoStr[27]);
        BuyOrSellInfo sell5 = new BuyOrSellInfo(infoStr[28], infoStr[29]);

        // Date and time follow the sell levels at fixed indices 30 and 31.
        String date = infoStr[30];
        String time = infoStr[31];

        SinaStockInfoNormal retResult = new SinaStockInfoNormal(name,
                todayPrice, yestodayPrice, nowPrice, highestPrice, lowestPrice,
                buy1Price, sell1Price, tradeCount, tradeMoney, new BuyOrSellInfo[] {
                        buy1, buy2, buy3, buy4, buy5
                }, new BuyOrSellInfo[] {
                        sell1, sell2, sell3, sell4, sell5
                }, date, time);

        return retResult;
    }

    public String getName() {
        return mName;
    }

    public String getTodayPrice() {
        return mTodayPrice;
    }

    public String getYestodayPrice() {
        return mYestodayPrice;
    }

    public String getNowPrice() {
        return mNowPrice;
    }

    public String getHighestPrice() {
        return mHighestPrice;
    }

    public String getLowestPrice() {
        return mLowestPrice;
    }

    public String getBuy1Price() {
        return mBuy1Price;
    }

    public String getSell1Price() {
        return mSell1Price;
    }

    public String getTradeCount() {
        return mTradeCount;
    }

    public String getTradeMoney() {
        return mTradeMoney;
    }

    /**
     * Returns the array held by this object itself.
     */
    public BuyOrSellInfo[] getBuyInfo() {
        return mBuy;
    }

    public BuyOrSellInfo[] getSellInfo() {
        return mSell;
    }

    public String getDate() {
        return mDate;
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Builds one labelled line per value with its unit, then the five buy and five sell levels on
     * two lines each, then the time before the date. It reads buy and sell at indices 0 to 4,
     * which parseStockInfoNormal always fills.
     */
    @Override
    public String toString() {

        final String nameLine = "股票名称： " + getName() + "\n";
        final String todayOpenLine = "今日开盘价： " + getTodayPrice() + "元\n";
        final String yesterdayCloseLine = "昨日收盘价： " + getYestodayPrice() + "元\n";
        final String nowPriceLine = "当前股价： " + getNowPrice() + "元\n";
        final String highestLine = "今日最高价： " + getHighestPrice() + "元\n";
        final String lowestLine = "今日最低价： " + getLowestPrice() + "元\n";
        final String tradeCountLine = "今日交易量： " + getTradeCount() + "股\n";
        final String tradeMoneyLine = "今日成交量： " + getTradeMoney() + "元\n";
        BuyOrSellInfo[] buy = getBuyInfo();
        // Concatenation calls BuyOrSellInfo.toString, so count 100 and price 10.5 print as "数量：
        // 100股    价格： 10.5元".
        final String buy1Line = "买一：\n" + buy[0] + "\n";
        final String buy2Line = "买二：\n" + buy[1] + "\n";
        final String buy3Line = "买三：\n" + buy[2] + "\n";
        final String buy4Line = "买四：\n" + buy[3] + "\n";
        final String buy5Line = "买五：\n" + buy[4] + "\n";
        BuyOrSellInfo[] sell = getSellInfo();
        final String sell1Line = "卖一：\n" + sell[0] + "\n";
        final String sell2Line = "卖二：\n" + sell[1] + "\n";
        final String sell3Line = "卖三：\n" + sell[2] + "\n";
        final String sell4Line = "卖四：\n" + sell[3] + "\n";
        final String sell5Line = "卖五：\n" + sell[4] + "\n";
        final String timeLine = "时间： " + getTime() + "\n";
        final String dateLine = "日期： " + getDate() + "\n";

        return nameLine + todayOpenLine + yesterdayCloseLine + nowPriceLine
                + highestLine + lowestLine + tradeCountLine + tradeMoneyLine
                + buy1Line + buy2Line + buy3Line + buy4Line + buy5Line
                + sell1Line + sell2Line + sell3Line + sell4Line + sell5Line
                + timeLine + dateLine;
    }

}
