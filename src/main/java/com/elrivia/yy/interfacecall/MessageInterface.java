/*
 * One-method callback that passes a MsgEntity to whoever implements it.
 */
package com.elrivia.yy.interfacecall;

import com.elrivia.yy.entity.MsgEntity;

/**
 * 跳转到某一个页面
 */
public interface MessageInterface {
    public void messageStartActivity(MsgEntity msgEntity);
}
