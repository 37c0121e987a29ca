/*
 * A web server built on NanoHTTPD's SimpleWebServer that treats the last path segment as a command
 * and relays provisioning replies inside the app. serve parses the body, then the four-argument
 * serve checks the command. One starting with "cooee" gets an XML result in the response and its
 * posted text broadcast with action BROADCOM_COOEE under extra "xml", which BroadComCooeeReceiver
 * reads. One starting with "sawyer" broadcasts a fixed acknowledgement. Every parsed request gets
 * a 200 text/plain reply, which is empty except for a cooee command.
 */
package com.elberen.cooeeasus;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HG100WebServer extends SimpleWebServer
{

	public static final String	CMD_PREFIX_HOMEACT = "homeaction";
	public static final String CMD_PREFIX_GLOBAL = "global";
	public static final String CMD_PREFIX_DEVICE = "device";
	public static final String CMD_PREFIX_USER = "user";
	public static final String CMD_PREFIX_PLACE = "place";
	public static final String CMD_PREFIX_ROOT = "root";
	public static final String CMD_PREFIX_SETTING = "setting";
	public static final String CMD_PREFIX_OTA = "ota";
	public static final String CMD_PREFIX_UPLOAD = "upload";
	public static final String CMD_PREFIX_DOWNLOAD = "download";
	public static final String CMD_PREFIX_CACHE = "cache";
	public static final String CMD_PREFIX_COOEE = "cooee";

	private Service m_Service = null;
	private static String LOG_TAG = "HG100HttpServer - HG100WebServer";
	protected XMLHelp m_XMLHelp = null;

	
	/**
	 * Messages sent from the constructor and the cooee branch are handled on the main thread,
	 * where handleMessage only reads the what code.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	public HG100WebServer(Service service, String host, int port, File wwwroot, boolean quiet, String cors)
	{
		super(host, port, wwwroot, quiet, cors);
		m_Service = service;
		m_XMLHelp = new XMLHelp();
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	
	
	}

	/**
	 * The command is the last segment of the path (/smarthome/<command>), the body the posted text.
	 */
	@Override
	public NanoHTTPD.Response serve(IHTTPSession session)
	{
		// A body that cannot be parsed gives a 500 with empty text. When no raw posted text is
		// stored, files has no "postData" and body is null.
		Map<String, String> files = new HashMap<String, String>();
		try {
			session.parseBody(files);
		} catch (Exception e) {
			Log.e(LOG_TAG, "parseBody: " + e);
			return newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "");
		}
		String uri = session.getUri();
		// The command is everything after the last slash; e.g. "/smarthome/cooeeack" gives
		// "cooeeack", and a URI ending in "/" gives "".
		return serve(session, uri.substring(uri.lastIndexOf('/') + 1), files.get("postData"), session.getHeaders());
	}

	public NanoHTTPD.Response serve(IHTTPSession session, String command, final String body, Map<String, String> headers)
	{
		String strResponse = "";
		// startsWith matches any command beginning with "cooee", such as "cooeeack".
		if (command.startsWith(CMD_PREFIX_COOEE)) {
			Log.e(LOG_TAG, command + "\n" + body);
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
			// The response is the XML text of a result node for this command with code 0, passed
			// through AddXMLTag.
			XMLNode root = m_XMLHelp.CreateResultNode(command, 0);
			strResponse = m_XMLHelp.AddXMLTag(root.GetXMLString());
			Intent intent = new Intent();
			intent.putExtra("xml", body);
			intent.setAction("BROADCOM_COOEE");
			// The broadcast is implicit, so any receiver registered for BROADCOM_COOEE gets the
			// raw body, which may be null.
			m_Service.sendBroadcast(intent);
		} else if(command.startsWith("sawyer")) {  // for testing
			Log.v(LOG_TAG, "Sawyer..................");
			// fixed cooee acknowledgement broadcast to the receiver; the HTTP response stays empty
			String strCooee = "<?xml version='1.0' encoding='UTF-8'?>";
			strCooee += "<cooeeackapp>";
			strCooee += "<resultcode>0</resultcode>";
			strCooee += "<displayname>HG100_32211</displayname>";
			strCooee += "<boxiplist>";
			strCooee += "<boxip>192.168.1.108</boxip>";
			strCooee += "</boxiplist>";
			strCooee += "<hg100id>332211</hg100id>";
			strCooee += "</cooeeackapp>";
			
			// Uses the same action and extra as the cooee branch, so the receiver handles both
			// alike.
			Intent intent = new Intent();
			intent.putExtra("xml", strCooee);
			intent.setAction("BROADCOM_COOEE");
			m_Service.sendBroadcast(intent);
		}

		// The status is always 200, whether or not the command matched.
		return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", strResponse);
	}

	

	

	
}
