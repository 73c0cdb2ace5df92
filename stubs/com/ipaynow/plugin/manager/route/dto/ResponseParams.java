// Stand-in for ipaynow's ResponseParams: the result handed to the pay receiver.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
