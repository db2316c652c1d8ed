package com.raldavik.diff;

public final class R {
}
