package com.teltario.taiseia;

import android.util.Log;

import com.teltario.taiseia.device.TaiSEIADevice;

import java.util.Vector;

public class TaiSEIAPayloadParser {
    public static final String LOG_TAG = "TaiSEIAPayloadParser";

    public TaiSEIA_Defs.TAISEIA_PAYLOAD_TYPE parsingPayloadType(char[] data) {
        TaiSEIA_Defs.TAISEIA_PAYLOAD_TYPE payloadType = TaiSEIA_Defs.TAISEIA_PAYLOAD_TYPE.TYPE_NEW_DEVICE;

        if (data.length > 0 && data[0] == '\u0006') {
            payloadType = TaiSEIA_Defs.TAISEIA_PAYLOAD_TYPE.TYPE_CMD_RECEIVE;
        }

        return payloadType;
    }

    public TaiSEIADevice parsingForNewDevice(String inputString) {
        return parsingForNewDevice(transStr2Bytes(inputString));
    }

    public TaiSEIADevice parsingForNewDevice(char[] taiSEIAData) {
        if (taiSEIAData.length <= 8) {
            return null;
        }
        if (checkSum(taiSEIAData) != true) {
            return null;
        }

        TaiSEIADevice taiSEIADevice = new TaiSEIADevice();
        taiSEIADevice.setUniverse(taiSEIAData[1]);
        taiSEIADevice.setClassID(taiSEIAData[2]);
        taiSEIADevice.setSAANetVerMaster(taiSEIAData[3]);
        taiSEIADevice.setSAANetVerSlave(taiSEIAData[4]);
        int k = 8;
        int typeID = (taiSEIAData[6] << 8) | taiSEIAData[7];
        taiSEIADevice.setTypeID((char) typeID);
        if (taiSEIAData[5] >= TaiSEIA_Defs.TAISEIA_BAUD_RATES.length) {
            return null;
        }
        taiSEIADevice.setBaudRate(TaiSEIA_Defs.TAISEIA_BAUD_RATES[taiSEIAData[5]]);
        int len = 0;
        // brand name: copied until the next character is the '\0' terminator
        char[] brandName = new char[20];
        while (k < taiSEIAData.length) {
            if (len >= brandName.length) {
                return null;
            }
            brandName[len++] = taiSEIAData[k++];
            if (k >= taiSEIAData.length || taiSEIAData[k] == 0) {
                break;
            }
        }
        int brandLen = len;
        len = 0;
        char[] modelName = new char[20];
        k += 1;
        while (k < taiSEIAData.length) {
            if (len >= modelName.length) {
                return null;
            }
            modelName[len++] = taiSEIAData[k++];
            if (k >= taiSEIAData.length || taiSEIAData[k] == 0) {
                break;
            }
        }
        taiSEIADevice.setBrandName(new String(brandName, 0, brandLen));
        taiSEIADevice.setModelName(new String(modelName, 0, len));

        int endPos = taiSEIAData[0] - 1;
        taiSEIADevice.setVecServiceDatas(parsingServiceData(taiSEIAData, k + 1, endPos ));

        return taiSEIADevice;
    }

    public Vector<TaiSEIA_Defs.TaiSEIAServiceData> parsingServiceData(char[] taiSEIAData, int startPos, int endPos) {
        Vector<TaiSEIA_Defs.TaiSEIAServiceData> vecServiceData = new Vector<>();
        TaiSEIA_Defs.TaiSEIAServiceData serviceData;

        if (startPos < 0) {
            return vecServiceData;
        }
        // each service entry is three chars: service ID, data high, data low
        for (int i = 0; startPos + ((i + 1) * 3) <= taiSEIAData.length; i++) {
            serviceData = new TaiSEIA_Defs.TaiSEIAServiceData();
            serviceData.setServiceID(taiSEIAData[startPos + (i * 3)]);
            serviceData.setDataHigh(taiSEIAData[startPos + (i * 3) + 1]);
            serviceData.setDataLow(taiSEIAData[startPos + (i * 3) + 2]);
            vecServiceData.add(serviceData);
            if (startPos + ((i + 1) * 3) >= endPos)
                break;
        }
        return vecServiceData;
    }

    public Vector<TaiSEIA_Defs.TaiSEIAServiceData> parsingServiceData(String inputString, int startPos, int endPos) {
        Vector<TaiSEIA_Defs.TaiSEIAServiceData> vecServiceData = new Vector<>();
        TaiSEIA_Defs.TaiSEIAServiceData serviceData;

        if (inputString == null || inputString.isEmpty()) {
            return null;
        }
        if (startPos < 0 || endPos < startPos)
            return null;

        char[] taiSEIAData = transStr2Bytes(inputString);
        for (int i = 0; startPos + ((i + 1) * 3) <= taiSEIAData.length; i++) {
            serviceData = new TaiSEIA_Defs.TaiSEIAServiceData();
            serviceData.setServiceID(taiSEIAData[startPos + (i * 3)]);
            serviceData.setDataHigh(taiSEIAData[startPos + (i * 3) + 1]);
            serviceData.setDataLow(taiSEIAData[startPos + (i * 3) + 2]);
            vecServiceData.add(serviceData);
            if (startPos + ((i + 1) * 3) >= endPos)
                break;
        }

        return vecServiceData;
    }

    public TaiSEIA_Defs.TaiSEIACmdData parsingForCommandReceive(String inputString) {
        return parsingForCommandReceive(transStr2Bytes(inputString));
    }

    public TaiSEIA_Defs.TaiSEIACmdData parsingForCommandReceive(char[] taiSEIAData) {
        TaiSEIA_Defs.TaiSEIACmdData taiSEIACmdData = new TaiSEIA_Defs.TaiSEIACmdData();

        if(checkSum(taiSEIAData) != true) {
            return null;
        }
        if (taiSEIAData.length < 3) {
            return null;
        }

        taiSEIACmdData.setTypeID(taiSEIAData[1]);
        taiSEIACmdData.setServiceID(taiSEIAData[2]);
        taiSEIACmdData.setDataHigh('\u0003');
        taiSEIACmdData.setDataLow('\u0004');
        return taiSEIACmdData;
    }
    private char[] transStr2Bytes(String inputString) {
        String padString = inputString;
        int len = inputString.length();
        if (len % 2 != 0) {
            padString += "0";
            len = padString.length();
        }

        char[] data = new char[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (char) ((Character.digit(padString.charAt(i), 16) << 4)
                    + Character.digit(padString.charAt(i + 1), 16));
        }
        return data;
    }

    private boolean checkSum(char[] taiSEIAData) {
        boolean checkSum = false;
        char dataLen = taiSEIAData.length > 0 ? taiSEIAData[0] : 0;
        if (dataLen <= taiSEIAData.length && dataLen > 0) {
            char calcChecksum = taiSEIAData[0];
            for (int i = 1; i < (dataLen - 1); i++) {
                calcChecksum ^= taiSEIAData[i];
            }
            if (taiSEIAData[dataLen - 1] == calcChecksum) {
                checkSum = true;
            }
        }

        if (checkSum != true) {
            Log.d(LOG_TAG, "checkSum fail!");
        }
        return checkSum;
    }
}
