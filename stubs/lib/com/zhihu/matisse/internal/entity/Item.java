// Stand-in for Matisse (com.zhihu.matisse image picker, not served here): one picked media item.
package com.zhihu.matisse.internal.entity;

public class Item {
}
