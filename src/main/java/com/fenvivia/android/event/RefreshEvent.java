package com.fenvivia.android.event;

/**
 * 公共的刷新类的通告
 */
public class RefreshEvent {
}
