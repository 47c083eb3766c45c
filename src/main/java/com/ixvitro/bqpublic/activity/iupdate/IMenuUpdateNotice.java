/*
 * Receives either the fetched list of custom menus or an ErrorData describing why the fetch
 * failed.
 */
package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.entity.Menu;
import com.ixvitro.bqpublic.webapi.data.ErrorData;

import java.util.ArrayList;

/**
 * 自定义菜单获取结果的通知
 */
public interface IMenuUpdateNotice {
    public void updateMenuSucc(ArrayList<Menu> menus);

    public void updateMenuFail(ErrorData error);
}
