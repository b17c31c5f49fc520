package ischool.dsa.interfaces.dma.message;

public enum OnlineStatus {
	Online,
	Offline;

	/**
	 * Matches a constant name in any case; anything else is Offline.
	 */
	public static OnlineStatus parse(String status) {
		// equalsIgnoreCase returns false for null, so a null status also ends as Offline.
		for (OnlineStatus s : values()) {
			if (s.name().equalsIgnoreCase(status))
				return s;
		}
		return Offline;
	}
}
