/*
 * Holds a request timeout and a retry count, set by the constructor to 5000 ms and 1 retry, which
 * RequestManager feeds into Volley's DefaultRetryPolicy.
 */
package com.cydavo.http.b;

/**
 * des：重试策略配置类
 */
public class RetryConfig {
    private int timeoutMs;
    private int maxRetries;

    public RetryConfig() {
        super();
        this.timeoutMs = 5000;
        this.maxRetries = 1;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }


    public int getMaxRetries() {
        return maxRetries;
    }



}
