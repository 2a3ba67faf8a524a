package com.velreren.shepepluginunity;

public final class R {
    private R() {}
}
