package com.mx.garralia.kochavb;

public final class R {
}
