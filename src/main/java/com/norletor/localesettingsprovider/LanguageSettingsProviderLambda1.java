package com.norletor.localesettingsprovider;

/**
 * Runnable that calls a method on a LanguageSettingsProvider$6 target with argument cast to
 * String. Wrong types fail with a ClassCastException when run.
 */
final class LanguageSettingsProviderLambda1 implements Runnable {
    private final Object target;
    private final Object argument;

    private final void invoke() {
        ((LanguageSettingsProvider$6) this.target)._lambda$_com_norletor_localesettingsprovider_LanguageSettingsProvider$6_11314((String) this.argument);
    }

    public LanguageSettingsProviderLambda1(Object obj, Object obj2) {
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        invoke();
    }
}
