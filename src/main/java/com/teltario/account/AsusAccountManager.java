package com.teltario.account;

import java.util.Locale;

/**
 * Process-wide entry to the account service: sign-up and sign-in through AccountServiceInteface.
 * Each call blocks until the service answers, so callers run it off the main thread.
 */
public class AsusAccountManager {

    public enum SSO_TYPE {
        ASUS("asus");

        private String m_type;

        SSO_TYPE(String type)
        {
            m_type = type;
        }

        public String getType()
        {
            return m_type;
        }
    }

    // The app's service credentials are not part of the source
    private static final String APP_ID = "<APP_ID>";
    private static final String APP_KEY = "<APP_KEY>";

    private static AsusAccountManager m_instance = null;
    private AccountServiceInteface m_service = new AccountServiceInteface(APP_ID, APP_KEY);

    public static synchronized AsusAccountManager instance()
    {
        if(m_instance == null)
            m_instance = new AsusAccountManager();
        return m_instance;
    }

    public WSResultCode signUp(SSO_TYPE type, String email, String credential)
    {
        return m_service.RegisterASUSAccount(type, email, credential, Locale.getDefault().getCountry(), "");
    }

    public WSLoginResponseInfo login(String account, String password)
    {
        return m_service.Login(account, password);
    }
}
