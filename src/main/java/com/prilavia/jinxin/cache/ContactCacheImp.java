/*
 * Holds the logged-in user's ContactsBean in memory and mirrors it to a local object file.
 * Separately it keeps a static concurrent map of ContactsBean values by key. Reads of the bean
 * fall back to the file when memory is empty, so the bean survives a process restart. clear wipes
 * the map, the memory and the file together.
 */
package com.prilavia.jinxin.cache;

import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.util.FileUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录用户通讯录缓存
 */
public class ContactCacheImp implements Cache{
	
	/**
	 * All state is static, so every instance sees the same contacts.
	 */
	private static ContactCacheImp instance;
	private static ContactsBean loginUserContactsBean;
	public static Map<String, ContactsBean> contactsMap;

	static {
		contactsMap = new ConcurrentHashMap<String, ContactsBean>();
	}

	public static ContactCacheImp instance(){
		if(instance == null){
			instance = new ContactCacheImp();
		}
		return instance;
	}
	
    //缓存登录用户的通讯录
	public void setContactsBean(ContactsBean contactsBean){
		loginUserContactsBean = contactsBean;
		// The old file is cleared before the new bean is written.
		FileUtil.clearLocalObj("/jinxin/contacts.bat");
		FileUtil.saveLocalObj("/jinxin/contacts.bat", contactsBean);
	}
	
	public ContactsBean getContactsBean(){
		if(loginUserContactsBean==null){
			loginUserContactsBean =(ContactsBean) FileUtil.readLocalObj("/jinxin/contacts.bat");
		}
		return loginUserContactsBean;
	}
	
	@Override
	public boolean set(String key, Object value) {
		boolean flag = true;

		if (key == null) {
			flag = false;
		} else {
			if (value != null) {
				// The value is cast to ContactsBean, so any other type throws ClassCastException;
				// a null value removes the key instead, and set returns false only for a null key.
				contactsMap.put(key, (ContactsBean) value);
			} else {
				contactsMap.remove(key);
			}

			flag = true;
		}

		return flag;
	}

	@Override
	public Object get(String key) {
		if (key == null || !contactsMap.containsKey(key)) {
			return null;
		}

		return contactsMap.get(key);

	}
	
	public void remove(String key){
		if(key != null){
			contactsMap.remove(key);
		}
	}
	
	/**
	 * Unlike clear, this keeps the login user's bean and its file.
	 */
	public void clearMap(){
		contactsMap.clear();
	}
	
	public void clear(){
		contactsMap.clear();
		loginUserContactsBean = null;
		 FileUtil.clearLocalObj("/jinxin/contacts.bat");
	}
	
}
