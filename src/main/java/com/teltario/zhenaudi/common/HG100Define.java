package com.teltario.zhenaudi.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.teltario.zhenaudi.R;

/**
 * Defines the constants shared by the gateway, websocket and UI code.
 */
public class HG100Define {

	/** The protocol begin for gateway URLs, "https://" while GlobalProperty.ENABLE_HTTPS. */
	public static String HTTP_URL_BEGIN = GlobalProperty.ENABLE_HTTPS ? "https://" : "http://";

	/** The gateway's own http server port, reached directly in the LAN (system property gateway.http.port). */
	public static final int HTTP_SERVER_LOCAL_PORT = Integer.getInteger("gateway.http.port", 8080);

	/** The gateway's http server port that a TUTK tunnel maps to. */
	public static final int HTTP_SERVER_PORT = HTTP_SERVER_LOCAL_PORT;

	/** Local port of the TUTK http mapping; TutkTunnelConnector sets the one it mapped. */
	public static int HTTP_SERVER_TUTK_PORT = 18080;

	/** Local port of the TUTK WebSocket mapping; TutkTunnelConnector sets the one it mapped. */
	public static int HTTP_SERVER_TUTK_LOCAL_PORT_FOR_WS = 18081;

	public static final int LEDTYPE_BLUE = 0;
	public static final int LEDCTRL_OFF = 0;
	public static final int LEDCTRL_ON = 1;

	public static final int JOBTYPE_REOPEN_SOCKET = 1;

	/**
	 * Ascending two-month kWh thresholds of the fee levels, two a tier (FeeRangeFragment shows
	 * level 1 to length + 1, images b01-b09 and un01-un13).
	 */
	public static final int[] BUSINESS_FEE_CONSUMPTION = { 330, 660, 1030, 1400, 2200, 3000, 4000, 5000 };
	public static final int[] NORMAL_FEE_CONSUMPTION = { 120, 240, 450, 660, 830, 1000, 1200, 1400, 1700, 2000, 2500, 3000 };

	public static enum ICON_TYPE {
		Small, Middle, Normal, Large
	}

	public static class IconSize {
		public int width;
		public int height;
	}

	/** Icon sizes are the sizes of their masks, so makeCircleFrame keeps the whole icon. */
	public static int getSmallIconSize(Context context) {
		return getMaskSize(context, R.drawable.circle_small).width;
	}

	public static int getMiddleIconSize(Context context) {
		return getMaskSize(context, R.drawable.circle_middle).width;
	}

	public static int getNormalIconSize(Context context) {
		return getMaskSize(context, R.drawable.circle_normal).width;
	}

	public static int getLargeIconSize(Context context) {
		return getMaskSize(context, R.drawable.circle_large).width;
	}

	public static IconSize getEllipseIconSize(Context context) {
		return getMaskSize(context, R.drawable.capsule_mask);
	}

	/** The small icons on a switch take the small icon size. */
	public static int getTagIconSize(Activity activity) {
		return getSmallIconSize(activity);
	}

	private static IconSize getMaskSize(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		IconSize size = new IconSize();
		size.width = options.outWidth;
		size.height = options.outHeight;
		return size;
	}
}
