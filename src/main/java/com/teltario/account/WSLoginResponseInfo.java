package com.teltario.account;

/**
 * Reply of a sign-in call: the result code, and on success the account data the service returns.
 */
public class WSLoginResponseInfo {

    private WSResultCode m_resultCode = null;
    private LoginResult m_info = null;

    public static class LoginResult {
    }

    public WSResultCode getResultCode()
    {
        return m_resultCode;
    }

    public void setResultCode(WSResultCode resultCode)
    {
        m_resultCode = resultCode;
    }

    public void setInfo(LoginResult info)
    {
        m_info = info;
    }
}
