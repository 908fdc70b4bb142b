// Stand-in for the platform: the entry point of the catalog module; hands out its item factory.
package com.pelmevel.shared.ycm;

public class YCMFactory {
	private static final YCMFactory INSTANCE = new YCMFactory();
	private final YCMItemFactory oItemFactory = new YCMItemFactory();

	public static YCMFactory getInstance() {
		return INSTANCE;
	}

	public YCMItemFactory getItemFactory() {
		return oItemFactory;
	}
}
