package com.teltario.zhenaudi.gateway;

import android.app.Activity;

import com.teltario.zhenaudi.AsusHome;
import com.teltario.zhenaudi.common.ModifiedInfo;
import com.teltario.zhenaudi.datastore.RemoteDatastore;
import com.teltario.zhenaudi.datastore.SmartHomeDatabase;
import com.teltario.zhenaudi.datastore.SmartHomeDatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test harness: the app's own DirectConnector, connected, that answers each /smarthome/&lt;cmd&gt;
 * with the reply set for cmd (lines joined with '\r' as doSendXMLDirect joins them) and records
 * each request body. install() gives a fresh database and hands the connector to the app's gateway.
 */
public class ReplyingConnector extends DirectConnector {
    public final Map<String, String> replies = new HashMap<String, String>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static ReplyingConnector install() {
        SmartHomeDatabaseManager.reInitializeInstance(new SmartHomeDatabase(RuntimeEnvironment.getApplication()));
        ReplyingConnector connector = new ReplyingConnector();
        connector.mConnected.set(true);
        GatewayProxy.getInstance().setConnector(connector);
        ((AsusHome) RuntimeEnvironment.getApplication()).saveGateway(GatewayProxy.getInstance());
        return connector;
    }

    public static String reply(String cmd, String body) {
        return "<?xml version='1.0' encoding='utf-8'?>\n<" + cmd + ">\n  <resultcode>0</resultcode>\n" + body + "</" + cmd + ">";
    }

    public static String place(int id, String name) {
        return "  <placeinfo><placeid>" + id + "</placeid><placename>" + name + "</placename><timeadded>1</timeadded>"
                + "<placeowner>0</placeowner><photoid>0</photoid><modifieddate>5</modifieddate></placeinfo>\n";
    }

    /** An on/off device in place 1, as the gateway writes it: the attribute element in mixed case, values padded with blanks and line breaks. */
    public static String device(int id, String name, String modified, String onOff) {
        return "  <deviceinfo>\n    <deviceid> " + id + " </deviceid><devicename>" + name + "</devicename><placeid>1</placeid>"
                + "<devicetype>0</devicetype><deviceowner>0</deviceowner><photoid>0</photoid><timeadded>1</timeadded>"
                + "<devicestatus>1</devicestatus><modifieddate>" + modified + "</modifieddate>\n"
                + "    <zbinfo><zbnodeid>7</zbnodeid><zbeui64>EUI" + id + "</zbeui64><zbdeviceid>81</zbdeviceid>"
                + "<zbprofileid>260</zbprofileid><zbendpointid>1</zbendpointid>\n"
                + "      <zbclusterinfo><zbclusterid>6</zbclusterid><zbclusterdir>0</zbclusterdir>\n"
                + "        <zbattributeInfo><zbattrid>0</zbattrid><zbattrdatatype>16</zbattrdatatype><zbattrvalue>\n" + onOff
                + "\n</zbattrvalue></zbattributeInfo>\n      </zbclusterinfo></zbinfo>\n  </deviceinfo>\n";
    }

    /** Sets the placegetinfo and devicegetinfo replies and lets RemoteDatastore sync places, then devices. */
    public void sync(String places, String devices) {
        replies.put("placegetinfo", reply("placegetinfo", places));
        replies.put("devicegetinfo", reply("devicegetinfo", devices));
        ModifiedInfo modified = new ModifiedInfo();
        modified.modifiedDate = String.valueOf(System.nanoTime());
        RemoteDatastore.get().IsUpdatePlace(null, modified, new GatewayProxy.StatusCode(-1));
        RemoteDatastore.get().IsUpdateDevice(null, modified, true, new GatewayProxy.StatusCode(-1));
    }

    @Override
    public AsyncHttpResult doSendXMLDirect(Activity activity, String path, String xml, int connTimeoutMs, int readTimeoutMs) {
        requests.add(xml);
        AsyncHttpResult result = new AsyncHttpResult();
        result.statusCode = 1;
        result.responseBody = replies.get(path).replace("\n", "\r") + "\r";
        return result;
    }
}
