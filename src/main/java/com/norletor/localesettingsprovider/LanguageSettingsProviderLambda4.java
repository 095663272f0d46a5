package com.norletor.localesettingsprovider;

/**
 * Runnable that passes argument, uncast, to a method on the LanguageSettingsProvider held in
 * target.
 */
final class LanguageSettingsProviderLambda4 implements Runnable {
    private final Object target;
    private final Object argument;

    private final void invoke() {
        ((LanguageSettingsProvider) this.target)._lambda$_com_norletor_localesettingsprovider_LanguageSettingsProvider_18719(this.argument);
    }

    public LanguageSettingsProviderLambda4(Object obj, Object obj2) {
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        invoke();
    }
}
