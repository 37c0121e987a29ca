// Stand-in for the Cooee Wi-Fi broadcast library (native, not served): each send hands the Wi-Fi credentials to
// the gateway stand-in as one UDP datagram to 127.0.0.1 at the port of the system property "cooee.port"
// (default 8060), body "ssid=..&pwd=..&ip=a.b.c.d&key=.." URL-encoded in UTF-8, then waits the packet interval.
package com.elberen.cooee;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;

public class Cooee {
	private static final String COOEE_HOST = "127.0.0.1";
	private static int mPacketInterval = 0;

	public static void SetPacketInterval(int nInterval) {
		mPacketInterval = nInterval;
	}

	/**
	 * ip is the phone's address as WifiInfo.getIpAddress gives it (first octet in the low byte).
	 */
	public static void send(String ssid, String pwd, int ip, String key) {
		String ipText = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
		DatagramSocket socket = null;
		try {
			byte[] data = ("ssid=" + encode(ssid) + "&pwd=" + encode(pwd) + "&ip=" + ipText + "&key=" + encode(key)).getBytes("UTF-8");
			socket = new DatagramSocket();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(COOEE_HOST), Integer.getInteger("cooee.port", 8060)));
		} catch (IOException e) {
		} finally {
			if (socket != null)
				socket.close();
		}
		try {
			Thread.sleep(mPacketInterval);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text == null ? "" : text, "UTF-8");
	}
}
