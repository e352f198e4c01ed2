package app.resource;

public abstract class StyleRes
{
	/**
	 * Only entry in this table. It is not final, so a read returns whatever value was last
	 * assigned.
	 */
	public static int style_a = 2131755008;
	/**
	 * Read as the notification icon, so it holds a drawable id.
	 */
	public static int notificationIcon = R.drawable.notificationIcon;
};
