/*
 * Loads XML assets through the host Activity and turns them into TaiSEIA_Defs structures: a
 * support list of device types, brands and models, and per-device config files holding device
 * info, services with value/description pairs, and profiles with control parameters. The
 * asset-name overloads read the whole asset into memory and hand a byte stream to the InputStream
 * overloads, which do the parsing. Every parse method shares the one pull parser built in the
 * constructor and resets it with setInput, so calls must not overlap. payloadParser flattens a
 * payload fragment into a tag-to-text map, which comparePayloadByXml uses to test two payloads for
 * equal content.
 */
package com.teltario.taiseia;

import android.app.Activity;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaiSEIAConfigFileParser {
    private XmlPullParserFactory m_xmlFactory = null;
    private XmlPullParser m_pullParser = null;
    /**
     * Held weakly so this parser does not keep the Activity alive; once it is collected the asset
     * loaders open no stream and parse an empty buffer.
     */
    private WeakReference<Activity> mActivity;

    //supportList
    private static final String TYPE_TAG_FOR_BRAND = "type";
    private static final String TYPE_ATT_FOR_NAME = "name";
    private static final String TYPE_ATT_FOR_CONFIG = "config";
    private static final String BRAND_TAG_FOR_BRAND = "brand";
    private static final String BRAND_ATT_FOR_NAME = "name";
    private static final String BRAND_ATT_FOR_CONFIG = "config";
    private static final String MODEL_TAG_FOR_MODEL = "model";
    private static final String MODEL_ATT_FOR_NAME = "name";
    private static final String MODEL_ATT_FOR_CONFIG = "config";
    //configFile
    private static final String DEV_TAG_FOR_DEVICE_INFO = "device_info";   //tag
    private static final String DEV_ATT_FOR_BRAND = "brand";               //tag attribute
    private static final String DEV_ATT_FOR_TYPE = "type";
    private static final String DEV_ATT_FOR_DES = "description";

    private static final String SVC_TAG_FOR_SERVICE = "service";
    private static final String SVC_ATT_FOR_ID = "id";
    private static final String SVC_ATT_FOR_TYPE = "type";
    private static final String SVC_ATT_FOR_DES = "description";
    private static final String SVC_ATT_FOR_UNIT = "unit";

    private static final String PAIR_TAG_FOR_DATA = "data";
    private static final String PAIR_ATT_FOR_VALUE = "value";
    private static final String PAIR_ATT_FOR_DES = "description";

    private static final String SVC_ATT_FOR_RANGE_LOW = "low";
    private static final String SVC_ATT_FOR_RANGE_HIGH = "high";
    private static final String PRO_TAG_FOR_PROFILE = "profile";
    private static final String PRO_ATT_FOR_DES = "description";
    private static final String CP_TAG_FOR_CONTROLPARAMEER = "controlParams";
    private static final String CP_ATT_FOR_CLUSTER = "cluster";
    private static final String CP_ATT_FOR_COMMAND = "command";
    private static final String PAY_TAG_FOR_PAYLOAD = "payload";
    private static final String PAY_ATT_FOR_VALUE = "value";

    private static TaiSEIAConfigFileParser instance;
    public TaiSEIAConfigFileParser(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        try {
            // Namespace awareness only changes how names are reported; attributes are read with a
            // null namespace, so they must be unprefixed. If creation fails the exception is only
            // printed and m_pullParser stays null.
            m_xmlFactory = XmlPullParserFactory.newInstance();
            m_xmlFactory.setNamespaceAware(true);

            m_pullParser = m_xmlFactory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fixed asset support_list.xml; the result is never null, but it holds only what was
     * added before any read or parse error.
     */
    public TaiSEIA_Defs.TaiSEIASupportList parseSupportList() {
        InputStream inputStream = null;

        try {
            Activity activity = mActivity.get();
            if (activity != null) {
                inputStream = activity.getAssets().open("support_list.xml");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // collect the InputStream's bytes; they are decoded once, by the parser
        byte[] buf = new byte[2048];
        int len;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            // The null check lets a missing asset or collected Activity fall through to an empty
            // buffer instead of stopping here; the loop ends when read returns 0 or -1.
            while ((inputStream != null) && ((len = inputStream.read(buf)) > 0)) {
                byteStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        byte[] buffer = byteStream.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

        return parseSupportList(bais);
    }

    /**
     * Relies on document order, not nesting: typeName and brandName hold the most recently seen
     * type and brand, so each brand is filed under the last type before it, and each model under
     * that type and the last brand. For example type A, brand B, model M files M under A and B.
     */
    public TaiSEIA_Defs.TaiSEIASupportList parseSupportList(InputStream xmlInputStream) {
        TaiSEIA_Defs.TaiSEIASupportList supportList = new TaiSEIA_Defs.TaiSEIASupportList();

        String typeName = "";
        String brandName = "";
        try {
            m_pullParser.setInput(xmlInputStream, "utf-8");
            int eventType = m_pullParser.getEventType();
            String tagName;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = m_pullParser.getName();
                        if (tagName.equals(TYPE_TAG_FOR_BRAND)) {
                            typeName = m_pullParser.getAttributeValue(null, TYPE_ATT_FOR_NAME);
                            String configFile = m_pullParser.getAttributeValue(null, TYPE_ATT_FOR_CONFIG);
                            TaiSEIA_Defs.TaiSEIASupportList.TypeInfo typeInfo = new TaiSEIA_Defs.TaiSEIASupportList.TypeInfo(typeName, configFile, new ArrayList<TaiSEIA_Defs.TaiSEIASupportList.BrandInfo>());
                            supportList.addTypeInfo(typeInfo);
                        }
                        else if (tagName.equals(BRAND_TAG_FOR_BRAND)) {
                            brandName = m_pullParser.getAttributeValue(null, BRAND_ATT_FOR_NAME);
                            String configFile = m_pullParser.getAttributeValue(null, BRAND_ATT_FOR_CONFIG);
                            TaiSEIA_Defs.TaiSEIASupportList.BrandInfo brandInfo = new TaiSEIA_Defs.TaiSEIASupportList.BrandInfo(brandName, configFile, new ArrayList<TaiSEIA_Defs.TaiSEIASupportList.ModelInfo>());
                            supportList.addBrandInfo(typeName, brandInfo);
                        }
                        else if (tagName.equals(MODEL_TAG_FOR_MODEL)) {
                            String modelName = m_pullParser.getAttributeValue(null, MODEL_ATT_FOR_NAME);
                            String configFile = m_pullParser.getAttributeValue(null, MODEL_ATT_FOR_CONFIG);
                            TaiSEIA_Defs.TaiSEIASupportList.ModelInfo modelInfo = new TaiSEIA_Defs.TaiSEIASupportList.ModelInfo(modelName, configFile);
                            supportList.addModelInfo(typeName, brandName, modelInfo);
                        }
                        break;
                    default:
                        break;
                }
                // nextTag skips whitespace text but treats any other text or a non-tag event as a
                // parse error, which ends the loop through the catch below, so the caller gets
                // whatever was collected up to that point.
                eventType = m_pullParser.nextTag();
            }//end-while
            // Reached only when the loop ends on END_DOCUMENT; on a parse error the stream is left
            // to the caller.
            try {
                xmlInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return supportList;
    }

    /**
     * filename is a path relative to the app's assets; reading mirrors parseSupportList, but the
     * result here is null when nothing could be parsed.
     */
    public TaiSEIA_Defs.TaiSEIAConfigFile readConfigFile(String filename) {
        InputStream inputStream = null;
        try {
            Activity activity = mActivity.get();
            if (activity != null) {
                inputStream = activity.getAssets().open(filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // collect the InputStream's bytes; they are decoded once, by the parser
        byte[] buf = new byte[2048];
        int len;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            while ((inputStream != null) && ((len = inputStream.read(buf)) > 0)) {
                byteStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        byte[] buffer = byteStream.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

        return readConfigFile(bais);
    }

    /**
     * device_info must come before any service or profile, because those are added to the
     * configFile object it creates; the result stays null when no device_info tag is seen.
     */
    public TaiSEIA_Defs.TaiSEIAConfigFile readConfigFile(InputStream xmlInputStream)  {
        TaiSEIA_Defs.TaiSEIAConfigFile configFile = null;
        TaiSEIA_Defs.TaiSEIAConfigFile.ServiceData serviceData = null;
        try {
            m_pullParser.setInput(xmlInputStream, "utf-8");
            int eventType = m_pullParser.getEventType();
            String tagName;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = m_pullParser.getName();
                        if (tagName.equals(DEV_TAG_FOR_DEVICE_INFO)) {
                            String brand = m_pullParser.getAttributeValue(null, DEV_ATT_FOR_BRAND);
                            String type = m_pullParser.getAttributeValue(null, DEV_ATT_FOR_TYPE);
                            String description = m_pullParser.getAttributeValue(null, DEV_ATT_FOR_DES);

                            TaiSEIA_Defs.TaiSEIAConfigFile.DeviceInfo deviceInfo = new TaiSEIA_Defs.TaiSEIAConfigFile.DeviceInfo(brand, type, description);
                            configFile = new TaiSEIA_Defs.TaiSEIAConfigFile(deviceInfo);
                        }
                        else if (tagName.equals(SVC_TAG_FOR_SERVICE)) {
                            String serviceId = m_pullParser.getAttributeValue        (null,SVC_ATT_FOR_ID);
                            String serviceType = m_pullParser.getAttributeValue      (null,SVC_ATT_FOR_TYPE);
                            String serviceDesc = m_pullParser.getAttributeValue      (null,SVC_ATT_FOR_DES);
                            String serviceUnit = m_pullParser.getAttributeValue      (null,SVC_ATT_FOR_UNIT);

                            // serviceData is kept across loop passes so each following data tag
                            // attaches to this service.
                            serviceData = new TaiSEIA_Defs.TaiSEIAConfigFile.ServiceData(serviceId, serviceType, serviceDesc, serviceUnit);
                            //ServiceData push to Vect
                            configFile.getServiceData().addElement(serviceData);
                        }
                        else if (tagName.equals(PAIR_TAG_FOR_DATA)) {
                            String data = m_pullParser.getAttributeValue(null,PAIR_ATT_FOR_VALUE);
                            String pairDesc = m_pullParser.getAttributeValue(null,PAIR_ATT_FOR_DES);

                            // A data pair always goes to the most recent service, so data tags
                            // must follow the service they belong to.
                            serviceData.addServicePairData(new TaiSEIA_Defs.TaiSEIAConfigFile.ServicePairData(data,pairDesc));
                        }
                        else if (tagName.equals(PRO_TAG_FOR_PROFILE)) {
                            String profileDesc = m_pullParser.getAttributeValue      (null,PRO_ATT_FOR_DES);
                            String clusterId="";
                            String commandId="";
                            String payload="";
                            String stringNode="";

                            // A profile's first child is expected to be controlParams; if it is
                            // anything else, cluster, command and payload stay empty strings and
                            // the profile is stored with those.
                            m_pullParser.nextTag();
                            String nextTagName = m_pullParser.getName();
                            ArrayList<String> nodeArr = new ArrayList<>();
                            ArrayList<String> valueArr = new ArrayList<>();
                            if (nextTagName.equals(CP_TAG_FOR_CONTROLPARAMEER)) {
                                clusterId = m_pullParser.getAttributeValue(null, CP_ATT_FOR_CLUSTER);
                                commandId = m_pullParser.getAttributeValue(null, CP_ATT_FOR_COMMAND);

                                // After controlParams only a payload start tag is read further; an
                                // end tag here leaves payload and the node lists empty.
                                int nextTag = m_pullParser.nextTag();
                                nextTagName = m_pullParser.getName();
                                if (nextTag == XmlPullParser.START_TAG) {
                                    if (nextTagName.equals(PAY_TAG_FOR_PAYLOAD)) {
                                        payload = m_pullParser.getAttributeValue(null, PAY_ATT_FOR_VALUE);

                                        // payload is null when the attribute is absent; in that
                                        // case, or when it is empty, the payload's child elements
                                        // are collected instead.
                                        if (payload == null || payload.equals("")) {
                                            nextTag = m_pullParser.nextTag();
                                            nextTagName = m_pullParser.getName();
                                            while (!((nextTag == XmlPullParser.END_TAG) && (nextTagName.equals(PAY_TAG_FOR_PAYLOAD)))) {
                                                if (nextTag == XmlPullParser.START_TAG) {
                                                    nodeArr.add(nextTagName);//Add Node name
                                                } else if (nextTag == XmlPullParser.TEXT) {
                                                    String tmp = m_pullParser.getText();
                                                    // Text that starts with a newline is treated as
                                                    // indentation and dropped. Values are paired with
                                                    // node names by position at line 350, so each child
                                                    // element gets one value: its text, or an empty one
                                                    // added at its end tag.
                                                    if (tmp.charAt(0) != '\n') {
                                                        valueArr.add(m_pullParser.getText());//Add Node value
                                                    }
                                                } else if (nextTag == XmlPullParser.END_TAG && valueArr.size() < nodeArr.size()) {
                                                    valueArr.add("");
                                                }
                                                // next is used rather than nextTag so that element
                                                // text is reported; for events without a name the
                                                // name is set to "0" so the loop test never compares
                                                // against null.
                                                nextTag = m_pullParser.next();
                                                nextTagName = (nextTag == XmlPullParser.END_TAG) ||
                                                        (nextTag == XmlPullParser.START_TAG) ? m_pullParser.getName() : "0";
                                            }
                                        }
                                    }
                                }
                            }

                            // Rebuilds the payload children as one string. For example, payload
                            // children mode with text 2 and an empty temp give nodeArr [mode,
                            // temp] and valueArr [2, ""], so stringNode becomes
                            // <mode>2</mode><temp></temp>.
                            for(int i=0; i<nodeArr.size(); i++) {
                                stringNode += "<"+nodeArr.get(i)+">" + valueArr.get(i) + "</"+nodeArr.get(i)+">";
                            }
                            // The payload attribute and the rebuilt child string are both stored;
                            // at most one of them is non-empty for a given profile.
                            TaiSEIA_Defs.TaiSEIAConfigFile.ProfileData profileData = new TaiSEIA_Defs.TaiSEIAConfigFile.ProfileData(profileDesc, new TaiSEIA_Defs.TaiSEIAConfigFile.CotrolParameters(clusterId, commandId, payload, stringNode));

                            configFile.getProfileData().addElement(profileData);
                        }
                        break;
                    default:
                        break;
                }
                // After a profile the parser stands at the payload's end tag or wherever the
                // profile scan stopped, and the main loop resumes from there.
                eventType = m_pullParser.nextTag();
            }
            try {
                xmlInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return configFile;
    }//end readConfigFile

    /**
     * Maps each start tag name to the text that directly follows it. dataRaw is declared outside
     * the loop, so a tag with no direct text is stored with the last text read before it, or an
     * empty string if none was read. A repeated tag name keeps only its last value, and a parse
     * error returns the map built so far.
     */
    public Map<String, String> payloadParser(String payload) {
        ByteArrayInputStream bais = new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8));
        Map<String, String> m_payloadMap = new HashMap<>();
        try {
            m_pullParser.setInput(bais, "utf-8");
            int eventType = m_pullParser.getEventType();
            String tagName, dataRaw = "";
            int nextTagEvent;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = m_pullParser.getName();
                        // next rather than nextTag is used so the element's text becomes visible.
                        nextTagEvent = m_pullParser.next();
                        if (nextTagEvent == XmlPullParser.TEXT) {
                            dataRaw = m_pullParser.getText();
                        }
                        m_payloadMap.put(tagName, dataRaw);
                        break;
                    default:
                        break;
                }
                eventType = m_pullParser.nextTag();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return m_payloadMap;
    }

    /**
     * Both payloads go through payloadParser, so element order and repeated tags do not affect the
     * result.
     */
    public boolean comparePayloadByXml(String payloadXMLA, String payloadXMLB) {
        Map<String, String> payloadMapA = payloadParser(payloadXMLA);
        Map<String, String> payloadMapB = payloadParser(payloadXMLB);
        return compareMapByKeySet(payloadMapA, payloadMapB);
    }

    /**
     * Returns true only if the maps have the same size and every key of A is in B with an equal
     * value. isOK starts false and is set only inside the loop, so two empty maps return false.
     */
    public boolean compareMapByKeySet(Map<String, String> payloadMapA, Map<String, String> payloadMapB) {
        boolean isOK = false;

        if (payloadMapA.size() != payloadMapB.size()) {
            return false;
        }

        for (String keyA : payloadMapA.keySet()) {
            if (payloadMapB.containsKey(keyA)) {
                String valuesA = payloadMapA.get(keyA);
                String valuesB = payloadMapB.get(keyA);

                // A null value matches only another null; a null on one side and text on the other
                // counts as a mismatch.
                if ((valuesA == null && valuesB == null) || valuesA != null &&
                        valuesA.equals(valuesB)) {
                    isOK = true;
                } else {
                    isOK = false;
                    break;
                }
            } else {
                isOK = false;
                break;
            }
        }
        return isOK;
    }

    /**
     * Returns the root of external storage as a path string; sdDir is set only when the state
     * check reports the storage mounted.
     */
    public String getSDPath() {
        File sdDir = null;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {   //检测sd是否可用
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir.toString();
    }
}
