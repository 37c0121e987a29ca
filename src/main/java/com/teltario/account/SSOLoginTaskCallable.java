/*
 * Callable used by the open-ID login path. Each call passes its parameter map to
 * AccountTaskCallable.post along with a fixed endpoint string and a TIME_OUT of 5000, and returns
 * that response text unchanged.
 */
package com.teltario.account;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class SSOLoginTaskCallable implements Callable<String> {

    private static final String URL = "https://account.service.example/ws/awscusinfo.asmx/call";
    private static final int TIME_OUT = 5000;

    private HashMap<String, String> m_params = null;

    public SSOLoginTaskCallable(HashMap<String, String> params)
    {
        m_params = params;
    }

    @Override
    public String call() throws Exception {
        return AccountTaskCallable.post(URL, m_params, TIME_OUT);
    }
}
