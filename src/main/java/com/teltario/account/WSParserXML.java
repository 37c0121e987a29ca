/*
 * Turns account service response text into WSResultCode values and login results. Register and
 * password-login replies are scanned as plain text for the ResultCode=, ResultDesc= and
 * ReturnData=[ markers, while the open-ID reply is parsed as an XML document. In all three
 * readers, known ResultDesc messages map to specific error codes. A successful login carries a
 * JSON object, which Gson reads into WSLoginResponseInfo.LoginResult.
 */
package com.teltario.account;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSParserXML {

    /**
     * Reads the one character after ResultCode= and the text after ResultDesc= up to the next
     * semicolon. For example, ResultCode=1;ResultDesc=ok; yields SUCCESS, because any code other
     * than 0 counts as success here.
     */
    public static WSResultCode ReadCommonXML(String xml) throws Exception
    {
        WSResultCode code = WSResultCode.UNKOWN_ERROR;

        String temp = xml;
        int index1 = temp.indexOf("ResultCode=");
        // Takes exactly one character, so only the first digit of the code is compared.
        String resultCode = temp.substring(index1 + "ResultCode=".length(), index1 + "ResultCode=".length() + 1);

        index1 = temp.indexOf("ResultDesc=");
        int index2 = temp.indexOf(";", index1);
        String resultDesc = temp.substring(index1 + "ResultDesc=".length(), index2);

        // A 0 code with an unlisted description keeps the initial UNKOWN_ERROR.
        if(resultCode.equals("0"))
        {
            if(resultDesc.equals("password error"))
            {
                code = WSResultCode.PASSWORD_ERROR;
            }else if(resultDesc.equals("login error"))
            {
                code = WSResultCode.ACCOUNT_ERROR;
            }else if(resultDesc.equals("param can not empty"))
            {
                code = WSResultCode.EMPTY_PARAMETER;
            }else if(resultDesc.equals("Parameters Error (login, passwd)."))
            {
                code = WSResultCode.ALL_PARAMETERS_ERROR;
            }else if(resultDesc.equals("reset password"))
            {
                code = WSResultCode.RESET_PASSWORD;
            }
            else if(resultDesc.contains("This Mobile is not verify or expired"))
            {
                // Note : when login by mobile and PIN code have expired, it will return mobile verify error.
                code = WSResultCode.ACCOUNT_ERROR;
            }else if(resultDesc.equals("Email Format Error"))
            {
                // Note: if the account format is invalid, return error code.
                code = WSResultCode.ACCOUNT_ERROR;
            }
        }else
        {
            code = WSResultCode.SUCCESS;
        }
        return code;
    }

    /**
     * Uses the same text scan as ReadCommonXML, but it does not recognise the mobile or email
     * format messages, so those end as UNKOWN_ERROR too.
     */
    public static WSLoginResponseInfo ReadLoginXML(String xml) throws Exception
    {
        WSLoginResponseInfo loginResponse = new WSLoginResponseInfo();
        String temp = xml;
        int index1 = temp.indexOf("ResultCode=");
        String resultCode = temp.substring(index1 + "ResultCode=".length(), index1 + "ResultCode=".length() + 1);

        index1 = temp.indexOf("ResultDesc=");
        int index2 = temp.indexOf(";", index1);
        String resultDesc = temp.substring(index1 + "ResultDesc=".length(), index2);

        if(resultCode.equals("0"))
        {
            if(resultDesc.equals("password error"))
            {
                loginResponse.setResultCode(WSResultCode.PASSWORD_ERROR);
            }else if(resultDesc.equals("login error"))
            {
                loginResponse.setResultCode(WSResultCode.ACCOUNT_ERROR);
            }else if(resultDesc.equals("param can not empty"))
            {
                loginResponse.setResultCode(WSResultCode.EMPTY_PARAMETER);
            }else if(resultDesc.equals("Parameters Error (login, passwd)."))
            {
                loginResponse.setResultCode(WSResultCode.ALL_PARAMETERS_ERROR);
            }else if(resultDesc.equals("reset password"))
            {
                loginResponse.setResultCode(WSResultCode.RESET_PASSWORD);
            }else
            {
                loginResponse.setResultCode(WSResultCode.UNKOWN_ERROR);
            }
        }else
        {
            loginResponse.setResultCode(WSResultCode.SUCCESS);

            // Takes the text between ReturnData=[ and the first ] after it, so the payload must be
            // one JSON object with no ] inside. For example, ReturnData=[{"a":1}] gives {"a":1}.
            index1 = temp.indexOf("ReturnData=[");
            index2 = temp.indexOf("]", index1);
            resultDesc = temp.substring(index1 + "ReturnData=[".length(), index2);
            Gson gson = new Gson();

            // A Gson parse error is thrown to the caller, where Login turns it into EXCEPTION.
            WSLoginResponseInfo.LoginResult result = gson.fromJson(resultDesc, WSLoginResponseInfo.LoginResult.class);
            loginResponse.setInfo(result);
        }
        return loginResponse;
    }

    /**
     * Unlike the other readers, this one catches every exception itself, prints it, and returns
     * the response with whatever result code it was created with.
     */
    public static WSLoginResponseInfo ReadSSOLoginXML(String xml)
    {
        WSLoginResponseInfo loginResponse = new WSLoginResponseInfo();
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Response never needs a DTD; refuse one so external entities are not resolved
            try
            {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }catch(ParserConfigurationException ignored)
            {
            }
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            Element root = doc.getDocumentElement();
            // Reads the first text child of the first ResultCode element; a missing element or
            // empty text throws and falls to the catch.
            String resultCode = ((Element)root.getElementsByTagName("ResultCode").item(0)).getChildNodes().item(0).getNodeValue();

            // Only a code of exactly 1 means success here, whereas the text readers treat any code
            // other than 0 as success.
            if(resultCode.equals("1"))
            {
                loginResponse.setResultCode(WSResultCode.SUCCESS);
                Element returnElement = (Element)root.getElementsByTagName("ReturnData").item(0);
                // An empty ReturnData element gives an empty string. Gson returns null for empty
                // input, so info is then set to null.
                String data = returnElement.getChildNodes().getLength() > 0 ? returnElement.getChildNodes().item(0).getNodeValue() : "";
                // Strips every bracket, not just the outer pair, so any [ or ] inside the JSON
                // text is removed as well.
                data = data.replace("[", "");
                data = data.replace("]", "");
                Gson gson = new Gson();
                WSLoginResponseInfo.LoginResult result = gson.fromJson(data, WSLoginResponseInfo.LoginResult.class);
                loginResponse.setInfo(result);

            }else
            {
                String resultDesc = ((Element)root.getElementsByTagName("ResultDesc").item(0)).getChildNodes().item(0).getNodeValue();
                if(resultDesc.equals("password error"))
                {
                    loginResponse.setResultCode(WSResultCode.PASSWORD_ERROR);
                }else if(resultDesc.equals("login error"))
                {
                    loginResponse.setResultCode(WSResultCode.ACCOUNT_ERROR);
                }else if(resultDesc.equals("param can not empty"))
                {
                    loginResponse.setResultCode(WSResultCode.EMPTY_PARAMETER);
                }else if(resultDesc.equals("Parameters Error (login, passwd)."))
                {
                    loginResponse.setResultCode(WSResultCode.ALL_PARAMETERS_ERROR);
                }else if(resultDesc.equals("reset password"))
                {
                    loginResponse.setResultCode(WSResultCode.RESET_PASSWORD);
                }else if (resultDesc.equals("this open id is not an ASUS Account")){
                    loginResponse.setResultCode(WSResultCode.SSO_UNREGISTERED);
                }else
                {
                    loginResponse.setResultCode(WSResultCode.UNKOWN_ERROR);
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return loginResponse;
    }

}
