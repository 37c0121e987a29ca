package com.teltario.allegrosmart;

import com.teltario.account.AccountTaskCallable;
import com.teltario.account.WSParserXML;
import com.teltario.account.WSResultCode;

import java.util.HashMap;

/**
 * Registration by mail for the Japanese sign-up: the service mails a verification code to the
 * address, and the confirmation with that code creates the account. Both calls block.
 */
public class ASmart_WebInterface {

    private static final int TIME_OUT = 5000;

    public boolean userregistration_request(String mail)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mail", mail);
        return post("userregistration_request", params);
    }

    public boolean userregistration_confirm(String mail, String code, String firstName, String lastName, String password)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mail", mail);
        params.put("code", code);
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("passwd", password);
        return post("userregistration_confirm", params);
    }

    // The reply carries the account service's "ResultCode=...;ResultDesc=...;" text
    private boolean post(String method, HashMap<String, String> params)
    {
        String result = AccountTaskCallable.post(AccountTaskCallable.SERVICE_URL + "/allegrosmart/" + method, params, TIME_OUT);
        try
        {
            return WSParserXML.ReadCommonXML(result) == WSResultCode.SUCCESS;
        }catch(Exception e)
        {
            return false;
        }
    }
}
