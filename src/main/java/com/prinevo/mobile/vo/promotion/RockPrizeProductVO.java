/*
 * Serializable pair of a prize name and a prize URL, each with a plain getter and setter. Both
 * start null and accept any string, null included, without checks.
 */
package com.prinevo.mobile.vo.promotion;

import java.io.Serializable;

public class RockPrizeProductVO implements Serializable {
    private static final long serialVersionUID = 9221520086948715794L;
    private String prizeName;
    private String prizeUrl;

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getPrizeUrl() {
        return prizeUrl;
    }

    public void setPrizeUrl(String prizeUrl) {
        this.prizeUrl = prizeUrl;
    }
}
