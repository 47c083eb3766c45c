/*
 * Lets a menu entry collect its children one Menu at a time.
 */
package com.ixvitro.bqpublic.activity.iupdate;

import com.ixvitro.bqpublic.entity.Menu;

/**
 * 可包含子菜单的菜单项
 */
public interface IMenuItem {
    public void addSubMenu(Menu menuInfo);
}
