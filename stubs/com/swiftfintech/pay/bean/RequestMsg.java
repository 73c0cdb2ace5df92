// Stand-in for SwiftPass's RequestMsg: the order handed to PayPlugin.
package com.swiftfintech.pay.bean;

public class RequestMsg {
    private String tokenId;
    private String tradeType;
    private String appId;
    private String miniProgramId;
    private int miniProgramType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    @Override
    public String toString() {
        return "tokenId=" + tokenId + " tradeType=" + tradeType + " appId=" + appId
                + " miniProgramId=" + miniProgramId + " miniProgramType=" + miniProgramType;
    }
}
