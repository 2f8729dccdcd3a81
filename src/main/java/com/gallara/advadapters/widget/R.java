package com.gallara.advadapters.widget;

public final class R {
}
