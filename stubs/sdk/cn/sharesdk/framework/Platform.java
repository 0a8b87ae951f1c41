/*
 * Stand-in for ShareSDK's Platform (third-party sign-in), not the SDK rebuilt. There is no sign-in
 * service here: showUser answers onError on a worker thread, as the SDK calls back off the main
 * thread, and the account record stays empty.
 */
package cn.sharesdk.framework;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private PlatformActionListener listener;
	private final PlatformDb db = new PlatformDb();

	public abstract String getName();

	public abstract int getSortId();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_USER_INFOR,
						new Throwable("sign-in with " + getName() + " is not available (stand-in)"));
			}
		}).start();
	}
}
