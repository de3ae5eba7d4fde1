package com.elrivia.yy.activity;
public class MainActivity extends android.support.v4.app.FragmentActivity { public void setUnreadCount(int n){} }
