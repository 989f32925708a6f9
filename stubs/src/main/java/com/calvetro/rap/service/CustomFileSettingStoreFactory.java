package com.calvetro.rap.service;

import org.eclipse.rap.rwt.service.FileSettingStoreFactory;
import org.eclipse.rap.rwt.service.SettingStore;
import org.eclipse.rap.rwt.service.SettingStoreFactory;

/** Stand-in for the GPRO platform's setting store factory (rap.service): settings kept in files by RAP's FileSettingStoreFactory. */
public class CustomFileSettingStoreFactory implements SettingStoreFactory {

	private final SettingStoreFactory files = new FileSettingStoreFactory();

	@Override
	public SettingStore createSettingStore(String storeId) {
		return files.createSettingStore(storeId);
	}
}
