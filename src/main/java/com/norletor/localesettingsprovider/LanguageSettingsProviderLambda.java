package com.norletor.localesettingsprovider;

/**
 * Runnable that calls the no-argument method on the LanguageSettingsProvider held in target. Any
 * other target type fails with a ClassCastException.
 */
final class LanguageSettingsProviderLambda implements Runnable {
    private final Object target;

    private final void invoke() {
        ((LanguageSettingsProvider) this.target)._com_norletor_localesettingsprovider_LanguageSettingsProvider_mthref_0();
    }

    public LanguageSettingsProviderLambda(Object obj) {
        this.target = obj;
    }

    @Override
    public final void run() {
        invoke();
    }
}
