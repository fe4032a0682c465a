/*
 * Stand-in for mediarouter-v7's MediaRouter (not served). It keeps the callbacks that screens add,
 * and offers the host's side too: selectRoute and unselect, as the system's route chooser would.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
	public static final int UNSELECT_REASON_DISCONNECTED = 1;

	private static MediaRouter instance;

	private final Context context;
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private RouteInfo selectedRoute;

	private MediaRouter(Context context) {
		this.context = context;
	}

	/** One router an application. */
	public static synchronized MediaRouter getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new MediaRouter(context.getApplicationContext());
		return instance;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public void selectRoute(RouteInfo route) {
		unselect(UNSELECT_REASON_DISCONNECTED);
		selectedRoute = route;
		for (Callback callback : new ArrayList<Callback>(callbacks))
			callback.onRouteSelected(this, route);
	}

	public void unselect(int reason) {
		RouteInfo route = selectedRoute;
		selectedRoute = null;
		if (route != null)
			for (Callback callback : new ArrayList<Callback>(callbacks))
				callback.onRouteUnselected(this, route);
	}

	public abstract static class Callback {
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	/** A route that the chooser offers; a cast route's extras name its CastDevice. */
	public static final class RouteInfo {
		private final Bundle extras;

		public RouteInfo(Bundle extras) {
			this.extras = extras;
		}

		public Bundle getExtras() {
			return extras;
		}
	}
}
