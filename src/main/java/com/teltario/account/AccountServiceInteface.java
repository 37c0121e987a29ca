/*
 * Sends three account requests: registration, password login and open-ID login. Each one packs the
 * call's arguments into a small JSON string and wraps it with the app ID, the app key and a fixed
 * API ID. The network call then runs on a new thread through a FutureTask, and the caller waits up
 * to 20 seconds for the response text. A few known transport strings are mapped to network result
 * codes; any other text goes to WSParserXML. The app ID and key, set in the constructor, are the
 * only shared state.
 */
package com.teltario.account;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class AccountServiceInteface {

    private String m_AppID = "";
    private String m_AppKey = "";

    public AccountServiceInteface(String appID, String appKey)
    {
        m_AppID = appID;
        m_AppKey = appKey;
    }

    /**
     * For the ASUS type the credential is sent as passwd. For any other SSO type it is sent as
     * openid_uid, together with that type's string as openid_type.
     */
    public WSResultCode RegisterASUSAccount(AsusAccountManager.SSO_TYPE type, String email, String credential, String country, String ip)
    {
        try
        {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("login", email);
            params.put("country", country);
            params.put("ip", ip);
            if(type != AsusAccountManager.SSO_TYPE.ASUS){
                params.put("openid_type", type.getType());
                params.put("openid_uid", credential);
            }else
                params.put("passwd", credential);

                HashMap<String, String> map = new HashMap<String, String>();
            map.put("AppID", m_AppID);
            map.put("AppKey", m_AppKey);
            map.put("ApiID", "w000000012");
            map.put("ParaJson", getJsonString(params));

            // The callable gets the service name and the whole map, so the argument JSON travels
            // as the single ParaJson entry.
            FutureTask<String> task = new FutureTask<String>(new AccountTaskCallable("awscusinfo.asmx", map));
            new Thread(task).start();

            // Blocks the caller for at most 20000 ms. If the wait runs out, get throws, and the
            // catch below returns EXCEPTION rather than ACCESS_NETWORK_TIMEOUT.
            String result = task.get(20000, TimeUnit.MILLISECONDS);

            // Transport outcomes are checked in this order before any parsing; a null result
            // counts as a timeout.
            if(result == null)
            {
                return WSResultCode.ACCESS_NETWORK_TIMEOUT;
            }else if(result.equals("access network problem"))
            {
                return WSResultCode.NO_NETWORK_ERROR;
            }else if(result.contains("timed out"))
            {
                return WSResultCode.ACCESS_NETWORK_TIMEOUT;
            }else if(result.contains("This account already registered")){
                return WSResultCode.ALREADY_REGISTERED;
            }

            return WSParserXML.ReadCommonXML(result);
        }catch(Exception e)
        {
            return WSResultCode.EXCEPTION;
        }
    }

    /**
     * Only the parsed path returns a fresh object from ReadLoginXML. Every other path sets a code
     * on the local response, and any exception, including a parse error, becomes EXCEPTION.
     */
    public WSLoginResponseInfo Login(String loginAccount, String loginPIN)
    {
        WSLoginResponseInfo loginResponse = new WSLoginResponseInfo();


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login", loginAccount);
        params.put("passwd", loginPIN);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AppID", m_AppID);
        map.put("AppKey", m_AppKey);
        map.put("ApiID", "w000000011");
        map.put("ParaJson", getJsonString(params));

        try
        {
            FutureTask<String> task = new FutureTask<String>(new AccountTaskCallable("awscusinfo.asmx", map));
            new Thread(task).start();

            String result = task.get(20000, TimeUnit.MILLISECONDS);

            if(result == null)
            {
                loginResponse.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            }else if(result.equals("access network problem"))
            {
                loginResponse.setResultCode(WSResultCode.NO_NETWORK_ERROR);
            }else if(result.contains("timed out"))
            {
                loginResponse.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            }else
            {
                return WSParserXML.ReadLoginXML(result);
            }
        }catch(Exception e)
        {
            loginResponse.setResultCode(WSResultCode.EXCEPTION);
        }

        return loginResponse;
    }

    public WSLoginResponseInfo OpenIdSSOLogin(String openIDType, String openIDUID, String email){
        WSLoginResponseInfo loginResponse = new WSLoginResponseInfo();


        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AppID", m_AppID);
        map.put("AppKey", m_AppKey);
        map.put("ApiID", "w000000019");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("openid_type", openIDType);
        params.put("openid_uid", openIDUID);
        params.put("openid_email", email);
        map.put("ParaJson", getJsonString(params));

        try
        {
            // Uses SSOLoginTaskCallable with its own fixed endpoint instead of passing a service
            // name, and ReadSSOLoginXML parses real XML.
            FutureTask<String> task = new FutureTask<String>(new SSOLoginTaskCallable(map));
            new Thread(task).start();

            String result = task.get(20000, TimeUnit.MILLISECONDS);

            if(result == null)
            {
                loginResponse.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            }else if(result.equals("access network problem"))
            {
                loginResponse.setResultCode(WSResultCode.NO_NETWORK_ERROR);
            }else if(result.contains("timed out"))
            {
                loginResponse.setResultCode(WSResultCode.ACCESS_NETWORK_TIMEOUT);
            }else
            {
                return WSParserXML.ReadSSOLoginXML(result);
            }
        }catch(Exception e)
        {
            loginResponse.setResultCode(WSResultCode.EXCEPTION);
        }

        return loginResponse;
    }


    /**
     * Builds a flat JSON object of string pairs, such as {"login":"a","passwd":"b"}. Key order
     * follows HashMap iteration and is unspecified; an empty map gives {}.
     */
    private String getJsonString(HashMap<String, String> map)
    {
        String value = "{";
        int count = 0;
        int loopCount = map.size();
        for(String key : map.keySet())
        {
            value += "\"" + escapeJson(key) + "\":\"" + escapeJson(map.get(key)) + "\"";
            count++;
            // Adds a comma after every pair except the last, counting against the size read before
            // the loop.
            if(count != loopCount)
            {
                value += ",";
            }
        }
        value += "}";

        return value;
    }

    // Keeps quotes and backslashes inside a value from breaking out of the JSON string
    private static String escapeJson(String text)
    {
        // A null value becomes the text null through String.valueOf, so it is sent quoted, as
        // "null", instead of throwing.
        return String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
