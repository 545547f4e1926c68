package ru.taltavia.faktura.jur.utils;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric's test application (picked by the "Test" + name convention): does what the manifest's
 * FirebaseInitProvider does on a device before the application starts (Robolectric installs no
 * content providers), so FirebaseApp exists from the app's own Firebase settings.
 */
public class TestFakturaApp extends FakturaApp {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
