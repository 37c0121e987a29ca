package com.teltario.account;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Callable that AccountServiceInteface hands to a FutureTask: it posts the parameters as a form to
 * the named web service and returns the reply text, "access network problem" when the service
 * cannot be reached, or a text containing "timed out".
 */
public class AccountTaskCallable implements Callable<String> {

    // The system property "account.service.url" takes the place of this address (runs and tests
    // point it at the stand-in on 127.0.0.1)
    public static final String SERVICE_URL = "https://account.service.example";
    private static final int TIME_OUT = 5000;

    private String m_service = null;
    private HashMap<String, String> m_params = null;

    public AccountTaskCallable(String service, HashMap<String, String> params)
    {
        m_service = service;
        m_params = params;
    }

    @Override
    public String call() throws Exception {
        return post(SERVICE_URL + "/ws/" + m_service + "/call", m_params, TIME_OUT);
    }

    public static String post(String url, HashMap<String, String> params, int timeOut)
    {
        try
        {
            url = url.replace(SERVICE_URL, System.getProperty("account.service.url", SERVICE_URL));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String form = "";
            for(String key : params.keySet())
            {
                form += (form.isEmpty() ? "" : "&") + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
            }
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for(int count = in.read(buffer); count != -1; count = in.read(buffer))
            {
                reply.write(buffer, 0, count);
            }
            in.close();
            connection.disconnect();
            return reply.toString("UTF-8");
        }catch(SocketTimeoutException e)
        {
            return "timed out";
        }catch(IOException e)
        {
            return "access network problem";
        }
    }
}
