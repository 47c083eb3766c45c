/*
 * Keeps one lazily created skin chosen by SystemSetting.skinSet. Only the value 0 maps to
 * DefaultSkin; any other value leaves iSkin unchanged, so on first construction getiSkin returns
 * null.
 */
package com.ixvitro.bqpublic.skin;

import com.ixvitro.bqpublic.data.SystemSetting;

public class SkinManager {
	private ISkin iSkin;
	private static SkinManager instance;
	public SkinManager(){
		changeToOtherSkin();
	}
	public static SkinManager getInstance(){
		if(instance==null){
			instance = new SkinManager();
		}
		return instance;
	}
	
	public void changeToOtherSkin(){
		switch(SystemSetting.getInstance().skinSet){
		case 0:iSkin = new DefaultSkin();break;
		}
	}
	
	public ISkin getiSkin(){
		return iSkin;
	}
}
