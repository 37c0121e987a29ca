package com.teltario.taiseia;

public class TaiSEIACommandHelper {
    private static final String HTTP_PARAM_START_TAG = "<param>";
    private static final String HTTP_PARAM_END_TAG = "</param>\n";

    public String makeTaiSEIAHttpRequestParam(String[] taiSEIAPayload) {
        if ((taiSEIAPayload == null) || (taiSEIAPayload.length <= 0)) {
            return HTTP_PARAM_START_TAG + HTTP_PARAM_END_TAG;
        } else {
            String params = "";
            for (int i = 0; i < taiSEIAPayload.length; i++) {
                params += HTTP_PARAM_START_TAG;
                params += taiSEIAPayload[i];
                params += HTTP_PARAM_END_TAG;
            }
            params += HTTP_PARAM_START_TAG;
            params += makeCheckSum(taiSEIAPayload);
            params += HTTP_PARAM_END_TAG;
            return params;
        }
    }
    public String makeTaiSEIAHttpRequestParam(String universe, String target, String value) {
        String[] strPayload = new String[5];
        strPayload[0] = String.valueOf(6);          //CMD
        strPayload[1] = universe;                   //target node universe
        strPayload[2] = target;                     //target node class ID
        strPayload[3] = String.valueOf(0);       //service ID
        strPayload[4] = value;                      //data
        if ((strPayload == null) || (strPayload.length <= 0)) {
            return HTTP_PARAM_START_TAG + HTTP_PARAM_END_TAG;
        } else {
            String params = "";
            for (int i = 0; i < strPayload.length; i++) {
                params += HTTP_PARAM_START_TAG;
                params += strPayload[i];
                params += HTTP_PARAM_END_TAG;
            }
            params += HTTP_PARAM_START_TAG;
            params += makeCheckSum(strPayload);
            params += HTTP_PARAM_END_TAG;
            return params;
        }
    }
    public char[] makeCmdData(char classID, TaiSEIA_Defs.TaiSEIAServiceData taiSEIAServiceData) {
        char[] data = new char[6];
        data[0] = '\u0006';
        data[1] = classID;
        data[2] = taiSEIAServiceData.getServiceID();
        data[3] = taiSEIAServiceData.getDataHigh();
        data[4] = taiSEIAServiceData.getDataLow();
        data[data.length - 1] = makeCheckSum(data);
        return data;
    }

    public char[] makeCmdData(char classID, char serviceID, char dataHigh, char dataLow) {
        char[] data = new char[6];
        data[0] = '\u0006';
        data[1] = classID;
        data[2] = serviceID;
        data[3] = dataHigh;
        data[4] = dataLow;
        data[data.length - 1] = makeCheckSum(data);
        return data;
    }

    private String makeCheckSum(String[] commands){
        int checknum = Integer.parseInt(commands[0]);
        for (int i = 1 ; i < commands.length ; i++) {
            checknum = (char) (checknum ^ Integer.parseInt(commands[i]));
        }
        return String.valueOf(checknum);
    }
    private char makeCheckSum(char[] commands){
        char checknum = commands[0];
        for (int i = 1 ; i < (commands.length - 1) ; i++) {
            checknum ^= commands[i];
        }
        return checknum;
    }
}
