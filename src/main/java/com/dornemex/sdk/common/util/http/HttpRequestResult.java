package com.dornemex.sdk.common.util.http;

import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Holds the outcome of one request; a status of 0 means no response was received.
 */
public class HttpRequestResult {

    private int statusCode;

    /**
     * The array passed to setHeaders is stored as given, not copied.
     */
    private Header[] headers;

    private String content;


    @Override
    public String toString() {
        // Includes the full body and every header, so output can be long.
        return "HttpRequestResult [statusCode=" + statusCode + ", headers=" + Arrays.toString(headers) + ", content=" + content + "]";
    }

    /**
     * Getter method for property <tt>statusCode</tt>.
     *
     * @return property value of statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }


    /**
     * Setter method for property <tt>statusCode</tt>.
     *
     * @param statusCode value to be assigned to property statusCode
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Setter method for property <tt>headers</tt>.
     *
     * @param headers value to be assigned to property headers
     */
    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }


    /**
     * Getter method for property <tt>content</tt>.
     *
     * @return property value of content
     */
    public String getContent() {
        return content;
    }


    /**
     * Setter method for property <tt>content</tt>.
     *
     * @param content value to be assigned to property content
     */
    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Only exactly 200 counts as success. 201, 204 and unfollowed redirects return false.
     */
    public boolean isSuccess() {
        return getStatusCode() == HttpStatus.SC_OK;
    }


}
