package uts.sdk.modules.innovateSearch;

public final class R {
    private R() {}
}
