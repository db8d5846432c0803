/*
 * Callbacks a request uses to report failure: a business status error with its message, an expired
 * token, a bad HTTP code with its AjaxStatus, or failed JSON parsing.
 */
package com.androidquery.callback;

public interface IHttpContext {
    /**
     * 当业务状态码错误时，该方法会被调用
     * 
     * @param message
     *            错误的具体描述
     */
    public void onBusinessError(String message);
    
    /**
     * 当token过期时，该方法会被调用
     */
    public void onTokenExpired();
    
    /**
     * 当请求的http响应码错误时，该方法会被调用
     * 
     * @param status
     *            status里有具体的错误描述
     */
    public void onHttpCodeError(AjaxStatus status);
    
    /**
     * 当接口返回的json序列化失败时，该方法会被调用
     */
    public void onJsonParseError();
    
}
